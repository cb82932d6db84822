package core

/**
 * The passage last opened, the "继续学习" slot of cet_progress (ReadingProgress.lastPassage).
 * It is built as (title, kind, passageId); ReadingProgress.recordProgress reads the same values as
 * first = passageId, second = title, third = kind.
 */
data class LastPaper(
    @JvmField val title: String,
    @JvmField val kind: String,
    @JvmField val passageId: String,
) {
    @JvmField val first: String = passageId
    @JvmField val second: String = title
    @JvmField val third: String = kind
}
