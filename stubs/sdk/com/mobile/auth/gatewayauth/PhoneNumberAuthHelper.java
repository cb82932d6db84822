// Stand-in for the carrier one-tap sign-in SDK's PhoneNumberAuthHelper (com.mobile.auth.gatewayauth is
// not served by any registry, and its carrier service can't be reached here). A sign-in service gets a
// plain stand-in: getLoginToken hands a login token for the phone number given in the system property
// kaoyan.onetap.phone (the stand-in server's one-click login accepts it); with none set it reports the
// SDK's failure 600008 (no mobile network). Results are posted to the main looper, with no auth page.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.UUID;

public class PhoneNumberAuthHelper {
    private volatile TokenResultListener authListener;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.authListener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    /**
     * The secret is ignored here, while the SDK needs it to authenticate the app before any token
     * request.
     */
    public void setAuthSDKInfo(String secretInfo) {
    }

    public void setAuthListener(TokenResultListener listener) {
        this.authListener = listener;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    /**
     * timeout is ignored, and the result is posted at once rather than after a request to the
     * carrier.
     */
    public void getLoginToken(Context context, int timeout) {
        String phone = System.getProperty("kaoyan.onetap.phone");
        boolean ok = phone != null && !phone.isEmpty();
        String ret;
        try {
            JSONObject o = new JSONObject();
            o.put("code", ok ? ResultCode.CODE_SUCCESS : ResultCode.CODE_ERROR_NO_MOBILE_NETWORK_FAIL);
            o.put("msg", ok ? "获取token成功" : "移动网络未开启");
            if (ok) o.put("token", "onetap:" + phone + ":" + UUID.randomUUID());
            ret = o.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            TokenResultListener listener = authListener;
            if (listener == null) return;
            if (ok) listener.onTokenSuccess(ret);
            else listener.onTokenFailed(ret);
        });
    }

    public void quitLoginPage() {
    }
}
