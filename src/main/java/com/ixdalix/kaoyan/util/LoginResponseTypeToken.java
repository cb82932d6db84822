/*
 * Carries BaseResponse<LoginData> as a Gson TypeToken, so the generic argument survives at
 * runtime.
 */
package com.ixdalix.kaoyan.util;

import com.google.gson.reflect.TypeToken;
import com.ixdalix.kaoyan.bean.BaseResponse;
import com.ixdalix.kaoyan.bean.LoginData;

public final class LoginResponseTypeToken extends TypeToken<BaseResponse<LoginData>> {
}
