/*
 * The start of the app on this machine (not part of the app, nor of the normal test run): starts
 * MainActivity the way Android would, under Robolectric, with the host wiring of AndroidHost.
 *
 *   mvn -B test -Dtest=AppLauncher [-Dstorage.dir=<folder>] [-Dmusic.dir=<folder below it>]
 *
 * storage.dir is served as the device's storage (default target/storage, created empty);
 * music.dir, when given, is added as a music directory through the app's own drawer menu and
 * browsed. Prints the texts on screen and writes target/app-launch.png (and app-music.png).
 */
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import jp.telnoza.kokoromati.msmusicdirectory2.MainActivity
import jp.telnoza.kokoromati.msmusicdirectory2.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ja-w400dp-h800dp")
class AppLauncher {
    @Test
    fun start() {
        val storage = File(System.getProperty("storage.dir") ?: "target/storage").absoluteFile
        AndroidHost.installStorage(storage)
        AndroidHost.registerMusicService()

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        show(activity, "app-launch")

        val musicDir = System.getProperty("music.dir") ?: return
        AndroidHost.registerWavDurations(musicDir)
        // ドロワーの「音楽ディレクトリ選択」から、フォルダ選択の答えとして music.dir を返す
        activity.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(android.view.Gravity.START)
        settle()
        activity.findViewById<NavigationView>(R.id.navigation_view).menu
            .performIdentifierAction(R.id.action_select_music_directory, 0)
        settle()
        AndroidHost.answerFolderPicker(activity, musicDir)
        settle()
        show(activity, "app-music")
    }

    // Runs the main looper until the app's background work (storage, durations) has settled.
    private fun settle() {
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
    }

    private fun show(activity: MainActivity, name: String) {
        val root = activity.window.decorView
        println("---- $name: texts on screen ----")
        printTexts(root)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/$name.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- window written to ${png.absolutePath} ----")
    }

    private fun printTexts(view: View) {
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        if (view is TextView && view.text.isNotBlank()) println(view.text.toString().replace("\n", " "))
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
