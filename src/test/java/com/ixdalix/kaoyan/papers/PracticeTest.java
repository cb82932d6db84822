/*
 * Exercises the practice tab of MainActivity and the screens it opens. These are the per-type unit
 * list with level and year filters, batched loading and a reload after a failed load, the
 * continue-learning card, and the history list with level and type filters and paging. Data is
 * seeded through PaperRepository's caches and ReadingProgress's recent units. Each study screen is
 * opened only after a login, and the test checks the passage id and the saved position it is
 * started with.
 */
package com.ixdalix.kaoyan.papers;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ixdalix.kaoyan.bean.CetPaperData;
import com.ixdalix.kaoyan.bean.CetPaperSummary;
import com.ixdalix.kaoyan.bean.CetUnit;
import com.ixdalix.kaoyan.ui.cet.CetHistoryActivity;
import com.ixdalix.kaoyan.ui.cet.CetStatsActivity;
import com.ixdalix.kaoyan.ui.cet.CetTypeListActivity;
import com.ixdalix.kaoyan.ui.cet.ListeningActivity;
import com.ixdalix.kaoyan.ui.cet.MainActivity;
import com.ixdalix.kaoyan.ui.cet.ReadingActivity;
import com.ixdalix.kaoyan.ui.login.LoginActivity;
import com.ixdalix.kaoyan.util.PaperRepository;
import com.ixdalix.kaoyan.util.ReadingProgress;
import com.ixdalix.kaoyan.util.RecentUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The 学习 tab (PracticeHomeFragment): types, continue learning, history. */
public class PracticeTest extends PapersBase {

