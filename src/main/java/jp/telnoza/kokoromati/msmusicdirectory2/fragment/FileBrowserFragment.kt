/*
 * Browses the directories of the currently selected server, shows their entries in a RecyclerView,
 * and builds playlists from chosen items through a view model shared with the activity. The
 * current directory, scroll positions and directory cache all live in that view model, so the
 * fragment keeps only its binding and adapter. Navigation follows one path: loadFiles or
 * refreshCurrentServerForce asks the file-browser controller to refill the list, and its
 * completion callback calls refreshOtherThanRecyclerView. That method rebuilds the server and
 * directory spinners, then fills the header after an asynchronous connection test. Before every
 * move or menu, saveFileBrowserCache records the scroll position and clears the selection. The
 * binding is null between onDestroyView and the next onCreateView, so code that may run later,
 * after a test or a refresh, checks _binding first.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

import android.app.AlertDialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import jp.telnoza.kokoromati.msmusicdirectory2.AppConstants
import jp.telnoza.kokoromati.msmusicdirectory2.R
import jp.telnoza.kokoromati.msmusicdirectory2.adapter.FileAdapter
import jp.telnoza.kokoromati.msmusicdirectory2.databinding.FragmentFileBrowserBinding
import jp.telnoza.kokoromati.msmusicdirectory2.lib.Dialog
import jp.telnoza.kokoromati.msmusicdirectory2.lib.StorageManager
import jp.telnoza.kokoromati.msmusicdirectory2.lib.Util
import jp.telnoza.kokoromati.msmusicdirectory2.model.AnyFile
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModelFactory

/**
 * mmd2VM is assigned in onCreateView and fileAdapter in onViewCreated, so lifecycle callbacks such
 * as onPause and onBackPressed rely on the view having been created once.
 */
class FileBrowserFragment : MyFragment() {
    private var _binding: FragmentFileBrowserBinding? = null
    /**
     * Throws once onDestroyView has cleared _binding, so code that can run after the view is gone
     * reads _binding instead.
     */
    val binding get() = _binding!!

    internal lateinit var mmd2VM: MMD2ViewModel
    internal lateinit var fileAdapter: FileAdapter

    /**
     * Read from the view model on every access, so two reads can differ if the directory changes
     * between them; the code re-reads it rather than caching it in the fragment.
     */
    internal val currentDirectory: AnyFile?
        get() = mmd2VM.getCurrentDirectory()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view model is obtained with the activity as owner, so every fragment of the same
        // activity gets the same instance and its state.
        _binding = FragmentFileBrowserBinding.inflate(inflater, container, false)

        // init viewModel
        mmd2VM = ViewModelProvider(requireActivity(), MMD2ViewModelFactory(requireActivity())).get(MMD2ViewModel::class.java)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // init recyclerView
        binding.recyclerViewFiles.layoutManager = LinearLayoutManager(context)

        // refresh Event Listener をセット
        mmd2VM.refreshEvent.observe(viewLifecycleOwner) {
            // A refresh event from the view model forces a reload of the current directory and
            // skips its cached listing.
            refreshCurrentServerForce{}
        }

        // fileAdapter
        fileAdapter = FileAdapter(mmd2VM, binding.recyclerViewFiles,
            null,
            { f -> if(f.anyFile.isDirectory) { loadFiles(f.anyFile) } },
            { f -> createMenuDialog("アイテムメニュー", listOf(f.anyFile)) }
        )

        // In the adapter, the first callback opens a tapped directory through loadFiles and
        // ignores plain files; the second opens the item menu for that single entry.
        binding.recyclerViewFiles.adapter = fileAdapter

        // isSelectModeObserve（初回通知はアニメーションなし）
        var initBoolean = true
        // The first notification arrives as soon as observation starts, while initBoolean is still
        // true, so the check menu is set without animation; later toggles animate.
        fileAdapter.isSelectionMode.observe(viewLifecycleOwner) {
            onFileCheckboxClick(!initBoolean)
            initBoolean = false
        }

