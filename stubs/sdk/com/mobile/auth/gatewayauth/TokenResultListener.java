// Stand-in for the carrier one-tap sign-in SDK (com.mobile.auth.gatewayauth, not served by any
// registry): the listener that receives the token result as a JSON string (see TokenRet).
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
