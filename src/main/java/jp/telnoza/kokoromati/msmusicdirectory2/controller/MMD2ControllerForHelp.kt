/*
 * Shows a help page in a WebView that cross-fades in place of the main content frame, with back
 * and forward buttons shown only when the WebView has history in that direction. open loads a URL,
 * fades the help panel in, and sets a flag so that once the page finishes loading, the history is
 * cleared and that page becomes the first entry. back walks the history and closes the panel when
 * nothing is left behind the current page. refreshTroubleShootingButton picks a help page from
 * view-model state and swaps the toolbar's play/pause button for a button that opens that page.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.controller

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import jp.telnoza.kokoromati.msmusicdirectory2.R
import jp.telnoza.kokoromati.msmusicdirectory2.databinding.ActivityMainBinding
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel

class MMD2ControllerForHelp(
    private val mmd2VM: MMD2ViewModel,
    private val binding: ActivityMainBinding) {


    // Help
    init{
        binding.helpWebView.settings.allowFileAccess = true
        binding.helpWebView.webViewClient = object: WebViewClient(){
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // clearHistory keeps the page on show, so it runs once the opened page has loaded.
                if (isClearHistory) {
                    view.clearHistory()
                    isClearHistory = false
                }
                // Runs after every load, including back and forward steps and the load that clears
                // history, so the arrows always match the WebView's current history.
                refreshMenu()
            }

            // Returning false lets the WebView load each link itself, so it stays inside the help
            // panel.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return false
            }
        }
        binding.backButton.setOnClickListener {
            if(binding.helpWebView.canGoBack()){
                binding.helpWebView.goBack()
            }
        }
        binding.forwardButton.setOnClickListener {
            if(binding.helpWebView.canGoForward()){
                binding.helpWebView.goForward()
            }
        }
        binding.closeButton.setOnClickListener {
            close()
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each button's space in the layout while it is hidden.
     */
    private fun refreshMenu() {
        binding.backButton.visibility = if(binding.helpWebView.canGoBack()) View.VISIBLE else View.INVISIBLE
        binding.forwardButton.visibility = if(binding.helpWebView.canGoForward()) View.VISIBLE else View.INVISIBLE
    }

    val isOpen: Boolean get() = binding.help.visibility == View.VISIBLE

    /**
     * Set by open and consumed by the next onPageFinished, so only the load that open starts
     * clears history.
     */
    private var isClearHistory = false

    fun open(url: String)
    {
        // Clearing the history once the page has loaded makes the back arrow and back() treat the
        // opened page as the start of the history.
        isClearHistory = true
        binding.helpWebView.loadUrl(url)

        // When help is already shown, only the WebView reloads and no fade runs.
        if(binding.help.visibility != View.VISIBLE){
            switchFrameLayouts(binding.contentFrame, binding.help)
        }
    }

    fun close(){
        // Does nothing when the content frame is already visible.
        if(binding.contentFrame.visibility != View.VISIBLE){
            switchFrameLayouts(binding.help, binding.contentFrame)
        }
    }

    /**
     * Does nothing while help is hidden. Because open clears history, the page it loaded has no
     * page behind it, so back from that page closes the panel.
     */
    fun back(){
        if(!isOpen) return

        if(binding.helpWebView.canGoBack()){
            binding.helpWebView.goBack()
        }else{
            close()
        }
    }

    /**
     * The first matching case wins. No server directories gives the tutorial; a selected server
     * (index 0 or more) with no directories gives the add-directory page; an empty playlist gives
     * one of two pages depending on isDirectorySync; a current track with hasError gives the
     * cannot-play page; otherwise null.
     */
    fun refreshTroubleShootingButton(){
        // Determine toTroubleShootingPage
        val toTroubleShootingPage: String? =
            if(mmd2VM.getServerDirectories().size == 0){
                "file:///android_asset/help_tutorial.html"
            }else if(mmd2VM.getCurrentServerIndex() >= 0 && mmd2VM.getCurrentServerDirectoriesLimited().isEmpty()){
                "file:///android_asset/help_add_music_directory.html"
            }else if(mmd2VM.getCurrentPlaylist().trackInfoList.isEmpty() && !mmd2VM.getCurrentPlaylist().isDirectorySync){
                "file:///android_asset/help_add_music_files_to_playlist.html"
            }else if(mmd2VM.getCurrentPlaylist().trackInfoList.isEmpty() && mmd2VM.getCurrentPlaylist().isDirectorySync){
                "file:///android_asset/help_setup_directory_sync_playlist.html"
            }else if(mmd2VM.getCurrentPlaylist().getCurrentTrackInfo(mmd2VM).hasError){
                "file:///android_asset/help_music_file_cannot_be_played.html"
            }else{
                null
            }

        // Both buttons are looked up by id from the toolbar's root view.
        val vPlayOrPause = binding.toolbar.rootView.findViewById<View>(R.id.easyPlayOrPauseButton)
        val vTroubleShooting = binding.toolbar.rootView.findViewById<View>(R.id.troubleShootingButton)

        if(toTroubleShootingPage == null){
            vPlayOrPause.visibility = View.VISIBLE
            vTroubleShooting.visibility = View.GONE
        }else{
            vPlayOrPause.visibility = View.GONE
            vTroubleShooting.visibility = View.VISIBLE

            // The listener is replaced on each call and captures the page chosen in that call.
            vTroubleShooting.setOnClickListener {
                open(toTroubleShootingPage)
            }
        }
    }

    /**
     * Fades A out over 300 ms, then hides A and restores its alpha to 1. B starts at alpha 0,
     * becomes visible, and fades in over another 300 ms, so a switch takes about 600 ms in all.
     */
    private fun switchFrameLayouts(frameLayoutA: FrameLayout, frameLayoutB: FrameLayout){
        frameLayoutA.animate()
            .alpha(0f)
            .setDuration(300)
            .withEndAction {
                frameLayoutA.visibility = View.GONE
                frameLayoutA.alpha = 1f
                frameLayoutB.alpha = 0f
                frameLayoutB.visibility = View.VISIBLE
                frameLayoutB.animate()
                    .alpha(1f)
                    .setDuration(300)
                    .start()
            }
            .start()
    }

}
