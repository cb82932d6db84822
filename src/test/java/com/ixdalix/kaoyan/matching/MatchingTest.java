/*
 * Tests the long-reading matching screen, where each numbered statement card offers paragraph
 * letter buttons that are picked by clicking. Submitting grades the picks, colours the buttons,
 * and records mistakes and the question count. exact walks the view tree for a TextView whose text
 * is exactly the label, because a letter such as "D" also appears inside longer texts that a
 * substring search would hit first. After submitting, a jump opens a paragraph overview scrolled
 * to that paragraph, with per-paragraph translations, and a tab leads back to the graded
 * questions.
 */
package com.ixdalix.kaoyan.matching;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import app.cet.async.ColorPalette;

import com.ixdalix.kaoyan.AppTest;
import com.ixdalix.kaoyan.bean.CetMistake;
import com.ixdalix.kaoyan.ui.cet.MatchingActivity;
import com.ixdalix.kaoyan.util.CetMistakeStore;

import org.junit.Test;

import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Long-reading matching (the free paper's unit): choosing paragraphs, grading, the paragraph overview. */
public class MatchingTest extends AppTest {

    private MatchingActivity open() throws IOException {
        loginAs(newPhone());
        Intent intent = passageIntent("cet4_2024_12_set1_matching", "matching", false);
        return open(MatchingActivity.class, intent, "The Quiet Return of Board Games").get();
    }

    /** The paragraph button labelled label on the card of statement no. */
    private static TextView option(MatchingActivity a, int no, String label) {
        // The statement's number prefix finds its text, and that text's parent is the card holding
        // the statement's buttons.
        View card = (View) find(a.getWindow().getDecorView(), no + ". ").getParent();
        TextView button = exact(card, label);
        assertNotNull("statement " + no + " offers paragraph " + label, button);
        return button;
    }

    private static TextView exact(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        // Searches depth first and returns the first match; for a view that is not a group, the
        // loop never runs.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = exact(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void pick(MatchingActivity a, int no, String label) {
        option(a, no, label).performClick();
    }

    @Test
    public void submittingScoresTheChoicesShowsTheMappingAndRecordsTheWrongOnes() throws IOException {
        MatchingActivity a = open();
        pick(a, 36, "B");
        pick(a, 37, "C");
        click(a, "提交并对答案");

        // Statement 36 with B is right, 37 with C is wrong against D, and 38 is unanswered, so the
        // score is 1 of 3. The unanswered mistake is stored first with an empty answer.
        assertTrue(shows(a, "得分：1 / 3"));
        assertTrue(shows(a, "已提交"));
        assertTrue(shows(a, "答案段落：【D】"));
        assertTrue(shows(a, "题干「in person」↔ 原文「face to face」"));
        assertTrue(shows(a, "D 段 raise money online 与题干同义。"));
        List<CetMistake> mistakes = CetMistakeStore.INSTANCE.getMistakes(a);
        assertEquals(2, mistakes.size());
        CetMistake wrong = mistakes.get(1);
        assertEquals("matching", wrong.getKind());
        assertEquals(37, wrong.getQuestionNo());
        assertEquals("C", wrong.getMyAnswer());
        assertEquals("D", wrong.getCorrectAnswer());
        assertEquals("", mistakes.get(0).getMyAnswer());
        assertEquals(3, prefs("cet_checkin").getInt("qcount", 0));
    }

    @Test
    public void theJumpOpensTheParagraphOverviewWithItsTranslations() throws IOException {
        MatchingActivity a = open();
        click(a, "提交并对答案");
        click(a, "查看 D 段原文");

        // The overview replaces the questions, so the submit button is no longer shown.
        assertFalse(shows(a, "提交并对答案"));
        assertTrue(shows(a, "Small designers can now raise money online to print their own games."));
        assertTrue(shows(a, "设计者的机会"));
        // idle lets the scroll to paragraph D run before scrollY is read.
        idle();
        ScrollView scroll = (ScrollView) a.container.getParent();
        assertTrue("the overview scrolls down to paragraph D", scroll.getScrollY() > 0);

        click(a, "译 ›");
        assertTrue(shows(a, "桌游曾被看作过时的东西，如今又在年轻人中流行起来。"));
        assertFalse(shows(a, "许多玩家说"));
        click(a, "逐段翻译 ▾");
        assertTrue(shows(a, "许多玩家说，他们喜欢面对面坐着，而不是盯着屏幕。"));
        assertTrue(shows(a, "小型设计者现在可以在网上筹款印制自己的游戏。"));
        click(a, "收起逐段翻译 ▴");
        assertFalse(shows(a, "桌游曾被看作过时的东西"));

        // Going back to the questions keeps the earlier grading, in which nothing was picked, so
        // the score is 0 of 3.
        click(a, "题目作答");
        assertTrue(shows(a, "得分：0 / 3"));
        assertFalse(shows(a, "设计者的机会"));
    }

    @Test
    public void aChoiceCanBeChangedOrTakenBackUntilSubmittedAndIsGradedOnce() throws IOException {
        MatchingActivity a = open();
        pick(a, 36, "A");
        // Picking again on 36 replaces A with B, while picking D twice on 37 takes the choice back
        // and leaves 37 empty. That gives 2 of 3, and only 37 is recorded.
        pick(a, 36, "B");
        pick(a, 37, "D");
        pick(a, 37, "D");
        pick(a, 38, "A");
        click(a, "提交并对答案");
        assertTrue(shows(a, "得分：2 / 3"));
        // After grading, the correct paragraph's button takes the correct colour and the others
        // take the neutral one.
        assertEquals(ColorPalette.DAY.correctSecondary, option(a, 37, "D").getCurrentTextColor());
        assertEquals(ColorPalette.DAY.neutralSecondary, option(a, 37, "C").getCurrentTextColor());

        // After submitting, picks are ignored and a second submit grades nothing again, so the
        // mistake count stays 1 and the question count stays 3.
        pick(a, 37, "D");
        click(a, "已提交");
        assertTrue(shows(a, "得分：2 / 3"));
        List<CetMistake> mistakes = CetMistakeStore.INSTANCE.getMistakes(a);
        assertEquals(1, mistakes.size());
        assertEquals(37, mistakes.get(0).getQuestionNo());
        assertEquals(1, mistakes.get(0).getCount());
        assertEquals(3, prefs("cet_checkin").getInt("qcount", 0));
    }
}