        // swipeRefreshLayout
        binding.swipeRefreshLayout.setOnRefreshListener {
            // The pull-to-refresh spinner is stopped only in the callback, which runs after the
            // list and header have been rebuilt.
            refreshCurrentServerForce{ binding.swipeRefreshLayout.isRefreshing = false }
        }

        // serverMenuButton
        binding.serverMenuButton.setOnClickListener {
            val onSuccess: () -> Unit = { refresh() }

            // A local class keeps each title paired with its action, so the index the dialog
            // reports selects the matching action from the same list.
            class MenuItem(val title: String, val action: () -> Unit)

            val menuItems: MutableList<MenuItem> = ArrayList()
            menuItems.add(MenuItem("サーバー追加", AddServerAction(this, onSuccess)))
            // Localサーバー以外選択時
            if (!mmd2VM.isCurrentServerLocalStorage()) {
                /**
                 * Removing, editing and testing apply only to remote servers; the local storage
                 * server offers only adding and arranging.
                 */
                menuItems.add(MenuItem("現在のサーバーを削除", RemoveServerAction(this, onSuccess)))
                menuItems.add(MenuItem("現在のサーバーを編集", EditServerAction(this, onSuccess)))
                menuItems.add(MenuItem("現在のサーバーを接続テスト") {
                    // The test result is posted to the main looper before the toast is shown, so
                    // it works whichever thread reports it.
                    mmd2VM.createStorageManagerCS()?.testConnection { _: Boolean, message: String ->
                        Handler(Looper.getMainLooper()).post { mmd2VM.myToast.show(message) }
                    }
                })
            }
            menuItems.add(MenuItem("並べ替え・整理", SetGpArrangeAction(this)))

            val menuItemNames =
                menuItems.map { menuItem -> menuItem.title }.toTypedArray()
            val builder = AlertDialog.Builder(context)
            builder.setTitle("サーバー操作メニュー")
                .setItems(menuItemNames) { _, which -> menuItems[which].action() }
            val dialog = builder.create()
            dialog.show()
            // Opening the menu saves the scroll position and leaves selection mode, so actions
            // that reload the list start from a clean state.
            saveFileBrowserCache(true)
        }

        // serverDirectoryMenuButton
        binding.serverDirectoryMenuButton.setOnClickListener {
            val onSuccess: () -> Unit = { refresh() }

            class MenuItem(val title: String, val action: () -> Unit)

            val menuItems: MutableList<MenuItem> = ArrayList()
            // Localサーバー選択時
            if (mmd2VM.isCurrentServerLocalStorage()) {
                /**
                 * Adding and removing music directories is offered only for the local storage
                 * server.
                 */
                menuItems.add(MenuItem("音楽ディレクトリ追加") { mmd2VM.mainActivity.selectLocalStorageServerDirectory() })
                menuItems.add(MenuItem("現在の音楽ディレクトリを削除", RemoveServerDirectoryAction(this, onSuccess)))
            }
            menuItems.add(MenuItem("並べ替え・整理", SetGpArrangeServerDirectoryAction(this)))

            val menuItemNames =
                menuItems.map { menuItem -> menuItem.title }.toTypedArray()
            val builder = AlertDialog.Builder(context)
            builder.setTitle("音楽ディレクトリ操作メニュー")
                .setItems(menuItemNames) { _, which -> menuItems[which].action() }
            val dialog = builder.create()
            dialog.show()
            saveFileBrowserCache(true)
        }

        // select music directory button
        binding.buttonSelectMusicDirectory.setOnClickListener {
            mmd2VM.mainActivity.selectLocalStorageServerDirectory()
        }

        // exitSelectionMode
        binding.cancelSelectionMode.setOnClickListener { fileAdapter.exitSelectionMode() }

        // checkItemMenuButton
        binding.checkItemMenuButton.setOnClickListener {

            // 選択されたアイテムリストを取得
            val DocList = fileAdapter.getSelectedDocList()

            // 未選択ならトースト表示
            if (DocList.size == 0) {
                mmd2VM.myToast.show("選択されたアイテムがありません")
            } else {
                createMenuDialog("選択アイテム操作メニュー", DocList)
            }
        }
        // checkBoxButton
        binding.checkboxMenuButton.setOnClickListener { fileAdapter.toggleSelectAllItems() }

