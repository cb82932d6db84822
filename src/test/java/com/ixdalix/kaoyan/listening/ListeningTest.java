/*
 * Takes a new user from the paper screen into the free paper's first listening unit. It plays,
 * pauses, steps through the sentences, keeps a favourite, hides the Chinese and answers questions,
 * checking the player's state and the stored results. It also holds the helpers ListeningRulesTest
 * uses. playUntil moves the main looper's clock on, and ready and letGo hold and release the
 * player's playback looper through the static field held. A test calls ready before any click
 * whose position it checks, and letGo runs before the screen is destroyed and again in @After.
 */
package com.ixdalix.kaoyan.listening;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.ixdalix.kaoyan.AppTest;
import com.ixdalix.kaoyan.bean.CetMistake;
import com.ixdalix.kaoyan.ui.cet.ListeningActivity;
import com.ixdalix.kaoyan.ui.cet.PaperDetailActivity;
import com.ixdalix.kaoyan.util.CetFavoriteStore;
import com.ixdalix.kaoyan.util.CetMistakeStore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The listening unit of the free paper. Audio goes to the host's device: the player's state is
 * what is checked. Under Robolectric the player renders a whole file at once, so once the audio is
 * ready its playback thread is held ({@link #ready}) and the player's state stays where the
 * screen's calls put it.
 */
public class ListeningTest extends AppTest {
    /**
     * The passage id of the unit that both listening test classes open.
     */
    static final String UNIT = "cet4_2024_12_set1_listening_s1";

    /** Runs the main looper with the clock moving on, so the player's own threads get on, until cond holds. */
    static void playUntil(String what, BooleanSupplier cond) {
        waitUntil(what, () -> {
            // Each round moves the looper clock 50 ms, so delayed tasks such as progress updates
            // run. Between rounds there is waitUntil's real 20 ms sleep.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return cond.getAsBoolean();
        });
    }

    /** The playback thread that {@link #ready} holds. */
    static Looper held;

    /** Waits until the screen's audio is ready, then holds the player's playback thread. */
    static ExoPlayer ready(ListeningActivity a) {
        // player is null until the screen has built it, so it is checked before its state.
        playUntil("the audio", () -> a.player != null && a.player.getPlaybackState() == Player.STATE_READY);
        held = a.player.getPlaybackLooper();
        // With the playback looper paused, the player's queued work stops, and positions change
        // only through the screen's seeks.
        shadowOf(held).pause();
        return a.player;
    }

    /** Lets a held playback thread go on at the end of a test. */
    static void letGo() {
        // It is unpaused only if still paused, so calling letGo in the test and again in @After is
        // harmless. Clearing held keeps a later test away from this player.
        if (held != null && shadowOf(held).isPaused()) {
            shadowOf(held).unPause();
        }
        held = null;
    }

    @After
    public void letThePlayerGo() {
        letGo();
    }

    /** The view with exactly this content description (the player bar's icons). */
    static View control(ListeningActivity a, String description) {
        return described(a.getWindow().getDecorView(), description);
    }

    static int startMs(ListeningActivity a, int sentence) {
        // Subtitle times are seconds as doubles; 1.5 s becomes 1500 ms, and the cast cuts off any
        // fraction.
        return (int) (a.listeningData.getSubtitles().get(sentence).getStartTime() * 1000);
    }

    @Test
    public void aNewUserPlaysStepsThroughTheSentencesAnswersAndKeepsASentence() throws Exception {
        // A fresh phone, so the server has no earlier record for this user.
        loginAs(newPhone());
        PaperDetailActivity paper = Robolectric.buildActivity(PaperDetailActivity.class,
                new Intent(context(), PaperDetailActivity.class).putExtra("paperId", "cet4_2024_12_set1")).setup().get();
        waitUntil("the paper", () -> shows(paper, "Section A News Report One"));
        click(paper, "Section A News Report One");
        // Tapping the section row started the listening screen; its intent is reused to build that
        // screen.
        Intent intent = shadowOf(paper).getNextStartedActivity();
        ActivityController<ListeningActivity> controller = Robolectric.buildActivity(ListeningActivity.class, intent).setup();
        ListeningActivity a = controller.get();
        waitUntil("the unit", () -> shows(a, "Most night visitors are students"));
        assertTrue(shows(a, "1. What is special about the new library?"));
        ExoPlayer player = ready(a);

        control(a, "播放").performClick();
        idle();
        assertTrue(player.isPlaying());
        // While playing, the window keeps the screen on.
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        control(a, "暂停").performClick();
        idle();
        assertFalse(player.getPlayWhenReady());
        // After pause the play control is looked up again; described throws if it is missing, so
        // this checks that the icon changed back.
        control(a, "播放");

        // Next and previous sentence seek to sentence starts and keep play on.
        control(a, "下一句").performClick();
        assertEquals(startMs(a, 1), player.getCurrentPosition());
        assertTrue(player.getPlayWhenReady());
        control(a, "上一句").performClick();
        assertEquals(startMs(a, 0), player.getCurrentPosition());
        click(a, "Most night visitors");
        // Tapping a sentence's text seeks to its start, here the third sentence.
        assertEquals(startMs(a, 2), player.getCurrentPosition());

        // The long press goes to the text's parent row, which saves the whole sentence as a
        // "sentence" favourite.
        View row = (View) find(a.getWindow().getDecorView(), "Most night visitors").getParent();
        assertTrue(row.performLongClick());
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        assertTrue(CetFavoriteStore.containsFavorite(a, "Most night visitors are students and workers who finish late.", "sentence"));

        click(a, "仅英文");
        // English-only hides the Chinese line and keeps the English one.
        assertFalse(shows(a, "夜间来访者大多是学生"));
        assertTrue(shows(a, "Most night visitors"));

        click(a, "B. It lends books for free.");
        click(a, "A. It is open day and night.");
        // The second tap, A, on an already answered question leaves the first answer, B, in place.
        assertTrue(shows(a, "我的答案 B"));
        click(a, "C. Students and late workers.");
        // Two questions answered give a count of 2. Only the wrong answer, B, becomes a mistake.
        assertEquals(2, prefs("cet_checkin").getInt("qcount", 0));
        List<CetMistake> mistakes = CetMistakeStore.INSTANCE.getMistakes(a);
        assertEquals(1, mistakes.size());
        assertEquals("B", mistakes.get(0).getMyAnswer());

        // The thread is let go before destroy, because ExoPlayer's release waits on its playback
        // thread.
        letGo();
        controller.pause().stop().destroy();
        // Destroying the screen releases the player, leaves it idle and clears the screen's
        // reference.
        assertNull(a.player);
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }
}
