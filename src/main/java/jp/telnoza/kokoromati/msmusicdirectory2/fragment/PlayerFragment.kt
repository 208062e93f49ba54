/*
 * Drives the music player screen: it shows the current track, playlist name, control states and
 * album art, and passes button and seek-bar input to the shared view model's controllers. The view
 * model is scoped to the activity, and a listener registered with its audio player repaints the
 * screen when playback state changes. The listener is added in onCreateView and removed in
 * onDestroyView, so it only runs while a binding exists. A refresh event or onSelected rebuilds
 * the views through switchLayout, which inflates a new binding and then rewires every control.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.lifecycle.ViewModelProvider
import jp.telnoza.kokoromati.msmusicdirectory2.AppConstants
import jp.telnoza.kokoromati.msmusicdirectory2.R
import jp.telnoza.kokoromati.msmusicdirectory2.databinding.FragmentPlayerBinding
import jp.telnoza.kokoromati.msmusicdirectory2.lib.AudioPlayerListenerInterface
import jp.telnoza.kokoromati.msmusicdirectory2.lib.Dialog
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModelFactory

class PlayerFragment : MyFragment() {
    companion object {
        fun newInstance() = PlayerFragment()
    }

    private var _binding: FragmentPlayerBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, since _binding is null outside
     * that window.
     */
    val binding get() = _binding!!
    /**
     * Assigned in onCreateView, so each method that uses it must run after that.
     */
    private lateinit var mmd2VM: MMD2ViewModel

    /**
     * Kept in a field so the same instance passed to addListener can later be passed to
     * removeListener.
     */
    private val audioPlayerListenerInterface = object : AudioPlayerListenerInterface {
        override fun onChange(value: String?) {
            // Only a null value or "player" triggers a repaint; any other value is ignored.
            if (value == null || value == "player") {
                setMusicInfo()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentPlayerBinding.inflate(inflater, container, false)

        val activity = requireActivity()
        // Using the activity as owner gives every fragment of that activity the same view model
        // instance, and it outlives this fragment's view.
        mmd2VM = ViewModelProvider(
            activity,
            MMD2ViewModelFactory(activity)
        )[MMD2ViewModel::class.java]
        mmd2VM.audioPlayer.addListener(audioPlayerListenerInterface)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observing with viewLifecycleOwner stops delivery once the view is destroyed, so refresh
        // is never called without a view.
        mmd2VM.refreshEvent.observe(viewLifecycleOwner) {
            refresh()
        }

        refreshView(view)
    }

    /**
     * Every listener is attached to the current binding's views, so this must run again whenever
     * the binding is replaced.
     */
    private fun refreshView(view: View) {
        // A TextView with marquee ellipsizing only scrolls while selected.
        binding.textPlayerCurrenttrack.isSelected = true

        binding.buttonPlay.setOnClickListener {
            if (mmd2VM.mmd2Ctrl.isPlaying()) {
                mmd2VM.mmd2Ctrl.pause()
            } else {
                mmd2VM.mmd2Ctrl.play()
            }
        }
        binding.buttonNext.setOnClickListener { mmd2VM.mmd2Ctrl.next() }
        binding.buttonPrev.setOnClickListener { mmd2VM.mmd2Ctrl.prev() }
        binding.buttonShuffle.setOnClickListener { mmd2VM.mmd2CtrlPlayer.toggleShuffle() }
        binding.buttonRepeat.setOnClickListener { mmd2VM.mmd2CtrlPlayer.toggleRepeat() }
        // A negative amount skips backward by the same number of seconds.
        binding.buttonSkipBack.setOnClickListener { mmd2VM.audioPlayer.skip(-AppConstants.SKIP_SECONDS) }
        binding.buttonSkipForward.setOnClickListener { mmd2VM.audioPlayer.skip(+AppConstants.SKIP_SECONDS) }
        binding.buttonVolume.setOnClickListener {
            Dialog.showVolumeDialog(mmd2VM) { setMusicInfo() }
        }
        binding.buttonProperty.setOnClickListener {
            val musicFile = mmd2VM.audioPlayer.musicFile
            // With no file loaded, the tap does nothing.
            if (musicFile != null) {
                Dialog.showFilePropertyDialog(mmd2VM, musicFile)
            }
        }
        binding.gotoFileBrowserButton.setOnClickListener {
            mmd2VM.mainActivity.changeFragment(R.id.action_filebrowser)
        }
        // Progress is treated as a percentage of the track, from 0 to 100.
        binding.seekbarPlayer.max = 100
        binding.seekbarPlayer.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress set from code reports fromUser false, so only a drag by the user seeks.
                if (fromUser) {
                    // Multiplying before dividing keeps precision: a duration of 200000 at
                    // progress 25 gives 5000000 / 100 = 50000, while dividing 25 by 100 first
                    // would give 0.
                    val seekTo: Long = (mmd2VM.audioPlayer.getDuration() * progress.toLong() / 100)
                    mmd2VM.audioPlayer.seekTo(seekTo)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }
            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        val currentPlaylist = mmd2VM.getCurrentPlaylist()
        // The overlay appears only for an empty playlist, with a message for each case: directory
        // sync with no directory set, directory sync with no music found, or a manual playlist
        // with no files added.
        if (currentPlaylist.trackInfoList.size == 0) {
            if (currentPlaylist.isDirectorySync && currentPlaylist.syncDirectory == null) {
                binding.firstDesc.text = "ファイルブラウザから\nプレイリストに対して\n同期するディレクトリを設定してください"
            } else if (currentPlaylist.isDirectorySync && currentPlaylist.syncDirectory != null) {
                binding.firstDesc.text = "同期しているディレクトリに\n音楽ファイルが無いようです"
            } else {
                binding.firstDesc.text = "ファイルブラウザから\nプレイリストに対して\n音楽ファイルを追加してください"
            }
            binding.firstDescOverlay.visibility = View.VISIBLE
        } else {
            binding.firstDescOverlay.visibility = View.GONE
        }

        setMusicInfo()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null

        // リスナ解除
        mmd2VM.audioPlayer.removeListener(audioPlayerListenerInterface)
    }

    override fun onSelected() {
        super.onSelected()
        refresh()
    }

    fun refresh() {
        // The views are rebuilt first, and setMusicInfo then fills the new views.
        switchLayout(mmd2VM.mainActivity.isLandscape)
        setMusicInfo()
    }

    fun setMusicInfo() {
        val nameMusicFile = mmd2VM.audioPlayer.getNameMusicFile()
        // The text is reassigned only when the name differs, so an unchanged title is left as it
        // is.
        if (binding.textPlayerCurrenttrack.text != nameMusicFile) {
            binding.textPlayerCurrenttrack.text = nameMusicFile
        }
        binding.textPlayerTitle.text = mmd2VM.audioPlayer.getMetadataTitle()
        binding.textPlayerAlbum.text = mmd2VM.audioPlayer.getMetadataAlbum()
        binding.textPlayerArtist.text = mmd2VM.audioPlayer.getMetadataArtist()
        binding.textPlaylist.text = mmd2VM.getCurrentPlaylist().name
        if (mmd2VM.mmd2Ctrl.isPlaying()) {
            binding.buttonPlay.setImageResource(R.drawable.ic_pause)
        } else if (mmd2VM.mmd2Ctrl.isPausing()) {
            binding.buttonPlay.setImageResource(R.drawable.ic_play)
        } else {
            binding.buttonPlay.setImageResource(R.drawable.ic_play)
        }
        // A null value falls to the else branch and shows the shuffle-off icon.
        when(mmd2VM.playerShuffle.value) {
            MMD2ViewModel.PlayerShuffle.ON     -> binding.buttonShuffle.setImageResource(R.drawable.ic_shuffle_on)
            MMD2ViewModel.PlayerShuffle.RANDOM -> binding.buttonShuffle.setImageResource(R.drawable.ic_random)
            else /* MMD2ViewModel.PlayerShuffle.OFF */
            ->                                    binding.buttonShuffle.setImageResource(R.drawable.ic_shuffle_off)
        }
        when(mmd2VM.playerRepeat.value) {
            MMD2ViewModel.PlayerRepeat.ON       -> binding.buttonRepeat.setImageResource(R.drawable.ic_repeat_on)
            MMD2ViewModel.PlayerRepeat.REPEAT_1 -> binding.buttonRepeat.setImageResource(R.drawable.ic_repeat_1)
            else /* MMD2ViewModel.PlayerRepeat.OFF */
            ->                                     binding.buttonRepeat.setImageResource(R.drawable.ic_repeat_off)
        }
        // Comparing with true treats a null value as not muted.
        if (mmd2VM.playerMuted.value == true) {
            binding.buttonVolume.setImageResource(R.drawable.ic_volume_mute)
        } else {
            binding.buttonVolume.setImageResource(R.drawable.ic_volume)
        }

        mmd2VM.mmd2Ctrl.updateSeekBar()

        // アルバムアート表示
        val albumArt = mmd2VM.audioPlayer.albumArt
        // Without embedded art, the image configured in settings is shown.
        if (albumArt != null) {
            binding.imageAlbumArt.setImageBitmap(albumArt)
        } else {
            binding.imageAlbumArt.setImageResource(mmd2VM.mmd2CtrlSettings.getDefaultAlbumArtResId())
        }
        // アルバムアート合成表示設定
        binding.imageAlbumArtFilter.visibility = when (mmd2VM.mmd2CtrlSettings.getAlbumArtBlending()) {
            true  -> View.VISIBLE
            false -> View.GONE
        }
    }

    fun switchLayout(isLandscape: Boolean) {
        when(isLandscape) {
            true  -> R.layout.fragment_player
            false -> R.layout.fragment_player
        }
        // The new binding is inflated without a parent, and its root then replaces every child of
        // the fragment's root view, so this requires the fragment's view to exist.
        _binding = FragmentPlayerBinding.inflate(LayoutInflater.from(mmd2VM.mainActivity))
        (view as ViewGroup).removeAllViews()
        (view as ViewGroup).addView(_binding!!.root)

        // The newly inflated views have no listeners yet, so refreshView wires them again.
        refreshView(_binding!!.root)
    }
}
