/*
 * Builds the app's AlertDialogs on mmd2VM.mainActivity, each from an inflated layout. The server
 * dialog fills fields from a Server, validates on OK and on connection test, stays open while
 * input is invalid, and passes the new Server to the callback. The property dialog shows a table
 * of file name and tags, with tags read from the audio player only for the loaded file. The volume
 * dialog keeps a seek bar and mute button in step with the view model's volume and mute values,
 * sends each change through setPlayerMutedAndVolume, and calls onChange after it.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.lib

import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast
import jp.telnoza.kokoromati.msmusicdirectory2.R
import jp.telnoza.kokoromati.msmusicdirectory2.model.AnyFile
import jp.telnoza.kokoromati.msmusicdirectory2.model.Server
import jp.telnoza.kokoromati.msmusicdirectory2.model.ServerDirectory
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel
import kotlin.math.roundToInt

object Dialog {

    // WebDAVサーバーの入力ダイアログ（追加・編集）
    fun showServerInputDialog(mmd2VM: MMD2ViewModel, server: Server, callback: (newServer: Server) -> Unit) {
        val mainActivity = mmd2VM.mainActivity
        val view = mainActivity.layoutInflater.inflate(R.layout.dialog_server_input, null)
        val editName = view.findViewById<EditText>(R.id.editName)
        val editHost = view.findViewById<EditText>(R.id.editHost)
        val editPort = view.findViewById<EditText>(R.id.editPort)
        val editUsername = view.findViewById<EditText>(R.id.editUsername)
        val editPassword = view.findViewById<EditText>(R.id.editPassword)
        editName.setText(server.name)
        editHost.setText(server.host)
        // A negative port shows as an empty field, as for a server not yet set up.
        editPort.setText(if (server.port < 0) "" else server.port.toString())
        editUsername.setText(server.username)
        editPassword.setText(server.password)

        // 入力値からサーバーを作る（id は元のまま）。不正な入力はエラー表示して null
        fun createServer(): Server? {
            val name = editName.text.toString().trim()
            // A non-numeric or empty port becomes null and is rejected below.
            val port = editPort.text.toString().trim().toIntOrNull()
            // Checks run in order and stop at the first failure, so only one field shows an error
            // at a time.
            when {
                name.isEmpty() -> { editName.error = "サーバー名は必須です"; return null }
                mmd2VM.mmd2Ctrl.isExistServerName(name, server.id) -> { editName.error = "サーバー名が重複しています"; return null }
                // The port must lie in 1..65535; for example "0" or "70000" is rejected.
                port == null || port !in 1..65535 -> { editPort.error = "ポート番号が正しくありません"; return null }
            }
            // copy keeps the id and any fields not edited here. Host is trimmed, but username and
            // password are kept exactly as typed.
            return server.copy(
                name = name,
                host = editHost.text.toString().trim(),
                port = port,
                username = editUsername.text.toString(),
                password = editPassword.text.toString()
            )
        }

        view.findViewById<Button>(R.id.testButton).setOnClickListener {
            // Tests the unsaved input. Invalid input only shows its field error, and no test runs.
            val testServer = createServer() ?: return@setOnClickListener
            WebDav(mainActivity, testServer, ServerDirectory("/", testServer.id)).testConnection { success, summary ->
                Handler(Looper.getMainLooper()).post {
                    // Posting to the main looper shows the toast on the main thread, whichever
                    // thread delivers the result.
                    val result = if (success) "成功" else "失敗"
                    mmd2VM.myToast.show("結果：${result}\n概要：$summary", Toast.LENGTH_LONG)
                }
            }
        }

        val dialog = AlertDialog.Builder(mainActivity)
            .setTitle("WebDAVサーバー設定")
            .setView(view)
            .setNegativeButton("キャンセル") { dialog, _ -> dialog.cancel() }
            .create()
        // createSimpleInputDialog と同じく、バリデーション失敗時はダイアログを閉じない
        dialog.setOnShowListener {
            // The positive button exists only once the dialog is shown. Replacing its listener
            // here stops the automatic dismiss, so the dialog closes only after createServer
            // succeeds.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val newServer = createServer() ?: return@setOnClickListener
                callback(newServer)
                dialog.dismiss()
            }
        }
        // The empty listener makes the dialog create its positive button, which the show listener
        // then takes over.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK") { _, _ -> }
        dialog.show()
    }

    // ファイルのプロパティ（タイトル等はプレイヤーに読み込まれているファイルのみ）
    fun showFilePropertyDialog(mmd2VM: MMD2ViewModel, anyFile: AnyFile) {
        val mainActivity = mmd2VM.mainActivity
        val view = mainActivity.layoutInflater.inflate(R.layout.dialog_file_property, null)
        val table = view.findViewById<TableLayout>(R.id.bodyTableLayout)
        val audioPlayer = mmd2VM.audioPlayer
        // Files are matched by derived ID. With no file loaded, null never equals the ID, so the
        // three tag rows show not_found.
        val isLoaded = audioPlayer.musicFile?.deriveId() == anyFile.deriveId()
        val notFound = mainActivity.getString(R.string.not_found)
        val rows = listOf(
            R.string.label_filename to anyFile.displayName,
            R.string.label_title to if (isLoaded) audioPlayer.getMetadataTitle() else notFound,
            R.string.label_album to if (isLoaded) audioPlayer.getMetadataAlbum() else notFound,
            R.string.label_artist to if (isLoaded) audioPlayer.getMetadataArtist() else notFound,
        )
        for ((label, value) in rows) {
            val row = TableRow(mainActivity)
            // The right padding of 32 px separates the label column from the value column.
            row.addView(TextView(mainActivity).apply { text = mainActivity.getString(label); setPadding(0, 8, 32, 8) })
            row.addView(TextView(mainActivity).apply { text = value; setPadding(0, 8, 0, 8) })
            table.addView(row)
        }
        AlertDialog.Builder(mainActivity)
            .setTitle("プロパティ")
            .setView(view)
            .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
            .create()
            .show()
    }

    // 音量ダイアログ（ミュートボタンと音量バー）
    fun showVolumeDialog(mmd2VM: MMD2ViewModel, onChange: () -> Unit) {
        val mainActivity = mmd2VM.mainActivity
        val view = mainActivity.layoutInflater.inflate(R.layout.dialog_volume, null)
        val seekBar = view.findViewById<SeekBar>(R.id.seekbar_volume)
        val muteButton = view.findViewById<ImageButton>(R.id.button_mute)
        // A maximum of 100 turns volume 0..1 into percent, so 0.37 shows as 37.
        seekBar.max = 100

        fun refresh() {
            // Rounded, not truncated: 0.375 becomes 37.5 and then 38.
            seekBar.progress = (mmd2VM.playerVolume.value!! * 100).roundToInt()
            muteButton.setImageResource(if (mmd2VM.playerMuted.value!!) R.drawable.ic_volume_mute else R.drawable.ic_volume)
        }
        val onVolumeChange = {
            refresh()
            onChange()
        }

        muteButton.setOnClickListener {
            // Passing null for the volume flips only the mute state and leaves the volume as it
            // is.
            mmd2VM.setPlayerMutedAndVolume(!mmd2VM.playerMuted.value!!, null, onVolumeChange)
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user are sent. Setting progress in refresh reports fromUser
                // false, so it does not feed back. Progress 45 becomes 0.45f.
                if (fromUser) mmd2VM.setPlayerMutedAndVolume(null, progress / 100f, onVolumeChange)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // Shows the current volume and mute state before the dialog opens.
        refresh()

        AlertDialog.Builder(mainActivity)
            .setTitle("音量")
            .setView(view)
            .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
            .create()
            .show()
    }
}
