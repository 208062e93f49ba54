/*
 * Runs the file browser screen and the playlist and server actions it starts. Directory listings
 * come from the view model's directory cache or, on a miss, from a StorageManager. They are
 * numbered and marked for the current selection, handed to the FileAdapter, scrolled into place,
 * and then given play durations by a background producer/consumer queue. Only one such queue lives
 * at a time: its scope is kept in durationQueueScope, and each refresh cancels the old one before
 * loading. The other methods gather files recursively into new or existing playlists, and edit,
 * duplicate, test or remove servers and their music directories through dialogs.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.controller

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import jp.telnoza.kokoromati.msmusicdirectory2.R
import jp.telnoza.kokoromati.msmusicdirectory2.adapter.FileAdapter
import jp.telnoza.kokoromati.msmusicdirectory2.lib.Dialog
import jp.telnoza.kokoromati.msmusicdirectory2.lib.StorageManager
import jp.telnoza.kokoromati.msmusicdirectory2.model.AnyFile
import jp.telnoza.kokoromati.msmusicdirectory2.model.FileItem
import jp.telnoza.kokoromati.msmusicdirectory2.model.Playlist
import jp.telnoza.kokoromati.msmusicdirectory2.model.Server
import jp.telnoza.kokoromati.msmusicdirectory2.model.ServerDirectory
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Keeps no listing state of its own: lists, caches, the current directory, the loading flag and
 * error messages all live in mmd2VM.
 */
class MMD2ControllerForFileBrowser(internal val mmd2VM: MMD2ViewModel) {

    /**
     * Scope that owns the producer and consumer coroutines of the running duration queue; it is
     * null when no queue has been started or after cancelDurationQueue.
     */
    var durationQueueScope: CoroutineScope? = null

    /**
     * Renumbers the cached listing so each item's ordinalNumber equals its position, for example
     * ordinals [5, 2] become [0, 1]. The adapter, when given, receives this list with selection
     * flags kept, while the cache gets a copy with every flag cleared. Returns without doing
     * anything when the directory has no cache entry.
     */
    fun refreshFileBrowserRecyclerViewWithoutChangingItems(fileAdapter: FileAdapter?, directory: AnyFile){
        val newFileItemList = mmd2VM.getDirectoryCache(directory)?.toMutableList() ?: return
        // The duration callback in refreshFileBrowserRecyclerView uses ordinalNumber as a list
        // index, so positions and ordinals must agree.
        newFileItemList.forEachIndexed{ i, it ->
            newFileItemList[i] = it.copy(ordinalNumber = i)
        }
        fileAdapter?.submitList(newFileItemList)
        val unselectFileItemList = createUnselectedFileItemList(newFileItemList)
        // Selection is not kept in the cache; it is reapplied by selectFileItem on each visit.
        mmd2VM.setDirectoryCache(directory, unselectFileItemList)
    }

