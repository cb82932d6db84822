/*
 * Gives every app test one harness. Before each test it points the app at the address
 * StubServer.start returns, clears the app's static singletons, caches and folders, and marks the
 * offered update as skipped. The helpers then drive the app from outside. loginAs and post call
 * the server over HTTP and put tokens in the same preferences the app reads. idle and waitUntil
 * run the main looper so that work posted from background threads lands on screen. find, texts,
 * click and described walk the view tree by visible text or content description. A test's order is
 * startApp, then any loginAs, then building the screen and waiting on it.
 */
package com.ixdalix.kaoyan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.cet.async.ColorPalette;
import app.cet.async.ThemeViews;
import app.session.SessionManager;
import app.session.SessionStoreHolder;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixdalix.kaoyan.util.CetSessionManager;
import com.ixdalix.kaoyan.util.CetSync;
import com.ixdalix.kaoyan.util.PaperRepository;
import com.ixdalix.kaoyan.util.SpeechManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the app runs in Robolectric against the stand-in server (stubs/server),
 * which starts once per test class loader; the app's singletons start fresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Shared by every test loaded by this class loader, so each newPhone call gets a different low
     * part of the number.
     */
    private static final AtomicInteger PHONES = new AtomicInteger();
    /**
     * Base address from StubServer.start; paths such as "member/auth/sms-login" are appended with
     * no separator in between.
     */
    protected String api;

    @Before
    public void startApp() throws Exception {
        // Read again before every test and never cached in a static, so each test uses the address
        // the server reports now.
        api = StubServer.start(0);
        // Static fields outlive a single test, so each piece of app state is cleared by hand here;
        // otherwise a user or session from an earlier test would still be present.
        SessionManager.instance = null;
        SessionStoreHolder.instance = null;
        KaoyanApplication.currentUser = null;
        // A test that switched palettes would otherwise leave every later screen in that palette.
        ThemeViews.currentTheme = ColorPalette.DAY;
        // Both the cached list and the per-paper cache are emptied, so papers are loaded from the
        // server again.
        PaperRepository.INSTANCE.setCachedPaperList(null);
        PaperRepository.INSTANCE.getPaperCache().clear();
        // The system voice's engine state is static: each test starts with none.
        SpeechManager.engine = null;
        SpeechManager.ready = false;
        SpeechManager.pending = null;
        SpeechManager.currentId = null;
        // A sync left running by an earlier test would make CetSync skip this test's.
        java.lang.reflect.Field syncing = CetSync.class.getDeclaredField("syncing");
        syncing.setAccessible(true);
        syncing.set(null, false);
        // Files such as the cached read-aloud audio stay in Robolectric's app folders between tests.
        deleteContents(context().getCacheDir());
        deleteContents(context().getFilesDir());
        // The stand-in server offers version 137; a user who skipped it sees no update dialog over
        // the screens under test (the update tests clear this).
        prefs("app_update_skip").edit().putInt("skipped_version_code", 137).commit();
    }

    /**
     * Depth-first: a folder's children go before the folder itself, because File.delete fails on a
     * non-empty folder. listFiles returns null for a plain file, which ends the recursion.
     */
    private static void deleteContents(java.io.File dir) {
        java.io.File[] files = dir.listFiles();
        if (files != null) {
            for (java.io.File file : files) {
                deleteContents(file);
                file.delete();
            }
        }
    }

    protected static Context context() {
        // The application object Robolectric created for the current test.
        return RuntimeEnvironment.getApplication();
    }

    protected static android.content.SharedPreferences prefs(String name) {
        // The names must match the ones the app uses, for example "token_prefs" and "cet_session".
        return context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** A phone number no other test uses: the server keeps its users for the whole run. */
    protected static String newPhone() {
        // Example: counter 5 and a random draw of 0.1234 give 5 + 123 * 10000 = 1230005, padded to
        // "01230005", so the number is "13901230005". While there are fewer than 10000 calls,
        // different counters can never collide. The largest value, 9990000 plus the counter, still
        // fits in eight digits.
        return String.format("139%08d", PHONES.incrementAndGet() + (int) (Math.random() * 1000) * 10000);
    }

    /** Logs in with an SMS code over the server's own API and keeps the tokens as the login screen does. */
    protected String loginAs(String phone) throws IOException {
        // Scene 1 requests a login code. This call must come first so that StubServer.smsCode has
        // a code for the phone.
        post("member/auth/send-sms-code", "{\"mobile\":\"" + phone + "\",\"scene\":1}", null);
        JsonObject data = post("member/auth/sms-login",
                "{\"mobile\":\"" + phone + "\",\"code\":\"" + StubServer.smsCode(phone) + "\"}", null)
                .getAsJsonObject("data");
        String token = data.get("accessToken").getAsString();
        // Each call gets a fresh random session_id, so two logins for the same phone never share
        // one.
        prefs("token_prefs").edit()
                .putString("token", token)
                .putString("refresh_token", data.get("refreshToken").getAsString())
                .putString("session_id", UUID.randomUUID().toString())
                .commit();
        // Returned so a test can call the server as this user.
        return token;
    }

    /** A JSON call to the stand-in server (tenant 1, Bearer token when given); returns the whole reply. */
    protected JsonObject post(String path, String json, String token) throws IOException {
        // There is no status check. getInputStream throws IOException when the status is 400 or
        // above, so a failed call fails the test instead of returning the error body.
        HttpURLConnection c = (HttpURLConnection) new URL(api + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("tenant-id", "1");
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        // The body is written and the stream closed before the reply is read; reading the reply is
        // what completes the exchange.
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // The whole body is decoded as UTF-8 and parsed; callers pick out "code" or "data".
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        // Runs only tasks due at the looper's current time; the looper clock does not move
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, and lets the app's background work (network, IO) finish, until cond holds. */
    protected static void waitUntil(String what, BooleanSupplier cond) {
        // The deadline is wall-clock time, 15 s, because the app's background threads run in real
        // time and not on the looper's clock.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // The looper runs before every check, so a reply posted by a background thread has
            // reached the views before cond is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop.
                fail("timed out waiting for " + what);
            }
            try {
                // The 20 ms pause gives background threads time to run, which allows about 750
                // rounds before the timeout.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait without failing, and the flag is set again for the
                // caller.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The next screen the activity starts (waiting for the app's background work). */
    protected static Intent started(Activity activity) {
        // peek leaves the intent in place until it exists. get then removes it, so the next call
        // sees the following start.
        waitUntil("a screen to start", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The login screen that the activity started for a result (also taken off its started list). */
    protected static ShadowActivity.IntentForResult loginScreen(Activity activity) {
        waitUntil("the login screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.ixdalix.kaoyan.ui.login.LoginActivity", login.intent.getComponent().getClassName());
        // Robolectric can record the same start on the plain started list as well. filterEquals
        // ignores extras, and a matching entry is dropped so that a later started() call does not
        // return the login screen again.
        Intent same = shadowOf(activity).peekNextStartedActivity();
        if (same != null && same.filterEquals(login.intent)) {
            shadowOf(activity).getNextStartedActivity();
        }
        return login;
    }

    /** The screen openPassage starts for a unit: every way into one (paper detail, type list, history, mistakes) ends there. */
    protected static Intent passageIntent(String passageId, String kind, boolean restore) {
        // A bare Activity serves as the caller, so the test gets the intent openPassage builds
        // without a real screen in the way.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CetSessionManager.INSTANCE.openPassage(from, passageId, kind, "", restore);
        // Returns null if openPassage started nothing.
        return shadowOf(from).getNextStartedActivity();
    }

    /** A study screen opened on a unit of the free paper, once its content is shown. */
    protected static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent, String shown) {
        // setup runs the lifecycle through resume. The unit's content then arrives from background
        // work, hence the wait on its text.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        waitUntil(shown, () -> shows(controller.get(), shown));
        return controller;
    }

    protected static <T extends Activity> ActivityController<T> open(Class<T> screen, String passageId, String shown) {
        // An explicit intent whose only extra is passageId.
        return open(screen, new Intent(context(), screen).putExtra("passageId", passageId), shown);
    }

    /** Every non-empty text shown under root, in layout order. */
    protected static List<String> texts(View root) {
        // Hidden branches add nothing, and children are read in index order.
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their text is collected as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected static List<String> texts(Activity activity) {
        // The decor view covers the whole window, not only the content area.
        return texts(activity.getWindow().getDecorView());
    }

    protected static boolean shows(Activity activity, String text) {
        // The match is on part of a text, so "倍速" finds "倍速 1.25x".
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /** The visible view under root with exactly this content description (icon buttons). */
    protected static View described(View root, String description) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches part of the description and ignores case, and it passes over
        // children that are not visible. The exact check below therefore picks only the view whose
        // whole description is equal.
        root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View v : found) {
            if (description.contentEquals(v.getContentDescription())) {
                return v;
            }
        }
        // Throws instead of returning null, so a missing control fails at the lookup with its
        // name.
        throw new AssertionError("no view described as " + description);
    }

    /** The first visible TextView under root whose text contains the given text, or null. */
    protected static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Pre-order search in child index order: when a text appears twice, the one earlier in the
        // tree is returned.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the text's nearest clickable view (itself or an ancestor), as a tap on it would. */
    protected static void click(View root, String text) {
        TextView view = find(root, text);
        // fail throws, so a null view never reaches the loop below.
        if (view == null) {
            fail("no view shows \"" + text + "\" in " + texts(root));
        }
        View target = view;
        // Climbs to the nearest clickable ancestor. It stops at the top view, whose parent is not
        // a View. If nothing on the way is clickable, the top view gets the click and performClick
        // finds no listener.
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        // The looper runs so that whatever the click posted has happened before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /** The root view of the dialog shown last. */
    protected static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so it must also be showing.
        if (dialog == null || !dialog.isShowing()) {
            fail("no dialog is showing");
        }
        return dialog.getWindow().getDecorView();
    }
}
