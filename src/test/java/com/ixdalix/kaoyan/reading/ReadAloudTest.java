/*
 * Tests read-aloud from the study screens. Tapping text shows a PassageAudioBar, and its play
 * button either plays the sentence's recorded clip through an ExoPlayer held in CetSpeechPlayer or
 * falls back to the system TextToSpeech engine held in SpeechManager. Clips are found through the
 * cet_sentence_audio preference index and played from cache files named by a hash of their URL,
 * which the test recomputes. The settings screen stores voice and rate in cet_speech_settings and
 * previews them through a MediaPlayer whose speed the PreviewPlayer shadow remembers. Bars and
 * players opened later pick up both values.
 */
package com.ixdalix.kaoyan.reading;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

import app.cet.async.PassageAudioBar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixdalix.kaoyan.AppTest;
import com.ixdalix.kaoyan.R;
import com.ixdalix.kaoyan.bean.CetFavorite;
import com.ixdalix.kaoyan.ui.cet.CetSpeechSettingsActivity;
import com.ixdalix.kaoyan.ui.cet.MainActivity;
import com.ixdalix.kaoyan.ui.cet.ReadingActivity;
import com.ixdalix.kaoyan.ui.cet.WritingActivity;
import com.ixdalix.kaoyan.util.CetFavoriteStore;
import com.ixdalix.kaoyan.util.CetSpeechPlayer;
import com.ixdalix.kaoyan.util.SpeechManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static com.ixdalix.kaoyan.reading.ReadingTest.READING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Read-aloud from the study screens (recorded clips, the system voice), its bar, and the speech settings. */
@Config(shadows = ReadAloudTest.PreviewPlayer.class)
public class ReadAloudTest extends AppTest {
    /**
     * The passage sentence that the reading tests tap and whose clip they look up in the index.
     */
    public static final String SENTENCE = "These gardens cool the buildings below them in summer.";

    /** Robolectric's MediaPlayer keeps no playback params; a device's does (the settings' preview sets its speed). */
    @Implements(MediaPlayer.class)
    public static class PreviewPlayer extends ShadowMediaPlayer {
        /**
         * Starts at speed 1, so a preview that was never adjusted reads back as normal speed.
         */
        private PlaybackParams params = new PlaybackParams().setSpeed(1f);

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }

    @After
    public void stopSpeech() {
        // CetSpeechPlayer keeps its player in a static field, so speech is stopped after every
        // test to keep one test's playback out of the next.
        CetSpeechPlayer.stopSpeaking();
        idle();
    }

