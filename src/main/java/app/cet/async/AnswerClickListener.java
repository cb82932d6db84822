/*
 * Reacts to a tap on one answer option of a listening question. It checks and sets the answeredRef
 * flag first, so once the flag is true no later click through any listener holding that flag
 * changes anything. It marks the correct option's view in the "correct" colours. If the tapped
 * option is wrong, it also marks that option in the "wrong" colours and adds a "my answer" tag. It
 * then shows the analysis panel, counts the attempt and, only for a wrong pick, records a mistake
 * entry.
 */
package app.cet.async;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalix.kaoyan.bean.CetMistake;
import com.ixdalix.kaoyan.bean.CetOption;
import com.ixdalix.kaoyan.bean.CetQuestion;
import com.ixdalix.kaoyan.ui.cet.ListeningActivity;
import com.ixdalix.kaoyan.util.CetCheckinStore;
import com.ixdalix.kaoyan.util.CetMistakeStore;

import java.util.HashMap;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import textutil.CetTextUtil;

public final class AnswerClickListener implements View.OnClickListener {
    public final Ref.BooleanRef answeredRef;
    public final CetQuestion question;
    public final CetOption option;
    public final TextView optionView;
    public final ListeningActivity viewActivity;
    public final ListeningActivity activity;
    public final LinearLayout tagContainer;
    public final LinearLayout analysisPanel;
    public final HashMap optionViews;

    /**
     * viewActivity serves only as the Context for dp sizing and tag creation. activity is used for
     * the checkin and mistake stores and supplies passageId. optionViews maps option keys to their
     * TextViews.
     */
    public AnswerClickListener(Ref.BooleanRef answeredRef, CetQuestion cetQuestion, CetOption cetOption, TextView textView, ListeningActivity listeningActivity, ListeningActivity listeningActivity2, LinearLayout linearLayout, LinearLayout linearLayout2, HashMap hashMap) {
        this.answeredRef = answeredRef;
        this.question = cetQuestion;
        this.option = cetOption;
        this.optionView = textView;
        this.viewActivity = listeningActivity;
        this.activity = listeningActivity2;
        this.tagContainer = linearLayout;
        this.analysisPanel = linearLayout2;
        this.optionViews = hashMap;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Ref.BooleanRef answerState = this.answeredRef;
        // The flag is set before any view is touched. A second tap therefore cannot add a second
        // "my answer" tag or record the same mistake twice.
        if (answerState.element) {
            return;
        }
        answerState.element = true;
        CetQuestion cetQuestion = this.question;
        String str = cetQuestion.getAnswer();
        ListeningActivity listeningActivity = this.viewActivity;
        ListeningActivity listeningActivity2 = this.activity;
        if (str != null) {
            HashMap hashMap = this.optionViews;
            // The correct view is looked up by the answer key: an answer "B" styles the TextView
            // stored under "B". A null answer, or a key missing from the map, leaves no option
            // highlighted.
            TextView textView2 = (TextView) hashMap.get(str);
            if (textView2 != null) {
                textView2.setBackground(ThemeViews.createRoundedDrawable(ThemeViews.currentTheme.correctFill, ThemeViews.dp(listeningActivity, 8)));
            }
            TextView textView3 = (TextView) hashMap.get(str);
            if (textView3 != null) {
                textView3.setTextColor(ThemeViews.currentTheme.correctText);
            }
        }
        CetOption cetOption = this.option;
        // The comparison treats two nulls as equal, so a null option key against a null answer
        // counts as correct and takes no wrong styling.
        if (!Intrinsics.areEqual(cetOption.getKey(), str)) {
            TextView textView = this.optionView;
            textView.setBackground(ThemeViews.createRoundedDrawable(ThemeViews.currentTheme.wrongFill, ThemeViews.dp(listeningActivity, 8)));
            textView.setTextColor(ThemeViews.currentTheme.wrongText);
            String myAnswer = "我的答案 " + cetOption.getKey();
            ColorPalette colorPalette = ThemeViews.currentTheme;
            // The tag reads "我的答案 " followed by the chosen key, for example "我的答案 C", drawn in the
            // wrong-answer colours with 16 as the last argument.
            this.tagContainer.addView(ThemeViews.createTag(listeningActivity, myAnswer, colorPalette.wrongText, colorPalette.wrongFill, 16));
        }
        this.analysisPanel.setVisibility(0);
        // The quiz count rises for right and wrong answers alike, because it runs before the early
        // return for a correct pick.
        CetCheckinStore.incrementQuizCount(listeningActivity2);
        // Only wrong picks go past here. The mistake entry turns a null question number into 0 and
        // a null stem, chosen key or answer into "". It stores 1, the current time and false, and
        // passes the options and analysis through CetTextUtil.
        if (Intrinsics.areEqual(cetOption.getKey(), str)) {
            return;
        }
        // a wrong answer goes into the mistake book
        CetMistakeStore.recordMistake(listeningActivity2, new CetMistake(listeningActivity2.passageId, "listening", cetQuestion.getQuestionNo() != null ? cetQuestion.getQuestionNo().intValue() : 0, cetQuestion.getStem() == null ? "" : cetQuestion.getStem(), cetOption.getKey() == null ? "" : cetOption.getKey(), cetQuestion.getAnswer() == null ? "" : cetQuestion.getAnswer(), 1, System.currentTimeMillis(), false, CetTextUtil.copyOptions(cetQuestion.getOptions()), CetTextUtil.resolveAnswerText(cetQuestion.getAnswer(), cetQuestion.getOptions()), CetTextUtil.normalizeText(cetQuestion.getAnalysis())));
    }
}
