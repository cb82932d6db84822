package com.ixdalix.kaoyan.util;

import com.ixdalix.kaoyan.bean.BaseResponse;
import com.ixdalix.kaoyan.bean.LoginData;

import java.lang.reflect.Type;

import api.ApiService;

public abstract class AuthRepository {

    public static final t3.e_2 okHttpClient = new t3.e_2(new ServiceFactory(0));

    public static final t3.e_2 refreshClient = new t3.e_2(new ServiceFactory(1));

    public static final t3.e_2 apiService = new t3.e_2(new ServiceFactory(2));

    /**
     * AuthInterceptor holds this for the whole check-and-refresh, so token refreshes never run
     * concurrently.
     */
    public static final Object lock = new Object();

    public static final P2.m_2 gson = new P2.m_2();

    public static ApiService getApiService() {
        Object obj = apiService.a();
        return (ApiService) obj;
    }

    /** Exchanges the refresh token synchronously; returns null on any failure. */
    public static LoginData refreshToken(String currentRefreshToken) {
        String bodyStr;
        try {
            U3.q_2 urlBuilder = new U3.q_2();
            // The refresh token is sent as a query parameter, and the POST body is empty.
            urlBuilder.d(null, System.getProperty("kaoyan.api", "https://api.example/app-api/") + "member/auth/refresh-token");
            U3.q_2 queryBuilder = urlBuilder.b().f();
            queryBuilder.a("refreshToken", currentRefreshToken);
            U3.r_2 url = queryBuilder.b();
            U3.t_2 mediaType = c4.d_2.v("application/json; charset=UTF-8");
            byte[] content = new byte[0];
            V3.b_2.c(0L, 0, 0);
            U3.A_2 requestBody = new U3.A_2(mediaType, 0, content);
            D1.i_2 builder = new D1.i_2(2);
            builder.b = url;
            builder.b("tenant-id", "1");
            builder.p("POST", requestBody);
            l4.d_2 request = builder.e();
            U3.x_2 client = (U3.x_2) okHttpClient.a();
            U3.D_2 response = new Y3.j_2(client, request).d();
            try {
                U3.G_2 body = response.g;
                if (body == null || (bodyStr = body.m()) == null) {
                    bodyStr = "";
                }
                // Any non-success status yields null. The body has already been read into a string
                // by this point.
                if (!response.b()) {
                    response.close();
                    return null;
                }
                Type type = new RetrofitClient$requestRefreshToken$1$type$1().getType();
                BaseResponse baseResponse = (BaseResponse) gson.d(bodyStr, type);
                // Only business code 0 yields data. A null parse result throws and is caught
                // below, which also gives null.
                LoginData loginData = baseResponse.getCode() == 0 ? (LoginData) baseResponse.getData() : null;
                response.close();
                return loginData;
            } catch (Throwable th) {
                b0.d_2.m(response, th);
                throw th;
            }
        } catch (Exception unused) {
            return null;
        }
    }
}