    /**
     * Shows a directory on viewModelScope. A cached directory is shown at once at its saved scroll
     * position. Otherwise the listing is fetched with the loading flag raised and is scrolled to
     * the selected item or to the top. In both cases durations are then filled in the background,
     * and onComplete runs even when the fetch failed.
     */
    fun refreshFileBrowserRecyclerView(fileAdapter: FileAdapter, linearLayoutManager: LinearLayoutManager, directory: AnyFile, onComplete:() -> Unit){
        mmd2VM.viewModelScope.launch {
            val storageManager = mmd2VM.createStorageManager(directory.serverDirectoryId)
            var fileItemList: List<FileItem>? = null

            // 取得済みリストの再生時間を順に取得し、完了時にリストを反映する
            fun fetchDuration(){
                // fileItemList stays null when the storage fetch threw, and then no queue is
                // started.
                if(fileItemList == null) return
                // Each update writes a fresh copy into the directory cache and into fileItemList;
                // the adapter gets fileItemList only when the whole queue completes.
                startDurationQueue(storageManager, fileItemList!!, onUpdate@{ updatedItem, duration ->
                    val currentList = fileItemList?.toMutableList() ?: return@onUpdate
                    // An item whose ordinal points outside the current list is dropped, so a stale
                    // update cannot index past the end.
                    val index = updatedItem.ordinalNumber
                    if (index < 0 || index >= currentList.size) return@onUpdate

                    currentList[index] = updatedItem.copy(duration = duration)
                    // Replacing the reference rather than mutating keeps every list handed out
                    // earlier unchanged.
                    fileItemList = currentList
                    // 重要: コピーを渡すと明示する（毎回新しいListを作る）
                    mmd2VM.setDirectoryCache(directory, currentList.toList())
                }, onComplete = {
                    fileAdapter.submitList(fileItemList)
                })
            }

            // Stops the previous directory's queue first; otherwise its onComplete could later
            // submit that directory's list to the shared adapter.
            cancelDurationQueue()
            mmd2VM.setCurrentDirectory(directory.copy())
            val fileItemListFromCache = mmd2VM.getDirectoryCache(directory)
            if(fileItemListFromCache != null){
                // With a null adapter this only renumbers the cache and clears its selection
                // flags; the list is read back on the next line.
                refreshFileBrowserRecyclerViewWithoutChangingItems(null, directory)
                fileItemList = mmd2VM.getDirectoryCache(directory)!!
                // selectFileItem returns the list marked for the current selection and the index
                // of the selected item.
                mmd2VM.mmd2Ctrl.selectFileItem(fileAdapter, fileItemList!!, mmd2VM.selectAnyFileListForFileBrowser).let{(newList, selectedIndex) ->
                    fileItemList = newList
                    var firstPos = 0
                    var posOff = 0
                    // The saved position is a pair of first visible position and pixel offset;
                    // without one the view starts at (0, 0).
                    val scrollPos = mmd2VM.getScrollPositionByAnyFile(directory)
                    if(scrollPos != null){
                        firstPos = scrollPos.first
                        posOff = scrollPos.second
                    }
                    // A selection wins over the saved position: saved (12, -40) with the selected
                    // item at 3 scrolls to (3, 0).
                    if(selectedIndex >= 0) {
                        firstPos = selectedIndex
                        posOff = 0
                    }
                    // Scrolling runs in the submit callback so that it happens after the adapter
                    // holds the new items.
                    fileAdapter.submitListWithAlwaysCallback(newList) {
                        linearLayoutManager.scrollToPositionWithOffset(firstPos, posOff)
                    }
                    // Durations are fetched again over the cached list as well.
                    fetchDuration()
                }
                // Returning here skips the loading indicator and the storage fetch entirely.
                onComplete()
                return@launch
            }
            mmd2VM.setIsLoading(true)

            /*--- コンテンツ取得（suspend） ---*/
            try {
                // Suspends for the storage listing; any exception it throws lands in the catch
                // below.
                fileItemList = storageManager.fetchSortedFileItems(directory)
                // 選択状態更新（context渡さない）
                val (updatedList, selectedIndex) =
                    mmd2VM.mmd2Ctrl.selectFileItem(
                        fileAdapter,
                        fileItemList!!,
                        mmd2VM.selectAnyFileListForFileBrowser // コンテキスト非依存に
                    )
                fileItemList = updatedList
                // A negative index means nothing is selected, and the view then starts at the top.
                val pos = if (selectedIndex < 0) 0 else selectedIndex
                // RecyclerView初期スクロール設定
                mmd2VM.setDirectoryCache(directory, updatedList)
                fileAdapter.submitListWithAlwaysCallback(updatedList) {
                    linearLayoutManager.scrollToPositionWithOffset(pos, 0)
                }
            } catch (e: Exception) {
                // The error is only reported through the view model; the adapter keeps whatever it
                // showed before.
                mmd2VM.setErrorMessage("ファイルの読み込みに失敗しました: ${e.message}")
            } finally {
                // Clears the loading flag whether the fetch succeeded or threw.
                mmd2VM.setIsLoading(false)
            }
            fetchDuration()
            onComplete()
        }
    }

