/*
 * Function0 that builds one object per kind each time it is invoked. Kind 0 builds a plain OkHttp
 * client, kind 1 a client with two AuthInterceptor stages, kind 2 the Retrofit ApiService proxy,
 * and any other kind the list of three main tab fragments. Kind 2 does not use the clients built
 * here; it takes its client from AuthRepository.authClient. Every call creates new objects, so
 * keeping a single shared instance is left to the caller.
 */
package com.ixdalix.kaoyan.util;

import com.ixdalix.kaoyan.ui.cet.MainActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import api.ApiService;
import app.cet.async.CetPaperListFragment;
import app.cet.async.MineFragment;
import app.cet.async.PracticeHomeFragment;
import androidx.fragment.app.Fragment;
import com.google.gson.Gson;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import java.util.List;

// Lazy initializers for the HTTP clients, the API service and the main tabs.
public final class ServiceFactory implements Function0 {
    /**
     * Chooses the branch in invoke.
     */
    public final int kind;

    public ServiceFactory(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                TimeUnit unit = TimeUnit.SECONDS;
                // The two timeout lengths were lost; 15 s to connect and 30 s to read are chosen.
                builder.connectTimeout(15, unit);
                builder.readTimeout(30, unit);
                return builder.build();
            }
            case 1: {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                AuthInterceptor interceptor = new AuthInterceptor(0);
                List interceptors = builder.interceptors();
                // Interceptors run in list order, so AuthInterceptor(0) sees each request before
                // AuthInterceptor(1).
                interceptors.add(interceptor);
                interceptors.add(new AuthInterceptor(1));
                TimeUnit unit = TimeUnit.SECONDS;
                // Same lost timeouts as kind 0.
                builder.connectTimeout(15, unit);
                builder.readTimeout(30, unit);
                return builder.build();
            }
            case 2: {
                ArrayList converterFactories = new ArrayList<>();
                ArrayList callAdapterFactories = new ArrayList<>();
                // The API client is AuthRepository.authClient rather than one built here.
                OkHttpClient client = (OkHttpClient) AuthRepository.authClient.getValue();
                Objects.requireNonNull(client, "client == null");
                // The kaoyan.api system property overrides the default base URL. HttpUrl.get
                // throws IllegalArgumentException on a malformed value.
                HttpUrl baseUrl = HttpUrl.get(System.getProperty("kaoyan.api", "https://api.service.example/app-api/"));
                List pathSegments = baseUrl.pathSegments();
                // A trailing slash leaves an empty last path segment. ".../app-api/" gives
                // ["app-api", ""] and passes, while ".../app-api" gives ["app-api"] and is
                // rejected, because relative endpoint paths would otherwise resolve against the
                // parent path.
                if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
                    throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
                }
                Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(client)
                        .addConverterFactory(GsonConverterFactory.create(new Gson())).build();
                if (!ApiService.class.isInterface()) {
                    throw new IllegalArgumentException("API declarations must be interfaces.");
                }
                // Breadth-first walk over ApiService and every interface it extends. Any generic
                // interface fails here, before a proxy is made.
                ArrayDeque deque = new ArrayDeque<>(1);
                deque.add(ApiService.class);
                while (!deque.isEmpty()) {
                    Class type = (Class) deque.removeFirst();
                    if (type.getTypeParameters().length != 0) {
                        StringBuilder message = new StringBuilder("Type parameters are unsupported on ");
                        message.append(type.getName());
                        if (type != ApiService.class) {
                            message.append(" which is an interface of ");
                            message.append(ApiService.class.getName());
                        }
                        throw new IllegalArgumentException(message.toString());
                    }
                    Collections.addAll(deque, type.getInterfaces());
                }
                // Every call on the returned proxy is handled by this retrofit instance.
                return retrofit.create(ApiService.class);
            }
            default: {
                int defaultTab = MainActivity.DEFAULT_TAB;
                // The list index matches the tab position, in the order the fragments are listed.
                return ArraysKt.asList(new Fragment[]{new PracticeHomeFragment(), new CetPaperListFragment(), new MineFragment()});
            }
        }
    }
}
