/*
 * Exercises the help rows on the main screen's third tab against the stub server: sending
 * feedback, the contact dialog, the about page with withdrawal of consent, and clearing the audio
 * cache. mineTab builds MainActivity, switches to that tab and waits for its rows. Tests then
 * click rows by their visible text. For rows that open another screen, a test first checks the
 * target class with a peek and then builds that screen from the same queued intent. StubServer
 * keeps the feedback it received, so tests check what actually reached it. Login state,
 * preferences and the cache directory persist from step to step within a test.
 */
package com.ixdalix.kaoyan.update;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import app.cet.async.PassageAudioBar;

import com.ixdalix.kaoyan.AppTest;
import com.ixdalix.kaoyan.R;
import com.ixdalix.kaoyan.bean.FeedbackCreateRequest;
import com.ixdalix.kaoyan.reading.ReadAloudTest;
import com.ixdalix.kaoyan.reading.ReadingTest;
import com.ixdalix.kaoyan.ui.cet.AboutActivity;
import com.ixdalix.kaoyan.ui.cet.FeedbackActivity;
import com.ixdalix.kaoyan.ui.cet.MainActivity;
import com.ixdalix.kaoyan.ui.cet.ReadingActivity;
import com.ixdalix.kaoyan.ui.login.LoginActivity;
import com.ixdalix.kaoyan.ui.policy.PolicyActivity;
import com.ixdalix.kaoyan.ui.tongping.TongpingSplashActivity;
import com.ixdalix.kaoyan.util.CetSpeechPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab's help rows: feedback, contact, about (withdrawing consent), clearing the audio cache. */
public class MineHelpTest extends AppTest {

    private ActivityController<MainActivity> mineTab() {
        // The controller is returned instead of the activity, so the cache test can pause and
        // resume MainActivity around its work on another screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) controller.get().findViewById(2131230833)).getChildAt(2).performClick();
        // The tab's rows appear asynchronously; waiting for the about row lets later clicks find
        // their text.
        waitUntil("the Mine tab", () -> shows(controller.get(), "关于"));
        return controller;
    }