    /**
     * Replaces any running queue with a fresh Dispatchers.IO scope and one unbounded channel. One
     * coroutine runs StartDurationQueue over the files and the channel, and the other runs
     * startDurationConsumer with the same channel, storage manager and callbacks.
     */
    private fun startDurationQueue(smCommon: StorageManager, files: List<FileItem>, onUpdate: (FileItem, Long) -> Unit, onComplete: () -> Unit
    ){
        durationQueueScope?.cancel()
        // With unlimited capacity, sends into the channel never suspend.
        val queue = Channel<FileItem>(capacity = Channel.UNLIMITED)
        durationQueueScope = CoroutineScope(Dispatchers.IO)
        durationQueueScope?.launch { StartDurationQueue(files, queue).execute() }
        durationQueueScope?.launch { startDurationConsumer(queue, smCommon, onUpdate, onComplete)}
    }

    /**
     * Setting the field to null after cancelling lets the next startDurationQueue build a new
     * scope instead of reusing a dead one.
     */
    fun cancelDurationQueue(){
        durationQueueScope?.cancel()
        durationQueueScope = null
    }

    /**
     * Callback form of the suspend overload. The callback runs only when a non-null list comes
     * back, so after a failed read no caller's onFinished is reached.
     */
    private fun fetchAllAnyFilesRecursively(
        anyFileList: List<AnyFile>, callback: (List<AnyFile>) -> Unit
    ){
        mmd2VM.setIsLoading(true)
        mmd2VM.viewModelScope.launch {
            fetchAllAnyFilesRecursively(anyFileList)?.let(callback)
        }
    }

    /**
     * If any directory fails, everything gathered so far is discarded and null is returned, so
     * callers leave their playlist as it is.
     */
    suspend fun fetchAllAnyFilesRecursively(anyFileList: List<AnyFile>): List<AnyFile>?{
        // Each entry is expanded with a storage manager for its own serverDirectoryId, and the
        // results are concatenated in input order.
        mmd2VM.setIsLoading(true)
        val allAnyFileList = mutableListOf<AnyFile>()
        try{
            anyFileList.forEach { anyFile ->
                val storageManager = mmd2VM.createStorageManager(anyFile.serverDirectoryId)
                allAnyFileList.addAll(storageManager.fetchAllAnyFilesRecursively(anyFile))
            }
        } catch (e: CancellationException) {
            // Rethrowing lets coroutine cancellation propagate instead of being reported as a read
            // error.
            throw e
        } catch (e: Exception) {
            mmd2VM.setErrorMessage("ファイルの読み込みに失敗しました: ${e.message}")
            return null
        } finally {
            // Clears the loading flag on success, on failure and on cancellation.
            mmd2VM.setIsLoading(false)
        }
        return allAnyFileList
    }

    /**
     * Adds the files to the given playlist, saves the whole playlist list synchronously, and only
     * after that starts playback when isPlay is set.
     */
    internal fun setToPlaylist(
        playlists: List<Playlist>,
        playlist: Playlist,
        allAnyFileList: List<AnyFile>,
        isPlay: Boolean
    ){
        playlist.addFiles(mmd2VM, allAnyFileList)
        mmd2VM.savePlaylistsSync(playlists)
        if(isPlay) mmd2VM.mmd2Ctrl.play()
    }

    /**
     * Fills the current playlist with every file reachable from the given files. isAdd false
     * replaces the playlist's contents, and isAdd true appends to them.
     */
    fun setFilesToPlaylist(
        files: List<AnyFile>,
        isAdd: Boolean,
        isPlay: Boolean,
        onFinished: () -> Unit
    ){
        // The playlist and list are taken before the asynchronous fetch, and the callback mutates
        // those same objects.
        val (playlists, playlist) = mmd2VM.getPlaylistsAndCurrentPlaylist()
        val fetchAnyFilesCallback: (List<AnyFile>) -> Unit = { allAnyFiles ->
            if(!isAdd){
                // Playback is ended before the playlist is cleared, so nothing keeps playing from
                // a list that is being emptied.
                mmd2VM.mmd2Ctrl.end()
                playlist.clear()
            }
            setToPlaylist(playlists, playlist, allAnyFiles, isPlay)
            mmd2VM.myToast.show("プレイリストの設定が完了しました")
            onFinished()
        }
        // The collected files reach the callback only when every directory was read.
        mmd2VM.mmd2CtrlFileBrowser.fetchAllAnyFilesRecursively(files, fetchAnyFilesCallback)
    }

