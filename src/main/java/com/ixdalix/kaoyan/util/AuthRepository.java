/*
 * Holds three lazily built objects created by ServiceFactory with kinds 0, 1 and 2. It also holds
 * the lock that AuthInterceptor takes around token refresh. refreshToken POSTs an empty JSON body
 * with the refresh token as a query parameter through plainClient and parses the reply with the
 * shared Gson instance.
 */
package com.ixdalix.kaoyan.util;

import com.ixdalix.kaoyan.bean.BaseResponse;
import com.ixdalix.kaoyan.bean.LoginData;

import java.lang.reflect.Type;

import api.ApiService;
import com.google.gson.Gson;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.io.CloseableKt;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class AuthRepository {

    public static final Lazy plainClient = LazyKt.lazy(new ServiceFactory(0));

    public static final Lazy authClient = LazyKt.lazy(new ServiceFactory(1));

    public static final Lazy apiService = LazyKt.lazy(new ServiceFactory(2));

    /**
     * Monitor that AuthInterceptor holds while it checks the stored token and calls refreshToken.
     */
    public static final Object lock = new Object();

    public static final Gson gson = new Gson();

    public static ApiService getApiService() {
        Object obj = apiService.getValue();
        return (ApiService) obj;
    }

    /** Exchanges the refresh token synchronously; returns null on any failure. */
    public static LoginData refreshToken(String currentRefreshToken) {
        String bodyStr;
        try {
            // The base URL comes from the "kaoyan.api" system property or the built-in default. A
            // malformed result makes HttpUrl.get throw, which the outer catch turns into null.
            HttpUrl.Builder queryBuilder = HttpUrl.get(System.getProperty("kaoyan.api", "https://api.example/app-api/") + "member/auth/refresh-token").newBuilder();
            queryBuilder.addQueryParameter("refreshToken", currentRefreshToken);
            HttpUrl url = queryBuilder.build();
            MediaType mediaType = MediaType.get("application/json; charset=UTF-8");
            byte[] content = new byte[0];
            RequestBody requestBody = RequestBody.create(content, mediaType);
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.addHeader("tenant-id", "1");
            builder.post(requestBody);
            Request request = builder.build();
            OkHttpClient client = (OkHttpClient) plainClient.getValue();
            Response response = client.newCall(request).execute();
            try {
                ResponseBody body = response.body();
                // The body is read in full before the status check, and a missing body becomes an
                // empty string.
                if (body == null || (bodyStr = body.string()) == null) {
                    bodyStr = "";
                }
                if (!response.isSuccessful()) {
                    response.close();
                    return null;
                }
                Type type = new LoginResponseTypeToken().getType();
                BaseResponse baseResponse = (BaseResponse) gson.fromJson(bodyStr, type);
                // Only code 0 yields data; any other code returns null. For an empty body Gson
                // returns null, so getCode throws and the outer catch returns null.
                LoginData loginData = baseResponse.getCode() == 0 ? (LoginData) baseResponse.getData() : null;
                response.close();
                return loginData;
            } catch (Throwable th) {
                // Closes the response, keeping the original throwable as primary, then rethrows so
                // the outer catch can return null for exceptions.
                CloseableKt.closeFinally(response, th);
                throw th;
            }
        } catch (Exception unused) {
            return null;
        }
    }
}