    private static String started(MainActivity main) {
        // peekNextStartedActivity leaves the intent in the queue, so a test can check its class
        // and afterwards still take it with getNextStartedActivity.
        return shadowOf(main).peekNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aLoggedInUserSendsFeedbackWithTypeMessageAndContact() throws IOException {
        // A fresh phone number keeps this user's feedback apart from entries other tests send to
        // the shared stub server.
        String phone = newPhone();
        loginAs(phone);
        MainActivity main = mineTab().get();
        click(main, "意见反馈");
        assertEquals(FeedbackActivity.class.getName(), started(main));
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        click(feedback, "会员支付");
        // The message ends with the phone number, so the request can be picked out below by that
        // suffix among all stored feedback.
        feedback.contentInput.setText("开通后会员未生效 " + phone);
        feedback.contactInput.setText(phone);
        click(feedback, "提交反馈");

        // Submission is asynchronous; the screen finishes after the send, so isFinishing marks
        // completion.
        waitUntil("the feedback is sent", feedback::isFinishing);
        // get() throws when no stored request ends with this phone, which fails the test if
        // nothing was sent.
        FeedbackCreateRequest sent = StubServer.feedback().stream()
                .filter(f -> f.getContent().endsWith(phone)).findFirst().get();
        assertEquals("会员支付", sent.getType());
        assertEquals(phone, sent.getContactMobile());
        assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackNeedsALoginAndAMessage() throws IOException {
        MainActivity main = mineTab().get();
        click(main, "意见反馈");
        // Without a login, the feedback row opens the login screen instead of the feedback screen.
        assertEquals(LoginActivity.class.getName(), started(main));

        loginAs(newPhone());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // A message made only of spaces counts as empty, so it is rejected before anything is
        // sent.
        feedback.contentInput.setText("  ");
        // Counting before the click lets the test prove that the rejected submission never reached
        // the server.
        int before = StubServer.feedback().size();
        click(feedback, "提交反馈");
        assertEquals(feedback.getString(R.string.study_text_feedback_empty_content), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertEquals(before, StubServer.feedback().size());
    }

    @Test
    public void theContactDialogCopiesTheAddress() {
        MainActivity main = mineTab().get();
        click(main, "联系客服");
        assertTrue(find(dialogView(), "support@mail.example") != null);
        click(dialogView(), "复制邮箱");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying the address also closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aboutShowsTheVersionAndAgreementsAndWithdrawingConsentAsksAgainNextLaunch() {
        // Acceptance is stored first, so withdrawing it later has a visible effect.
        prefs("privacy_prefs").edit().putBoolean("privacy_accepted", true).commit();
        MainActivity main = mineTab().get();
        click(main, "关于");
        assertEquals(AboutActivity.class.getName(), started(main));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        assertTrue(shows(about, "版本 1.0.36"));
        click(about, "付费服务协议");
        Intent policy = shadowOf(about).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("type_paid", policy.getStringExtra("extra_policy_type"));

        // Confirming with the withdrawal dialog's positive button clears acceptance and closes the
        // about page.
        click(about, "撤回隐私政策同意");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(prefs("privacy_prefs").getBoolean("privacy_accepted", false));
        assertTrue(about.isFinishing());

        // A fresh splash then reads the cleared flag and shows the agreement dialog again.
        Robolectric.buildActivity(TongpingSplashActivity.class).setup();
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        assertTrue(find(agreement.getWindow().getDecorView(), "《用户协议》和《隐私政策》") != null);
    }

    @Test
    public void clearingTheCacheRemovesTheAudioFilesAndResetsTheBadge() throws IOException {
        // A cache file that is not audio checks that clearing removes only the audio files.
        File other = new File(context().getCacheDir(), "avatar_1.jpg");
        Files.write(other.toPath(), new byte[] {1});
        ActivityController<MainActivity> controller = mineTab();
        MainActivity main = controller.get();
        // No audio is cached yet, so the badge reads zero.
        assertTrue(shows(main, "0 MB"));

        // A sentence read aloud on a study screen caches its audio; back on 我的, the badge shows its size.
        controller.pause();
        ReadingActivity reading = open(ReadingActivity.class, ReadingTest.READING, "Passage One").get();
        PassageAudioBar bar = ReadAloudTest.tapText(reading.getWindow().getDecorView(), ReadAloudTest.SENTENCE);
        bar.playButton.performClick();
        // Playback starts asynchronously; a non-null player shows the sentence's audio was
        // produced.
        waitUntil("the sentence's audio", () -> CetSpeechPlayer.player != null);
        CetSpeechPlayer.stopSpeaking();
        idle();
        // Only files whose names start with cet_audio_speech_ count as cached audio, and exactly
        // one sentence was spoken, so exactly one file is expected.
        File[] audio = context().getCacheDir().listFiles((dir, name) -> name.startsWith("cet_audio_speech_"));
        assertEquals(1, audio.length);
        // The expected badge text is computed the same way the badge is formatted: bytes over
        // 1048576, one decimal, Locale.US. For example, 524288 bytes gives "0.5 MB".
        String size = String.format(Locale.US, "%.1f MB", audio[0].length() / 1048576.0);
        // Resuming MainActivity makes it recompute the badge from the cache directory.
        controller.resume();
        assertTrue(shows(main, size));

        click(main, "清除音频缓存");
        // Clearing deletes the audio file but keeps the avatar file checked on the next line.
        assertFalse(audio[0].exists());
        assertTrue(other.exists());
        assertTrue(shows(main, "0 MB"));
        assertEquals("已清除", ShadowToast.getTextOfLatestToast());

        // The same sentence cached again has the same size as before clearing; the badge shows it.
        controller.pause();
        // The same bar and sentence are reused, so the regenerated file has the same name and size
        // as the deleted one, and the earlier size string matches again.
        bar.playButton.performClick();
        waitUntil("the sentence's audio again", () -> CetSpeechPlayer.player != null);
        CetSpeechPlayer.stopSpeaking();
        idle();
        assertTrue(audio[0].exists());
        controller.resume();
        assertTrue(shows(main, size));
    }
}
