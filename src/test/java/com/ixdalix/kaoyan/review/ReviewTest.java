/*
 * Robolectric tests for the review features reached from 我的: the mistake book, redo, favourites
 * and study stats. Every entry and the review screen require a login. A cancelled login opens
 * nothing or closes the screen, and a completed one runs a sync that brings in cloud data. Helpers
 * seed CetMistakeStore and CetFavoriteStore directly, so the screens are checked against store
 * contents. Opening a passage from a card goes through an access check that sends VIP papers to
 * VipActivity.
 */
package com.ixdalix.kaoyan.review;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;

import com.ixdalix.kaoyan.AppTest;
import com.ixdalix.kaoyan.bean.CetFavorite;
import com.ixdalix.kaoyan.bean.CetMistake;
import com.ixdalix.kaoyan.bean.CetMistakeOpt;
import com.ixdalix.kaoyan.ui.cet.CetRedoActivity;
import com.ixdalix.kaoyan.ui.cet.CetReviewActivity;
import com.ixdalix.kaoyan.ui.cet.CetStatsActivity;
import com.ixdalix.kaoyan.ui.cet.ListeningActivity;
import com.ixdalix.kaoyan.ui.cet.MainActivity;
import com.ixdalix.kaoyan.ui.cet.ReadingActivity;
import com.ixdalix.kaoyan.ui.cet.VipActivity;
import com.ixdalix.kaoyan.util.CetCheckinStore;
import com.ixdalix.kaoyan.util.CetFavoriteStore;
import com.ixdalix.kaoyan.util.CetMistakeStore;
import com.ixdalix.kaoyan.util.CetSpeechPlayer;
import com.ixdalix.kaoyan.util.SpeechManager;

import app.cet.async.MineFragment;
import app.cet.async.ThemeViews;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mistake book, redo, favourites and study stats, reached from 我的 (CetMenuAction kinds 0-5). */
public class ReviewTest extends AppTest {
    static final String READING = "cet4_2024_12_set1_reading_p1";
    static final String LISTENING = "cet4_2024_12_set1_listening_s1";
    /**
     * A listening unit in a VIP paper; opening it from a card without VIP leads to VipActivity.
     */
    static final String VIP_LISTENING = "cet6_2024_12_set1_listening_s1";

    /**
     * Letters follow position, so options("x", "y", "z") gives A x, B y and C z.
     */
    static List<CetMistakeOpt> options(String... texts) {
        List<CetMistakeOpt> list = new ArrayList<>();
        for (int i = 0; i < texts.length; i++) {
            list.add(new CetMistakeOpt(String.valueOf((char) ('A' + i)), texts[i]));
        }
        return list;
    }

    static CetMistake mistake(String passageId, String kind, int no, String stem, String mine, String correct,
            long time, List<CetMistakeOpt> options, String analysis) {
        // Every seeded mistake starts with count 1 and not mastered.
        return new CetMistake(passageId, kind, no, stem, mine, correct, 1, time, false, options, "", analysis);
    }

    /** A reading and a listening mistake with options: the reading one is older. */
    static void seedTwoMistakes() {
        // The reading mistake (time 1000) is older than the listening one (time 2000); the redo
        // test relies on this when it expects the listening key first.
        CetMistakeStore.recordMistake(context(), mistake(READING, "reading", 1, "Why did Tom move?", "A", "C", 1000,
                options("to study", "to work", "to rest", "to travel"), "第二段说他需要休息。"));
        CetMistakeStore.recordMistake(context(), mistake(VIP_LISTENING, "listening", 3, "What does the man want?", "B",
                "D", 2000, options("a ticket", "a map", "a room", "a taxi"), ""));
    }

    /**
     * tab 0 opens the mistake book and tab 1 the favourites; setup() runs the activity through to
     * resumed.
     */
    static CetReviewActivity review(int tab) {
        Intent intent = new Intent(context(), CetReviewActivity.class).putExtra("tab", tab);
        return Robolectric.buildActivity(CetReviewActivity.class, intent).setup().get();
    }

