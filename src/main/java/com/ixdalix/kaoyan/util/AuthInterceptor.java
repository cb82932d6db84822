/*
 * Attaches auth data to outgoing requests and recovers from expired tokens, in two modes picked by
 * the constructor argument. Type 0 tags each request with a RequestSession holding the session id
 * it was sent under. Every other type reads that tag after a 401, or after a JSON body with code
 * 401, to decide whether to refresh. It refreshes and retries while holding AuthRepository.lock,
 * so concurrent failures share one refresh. The tag only exists if the type 0 instance handled the
 * request before the retrying instance sees it.
 */
package com.ixdalix.kaoyan.util;

import android.content.Context;

import com.ixdalix.kaoyan.KaoyanApplication;
import com.ixdalix.kaoyan.bean.LoginData;

import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;
import java.io.IOException;
import java.net.HttpURLConnection;
import kotlin.text.StringsKt;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.session.SessionManager;
import app.session.SessionState;

/**
 * Type 0 adds the tenant, the session tag and the bearer token to each request.
 * Any other type retries a request once with a refreshed token after a 401.
 */
public final class AuthInterceptor implements Interceptor {
    /**
     * Selects the mode in intercept: 0 decorates requests, any other value runs the
     * refresh-and-retry path.
     */
    public final int type;

    public AuthInterceptor(int type) {
        this.type = type;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        switch (this.type) {
            case 0: {
                com.bumptech.glide.manager.SessionSingleton managerSingleton = SessionManager.cache;
                Context context = KaoyanApplication.context;
                Context applicationContext = context.getApplicationContext();
                SessionManager sessionManager = managerSingleton.getSessionManager(applicationContext);
                String sessionId = sessionManager.getSessionId();
                String token = sessionManager.getToken();
                Request.Builder builder = chain.request().newBuilder();
                builder.addHeader("tenant-id", "1");
                // Records the session id at send time so the retry path can later tell whether the
                // user's session changed while the call was in flight.
                builder.tag(RequestSession.class, new RequestSession(sessionId));
                Request request;
                // A null or blank token sends the request with no Authorization header rather than
                // an empty bearer value.
                if (token == null || StringsKt.isBlank(token)) {
                    request = builder.build();
                } else {
                    builder.addHeader("Authorization", "Bearer ".concat(token));
                    request = builder.build();
                }
                return chain.proceed(request);
            }
            default: {
                Request request = chain.request();
                Response response = chain.proceed(request);
                String newToken = null;
                boolean unauthorized;
                // Matching the refresh endpoint first prevents a failing refresh from triggering
                // another refresh of itself.
                if (StringsKt.endsWith(request.url().encodedPath(), "/member/auth/refresh-token", false)) {
                    // The refresh call itself is never retried
                    unauthorized = false;
                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    unauthorized = true;
                } else if (response.code() == HttpURLConnection.HTTP_OK) {
                    ResponseBody body = response.body();
                    MediaType contentType;
                    // mediaType is null when there is no body or no content type, and null is not
                    // equal to "audio", so such responses are still scanned.
                    String mediaType = body != null && (contentType = body.contentType()) != null ? contentType.type() : null;
                    if (!Objects.equals(mediaType, "audio")) {
                        // The server may also report an expired token inside a 200 body
                        try {
                            // peekBody buffers the whole body without consuming it, so the caller
                            // can still read the response returned below; audio is excluded so
                            // large streams are not buffered.
                            String text = response.peekBody(Long.MAX_VALUE).string();
                            Pattern pattern = Pattern.compile("\"code\"\\s*:\\s*401");
                            unauthorized = pattern.matcher(text).find();
                        } catch (Exception e) {
                            // Any failure while reading or matching the body counts as not
                            // unauthorized, and the original response is returned.
                            unauthorized = false;
                        }
                    } else {
                        unauthorized = false;
                    }
                } else {
                    unauthorized = false;
                }
                if (unauthorized) {
                    String authorization = request.header("Authorization");
                    String sentToken;
                    if (authorization != null) {
                        // Recovers the raw token the request was sent with, e.g. "Bearer abc "
                        // becomes "abc", for comparison with the stored token.
                        sentToken = StringsKt.trim(StringsKt.removePrefix(authorization, "Bearer ")).toString();
                    } else {
                        sentToken = null;
                    }
                    // Without the session tag, or with a null session id, the 401 response is
                    // returned unchanged and nothing is refreshed or cleared.
                    RequestSession requestSession = request.tag(RequestSession.class);
                    if (requestSession != null) {
                        String sessionKey = requestSession.key;
                        if (sessionKey != null) {
                            com.bumptech.glide.manager.SessionSingleton managerSingleton = SessionManager.cache;
                            Context context = KaoyanApplication.context;
                            Context applicationContext = context.getApplicationContext();
                            SessionManager sessionManager = managerSingleton.getSessionManager(applicationContext);
                            // The shared lock serializes refreshes: the first request refreshes
                            // while the others wait, then they find a changed token on the check
                            // below and reuse it.
                            synchronized (AuthRepository.lock) {
                                // If the session id changed since sending, nothing is refreshed
                                // and newToken stays null, and the clear step below also skips
                                // because its session id check fails.
                                if (Objects.equals(sessionManager.getSessionId(), sessionKey)) {
                                    String latestToken = sessionManager.getToken();
                                    if (latestToken != null && !StringsKt.isBlank(latestToken) && !latestToken.equals(sentToken)) {
                                        // Another request already refreshed the token
                                        newToken = latestToken;
                                    } else {
                                        SessionState tokenStore = sessionManager.getSessionState();
                                        String refreshToken;
                                        synchronized (tokenStore) {
                                            refreshToken = (String) tokenStore.tokenStore.invoke("refresh_token");
                                        }
                                        if (refreshToken != null && !StringsKt.isBlank(refreshToken)) {
                                            // This is a blocking network call made while holding
                                            // the lock, so every other request waiting to refresh
                                            // is delayed for its duration.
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
                            // The stores are cleared only when both the session id and the stored
                            // token still match what this request used, so a newer login or
                            // refresh is never wiped.
                            if (newToken == null || StringsKt.isBlank(newToken)) {
                                // Refresh failed: drop the stored tokens if they still belong to this request
                                Context context1 = KaoyanApplication.context;
                                Context applicationContext1 = context1.getApplicationContext();
                                SessionState currentStore = managerSingleton.getSessionManager(applicationContext1).getSessionState();
                                synchronized (currentStore) {
                                    if (Objects.equals(currentStore.getSessionId(), sessionKey)
                                            && Objects.equals(currentStore.tokenStore.invoke("token"), sentToken)) {
                                        currentStore.clear();
                                    }
                                }
                            } else {
                                // The first response is closed before proceeding again so its
                                // connection and body are released.
                                response.close();
                                Request.Builder builder = request.newBuilder();
                                builder.removeHeader("Authorization");
                                // The old header is removed first so the retried request carries
                                // exactly one Authorization value.
                                builder.addHeader("Authorization", "Bearer " + newToken);
                                // The retried response is returned as is, even if it is another
                                // 401, so each intercept call retries at most once.
                                response = chain.proceed(builder.build());
                            }
                        }
                    }
                }
                return response;
            }
        }
    }
}
