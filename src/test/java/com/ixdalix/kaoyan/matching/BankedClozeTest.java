/*
 * Tests the banked-cloze screen on a passage served by the stub. Each blank in the passage is a
 * ClickableSpan, and a tap opens a bottom-sheet word bank whose choices fill, replace or clear
 * that blank's text. Submitting grades every blank, shows verdicts and explanations, and records
 * wrong or empty blanks in CetMistakeStore along with the check-in question count. The helpers
 * find a blank by the " n " text its span starts with and call the span's onClick directly. A fake
 * grid layout lets findClickableSpanAt be tested by character offset, because Robolectric places
 * no text offsets.
 */
package com.ixdalix.kaoyan.matching;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixdalix.kaoyan.AppTest;
import com.ixdalix.kaoyan.R;
import com.ixdalix.kaoyan.bean.CetMistake;
import com.ixdalix.kaoyan.ui.cet.BankedClozeActivity;
import com.ixdalix.kaoyan.util.CetMistakeStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Banked cloze (the free paper's unit): the word-bank sheet, grading, translations, the blanks' parsing. */
public class BankedClozeTest extends AppTest {

    private BankedClozeActivity open() throws IOException {
        // Logs in with a new phone before opening the banked passage, and returns the created
        // activity.
        loginAs(newPhone());
        Intent intent = passageIntent("cet4_2024_12_set1_banked", "banked", false);
        return open(BankedClozeActivity.class, intent, "Walking to School").get();
    }

    /** The passage text that shows blank no. */
    private static TextView passage(BankedClozeActivity a, int no) {
        // Blanks are shown as the number with a space on each side, so searching for that text
        // finds the TextView holding the blank.
        return find(a.getWindow().getDecorView(), " " + no + " ");
    }

    /** The span drawn over blank no. */
    private static ClickableSpan blank(TextView view, int no) {
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // The span covers the blank's whole label, such as " 26 C normal ", so it is matched
            // by prefix and not by equality.
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().startsWith(" " + no + " ")) {
                return span;
            }
        }
        throw new AssertionError("no blank " + no + " in " + text);
    }

    /** A tap on blank no, as TouchHandler hands it on once findClickableSpanAt has found the span. */
    private static void tap(BankedClozeActivity a, int no) {
        TextView view = passage(a, no);
        blank(view, no).onClick(view);
        // idle lets the main looper run what the click queued, so the sheet is up before the
        // caller checks it.
        idle();
    }

    private static boolean sheetShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The result is null before any dialog exists; a dismissed sheet stays the latest dialog
        // but reports that it is not showing.
        return dialog != null && dialog.isShowing();
    }

    @Test
    public void blanksAreFilledReplacedAndClearedFromTheWordBankThenGraded() throws IOException {
        BankedClozeActivity a = open();
        tap(a, 26);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        assertEquals(R.style.AppBottomSheetDialogTheme,
                ((android.view.ContextThemeWrapper) sheet.getContext()).getThemeResId());
        assertTrue(shows(a, "共 4 空"));
        assertTrue(find(dialogView(), "第 26 空 · 选择答案") != null);
        assertTrue(find(dialogView(), "全部 6 个选项") != null);
        click(dialogView(), "normal");
        assertFalse(sheetShowing());
        // Choosing a word closes the sheet and writes the number, letter and word into the blank.
        assertTrue(shows(a, " 26 C normal "));

        tap(a, 27);
        click(dialogView(), "carry");
        // Tapping a filled blank again names its current word, and a new choice replaces it; the
        // replaced word leaves the passage.
        tap(a, 27);
        assertTrue(find(dialogView(), "当前：B carry，可直接替换") != null);
        click(dialogView(), "drive");
        assertTrue(shows(a, " 27 F drive "));
        assertFalse(shows(a, "B carry"));

        tap(a, 28);
        click(dialogView(), "slowly");
        tap(a, 28);
        // Clearing turns the blank back into underscores and closes the sheet.
        click(dialogView(), "清空此空");
        assertFalse(sheetShowing());
        assertTrue(shows(a, " 28 ______ "));

        click(a, "提交并查看解析");
        // Blanks 26 and 27 are right, 28 is empty and 29 was never filled, so the score is 2 of 4.
        // The mistakes are saved 29 first, then 28, and the question count rises by all four
        // blanks whether answered or not.
        assertTrue(shows(a, "得分：2 / 4"));
        assertTrue(shows(a, " 26 C normal ✔ "));
        assertTrue(shows(a, " 28 ______ ✘ "));
        assertTrue(shows(a, "正确：F) drive　你选：F) drive"));
        assertTrue(shows(a, "正确：A) active　未作答"));
        assertTrue(shows(a, "stay 为系动词，后接形容词。"));
        List<CetMistake> mistakes = CetMistakeStore.INSTANCE.getMistakes(a);
        assertEquals(2, mistakes.size());
        assertEquals("banked", mistakes.get(0).getKind());
        assertEquals(29, mistakes.get(0).getQuestionNo());
        assertEquals(28, mistakes.get(1).getQuestionNo());
        assertEquals("A) active", mistakes.get(1).getCorrectText());
        assertEquals(4, prefs("cet_checkin").getInt("qcount", 0));
    }

    @Test
    public void theSentenceTranslationsToggleOneByOneOrAllTogether() throws IOException {
        BankedClozeActivity a = open();
        assertFalse(shows(a, "如今许多家长开车接送孩子。"));
        click(a, "译 ›");
        assertTrue(shows(a, "步行上学曾是大多数孩子的日常。"));
        assertFalse(shows(a, "如今许多家长开车接送孩子。"));

        click(a, "逐句翻译 ▾");
        assertTrue(shows(a, "如今许多家长开车接送孩子。"));
        assertTrue(shows(a, "然而每天早上走一小段路能让孩子保持健康，到校时也准备好学习。"));
        click(a, "收起逐句翻译 ▴");
        assertFalse(shows(a, "步行上学曾是大多数孩子的日常。"));
    }

    @Test
    public void aWordMovesToTheBlankThatTakesItAndGradingIsFinal() throws IOException {
        BankedClozeActivity a = open();
        tap(a, 26);
        click(dialogView(), "normal");
        // After a fill, the active blank moves on to the next empty one.
        assertEquals("the next empty blank is the active one", 27, a.activeBlank);
        tap(a, 28);
        // Choosing the word already in 26 for blank 28 moves it: 26 empties and 28 takes it, so a
        // word sits in at most one blank.
        click(dialogView(), "normal");
        assertTrue(shows(a, " 26 ______ "));
        assertTrue(shows(a, " 28 C normal "));
        tap(a, 29);
        // Blank 29's sheet marks the word as used by blank 28, and × closes the sheet without
        // changing anything.
        assertTrue(find(dialogView(), "已用 · 第 28 空") != null);
        click(dialogView(), "×");
        assertFalse(sheetShowing());

        click(a, "提交并查看解析");
        assertTrue(shows(a, "得分：0 / 4"));
        Dialog last = ShadowDialog.getLatestDialog();
        tap(a, 27);
        // Once graded, a tap on a blank shows no new dialog, so the latest dialog is still the
        // same object.
        assertSame("a graded blank opens no sheet", last, ShadowDialog.getLatestDialog());
        // Submitting again records nothing more: each mistake count stays 1 and the question count
        // stays 4.
        click(a, "已提交");
        List<CetMistake> mistakes = CetMistakeStore.INSTANCE.getMistakes(a);
        assertEquals(4, mistakes.size());
        for (CetMistake m : mistakes) {
            assertEquals(1, m.getCount());
        }
        assertEquals(4, prefs("cet_checkin").getInt("qcount", 0));
    }

    /** A one-line layout ten pixels a character: Robolectric's own text layout places no offsets. */
    private static Layout grid(CharSequence text) {
        // Every character is 10 px wide on one line starting at x=0, so offset n covers x from 10n
        // up to 10n+10, and getOffsetForHorizontal maps back by integer division.
        return new StaticLayout(text, new TextPaint(), 10000, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false) {
            @Override
            public int getLineForVertical(int vertical) {
                return 0;
            }

            @Override
            public float getLineLeft(int line) {
                return 0;
            }

            @Override
            public float getLineRight(int line) {
                return text.length() * 10f;
            }

            @Override
            public int getOffsetForHorizontal(int line, float horiz) {
                return (int) (horiz / 10);
            }
        };
    }

    private static ClickableSpan spanAt(TextView view, int offset) {
        // Gives the screen x of the middle of a character, with padding added and scroll taken
        // away as the view draws it; for padding 30, offset 12 and scroll 40, the x is
        // 30+120+5-40=115. The checks below pass only if findClickableSpanAt undoes both.
        float x = view.getTotalPaddingLeft() + offset * 10 + 5 - view.getScrollX();
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, x, view.getTotalPaddingTop() + 5, 0);
        return BankedClozeActivity.findClickableSpanAt((Spanned) view.getText(), grid(view.getText()), down, view);
    }

    @Test
    public void blanksAreFoundInTheTextAndUnderTheFinger() throws IOException {
        List<Integer> numbers = new ArrayList<>();
        // Only 26 and 27 may match; the other inputs are single underscores, a non-number, a bare
        // number and an unbalanced closing run.
        Matcher m = BankedClozeActivity.CLOZE_PATTERN.matcher("a __26__ b ___27___ c _28_ d __x__ e 29 f __30_");
        while (m.find()) {
            numbers.add(Integer.parseInt(m.group(1)));
        }
        assertEquals(Arrays.asList(26, 27), numbers);

        BankedClozeActivity a = open();
        assertEquals(Arrays.asList(26, 27, 28, 29), a.blankNumbers);
        TextView view = passage(a, 28);
        // Padding and, later, scroll shift the text, so the finder has to map the touch through
        // both.
        view.setPadding(30, 8, 0, 0);
        Spanned text = (Spanned) view.getText();
        ClickableSpan span28 = blank(view, 28);
        int start = text.getSpanStart(span28);
        int end = text.getSpanEnd(span28);
        // Both ends of a span hit it, while the offset just past its end, plain text and a point
        // past the line's end give null.
        assertSame(span28, spanAt(view, start));
        assertSame(span28, spanAt(view, end - 1));
        assertSame(blank(view, 29), spanAt(view, text.getSpanStart(blank(view, 29)) + 2));
        assertNull("the word just after the blank", spanAt(view, end));
        assertNull("plain text", spanAt(view, 2));
        assertNull("past the end of the line", spanAt(view, text.length() + 3));
        view.scrollTo(40, 0);
        // After scrolling 40 px, the same character offset still finds blank 28.
        assertSame(span28, spanAt(view, start + 1));

        // The span found under the finger opens blank 28's sheet, just as a tap does.
        spanAt(view, start).onClick(view);
        idle();
        assertTrue(find(dialogView(), "第 28 空 · 选择答案") != null);
    }
}
