/*
 * Holds shared constants: server type keys, playback and layout values, and negative duration
 * sentinels paired with the texts shown for them.
 */
package jp.telnoza.kokoromati.msmusicdirectory2

object AppConstants {
    const val SERVER_TYPE_WEBDAV = "webdav"
    const val SERVER_TYPE_LOCAL_STORAGE = "local_storage"
    const val VOLUME_LOWER_THRESHOLD = 0.1f
    const val CHECK_MENU_HEIGHT_DP = 76.0f
    /**
     * Both duration sentinels are negative, so any duration of zero or more is a real length.
     */
    const val DURATION_NOT_ACQUIRED_VAL = -1L
    const val DURATION_NOT_ACQUIRED = "<曲長を取得中…>"
    const val DURATION_CANNOT_GET_VAL = -2L
    const val DURATION_CANNOT_GET = "<曲長を取得できません>"
    const val KOKOROMATI_X_PROFILE_URL = "https://x.com/example_profile"
    const val SKIP_SECONDS = 30L
    const val RESTART_THRESHOLD_SECONDS = 5L
}