    /** The card (its parent) of the text's view. */
    static View card(Activity activity, String text) {
        return (View) find(activity.getWindow().getDecorView(), text).getParent();
    }

    @Test
    public void eachEntryOfMineOpensAfterLoginAndNothingWithout() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(2131230833)).getChildAt(2).performClick();
        idle();
        // The practice page beside it has a 学习数据 entry too: click in 我的 only.
        View mine = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MineFragment).findFirst().get().getView();
        ShadowActivity shadow = shadowOf(main);
        // The fresh token is kept aside and written into token_prefs only when a login result
        // arrives, so every click starts logged out.
        String token = loginAs(newPhone());
        List<String> entries = Arrays.asList("待复习错题", "错题本", "收藏句子", "连续学习天数", "我的收藏", "学习数据");
        // 待复习错题 and 错题本 open the mistake tab, 收藏句子 and 我的收藏 the favourites tab, and both stats
        // entries open CetStatsActivity.
        List<Object[]> opens = Arrays.asList(new Object[]{CetReviewActivity.class, 0},
                new Object[]{CetReviewActivity.class, 0}, new Object[]{CetReviewActivity.class, 1},
                new Object[]{CetStatsActivity.class, -1}, new Object[]{CetReviewActivity.class, 1},
                new Object[]{CetStatsActivity.class, -1});
        for (int i = 0; i < entries.size(); i++) {
            // Removing the token before each click forces the login screen.
            prefs("token_prefs").edit().remove("token").commit();
            click(mine, entries.get(i));
            ShadowActivity.IntentForResult login = loginScreen(main);
            // For the first entry only, a cancelled login must open nothing, and clicking again
            // must ask for a login once more.
            if (i == 0) {
                shadow.receiveResult(login.intent, Activity.RESULT_CANCELED, null);
                idle();
                assertNull("still logged out, nothing opens", shadow.getNextStartedActivity());
                click(mine, entries.get(i));
                login = loginScreen(main);
            }
            // The token is stored before RESULT_OK, so the screen sees a logged-in user when it
            // handles the result.
            prefs("token_prefs").edit().putString("token", token).commit();
            shadow.receiveResult(login.intent, Activity.RESULT_OK, null);
            idle();
            Intent opened = shadow.getNextStartedActivity();
            assertEquals(entries.get(i), ((Class<?>) opens.get(i)[0]).getName(), opened.getComponent().getClassName());
            // For the stats screen -1 is getIntExtra's default, meaning the intent carries no tab.
            assertEquals(opens.get(i)[1], opened.getIntExtra("tab", -1));
        }
    }

    @Test
    public void theReviewScreenAsksForLoginClosesWithoutItAndSyncsAfterIt() throws Exception {
        CetReviewActivity first = review(0);
        ShadowActivity.IntentForResult login = loginScreen(first);
        shadowOf(first).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        // Cancelling the login finishes the review screen.
        assertTrue(first.isFinishing());

        CetReviewActivity review = review(0);
        login = loginScreen(review);
        // Meanwhile the user's other device has saved a mistake to the cloud.
        String token = loginAs(newPhone());
        SyncTest.saveRemote(this, token, Arrays.asList(mistake(READING, "reading", 2, "What is the passage about?", "B",
                "A", 5000, options("cities", "trees"), "")), null, null, 0, null);
        shadowOf(review).receiveResult(login.intent, Activity.RESULT_OK, null);
        waitUntil("the synced mistake", () -> shows(review, "What is the passage about?"));
        assertFalse(review.isFinishing());
    }

    @Test
    public void theMistakeBookListsFiltersMastersAndOpensThePassageThroughTheAccessCheck() throws Exception {
        loginAs(newPhone());
        seedTwoMistakes();
        // A second mistake on the same passage and question merges with the first rather than
        // adding a row, giving 3 entries with Q1 counted twice (错 2 次); its card still shows the
        // first record's options and analysis.
        CetMistakeStore.recordMistake(context(), mistake(READING, "reading", 1, "", "B", "C", 3000, options(), ""));
        CetMistakeStore.recordMistake(context(), new CetMistake("cet4_2024_12_set1_matching", "matching", 37,
                "Cities need green space.", "B", "F", 1, 1500, false, options(), "F", "F 段首句。"));
        CetReviewActivity review = review(0);

        List<String> texts = texts(review);
        assertTrue(texts.contains("共 3 道 · 已掌握 0"));
        int often = texts.indexOf("Q1 · 仔细阅读");
        // Ordering is by frequency: Q1, with count 2, comes before both single mistakes.
        assertTrue("the most frequent first", often >= 0 && often < texts.indexOf("Q3 · 听力")
                && often < texts.indexOf("Q37 · 信息匹配"));
        View reading = card(review, "Q1 · 仔细阅读");
        assertTrue(texts(reading).containsAll(Arrays.asList("to rest", "第二段说他需要休息。", "错 2 次", "重做本题")));
        assertTrue(texts(card(review, "Q37 · 信息匹配")).containsAll(Arrays.asList("我的 B", "正确 F", "F 段首句。")));

        // The 听力 filter shows only listening mistakes; 全部 restores the full list for the later
        // steps.
        click(review, "听力");
        assertTrue(shows(review, "Q3 · 听力"));
        assertFalse(shows(review, "Q1 · 仔细阅读"));
        click(review, "全部");

        // Mastering Q1 removes it from the active total (3 becomes 2) and sets mastered in the
        // store; 撤销 in the expanded 已掌握 section restores both.
        click(card(review, "Q1 · 仔细阅读"), "已掌握");
        assertTrue(CetMistakeStore.INSTANCE.getMistakes(context()).stream().anyMatch(m -> m.getQuestionNo() == 1 && m.getMastered()));
        assertTrue(shows(review, "共 2 道 · 已掌握 1"));
        click(review, "▸ 已掌握 (1)");
        click(review, "撤销");
        assertTrue(shows(review, "共 3 道 · 已掌握 0"));
        assertFalse(CetMistakeStore.INSTANCE.getMistakes(context()).stream().anyMatch(CetMistake::getMastered));

        // The reading card opens ReadingActivity with the unit id in the passageId extra.
        click(card(review, "Q1 · 仔细阅读"), "看原文");
        Intent passage = started(review);
        assertEquals(ReadingActivity.class.getName(), passage.getComponent().getClassName());
        assertEquals(READING, passage.getStringExtra("passageId"));
        // The listening unit is in a VIP paper: the check sends a user without VIP to the VIP screen.
        click(card(review, "Q3 · 听力"), "看原文");
        Intent vip = started(review);
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
    }

    @Test
    public void redoWalksTheMistakesMarksRightOnesMasteredAndRecordsWrongOnesAgain() throws Exception {
        loginAs(newPhone());
        seedTwoMistakes();
        // Built without a tab extra, the screen still shows the mistake book, which the redo
        // button depends on.
        ActivityController<CetReviewActivity> controller = Robolectric.buildActivity(CetReviewActivity.class).setup();
        CetReviewActivity review = controller.get();
        click(review, "一键重练 ▶ (2)");
        Intent redoIntent = shadowOf(review).getNextStartedActivity();
        // Redo keys are passageId#questionNo, newest mistake first: the listening one (2000)
        // before the reading one (1000).
        assertEquals(Arrays.asList(VIP_LISTENING + "#3", READING + "#1"), redoIntent.getStringArrayListExtra("keys"));

        CetRedoActivity redo = Robolectric.buildActivity(CetRedoActivity.class, redoIntent).setup().get();
        assertTrue(shows(redo, "1 / 2"));
        // a taxi (D) is right for the listening question; to study is wrong for the reading one,
        // and the analysis appears after the answer.
        click(redo, "a taxi");
        click(redo, "下一题");
        assertTrue(shows(redo, "Why did Tom move?"));
        click(redo, "to study");
        assertTrue(shows(redo, "第二段说他需要休息。"));
        click(redo, "完成");
        assertTrue(shows(redo, "答对 1 / 2 题 · 答对的题已标记为已掌握"));
        for (CetMistake m : CetMistakeStore.INSTANCE.getMistakes(context())) {
            // The right answer is marked mastered with its count left at 1; the wrong one stays
            // active and its count rises from 1 to 2.
            assertEquals(m.getQuestionNo() == 3, m.getMastered());
            assertEquals(m.getQuestionNo() == 3 ? 1 : 2, m.getCount());
        }
        click(redo, "返回错题本");
        assertTrue(redo.isFinishing());

        // The pause and resume bring the review screen back to the front after redo, before its
        // card is clicked.
        controller.pause().resume();
        // A single card's 重做本题 sends only its own key.
        click(card(review, "Q1 · 仔细阅读"), "重做本题");
        assertEquals(Arrays.asList(READING + "#1"),
                shadowOf(review).getNextStartedActivity().getStringArrayListExtra("keys"));
    }

    @Test
    public void favouritesPlayCopyOpenTheirPassageAndAreRemovedByAMark() throws Exception {
        loginAs(newPhone());
        String sentence = "A small town in the north has opened a library that never closes.";
        // toggleFavorite on a new entry adds it; one sentence and one word are seeded, counted
        // separately as 句子 1 and 单词 1.
        CetFavoriteStore.toggleFavorite(context(), new CetFavorite(LISTENING, "listening", sentence, "北方一座小镇开了一家从不闭馆的图书馆。",
                1000, "sentence", false));
        CetFavoriteStore.toggleFavorite(context(), new CetFavorite(READING, "reading", "resilient", "有韧性的",
                2000, "word", false));
        CetReviewActivity review = review(1);
        assertTrue(texts(review).containsAll(Arrays.asList("句子 1", "单词 1", sentence)));

        // Playback controls are found by content description, which flips between 朗读 and 停止朗读 with
        // the playing state.
        View play = described(review.getWindow().getDecorView(), "朗读");
        play.performClick();
        idle();
        assertEquals("停止朗读", play.getContentDescription());
        // The recorded clip of the favourite's passage, fetched from the server, not the system voice.
        waitUntil("the recorded clip", () -> CetSpeechPlayer.player != null);
        assertNotEquals("该音频暂不可用，使用系统朗读", ShadowToast.getTextOfLatestToast());
        // Speeds cycle 1.0x, 1.25x and then 0.5x.
        click(review, "倍速 1.0x");
        assertTrue(shows(review, "倍速 1.25x"));
        click(review, "倍速 1.25x");
        assertTrue("the speeds cycle", shows(review, "倍速 0.5x"));
        described(review.getWindow().getDecorView(), "单句循环已关闭").performClick();
        assertTrue(review.loopSentence);
        assertEquals("单句循环已开启", described(review.getWindow().getDecorView(), "单句循环已开启").getContentDescription());
        play.performClick();
        assertEquals("朗读", play.getContentDescription());

        // Copy puts the English and the Chinese, separated by a newline, on the clipboard.
        described(review.getWindow().getDecorView(), "复制").performClick();
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(sentence + "\n北方一座小镇开了一家从不闭馆的图书馆。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A listening favourite opens ListeningActivity.
        click(review, "看原文");
        Intent passage = started(review);
        assertEquals(ListeningActivity.class.getName(), passage.getComponent().getClassName());

        click(review, "单词 1");
        assertTrue(shows(review, "resilient"));
        // 单句循环 is still on, but a word (the system voice reads it) is read once.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        View playWord = described(review.getWindow().getDecorView(), "朗读");
        playWord.performClick();
        waitUntil("the system voice", () -> SpeechManager.engine != null);
        shadowOf(SpeechManager.engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        waitUntil("the word's end", () -> "朗读".contentEquals(playWord.getContentDescription()));
        // With single-sentence loop still on, the word is spoken exactly once.
        assertEquals(List.of("resilient"), shadowOf(SpeechManager.engine).getSpokenTextList());
        // Removing keeps the entry as deleted with a newer time (above its original 2000) instead
        // of dropping it, so the store still holds 2 entries and sync can carry the deletion.
        click(review, "移除");
        assertTrue(shows(review, "暂无单词收藏"));
        assertTrue(shows(review, "句子 1"));
        List<CetFavorite> stored = CetFavoriteStore.INSTANCE.getFavorites(context());
        assertEquals(2, stored.size());
        assertTrue(stored.stream().anyMatch(f -> f.getEn().equals("resilient") && f.getDeleted() && f.getTime() > 2000));
    }

    @Test
    public void theStatsShowTheStreakTheWeekAndTheCountsFromTheStores() throws Exception {
        loginAs(newPhone());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar cal = Calendar.getInstance();
        Set<String> dates = new LinkedHashSet<>();
        // Adds today and the two days before it, leaving cal three days back; the next lines skip
        // that day and add the one four days back, so the gap stops the streak at 3.
        for (int i = 0; i < 3; i++) {
            dates.add(day.format(cal.getTime()));
            cal.add(Calendar.DATE, -1);
        }
        cal.add(Calendar.DATE, -1);
        dates.add(day.format(cal.getTime()));
        CetCheckinStore.saveDates(context(), dates);
        // Seven quiz increments must show as 完成题数 7.
        for (int i = 0; i < 7; i++) {
            CetCheckinStore.incrementQuizCount(context());
        }
        CetFavoriteStore.toggleFavorite(context(), new CetFavorite(READING, "reading", "One.", "", 1, "sentence", false));
        CetFavoriteStore.toggleFavorite(context(), new CetFavorite(READING, "reading", "Two.", "", 2, "sentence", false));
        // The second toggle of Two. removes it again, leaving one active sentence for 收藏句子.
        CetFavoriteStore.toggleFavorite(context(), new CetFavorite(READING, "reading", "Two.", "", 3, "sentence", false));

        CetStatsActivity stats = Robolectric.buildActivity(CetStatsActivity.class).setup().get();
        assertTrue(shows(stats, "已连续学习 3 天"));
        assertTrue(shows(stats, "今天已打卡"));
        String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(Calendar.getInstance().getTime());
        // 学习天数 counts only this month's dates, so the expected value is computed the same way
        // rather than fixed.
        assertEquals(String.valueOf(dates.stream().filter(d -> d.startsWith(month)).count()),
                valueOf(stats, "学习天数"));
        assertEquals("7", valueOf(stats, "完成题数"));
        assertEquals("1", valueOf(stats, "收藏句子"));

        // This week's dots, Monday to Sunday: the accent colour marks the days studied.
        ViewGroup week = (ViewGroup) find(stats.getWindow().getDecorView(), "一").getParent().getParent();
        Calendar monday = Calendar.getInstance();
        monday.setFirstDayOfWeek(Calendar.MONDAY);
        // With Monday as the first day of the week, setting DAY_OF_WEEK moves the calendar to this
        // week's Monday.
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        for (int i = 0; i < 7; i++) {
            View dot = ((ViewGroup) week.getChildAt(i)).getChildAt(0);
            int color = ((GradientDrawable) dot.getBackground()).getColor().getDefaultColor();
            // A dot has the accent colour exactly when its date is in the saved set; the failure
            // message is that date.
            assertEquals(day.format(monday.getTime()), dates.contains(day.format(monday.getTime())),
                    color == ThemeViews.currentTheme.accent);
            monday.add(Calendar.DATE, 1);
        }
    }

    /** The number shown above a stat's label. */
    static String valueOf(Activity activity, String label) {
        // The value is the first text in the label's parent item.
        ViewGroup item = (ViewGroup) find(activity.getWindow().getDecorView(), label).getParent();
        return texts(item).get(0);
    }
}
