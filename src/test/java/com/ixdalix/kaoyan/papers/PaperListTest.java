/*
 * Checks the papers tab of MainActivity. It seeds PaperRepository's cached list in reverse order
 * and two recent units in ReadingProgress, opens tab 1, and compares the rendered texts with the
 * expected order, tags and progress. It then switches level and the free-trial filter. Finally it
 * checks that a card opens its paper only after the login screen answers RESULT_OK, not after
 * RESULT_CANCELED.
 */
package com.ixdalix.kaoyan.papers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ixdalix.kaoyan.bean.CetPaperSummary;
import com.ixdalix.kaoyan.ui.cet.MainActivity;
import com.ixdalix.kaoyan.ui.cet.PaperDetailActivity;
import com.ixdalix.kaoyan.util.PaperRepository;
import com.ixdalix.kaoyan.util.ReadingProgress;
import com.ixdalix.kaoyan.util.RecentUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 真题 tab (CetPaperListFragment). */
public class PaperListTest extends PapersBase {

    @Test
    public void theListShowsLevelsYearsTagsAndProgressAndACardOpensItsPaperAfterLogin() throws Exception {
        // The server's list comes back the other way round: the screen sorts it itself.
        List<CetPaperSummary> list = new ArrayList<>(await(PaperRepository.INSTANCE::loadPaperList));
        // Reversing the loaded list proves that the order on screen comes from the screen's own
        // sort, not from the server.
        Collections.reverse(list);
        PaperRepository.INSTANCE.setCachedPaperList(list);
        long now = System.currentTimeMillis();
        // Two recent units of the CET-4 December 2024 paper make its card show two of its six
        // units as learned.
        ReadingProgress.saveRecent(context(), Arrays.asList(
                new RecentUnit("cet4_2024_12_set1_writing", "Writing", "writing", now, now, 0, 100, ""),
                new RecentUnit("cet4_2024_12_set1_reading_p1", "Passage One", "reading", now - 1, now - 1, 0, 50, "")));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(2131230833)).getChildAt(1).performClick();
        // idle lets the tab switch run, so the fragment for page 1 exists with a view before page
        // looks it up.
        idle();
        View page = page(main, 1);
        waitUntil("the papers", () -> find(page, "第1套") != null);
        List<String> shown = texts(page);
        assertEquals(Arrays.asList("真题", "历年套卷 · 共 2 套", "四级", "六级", "全部", "免费试读 1", "2024",
                "免费试读", "四级模拟卷 2024年12月 第1套整套免费", "去试读",
                "四级模拟卷 2024年12月 第1套", "6 题型 · 13 题", "免费", "已学 2/6",
                "四级模拟卷 2024年6月 第1套", "2 题型 · 3 题", "VIP", "未开始"), shown);

        click(page, "六级");
        // At the CET-6 level, the only paper is partly free, so it is counted as a trial paper
        // with some units readable rather than as wholly free.
        assertTrue(texts(page).containsAll(Arrays.asList("免费试读 1", "另有 1 套历年真题可试读部分题型",
                "六级模拟卷 2024年12月 第1套", "可试读", "未开始")));
        assertFalse(texts(page).contains("四级模拟卷 2024年12月 第1套"));
        click(page, "四级");
        click(page, "去试读");
        // After the trial link is tapped, the header counts only the one free paper, and the VIP
        // paper drops out of the list.
        assertEquals("免费试读 · 共 1 套", texts(page).get(1));
        assertFalse(texts(page).contains("四级模拟卷 2024年6月 第1套"));

        // Backing out of login opens nothing more; logging in opens the paper.
        click(page, "四级模拟卷 2024年12月 第1套");
        // A cancelled login must start nothing. peekNextStartedActivity leaves the queue as it is,
        // so the next click is checked on its own.
        shadowOf(main).receiveResult(loginScreen(main).intent, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(shadowOf(main).peekNextStartedActivity());
        click(page, "四级模拟卷 2024年12月 第1套");
        logInAsTheLoginScreenWould(main);
        assertEquals("cet4_2024_12_set1",
                started(main, PaperDetailActivity.class).getStringExtra("paperId"));
    }
}