    /**
     * Asks for a new playlist name and then fills that playlist from the given files. In sync
     * mode, only a single directory is accepted.
     */
    fun setFilesToNewPlaylist(
        files: List<AnyFile>,
        isSync: Boolean,
        isPlay: Boolean,
        onFinished: () -> Unit
    ){
        // An empty file list returns without any dialog.
        if(files.size <= 0) return
        // Sync requires exactly one entry and that it be a directory; anything else returns
        // silently.
        if(isSync && (files.size != 1 || !files[0].isDirectory)) return
        val firstAnyFile = files[0].displayName
        // A file name loses its last extension ("song.mp3" becomes "song", "a.b.flac" becomes
        // "a.b"), while a directory name is kept whole.
        val playlistName = if(files[0].isDirectory) firstAnyFile else firstAnyFile.substringBeforeLast(".")
        // With more than one file, " など" is appended, for example "song など".
        val playlistNameCopy = if(files.size > 1) "$playlistName など" else playlistName
        // The validator rejects empty or duplicate names by setting an error on the field and
        // returning false; here an empty id is passed as thisId.
        mmd2VM.mmd2Ctrl.createSimpleInputDialog(
            "新規プレイリスト作成",
            "作成するプレイリスト名を入力してください",
            playlistNameCopy,
            "",
            { editText, thisId ->
                val input = editText.text.toString().trim()
                when {
                    input.isEmpty() -> { editText.error = "プレイリスト名は必須です"; false }
                    mmd2VM.mmd2Ctrl.isExistPlaylistName(input, thisId) -> { editText.error = "プレイリスト名が重複しています"; false }
                    else -> true
                }
            }
        ){ playlistName ->
            mmd2VM.mmd2CtrlFileBrowser.fetchAllAnyFilesRecursively(files, SetFilesToNewPlaylistCallback(this, playlistName, isSync, files, isPlay, onFinished))
        }
    }

    /**
     * Always replaces the current playlist: it ends playback, clears the playlist, records dir as
     * its sync directory, and then adds every file found under dir.
     */
    fun setSyncDirectoryToPlaylist(dir: AnyFile, isPlay: Boolean, onFinished: () -> Unit){
        val (playlists, playlist) = mmd2VM.getPlaylistsAndCurrentPlaylist()
        val fetchAnyFilesCallback: (List<AnyFile>) -> Unit = { allAnyFiles ->
            mmd2VM.mmd2Ctrl.end()
            playlist.clear()
            playlist.setSyncDirectoryUri(dir)
            setToPlaylist(playlists, playlist, allAnyFiles, isPlay)
            mmd2VM.myToast.show("プレイリストに設定しました")
            onFinished()
        }
        mmd2VM.mmd2CtrlFileBrowser.fetchAllAnyFilesRecursively(listOf(dir), fetchAnyFilesCallback)
    }

    /**
     * Opens the server dialog prefilled with a WebDAV template. On confirmation it saves the
     * server and a root music directory for it, and then makes that root the current directory.
     */
    fun addServer(onSuccess:() -> Unit){
        // The number is the server count plus one, padded to two digits: with 2 servers the name
        // ends in "03".
        val defaultName = String.format("WebDAVサーバー%02d", mmd2VM.getServers().size + 1)
        val newServer = Server(defaultName, "webdav", "", -1, "http", "", "")
        Dialog.showServerInputDialog(mmd2VM, newServer){
            Log.d("MMD2 addServer", "サーバー追加: $it")
            val newServers = mmd2VM.getServers().toMutableList()
            newServers.add(it)
            mmd2VM.saveServersSync(newServers)
            // Each new server gets one music directory at "/" linked by the server's id.
            val newServerDirectory = ServerDirectory("/", it.id)
            val newServerDirectories = mmd2VM.getServerDirectories().toMutableList()
            newServerDirectories.add(newServerDirectory)
            mmd2VM.saveServerDirectoriesSync(newServerDirectories)
            val newStorageManager = StorageManager(mmd2VM, newServerDirectory)
            val rootDirectory = newStorageManager.getRootDirectory()
            mmd2VM.setCurrentDirectory(rootDirectory)
            mmd2VM.myToast.show("WebDAVサーバーを追加しました", Toast.LENGTH_LONG)
            onSuccess()
        }
    }

