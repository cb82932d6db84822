/*
 * One click listener class serves three buttons of MatchingActivity, chosen by mode: 0 closes the
 * activity, 1 grades the matching answers, and any other value toggles the paragraph translations.
 * Grading walks the activity's questions and compares each selected paragraph in optionsState with
 * the answer paragraph. It colors every option of that question as correct, wrong pick or neutral,
 * reveals the answer block, counts toward check-in, and records each miss in the mistake store.
 * Once answersVisible is set, later submit clicks do nothing.
 */
package app.cet.async;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalix.kaoyan.bean.CetMatchingAnalysis;
import com.ixdalix.kaoyan.bean.CetMatchingQuestion;
import com.ixdalix.kaoyan.bean.CetMistake;
import com.ixdalix.kaoyan.ui.cet.MatchingActivity;
import com.ixdalix.kaoyan.util.CetCheckinStore;
import com.ixdalix.kaoyan.util.CetMistakeStore;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.EmptyList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class MatchingClickListener implements View.OnClickListener {
    public final int mode;
    public final MatchingActivity activity;

    public MatchingClickListener(MatchingActivity matchingActivity, int mode) {
        this.mode = mode;
        this.activity = matchingActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                int i = MatchingActivity.INITIAL_INDEX;
                this.activity.finish();
                break;
            case 1:
                MatchingActivity cetMatchingActivity = this.activity;
                // Grade only once
                if (!cetMatchingActivity.answersVisible) {
                    cetMatchingActivity.answersVisible = true;
                    Iterator<CetMatchingQuestion> it = cetMatchingActivity.questions.iterator();
                    int correct = 0;
                    while (it.hasNext()) {
                        CetMatchingQuestion next = it.next();
                        Integer questionNo = next.getQuestionNo();
                        // A question with no number is looked up and recorded under key 0.
                        int no = questionNo != null ? questionNo : 0;
                        String answerParagraph = next.getAnswerParagraph();
                        String selectedParagraph = cetMatchingActivity.optionsState.get(no);
                        // areEqual is null-safe: an unselected question gives null, which matches
                        // only a null answer paragraph.
                        boolean isCorrect = Intrinsics.areEqual(selectedParagraph, answerParagraph);
                        if (isCorrect) {
                            correct++;
                        }
                        HashMap<String, TextView> optionTexts = cetMatchingActivity.optionViewsByNumber.get(no);
                        if (optionTexts != null) {
                            for (Map.Entry<String, TextView> entry : optionTexts.entrySet()) {
                                String key = entry.getKey();
                                TextView optionView = entry.getValue();
                                // The answer option is tested first, so a correct pick is colored
                                // as correct, not as wrong.
                                if (Intrinsics.areEqual(key, answerParagraph)) {
                                    ColorPalette cetThemeColors = ThemeViews.currentTheme;
                                    cetMatchingActivity.styleButton(optionView, cetThemeColors.correctPrimary, cetThemeColors.correctSecondary);
                                } else if (Intrinsics.areEqual(key, selectedParagraph)) {
                                    ColorPalette cetThemeColors2 = ThemeViews.currentTheme;
                                    cetMatchingActivity.styleButton(optionView, cetThemeColors2.wrongPrimary, cetThemeColors2.wrongSecondary);
                                } else {
                                    ColorPalette cetThemeColors3 = ThemeViews.currentTheme;
                                    cetMatchingActivity.styleButton(optionView, cetThemeColors3.neutralPrimary, cetThemeColors3.neutralSecondary);
                                }
                            }
                        }
                        LinearLayout linearLayout = cetMatchingActivity.answerBlocks.get(no);
                        if (linearLayout != null) {
                            linearLayout.setVisibility(0);
                        }
                        // Called inside the loop, so it runs once for each question graded, e.g.
                        // five questions give five calls.
                        CetCheckinStore.incrementQuizCount(cetMatchingActivity);
                        if (!isCorrect) {
                            String passageId = cetMatchingActivity.passageId;
                            String stem = next.getStem();
                            if (stem == null) {
                                stem = "";
                            }
                            if (selectedParagraph == null) {
                                selectedParagraph = "";
                            }
                            // correctParagraph is taken before answerParagraph is blanked below;
                            // both end up holding the same text.
                            String correctParagraph = answerParagraph == null ? "" : answerParagraph;
                            long currentTimeMillis = System.currentTimeMillis();
                            EmptyList options = EmptyList.INSTANCE;
                            if (answerParagraph == null) {
                                answerParagraph = "";
                            }
                            // For answer paragraph C the label reads 段落 C; a null answer gives the
                            // prefix and a trailing space only.
                            String paragraphLabel = "段落 " + answerParagraph;
                            CetMatchingAnalysis analysis = next.getAnalysis();
                            String reason;
                            if (analysis == null || (reason = analysis.getReason()) == null) {
                                reason = "";
                            }
                            // Only wrong answers reach this point, and each gets its own record
                            // stamped with the current time.
                            CetMistakeStore.recordMistake(cetMatchingActivity, new CetMistake(passageId, "matching", no, stem, selectedParagraph, correctParagraph, 1, currentTimeMillis, false, options, paragraphLabel, reason));
                        }
                    }
                    TextView resultView = cetMatchingActivity.resultView;
                    if (resultView != null) {
                        resultView.setVisibility(0);
                        // Shows correct answers over the total question count, e.g. 3 right of 5
                        // reads 3 / 5.
                        resultView.setText("得分：" + correct + " / " + cetMatchingActivity.questions.size());
                    }
                    TextView submitButton = cetMatchingActivity.submitButton;
                    if (submitButton != null) {
                        submitButton.setText("已提交");
                        // The button is dimmed and relabeled but stays clickable; the
                        // answersVisible check is what blocks regrading.
                        submitButton.setAlpha(0.5f);
                    }
                }
                break;
            default:
                MatchingActivity cetMatchingActivity2 = this.activity;
                // One shared flag is flipped, then every translation view and button is set from
                // it, so the per-paragraph and all-paragraph toggles always show the same state.
                cetMatchingActivity2.answerRevealed = !cetMatchingActivity2.answerRevealed;
                Iterator<TextView> it2 = cetMatchingActivity2.translationViews.iterator();
                while (it2.hasNext()) {
                    // 0 is VISIBLE and 8 is GONE, so hidden translations take no layout space.
                    it2.next().setVisibility(cetMatchingActivity2.answerRevealed ? 0 : 8);
                }
                Iterator<TextView> it3 = cetMatchingActivity2.translateButtons.iterator();
                while (it3.hasNext()) {
                    it3.next().setText(cetMatchingActivity2.answerRevealed ? "收起 ‹" : "译 ›");
                }
                TextView translateAll = cetMatchingActivity2.translateAllButton;
                if (translateAll != null) {
                    translateAll.setText(cetMatchingActivity2.answerRevealed ? "收起逐段翻译 ▴" : "逐段翻译 ▾");
                    break;
                }
                break;
        }
    }
}
