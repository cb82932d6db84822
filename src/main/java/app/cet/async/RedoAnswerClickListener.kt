/*
 * Handles a tap on one answer option while a saved mistake is being redone. It highlights the
 * correct option and, if the tap was wrong, marks the tapped option. A right answer updates the
 * stored mistake and the correct count. A wrong one records the mistake again with the current
 * time. It then appends the analysis, when present, and a next or finish button to the container.
 */
package app.cet.async

import android.view.View
import android.widget.LinearLayout
import com.ixdalix.kaoyan.bean.CetMistake
import com.ixdalix.kaoyan.bean.CetMistakeOpt
import com.ixdalix.kaoyan.ui.cet.CetRedoActivity
import com.ixdalix.kaoyan.util.CetMistakeStore
import kotlin.jvm.internal.Ref

class RedoAnswerClickListener(private val guard: Ref.BooleanRef, private val option: CetMistakeOpt, private val mistake: CetMistake, private val answerMap: HashMap<String, CardViewHolder>, private val optionView: CardViewHolder, private val activity: CetRedoActivity, private val container: LinearLayout) : View.OnClickListener {
    override fun onClick(v: View) {
        // The guard is set before any other work, so any later click through the same guard
        // returns at once and the answer counts only once.
        if (guard.element) return
        guard.element = true
        val correct = option.key == mistake.correctAnswer
        answerMap[mistake.correctAnswer]?.let { ThemeViews.bindToggle(it, true) }
        if (!correct) ThemeViews.bindToggle(optionView, false)
        if (correct) {
            CetMistakeStore.updateMistake(activity, mistake.passageId, mistake.questionNo, true)
            activity.correctCount++
        } else {
            CetMistakeStore.recordMistake(activity, mistake.copy(lastTime = System.currentTimeMillis()))
        }
        if (!mistake.analysis.isNullOrBlank()) {
            val explainCard = ThemeViews.createSectionLayout(activity)
            explainCard.addView(
                ThemeViews.createDefaultText(activity, mistake.analysis!!, 13f, ThemeViews.currentTheme.textSecondary)
            )
            container.addView(explainCard)
        }
        container.addView(
            ThemeViews.createButton(activity, 12, if (activity.currentIndex + 1 < activity.questions.size) "下一题" else "完成").apply {
                setOnClickListener(RedoClickListener(activity, 2))
            }
        )
    }
}
