/*
 * Drives the settings screen, the help panel and the drawer actions of a launched player app
 * through the UI and checks what each changes. The troubleshooting button is tested across states:
 * the help page it opens depends on whether a music directory exists, which server the spinner
 * shows, whether the current track failed to play and whether the playlist is directory-synced.
 * Other tests cover the version dialog, reset, setting defaults read straight from shared
 * preferences, and back navigation inside the help WebView.
 */
package jp.telnoza.kokoromati.msmusicdirectory2

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Spinner
import android.widget.TextView
import androidx.preference.ListPreference
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import androidx.viewpager2.widget.ViewPager2
import jp.telnoza.kokoromati.msmusicdirectory2.controller.MMD2ControllerForSettings
import jp.telnoza.kokoromati.msmusicdirectory2.fragment.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

class SettingsAndHelpTest : PlayerAppTestBase() {
    /**
     * Labels of the three tabs, visible by default and hidden once the toggled settings take
     * effect.
     */
    private val tabTexts = listOf(R.id.tabFileBrowserText, R.id.tabPlayListText, R.id.tabPlayerText)

    /**
     * Back goes through the activity's dispatcher, the same path as the system back key, so
     * whichever screen or panel is on top handles it.
     */
    private fun back() {
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
    }

    private fun helpShown() = view<View>(R.id.help).visibility == View.VISIBLE
    /**
     * Robolectric's shadow records the last URL loaded into the help WebView.
     */
    private fun helpUrl() = shadowOf(view<WebView>(R.id.helpWebView)).lastLoadedUrl

    /** The help page the troubleshooting button opens, closed again with the close button. */
    private fun troubleShootingPage(): String {
        // The troubleshooting button stands in place of the play button, so this helper only
        // applies while the play button is hidden.
        assertEquals(View.GONE, view<View>(R.id.easyPlayOrPauseButton).visibility)
        tap(R.id.troubleShootingButton)
        settleUntil(message = "help shown") { helpShown() }
        // Callers compare bare asset file names.
        val page = helpUrl().removePrefix("file:///android_asset/")
        tap(R.id.closeButton)
        settleUntil(message = "help closed") { !helpShown() }
        return page
    }

    @Test
    fun eachSettingChangesTheScreen() {
        launch()
        assertEquals(R.drawable.art_default_album_art_01, icon(R.id.image_album_art))
        assertEquals(View.VISIBLE, view<View>(R.id.image_album_art_filter).visibility)
        assertTrue(tabTexts.all { view<View>(it).visibility == View.VISIBLE })
        assertTrue(view<ViewPager2>(R.id.viewPager).isUserInputEnabled)
        drawer(R.id.action_settings)
        val settings = activity.supportFragmentManager.findFragmentById(R.id.content_frame) as SettingsFragment
        // Setting the value directly bypasses the list dialog; "02" selects the second default
        // art.
        settings.findPreference<ListPreference>("default_album_art")!!.value = "02"
        for (key in listOf("album_art_blending", "desc_below_toolbar_button", "view_pager_is_user_input_enabled")) {
            // Each switch starts on, as settingsDefaultsAndUnknownAlbumArt shows, and a click
            // turns it off.
            settings.findPreference<SwitchPreferenceCompat>(key)!!.performClick()
        }
        // Back closes the settings fragment and shows the pager again with the new values applied.
        back()
        assertEquals(View.VISIBLE, view<View>(R.id.viewPager).visibility)
        assertEquals(R.drawable.art_default_album_art_02, icon(R.id.image_album_art))
        assertEquals(View.GONE, view<View>(R.id.image_album_art_filter).visibility)
        assertTrue(tabTexts.all { view<View>(it).visibility == View.GONE })
        assertFalse(view<ViewPager2>(R.id.viewPager).isUserInputEnabled)
    }