    /**
     * Waits for the practice heading, so every test starts once the first tab has rendered its
     * content.
     */
    private MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the practice tab", () -> shows(main, "按题型练习"));
        return main;
    }

    @Test
    public void aTypeListsItsUnitsOfTheLevelByYearMoreOnScrollAndAUnitOpensAfterLogin() throws Exception {
        // Seven more CET-6 papers of 2023, each with one free passage: more than one batch of six.
        List<CetPaperSummary> papers = new ArrayList<>(await(PaperRepository.INSTANCE::loadPaperList));
        // k runs from 1 to 7, giving seven 2023 papers whose single reading unit is titled Passage
        // k. Together with the existing 2024 unit, that makes eight reading units, more than a
        // first batch of six.
        for (int k = 1; k <= 7; k++) {
            String id = "cet6_2023_06_set" + k;
            papers.add(new CetPaperSummary(id, "六级 2023年6月 第" + k + "套", "CET6", "2023-06", "第" + k + "套",
                    1, 1, null, null));
            // Putting each paper's data in the paper cache under its id lets the list build the
            // unit rows for these seeded papers.
            PaperRepository.INSTANCE.getPaperCache().put(id, new CetPaperData(id, null, "CET6", Collections.singletonList(
                    new CetUnit(id + "_u1", id + "_reading_p1", "Part III Reading", "Passage " + k, "reading", "46", null)), null));
        }
        PaperRepository.INSTANCE.setCachedPaperList(papers);
        MainActivity main = main();
        View home = page(main, 0);
        click(home, "六级");
        assertTrue(shows(main, "六级 · 按题型练习"));
        click(home, "逐句精讲");
        // started takes the intent off the queue; its level and kind extras carry the chosen CET-6
        // level and the reading type.
        Intent intent = started(main, CetTypeListActivity.class);
        assertEquals("CET6", intent.getStringExtra("level"));
        assertEquals("reading", intent.getStringExtra("kind"));

        CetTypeListActivity list = Robolectric.buildActivity(CetTypeListActivity.class, intent).setup().get();
        // The load-more label appears once the first batch is shown and more units remain.
        waitUntil("the first batch", () -> shows(list, "加载更多"));
        List<String> shown = texts(list);
        assertEquals(List.of("六级 · 仔细阅读", "全部", "2024", "2023", "六级模拟卷 2024年12月 第1套", "Section C Passage One",
                "Part III Reading · 第 46 题", "VIP", "六级 2023年6月 第1套"), shown.subList(0, 9));
        // The first batch holds six units, the 2024 unit and Passages 1 to 5, so Passage 6 is
        // still unloaded.
        assertFalse(shown.contains("Passage 6"));
        // Scrolling far past the bottom makes the list load the next batch; the all-loaded label
        // then marks the end.
        list.listScroll.scrollTo(0, 100000);
        waitUntil("the rest", () -> shows(list, "已全部加载"));
        assertTrue(shows(list, "Passage 7"));

        // The 2023 year filter reloads the list without the 2024 unit.
        click(list, "2023");
        waitUntil("the papers of 2023", () -> shows(list, "Passage 1"));
        assertFalse(shows(list, "Section C Passage One"));
        click(list, "Passage 2");
        // Opening the unit needs a login first; the reading screen then gets the unit's passageId,
        // which ends in _reading_p1.
        logInAsTheLoginScreenWould(list);
        assertEquals("cet6_2023_06_set2_reading_p1",
                started(list, ReadingActivity.class).getStringExtra("passageId"));
    }

    @Test
    public void aTypeListThatCouldNotLoadLoadsAgain() throws Exception {
        // The kind extra banked at the CET-4 level is what the list loads. The title extra is
        // shown as the header.
        Intent intent = new Intent(context(), CetTypeListActivity.class)
                .putExtra("level", "CET4").putExtra("kind", "banked").putExtra("title", "四级 · 选词填空");
        // A one-element array lets the lambda hand the built activity out, because a lambda can
        // only capture effectively final locals.
        CetTypeListActivity[] list = new CetTypeListActivity[1];
        whileTheServerIsAway(() -> {
            list[0] = Robolectric.buildActivity(CetTypeListActivity.class, intent).setup().get();
            waitUntil("the error", () -> shows(list[0], "网络异常，请检查网络后重试"));
        });
        // The server is back by now, so the reload button fetches the units and the list reaches
        // its end label.
        click(list[0], "重新加载");
        waitUntil("the units", () -> shows(list[0], "已全部加载"));
        assertTrue(texts(list[0]).containsAll(List.of("四级模拟卷 2024年12月 第1套", "四级模拟卷 2024年6月 第1套")));
    }

    @Test
    public void continueLearningOpensTheLastPassageWhereItWasLeftBehindTheLogin() throws Exception {
        long now = System.currentTimeMillis();
        // A listening unit left at position 12000 with progress 40 becomes the only recent unit,
        // so the continue card shows it.
        ReadingProgress.saveRecent(context(), List.of(new RecentUnit("cet4_2024_12_set1_listening_s1",
                "News Report One", "listening", now, now, 12000, 40, "")));
        MainActivity main = main();
        ViewGroup card = (ViewGroup) find(page(main, 0), "News Report One").getParent();
        // The card's children are the label, the title, the kind and the action; child 3 is the
        // action that is clicked below.
        assertEquals(List.of("继续学习", "News Report One", "听力", "继续学习"), texts(card));

        // Without a session, the action starts the login screen. After loginAs, the same click
        // opens the passage directly.
        card.getChildAt(3).performClick();
        started(main, LoginActivity.class);
        loginAs(newPhone());
        card.getChildAt(3).performClick();
        Intent passage = started(main, ListeningActivity.class);
        assertEquals("cet4_2024_12_set1_listening_s1", passage.getStringExtra("passageId"));
        // The -1 default makes a missing extra fail instead of passing by chance.
        assertEquals(12000L, passage.getLongExtra("cetRestorePosition", -1));
    }

    @Test
    public void historyFiltersByLevelAndTypeLoadsMoreAndReopensAUnitWhereItWasLeft() throws Exception {
        long now = System.currentTimeMillis();
        List<RecentUnit> recent = new ArrayList<>();
        recent.add(new RecentUnit("cet6_2024_12_set1_writing", "终身学习", "writing", now, now, 0, 0, ""));
        // Position 420 and the question label 第 47 题 are what the history row shows and what the
        // reading screen is reopened with.
        recent.add(new RecentUnit("cet4_2024_12_set1_reading_p1", "Passage One", "reading", now - 1, now - 1, 420, 50, "第 47 题"));
        // Thirty more listening units with timestamps below the two others give 32 in all, newest
        // first. The first page shows 30 entries, down to News 27, and load more adds News 28 and
        // 29.
        for (int k = 0; k < 30; k++) {
            recent.add(new RecentUnit("cet4_2023_06_set" + k + "_listening_s1", "News " + k, "listening",
                    now - 10 - k, now - 10 - k, 0, 0, ""));
        }
        ReadingProgress.saveRecent(context(), recent);
        MainActivity main = main();
        click(page(main, 0), "打卡与统计");
        started(main, CetStatsActivity.class);
        click(page(main, 0), "最近学过的文章");
        CetHistoryActivity history = Robolectric.buildActivity(CetHistoryActivity.class,
                started(main, CetHistoryActivity.class)).setup().get();
        assertTrue(shows(history, "News 27"));
        assertFalse(shows(history, "News 28"));
        click(history, "加载更多");
        assertTrue(shows(history, "News 29"));
        assertFalse(shows(history, "加载更多"));

        // The CET-6 filter leaves only the writing unit, shown with its level and type.
        click(history, "六级");
        assertTrue(shows(history, "六级 · 写作"));
        assertFalse(shows(history, "Passage One"));
        assertFalse(shows(history, "News 0"));
        click(history, "四级");
        click(history, "仔细阅读");
        // Filtered to CET-4 reading, the row's subtitle joins level, type and the saved question
        // label.
        assertTrue(shows(history, "四级 · 仔细阅读 · 第 47 题"));
        assertFalse(shows(history, "News 0"));

        loginAs(newPhone());
        click(history, "Passage One");
        Intent passage = started(history, ReadingActivity.class);
        assertEquals("cet4_2024_12_set1_reading_p1", passage.getStringExtra("passageId"));
        // The saved position 420 goes through as cetRestorePosition.
        assertEquals(420L, passage.getLongExtra("cetRestorePosition", -1));
    }
}
