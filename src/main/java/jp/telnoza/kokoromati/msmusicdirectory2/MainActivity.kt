/*
 * Runs the app's main screen: a three-page ViewPager2 (file browser, playlist, player) under a
 * custom toolbar and a navigation drawer, with room for one overlay fragment in content_frame on
 * top of the pager. onCreate links the shared MMD2ViewModel to this activity and to its
 * controllers, loads saved data or creates it, and then binds MusicService. The pages are built
 * and the toolbar is painted only once the service connects, so the pager stays empty until then.
 * Toolbar tabs, drawer items and the back callback all go through changeFragment, which either
 * shows an overlay or closes it and moves the pager. onStop writes servers, directories and
 * playlists with waiting writes, and onDestroy detaches the player listener and unbinds.
 */
package jp.telnoza.kokoromati.msmusicdirectory2

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import jp.telnoza.kokoromati.msmusicdirectory2.controller.MMD2Controller
import jp.telnoza.kokoromati.msmusicdirectory2.controller.MMD2ControllerForFileBrowser
import jp.telnoza.kokoromati.msmusicdirectory2.controller.MMD2ControllerForHelp
import jp.telnoza.kokoromati.msmusicdirectory2.controller.MMD2ControllerForPlayer
import jp.telnoza.kokoromati.msmusicdirectory2.controller.MMD2ControllerForPlaylist
import jp.telnoza.kokoromati.msmusicdirectory2.controller.MMD2ControllerForSettings
import jp.telnoza.kokoromati.msmusicdirectory2.databinding.ActivityMainBinding
import jp.telnoza.kokoromati.msmusicdirectory2.databinding.ToolbarBinding
import jp.telnoza.kokoromati.msmusicdirectory2.fragment.FileBrowserFragment
import jp.telnoza.kokoromati.msmusicdirectory2.fragment.GPArrangeFragment
import jp.telnoza.kokoromati.msmusicdirectory2.fragment.MyFragment
import jp.telnoza.kokoromati.msmusicdirectory2.fragment.PlayListFragment
import jp.telnoza.kokoromati.msmusicdirectory2.fragment.PlayerFragment
import jp.telnoza.kokoromati.msmusicdirectory2.fragment.SettingsFragment
import jp.telnoza.kokoromati.msmusicdirectory2.lib.AudioPlayerListenerInterface
import jp.telnoza.kokoromati.msmusicdirectory2.lib.LocalStorage
import jp.telnoza.kokoromati.msmusicdirectory2.lib.MyBalloon
import jp.telnoza.kokoromati.msmusicdirectory2.lib.MyToast
import jp.telnoza.kokoromati.msmusicdirectory2.lib.StorageManager
import jp.telnoza.kokoromati.msmusicdirectory2.model.ServerDirectory
import jp.telnoza.kokoromati.msmusicdirectory2.service.MusicService
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModelFactory

class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding
    private lateinit var toolbarBinding: ToolbarBinding
    private lateinit var mmd2VM: MMD2ViewModel
    private var pagerAdapter: MyFragment.MyFragmentStateAdapter? = null
    /**
     * Page last reported by onPageSelected. -1 means none yet, so the very first selection sends
     * no deselect notice.
     */
    private var currentPage = -1
    // ページの上に重ねて表示中のフラグメント（並べ替え・設定）
    private var overlayFragment: Fragment? = null

    /**
     * Read from the current configuration on every access, so it follows rotation without being
     * stored.
     */
    val isLandscape: Boolean
        get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val easyPlayOrPauseButton: View
        get() = toolbarBinding.easyPlayOrPauseButton

    // ビューのあるプレイヤーフラグメント。無ければ null
    val playerFragment: PlayerFragment?
        get() = (pagerAdapter?.getFragment(PAGE_PLAYER) as PlayerFragment?)?.takeIf { it.view != null }

    /**
     * Any change the audio player reports repaints the tab colours and the play/pause icon. The
     * passed value is not used.
     */
    private val audioPlayerListener = object : AudioPlayerListenerInterface {
        override fun onChange(value: String?) {
            refreshToolbar()
        }
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast holds because the only bindService call binds MusicService with this
            // connection.
            val musicService = (service as MusicService.MusicBinder).service
            mmd2VM.musicService = musicService
            // The link runs both ways: the view model reaches the service, and the service's
            // player reaches the view model. Both are set before the listener is added and the
            // stored volume is applied.
            musicService.audioPlayer.mmd2VM = mmd2VM
            musicService.audioPlayer.addListener(audioPlayerListener)
            mmd2VM.applyVolumeToAudioPlayer()
            // フラグメントは onCreateView で audioPlayer を読むので、接続後にページを作る
            showPages()
            // Runs after showPages, so the three page fragments already exist when the controller
            // prepares.
            mmd2VM.mmd2Ctrl.prepare()
            refreshToolbar()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Clearing the reference turns refreshToolbar and the playlist save in onStop into
            // no-ops until a reconnect.
            mmd2VM.musicService = null
        }
    }

    // 音楽ディレクトリ選択（ドキュメントツリー）
    private val selectDirectoryLauncher = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null) addLocalStorageServerDirectory(uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        toolbarBinding = ToolbarBinding.bind(binding.toolbar)

        // ViewModelProvider hands back the same view model for this activity across configuration
        // changes, so the assignments below replace the old activity reference and controllers
        // with ones tied to this instance.
        mmd2VM = ViewModelProvider(this, MMD2ViewModelFactory(this))[MMD2ViewModel::class.java]
        mmd2VM.mainActivity = this
        mmd2VM.myToast = MyToast(mmd2VM)
        mmd2VM.myBalloon = MyBalloon(mmd2VM)
        mmd2VM.mmd2Ctrl = MMD2Controller(mmd2VM)
        mmd2VM.mmd2CtrlPlayer = MMD2ControllerForPlayer(mmd2VM)
        mmd2VM.mmd2CtrlSettings = MMD2ControllerForSettings(this)
        mmd2VM.mmd2CtrlPlaylist = MMD2ControllerForPlaylist(mmd2VM)
        mmd2VM.mmd2CtrlFileBrowser = MMD2ControllerForFileBrowser(mmd2VM)
        mmd2VM.mmd2CtrlHelp = MMD2ControllerForHelp(mmd2VM, binding)

        // 保存データが無ければ初期データを作る
        if (!mmd2VM.loadAllDataSync()) {
            mmd2VM.mmd2Ctrl.initData()
        }
        mmd2VM.setCurrentDirectory(null)

        // Observers are bound to this activity's lifecycle: errors show as a long toast in the
        // error colour, and the loading overlay covers the screen while isLoading is true.
        mmd2VM.errorMessage.observe(this) { mmd2VM.myToast.show(it, Toast.LENGTH_LONG, textColor = R.color.error) }
        mmd2VM.isLoading.observe(this) {
            binding.loadingOverlay.visibility = if (it) View.VISIBLE else View.GONE
        }

        toolbarBinding.tabFileBrowserButton.setOnClickListener { changeFragment(R.id.action_filebrowser) }
        toolbarBinding.tabPlayListButton.setOnClickListener { changeFragment(R.id.action_playlist) }
        toolbarBinding.tabPlayerButton.setOnClickListener { changeFragment(R.id.action_player) }
        toolbarBinding.openDrawerButton.setOnClickListener { binding.drawerLayout.openDrawer(GravityCompat.START) }
        toolbarBinding.easyPlayOrPauseButton.setOnClickListener {
            // The choice follows the player's state at the moment of the tap.
            if (mmd2VM.mmd2Ctrl.isPlaying()) mmd2VM.mmd2Ctrl.pause() else mmd2VM.mmd2Ctrl.play()
        }
        binding.navigationView.setNavigationItemSelectedListener { item ->
            binding.drawerLayout.closeDrawer(GravityCompat.START)
            // Items with their own action run here. Every other ID goes to changeFragment, which
            // opens the arrange or settings overlay, moves to a page, or ignores an ID it doesn't
            // know.
            when (item.itemId) {
                R.id.action_help -> mmd2VM.mmd2CtrlHelp.open("file:///android_asset/help_tutorial.html")
                R.id.action_version_info -> showVersionInfo()
                R.id.action_reset -> mmd2VM.mmd2Ctrl.resetData()
                // After a server is added, the file browser is shown, or refreshed if it is
                // already the visible page.
                R.id.action_add_webdav_server -> mmd2VM.mmd2CtrlFileBrowser.addServer { changeFragmentOrRefresh(R.id.action_filebrowser) }
                R.id.action_select_music_directory -> selectLocalStorageServerDirectory()
                else -> changeFragment(item.itemId)
            }
            // Returning true tells NavigationView that the item was handled.
            true
        }
        applySettings()

        // 戻る：ヘルプ → 重ねたフラグメント → 表示中ページの順に処理し、誰も処理しなければ既定の動作
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (mmd2VM.mmd2CtrlHelp.isOpen) {
                    mmd2VM.mmd2CtrlHelp.back()
                    return
                }
                val overlay = overlayFragment
                // An overlay that is a MyFragment handles back itself, for example to step back
                // inside its own screen.
                if (overlay is MyFragment) {
                    overlay.onBackPressed()
                    return
                }
                if (overlay != null) {
                    // Any other overlay is closed by going to the page that already lies under it.
                    changeFragment(pageToActionId(binding.viewPager.currentItem))
                    return
                }
                // A page fragment that returns true has consumed back.
                if (pagerAdapter?.getFragment(binding.viewPager.currentItem)?.onBackPressed() == true) return
                // The callback is switched off before dispatching again so that the default
                // handling (usually finishing the activity) runs instead of this callback. It is
                // switched back on so the next back press reaches it first.
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
                isEnabled = true
            }
        })

        // BIND_AUTO_CREATE starts the service if it isn't running. The rest of startup continues
        // in onServiceConnected.
        bindService(Intent(this, MusicService::class.java), serviceConnection, BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()
        // 並べ替え・整理の順はメモリ上だけなので、サーバーと音楽ディレクトリも保存
        // （続く onDestroy で viewModelScope が止まっても残るよう、どれも書き込みを待つ Sync の方で）
        mmd2VM.saveServersSync(mmd2VM.getServers())
        mmd2VM.saveServerDirectoriesSync(mmd2VM.getServerDirectories())
        // プレイリスト（再生位置を含む）を保存
        if (mmd2VM.musicService != null) mmd2VM.mmd2Ctrl.savePlaylistsSync()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed before unbinding so the player no longer calls back into this
        // destroyed activity.
        mmd2VM.musicService?.audioPlayer?.removeListener(audioPlayerListener)
        unbindService(serviceConnection)
    }

    private fun showPages() {
        // List order must match PAGE_FILE_BROWSER, PAGE_PLAYLIST and PAGE_PLAYER, because pages
        // are looked up by those indexes.
        val fragments = listOf(FileBrowserFragment.newInstance(), PlayListFragment.newInstance(), PlayerFragment.newInstance())
        pagerAdapter = MyFragment.MyFragmentStateAdapter(this, fragments)
        // A limit of size - 1 (here 2) keeps all three pages created, so playerFragment and the
        // selection callbacks can reach a page that isn't visible.
        binding.viewPager.offscreenPageLimit = fragments.size - 1
        binding.viewPager.adapter = pagerAdapter
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The previous page is notified of deselection before currentPage moves. Then the
                // new page is notified of selection and the tab colours follow.
                if (currentPage >= 0) pagerAdapter?.getFragment(currentPage)?.callOnDeselected1stTimeOnly()
                currentPage = position
                pagerAdapter?.getFragment(position)?.callOnSelectedFrom2ndTimeOnwards()
                refreshToolbar()
            }
        })
    }

    /**
     * Arrange and settings IDs open an overlay. Page IDs close any overlay and move the pager. Any
     * other ID is ignored because actionIdToPage returns -1.
     */
    fun changeFragment(id: Int) {
        when (id) {
            R.id.action_gp_arrange -> showOverlayFragment(GPArrangeFragment.newInstance())
            R.id.action_settings -> showOverlayFragment(SettingsFragment.newInstance())
            else -> {
                val page = actionIdToPage(id)
                if (page < 0) return
                // The overlay must be closed before currentItem changes, because
                // closeOverlayFragment compares the target page with the current item to know
                // whether onPageSelected will fire.
                closeOverlayFragment(page)
                binding.viewPager.currentItem = page
            }
        }
    }

    // 表示中のページなら更新、それ以外は切り替え
    fun changeFragmentOrRefresh(id: Int) {
        // Refresh only when nothing covers the pager and the target is already the current page.
        // For example, the file browser ID while on page 0 fires a refresh event; with settings
        // open, it closes settings instead.
        if (overlayFragment == null && actionIdToPage(id) == binding.viewPager.currentItem) {
            mmd2VM.triggerRefreshEvent()
        } else {
            changeFragment(id)
        }
    }

    fun selectLocalStorageServerDirectory() {
        // Passing null opens the system folder picker with no starting location.
        selectDirectoryLauncher.launch(null)
    }

    private fun addLocalStorageServerDirectory(uri: Uri) {
        // A persistable read grant keeps the chosen tree readable after the app restarts.
        contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val localStorage = mmd2VM.getServerLocalStorage()
        // The converted string is the one used for the duplicate check, the save and the lookup
        // below, so all three compare the same form.
        val uriStr = LocalStorage(this, localStorage, ServerDirectory("", localStorage.id)).convertUriStrWhenLoad(uri.toString())
        // Picking a folder that is already registered saves nothing new and reuses the existing
        // entry.
        if (!mmd2VM.mmd2CtrlFileBrowser.isExistServerDirectory(uriStr, localStorage.id)) {
            mmd2VM.saveServerDirectoriesSync(mmd2VM.getServerDirectories() + ServerDirectory(uriStr, localStorage.id))
        }
        // Finds the entry that was either just saved or already present. first throws if no entry
        // matches.
        val serverDirectory = mmd2VM.getServerDirectories().first { it.uri == uriStr && it.serverId == localStorage.id }
        mmd2VM.setCurrentDirectory(StorageManager(mmd2VM, serverDirectory).getRootDirectory())
        changeFragmentOrRefresh(R.id.action_filebrowser)
    }

    private fun showOverlayFragment(fragment: Fragment) {
        // The page is told it was deselected only when no overlay is already showing, so swapping
        // settings for arrange doesn't notify it twice.
        if (overlayFragment == null) pagerAdapter?.getFragment(binding.viewPager.currentItem)?.callOnDeselected1stTimeOnly()
        overlayFragment = fragment
        supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()
        // INVISIBLE hides the pager but keeps its layout and its page fragments alive under the
        // overlay.
        binding.viewPager.visibility = View.INVISIBLE
        refreshToolbar()
    }

    private fun closeOverlayFragment(page: Int) {
        val overlay = overlayFragment ?: return
        overlayFragment = null
        supportFragmentManager.beginTransaction().remove(overlay).commit()
        binding.viewPager.visibility = View.VISIBLE
        // Closing settings applies any settings changed there.
        if (overlay is SettingsFragment) applySettings()
        // 同じページに戻るときは onPageSelected が来ないので、ここで選択を通知する
        if (page == binding.viewPager.currentItem) {
            pagerAdapter?.getFragment(page)?.callOnSelectedFrom2ndTimeOnwards()
            refreshToolbar()
        }
    }

    private fun applySettings() {
        // Swiping between pages is on or off depending on the setting; the tab buttons work either
        // way.
        binding.viewPager.isUserInputEnabled = mmd2VM.mmd2CtrlSettings.getViewPagerIsUserInputEnabled()
        val descVisibility = if (mmd2VM.mmd2CtrlSettings.getDescBelowToolbarButton()) View.VISIBLE else View.GONE
        toolbarBinding.tabFileBrowserText.visibility = descVisibility
        toolbarBinding.tabPlayListText.visibility = descVisibility
        toolbarBinding.tabPlayerText.visibility = descVisibility
        // プレイヤー画面のアルバムアート設定を反映
        mmd2VM.musicService?.audioPlayer?.notifyListener("player")
    }

    fun refreshToolbar() {
        // Does nothing until the service is connected; before that there are no pages and no
        // player state to show.
        if (mmd2VM.musicService == null) return
        val tabs = listOf(
            toolbarBinding.tabFileBrowserImage to toolbarBinding.tabFileBrowserText,
            toolbarBinding.tabPlayListImage to toolbarBinding.tabPlayListText,
            toolbarBinding.tabPlayerImage to toolbarBinding.tabPlayerText,
        )
        tabs.forEachIndexed { page, (image, text) ->
            val isActive = overlayFragment == null && page == binding.viewPager.currentItem
            val color = ContextCompat.getColor(this, if (isActive) R.color.tab_active else R.color.tab_inactive)
            image.imageTintList = ColorStateList.valueOf(color)
            text.setTextColor(color)
        }
        toolbarBinding.easyPlayOrPauseButton.setImageResource(
            if (mmd2VM.mmd2Ctrl.isPlaying()) R.drawable.ic_pause else R.drawable.ic_play
        )
        mmd2VM.mmd2CtrlHelp.refreshTroubleShootingButton()
    }

    private fun showVersionInfo() {
        val view = layoutInflater.inflate(R.layout.dialog_version_info, null)
        // Shows the versionName from this app's own package info.
        view.findViewById<TextView>(R.id.version).text = packageManager.getPackageInfo(packageName, 0).versionName
        view.findViewById<Button>(R.id.xLinkButton).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.KOKOROMATI_X_PROFILE_URL)))
        }
        AlertDialog.Builder(this)
            .setTitle("バージョン情報")
            .setView(view)
            .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
            .create()
            .show()
    }

    private fun actionIdToPage(id: Int): Int = when (id) {
        R.id.action_filebrowser -> PAGE_FILE_BROWSER
        R.id.action_playlist -> PAGE_PLAYLIST
        R.id.action_player -> PAGE_PLAYER
        else -> -1
    }

    /**
     * Indexes a fixed list, so a page outside 0..2 throws. Callers pass viewPager.currentItem.
     */
    private fun pageToActionId(page: Int): Int =
        listOf(R.id.action_filebrowser, R.id.action_playlist, R.id.action_player)[page]

    /**
     * Page indexes shared by the pager, the toolbar tab order and the action-ID mappings.
     */
    companion object {
        const val PAGE_FILE_BROWSER = 0
        const val PAGE_PLAYLIST = 1
        const val PAGE_PLAYER = 2
    }
}