    @Test
    fun troubleShootingButtonOpensTheHelpForEachState() {
        // A .wav holding text cannot be decoded, giving the play-error state; the empty folder
        // later becomes a directory-synced playlist.
        File(storage, "Music/bad").mkdirs(); File(storage, "Music/bad/bad.wav").writeText("not audio")
        File(storage, "Music/empty").mkdirs()
        wav("Music/ok/ok.wav", 300)
        launch()
        // no directory: the tutorial; back and the close button both close the panel
        tap(R.id.troubleShootingButton)
        settleUntil { helpShown() }
        assertEquals("file:///android_asset/help_tutorial.html", helpUrl())
        back()
        settleUntil { !helpShown() }
        // After the back key, the close-button path in troubleShootingPage must give the same
        // tutorial page.
        assertEquals("help_tutorial.html", troubleShootingPage())
        addMusicDirectory("Music")
        assertEquals("help_add_music_files_to_playlist.html", troubleShootingPage())
        // local storage left with no directory, beside a WebDAV server; the page follows the server spinner
        addWebDavServer(closedPort())
        view<Spinner>(R.id.serverNameSpinner).setSelection(0)
        settle()
        tap(R.id.serverDirectoryMenuButton)
        choose("現在の音楽ディレクトリを削除")
        clickOk()
        assertEquals("help_add_music_directory.html", troubleShootingPage())
        view<Spinner>(R.id.serverNameSpinner).setSelection(1)
        settle()
        assertEquals("help_add_music_files_to_playlist.html", troubleShootingPage())
        view<Spinner>(R.id.serverNameSpinner).setSelection(0)
        settle()
        assertEquals("help_add_music_directory.html", troubleShootingPage())
        addMusicDirectory("Music")
        setFolderToPlaylist("bad")
        // The failure shows as hasError on the first track and a play-error toast before the help
        // page changes.
        settleUntil { vm.getCurrentPlaylist().trackInfoList.firstOrNull()?.hasError == true }
        assertTrue(toasts().any { it.startsWith("再生エラー") })
        assertEquals("help_music_file_cannot_be_played.html", troubleShootingPage())
        setFolderToPlaylist("ok")
        assertEquals(View.VISIBLE, view<View>(R.id.easyPlayOrPauseButton).visibility)
        assertEquals(View.GONE, view<View>(R.id.troubleShootingButton).visibility)
        // The action button on the empty folder's row offers a directory-sync playlist, which
        // takes the folder's name.
        row(R.id.recycler_view_files, "empty").findViewById<View>(R.id.actionButton).performClick()
        settle()
        choose("ディレクトリ同期プレイリストを作成して設定")
        clickOk()
        assertEquals("empty", vm.getCurrentPlaylist().name)
        assertEquals("help_setup_directory_sync_playlist.html", troubleShootingPage())
    }

    @Test
    fun versionInfoAndReset() {
        wav("Music/album/a.wav", 300)
        launch()
        drawer(R.id.action_version_info)
        val info = latestDialog()
        assertEquals("1.0", info.findViewById<TextView>(R.id.version).text.toString())
        // The link button is expected to start a VIEW intent for the profile URL constant.
        info.findViewById<View>(R.id.xLinkButton).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(AppConstants.KOKOROMATI_X_PROFILE_URL, intent.dataString)
        clickOk()
        addMusicDirectory("Music")
        settleUntil { "album" in rowNames(R.id.recycler_view_files) }
        row(R.id.recycler_view_files, "album").findViewById<View>(R.id.actionButton).performClick()
        settle()
        choose("プレイリストを作成して設定")
        clickOk()
        // The playlist made from the folder takes its name and follows the default one.
        assertEquals(listOf("プレイリスト01", "album"), vm.getPlaylists().map { it.name })
        drawer(R.id.action_reset)
        // Reset brings back the first-run state StartTest checks: only the default playlist, no
        // music directories and the start overlay.
        clickOk()
        assertEquals(listOf("プレイリスト01"), vm.getPlaylists().map { it.name })
        assertTrue(vm.getServerDirectories().isEmpty())
        assertEquals("リセットしました", toasts().last())
        assertEquals(View.VISIBLE, view<View>(R.id.initOverlay).visibility)
    }

    @Test
    fun settingsDefaultsAndUnknownAlbumArt() {
        val app = RuntimeEnvironment.getApplication()
        // Built without launching the app; it reads the application's default shared preferences,
        // written below.
        val settings = MMD2ControllerForSettings(app)
        assertEquals(R.drawable.art_default_album_art_01, settings.getDefaultAlbumArtResId())
        assertTrue(settings.getAlbumArtBlending())
        assertTrue(settings.getDescBelowToolbarButton())
        assertTrue(settings.getViewPagerIsUserInputEnabled())
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        prefs.edit().putString("default_album_art", "02").commit()
        assertEquals(R.drawable.art_default_album_art_02, settings.getDefaultAlbumArtResId())
        prefs.edit().putString("default_album_art", "03").commit()
        // An unknown value such as "03" falls back to the first art.
        assertEquals(R.drawable.art_default_album_art_01, settings.getDefaultAlbumArtResId())
    }

    @Test
    fun helpBackGoesThroughTheHistoryThenCloses() {
        launch()
        val help = vm.mmd2CtrlHelp
        val web = view<WebView>(R.id.helpWebView)
        val url = "file:///android_asset/help_tutorial.html"
        help.open(url)
        // Two history entries are pushed onto the shadow so the WebView can go back exactly once.
        shadowOf(web).pushEntryToHistory(url)
        shadowOf(web).pushEntryToHistory("$url#step") // a link followed
        settleUntil { helpShown() }
        // The first back steps the WebView back in its history and keeps the panel open; the
        // second, with no history left, closes it.
        help.back()
        settle()
        assertTrue(help.isOpen)
        assertFalse(web.canGoBack())
        help.back()
        settleUntil { !helpShown() }
        assertFalse(help.isOpen)
    }
}
