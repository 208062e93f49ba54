package jp.telnoza.kokoromati.msmusicdirectory2.controller

import jp.telnoza.kokoromati.msmusicdirectory2.model.AnyFile
import kotlinx.coroutines.CancellationException

/**
 * Any exception from any file discards everything fetched so far; the callback then gets an empty
 * list, so it is invoked exactly once unless the fetch is cancelled.
 */
internal class FetchAllAnyFilesRecursively(
    private val files: List<AnyFile>,
    private val callback: (List<AnyFile>) -> Unit,
    private val browser: MMD2ControllerForFileBrowser
) {
    suspend fun execute() {
        try {
            val result = mutableListOf<AnyFile>()
            files.forEach { file ->
                result += browser.mmd2VM.createStorageManager(file.serverDirectoryId)
                    .fetchAllAnyFilesRecursively(file)
            }
            callback(result)
        } catch (e: CancellationException) {
            // A cancelled fetch is no failure: nothing is shown and the callback does not run.
            throw e
        } catch (e: Exception) {
            browser.mmd2VM.setErrorMessage("ファイルの読み込みに失敗しました: ${e.message}")
            callback(emptyList())
        } finally {
            // Loading is cleared on success and failure alike.
            browser.mmd2VM.setIsLoading(false)
        }
    }
}
