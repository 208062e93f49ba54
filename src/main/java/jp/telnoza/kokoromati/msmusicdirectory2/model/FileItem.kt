package jp.telnoza.kokoromati.msmusicdirectory2.model

/**
 * 1曲＝1行で扱うデータクラス
 * @param anyFile        元となる AnyFile
 * @param ordinalNumber  UI 上の並び順
 */
data class FileItem(
    val anyFile         : AnyFile,
     val ordinalNumber  : Int,
     var duration       : Long = -1L,
     var isSelected     : Boolean = false,
     var isCurrent      : Boolean = false,
)
