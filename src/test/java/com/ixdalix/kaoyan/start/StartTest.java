/*
 * Drives the app's first launch under Robolectric. The splash shows an agreement dialog until
 * acceptance is stored in privacy_prefs, then hands off to the onboarding intro, and the intro
 * hands off to the tabbed main screen once its own done flag is set. Each test builds real
 * activities, clicks their buttons or text spans, and runs the main looper with idle() or idleFor.
 * It reads the next started Intent from the shadow rather than letting it launch, then builds the
 * target activity from that Intent by hand. Preferences and the latest dialog carry over between
 * the steps of one test, so the steps must run in order.
 */
package com.ixdalix.kaoyan.start;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.ixdalix.kaoyan.AppTest;
import com.ixdalix.kaoyan.ui.cet.CetOnboardingActivity;
import com.ixdalix.kaoyan.ui.cet.MainActivity;
import com.ixdalix.kaoyan.ui.policy.PolicyActivity;
import com.ixdalix.kaoyan.ui.tongping.TongpingSplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash, agreement, policy pages, first-run intro, main tabs. */
public class StartTest extends AppTest {

    /**
     * setup() runs onCreate, onStart and onResume, so any dialog the splash shows on launch is
     * already recorded as the latest dialog when this returns.
     */
    private TongpingSplashActivity splash() {
        return Robolectric.buildActivity(TongpingSplashActivity.class).setup().get();
    }

    private static AlertDialog agreement() {
        // Only the most recently shown dialog is read, so callers use this right after the step
        // expected to open one; it fails if there is none or if that dialog was already dismissed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("the agreement dialog shows", dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void acceptingTheAgreementStoresItAndGoesOnToTheIntro() {
        TongpingSplashActivity activity = splash();
        AlertDialog dialog = agreement();
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("《用户协议》和《隐私政策》"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click handler may post work to the main looper; idle() runs it before the stored
        // preference and the started activity are checked.
        idle();

        // The default of false makes this fail when the key was never written at all.
        assertTrue(prefs("privacy_prefs").getBoolean("privacy_accepted", false));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CetOnboardingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void decliningAsksAgainAndExitLeavesTheApp() {
        TongpingSplashActivity activity = splash();
        // Declining does not finish the splash; it opens a second dialog, which is read again
        // through agreement().
        agreement().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        AlertDialog second = agreement();
        // The second dialog's negative button carries the quit-the-app label, which tells it apart
        // from the first dialog.
        assertEquals("退出应用", second.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertTrue(activity.isFinishing());
        // Exiting must leave acceptance unstored, so the next launch asks again.
        assertFalse(prefs("privacy_prefs").getBoolean("privacy_accepted", false));
    }

    @Test
    public void aLinkOpensItsPolicyPageWhoseBackButtonClosesIt() {
        TongpingSplashActivity activity = splash();
        TextView message = agreement().findViewById(android.R.id.message);
        Spanned text = (Spanned) message.getText();
        // Collects every clickable span across the whole message. There are exactly two, in text
        // order, so index 0 is the user agreement link and index 1 the privacy policy link.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The span is called directly, because a click on the TextView carries no touch position
        // to pick a span.
        links[1].onClick(message);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("type_privacy", intent.getStringExtra("extra_policy_type"));
        // The policy page is built from the started intent, so it receives the same
        // extra_policy_type value.
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, intent).setup().get();
        assertTrue(shows(policy, "隐私政策"));
        policy.findViewById(com.ixdalix.kaoyan.R.id.iv_policy_back).performClick();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void aLaterLaunchShowsTheIntroOnceThenTheMainScreen() {
        // commit() writes synchronously, so the splash built next already reads acceptance and
        // shows no dialog.
        prefs("privacy_prefs").edit().putBoolean("privacy_accepted", true).commit();
        TongpingSplashActivity activity = splash();
        assertEquals(null, ShadowDialog.getLatestDialog());
        // Advances the paused main looper clock by 1300 ms so the splash's delayed hand-off runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(CetOnboardingActivity.class.getName(), intro.getComponent().getClassName());

        CetOnboardingActivity onboarding = Robolectric.buildActivity(CetOnboardingActivity.class, intro).setup().get();
        click(onboarding, "开始学习");
        // The intro's button stores done in cet_onboarding; the second splash below reads it and
        // skips the intro.
        assertTrue(prefs("cet_onboarding").getBoolean("done", false));
        assertEquals(MainActivity.class.getName(),
                shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());

        TongpingSplashActivity again = splash();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTabsSwitchThePagesAndBackTwiceLeaves() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ViewPager2 pager = main.findViewById(2131231161);
        // The first page loads its content asynchronously, so this polls until the
        // practice-by-type text appears.
        waitUntil("the practice tab", () -> shows(main, "按题型练习"));

        android.view.ViewGroup nav = main.findViewById(2131230833);
        // The navigation group's children are in page order: child 1 moves the pager to page 1 and
        // child 2 to page 2.
        nav.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(shows(main, "真题"));
        waitUntil("the paper list", () -> shows(main, "四级模拟卷 2024年12月 第1套"));

        nav.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(shows(main, "点击登录"));

        // The first back press only arms the exit and leaves the activity running; the second one
        // finishes it.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(main.isFinishing());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }
}
