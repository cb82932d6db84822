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

// Lazy initializers for the HTTP clients, the API service and the main tabs.
public final class ServiceFactory implements G3.a_2 {
    public final int kind;

    public ServiceFactory(int i) {
        this.kind = i;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0: {
                // Kind 0 builds a client with no interceptors, and kind 1 builds one with both
                // auth interceptors.
                U3.w_2 builder = new U3.w_2();
                TimeUnit unit = TimeUnit.SECONDS;
                H3.i_2.e(unit, "unit");
                builder.r = V3.b_2.b();
                H3.i_2.e(unit, "unit");
                builder.s = V3.b_2.b();
                return new U3.x_2(builder);
            }
            case 1: {
                U3.w_2 builder = new U3.w_2();
                AuthInterceptor interceptor = new AuthInterceptor(0);
                ArrayList interceptors = builder.c;
                // Interceptor 0 is added before interceptor 1, and this list keeps that order.
                interceptors.add(interceptor);
                interceptors.add(new AuthInterceptor(1));
                TimeUnit unit = TimeUnit.SECONDS;
                H3.i_2.e(unit, "unit");
                builder.r = V3.b_2.b();
                H3.i_2.e(unit, "unit");
                builder.s = V3.b_2.b();
                return new U3.x_2(builder);
            }
            case 2: {
                o4.I_2 platform = o4.I_2.b;
                ArrayList converterFactories = new ArrayList<>();
                ArrayList callAdapterFactories = new ArrayList<>();
                // The API client is obtained through HttpClients.apiClient rather than built here.
                U3.x_2 client = (U3.x_2) HttpClients.apiClient.a();
                Objects.requireNonNull(client, "client == null");
                U3.q_2 urlBuilder = new U3.q_2();
                urlBuilder.d(null, System.getProperty("kaoyan.api", "https://api.service.example/app-api/"));
                U3.r_2 baseUrl = urlBuilder.b();
                ArrayList pathSegments = baseUrl.f;
                // The base URL must end in "/": ".../app-api/" has path segments ["app-api", ""],
                // so its last segment is empty.
                if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
                    throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
                }
                P2.m_2 gson = new P2.m_2();
                converterFactories.add(new p4.a_2(gson));
                Executor executor = platform.a();
                ArrayList adapterFactories = new ArrayList<>(callAdapterFactories);
                o4.m_2 defaultAdapterFactory = new o4.m_2(executor);
                // The caller's adapter factories, of which there are none here, come before the
                // two defaults.
                adapterFactories.addAll(Arrays.asList(new o4.d_2[]{o4.i_2.a, defaultAdapterFactory}));
                // Converter order: the built-in converters come first, then the Gson converter,
                // then o4.v_2.a. Earlier entries in the list come first.
                ArrayList allConverters = new ArrayList<>(converterFactories.size() + 2);
                o4.b_2 builtInConverters = new o4.b_2();
                builtInConverters.a = true;
                allConverters.add(builtInConverters);
                allConverters.addAll(converterFactories);
                allConverters.addAll(Collections.singletonList(o4.v_2.a));
                l4.d_2 retrofit = new l4.d_2(client, baseUrl, Collections.unmodifiableList(allConverters),
                        Collections.unmodifiableList(adapterFactories), executor);
                if (!ApiService.class.isInterface()) {
                    throw new IllegalArgumentException("API declarations must be interfaces.");
                }
                ArrayDeque deque = new ArrayDeque<>(1);
                deque.add(ApiService.class);
                // Walks ApiService and all its super-interfaces, and rejects any that declare type
                // parameters.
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
                // Every call on the returned proxy is handed to o4.N_2 with this retrofit
                // instance.
                return (ApiService) Proxy.newProxyInstance(ApiService.class.getClassLoader(),
                        new Class[]{ApiService.class}, new o4.N_2(retrofit));
            }
            default: {
                int defaultTab = MainActivity.DEFAULT_TAB;
                // Each call returns a new list of new fragment instances.
                return u3.i_2.k0(new androidx.fragment.app.s_2[]{new PracticeHomeFragment(), new CetPaperListFragment(), new MineFragment()});
            }
        }
    }
}
