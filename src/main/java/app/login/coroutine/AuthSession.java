/*
 * Turns the SDK's callbacks into one result per request: both listener methods and the timeout
 * feed complete(), which stops the guard and posts a closer chosen from the code. Posting through
 * the main-looper handler lets callbacks from any thread reach the screen, and post()'s activity
 * check is what makes release() final. The session shares activity, helper and pendingHandler
 * across these paths, and release() clears all three.
 */
package app.login.coroutine;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixdalix.kaoyan.ui.login.LoginActivity;
import com.ixdalix.kaoyan.util.ByteFormatter;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.ResultCode;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.TokenRet;

import kotlin.jvm.functions.Function0;

/**
 * The one-tap login session of the login screen around the carrier SDK's PhoneNumberAuthHelper.
 * LoginClickListener (mode 5) stores the SMS fallback handler as pendingHandler, attaches
 * authListener and starts the token request; the first result (token, failure, the user's cancel on
 * the SDK page, or this session's own timeout) goes through complete(), which hands the pending
 * handler once to OneTapResultHandler (token or error code) or ByteFormatter 5 (cancel, back to SMS
 * quietly). All of it runs on the main thread through post().
 */
public final class AuthSession {
    // The SDK key, the same that LoginClickListener checks with Util.isBlocked.
    static final String AUTH_SDK_INFO = "xLk3pnzvUquqonDbH3YeCEGiLE1iElbuwUSY32HCrZeJSvRLZ5e3uHl35CyXMFiblTSUsDVwgz7ja+PQpzbdINMofZjL0WQG51iPJug50R59NF9SeBpapSsEaLilR/bbah59NZkcm9nBcw+47hnFeDEjbT5P4qKObQUcCfAkrR/0uwAh9eQQgKxCPyisDe+oN2Ft7pGiswJAlmxYqYwxYfGvMmVf7LvDkvOAak4D0JspmDyeMY2td7dHIdgRlj9VeCNTEwTraPh0f6QuH4UmO9izkylKCeM880zJjOafu6v=";

    // The SDK's code for a token request that timed out, which OneTapResultHandler words as such.
    static final String CODE_TIMEOUT = "600015";

    // The session's own guard, longer than the 5000 ms the SDK is given, for an SDK that never answers.
    static final long TIMEOUT_MS = 8000L;

    /** The screen the results go to; cleared when it is destroyed, after which results are dropped. */
    public LoginActivity activity;

    /**
     * Null when getInstance threw in the constructor, or after release(); quit() checks for that.
     */
    public PhoneNumberAuthHelper helper;

    /** The handler of the request in flight; taken once by AuthSessionCloser. */
    public SmsFallbackHandler pendingHandler;

    /**
     * Bound to the main looper, so posted closers and the timeout run on the UI thread whatever
     * thread the SDK answers on.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Goes through complete() as if the SDK had reported CODE_TIMEOUT with no token, so it lands
     * in the last branch.
     */
    public final Runnable timeoutTask = () -> complete(CODE_TIMEOUT, null);

    public final TokenResultListener authListener = new TokenResultListener() {
        @Override
        public void onTokenSuccess(String ret) {
            // If fromJson yields null, code and token are both null and complete() takes its last
            // branch.
            TokenRet tokenRet = TokenRet.fromJson(ret);
            String code = tokenRet != null ? tokenRet.getCode() : null;
            // The SDK's own page has opened: the user decides there, so the timeout stops.
            if (ResultCode.CODE_START_AUTHPAGE_SUCCESS.equals(code)) {
                handler.removeCallbacks(timeoutTask);
                return;
            }
            complete(code, tokenRet != null ? tokenRet.getToken() : null);
        }

        @Override
        public void onTokenFailed(String ret) {
            TokenRet tokenRet = TokenRet.fromJson(ret);
            complete(tokenRet != null ? tokenRet.getCode() : null, null);
        }
    };

    public AuthSession(LoginActivity activity) {
        this.activity = activity;
        // A helper that cannot be made stays null, and the click then falls back to SMS login.
        try {
            // authListener is a field initializer, so it already exists when the constructor
            // passes it here.
            PhoneNumberAuthHelper authHelper = PhoneNumberAuthHelper.getInstance(activity.getApplicationContext(), authListener);
            authHelper.setAuthSDKInfo(AUTH_SDK_INFO);
            this.helper = authHelper;
        } catch (Throwable th) {
            Log.e("OneClickLogin", "PhoneNumberAuthHelper 初始化失败: ".concat(th.getClass().getSimpleName()));
            this.helper = null;
        }
    }

    /** Runs the action on the main thread, unless the screen has gone. */
    public final void post(Function0 action) {
        // The activity is checked when the message runs, not when it is posted, so an action
        // queued before release() is dropped.
        handler.post(() -> {
            if (activity != null) {
                action.invoke();
            }
        });
    }

    public final void startTimeout() {
        // Removing first makes a repeat call restart the 8000 ms window instead of queueing a
        // second timeout.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, TIMEOUT_MS);
    }

    /**
     * The result of the request: a success with a token starts the server login (the SDK page
     * stays until close()); the user's cancel switches to SMS quietly; anything else goes to SMS
     * with a hint for the code. May be called from any thread, more than once: only the first
     * result reaches the pending handler.
     */
    public final void complete(String code, String token) {
        // Whichever result arrives first also stops the guard, so a real answer is not followed by
        // a timeout result.
        handler.removeCallbacks(timeoutTask);
        AuthSessionCloser closer;
        // Success needs both the success code and a non-empty token; a success code with an empty
        // token falls to the last branch and is reported with that code.
        if (ResultCode.CODE_SUCCESS.equals(code) && token != null && !token.isEmpty()) {
            closer = new AuthSessionCloser(this, false, new OneTapResultHandler(token, 0));
        } else if (ResultCode.CODE_ERROR_USER_CANCEL.equals(code)) {
            closer = new AuthSessionCloser(this, true, new ByteFormatter(5));
        } else {
            closer = new AuthSessionCloser(this, true, new OneTapResultHandler(code, 1));
        }
        post(closer);
    }

    /** Ends the request after the server login (OneClickLoginFlow): the SDK page is closed. */
    public final void close() {
        handler.removeCallbacks(timeoutTask);
        quit();
    }

    /**
     * Closes the SDK's page if a helper exists; a failure there is only logged, so close() and
     * release() never throw from it.
     */
    public final void quit() {
        PhoneNumberAuthHelper authHelper = this.helper;
        if (authHelper != null) {
            try {
                authHelper.quitLoginPage();
            } catch (Throwable th) {
                Log.w("OneClickLogin", "quitLoginPage 失败: ".concat(th.getClass().getSimpleName()));
            }
        }
    }

    /** The screen is destroyed: nothing pending runs any more, and the SDK page is closed. */
    public final void release() {
        // Passing null removes every queued callback on this handler, both the timeout and any
        // closer not yet run.
        handler.removeCallbacksAndMessages(null);
        pendingHandler = null;
        // With activity cleared, any SDK callback arriving after this still reaches complete(),
        // but its closer is dropped in post().
        activity = null;
        quit();
        helper = null;
    }
}