    @SuppressLint("ResourceType")
    fun removeServer(speServer: Server?, onSuccess:() -> Unit){
        val (servers, currentServer) = mmd2VM.getServersAndCurrentServer()
        val removeServer = speServer ?: currentServer
        if(removeServer == null){
            mmd2VM.setErrorMessage("サーバーが見つかりませんでした")
            return
        }
        if(removeServer.type == "local_storage"){
            val defaultServerName = mmd2VM.mainActivity.getString(R.string.local_storage_server_name)
            mmd2VM.setErrorMessage("${defaultServerName} は削除できません")
            return
        }
        val builder = AlertDialog.Builder(mmd2VM.mainActivity)
        builder.setTitle("サーバー削除")
        builder.setMessage("${removeServer.name} を削除しますか？")
        builder.setPositiveButton("OK") { _, _ ->
            Log.d("MMD2 removeServer", "サーバー削除: $removeServer")
            val newServers = mmd2VM.getServers().toMutableList()
            // Removal matches by equality against a freshly read server list.
            newServers.remove(removeServer)
            mmd2VM.saveServersSync(newServers)
            // Afterwards the view always switches to server index 0, whichever server was removed.
            mmd2VM.changeServer(0)
            val newStorageManager = mmd2VM.createStorageManagerCS()
            mmd2VM.setCurrentDirectory(newStorageManager?.getRootDirectory())
            val newServerDirectoryIndex: MutableList<Int> = mutableListOf()
            // Collects the positions of every music directory tied to the removed server id.
            // Servers are saved before these directories are removed, and
            // removeServerDirectoryByOrder rejects only directories whose server is found and is
            // not local storage.
            mmd2VM.getServerDirectories().forEachIndexed { i, serverDirectory -> if(serverDirectory.serverId == removeServer.id) newServerDirectoryIndex.add(i) }
            if(newServerDirectoryIndex.isNotEmpty()){
                removeServerDirectoryByOrder(newServerDirectoryIndex)
            }
            mmd2VM.myToast.show("${removeServer.name} を削除しました", Toast.LENGTH_LONG)
            onSuccess()
        }
        builder.setNegativeButton("キャンセル") { dialog, _ -> dialog.dismiss() }
        val dialog = builder.create()
        dialog.show()
    }

    @SuppressLint("ResourceType")
    fun duplicateServer(speServer: Server?, onSuccess:() -> Unit){
        val (servers, currentServer) = mmd2VM.getServersAndCurrentServer()
        val thisServer = speServer ?: currentServer
        if(thisServer == null){
            mmd2VM.setErrorMessage("サーバーが見つかりませんでした")
            return
        }
        if(thisServer.type == "local_storage"){
            val defaultServerName = mmd2VM.mainActivity.getString(R.string.local_storage_server_name)
            mmd2VM.setErrorMessage("${defaultServerName} は複製できません")
            return
        }
        mmd2VM.mmd2Ctrl.createSimpleInputDialog(
            "サーバー複製",
            "作成するサーバー名を入力してください",
            thisServer.name,
            thisServer.id,
            { editText, thisId ->
                val input = editText.text.toString().trim()
                when {
                    input.isEmpty() -> { editText.error = "サーバー名は必須です"; false }
                    mmd2VM.mmd2Ctrl.isExistServerName(input, thisId) -> { editText.error = "サーバー名が重複しています"; false }
                    else -> true
                }
            }
        ){ serverName ->
            val currentServerIndex = mmd2VM.getCurrentServerIndex()
            // 現在のサーバーの複製時は複製したサーバーに切り替える
            val newServerIndex = if(speServer == null) servers.size else currentServerIndex
            val newServer = thisServer.deepCopy()
            val newServers = servers.toMutableList()
            newServer.name = serverName
            newServers.add(newServer)
            mmd2VM.saveServers(newServers)
            mmd2VM.changeServer(newServerIndex)
            val newStorageManager = mmd2VM.createStorageManagerCS()
            val rootDirectory = newStorageManager?.getRootDirectory()
            mmd2VM.setCurrentDirectory(rootDirectory)
            mmd2VM.myToast.show("サーバーを複製しました")
            onSuccess()
        }
    }

