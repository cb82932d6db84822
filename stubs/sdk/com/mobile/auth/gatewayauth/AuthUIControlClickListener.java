// Stand-in for the carrier one-tap sign-in SDK (com.mobile.auth.gatewayauth, not served by any
// registry): clicks on the SDK's authorisation page (the stand-in shows none, so it never calls it).
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
