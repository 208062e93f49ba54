/*
 * Shows the current playlist in a RecyclerView, with a spinner to switch playlists, a menu of
 * playlist operations, a selection mode with its own check menu, and drag-to-reorder. Playlist
 * data lives in the activity-scoped MMD2ViewModel, and its mmd2CtrlPlaylist controller loads,
 * syncs and redraws the list. refresh() rebuilds the spinner, list, info text and empty-state
 * views from that data. savePlaylistCache() stores the scroll position before a switch, a hide or
 * a teardown. An audio-player listener is added in onCreateView and removed in onDestroyView, and
 * it redraws the list when playlist events arrive.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.telnoza.kokoromati.msmusicdirectory2.AppConstants
import jp.telnoza.kokoromati.msmusicdirectory2.R
import jp.telnoza.kokoromati.msmusicdirectory2.adapter.FileAdapter
import jp.telnoza.kokoromati.msmusicdirectory2.databinding.FragmentPlayListBinding
import jp.telnoza.kokoromati.msmusicdirectory2.lib.AudioPlayerListenerInterface
import jp.telnoza.kokoromati.msmusicdirectory2.lib.Dialog
import jp.telnoza.kokoromati.msmusicdirectory2.lib.GPArrangePlaylist
import jp.telnoza.kokoromati.msmusicdirectory2.lib.OnStartDragListener
import jp.telnoza.kokoromati.msmusicdirectory2.lib.Util
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModelFactory
import kotlinx.coroutines.launch

class PlayListFragment : MyFragment() {
    /**
     * Set in onCreateView and nulled inside the savePlaylistCache callback in onDestroyView.
     * binding throws while it is null, so code that can run later (refresh, onFileCheckboxClick,
     * the getPlaylistInfoLast callback) checks _binding first.
     */
    private var _binding: FragmentPlayListBinding? = null
    val binding get() = _binding!!
    lateinit var mmd2VM: MMD2ViewModel
    /**
     * Assigned in onViewCreated. Drags start only through onStartDragListener, which reads this
     * field.
     */
    private lateinit var itemTouchHelper: ItemTouchHelper
    lateinit var fileAdapter: FileAdapter

    // OnStartDragListener interface の実装
    private val onStartDragListener = object : OnStartDragListener {
        // Handed to FileAdapter when it is built. It is the only way a drag begins, because
        // long-press drag is turned off in the callback below.
        override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
            itemTouchHelper.startDrag(viewHolder)
        }
    }
    // AudioPlayerからのイベントリスナー
    private val audioPlayerListenerInterface = object : AudioPlayerListenerInterface {
        // Reacts only to a null value or "playlist", so the "main_activity" notice sent by this
        // fragment's own refreshFunc is ignored here. A directory-sync playlist gets a full
        // reload; any other playlist is redrawn without reloading its items.
        override fun onChange(value: String?) {
            if (value == null || value == "playlist") {
                if (mmd2VM.getCurrentPlaylist().isDirectorySync) {
                    mmd2VM.mmd2CtrlPlaylist.refreshPlayListRecyclerView(fileAdapter, true, binding.playListRecyclerView.layoutManager as LinearLayoutManager, {}, {})
                } else {
                    mmd2VM.mmd2CtrlPlaylist.refreshPlayListRecyclerViewWithoutChangingItems(fileAdapter)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPlayListBinding.inflate(inflater, container, false)
        // Scoped to the activity, so playlist state is shared with the activity and outlives this
        // fragment's view.
        mmd2VM = ViewModelProvider(requireActivity(), MMD2ViewModelFactory(requireActivity())).get(MMD2ViewModel::class.java)
        mmd2VM.audioPlayer.addListener(audioPlayerListenerInterface)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be set before refresh(), savePlaylistCache() and the audio listener run, because
        // each of them casts layoutManager to LinearLayoutManager.
        binding.playListRecyclerView.layoutManager = LinearLayoutManager(context)

        mmd2VM.refreshEvent.observe(viewLifecycleOwner) {
            refreshCurrentPlaylistForce()
        }

        // isRefreshing is cleared right after the coroutine is launched, so the pull indicator
        // hides before the sync finishes.
        binding.playlistSwipeRefreshLayout.setOnRefreshListener {
            refreshCurrentPlaylistForce()
            binding.playlistSwipeRefreshLayout.isRefreshing = false
        }
        // The empty-state layout has its own swipe handler, so pull-to-refresh still works when
        // the list is hidden.
        binding.firstDescSwipeRefreshLayout.setOnRefreshListener {
            refreshCurrentPlaylistForce()
            binding.firstDescSwipeRefreshLayout.isRefreshing = false
        }

        // プレイリスト操作ボタン
        binding.playlistMenuButton.setOnClickListener {
            // Passed to each controller operation. It redraws this view and then notifies the
            // other listeners under "main_activity".
            val refreshFunc = {
                refresh()
                mmd2VM.audioPlayer.notifyListener("main_activity")
            }
            AlertDialog.Builder(view.context)
                .setTitle("プレイリスト操作メニュー")
                .setItems(
                    arrayOf(
                        "プレイリスト追加",
                        "ディレクトリ同期プレイリスト追加",
                        "現在のプレイリストを削除",
                        "現在のプレイリストを複製",
                        "現在のプレイリストをリネーム",
                        "並べ替え・整理",
                    )
                ) { _, which ->
                    when (which) {
                        // The indices follow the order of the titles in the items array.
                        0 -> {
                            mmd2VM.mmd2CtrlPlaylist.addPlaylist(refreshFunc)
                        }
                        1 -> {
                            mmd2VM.mmd2CtrlPlaylist.addDirectorySyncPlaylist(refreshFunc)
                        }
                        2 -> {
                            mmd2VM.mmd2CtrlPlaylist.removePlaylist(null, refreshFunc)
                        }
                        3 -> {
                            mmd2VM.mmd2CtrlPlaylist.duplicatePlaylist(null, refreshFunc)
                        }
                        4 -> {
                            mmd2VM.mmd2CtrlPlaylist.renamePlaylist(null, refreshFunc)
                        }
                        5 -> {
                            // Stores a new GPArrangePlaylist on the shared ViewModel before
                            // switching fragment.
                            mmd2VM.gpArrange = GPArrangePlaylist(mmd2VM)
                            mmd2VM.mainActivity.changeFragment(R.id.action_gp_arrange)
                        }
                    }
                }
                .create()
                .show()
            // Runs as soon as the dialog is shown, not after a choice is made. It saves the scroll
            // position and leaves selection mode while the menu is open.
            savePlaylistCache {
                fileAdapter.exitSelectionMode()
            }
        }
        binding.cancelSelectionMode.setOnClickListener {
            fileAdapter.exitSelectionMode()
        }
        binding.checkItemMenuButton.setOnClickListener {
            // Holds the ordinal numbers of the checked items. An empty list shows a toast instead
            // of a menu.
            val selectedItemIndex = fileAdapter.getSelectedOrdinalNumberList()

            if (selectedItemIndex.size == 0) {
                mmd2VM.myToast.show("選択されたアイテムがありません")
            } else {
                createMenuDialog("選択アイテム操作メニュー", selectedItemIndex)
            }
        }
        binding.checkboxMenuButton.setOnClickListener {
            fileAdapter.toggleSelectAllItems()
        }
        binding.gotoFileBrowserButton.setOnClickListener {
            mmd2VM.mainActivity.changeFragment(R.id.action_filebrowser)
        }

        // Built after mmd2VM exists. Tapping an item plays it by its ordinal number, and its
        // action button opens the menu for that one item.
        fileAdapter = FileAdapter(
            mmd2VM,
            binding.playListRecyclerView,
            onStartDragListener,
            // Tap Item
            { fileItem -> mmd2VM.mmd2Ctrl.playSpecify(fileItem.ordinalNumber) },
            // Action Button
            { fileItem -> createMenuDialog("アイテムメニュー", listOf(fileItem.ordinalNumber)) }
        )

        binding.playListRecyclerView.adapter = fileAdapter

        // SelectionModeの変更を監視
        var isSelectionModeObserve1st = true
        // LiveData hands its current value to a new observer at once. The first call is skipped so
        // the check menu does not animate during setup, and refresh() sets its starting visibility
        // without animation.
        fileAdapter.isSelectionMode.observe(viewLifecycleOwner) {
            if (isSelectionModeObserve1st) {
                isSelectionModeObserve1st = false
            } else {
                onFileCheckboxClick(true)
            }
        }

        // ドラッグして並び替えを実現する
        // ItemTouchHelperの設定
        val dragDirs = ItemTouchHelper.UP or ItemTouchHelper.DOWN
        val itemTouchHelperCallback = object :
            ItemTouchHelper.SimpleCallback(dragDirs, 0) {

            // Keep the first source and the latest target across one whole drag; -1 means no move
            // has happened yet.
            var fromPosition = -1
            var toPosition = -1

            // Drag starts only through onStartDragListener, so a long press stays free for the
            // selection mode set up in FileAdapter.
            override fun isLongPressDragEnabled(): Boolean {
                return false
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // These locals shadow the fields, so this. is needed to reach the fields. Each
                // onMove is a single step: dragging row 2 down to row 5 calls 2→3, 3→4 and 4→5,
                // which leaves the fields at from=2, to=5.
                val fromPosition = viewHolder.adapterPosition
                val toPosition = target.adapterPosition

                // 実際にRecyclerViewの表示順序を変更する処理

                if (this.fromPosition == -1) {
                    this.fromPosition = fromPosition
                }
                this.toPosition = toPosition
                Log.d("MMD2", "並べ替え中… fron:$fromPosition, to:$toPosition")
                // The move is applied to the playlist data at every step, so the data keeps the
                // same order as the screen.
                mmd2VM.mmd2CtrlPlaylist.moveCurrentPlaylistTrackInfo(fileAdapter, fromPosition, toPosition)
                return true // trueを返すと移動が許可されます。falseを返すと移動が禁止されます。
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // スワイプ時の処理は不要なので、何も実装しません。
            }

            // Called when the drag ends. The view is redrawn only if at least one move happened,
            // and both fields are reset to -1 for the next drag.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)

                // ドラッグ終了時に呼ばれるメソッド。ここでドラッグ終了時の処理を実行します。
                if (this.fromPosition != -1 && this.toPosition != -1) {
                    Log.d("MMD2", "並べ替え完了 fron:${this.fromPosition}, to:${this.toPosition}")
                    mmd2VM.mmd2CtrlPlaylist.refreshPlayListRecyclerViewWithoutChangingItems(fileAdapter)
                }
                this.fromPosition = -1
                this.toPosition = -1
            }
        }
        itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)

        // RecyclerViewに上記で作成したItemTouchHelperをアタッチします。
        itemTouchHelper.attachToRecyclerView(binding.playListRecyclerView)

        // Initial hidden states; refresh() then shows whichever parts fit the current playlist.
        binding.checkMenu.visibility = View.GONE
        binding.syncDirectoryInfo.visibility = View.GONE
        binding.firstDescSwipeRefreshLayout.visibility = View.GONE
        binding.playListInfo.text = ""

        refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // savePlaylistCache() still reads binding, so binding is cleared and the listener removed
        // only in its callback.
        savePlaylistCache {
            _binding = null
            mmd2VM.audioPlayer.removeListener(audioPlayerListenerInterface)
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaves selection mode whenever the fragment pauses, so it never survives a pause.
        fileAdapter.exitSelectionMode()
    }

    override fun onSelected() {
        super.onSelected()
        // Reloads the view each time this fragment is selected; deselecting it only saves the
        // scroll position.
        refresh()
    }

    override fun onDeselected() {
        super.onDeselected()
        savePlaylistCache()
    }

    override fun onBackPressed(): Boolean {
        // 選択モードの場合は選択モードを解除する
        if (fileAdapter.isSelectionMode.value!!) {
            fileAdapter.exitSelectionMode()
            return true
        }
        return false
    }

    /**
     * Returns early once the view is gone, since it is also called from coroutines and callbacks.
     * isGetSelectedItem and onFinish are passed straight to refreshPlayListRecyclerView.
     */
    private fun refresh(isGetSelectedItem: Boolean = true, onFinish: () -> Unit = {}) {
        if (_binding == null) {
            return
        }
        val spinnerDataList = mutableListOf<String>()
        // Falls back to the first playlist when none reports isCurrent; an empty playlists list
        // throws here.
        var currentPlaylist = mmd2VM.getPlaylists()[0]
        // The spinner position of the current playlist, matching the order of spinnerDataList.
        var selection = 0
        for ((i, playlist) in mmd2VM.getPlaylists().withIndex()) {
            spinnerDataList.add(playlist.name)
            if (playlist.isCurrent) {
                currentPlaylist = playlist
                selection = i
            }
        }

        val spinnerArrayAdapter = ArrayAdapter(mmd2VM.mainActivity, android.R.layout.simple_spinner_item, spinnerDataList)
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // A new adapter is set on every refresh, and the listener is replaced with one that
        // captures this refresh's state.
        binding.playListNameSpinner.adapter = spinnerArrayAdapter
        binding.playListNameSpinner.setSelection(selection)
        binding.playListNameSpinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Acts only when the chosen position differs from the current index. A selection
                // callback that lands on the current playlist, such as after setSelection,
                // therefore does nothing. The old playlist's scroll position is saved before
                // changePlaylist.
                if (mmd2VM.getCurrentPlaylistIndex() != position) {
                    savePlaylistCache {
                        fileAdapter.exitSelectionMode()
                        mmd2VM.mmd2CtrlPlaylist.changePlaylist(position)
                        refresh(onFinish = {
                            // 切り替え後のプレイリストを同期し、変更があれば再描画する
                            Handler(Looper.getMainLooper()).post {
                                mmd2VM.viewModelScope.launch {
                                    if (mmd2VM.mmd2CtrlPlaylist.syncDirectory(mmd2VM.getCurrentPlaylist())) {
                                        refresh()
                                    }
                                }
                            }
                        })
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        // A first info text is shown at once. The getPlaylistInfoLast result replaces it later,
        // but only if the view still exists.
        binding.playListInfo.text = mmd2VM.mmd2CtrlPlaylist.getPlaylistInfoFirst()
        mmd2VM.mmd2CtrlPlaylist.refreshPlayListRecyclerView(fileAdapter, isGetSelectedItem, binding.playListRecyclerView.layoutManager as LinearLayoutManager, {
            mmd2VM.mmd2CtrlPlaylist.getPlaylistInfoLast {
                if (_binding != null) {
                    binding.playListInfo.text = it
                }
            }
        }, onFinish)

        if (currentPlaylist.isDirectorySync) {
            binding.syncDirectoryInfo.visibility = View.VISIBLE
            val syncFolderName = currentPlaylist.getSyncDirectoryName(mmd2VM)
            // Falls back to the not_found string when no name can be obtained.
            binding.syncDirectoryText.text = syncFolderName ?: mmd2VM.mainActivity.getString(R.string.not_found)
        } else {
            binding.syncDirectoryInfo.visibility = View.GONE
        }
        // Set again on every refresh. It does nothing when the playlist has no syncDirectory.
        binding.syncDirectoryInfo.setOnClickListener {
            currentPlaylist.syncDirectory?.let {
                Dialog.showFilePropertyDialog(mmd2VM, it)
            }
        }

        // An empty playlist hides the list and shows one of three hints: no sync directory set, a
        // sync directory with no music, or a plain playlist with no files.
        if (currentPlaylist.trackInfoList.size == 0) {
            if (currentPlaylist.isDirectorySync && currentPlaylist.syncDirectory == null) {
                binding.firstDesc.text =
                    "ファイルブラウザから\nこのプレイリストに対して\n同期するディレクトリを設定してください"
            } else if (currentPlaylist.isDirectorySync && currentPlaylist.syncDirectory != null) {
                binding.firstDesc.text = "同期しているディレクトリに\n音楽ファイルが無いようです"
            } else {
                binding.firstDesc.text = "ファイルブラウザから\nこのプレイリストに対して\n音楽ファイルを追加してください"
            }
            binding.firstDescSwipeRefreshLayout.visibility = View.VISIBLE
            binding.playlistSwipeRefreshLayout.visibility = View.GONE
        } else {
            binding.firstDescSwipeRefreshLayout.visibility = View.GONE
            binding.playlistSwipeRefreshLayout.visibility = View.VISIBLE
        }

        // Sets the check menu's visibility to match selection mode, without animation.
        onFileCheckboxClick(false)
    }

    /**
     * Always refreshes after the sync and ignores its Boolean result, unlike the playlist-switch
     * path.
     */
    fun refreshCurrentPlaylistForce() {
        mmd2VM.viewModelScope.launch {
            mmd2VM.mmd2CtrlPlaylist.syncDirectory(mmd2VM.getCurrentPlaylist())
            refresh()
        }
    }
    /**
     * Saves the first visible row and its top offset in pixels, which is negative when the row is
     * partly scrolled off. For example, row 12 with 40 px hidden is saved as (id, 12, -40). An
     * empty list gives RecyclerView.NO_POSITION (-1) and an offset of 0. The callback is then
     * passed to uncheckAllItems.
     */
    private fun savePlaylistCache(callback: () -> Unit = {}) {
        // スクロール位置を保存
        val currentPlaylist = mmd2VM.getCurrentPlaylist()
        val scrollIndex = (binding.playListRecyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val scrollItemTopY = binding.playListRecyclerView.getChildAt(0)?.top ?: 0
        mmd2VM.setScrollPositionById(currentPlaylist.id, scrollIndex, scrollItemTopY)

        fileAdapter.uncheckAllItems(callback)
    }

    /**
     * With isAnime the check menu's height is animated; otherwise only its visibility changes. The
     * target height converts CHECK_MENU_HEIGHT_DP to pixels using the screen density, so at
     * density 2.0 it doubles.
     */
    fun onFileCheckboxClick(isAnime: Boolean) {
        if (_binding == null) {
            return
        }

        if (isAnime) {
            val h = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                AppConstants.CHECK_MENU_HEIGHT_DP,
                resources.displayMetrics
            ).toInt()
            if (fileAdapter.isSelectionMode.value!!) {
                // 閉じてたのを開く場合
                Util.animateHeight(binding.checkMenu, 1, h)
            } else {
                // 開いてたのを閉じる場合
                Util.animateHeight(binding.checkMenu, h, 0)
            }
        } else {
            if (fileAdapter.isSelectionMode.value!!) {
                binding.checkMenu.visibility = View.VISIBLE
            } else {
                binding.checkMenu.visibility = View.GONE
            }
        }
    }

    /**
     * The menu is built from what applies. A single item gets Play and Properties, and a playlist
     * without directory sync gets Remove. So one item in a plain playlist gives three entries,
     * while several items in a directory-sync playlist give an empty dialog.
     */
    private fun createMenuDialog(title: String, ordinalNumberList: List<Int>) {
        data class MenuItem(val title: String, val action: () -> Unit)

        val menuItems = mutableListOf<MenuItem>()
        val currentPlaylist = mmd2VM.getCurrentPlaylist()

        if (ordinalNumberList.size == 1) {
            menuItems.add(MenuItem("再生") {
                // Leaves selection mode and redraws without reading back selected items before
                // starting playback.
                if (fileAdapter.isSelectionMode.value!!) {
                    fileAdapter.exitSelectionMode()
                    refresh(false)
                }
                mmd2VM.mmd2Ctrl.playSpecify(ordinalNumberList[0])
            })

            menuItems.add(MenuItem("プロパティ") {
                fileAdapter.exitSelectionMode()
                // Uses the ordinal number directly as an index into trackInfoList.
                val trackInfo = currentPlaylist.trackInfoList[ordinalNumberList[0]]
                Dialog.showFilePropertyDialog(mmd2VM, trackInfo.deriveAnyFile(mmd2VM))
            })
        }

        // ディレクトリ同期プレイリストか調べる
        if (!currentPlaylist.isDirectorySync) {
            menuItems.add(MenuItem("プレイリストから削除") {
                fileAdapter.exitSelectionMode()
                // Removing is offered only for playlists without directory sync, and it is
                // followed by a forced sync and refresh.
                mmd2VM.mmd2CtrlPlaylist.removeFromPlaylist(ordinalNumberList)
                refreshCurrentPlaylistForce()
            })
        }

        // Titles are mapped in list order, so which in the click handler indexes straight into
        // menuItems.
        val dialogItems = menuItems.map { it.title }.toTypedArray()
        AlertDialog.Builder(context)
            .setTitle(title)
            .setItems(dialogItems) { _, which ->
                menuItems[which].action()
            }
            .create()
            .show()
    }

    companion object {
        /**
         * Returns a new fragment with no arguments.
         */
        fun newInstance(): PlayListFragment {
            return PlayListFragment()
        }
    }
}
