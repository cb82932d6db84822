/*
 * Handles a tap on one answer option of a reading question. A boolean reference locks the question
 * after the first tap. The handler marks the correct option's card, marks the chosen card as well
 * when the pick is wrong, and appends a my-answer tag to the explanation panel. It then shows that
 * panel and highlights the question's location sentences through the activity's sentence view map.
 * Finally it increments the quiz count and, for a wrong pick only, stores a mistake record built
 * from the question.
 */
package app.cet.async;

import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalix.kaoyan.bean.CetMistake;
import com.ixdalix.kaoyan.bean.CetOption;
import com.ixdalix.kaoyan.bean.CetQuestion;
import com.ixdalix.kaoyan.ui.cet.ReadingActivity;
import com.ixdalix.kaoyan.util.CetCheckinStore;
import com.ixdalix.kaoyan.util.CetMistakeStore;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import textutil.CetTextUtil;

import java.util.HashMap;
import java.util.List;

/** 选项点击监听器：展示解析、标记正误并记录错题。 */
public final class OptionClickListener implements View.OnClickListener {
    public final Ref.BooleanRef answerState;
    public final CetQuestion question;
    public final CetOption option;
    public final HashMap optionViewsByKey;
    public final ReadingActivity activity;
    public final LinearLayout explanationBox;

    public OptionClickListener(Ref.BooleanRef answerState, CetQuestion question, CetOption option,
                               HashMap optionViewsByKey, ReadingActivity activity, LinearLayout explanationBox) {
        this.answerState       = answerState;
        this.question          = question;
        this.option            = option;
        this.optionViewsByKey = optionViewsByKey;
        this.activity          = activity;
        this.explanationBox    = explanationBox;
    }

    @Override
    public final void onClick(View v) {
        Ref.BooleanRef s = answerState;
        // A true flag means this question was already answered. The flag is set before any view
        // work, so repeated taps fall through to this return.
        if (s.element) return;
        s.element = true;
        CetQuestion q = question;
        String correct = q.getAnswer();
        HashMap m = optionViewsByKey;
        // Option cards are looked up by option key. A null answer or a key with no card skips the
        // correct mark.
        if (correct != null) {
            CardViewHolder h = (CardViewHolder) m.get(correct);
            if (h != null) {
                ThemeViews.bindToggle(h, true);
            }
        }
        CetOption opt = option;
        // Only a wrong pick gets its own card marked with false. When the pick is correct, that
        // card was already marked true above.
        if (!Intrinsics.areEqual(opt.getKey(), correct)) {
            CardViewHolder h = (CardViewHolder) m.get(opt.getKey());
            if (h != null) {
                ThemeViews.bindToggle(h, false);
            }
        }
        String myKey = opt.getKey();
        ReadingActivity act = activity;
        // The tag is added only to the box's first child, and only if that child is a
        // LinearLayout. A null key adds no tag.
        if (myKey != null && !myKey.equals(correct)) {
            View child = explanationBox.getChildAt(0);
            LinearLayout box = null;
            if (child instanceof LinearLayout) box = (LinearLayout) child;
            if (box != null) {
                TextView tag = ThemeViews.createTag(act, "我的答案 " + myKey, ThemeViews.currentTheme.colorTagText,
                        ThemeViews.currentTheme.colorTagBackground, 16);
                tag.setTypeface(tag.getTypeface(), Typeface.NORMAL);
                box.addView(tag);
            }
        }
        LinearLayout expl = explanationBox;
        expl.setVisibility(View.VISIBLE);

        // 高亮题目对应的定位句。
        List ids = q.getLocationSentenceIds();
        if (ids != null) {
            for (Object o : ids) {
                // Each id maps to a stored sentence row. Ids with no stored views are skipped
                // without error.
                OptionViews h = (OptionViews) act.sentenceViewMap.get((String) o);
                if (h != null) {
                    h.row.setBackground(ThemeViews.createRoundedDrawable(
                            ThemeViews.currentTheme.colorHighlight, ThemeViews.dp(act, 8)));
                }
            }
        }
        // The count rises once per question on the first tap, whether the pick is right or wrong.
        CetCheckinStore.incrementQuizCount(act);
        // 答错时归入错题本。
        if (!Intrinsics.areEqual(opt.getKey(), correct)) {
            // A null question number becomes 0, and a null stem or key becomes an empty string.
            // The options, answer text and analysis pass through the text helper before the record
            // is stored.
            CetMistakeStore.recordMistake(act, new CetMistake(
                    act.passageId, "reading",
                    q.getQuestionNo() != null ? q.getQuestionNo() : 0,
                    q.getStem() != null ? q.getStem() : "",
                    opt.getKey() != null ? opt.getKey() : "",
                    correct != null ? correct : "",
                    1, System.currentTimeMillis(), false, CetTextUtil.copyOptions(q.getOptions()),
                    CetTextUtil.resolveAnswerText(q.getAnswer(), q.getOptions()),
                    CetTextUtil.normalizeText(q.getAnalysis())));
        }
    }
}
