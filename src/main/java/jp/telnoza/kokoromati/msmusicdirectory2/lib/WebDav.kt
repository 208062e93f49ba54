/*
 * WebDAV storage backend that lists, checks and plays files on one server with PROPFIND requests
 * sent through OkHttp. connect builds each request from the server's protocol, host and port, and
 * adds a Basic Authorization header when both username and password are non-blank. Its callback
 * receives a Response only for 2xx replies. parseWebDavXml turns the multistatus body into sorted
 * WebDavFile entries. fetchFileList filters those entries, and fetchFileListSuspend wraps it so
 * that the listing, recursion and existence methods can await the result. Playback uses an
 * ExoPlayer that sends the same Basic header to the URL built by deriveUriForPlay.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.lib

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Base64
import android.util.Log

import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory

import java.io.IOException
import java.io.StringReader
import java.util.Locale

import jp.telnoza.kokoromati.msmusicdirectory2.AppConstants
import jp.telnoza.kokoromati.msmusicdirectory2.R
import jp.telnoza.kokoromati.msmusicdirectory2.model.AnyFile
import jp.telnoza.kokoromati.msmusicdirectory2.model.FileItem
import jp.telnoza.kokoromati.msmusicdirectory2.model.Server
import jp.telnoza.kokoromati.msmusicdirectory2.model.ServerDirectory

import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

class WebDav(
    private val context: Context,
    override val server: Server,
    private val serverDirectory: ServerDirectory,
) : StorageInterface {

    /**
     * Mutable holder that the parser fills field by field. href is the path exactly as the server
     * sent it, still percent-encoded. displayName stays empty until the XML supplies it or
     * deriveDisplayName runs.
     */
    data class WebDavFile(
        var href: String = "",
        var displayName: String = "",
        var isDirectory: Boolean = false,
    ) {
        /**
         * For an href of "/" the trimmed text is empty, so the derived name is "" as well.
         */
        fun deriveDisplayName() {
            displayName = href.trimEnd('/').substringAfterLast('/').let {
                // Hrefs are percent-encoded; decoding gives readable names, e.g.
                // "/a/My%20Song.mp3" becomes "My Song.mp3" while a "+" stays. A trailing "/" is
                // trimmed first so a directory yields its own name.
                Uri.decode(it)
            }
        }
    }

    // SuspendとしてのuriExist
    override suspend fun fetchUriExist(uri: String): StorageManager.UriExist =
        suspendCancellableCoroutine { cont ->
            connect(server, uri, depth = "0") { response, message ->
                if (response != null && response.isSuccessful) {
                    // A missing body is treated as empty text.
                    val xml = response.body?.string() ?: ""
                    // Depth 0 asks only about the resource itself, so the first parsed entry
                    // describes the requested uri. XML that cannot be parsed gives an empty list,
                    // which is reported as NOT_EXIST.
                    val files = try { parseWebDavXml(xml) } catch (e: XmlPullParserException) { listOf() }
                    if (files.isNotEmpty()) {
                        // 1件しかない想定なので先頭が自分自身の情報
                        if (files[0].isDirectory) cont.resume(StorageManager.UriExist.DIRECTORY)
                        else cont.resume(StorageManager.UriExist.FILE)
                    } else {
                        cont.resume(StorageManager.UriExist.NOT_EXIST)
                    }
                } else {
                    // Network failures and non-2xx replies arrive here with a null response, so
                    // they are also reported as not existing.
                    cont.resume(StorageManager.UriExist.NOT_EXIST)
                }
            }
        }

    /**
     * Walks the tree depth-first with one PROPFIND per directory. A file returns itself. A
     * directory contributes only its descendants, not itself, so the result holds files only.
     * Children come from fetchFileList and are therefore already limited to supported extensions.
     * A failed listing yields no children and no error.
     */
    override suspend fun fetchAllAnyFilesRecursively(file: AnyFile): List<AnyFile> =
        withContext(Dispatchers.IO) {
            val allFiles = mutableListOf<AnyFile>()
            if (!file.isDirectory) {
                allFiles.add(file)
            } else {
                // 再帰的にディレクトリを巡回
                val children = fetchFileListSuspend(file.uri)
                for (child in children) {
                    // The display name is left empty. Callers needing a name can use
                    // deriveDisplayName on the uri.
                    val anyChild = AnyFile(
                        uri = child.href,
                        serverDirectoryId = serverDirectory.id,
                        displayName = "",  // 一旦空
                        isDirectory = child.isDirectory,
                    )
                    allFiles.addAll(fetchAllAnyFilesRecursively(anyChild))
                }
            }
            allFiles
        }

    /**
     * Each entry is paired with its position in the filtered order from parseWebDavXml:
     * directories first, then case-insensitive name.
     */
    override suspend fun fetchSortedFileItems(directory: AnyFile): List<FileItem> =
        withContext(Dispatchers.IO) {
            val result = mutableListOf<FileItem>()
            val obtainedList = fetchFileListSuspend(directory.uri)
            obtainedList.forEachIndexed { index, webDavFile ->
                val anyFile = AnyFile(
                    uri = webDavFile.href,
                    serverDirectoryId = serverDirectory.id,
                    displayName = webDavFile.displayName,
                    isDirectory = webDavFile.isDirectory
                )
                result.add(FileItem(anyFile, index))
            }
            result
        }

    override suspend fun fetchAudioDuration(audioFile: AnyFile): Long =
        withContext(Dispatchers.IO) {
            // 持続時間は取得せず、常に -2 を返す
            AppConstants.DURATION_CANNOT_GET_VAL
        }

    /**
     * The regex keeps everything up to the last "/" that has at least one character after it.
     * "/music/album/song.mp3" gives "/music/album/", and "/music/album/" backtracks to give
     * "/music/". The stop check compares against "/" only, not against the configured root
     * directory.
     */
    override fun deriveParentDirectory(file: AnyFile):  AnyFile? {
        // ルートディレクトリは親の候補はないので null
        if (file.uri == "/") {
            return null
        }

        val trimmedPath = file.uri.replace(Regex("^(.*/).+?$"), "$1")
        // The single argument fills href. The name comes from the last segment, so "/music/" gives
        // "music".
        val webDavFile = WebDavFile(trimmedPath)
        webDavFile.deriveDisplayName()
        return AnyFile(
            uri = trimmedPath,
            serverDirectoryId = serverDirectory.id,
            displayName = webDavFile.displayName,
            isDirectory = true
        )
    }

    /**
     * This is a plain string comparison, so "/music" and "/music/" do not count as the same
     * directory.
     */
    override fun isRootDirectory(directory: AnyFile): Boolean {
        return directory.uri == serverDirectory.uri
    }

    override fun getRootDirectory(): AnyFile {
        return AnyFile(
            uri = serverDirectory.uri,
            serverDirectoryId = serverDirectory.id,
            displayName = deriveDisplayName(serverDirectory.uri),
            isDirectory = true
        )
    }

    override fun fetchAlbumArt(audioFile: AnyFile): Bitmap? {
        // アルバムアートは未対応
        return null
    }

    /**
     * Every HTTP request the player makes carries the same Basic credentials that connect sends,
     * and only under the same non-blank check.
     */
    override fun createBuiltExoPlayer(): ExoPlayer {
        var dataSourceFactory = DefaultHttpDataSource.Factory()

        if (!server.username.isNullOrBlank() && !server.password.isNullOrBlank()) {
            val credentials = "${server.username}:${server.password}"
            // NO_WRAP keeps the encoded value on one line. Android's default Base64 flags insert
            // line breaks, which would break the header.
            val authHeader = "Basic " + Base64.encodeToString(
                credentials.toByteArray(), Base64.NO_WRAP
            )
            dataSourceFactory = dataSourceFactory.setDefaultRequestProperties(
                mapOf("Authorization" to authHeader)
            )
        }

        val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory)

        return ExoPlayer.Builder(context)
            .setMediaSourceFactory(mediaSourceFactory)
            .build()
    }

    /**
     * A null uri yields the localized not_found string instead of a derived name.
     */
    override fun deriveDisplayName(uri: String?): String {
        if (uri == null) return context.getString(R.string.not_found)
        val webDavFile = WebDavFile(uri)
        webDavFile.deriveDisplayName()
        return webDavFile.displayName
    }

    override fun deriveUriForPlay(uri: String): Uri {
        return Uri.parse("${server.protocol.lowercase()}://${server.host}:${server.port}$uri")
    }

    override fun getDecodedPath(uri: String): String {
        return Uri.decode(uri)
    }

    override fun getServerDisplayName(uri: String): String {
        // The uri argument is ignored, so every path reports the server's configured name.
        return server.name
    }

    // 成功・失敗とメッセージを呼び出し元に返す
    override fun testConnection(onResult: (Boolean, String) -> Unit) {
        // connect passes a non-null response only for 2xx replies, so success means the root
        // answered PROPFIND. The body is not needed and is closed right away.
        connect(server, path = "/", depth = "0") { response, message ->
            response?.close()
            onResult(response != null, message)
        }
    }

    // Depth 1 でディレクトリ内の一覧を取得し、ディレクトリと対応ファイルのみ返す
    fun fetchFileList(path: String, onResult: (List<WebDavFile>, String) -> Unit) {
        // Depth 1 returns the directory itself plus its direct children. The callback runs on
        // OkHttp's worker thread, not the caller's.
        connect(server, path, depth = "1") { response, message ->
            if (response != null && response.isSuccessful) {
                val body = response.body?.string() ?: ""
                // A body that is not XML is taken as a failed request, with no entries.
                val allFiles = try { parseWebDavXml(body) } catch (e: XmlPullParserException) { listOf() }

                // フィルタリング: 自身のhrefを除外 + 非対応ファイルを除外
                val filteredFiles = allFiles.filter { file ->
                    if (file.href == path) return@filter false

                    // Normalising changes the entry in place, so callers receive directory hrefs
                    // that end in "/". The check against path above runs before this change.
                    if (file.isDirectory) {
                        file.href = if (file.href.endsWith("/")) file.href else file.href + "/"    // ディレクトリは末尾に「/」を付け忘れてもそれと認識したいのでここで処理
                    }
                    Log.d("MMD2 WebDAV", "href: ${file.href}, displayName: ${file.displayName}, isDir: ${file.isDirectory}")
                    if (file.isDirectory) {
                        return@filter true
                    }

                    // The extension is taken from the display name and lowercased, so "Song.MP3"
                    // gives "mp3". A name with no dot gives "", which passes only if the supported
                    // set contains it.
                    val extension = file.displayName.substringAfterLast('.', "").lowercase()
                    extension in StorageManager.supportedExtensions // 対応拡張子チェック
                }

                onResult(filteredFiles, message) // フィルタ済みリスト返す
            } else {
                onResult(emptyList(), message)
            }
        }
    }

    /**
     * The message is dropped, so a failed request looks like an empty directory. Cancelling the
     * caller does not cancel the HTTP call, and a late resume after cancellation is ignored.
     */
    suspend fun fetchFileListSuspend(path: String): List<WebDavFile> =
        suspendCancellableCoroutine { cont ->
            fetchFileList(path) { list, _ ->
                cont.resume(list)
            }
        }

    /**
     * 共通のWebDAVリクエストを発行する関数
     * @param server サーバー接続情報
     * @param path リクエストするパス（/で始まる相対パス）
     * @param depth WebDAVのDepthヘッダーの値（"0", "1", "infinity" など）
     * @param onResult 実行結果のコールバック (レスポンス, インフォメーション)
     */
    fun connect(
        server: Server,
        path: String,
        depth: String,
        onResult: (Response?, String) -> Unit
    ) {
        // The path is concatenated directly, so it must begin with "/" for the URL to be valid.
        val url = "${server.protocol.lowercase()}://${server.host}:${server.port}$path"
        // A PROPFIND with an empty body is treated by WebDAV servers as an allprop request, so
        // resourcetype, href and displayname are all returned.
        val request = Request.Builder()
            .url(url)
            .method("PROPFIND", RequestBody.create(null, ByteArray(0)))
            .header("Depth", depth)

        if (!server.username.isNullOrBlank() && !server.password.isNullOrBlank()) {
            val credentials = "${server.username}:${server.password}"
            val authHeader = "Basic " + Base64.encodeToString(
                credentials.toByteArray(), Base64.NO_WRAP
            )
            request.header("Authorization", authHeader)
        }

        val client = OkHttpClient()
        client.newCall(request.build()).enqueue(object : Callback {
            // Connection, TLS and timeout failures end here, with no response and the exception's
            // localized text.
            override fun onFailure(call: Call, e: IOException) {
                onResult(null, "ネットワークエラー: ${e.localizedMessage}")
            }

            override fun onResponse(call: Call, response: Response) {
                // Only a 2xx reply is handed on; any other is closed here.
                if (!response.isSuccessful) response.close()
                // Reading code after close still works, since the status line has already been
                // parsed. The callback that receives a successful response owns it and must
                // consume or close it.
                when {
                    response.isSuccessful -> {
                        onResult(response, "接続成功")
                    }
                    response.code == 401 -> { // 認証エラー
                        onResult(null, "認証エラー（ユーザー名/パスワードを確認してください）")
                    }
                    response.code == 403 -> { // 権限不足
                        onResult(null, "アクセス拒否（権限を確認してください）")
                    }
                    response.code == 404 -> { // パスが存在しない
                        onResult(null, "指定パスが見つかりません")
                    }
                    else -> {
                        onResult(null, "接続失敗: HTTP ${response.code}")
                    }
                }
            }
        })
    }

    /**
     * XML名前空間の接頭辞を取り除き、本体の名前のみを返す。
     * WebDAVレスポンスのXML要素名（例: D:href, lp:displayname）を処理する際に使用する
     */
    fun String.stripNamespace(): String {
        // substringAfter with the string itself as fallback turns "D:href" into "href" and leaves
        // "href" unchanged. With namespace awareness on, the parser usually reports local names
        // already.
        return this.substringAfter(':', this)
    }

    /**
     * A small state machine reads the XML. Each response element starts a new entry. currentTag
     * records the latest start tag, so text directly inside href or displayname is stored on that
     * entry. A collection element anywhere within the response marks it as a directory. The entry
     * is committed at the closing response tag.
     */
    fun parseWebDavXml(xml: String): List<WebDavFile> {
        val items = mutableListOf<WebDavFile>()

        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = true
        val parser = factory.newPullParser()
        parser.setInput(StringReader(xml))

        var eventType = parser.eventType
        var currentFile: WebDavFile? = null
        var currentTag: String? = null
        var isDirectory = false

        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    currentTag = parser.name.stripNamespace()
                    if (currentTag == "response") {
                        currentFile = WebDavFile()
                        isDirectory = false
                    }
                    if (currentTag == "collection") {
                        isDirectory = true
                    }
                }
                XmlPullParser.TEXT -> {
                    currentFile?.let {
                        when (currentTag) {
                            "href" -> {
                                it.href = parser.text
                            }
                            "displayname" -> {
                                it.displayName = parser.text
                            }
                        }
                    }
                }
                XmlPullParser.END_TAG -> {
                    val name = parser.name.stripNamespace()
                    if (name == "response" && currentFile != null) {
                        currentFile.isDirectory = isDirectory
                        items += currentFile
                        currentFile = null
                        isDirectory = false
                    }
                    // Resetting the tag on every end tag keeps whitespace text between elements
                    // from overwriting href or displayname.
                    currentTag = null
                }
            }
            eventType = parser.next()
        }
        // Servers that omit displayname get a name decoded from the last href segment.
        items.forEach {
            if (it.displayName == "") {
                it.deriveDisplayName()
            }
        }
        // Descending on the Boolean puts true, meaning directories, first. Names are then compared
        // lowercased with Locale.ROOT, so "b.mp3", "A/" and "a.mp3" sort as "A", "a.mp3", "b.mp3".
        return items.sortedWith(compareByDescending<WebDavFile> { it.isDirectory }
            .thenBy { it.displayName.lowercase(Locale.ROOT) })
    }
}
