/*
 * Helpers shared by the paper and practice tests on top of AppTest. They assert which screen an
 * activity started, answer the login screen the way a real login would, reach the view of a
 * main-screen tab, take the server down for one step, and run Kotlin suspend functions from Java.
 */
package com.ixdalix.kaoyan.papers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixdalix.kaoyan.AppTest;

import java.io.IOException;
import java.net.URI;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the paper and practice tests share: the screens each step starts, and a server that is away. */
abstract class PapersBase extends AppTest {

    /** The next screen the activity starts, which must be the given one. */
    static Intent started(Activity activity, Class<?> screen) {
        Intent intent = started(activity);
        // Compares class names, so a wrong screen fails with both names shown.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The login screen was started for a result: a new user logs in and it answers RESULT_OK. */
    void logInAsTheLoginScreenWould(Activity activity) throws IOException {
        Intent login = loginScreen(activity).intent;
        // The new user is logged in before RESULT_OK is delivered, so the screen's result handler
        // finds a session when it runs.
        loginAs(newPhone());
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());
    }

    /** The view of one page of the main screen (0 学习, 1 真题, 2 我的). */
    static View page(FragmentActivity main, int index) {
        // ViewPager2's FragmentStateAdapter tags its fragments "f" plus their position.
        // requireView throws if that page has not been created yet.
        return main.getSupportFragmentManager().findFragmentByTag("f" + index).requireView();
    }

    /** Runs step while the stand-in server can't be reached, then brings it back on its port. */
    void whileTheServerIsAway(Runnable step) throws IOException {
        // The port is taken from the api base URL, so the server comes back exactly where the app
        // still points.
        int port = URI.create(api).getPort();
        StubServer.stop();
        try {
            step.run();
        } finally {
            // The finally block restarts the server even if the step throws, so later tests find
            // it running.
            StubServer.start(port);
        }
    }

    /** Runs a suspend call to its end. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T await(Function1<Continuation, Object> call) {
        try {
            // runBlocking drives the suspend call on the test thread. The lambda hands its own
            // continuation to the call so that the call can suspend and resume inside it, and its
            // result becomes the return value.
            return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, cont) -> call.invoke((Continuation) cont));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
