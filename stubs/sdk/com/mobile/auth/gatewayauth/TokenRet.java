// Stand-in for the carrier one-tap sign-in SDK (com.mobile.auth.gatewayauth, not served by any
// registry): the parsed token result that TokenResultListener receives as JSON.
package com.mobile.auth.gatewayauth;

import org.json.JSONObject;

/**
 * Only code, msg and token are kept, while the SDK's TokenRet has more fields, such as requestId.
 */
public class TokenRet {
    private String code;
    private String msg;
    private String token;

    public static TokenRet fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            TokenRet ret = new TokenRet();
            ret.code = o.optString("code", null);
            ret.msg = o.optString("msg", null);
            ret.token = o.optString("token", null);
            return ret;
        } catch (Exception e) {
            return null;
        }
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