    @SuppressLint("ResourceType")
    fun editServer(speServer: Server?, onSuccess:() -> Unit){
        val (servers, currentServer) = mmd2VM.getServersAndCurrentServer()
        val editingServer = speServer ?: currentServer
        if(editingServer == null){
            mmd2VM.setErrorMessage("サーバーが見つかりませんでした")
            return
        }
        if(editingServer.type == "local_storage"){
            val defaultServerName = mmd2VM.mainActivity.getString(R.string.local_storage_server_name)
            mmd2VM.setErrorMessage("${defaultServerName} は編集できません")
            return
        }
        val index = mmd2VM.getServerIndexFromId(editingServer.id)
        Dialog.showServerInputDialog(mmd2VM, editingServer){
            Log.d("MMD2 editServer", "サーバー編集: $it")
            val newServers = mmd2VM.getServers().toMutableList()
            newServers[index] = it
            mmd2VM.saveServersSync(newServers)
            mmd2VM.myToast.show("WebDAVサーバーを編集しました", Toast.LENGTH_LONG)
            onSuccess()
        }
    }

    /**
     * Tests the connection of the current server's storage manager. The result is posted to the
     * main looper, so the toast is shown on the UI thread.
     */
    fun testServer(){
        val newStorageManager = mmd2VM.createStorageManagerCS()
        newStorageManager?.testConnection({ success, summary ->
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post{
                val result = if(success) "成功" else "失敗"
                mmd2VM.myToast.show("結果：${result}\n概要：$summary",Toast.LENGTH_LONG)
            }
        })
    }

