/*
 * Checks the listening screen's playback rules on a real ExoPlayer, using ListeningTest's helpers.
 * ready holds the playback thread so that positions stay where the screen's seeks put them. @After
 * lets the thread go even when a test fails. Several tests call releasePlayer and then
 * showListeningData with a copy of the loaded unit whose section bounds or audio URL differ, so
 * the screen builds a new player for that copy.
 */
package com.ixdalix.kaoyan.listening;

import android.content.Intent;
import android.widget.SeekBar;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.ixdalix.kaoyan.AppTest;
import com.ixdalix.kaoyan.bean.CetListeningData;
import com.ixdalix.kaoyan.bean.CetSubtitle;
import com.ixdalix.kaoyan.ui.cet.ListeningActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import static com.ixdalix.kaoyan.listening.ListeningTest.UNIT;
import static com.ixdalix.kaoyan.listening.ListeningTest.control;
import static com.ixdalix.kaoyan.listening.ListeningTest.playUntil;
import static com.ixdalix.kaoyan.listening.ListeningTest.ready;
import static com.ixdalix.kaoyan.listening.ListeningTest.startMs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the listening screen rests on: the section's bounds, the speed cycle, the loop, the times shown. */
public class ListeningRulesTest extends AppTest {

    @After
    public void letThePlayerGo() {
        // Runs even after a failed assertion, so a held playback thread never carries over into
        // the next test.
        ListeningTest.letGo();
    }

    private ListeningActivity open(String passageId) {
        // Unlike AppTest.open, this returns at once without waiting for any text, so a test can
        // wait for the data or for a failure message.
        return Robolectric.buildActivity(ListeningActivity.class,
                new Intent(context(), ListeningActivity.class).putExtra("passageId", passageId)).setup().get();
    }

    private ListeningActivity openUnit() {
        ListeningActivity a = open(UNIT);
        // listeningData stays null until the unit has come back from the server.
        waitUntil("the unit", () -> a.listeningData != null);
        return a;
    }

    /** The unit's data with another section of the same audio, or another audio. */
    private static CetListeningData section(CetListeningData d, String audioUrl, double start, double end) {
        // Every field is copied from d except the audio URL and the start and end, which are in
        // seconds.
        return new CetListeningData(d.getAudioId(), d.getPaperId(), d.getSectionName(), d.getAudioTitle(), audioUrl,
                d.getDuration(), start, end, null, d.getSubtitles(), d.getQuestions());
    }