    /** The audio bar that tapping the text shows. */
    public static PassageAudioBar tapText(View root, String text) {
        TextView view = find(root, text);
        view.performClick();
        idle();
        // Walks up from the tapped view and scans each ancestor's children for a visible
        // PassageAudioBar, so the nearest bar sharing an ancestor with the text is returned. The
        // walk ends when a parent is not a ViewGroup.
        for (View v = view; v.getParent() instanceof ViewGroup; v = (View) v.getParent()) {
            ViewGroup parent = (ViewGroup) v.getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) instanceof PassageAudioBar && parent.getChildAt(i).getVisibility() == View.VISIBLE) {
                    return (PassageAudioBar) parent.getChildAt(i);
                }
            }
        }
        // Reached when no ancestor up to the root holds a visible bar.
        throw new AssertionError("no audio bar shows for " + text);
    }

    /**
     * The player the app builds for a clip, caught as soon as the task that builds it has run: the
     * clip plays in real time and is released when it ends.
     */
    private static ExoPlayer player() {
        // Runs main-looper tasks one at a time, so the loop stops right after the task that sets
        // the player and before later tasks can play the clip out and release it.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A wall-clock limit of 15 seconds. The failure message includes the latest toast, which
        // is where the app reports why no player was built.
        long end = System.currentTimeMillis() + 15000;
        while (CetSpeechPlayer.player == null) {
            if (System.currentTimeMillis() > end) {
                fail("no player: " + ShadowToast.getTextOfLatestToast());
            }
            if (!looper.isIdle()) {
                looper.runOneTask();
            } else {
                try {
                    // While the looper has nothing queued, a short sleep leaves time for work off
                    // the main thread, such as fetching the index and audio, to post its result.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return CetSpeechPlayer.player;
    }

    /** Lets the clock run (ExoPlayer works on timed messages) until cond holds. */
    private static void play(String what, BooleanSupplier cond) {
        // At most 1000 rounds, each advancing the main looper's clock by 20 ms, which gives up to
        // 20 simulated seconds. The real 5 ms sleep in each round gives the playback thread time
        // to keep up.
        for (int i = 0; i < 1000 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
        if (!cond.getAsBoolean()) {
            fail("timed out waiting for " + what);
        }
    }

    /** The clip of the text in the app's clip index (cet_sentence_audio), or null. */
    private static JsonObject clip(String voice, String text) {
        // The index key is the voice, a vertical bar and the exact sentence text. The stored value
        // is JSON with the clip's url and its start and end in milliseconds.
        String json = prefs("cet_sentence_audio").getString(voice + "|" + text, null);
        return json == null ? null : new Gson().fromJson(json, JsonObject.class);
    }

    private File cachedAudio(JsonObject clip) throws Exception {
        // SHA-256 of the api base URL followed by the clip's url, written as 64 lowercase hex
        // digits (two per byte from %02x), rebuilds the file name the app caches the audio under.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((api + clip.get("url").getAsString()).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return new File(context().getCacheDir(), "cet_audio_speech_" + hex + ".mp3");
    }

    private static void chooseSpeed(PassageAudioBar bar, int index) {
        bar.speakLabel.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's first text is its title, which confirms that the speed dialog and not
        // another one opened.
        assertEquals("朗读语速", texts(dialogView()).get(0));
        // Item 1 of the speed list is the one the next assertion expects to read 0.75x.
        dialog.getListView().performItemClick(null, index, index);
        idle();
    }

    @Test
    public void aSentenceIsReadFromItsRecordedClip() throws Exception {
        ReadingActivity a = open(ReadingActivity.class, READING, "Passage One").get();
        // With no clip index stored yet, playing fetches it from the server.
        prefs("cet_sentence_audio").edit().clear().commit();
        PassageAudioBar bar = tapText(a.getWindow().getDecorView(), SENTENCE);
        // With nothing chosen yet, the bar shows the normal rate.
        assertEquals("1.0x", bar.speakLabel.getText().toString());
        chooseSpeed(bar, 1);
        assertEquals("0.75x", bar.speakLabel.getText().toString());

        bar.playButton.performClick();
        // The button reports playing as soon as it is clicked, before the player exists.
        assertTrue(bar.playButton.playing);
        ExoPlayer player = player();
        // bf_emma is the voice the index is keyed by here, since no voice has been chosen in
        // settings.
        JsonObject clip = clip("bf_emma", SENTENCE);
        assertNotNull("the clip index was fetched", clip);
        File audio = cachedAudio(clip);
        assertTrue(audio.length() > 0);
        // The player plays the local cached file, not the remote url, clipped from the clip's
        // start to its end and at the 0.75 rate chosen above.
        MediaItem item = player.getCurrentMediaItem();
        assertEquals(Uri.fromFile(audio), item.localConfiguration.uri);
        long start = clip.get("start").getAsLong();
        long end = clip.get("end").getAsLong();
        assertEquals(start + "-" + end,
                item.clippingConfiguration.startPositionMs + "-" + item.clippingConfiguration.endPositionMs);
        assertEquals(0.75f, player.getPlaybackParameters().speed, 0f);

        // Played to the clip's end, the player is released and the bar shows it stopped.
        play("the clip to end", () -> CetSpeechPlayer.player == null);
        // The playback thread may run a little past the end before the release is seen.
        assertTrue(player.getCurrentPosition() + " of " + (end - start), player.getCurrentPosition() > end - start - 100);
        assertFalse(bar.playButton.playing);
    }

    @Test
    public void withoutARecordingTheSystemVoiceReadsTheText() {
        // Robolectric's TextToSpeech reports a language available only after it is added, so
        // adding US English lets the fallback speak.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        WritingActivity a = open(WritingActivity.class, "cet4_2024_12_set1_writing", "范文").get();
        // The server keeps no recording of a writing prompt.
        String prompt = find(a.getWindow().getDecorView(), "Directions:").getText().toString();
        PassageAudioBar bar = tapText(a.getWindow().getDecorView(), "Directions:");
        bar.playButton.performClick();
        // The engine is created when the fallback starts, and the init callback is then fired by
        // hand with SUCCESS.
        waitUntil("the system voice", () -> SpeechManager.engine != null);
        assertEquals("该音频暂不可用，使用系统朗读", ShadowToast.getTextOfLatestToast());
        shadowOf(SpeechManager.engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();

        // The whole prompt text is handed to the engine in US English.
        assertEquals(prompt, shadowOf(SpeechManager.engine).getLastSpokenText());
        assertEquals(Locale.US, shadowOf(SpeechManager.engine).getCurrentLanguage());
        assertFalse("done", bar.playButton.playing);
    }

    @Test
    public void aSystemVoiceWithoutUsEnglishGivesUpAndSaysSo() {
        // No language is added here, so after init US English counts as missing. The app then
        // shows a toast, shuts the engine down and clears SpeechManager.engine.
        WritingActivity a = open(WritingActivity.class, "cet4_2024_12_set1_writing", "范文").get();
        PassageAudioBar bar = tapText(a.getWindow().getDecorView(), "Directions:");
        bar.playButton.performClick();
        waitUntil("the system voice", () -> SpeechManager.engine != null);
        TextToSpeech engine = SpeechManager.engine;
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();

        assertEquals("朗读暂不可用", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(engine).isShutdown());
        assertEquals(null, SpeechManager.engine);
        assertFalse(bar.playButton.playing);
    }

    @Test
    public void theBarKeepsAWordInTheFavourites() {
        ReadingActivity a = open(ReadingActivity.class, READING, "Passage One").get();
        // Switches the passage to the view that lists its words with their phonetics, so the word
        // row can be tapped.
        ReadingTest.tap(a.getWindow().getDecorView(), "精讲");
        PassageAudioBar bar = tapText(a.getWindow().getDecorView(), "rooftop  /ˈruːftɒp/");
        bar.favoriteButton.performClick();
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        CetFavorite kept = CetFavoriteStore.INSTANCE.getActiveFavorites(a).get(0);
        // The favourite joins the passage id, kind reading, type word, the word with its phonetic,
        // and the Chinese gloss.
        assertEquals(READING + " reading word rooftop /ˈruːftɒp/  n. 屋顶（屋顶）",
                kept.getPassageId() + " " + kept.getKind() + " " + kept.getType() + " " + kept.getEn() + " " + kept.getZh());
        assertTrue(bar.favoriteButton.favorited);

        // A second click on the same button removes the favourite and leaves the active list
        // empty.
        bar.favoriteButton.performClick();
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertTrue(CetFavoriteStore.INSTANCE.getActiveFavorites(a).isEmpty());
    }

    @Test
    public void theSettingsVoiceAndSpeedArePreviewedKeptAndUsedForReadingAloud() throws Exception {
        // Every media source reports a 1000 ms duration and no preparation delay, so the settings
        // preview can prepare and play at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(2131230833)).getChildAt(2).performClick();
        // Tab 2 holds the settings entry that opens the speech settings screen.
        waitUntil("我的", () -> shows(main, "朗读设置"));
        click(main, "朗读设置");
        Intent intent = shadowOf(main).getNextStartedActivity();
        CetSpeechSettingsActivity s = Robolectric.buildActivity(CetSpeechSettingsActivity.class, intent).setup().get();
        // The check mark shows the default voice before anything is chosen.
        assertTrue(shows(s, "✓ 英式女声　试听"));

        // Choosing a voice stores its id, moves the check mark and starts that voice's preview
        // from its raw resource.
        click(s, "美式男声");
        assertEquals("am_michael", prefs("cet_speech_settings").getString("voice", null));
        assertTrue(shows(s, "✓ 美式男声　试听"));
        assertTrue(s.player.isPlaying());
        assertEquals(DataSource.toDataSource("android.resource://" + s.getPackageName() + "/" + R.raw.voice_preview_am_michael),
                shadowOf(s.player).getDataSource());
        // The chosen rate is stored as a float and applied to the running preview, whose speed
        // PreviewPlayer keeps.
        ReadingTest.tap(s.getWindow().getDecorView(), "0.75x");
        assertEquals(0.75f, prefs("cet_speech_settings").getFloat("rate", 0), 0f);
        assertEquals(0.75f, s.player.getPlaybackParams().getSpeed(), 0f);

        // A reading screen opened afterwards shows the stored rate on its bar, plays at that
        // speed, and keys the clip index by the chosen voice. The clip url asks the server for
        // that voice.
        ReadingActivity a = open(ReadingActivity.class, READING, "Passage One").get();
        PassageAudioBar bar = tapText(a.getWindow().getDecorView(), SENTENCE);
        assertEquals("0.75x", bar.speakLabel.getText().toString());
        bar.playButton.performClick();
        assertEquals(0.75f, player().getPlaybackParameters().speed, 0f);
        JsonObject clip = clip("am_michael", SENTENCE);
        assertTrue(clip.toString(), clip.get("url").getAsString().contains("voice=am_michael"));
        assertTrue(cachedAudio(clip).isFile());
    }
}