    /**
     * Removes a music directory after confirmation. Only directories whose server is local
     * storage, or whose server cannot be found, may be removed.
     */
    fun removeServerDirectory(speServerD: ServerDirectory?, onSuccess:() -> Unit){
        val (serverDs, currentServerD) = mmd2VM.getServerDirectoriesLimitedAndCurrentServerDirectory()
        val removeServerD = speServerD ?: currentServerD
        if(removeServerD == null){
            mmd2VM.setErrorMessage("音楽ディレクトリが見つかりませんでした")
            return
        }
        val server = removeServerD.getServer(mmd2VM)
        if(server != null && server.type != "local_storage"){
            mmd2VM.setErrorMessage("この音楽ディレクトリは削除できません")
            return
        }
        val displayName = removeServerD.deriveDisplayName(mmd2VM)
        val builder = AlertDialog.Builder(mmd2VM.mainActivity)
        builder.setTitle("音楽ディレクトリ削除")
        builder.setMessage("${displayName} を削除しますか？")
        builder.setPositiveButton("OK") { _, _ ->
            Log.d("MMD2 removeServer", "サーバーディレクトリ削除: $removeServerD")
            val newServerDirectories = mmd2VM.getServerDirectories().toMutableList()
            newServerDirectories.remove(removeServerD)
            mmd2VM.saveServerDirectoriesSync(newServerDirectories)
            // With directories left, the first one becomes current and its root is shown; with
            // none left, the current directory becomes null.
            if(newServerDirectories.size > 0){
                mmd2VM.changeServerDirectory(0)
                val newStorageManager = mmd2VM.createStorageManagerCS()
                mmd2VM.setCurrentDirectory(newStorageManager?.getRootDirectory())
            } else{
                mmd2VM.setCurrentDirectory(null)
            }
            mmd2VM.myToast.show("${displayName} を削除しました", Toast.LENGTH_LONG)
            onSuccess()
        }
        builder.setNegativeButton("キャンセル") { dialog, _ -> dialog.dismiss() }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * A match needs both the uri and the server id to match, so the same path on two servers
     * counts as two directories.
     */
    fun isExistServerDirectory(uri: String, serverId: String): Boolean{
        return mmd2VM.getServerDirectories().any { it.uri == uri && it.serverId == serverId }
    }

    /**
     * Removes servers by their positions in the server list. A single local_storage entry among
     * them aborts the whole call before anything changes.
     */
    fun removeServerByOrder(orderList: List<Int>){
        val (servers, currentServer) = mmd2VM.getServersAndCurrentServer()
        val serverDirectories = mmd2VM.getServerDirectories()
        val (serverDsLimited, currentServerD) = mmd2VM.getServerDirectoriesLimitedAndCurrentServerDirectory()

        // サーバー削除時のサーバーディレクトリも削除処理
        val serverDO: MutableList<Int> = mutableListOf()

        // ローカルストレージの削除はやめとく。
        orderList.forEach {
            val target = servers[it]
            if(target.type == "local_storage"){
                val defaultServerName = mmd2VM.mainActivity.getString(R.string.local_storage_server_name)
                mmd2VM.setErrorMessage("${defaultServerName} は削除できません")
                return
            }
        }

        // This is computed before removal, while the indices still point at the original entries.
        val hasCurrent = orderList.any { servers[it] == currentServer }
        val newServers = servers.toMutableList()
        // Removing from the highest index down keeps lower indices valid: for [1, 3], index 3 goes
        // first, then 1, whereas ascending order would remove the item that shifted into 3.
        val sortedOrder = orderList.sortedDescending()
        sortedOrder.forEach{
            if(it in 0..<newServers.size){
                val target = newServers[it]
                newServers.removeAt(it)
                // The directory positions come from the unmodified directory list, so they stay
                // valid for removeServerDirectoryByOrder.
                serverDirectories.forEachIndexed{ i, serverD ->
                    if(serverD.serverId == target.id){
                        serverDO.add(i)
                    }
                }
            }
        }
        mmd2VM.saveServers(newServers)

        // Only when the current server was among those removed does the view fall back to server 0
        // and its root.
        if(hasCurrent){
            mmd2VM.changeServer(0)
            val newStorageManager = mmd2VM.createStorageManagerCS()
            mmd2VM.setCurrentDirectory(newStorageManager?.getRootDirectory())
        }

        // サーバー削除時のサーバーディレクトリも削除処理
        if(serverDO.size > 0){
            removeServerDirectoryByOrder(serverDO)
        }
    }

    /**
     * Removes music directories by their positions in the full directory list. One directory whose
     * server is found and is not local storage aborts the whole call before anything changes.
     */
    fun removeServerDirectoryByOrder(orderList: List<Int>){
        val serverDirectories = mmd2VM.getServerDirectories()
        val (serverDsLimited, currentServerD) = mmd2VM.getServerDirectoriesLimitedAndCurrentServerDirectory()

        // ローカルストレージの音楽ディレクトリの削除だけ許可
        orderList.forEach {
            val removeD = serverDirectories[it]
            val removeServer = removeD.getServer(mmd2VM)
            if(removeServer != null && removeServer.type != "local_storage"){
                mmd2VM.setErrorMessage("この音楽ディレクトリは削除できません")
                return
            }
        }

        // Compared against the current directory before any removal, so a later fallback to index
        // 0 happens only when the current directory itself is removed.
        val hasCurrent = orderList.any { serverDirectories[it] == currentServerD }
        val newServerDirectories = serverDirectories.toMutableList()
        // Removing in descending order keeps the remaining indices pointing at their original
        // entries.
        val sortedOrder = orderList.sortedDescending()
        sortedOrder.forEach{
            if(it in 0..<newServerDirectories.size){
                newServerDirectories.removeAt(it)
            }
        }
        mmd2VM.saveServerDirectories(newServerDirectories)

        if(hasCurrent){
            mmd2VM.changeServerDirectory(0)
            val newStorageManager = mmd2VM.createStorageManagerCS()
            mmd2VM.setCurrentDirectory(newStorageManager?.getRootDirectory())
        }
    }

    /**
     * Returns a new list of the same size and order in which every item is copied with isSelected
     * false; an empty input gives an empty list.
     */
    internal fun createUnselectedFileItemList(fileItemList: List<FileItem>): List<FileItem>{
        val unselectedFileItemList = mutableListOf<FileItem>()
        fileItemList.forEach{
            unselectedFileItemList.add(it.copy(isSelected = false))
        }
        return unselectedFileItemList
    }
}
