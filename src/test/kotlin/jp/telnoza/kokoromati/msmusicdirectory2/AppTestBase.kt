package jp.telnoza.kokoromati.msmusicdirectory2

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import jp.telnoza.kokoromati.msmusicdirectory2.datastore.PreferencesRepository
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModelFactory
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.AndroidHost
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration

/**
 * Drives the app as a person would: MainActivity started through its lifecycle on the storage
 * stand-in, taps on its views, menus and dialogs. Each test starts from empty app data.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    @get:Rule
    val tmp = TemporaryFolder()

    lateinit var storage: File
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    /**
     * A new provider on each call still returns the one MMD2ViewModel stored for the current
     * activity; after a relaunch it is the new activity's.
     */
    val vm: MMD2ViewModel get() = ViewModelProvider(activity, MMD2ViewModelFactory(activity))[MMD2ViewModel::class.java]

    @Before
    fun setUpHost() {
        storage = tmp.newFolder("storage")
        AndroidHost.installStorage(storage)
        // Registered before any launch so MainActivity can bind to MusicService.
        AndroidHost.registerMusicService()
        // The DataStore lives as long as the JVM; each test starts with none of the last one's data.
        runBlocking { PreferencesRepository(RuntimeEnvironment.getApplication()).clearAllData() }
    }

    @After
    fun tearDownApp() {
        // Pending DataStore writes finish on the main looper before Robolectric resets it.
        settle(200)
        if (::controller.isInitialized) {
            // Only tests that launched the app have a player to release.
            vm.musicService?.audioPlayer?.release()
        }
    }

    fun launch(): MainActivity {
        // setup() takes the activity through create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        return activity
    }

    /** Lets the main looper and the app's background work run for a while. */
    fun settle(millis: Long = 600) {
        // Runs at least one step. Each step moves the main looper clock by 20 ms but sleeps only
        // 10 ms, so background threads get real time to post their results.
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }

    /** Settles until [condition] holds, failing after [timeoutMs]. */
    fun settleUntil(timeoutMs: Long = 10000, message: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            // The condition is checked before each wait, so one that already holds returns without
            // settling.
            assertTrue("timed out waiting for $message", System.currentTimeMillis() < end)
            settle(50)
        }
    }

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun tap(id: Int) {
        // performClick bypasses touch handling; settle then runs the work the click posted.
        view<View>(id).performClick()
        settle()
    }

    fun drawer(itemId: Int) {
        // Runs the menu item's action directly, without opening the drawer.
        view<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(itemId, 0)
        settle()
    }

    /** Adds storage folder [path] as a music directory through the drawer and the folder picker. */
    fun addMusicDirectory(path: String) {
        drawer(R.id.action_select_music_directory)
        AndroidHost.answerFolderPicker(activity, path)
        settle()
    }

    /** Drags the row at [from] to [to] one slot at a time through the list's ItemTouchHelper callback, as a drag does. */
    fun drag(rv: RecyclerView, from: Int, to: Int) {
        // The list must carry exactly one ItemTouchHelper; single() fails otherwise.
        val helper = (0 until rv.itemDecorationCount).map { rv.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // The callback is read from ItemTouchHelper's private field mCallback; if that field is
        // renamed, this lookup breaks.
        val cb = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        val step = if (to > from) 1 else -1
        var at = from
        while (at != to) {
            // Both rows must be laid out, else findViewHolderForAdapterPosition returns null and
            // !! throws.
            cb.onMove(rv, rv.findViewHolderForAdapterPosition(at)!!, rv.findViewHolderForAdapterPosition(at + step)!!)
            at += step
            settle()
        }
        // clearView ends the drag the way releasing the finger does.
        cb.clearView(rv, rv.findViewHolderForAdapterPosition(to)!!)
        settle()
    }

    /**
     * Throws ClassCastException if the latest dialog is not an android.app.AlertDialog.
     */
    fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /** Chooses the entry titled [title] in the list of the dialog on top. */
    fun choose(title: String) {
        val list: ListView = latestDialog().listView
        val titles = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        // Matches the exact title; on a miss the assertion lists every title offered.
        val index = titles.indexOf(title)
        assertTrue("no \"$title\" in $titles", index >= 0)
        // A fresh row view is built for the click, since the list may not have laid out its
        // children.
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
        settle()
    }

    fun dialogItems(): List<String> {
        val list: ListView = latestDialog().listView
        return (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
    }

    fun clickOk() {
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
    }

    /** Texts of the toasts shown so far, oldest first. */
    fun toasts(): List<String> = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
        .map { it.view?.findViewById<TextView>(R.id.text_message)?.text.toString() }

    /** The names shown in the rows of [recyclerViewId], top first. */
    fun rowNames(recyclerViewId: Int): List<String> {
        val recyclerView = view<RecyclerView>(recyclerViewId)
        // Only rows attached as children count, so rows scrolled out of view are missing.
        return (0 until recyclerView.childCount).map {
            recyclerView.getChildAt(it).findViewById<TextView>(R.id.text_view_name).text.toString()
        }
    }

    fun row(recyclerViewId: Int, name: String): View {
        val recyclerView = view<RecyclerView>(recyclerViewId)
        // first throws NoSuchElementException when no visible row has that name.
        return (0 until recyclerView.childCount).map { recyclerView.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.text_view_name).text.toString() == name }
    }

    /** Writes a mono 16-bit 8 kHz WAV file of [millis] ms at [path] below the storage folder. */
    fun wav(path: String, millis: Int): File {
        val file = File(storage, path)
        file.parentFile!!.mkdirs()
        val rate = 8000
        // At 8000 samples per second, 300 ms gives 2400 samples, or 4800 data bytes.
        val samples = rate * millis / 1000
        RandomAccessFile(file, "rw").use { out ->
            fun int(v: Int) = out.writeInt(Integer.reverseBytes(v))
            fun short(v: Int) = out.writeShort(java.lang.Short.reverseBytes(v.toShort()).toInt())
            // The RIFF size counts the 36 header bytes after this field plus the data bytes.
            out.writeBytes("RIFF"); int(36 + samples * 2); out.writeBytes("WAVEfmt ")
            // fmt chunk: size 16, PCM format 1, one channel, sample rate, byte rate rate*2, block
            // align 2, 16 bits per sample.
            int(16); short(1); short(1); int(rate); int(rate * 2); short(2); short(16)
            out.writeBytes("data"); int(samples * 2)
            val data = ByteArray(samples * 2)
            for (i in 0 until samples) {
                // A 440 Hz sine at amplitude 8000, well inside the 16-bit range.
                val v = (Math.sin(2 * Math.PI * 440 * i / rate) * 8000).toInt()
                // Low byte first, as little-endian sample data requires.
                data[2 * i] = v.toByte(); data[2 * i + 1] = (v shr 8).toByte()
            }
            out.write(data)
        }
        return file
    }
}
