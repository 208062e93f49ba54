/*
 * Holds the app's persisted settings (playlists, servers, server directories, and shuffle, repeat,
 * mute and volume for the player) as LiveData, plus in-memory browsing state and caches.
 * loadAllDataSync fills every LiveData from PreferencesRepository and must run before the getters,
 * because they unwrap values with `!!`. Each save method writes the LiveData first, then persists
 * it either in viewModelScope or by blocking the caller. The current server and server directory
 * are tracked by id strings and resolved to list indices by linear scans. The lateinit members and
 * musicService must be assigned from outside before the members that use them are called.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import jp.telnoza.kokoromati.msmusicdirectory2.AppConstants
import jp.telnoza.kokoromati.msmusicdirectory2.MainActivity
import jp.telnoza.kokoromati.msmusicdirectory2.R
import jp.telnoza.kokoromati.msmusicdirectory2.controller.MMD2Controller
import jp.telnoza.kokoromati.msmusicdirectory2.controller.MMD2ControllerForFileBrowser
import jp.telnoza.kokoromati.msmusicdirectory2.controller.MMD2ControllerForHelp
import jp.telnoza.kokoromati.msmusicdirectory2.controller.MMD2ControllerForPlayer
import jp.telnoza.kokoromati.msmusicdirectory2.controller.MMD2ControllerForPlaylist
import jp.telnoza.kokoromati.msmusicdirectory2.controller.MMD2ControllerForSettings
import jp.telnoza.kokoromati.msmusicdirectory2.datastore.PreferencesRepository
import jp.telnoza.kokoromati.msmusicdirectory2.lib.AudioPlayer
import jp.telnoza.kokoromati.msmusicdirectory2.lib.GPArrangeInterface
import jp.telnoza.kokoromati.msmusicdirectory2.lib.MyBalloon
import jp.telnoza.kokoromati.msmusicdirectory2.lib.MyToast
import jp.telnoza.kokoromati.msmusicdirectory2.lib.StorageManager
import jp.telnoza.kokoromati.msmusicdirectory2.model.AnyFile
import jp.telnoza.kokoromati.msmusicdirectory2.model.FileItem
import jp.telnoza.kokoromati.msmusicdirectory2.model.Playlist
import jp.telnoza.kokoromati.msmusicdirectory2.model.Server
import jp.telnoza.kokoromati.msmusicdirectory2.model.ServerDirectory
import jp.telnoza.kokoromati.msmusicdirectory2.model.TrackInfo
import jp.telnoza.kokoromati.msmusicdirectory2.service.MusicService
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class MMD2ViewModel(private val repository: PreferencesRepository) : ViewModel() {
    lateinit var myToast: MyToast
    lateinit var myBalloon: MyBalloon
    lateinit var mainActivity: MainActivity
    /**
     * Stays null until assigned externally; audioPlayer depends on it.
     */
    var musicService: MusicService? = null
    var gpArrange: GPArrangeInterface? = null

    /**
     * Resolved on every access through musicService, so reading it while musicService is null
     * throws a NullPointerException.
     */
    val audioPlayer: AudioPlayer
        get() = musicService!!.audioPlayer

    lateinit var mmd2Ctrl: MMD2Controller
    lateinit var mmd2CtrlPlayer: MMD2ControllerForPlayer
    lateinit var mmd2CtrlSettings: MMD2ControllerForSettings
    lateinit var mmd2CtrlPlaylist: MMD2ControllerForPlaylist
    lateinit var mmd2CtrlFileBrowser: MMD2ControllerForFileBrowser
    lateinit var mmd2CtrlHelp: MMD2ControllerForHelp

    /**
     * Two independent selection lists, one for the playlist screen and one for the file browser;
     * callers mutate them in place.
     */
    var selectAnyFileListForPlaylist: MutableList<AnyFile> = mutableListOf()
    var selectAnyFileListForFileBrowser: MutableList<AnyFile> = mutableListOf()

    val playlists: LiveData<List<Playlist>> get() = _playlists
    private val _playlists = MutableLiveData<List<Playlist>>()

    val servers: LiveData<List<Server>> get() = _servers
    private val _servers = MutableLiveData<List<Server>>()

    val serverDirectories: LiveData<List<ServerDirectory>> get() = _serverDirectories
    private val _serverDirectories = MutableLiveData<List<ServerDirectory>>()

    val playerShuffle: LiveData<PlayerShuffle> get() = _playerShuffle
    enum class PlayerShuffle { OFF, ON, RANDOM }
    private val _playerShuffle = MutableLiveData<PlayerShuffle>()

    val playerRepeat: LiveData<PlayerRepeat> get() = _playerRepeat
    enum class PlayerRepeat { OFF, ON, REPEAT_1 }
    private val _playerRepeat = MutableLiveData<PlayerRepeat>()

    val playerMuted: LiveData<Boolean> get() = _playerMuted
    private val _playerMuted = MutableLiveData<Boolean>()

    val playerVolume: LiveData<Float> get() = _playerVolume
    private val _playerVolume = MutableLiveData<Float>()

    val isLoading: LiveData<Boolean> get() = _isLoading
    private val _isLoading = MutableLiveData<Boolean>()

    /**
     * Setting Unit again still notifies observers, because LiveData dispatches on every setValue
     * even when the value is equal.
     */
    private val _refreshEvent = MutableLiveData<Unit>()
    val refreshEvent: LiveData<Unit> = _refreshEvent
    
    val errorMessage: LiveData<String> get() = _errorMessage
    private val _errorMessage = MutableLiveData<String>()

    /**
     * Uses postValue, so it can be called from background threads; if several messages are posted
     * before the main thread runs, observers see only the last one.
     */
    fun setErrorMessage(message: String) {
        _errorMessage.postValue(message)
    }


    /**
     * Assigns through `.value`, so it must run on the main thread. It returns false when the
     * stored playlist list is empty, and the caller treats that as a failed load.
     */
    fun loadAllDataSync(): Boolean {
        _playlists.value = repository.getPlaylistsSync()
        _servers.value = repository.getServersSync()
        _serverDirectories.value = repository.getServerDirectoriesSync()
        
        _playerShuffle.value = repository.getPlayerShuffleSync()
        _playerRepeat.value = repository.getPlayerRepeatSync()
        _playerMuted.value = repository.getPlayerMutedSync()
        _playerVolume.value = repository.getPlayerVolumeSync()

        // プレイリストが空でないかどうかを基本の動作チェックとする
        return playlists.value!!.isNotEmpty()
    }

    /**
     * Only isLoading gets a starting value; every other LiveData stays null until loadAllDataSync
     * runs.
     */
    init {
        _isLoading.value = false
    }

    /**
     * The LiveData updates immediately, while the repository write runs in viewModelScope and is
     * cancelled if the ViewModel is cleared before it finishes.
     */
    fun savePlaylists(playlists: List<Playlist>) {
        _playlists.value = playlists
        viewModelScope.launch { repository.savePlaylists(playlists) }
    }
    /**
     * Sync variants block the calling thread in runBlocking until the repository write completes.
     */
    fun savePlaylistsSync(playlists: List<Playlist>) {
        _playlists.value = playlists
        runBlocking { repository.savePlaylists(playlists) }
    }

    fun saveServers(servers: List<Server>) {
        _servers.value = servers
        viewModelScope.launch { repository.saveServers(servers) }
    }
    fun saveServersSync(servers: List<Server>) {
        _servers.value = servers
        runBlocking { repository.saveServers(servers) }
    }

    fun saveServerDirectories(list: List<ServerDirectory>) {
        _serverDirectories.value = list
        viewModelScope.launch { repository.saveServerDirectories(list) }
    }
    fun saveServerDirectoriesSync(list: List<ServerDirectory>) {
        _serverDirectories.value = list
        runBlocking { repository.saveServerDirectories(list) }
    }

    fun savePlayerShuffle(value: PlayerShuffle) {
        _playerShuffle.value = value
        viewModelScope.launch { repository.savePlayerShuffle(value) }
    }
    fun savePlayerRepeat(value: PlayerRepeat) {
        _playerRepeat.value = value
        viewModelScope.launch { repository.savePlayerRepeat(value) }
    }
    fun savePlayerMuted(value: Boolean) {
        _playerMuted.value = value
        viewModelScope.launch { repository.savePlayerMuted(value) }
    }
    fun savePlayerMutedSync(value: Boolean) {
        _playerMuted.value = value
        runBlocking { repository.savePlayerMuted(value) }
    }
    fun savePlayerVolume(value: Float) {
        _playerVolume.value = value
        viewModelScope.launch { repository.savePlayerVolume(value) }
    }
    fun savePlayerVolumeSync(value: Float) {
        _playerVolume.value = value
        runBlocking { repository.savePlayerVolume(value) }
    }


    /**
     * Clears the repository and the default SharedPreferences inside a coroutine. The in-memory
     * LiveData values are left untouched, and mainActivity must already be initialized.
     */
    fun resetAllData() {
        viewModelScope.launch {
            repository.clearAllData()
            val preferences = PreferenceManager.getDefaultSharedPreferences(mainActivity)
            val editor = preferences.edit()
            editor.clear()
            editor.apply()
        }
    }

    // プレイヤーの設定変更 //
    fun setPlayerMutedAndVolume(muted: Boolean?, volume: Float?, onChange: () -> Unit) {
        // Starts from the stored state and overrides only the arguments that are non-null. For
        // example, muted=false with volume=null and a stored volume of 0 raises the volume to
        // VOLUME_LOWER_THRESHOLD. Persistence, the player update and onChange happen only when the
        // result differs from what is stored.
        var modMuted = playerMuted.value!!
        var modVolume = playerVolume.value!!

        if (muted != null) {
            modMuted = muted
        }

        if (volume != null) {
            modVolume = volume
        }

        // ミュート解除時は音量を最低0.1にする
        if (muted != null && !modMuted && modVolume < AppConstants.VOLUME_LOWER_THRESHOLD) {
            // This clamp applies only when a muted argument is given, so a volume-only call below
            // the threshold keeps its low value.
            modVolume = AppConstants.VOLUME_LOWER_THRESHOLD
        }

        // Passing a volume of exactly 0 forces mute. If muted=false and volume=0f are both passed,
        // the clamp above has already raised the volume, so the player stays unmuted.
        if (volume != null && modVolume == 0f) modMuted = true

        // Both comparisons read the stored values before the first save changes them, so either
        // difference alone triggers the update.
        var doUpdate = false
        if (playerMuted.value!! != modMuted) {
            savePlayerMutedSync(modMuted)
            doUpdate = true
        }
        if (playerVolume.value!! != modVolume) {
            savePlayerVolumeSync(modVolume)
            doUpdate = true
        }

        if (doUpdate) {
            applyVolumeToAudioPlayer()
            onChange()
        }
    }

    /**
     * Muting sends 0 to the player but leaves the stored volume unchanged, so unmuting restores
     * the previous level.
     */
    fun applyVolumeToAudioPlayer() {
        if(playerMuted.value!!) {
            audioPlayer.setVolume(0f)
        } else {
            audioPlayer.setVolume(playerVolume.value!!)
        }
    }

    // トラック一覧の合計時間を計算してcallbackに渡す //
    // 時間 -1 のトラックがあれば -1、全トラックが -2 なら -2
    fun getTotalDurationAsync(list: List<TrackInfo>, callback: (Long) -> Unit) {
        // Runs in viewModelScope, so the callback is invoked on the main thread. The first track
        // that is not yet acquired ends the scan at once. Example: durations [1000, cannot-get,
        // 2000] give 3000. An empty list never clears isAllUnknown and reports the cannot-get
        // value.
        viewModelScope.launch {
            var totalDuration = 0L
            var isAllUnknown = true

            for (trackInfo in list) {
                if (trackInfo.duration == AppConstants.DURATION_NOT_ACQUIRED_VAL) {
                    callback(AppConstants.DURATION_NOT_ACQUIRED_VAL)
                    return@launch
                }
                if (trackInfo.duration != AppConstants.DURATION_CANNOT_GET_VAL) {
                    totalDuration += trackInfo.duration
                    isAllUnknown = false
                }
            }
            if (isAllUnknown) {
                callback(AppConstants.DURATION_CANNOT_GET_VAL)
                return@launch
            }

            callback(totalDuration)
        }
    }

    // ターゲットディレクトリ //
    private var currentDirectory: AnyFile? = null
    /**
     * An empty id means nothing is selected; the index lookups then return -1.
     */
    private var currentServerId = ""
    private var currentServerDirectoryId = ""
    fun getCurrentDirectory(): AnyFile? {
        return currentDirectory
    }

    /**
     * If the file resolves to a server directory, that directory and its ids become current.
     * Otherwise the given file is ignored and the selection falls back to the local-storage
     * server's first directory root, or to null when it has no directories. getServerLocalStorage
     * throws if no local-storage server exists.
     */
    fun setCurrentDirectory(anyFile: AnyFile?) {
        val serverDirectory = if (null != anyFile) anyFile.getServerDirectory(this) else null

        if(null != serverDirectory) {
            currentDirectory = anyFile
            currentServerId = serverDirectory.serverId
            currentServerDirectoryId = serverDirectory.id
        } else {
            val serverLocalStorage = getServerLocalStorage()
            currentServerId = serverLocalStorage.id
            val serverDirectoryList = getServerDirectoriesLimitedByServerId(serverLocalStorage.id)
            currentServerDirectoryId = if (0 < serverDirectoryList.size) serverDirectoryList[0].id else ""
            currentDirectory = if (0 < serverDirectoryList.size) {
                createStorageManager(serverDirectoryList[0].id).getRootDirectory()
            } else {
                null
            }
        }
    }

    /**
     * Throws a NullPointerException if called before playlists are loaded.
     */
    fun getPlaylists(): List<Playlist> {
        return playlists.value!!
    }

    fun setPlaylists(list: List<Playlist>) {
        _playlists.value = list
    }

    /**
     * Linear scan; the first playlist with a matching id wins.
     */
    fun getPlaylistById(id: String): Playlist? {
        for (p in getPlaylists()) {
            if (p.id == id) {
                return p
            }
        }
        return null
    }

    /**
     * Falls back to the playlist at index 0 when none is marked current, and throws
     * IndexOutOfBounds when the list is empty.
     */
    fun getCurrentPlaylist(): Playlist {
        return getPlaylistsAndCurrentPlaylist().second
    }

    // カレントが無ければ0
    fun getCurrentPlaylistIndex(): Int {
        // The first playlist flagged isCurrent is chosen, even if several are flagged.
        for ((index, p) in getPlaylists().withIndex()) {
            if (p.isCurrent) {
                return index
            }
        }
        return 0
    }

    fun getPlaylistsAndCurrentPlaylist(): Pair<List<Playlist>, Playlist> {
        val pl = getPlaylists()
        val currentIndex = getCurrentPlaylistIndex()
        return Pair(pl, pl[currentIndex])
    }

    fun getServers(): List<Server> {
        return servers.value!!
    }
    fun setServers(list: List<Server>) {
        _servers.value = list
    }

    // マイナスがエラー
    fun getCurrentServerIndex(): Int {
        // Matches currentServerId against the loaded servers; returns -1 both when the id is empty
        // and when it is stale.
        for ((index, s) in getServers().withIndex()) {
            if (s.id == currentServerId) {
                return index
            }
        }
        return -1
    }

    // マイナスがエラー
    fun getCurrentServerDirectoryIndex(): Int {
        // Returns -1 when there is no current server or when currentServerDirectoryId is not among
        // that server's directories. The index is relative to the filtered list, not the full one.
        val currentServer = getCurrentServer()
        if (null == currentServer) return -1

        val list = getServerDirectoriesLimitedByServerId(currentServer.id)
        for ((index, sd) in list.withIndex()) {
            if (sd.id == currentServerDirectoryId) {
                return index
            }
        }
        return -1
    }

    fun getCurrentServerDirectoriesLimited(): List<ServerDirectory> {
        val currentServer = getCurrentServer()
        if (null == currentServer) return emptyList()
        return getServerDirectoriesLimitedByServerId(currentServer.id)
    }

    /**
     * Returns the first server whose type is "local_storage"; any caller must handle the exception
     * thrown when there is none.
     */
    fun getServerLocalStorage(): Server {
        for (s in getServers()) {
            if (s.type == "local_storage") {
                return s
            }
        }
        throw Exception("想定外：ローカルストレージがない")
    }

    fun isCurrentServerLocalStorage(): Boolean {
        return getServerLocalStorage().id == currentServerId
    }

    fun getCurrentServer(): Server? {
        val pair = getServersAndCurrentServer()
        return pair.second
    }

    fun getServerFromId(id: String): Server? {
        for (s in getServers()) {
            if (s.id == id) return s
        }
        return null
    }

    fun getServerIndexFromId(id: String): Int {
        for ((index, s) in getServers().withIndex()) {
            if (s.id == id) return index
        }
        return -1
    }

    fun getServersAndCurrentServer(): Pair<List<Server>, Server?> {
        val sl = getServers()
        val currentIndex = getCurrentServerIndex()
        return Pair(sl, if (0 > currentIndex) null else sl[currentIndex])
    }

    /**
     * Filters by currentServerId; the index is computed against the same filtered list, so it can
     * be used directly on sdl.
     */
    fun getServerDirectoriesLimitedAndCurrentServerDirectory(): Pair<List<ServerDirectory>, ServerDirectory?> {
        val sdl = getServerDirectoriesLimitedByServerId(currentServerId)
        val currentIndex = getCurrentServerDirectoryIndex()
        return Pair(sdl, if (0 > currentIndex) null else sdl[currentIndex])
    }

    /**
     * The position is an index into getServers(). Choosing a server resets the directory to that
     * server's first one. A position at or beyond the list size clears both ids.
     */
    fun changeServer(position: Int) {
        val sl = getServers()
        if (sl.size > position) {
            currentServerId = sl[position].id
            val sdl = getServerDirectoriesLimitedByServerId(currentServerId)
            if (0 < sdl.size) {
                currentServerDirectoryId = sdl[0].id
            } else {
                currentServerDirectoryId = ""
            }
        } else {
            currentServerId = ""
            currentServerDirectoryId = ""
        }
    }

    fun getServerDirectories(): List<ServerDirectory> {
        return serverDirectories.value!!
    }
    fun setServerDirectories(list: List<ServerDirectory>) {
        _serverDirectories.value = list
    }

    /**
     * Builds a new list on every call, keeping the stored order of the directories that belong to
     * serverId.
     */
    fun getServerDirectoriesLimitedByServerId(serverId: String): List<ServerDirectory> {
        val newList = mutableListOf<ServerDirectory>()
        for (sd in getServerDirectories()) {
            if (sd.serverId == serverId) {
                newList.add(sd)
            }
        }
        return newList
    }

    fun getServerDirectoryFromId(id: String): ServerDirectory? {
        for (sd in getServerDirectories()) {
            if (sd.id == id) return sd
        }
        return null
    }

    /**
     * The position indexes the current server's filtered directory list, as returned by
     * getCurrentServerDirectoriesLimited. An out-of-range position or a missing server clears the
     * selection.
     */
    fun changeServerDirectory(position: Int) {
        val currentServer = getCurrentServer()
        if (null == currentServer) {
            currentServerDirectoryId = ""
            return
        }
        val sdl = getServerDirectoriesLimitedByServerId(currentServer.id)
        if (sdl.size > position) {
            currentServerDirectoryId = sdl[position].id
        } else {
            currentServerDirectoryId = ""
        }
    }


    /**
     * Pairs are (position, offset), keyed by the file's derived id. They live only in memory and
     * are lost when the ViewModel is cleared.
     */
    private val scrollPositionByAnyFileCacheMap = mutableMapOf<String, Pair<Int, Int>>()
    fun setScrollPositionByAnyFile(anyFile: AnyFile, position: Int, offset: Int) {
        scrollPositionByAnyFileCacheMap[anyFile.deriveId()] = Pair(position, offset)
    }
    fun getScrollPositionByAnyFile(anyFile: AnyFile): Pair<Int, Int>? {
        val uid = anyFile.deriveId()
        if(scrollPositionByAnyFileCacheMap.containsKey(uid)) {
            return scrollPositionByAnyFileCacheMap[uid]
        }
        return null
    }

    /**
     * Same layout as the file-keyed scroll cache, but keyed by a caller-chosen id string.
     */
    private val scrollPositionByIdCacheMap = mutableMapOf<String, Pair<Int, Int>>()
    fun setScrollPositionById(id: String, position: Int, offset: Int) {
        scrollPositionByIdCacheMap[id] = Pair(position, offset)
    }
    fun getScrollPositionById(id: String): Pair<Int, Int>? {
        if(scrollPositionByIdCacheMap.containsKey(id)) {
            return scrollPositionByIdCacheMap[id]
        }
        return null
    }

    /**
     * Caches directory listings by derived id; entries stay until they are removed or
     * clearChacheMap runs, even if the directory changes.
     */
    private val directoryCacheMap = mutableMapOf<String, List<FileItem>>()
    fun setDirectoryCache(dir: AnyFile, list: List<FileItem>) {
        directoryCacheMap[dir.deriveId()] = list
    }
    fun getDirectoryCache(dir: AnyFile): List<FileItem>? {
        val uid = dir.deriveId()
        if(directoryCacheMap.containsKey(uid)) {
            return directoryCacheMap[uid]
        }
        return null
    }

    fun removeDirectoryCache(dir: AnyFile) {
        directoryCacheMap.remove(dir.deriveId())
    }

    /**
     * Uses a safe call, so it works before loading and then returns the not-found string. The loop
     * does not break, so the last flagged playlist wins here, while getCurrentPlaylistIndex takes
     * the first.
     */
    fun getCurrentPlaylistName(): String {
        var currentPlaylistName: String = mainActivity.getString(R.string.not_found)
        playlists.value?.let { playlists ->
            for (p in playlists) {
                if (p.isCurrent) {
                    currentPlaylistName = p.name
                }
            }
        }
        return currentPlaylistName
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    fun triggerRefreshEvent() {
        _refreshEvent.value = Unit
    }

    /**
     * Throws if the id matches no loaded server directory; createStorageManagerCS returns null in
     * that case instead.
     */
    fun createStorageManager(serverDirectoryId: String): StorageManager {
        return StorageManager(this, getServerDirectoryFromId(serverDirectoryId)!!)
    }
    fun createStorageManagerCS(): StorageManager? {
        return StorageManager(this, getServerDirectoryFromId(currentServerDirectoryId) ?: return null)
    }

    /**
     * Uses postValue, so it can be called from worker threads.
     */
    fun setIsLoading(b: Boolean) {
        _isLoading.postValue(b)
    }

    /**
     * Clears all three caches but leaves the current server, directory and selection lists
     * unchanged.
     */
    fun clearChacheMap() {
        directoryCacheMap.clear()
        scrollPositionByAnyFileCacheMap.clear()
        scrollPositionByIdCacheMap.clear()
    }

}
