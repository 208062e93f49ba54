package jp.telnoza.kokoromati.msmusicdirectory2.model

import jp.telnoza.kokoromati.msmusicdirectory2.AppConstants

/**
 * 1曲＝1行で扱うデータクラス
 * @param anyFile        元となる AnyFile
 * @param ordinalNumber  UI 上の並び順
 */
data class FileItem(
    val anyFile         : AnyFile,
     val ordinalNumber  : Int,
     var duration       : Long = AppConstants.DURATION_NOT_ACQUIRED_VAL,
     var isSelected     : Boolean = false,
     var isCurrent      : Boolean = false,
)
