package core

/**
 * The passage last opened, the "继续学习" slot of cet_progress (ReadingProgress.lastPassage).
 * It is built as (title, kind, passageId).
 */
data class LastPaper(
    @JvmField val title: String,
    @JvmField val kind: String,
    @JvmField val passageId: String,
)
