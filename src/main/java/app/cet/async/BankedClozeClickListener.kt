/*
 * Builds click listeners for the banked cloze screen, where the integer action picks the
 * behaviour: 0 closes the activity, 1 toggles sentence translations, and any other value grades
 * the blanks. Each listener reads and writes state held on the activity, such as translationsOpen,
 * answered, selectedAnswers and the analysis views, so every listener made for the same activity
 * shares that state. Grading compares each selected option with the blank's answer and shows a
 * score. It then records wrong blanks through CetMistakeStore, counts graded blanks through
 * CetCheckinStore, fills analysisHolder with one card per blank, and finally calls refreshBlanks.
 */
package app.cet.async

import android.view.View
import android.widget.LinearLayout
import com.ixdalix.kaoyan.bean.CetMistake
import com.ixdalix.kaoyan.ui.cet.BankedClozeActivity
import com.ixdalix.kaoyan.util.CetCheckinStore
import com.ixdalix.kaoyan.util.CetMistakeStore

/**
 * Returns a new OnClickListener on each call, capturing action so one function serves several
 * buttons; the clicked view itself is never used.
 */
fun BankedClozeClickListener(activity: BankedClozeActivity, action: Int) = View.OnClickListener { view ->
    when (action) {
        0 -> {
            activity.finish()
        }
        1 -> {
            // The flag is flipped before any view is touched, so every update below reads the new
            // state; for example, false becomes true and the translations then show.
            activity.translationsOpen = !activity.translationsOpen
            val targetsIterator = activity.translationViews.iterator()
            while (targetsIterator.hasNext()) {
                // 0 is View.VISIBLE and 8 is View.GONE, so hidden translations take up no space in
                // the layout.
                targetsIterator.next().visibility = if (activity.translationsOpen) 0 else 8
            }
            val buttonsIterator = activity.translateButtons.iterator()
            while (buttonsIterator.hasNext()) {
                // Every per-sentence button gets one of two labels, picked by the new state.
                buttonsIterator.next().text = if (activity.translationsOpen) {
                    "\u6536\u8d77 \u2039"
                } else {
                    "\u8bd1 \u203a"
                }
            }
            val buttonLabel = activity.expandTranslationsView
            // expandTranslationsView may be null; in that case only the per-sentence views and
            // buttons change.
            if (buttonLabel != null) {
                buttonLabel.text = if (activity.translationsOpen) {
                    "\u6536\u8d77\u9010\u53e5\u7ffb\u8bd1 \u25b4"
                } else {
                    "\u9010\u53e5\u7ffb\u8bd1 \u25be"
                }
            }
        }
        else -> {
            // Grade the blanks once, then build one analysis card per blank
            if (!activity.answered) {
                // answered is set before any work is done, so a second click skips this branch and
                // no mistake or quiz count is recorded twice.
                activity.answered = true
                val blankNumbers = activity.blankNumbers
                var correctCount = 0
                var index = 0
                val blankCount = blankNumbers.size
                val answers = activity.blanksByNumber
                val selectedAnswers = activity.selectedAnswers
                while (index < blankCount) {
                    val blankNumber = blankNumbers[index]
                    index++
                    val blank = blankNumber
                    // A blank missing from blanksByNumber compares against null, so it counts as
                    // correct only when nothing was selected for it. For example, with 3 blanks
                    // where 2 selections match their answers, correctCount ends at 2.
                    if (selectedAnswers[blank] == answers[blank]?.answer) {
                        correctCount++
                    }
                }
                val resultAnalysis = activity.analysisView
                if (resultAnalysis != null) {
                    resultAnalysis.visibility = 0
                    // The denominator is the count of all blank numbers, including any without
                    // data, giving text such as "2 / 3".
                    resultAnalysis.text = "\u5f97\u5206\uff1a" + correctCount + " / " + blankNumbers.size
                }
                // Old cards are removed first, so the holder shows only the cards from this
                // grading.
                activity.analysisHolder.removeAllViews()
                for (blankNumber in blankNumbers) {
                    val blank = answers[blankNumber]
                    // A blank with no entry in blanksByNumber gets no card, no quiz count and no
                    // mistake record, yet it still counts toward the score's denominator.
                    if (blank != null) {
                        val userAnswer = selectedAnswers[blankNumber]
                        val isCorrect = userAnswer == blank.answer
                        // The counter goes up once for each blank that has data, whether the
                        // answer was right or wrong.
                        CetCheckinStore.incrementQuizCount(activity)
                        val correctWord = blank.answerWord ?: ""
                        if (!isCorrect) {
                            // Only wrong blanks are stored. A missing user answer is stored as an
                            // empty string, and the correct option and its word are joined with ")
                            // ", as on the answer line.
                            CetMistakeStore.recordMistake(activity, CetMistake(
                                activity.cetPassageId,
                                "banked",
                                blankNumber,
                                "\u7b2c $blankNumber \u7a7a",
                                userAnswer ?: "",
                                blank.answer ?: "",
                                1,
                                System.currentTimeMillis(),
                                false,
                                emptyList(),
                                (blank.answer ?: "") + ") " + correctWord,
                                blank.analysis ?: ""
                            ))
                        }
                        val card = ThemeViews.createCard(activity)
                        val headerRow = LinearLayout(activity)
                        // 0 is LinearLayout.HORIZONTAL, which places the label and the badge side
                        // by side.
                        headerRow.orientation = 0
                        val blankLabel = ThemeViews.createDefaultText(
                            activity,
                            "\u7b2c $blankNumber \u7a7a",
                            15.0f,
                            ThemeViews.currentTheme.primaryText,
                            0,
                            32
                        )
                        // The cast requires createDefaultText to have set
                        // LinearLayout.LayoutParams, or a ClassCastException is thrown. The margin
                        // keeps the label apart from the badge.
                        val labelParams = blankLabel.layoutParams as LinearLayout.LayoutParams
                        labelParams.rightMargin = ThemeViews.dp(activity, 8)
                        headerRow.addView(blankLabel)
                        // The text, colour and fill below all follow isCorrect, so the badge
                        // always matches the result.
                        val statusText = if (isCorrect) {
                            "\u2714 \u6b63\u786e"
                        } else {
                            "\u2718 \u5f85\u52a0\u5f3a"
                        }
                        val statusColor = if (isCorrect) {
                            ThemeViews.currentTheme.correctText
                        } else {
                            ThemeViews.currentTheme.wrongText
                        }
                        val badgeBackground = if (isCorrect) {
                            ThemeViews.currentTheme.correctFill
                        } else {
                            ThemeViews.currentTheme.wrongFill
                        }
                        val badge = ThemeViews.createTag(activity, statusText, statusColor, badgeBackground, 16)
                        headerRow.addView(badge)
                        card.addView(headerRow)
                        // For an answered blank, the option's word is looked up in wordBank, and
                        // an unknown option gives an empty word. An unanswered blank gets a fixed
                        // suffix instead.
                        val chosenWord = if (userAnswer != null) {
                            "\u3000\u4f60\u9009\uff1a" + userAnswer + ") " + activity.wordBank[userAnswer]?.word.orEmpty()
                        } else {
                            "\u3000\u672a\u4f5c\u7b54"
                        }
                        // The line combines the correct option with the user's choice. It uses the
                        // correct colour only when the answer was right.
                        val answerLine = ThemeViews.createDefaultText(
                            activity,
                            "\u6b63\u786e\uff1a" + blank.answer + ") " + correctWord + chosenWord,
                            13.0f,
                            if (isCorrect) ThemeViews.currentTheme.correctText else ThemeViews.currentTheme.mutedText,
                            6,
                            16
                        )
                        card.addView(answerLine)
                        val requiredPos = blank.requiredPos
                        // A part-of-speech line is added only when the blank defines requiredPos.
                        if (requiredPos != null) {
                            val posLine = ThemeViews.createDefaultText(
                                activity,
                                "\u8bcd\u6027\uff1a" + requiredPos,
                                12.0f,
                                ThemeViews.currentTheme.posText,
                                4,
                                16
                            )
                            card.addView(posLine)
                        }
                        val analysis = blank.analysis
                        // Analysis text is added only when the blank has one.
                        if (analysis != null) {
                            val analysisTextView = ThemeViews.createDefaultText(
                                activity,
                                analysis,
                                13.0f,
                                ThemeViews.currentTheme.mutedText,
                                4,
                                16
                            )
                            card.addView(analysisTextView)
                        }
                        activity.analysisHolder.addView(card)
                    }
                }
                // Runs once, after answered is true and every card has been added.
                activity.refreshBlanks()
            }
        }
    }
}
