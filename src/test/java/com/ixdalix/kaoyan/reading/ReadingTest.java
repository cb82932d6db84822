/*
 * Robolectric tests that drive the careful-reading screen through its visible text. Switching
 * display modes changes which rows show. Picking an option colours the answers, highlights the
 * located sentence and writes to the mistake store and the check-in counter. Pausing saves the
 * scroll offset to ReadingProgress. The palette popup stores a theme that ThemeViews applies only
 * while a study screen is resumed. The static tap and exact helpers are shared with
 * TranslationWritingTest.
 */
package com.ixdalix.kaoyan.reading;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import app.cet.async.ColorPalette;
import app.cet.async.ThemeViews;

import com.ixdalix.kaoyan.AppTest;
import com.ixdalix.kaoyan.bean.CetMistake;
import com.ixdalix.kaoyan.ui.cet.ReadingActivity;
import com.ixdalix.kaoyan.ui.cet.TranslationActivity;
import com.ixdalix.kaoyan.ui.cet.WritingActivity;
import com.ixdalix.kaoyan.util.CetMistakeStore;
import com.ixdalix.kaoyan.util.ReadingProgress;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Careful reading: modes, answers, the mistake book, the scroll position; the reading theme. */
public class ReadingTest extends AppTest {
    /**
     * Passage id used by every test here; the mistake assertion expects it back as the recorded
     * passage id.
     */
    public static final String READING = "cet4_2024_12_set1_reading_p1";

    /** Clicks the view whose whole text is the given one (segment labels also occur inside longer texts). */
    static void tap(View root, String text) {
        // Uses exact rather than a substring match, so a label such as 精讲 never resolves to a
        // longer sentence that merely contains it; a missing label fails here with the label in
        // the message.
        View view = exact(root, text);
        assertTrue("no view shows \"" + text + "\"", view != null);
        view.performClick();
        idle();
    }