        // fileBrowserHeader
        binding.fileBrowserHeader.setOnClickListener {
            // A header tap moves to the parent directory; it does nothing without a storage
            // manager, without a current directory, or at the root.
            val manager = mmd2VM.createStorageManagerCS() ?: return@setOnClickListener
            val directory = currentDirectory ?: return@setOnClickListener

            if (manager.isRootDirectory(directory)) return@setOnClickListener

            // 親ディレクトリへ移動する
            saveFileBrowserCache(true) {
                // saveFileBrowserCache runs this callback only after it has found a current
                // directory, so the non-null assertion holds there.
                manager.deriveParentDirectory(currentDirectory!!)?.let { loadFiles(it) }
            }
        }

        // These stay hidden until refreshOtherThanRecyclerView decides: the spinners need more
        // than one choice, and the header needs a successful connection test.
        binding.serverMenu.visibility = View.GONE
        binding.serverDirectoryArea.visibility = View.GONE
        binding.fileBrowserHeader.visibility = View.GONE

        // first refresh
        refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // 現在位置を保存してbindingを破棄
        saveFileBrowserCache(true) { _binding = null }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen always ends selection mode, so a later return does not show a stale
        // selection.
        fileAdapter.exitSelectionMode()
    }

    override fun onSelected() {
        super.onSelected()
        refresh()
    }

    override fun onBackPressed(): Boolean {
        // Returns true to consume the back press when it only ends selection mode, and false to
        // let the host handle it.
        val isSelectionMode = fileAdapter.isSelectionMode.value!!
        if (isSelectionMode) {
            fileAdapter.exitSelectionMode()
            return true
        } else {
            return false
        }
    }

    /**
     * With a current directory this reloads it normally; otherwise it starts at the root of the
     * first server directory and forces a reload, or updates only the header and spinners when
     * there is no directory.
     */
    private fun refresh() {
        if (mmd2VM.getCurrentDirectory() != null) {
            loadFiles(mmd2VM.getCurrentDirectory()!!)
        } else {
            mmd2VM.setCurrentDirectory(null)
            if (mmd2VM.getCurrentServerDirectoriesLimited().size > 0) {
                // Requires the first directory to yield a storage manager and a root directory;
                // either being null throws here.
                val rootDirectory = mmd2VM.getCurrentServerDirectoriesLimited().get(0).createStorageManager(mmd2VM)!!.getRootDirectory()
                mmd2VM.setCurrentDirectory(rootDirectory!!)
                refreshCurrentServerForce{} // 初回起動時
            } else {
                refreshOtherThanRecyclerView()
            }
        }
    }

    /**
     * Returns early because it is also called from asynchronous callbacks that may finish after
     * the view is destroyed.
     */
    internal fun refreshOtherThanRecyclerView() {
        if (_binding == null) return  // 処理停止

        // 接続失敗時のヘッダー表示
        fun setWhenError() {
            binding.currentDirectoryTextView.text = mmd2VM.mainActivity.getString(R.string.not_found)
            binding.parentDirectoryTextView.visibility = View.GONE
            binding.upDirectoryButton.visibility = View.GONE
            binding.fileBrowserHeaderIcon.imageTintList = ColorStateList.valueOf(
                    mmd2VM.mainActivity.resources.getColor(R.color.red_pale)
                )
        }

        // spinnerの設定
        val serverNames: MutableList<String> = ArrayList()
        // Spinner positions match indices into getServers(), so setSelection works only while the
        // stored server index is within that list.
        val currentServerIndex = mmd2VM.getCurrentServerIndex()
        val servers = mmd2VM.getServers()
        for (i in servers.indices) serverNames.add(servers[i].name)
        val adapter = ArrayAdapter(
            mmd2VM.mainActivity,
            android.R.layout.simple_spinner_item, serverNames
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.serverNameSpinner.adapter = adapter
        binding.serverNameSpinner.setSelection(currentServerIndex)

        // serverDirectorySpinner
        val serverDirectoryNames: MutableList<String> = ArrayList()
        // Requires the server list to be non-empty and currentServerIndex in range, since the list
        // is indexed directly.
        val currentServer = servers[currentServerIndex]
        val currentServerDirectoryIndex = mmd2VM.getCurrentServerDirectoryIndex()
        val serverDirectories = mmd2VM.getServerDirectoriesLimitedByServerId(currentServer.id)
        for (serverDirectory in serverDirectories) serverDirectoryNames.add(
            serverDirectory.deriveDisplayName(
                mmd2VM
            )
        )
        val adapter2 = ArrayAdapter(
            mmd2VM.mainActivity,
            android.R.layout.simple_spinner_item, serverDirectoryNames
        )
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.serverDirectorySpinner.adapter = adapter2
        binding.serverDirectorySpinner.setSelection(currentServerDirectoryIndex)

        // 初回起動時にオーバーレイする
        refreshInitOverlayVisibility(this)

        // Each guard ignores a selection equal to the stored index, which is what the spinner
        // reports after setSelection above, so only a user's change triggers a switch.
        binding.serverNameSpinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                // The scroll position is saved and selection mode ended before ChangeServerAction
                // runs with the chosen position.
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // 現在と異なるserverが選択されたら
                    if (mmd2VM.getCurrentServerIndex() == position) return

                    // 変更前にキャッシュ保存
                    saveFileBrowserCache(true, ChangeServerAction(this@FileBrowserFragment, position))
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }

        binding.serverDirectorySpinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // As with servers, the stored index is compared first so a programmatic
                    // selection does not start a directory change.
                    if (mmd2VM.getCurrentServerDirectoryIndex() == position) return

                    // 変更前にキャッシュ保存
                    saveFileBrowserCache(true, ChangeServerDirectoryAction(this@FileBrowserFragment, position))
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }

        // Each spinner is shown only when there is a choice to make; for example, one server hides
        // the server menu, while two show it.
        binding.serverMenu.visibility = if (mmd2VM.getServers().size > 1) View.VISIBLE else View.GONE
        binding.serverDirectoryArea.visibility =
            if (serverDirectories.size > 1) View.VISIBLE else View.GONE

        // The catch handles only exceptions thrown synchronously while creating the manager or
        // starting the test; failures reported by the test go through setWhenError in the
        // callback.
        try {
            val manager: StorageManager? = mmd2VM.createStorageManagerCS()
            if (manager != null) {
                manager.testConnection { isSuccess: Boolean, message: String ->
                    Handler(Looper.getMainLooper()).post {
                        // The view may be gone by the time the test answers.
                        if (_binding == null) return@post  // 処理停止
                        // On success the header becomes visible and the icon tint is reset,
                        // undoing any earlier error state.
                        if (isSuccess) {
                            binding.fileBrowserHeader.visibility = View.VISIBLE
                            // At the root a fixed label replaces the name, and the parent path and
                            // up button are hidden because there is nowhere to go up.
                            if ((currentDirectory != null) && manager.isRootDirectory(currentDirectory!!)) {
                                binding.currentDirectoryTextView.text =
                                    "ルートディレクトリ"
                                binding.parentDirectoryTextView.visibility =
                                    View.GONE
                                binding.upDirectoryButton.visibility =
                                    View.GONE
                            } else {
                                binding.currentDirectoryTextView.text = currentDirectory?.displayName
                                // Outside the root this expects deriveParentDirectory to succeed;
                                // a null parent throws inside the posted callback.
                                val parentDirectory =
                                    manager.deriveParentDirectory(currentDirectory!!)!!
                                var parentDirectoryPath = manager.getDecodedPath(parentDirectory.uri)
                                // An empty decoded path is shown as "/", so a parent at the top of
                                // the storage displays "/" rather than a blank line.
                                parentDirectoryPath = if (parentDirectoryPath == "") "/" else parentDirectoryPath
                                binding.parentDirectoryTextView.text = parentDirectoryPath
                                binding.parentDirectoryTextView.visibility =
                                    View.VISIBLE
                                binding.upDirectoryButton.visibility =
                                    View.VISIBLE
                            }
                            binding.fileBrowserHeaderIcon.imageTintList = null
                        } else {
                            setWhenError()
                            mmd2VM.myToast.show(message)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            setWhenError()
        }

        // Syncs the check menu with the current selection mode without animation, since the
        // spinners and header were just rebuilt.
        onFileCheckboxClick(false)
    }

    /**
     * Resets the saved scroll of the current directory to the top (position 0, offset 0) and drops
     * its cached listing, so the controller loads it fresh; the callback runs after that reload,
     * or at once when there is no directory.
     */
    fun refreshCurrentServerForce(callback: () -> Unit) {
        val directory = currentDirectory
        if (directory != null) {
            mmd2VM.setScrollPositionByAnyFile(directory, 0, 0)
            mmd2VM.removeDirectoryCache(directory)
            mmd2VM.mmd2CtrlFileBrowser.refreshFileBrowserRecyclerView(
                fileAdapter,
                binding.recyclerViewFiles.layoutManager as LinearLayoutManager,
                directory
            ) {
                refreshOtherThanRecyclerView()
                callback()
            }
        } else {
            refreshOtherThanRecyclerView()
            callback()
        }
    }

    /**
     * By default selection mode stays on and only the checks are cleared; passing true also leaves
     * selection mode.
     */
    internal fun loadFiles(directory: AnyFile, isExitSelectionMode: Boolean = false) {
        saveFileBrowserCache(isExitSelectionMode) {
            mmd2VM.mmd2CtrlFileBrowser.refreshFileBrowserRecyclerView(
                fileAdapter,
                binding.recyclerViewFiles.layoutManager as LinearLayoutManager,
                directory
            ) { refreshOtherThanRecyclerView() }
        }
    }

    /**
     * The callback always runs exactly once. Without a current directory nothing else happens, and
     * without a binding the scroll position is skipped but the selection is still reset.
     */
    private fun saveFileBrowserCache(isExitSelectionMode: Boolean = false, callback: () -> Unit = {}) {
        // nullならcallbackのみ実行
        if (currentDirectory == null) {
            callback()
            return
        }

        _binding?.apply {
            // スクロールポシションを保存
            val mLayoutManager = recyclerViewFiles.layoutManager as LinearLayoutManager
            val directory = currentDirectory!!
            val position = mLayoutManager.findFirstVisibleItemPosition()
            // The offset is the pixel top of the first attached child, so a list scrolled 40 px
            // into item 12 is stored as position 12, offset -40; an empty list stores offset 0.
            val offset = recyclerViewFiles.getChildAt(0)?.top ?: 0
            mmd2VM.setScrollPositionByAnyFile(directory, position, offset)
        }

        // 選択モードを終了する
        if (isExitSelectionMode) {
            fileAdapter.exitSelectionMode()
        } else {
            fileAdapter.uncheckAllItems()
        }

        callback()
    }

    /**
     * Animates the check menu open from 1 px to the height converted from dp, or closed to 0,
     * depending on the adapter's selection mode; without animation it only toggles visibility.
     */
    internal fun onFileCheckboxClick(isAnime: Boolean) {
        if (_binding == null) return  // 処理停止

        if (isAnime) {
            // Dpをpxに変換
            val height =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, AppConstants.CHECK_MENU_HEIGHT_DP,
                    resources.displayMetrics
                ).toInt()
            if (fileAdapter.isSelectionMode.value!!) {
                Util.animateHeight(binding.checkMenu, 1, height)
            } else {
                Util.animateHeight(binding.checkMenu, height, 0)
            }
        } else {
            if (fileAdapter.isSelectionMode.value!!) {
                binding.checkMenu.visibility = View.VISIBLE
            } else {
                binding.checkMenu.visibility = View.GONE
            }
        }
    }

    // 再生中でなければ準備して再生ボタンを案内する
    internal fun promptPlay(){
        // The hint balloon appears only when nothing is playing and prepare() succeeds, so a
        // failed preparation shows nothing.
        if (!mmd2VM.mmd2Ctrl.isPlaying()) {
            if (mmd2VM.mmd2Ctrl.prepare()) {
                mmd2VM.myBalloon.show(mmd2VM.mainActivity.easyPlayOrPauseButton, "ここからも\n再生できます")
            }
        }
    }

    /**
     * Serves both a single long-pressed item and the multi-selection list; the entries offered
     * depend on whether the current playlist syncs a directory and on how many items are passed.
     */
    private fun createMenuDialog(title: String, f: List<AnyFile>) {
        class MenuItem(val title: String, val action: () -> Unit)

        val menuItems: MutableList<MenuItem> = ArrayList()
        val playlistName = mmd2VM.getCurrentPlaylistName()
        val currentPlaylist = mmd2VM.getCurrentPlaylist()
        if (!currentPlaylist.isDirectorySync) {
            /**
             * The two entries for a normal playlist call the same method and differ only in the
             * second argument.
             */
            menuItems.add(MenuItem("$playlistName に新規設定") {
                mmd2VM.mmd2CtrlFileBrowser.setFilesToPlaylist(f, false, false, PromptPlayAction(this))
            })
            menuItems.add(MenuItem("$playlistName に追加") {
                mmd2VM.mmd2CtrlFileBrowser.setFilesToPlaylist(f, true, false, PromptPlayAction(this))
            })
        } else {
            // ここにディレクトリのsync設定を追加
            if (f.size == 1 && f.get(0).isDirectory) {
                // A directory-synced playlist accepts exactly one directory; otherwise a toast is
                // shown immediately and the dialog still opens with the remaining entries.
                menuItems.add(MenuItem("$playlistName に設定") {
                    mmd2VM.mmd2CtrlFileBrowser.setSyncDirectoryToPlaylist(
                        f.get(0), false, PromptPlayAction(this)
                    )
                })
            } else mmd2VM.myToast.show("ディレクトリ同期プレイリストにはディレクトリ１つのみ設定できます")
        }
        menuItems.add(MenuItem("プレイリストを作成して設定") {
            mmd2VM.mmd2CtrlFileBrowser.setFilesToNewPlaylist(f, false, false, PromptPlayAction(this))
        })
        // ここにディレクトリのsync設定を追加
        if (f.size == 1 && f.get(0).isDirectory) {
            // Offered only for a single directory, and differs from the entry above only in the
            // second argument.
            menuItems.add(MenuItem("ディレクトリ同期プレイリストを作成して設定") {
                mmd2VM.mmd2CtrlFileBrowser.setFilesToNewPlaylist(
                    f, true, false, PromptPlayAction(this)
                )
            })
        }
        if (f.size == 1)
            // Properties need exactly one item, and selection mode is ended after the dialog is
            // opened.
            menuItems.add(MenuItem("プロパティ") {
                Dialog.showFilePropertyDialog(mmd2VM, f.get(0))
                fileAdapter.exitSelectionMode()
            })
        if (menuItems.size == 0) return
        val menuItemNames = menuItems.map { menuItem -> menuItem.title }.toTypedArray()

        val builder = AlertDialog.Builder(context)
        // which is the tapped index in menuItemNames, which was mapped in order from menuItems, so
        // it selects the matching action.
        builder.setTitle(title).setItems(menuItemNames) { dialog, which -> menuItems[which].action() }
        val dialog = builder.create()
        dialog.show()
    }

    companion object {
        fun newInstance(): FileBrowserFragment {
            return FileBrowserFragment()
        }
    }

}

/**
 * Reaches the fragment's internal mmd2VM and binding through with(fragment). The overlay is
 * visible when there is no current server or that server has no directories, for example a newly
 * added server with zero directories. It needs a live binding, which the only caller here has
 * already checked.
 */
internal fun refreshInitOverlayVisibility(fragment: FileBrowserFragment) = with(fragment) {
    val server = mmd2VM.getCurrentServer()
    binding.initOverlay.visibility =
        if (server != null
                    && mmd2VM.getServerDirectoriesLimitedByServerId(server.id).size != 0
        ) View.GONE else View.VISIBLE
    // サーバーが変わればトラブルシューティングボタンも変わる
    mmd2VM.mainActivity.refreshToolbar()
}
