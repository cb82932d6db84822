// Stand-in for the carrier one-tap sign-in SDK (com.mobile.auth.gatewayauth, not served by any
// registry): the SDK's result codes that the stand-in reports.
package com.mobile.auth.gatewayauth;

/**
 * Just five of the SDK's many result codes.
 */
public final class ResultCode {
    public static final String CODE_SUCCESS = "600000";
    public static final String CODE_START_AUTHPAGE_SUCCESS = "600001";
    public static final String CODE_ERROR_NO_SIM_FAIL = "600007";
    public static final String CODE_ERROR_NO_MOBILE_NETWORK_FAIL = "600008";
    public static final String CODE_ERROR_USER_CANCEL = "700000";

    private ResultCode() {
    }
}
