package com.ixdalix.kaoyan.util;

import android.content.Context;

import com.ixdalix.kaoyan.KaoyanApplication;
import com.ixdalix.kaoyan.bean.LoginData;

import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import app.session.SessionManager;
import app.session.SessionState;

/**
 * Type 0 adds the tenant, the session tag and the bearer token to each request.
 * Any other type retries a request once with a refreshed token after a 401.
 */
public final class AuthInterceptor implements U3.s_2 {
    public final int type;

    public AuthInterceptor(int type) {
        this.type = type;
    }

    /**
     * Type 0 only decorates the request. Any other type may send it twice and closes the first
     * response before the retry.
     */
    @Override
    public final U3.D_2 a(Z3.f chain) {
        switch (this.type) {
            case 0: {
                com.bumptech.glide.manager.d_2 sessionCompanion = SessionManager.cache;
                Context context = KaoyanApplication.context;
                Context applicationContext = context.getApplicationContext();
                SessionManager sessionManager = sessionCompanion.u(applicationContext);
                String sessionId = sessionManager.getSessionId();
                String token = sessionManager.getToken();
                D1.i_2 builder = chain.e.s();
                builder.b("tenant-id", "1");
                // The session id travels as a request tag. The retry path can then tell whether
                // the stored tokens still belong to the session that sent this request.
                builder.t(RequestSession.class, new RequestSession(sessionId));
                l4.d_2 request;
                // Without a usable token, the request goes out with only the tenant header and the
                // session tag.
                if (token == null || N3.g.g0(token)) {
                    request = builder.e();
                } else {
                    builder.b("Authorization", "Bearer ".concat(token));
                    request = builder.e();
                }
                return chain.b(request);
            }
            default: {
                l4.d_2 request = chain.e;
                U3.D_2 response = chain.b(request);
                String newToken = null;
                boolean unauthorized;
                if (N3.g.a0(((U3.r_2) request.b).b(), "/member/auth/refresh-token")) {
                    // The refresh call itself is never retried
                    unauthorized = false;
                } else if (response.d == 401) {
                    unauthorized = true;
                } else if (response.d == 200) {
                    U3.G_2 body = response.g;
                    U3.t_2 contentType;
                    String mediaType = body != null && (contentType = body.d()) != null ? contentType.b : null;
                    // Audio bodies are never read. For other 200 responses the body text is
                    // searched for a "code": 401 field, and any read failure counts as authorized.
                    if (!Objects.equals(mediaType, "audio")) {
                        // The server may also report an expired token inside a 200 body
                        try {
                            String text = response.l().m();
                            Pattern pattern = Pattern.compile("\"code\"\\s*:\\s*401");
                            unauthorized = pattern.matcher(text).find();
                        } catch (Exception e) {
                            unauthorized = false;
                        }
                    } else {
                        unauthorized = false;
                    }
                } else {
                    unauthorized = false;
                }
                if (unauthorized) {
                    // This is the token the request actually sent, with the "Bearer " prefix
                    // removed. It is compared with the stored token to detect a refresh done by
                    // another request.
                    String authorization = ((U3.p_2) request.d).a("Authorization");
                    String sentToken;
                    if (authorization != null) {
                        sentToken = N3.g.r0(N3.g.k0(authorization, "Bearer ")).toString();
                    } else {
                        sentToken = null;
                    }
                    // A request that lacks the session tag, or whose tag holds a null key, gets
                    // its first response back unchanged.
                    RequestSession requestSession = RequestSession.class.cast(((Map) request.f).get(RequestSession.class));
                    if (requestSession != null) {
                        String sessionKey = requestSession.key;
                        if (sessionKey != null) {
                            com.bumptech.glide.manager.d_2 sessionCompanion = SessionManager.cache;
                            Context context = KaoyanApplication.context;
                            Context applicationContext = context.getApplicationContext();
                            SessionManager sessionManager = sessionCompanion.u(applicationContext);
                            // One shared lock covers the whole check and refresh. Concurrent 401s
                            // that sent the same token trigger one refresh, and later ones reuse
                            // the stored result.
                            synchronized (AuthRepository.lock) {
                                // If the session changed while this request was in flight, there
                                // is no refresh and no retry.
                                if (Objects.equals(sessionManager.getSessionId(), sessionKey)) {
                                    String latestToken = sessionManager.getToken();
                                    if (latestToken != null && !N3.g.g0(latestToken) && !latestToken.equals(sentToken)) {
                                        // Another request already refreshed the token
                                        newToken = latestToken;
                                    } else {
                                        SessionState tokenStore = sessionManager.getSessionState();
                                        String refreshToken;
                                        synchronized (tokenStore) {
                                            refreshToken = (String) tokenStore.tokenStore.invoke("refresh_token");
                                        }
                                        if (refreshToken != null && !N3.g.g0(refreshToken)) {
                                            LoginData data = AuthRepository.refreshToken(refreshToken);
                                            // The new access token is used only when saveTokens
                                            // accepts it for this session key.
                                            if (data != null
                                                    && sessionManager.saveTokens(sessionKey, data.getAccessToken(), data.getRefreshToken())) {
                                                newToken = data.getAccessToken();
                                            }
                                        }
                                    }
                                }
                            }
                            if (newToken == null || N3.g.g0(newToken)) {
                                // Refresh failed: drop the stored tokens if they still belong to this request
                                Context context1 = KaoyanApplication.context;
                                Context applicationContext1 = context1.getApplicationContext();
                                SessionState currentStore = sessionCompanion.u(applicationContext1).getSessionState();
                                synchronized (currentStore) {
                                    // Tokens are cleared only if neither the session nor the token
                                    // changed since this request, so a newer login is not wiped.
                                    if (Objects.equals(currentStore.getSessionId(), sessionKey)
                                            && Objects.equals(currentStore.tokenStore.invoke("token"), sentToken)) {
                                        currentStore.clear();
                                    }
                                }
                            } else {
                                // The retry goes out once with a replaced Authorization header.
                                // Its response is returned as is, without another unauthorized
                                // check.
                                response.close();
                                D1.i_2 builder = request.s();
                                ((U3.o_2) builder.d).p("Authorization");
                                builder.b("Authorization", "Bearer " + newToken);
                                response = chain.b(builder.e());
                            }
                        }
                    }
                }
                return response;
            }
        }
    }
}
