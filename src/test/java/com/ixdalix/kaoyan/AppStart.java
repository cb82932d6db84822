/*
 * Drives the app's first-run screens under Robolectric and prints what each one shows; both tests
 * share run and differ only in whether shoot writes images. run builds the splash activity, calls
 * idle, takes the latest dialog as the agreement and clicks its positive button. It then follows
 * each started Intent with next to build the following activity, clicks the intro's "开始学习" text,
 * and waits until the main screen shows "历年套卷". idle, click, waitUntil, shows, texts, prefs and
 * api come from AppTest.
 */
package com.ixdalix.kaoyan;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.ixdalix.kaoyan.ui.tongping.TongpingSplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README), not a test: runs the app in Robolectric, its host here, against the
 * stand-in server, from the launcher activity through the app's own start, as a first-time user
 * would go: the splash with the agreement dialog, 同意, the intro, 开始学习, the main screen. It
 * prints the texts of each screen; {@link #withScreenshots} also writes PNGs under target/start/
 * (Robolectric's native graphics load on x86_64 only).
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTest {

    /** A first-time user has skipped no update: the automatic check on the main screen runs as is. */
    @org.junit.Before
    public void noSkippedUpdate() {
        // commit() writes synchronously, so the clear has finished before any activity reads these
        // preferences.
        prefs("app_update_skip").edit().clear().commit();
    }

    @Test
    public void texts() throws IOException {
        run(false);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void withScreenshots() throws IOException {
        run(true);
    }

    private void run(boolean screenshots) throws IOException {
        System.out.println("Stand-in server: " + api);
        TongpingSplashActivity splash = Robolectric.buildActivity(TongpingSplashActivity.class).setup().get();
        idle();
        // The cast throws ClassCastException if the most recently shown dialog is not an
        // AlertDialog.
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        print("Splash, with the agreement dialog", splash, agreement);
        shoot(screenshots, "splash", splash, agreement);

        // The click may post work to the main looper, so idle runs before the next started
        // activity is looked up.
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Activity intro = next(splash);
        print("First-run intro", intro, null);
        shoot(screenshots, "intro", intro, null);

        click(intro, "开始学习");
        Activity main = next(intro);
        waitUntil("the main screen's data", () -> shows(main, "历年套卷"));
        Dialog update = ShadowDialog.getLatestDialog();
        // The latest dialog counts as the update dialog only if it is showing and is not the
        // agreement, which is still the latest dialog when no update dialog appeared.
        update = update != null && update.isShowing() && update != agreement ? update : null;
        print("Main screen (学习 / 真题 / 我的)" + (update != null ? ", with the update check's dialog" : ""), main, update);
        shoot(screenshots, "main", main, update);
    }

    /** Starts the activity that the given one started, as the system would. */
    private static Activity next(Activity from) {
        // getNextStartedActivity removes the recorded Intent and returns null when nothing was
        // started; classOf then throws NullPointerException.
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(android.content.Intent intent) {
        try {
            // Only an explicit Intent carries a component whose class name can be loaded here.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(String title, Activity activity, Dialog dialog) {
        System.out.println("\n=== " + title + " (" + activity.getClass().getSimpleName() + ")");
        for (String text : texts(activity)) {
            // Multi-line texts keep the two-space indent on every line.
            System.out.println("  " + text.replace("\n", "\n  "));
        }
        if (dialog != null) {
            System.out.println("  --- dialog");
            for (String text : texts(dialog.getWindow().getDecorView())) {
                System.out.println("  " + text.replace("\n", "\n  "));
            }
        }
    }

    /** Draws the activity's window, and the dialog's window over it, into target/start/<name>.png. */
    private static void shoot(boolean screenshots, String name, Activity activity, Dialog dialog) throws IOException {
        if (!screenshots) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        // 720 x 1280 px matches the configured 360 x 640 dp at xhdpi, where one dp equals two
        // pixels.
        int width = 720;
        int height = 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        layout(root, width, height);
        root.draw(canvas);
        if (dialog != null) {
            // A translucent black wash, alpha 96 of 255, dims the activity behind the dialog.
            canvas.drawColor(Color.argb(96, 0, 0, 0));
            View window = dialog.getWindow().getDecorView();
            // The dialog is measured 80 px narrower than the screen and at most the screen's
            // height. It is then drawn 40 px in from the left and centred vertically; a 400 px
            // tall dialog, for example, moves down (1280 - 400) / 2 = 440.
            window.measure(View.MeasureSpec.makeMeasureSpec(width - 80, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            canvas.translate(40, Math.max(0, (height - window.getMeasuredHeight()) / 2f));
            window.draw(canvas);
        }
        File file = new File("target/start/" + name + ".png");
        // mkdirs creates target/start on first use; its result is ignored because the directory
        // may already exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (screenshot: " + file + ")");
        // idleFor(Duration.ZERO) runs the main-looper tasks already due, such as any posted while
        // drawing, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ZERO);
    }

    private static void layout(View root, int width, int height) {
        // EXACTLY specs force the root to the full bitmap size, whatever its own layout parameters
        // say.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
    }
}
