/*
 * Stores the CET mistake book as one JSON list in SharedPreferences "cet_mistakes" under key
 * "list", and every write reads, edits and saves the whole list. A mistake is identified by
 * passageId plus questionNo. recordMistake bumps the count for a repeat, updateMistake changes
 * only the mastered flag, and upsert overwrites the entry with a fresh timestamp. mergeMistakes
 * folds two lists into one and uses that timestamp to pick the newer answer and mastered state.
 * getSortedMistakes orders the list for display.
 */
package com.ixdalix.kaoyan.util

import com.google.gson.Gson
import android.content.Context
import com.google.gson.reflect.TypeToken
import com.ixdalix.kaoyan.bean.CetMistake

/**
 * CET 错题本的本机存储：存 SharedPreferences("cet_mistakes") 的 JSON。
 * 同一篇文章的同一题号只留一条，再错则次数 +1。
 */
object CetMistakeStore {
    @JvmField
    val gson = Gson()
    /**
     * The generic type token lets Gson deserialize the elements as CetMistake.
     */
    val mistakesType = object : TypeToken<List<CetMistake>>() {}.type

    /**
     * 记一次答错：同篇同题已有则次数 +1，更新作答与时间、重置为未掌握，选项为空或
     * 正确答案/解析为空白时沿用旧值；没有则加到最前。
     */
    @JvmStatic
    fun recordMistake(ctx: Context, m: CetMistake) {
        val list = getMistakes(ctx).toMutableList()
        val idx = list.indexOfFirst { it.passageId == m.passageId && it.questionNo == m.questionNo }
        if (idx < 0) {
            // A first mistake is stored exactly as passed in, so its own count value is the
            // starting count.
            list.add(0, m)
        } else {
            val e = list[idx]
            // For example, an existing entry with count 2 and four options, followed by a new
            // record with empty options, becomes count 3 and keeps the four old options.
            list[idx] = e.copy(
                myAnswer = m.myAnswer,
                count = e.count + 1,
                lastTime = m.lastTime,
                mastered = false,
                options = m.options.ifEmpty { e.options },
                correctText = m.correctText.ifBlank { e.correctText },
                analysis = m.analysis.ifBlank { e.analysis }
            )
        }
        saveMistakes(ctx, list)
    }

    /** 改某题的已掌握状态并刷新时间（不计次数、不删）。 */
    @JvmStatic
    fun updateMistake(ctx: Context, passageId: String, questionNo: Int, mastered: Boolean) {
        // Only the matching entry changes. If nothing matches, the unchanged list is still saved.
        val now = System.currentTimeMillis()
        saveMistakes(ctx, getMistakes(ctx).map {
            if (it.passageId == passageId && it.questionNo == questionNo) it.copy(lastTime = now, mastered = mastered) else it
        })
    }

    /** 写回一道错题（同篇同题替换，没有则加到最前），时间刷新为现在，同步合并时以它为新。 */
    fun upsert(ctx: Context, mistake: CetMistake) {
        val list = getMistakes(ctx).toMutableList()
        // lastTime is overwritten with now regardless of the input, so in a later mergeMistakes
        // this entry counts as the newer one.
        val entry = mistake.copy(lastTime = System.currentTimeMillis())
        val idx = list.indexOfFirst { it.passageId == mistake.passageId && it.questionNo == mistake.questionNo }
        if (idx < 0) list.add(0, entry) else list[idx] = entry
        saveMistakes(ctx, list)
    }

    /** 读本地错题本；解析失败返回空表。 */
    fun getMistakes(context: Context): List<CetMistake> = try {
        val json = context.getSharedPreferences("cet_mistakes", Context.MODE_PRIVATE)
            .getString("list", null) ?: "[]"
        // A missing key reads as "[]", and a parse failure or null result gives an empty list.
        gson.fromJson<List<CetMistake>>(json, mistakesType) ?: emptyList()
    } catch (e: Exception) { emptyList() }

    fun saveMistakes(context: Context, list: List<CetMistake>) {
        context.getSharedPreferences("cet_mistakes", Context.MODE_PRIVATE)
            .edit().putString("list", gson.toJson(list)).apply()
    }

    /** 错题本排序：按次数降序，同次数按最近时间降序。 */
    fun getSortedMistakes(context: Context): List<CetMistake> =
        getMistakes(context).sortedWith { a, b ->
            if (a.count != b.count) b.count.compareTo(a.count) else b.lastTime.compareTo(a.lastTime)
        }

    /**
     * 合并两份错题本：按 passageId#questionNo 折叠，缺的补上。
     */
    fun mergeMistakes(remote: List<CetMistake>, local: List<CetMistake>): List<CetMistake> {
        val map = LinkedHashMap<String, CetMistake>()
        for (source in remote + local) {
            // The composite key is, for example, "p1#3" for passage p1, question 3.
            val key = "${source.passageId}#${source.questionNo}"
            val existing = map[key]
            if (existing == null) {
                map[key] = source
            } else {
                // 重复项：次数与时间取最大，作答与掌握状态取较新那条；选项/文字为空时依次回退。
                val newer = if (source.lastTime >= existing.lastTime) source else existing
                // Copying from existing keeps its fields that are not listed here, such as
                // passageId and questionNo.
                map[key] = existing.copy(
                    myAnswer = newer.myAnswer,
                    count = maxOf(existing.count, source.count),
                    lastTime = maxOf(existing.lastTime, source.lastTime),
                    mastered = newer.mastered,
                    options = newer.options.ifEmpty { existing.options.ifEmpty { source.options } },
                    correctText = newer.correctText.ifBlank { existing.correctText.ifBlank { source.correctText } },
                    analysis = newer.analysis.ifBlank { existing.analysis.ifBlank { source.analysis } }
                )
            }
        }
        // Output order follows the first appearance of each key, with remote keys first.
        return map.values.toList()
    }
}