    /** Moves the seek bar as a drag by the user does. */
    private static void drag(ListeningActivity a, int progress) {
        // bar.setProgress already reports the change with fromUser false. The listener is then
        // called again with true, between start and stop tracking, as a user's drag would be.
        SeekBar bar = a.seekBar;
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void seekingStaysInsideTheSectionAndPlayingAfterItsEndStartsItAgain() {
        ListeningActivity a = openUnit();
        CetListeningData d = a.listeningData;
        a.releasePlayer();
        // With a section from 4.0 to 12.0 s, playback starts at 4000 ms. The bar's max is 12000 -
        // 4000 = 8000, and the total shows 0:08.
        a.showListeningData(section(d, d.getAudioUrl(), 4.0, 12.0));
        ExoPlayer player = ready(a);
        assertEquals(4000, player.getCurrentPosition());
        assertEquals(8000, a.seekBar.getMax());
        assertEquals("0:08", a.totalTimeView.getText().toString());

        // Bar progress is measured from the section start: 2000 maps to 4000 + 2000 = 6000 ms,
        // shown as 0:02.
        drag(a, 2000);
        assertEquals(6000, player.getCurrentPosition());
        assertEquals("0:02", a.currentTimeView.getText().toString());
        click(a, d.getSubtitles().get(0).getEnglishText());
        assertEquals(4000, player.getCurrentPosition());
        click(a, d.getSubtitles().get(3).getEnglishText());
        // The fourth sentence's seek lands on the section's end, 12000 ms, and goes no further.
        assertEquals(12000, player.getCurrentPosition());

        // Played on from the third sentence, playback stops at the end of the section.
        click(a, d.getSubtitles().get(2).getEnglishText());
        assertTrue(player.getCurrentPosition() < 12000);
        // The held thread is let go so the player can run until the end stops it. It is held again
        // before play is pressed, so the restart position can be read.
        shadowOf(player.getPlaybackLooper()).unPause();
        playUntil("the end of the section", () -> !player.isPlaying() && player.getCurrentPosition() >= 12000);
        assertEquals("0:08", a.currentTimeView.getText().toString());
        shadowOf(player.getPlaybackLooper()).pause();
        control(a, "播放").performClick();
        // Play after the end goes back to the section's start, 4000 ms. The time shown is relative
        // to the section, so it reads 0:00.
        assertEquals(4000, player.getCurrentPosition());
        assertTrue(player.getPlayWhenReady());
        assertEquals("0:00", a.currentTimeView.getText().toString());
    }

    @Test
    public void theSpeedButtonCyclesFourSpeeds() {
        ListeningActivity a = openUnit();
        ExoPlayer player = ready(a);
        // From 1.0x, each click moves to the next speed, and the fourth click returns to 1.0x. A
        // delta of 0 demands exact float equality.
        float[] speeds = {1.25f, 1.5f, 0.75f, 1.0f};
        String[] labels = {"倍速 1.25x", "倍速 1.5x", "倍速 0.75x", "倍速 1.0x"};
        for (int i = 0; i < 4; i++) {
            click(a, "倍速");
            assertEquals(labels[i], a.speedButton.getText().toString());
            assertEquals(speeds[i], player.getPlaybackParameters().speed, 0f);
        }
    }

    @Test
    public void theLoopTakesPlaybackBackToTheStartOfTheSentenceOnlyWhenOn() {
        ListeningActivity a = openUnit();
        CetSubtitle second = a.listeningData.getSubtitles().get(1);
        // Example: a sentence ending at 2.5 s gives 2500 + 50 = 2550 ms, a point between the
        // second and third sentences.
        int pastEnd = (int) (second.getEndTime() * 1000) + 50;
        ExoPlayer player = ready(a);
        // Paused just after the second sentence, before the third begins.
        drag(a, pastEnd);
        // After the drag the player has to become ready at the new place, so the thread runs until
        // then and is held again.
        shadowOf(player.getPlaybackLooper()).unPause();
        playUntil("the audio there", () -> player.getPlaybackState() == Player.STATE_READY);
        shadowOf(player.getPlaybackLooper()).pause();

        // With the loop off, play starts from where playback stands, pastEnd.
        control(a, "播放").performClick();
        idle();
        assertEquals(pastEnd, player.getCurrentPosition());
        control(a, "暂停").performClick();

        // With the loop on, play from that same point goes back to the start of the sentence just
        // passed.
        click(a, "单句循环");
        assertTrue(a.singleLoop);
        control(a, "播放").performClick();
        idle();
        assertEquals(startMs(a, 1), player.getCurrentPosition());
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void timesShowAsMinutesAndSeconds() {
        // Milliseconds are cut down to whole seconds (17999 gives 0:17). Seconds are padded to two
        // digits, minutes are not, and a negative time shows 0:00.
        assertEquals("0:00", ListeningActivity.formatTime(0));
        assertEquals("0:17", ListeningActivity.formatTime(17999));
        assertEquals("1:05", ListeningActivity.formatTime(65000));
        assertEquals("12:00", ListeningActivity.formatTime(720000));
        assertEquals("0:00", ListeningActivity.formatTime(-500));
    }

    @Test
    public void aMissingUnitOrAudioSaysSoAndPlayLoadsTheAudioAgain() {
        ListeningActivity a = open("cet4_2024_12_set1_listening_s9");
        // The server has no unit for this id, and the screen shows its load failure.
        waitUntil("the failure", () -> shows(a, "加载失败：内容不存在"));

        ListeningActivity b = openUnit();
        b.releasePlayer();
        // The section points at a server path that gives no audio. The player fails and the screen
        // sets player to null.
        b.showListeningData(section(b.listeningData, api + "cet/listening-audio-gone", 0.0, 17.2));
        playUntil("the audio failure", () -> b.player == null);
        assertTrue(shows(b, "音频加载失败，请检查网络后重试"));
        // Play with no player builds one again and removes the error message.
        control(b, "播放").performClick();
        assertNotNull(b.player);
        assertFalse(shows(b, "音频加载失败"));
    }
}