    /**
     * Depth-first search that returns the first visible TextView whose whole text equals text, or
     * null when there is none.
     */
    static TextView exact(View root, String text) {
        // Prunes whole subtrees, so a matching view under a GONE or INVISIBLE parent is never
        // returned.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // EditText extends TextView, so an input whose content equals text also matches.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            // Children are visited in index order, so when several views match, the earliest in
            // the tree wins.
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                TextView found = exact(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void modesAnswersAndTheMistakeBook() {
        ReadingActivity a = open(ReadingActivity.class, READING, "Passage One").get();
        View root = a.getWindow().getDecorView();
        // By default the Chinese translation shows and the grammar notes are hidden; 精讲 adds
        // grammar and vocabulary, 原文 drops the translation, and 做题 hides the notes again.
        assertTrue(shows(a, "这些花园在夏天能给下面的楼房降温。"));
        assertFalse(shows(a, "语法：简单句。"));
        tap(root, "精讲");
        assertTrue(shows(a, "语法：简单句。"));
        assertTrue(shows(a, "rooftop  /ˈruːftɒp/  n. 屋顶（屋顶）"));
        tap(root, "原文");
        assertFalse(shows(a, "这些花园在夏天能给下面的楼房降温。"));
        tap(root, "做题");
        assertFalse(shows(a, "语法：简单句。"));

        // Picking the wrong option A colours it with wrongText, colours the right option B with
        // correctText, shows both letters and the explanation, and marks only sentence s2 as the
        // located one.
        click(a, "They attract tourists.");
        ColorPalette day = ColorPalette.DAY;
        assertEquals(day.wrongText, find(root, "They attract tourists.").getCurrentTextColor());
        assertEquals(day.correctText, find(root, "They cool the buildings.").getCurrentTextColor());
        assertTrue(shows(a, "正确答案 B"));
        assertTrue(shows(a, "我的答案 A"));
        assertTrue(shows(a, "为什么对：原文同义复现。"));
        GradientDrawable located = (GradientDrawable) a.sentenceViewMap.get("s2").row.getBackground();
        assertEquals(day.colorHighlight, located.getColor().getDefaultColor());
        assertNull(a.sentenceViewMap.get("s1").row.getBackground());

        List<CetMistake> mistakes = CetMistakeStore.INSTANCE.getMistakes(a);
        assertEquals(1, mistakes.size());
        CetMistake mistake = mistakes.get(0);
        // The expected string shows that the stored correct text keeps its letter prefix, as in B)
        // They cool the buildings., and that the question number is 46.
        assertEquals(READING + " 46 A B) They cool the buildings.",
                mistake.getPassageId() + " " + mistake.getQuestionNo() + " " + mistake.getMyAnswer() + " " + mistake.getCorrectText());
        // qcount in cet_checkin counts every answered question, right or wrong.
        assertEquals(1, prefs("cet_checkin").getInt("qcount", 0));

        // A question is answered once; a right answer counts but is no mistake.
        click(a, "They need no water.");
        // This click lands on a question that is already answered, so nothing changes: qcount goes
        // from 1 to 2 rather than 3, and the mistake count stays at 1.
        click(a, "Some roofs are not strong enough.");
        assertFalse(shows(a, "我的答案 C"));
        assertEquals(2, prefs("cet_checkin").getInt("qcount", 0));
        assertEquals(1, CetMistakeStore.INSTANCE.getMistakes(a).size());
    }

    @Test
    public void aUnitTheServerDoesNotHoldShowsItsAnswer() {
        // Each of the three study screens, given a unit id the server lacks, must show the same
        // load-failure text.
        for (Class<? extends Activity> screen : List.of(ReadingActivity.class, TranslationActivity.class, WritingActivity.class)) {
            open(screen, "cet4_2024_12_set1_missing", "加载失败：内容不存在");
        }
    }

    @Test
    public void theScrollPositionIsSavedOnLeavingAndRestoredWhenTheUnitIsReopened() {
        ActivityController<ReadingActivity> first = open(ReadingActivity.class, READING, "Passage One");
        // The passage container sits directly inside the ScrollView, so its parent is the
        // scroller.
        ScrollView scroll = (ScrollView) first.get().container.getParent();
        // The largest scroll offset is the content height minus the viewport height; it must
        // exceed 300, or scrollTo would clamp and the saved value would differ.
        int max = first.get().container.getHeight() - scroll.getHeight();
        assertTrue("the passage is taller than the screen", max > 300);
        scroll.scrollTo(0, 300);
        // Pausing the screen is what writes the offset into the recent-unit entry.
        first.pause();
        assertEquals(300, ReadingProgress.findRecent(context(), READING).position);

        ReadingActivity again = open(ReadingActivity.class, passageIntent(READING, "reading", true), "Passage One").get();
        // The restored offset is read only after idle().
        idle();
        assertEquals(300, ((ScrollView) again.container.getParent()).getScrollY());
    }

    @Test
    public void thePalettePopupSwitchesTheStudyScreensTheme() {
        ActivityController<ReadingActivity> controller = open(ReadingActivity.class, READING, "Passage One");
        ReadingActivity a = controller.get();
        // Aa opens the palette popup; choosing 夜间 closes it, stores NIGHT under study_theme and
        // sets the global ThemeViews.currentTheme.
        click(a, "Aa");
        PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        click(popup.getContentView(), "夜间");

        assertFalse(popup.isShowing());
        assertEquals("NIGHT", prefs("cet_reading_theme").getString("study_theme", null));
        assertEquals(ColorPalette.NIGHT, ThemeViews.currentTheme);
        assertEquals(ColorPalette.NIGHT.textPrimary, find(a.getWindow().getDecorView(), "Passage One").getCurrentTextColor());

        // Pausing resets the global theme to DAY and resuming puts NIGHT back, so the stored theme
        // applies only while a study screen is in front.
        controller.pause();
        assertEquals(ColorPalette.DAY, ThemeViews.currentTheme);
        controller.resume();
        assertEquals(ColorPalette.NIGHT, ThemeViews.currentTheme);

        controller.pause().stop();
        // A study screen opened later reads the stored theme; its title uses NIGHT.text rather
        // than textPrimary.
        TranslationActivity other = open(TranslationActivity.class, "cet4_2024_12_set1_translation", "翻译训练").get();
        assertEquals(ColorPalette.NIGHT.text, find(other.getWindow().getDecorView(), "翻译训练").getCurrentTextColor());
    }
}
