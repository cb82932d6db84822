/*
 * Process-wide holder of a lazily opened preference store, built from the application context by
 * double-checked locking on a volatile field.
 */
package app.session;

import android.content.Context;

import com.ixdalix.kaoyan.util.ProviderFactory;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class SessionStoreHolder {
    public static final com.bumptech.glide.manager.SessionSingleton cache;
    public static volatile SessionStoreHolder instance;
    public final Lazy preferences;

    static {
        cache = new com.bumptech.glide.manager.SessionSingleton(20);
    }

    public SessionStoreHolder(Context context) {
        ProviderFactory factory = new ProviderFactory(context, 3);
        // The factory runs on the first preferences.getValue(), not here.
        this.preferences = LazyKt.lazy(factory);
    }

    // The one holder of the process, built on the application context at the first call.
    public static SessionStoreHolder getInstance(Context context) {
        SessionStoreHolder holder = instance;
        if (holder == null) {
            synchronized (SessionStoreHolder.class) {
                holder = instance;
                if (holder == null) {
                    // The holder keeps the application context rather than the caller's, and later
                    // context arguments are ignored.
                    holder = new SessionStoreHolder(context.getApplicationContext());
                    instance = holder;
                }
            }
        }
        return holder;
    }

}
