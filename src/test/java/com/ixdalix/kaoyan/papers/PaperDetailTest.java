/*
 * Opens PaperDetailActivity on the mixed CET-6 paper under Robolectric and checks the rows it
 * renders. It then clicks units to see what each access outcome starts: login followed by the
 * unit's study screen, the VIP screen, or a retry toast with no screen while the server is down.
 * One test swaps in the same paper with no default access. It checks that every unit then shows as
 * free and that each unit kind opens its own activity.
 */
package com.ixdalix.kaoyan.papers;

import android.content.Intent;

import com.ixdalix.kaoyan.bean.CetPaperData;
import com.ixdalix.kaoyan.ui.cet.ListeningActivity;
import com.ixdalix.kaoyan.ui.cet.PaperDetailActivity;
import com.ixdalix.kaoyan.ui.cet.ReadingActivity;
import com.ixdalix.kaoyan.ui.cet.TranslationActivity;
import com.ixdalix.kaoyan.ui.cet.VipActivity;
import com.ixdalix.kaoyan.ui.cet.WritingActivity;
import com.ixdalix.kaoyan.util.CetCheckinStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A paper's units (PaperDetailActivity) and the access check of each (UnitAccessTask). */
public class PaperDetailTest extends PapersBase {

    /** The mixed CET-6 paper: its writing is free (the unit's own access), the rest VIP (the paper's default). */
    private ActivityController<PaperDetailActivity> mixedPaper() {
        ActivityController<PaperDetailActivity> controller = Robolectric.buildActivity(PaperDetailActivity.class,
                new Intent(context(), PaperDetailActivity.class).putExtra("paperId", "cet6_2024_12_set1")).setup();
        // setup only starts the load. The translation unit is the last unit row, so waiting for it
        // means the whole list is rendered before texts are read.
        waitUntil("the units", () -> shows(controller.get(), "翻译：高铁"));
        return controller;
    }

    @Test
    public void unitsComeByPartWithTagsAndAFreeUnitOpensAfterLoginAndChecksInToday() throws Exception {
        PaperDetailActivity detail = mixedPaper().get();
        assertEquals(Arrays.asList("六级模拟卷 2024年12月 第1套",
                "Part I 写作", "Part I Writing", "写作：终身学习", "免费",
                "Part II 听力", "Part II Listening", "Section A Conversation One", "VIP",
                "Part III 阅读", "Part III Reading", "Section C Passage One", "VIP",
                "Part IV 翻译", "Part IV Translation", "翻译：高铁", "VIP"), texts(detail));

        click(detail, "写作：终身学习");
        // Even a free unit first starts the login screen; the writing screen starts only after
        // that screen answers RESULT_OK with a user logged in.
        logInAsTheLoginScreenWould(detail);
        assertEquals("cet6_2024_12_set1_writing",
                started(detail, WritingActivity.class).getStringExtra("passageId"));
        // Opening a unit records today among the check-in dates and stores the unit's passageId in
        // the cet_progress preferences.
        assertTrue(CetCheckinStore.loadDates(context()).contains(CetCheckinStore.today()));
        assertEquals("cet6_2024_12_set1_writing", prefs("cet_progress").getString("passageId", null));
    }

    @Test
    public void aVipUnitWithoutVipOpensTheVipScreenOrAsksToRetryWhenTheServerIsAway() throws Exception {
        loginAs(newPhone());
        PaperDetailActivity detail = mixedPaper().get();
        click(detail, "Section A Conversation One");
        // A newly registered phone has no VIP and the server confirms that, so the VIP screen is
        // started instead of the unit.
        started(detail, VipActivity.class);

        // With the server stopped, the VIP refresh gets no answer and the decision is to retry: a
        // toast, and no screen.
        whileTheServerIsAway(() -> {
            click(detail, "Section A Conversation One");
            waitUntil("the toast", () -> ShadowToast.getLatestToast() != null);
        });
        assertEquals("暂时无法确认会员状态，请重试", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity takes the next queued intent, so null proves the retry path
        // started nothing.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aUnitWithoutAccessOfItsOwnTakesThePapersDefaultElseItIsFree() throws Exception {
        loginAs(newPhone());
        ActivityController<PaperDetailActivity> controller = mixedPaper();
        PaperDetailActivity detail = controller.get();
        // The same paper as a server that gives no default access would send it.
        CetPaperData paper = detail.getPaperData();
        // The last constructor argument is the paper's default access, passed as null here.
        detail.setPaperData(new CetPaperData(paper.getPaperId(), paper.getTitle(), paper.getExamType(), paper.getUnits(), null));
        // The test relies on the pause and resume cycle to rebuild the rows from the replaced
        // paper data before they are counted.
        controller.pause().resume();
        idle();
        // Four units, none carrying access of its own now that no default applies, so all four
        // show the free tag.
        assertEquals(4, Collections.frequency(texts(detail), "免费"));
        assertFalse(texts(detail).contains("VIP"));

        // Each kind opens its own screen.
        click(detail, "写作：终身学习");
        started(detail, WritingActivity.class);
        click(detail, "Section A Conversation One");
        started(detail, ListeningActivity.class);
        click(detail, "Section C Passage One");
        started(detail, ReadingActivity.class);
        click(detail, "翻译：高铁");
        started(detail, TranslationActivity.class);
    }
}
