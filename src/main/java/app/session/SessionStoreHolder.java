package app.session;

import android.content.Context;

import com.ixdalix.kaoyan.util.ProviderFactory;

import core.SpeechControlsHolder;

/**
 * Each instance owns its own preferences holder. The cache and instance fields are shared
 * statically.
 */
public final class SessionStoreHolder {
    public static final com.bumptech.glide.manager.d_2 cache;
    public static volatile SessionStoreHolder instance;
    public final SpeechControlsHolder preferences;

    static {
        cache = new com.bumptech.glide.manager.d_2(20);
    }

    public SessionStoreHolder(Context context) {
        ProviderFactory factory = new ProviderFactory(context, 3);
        this.preferences = new SpeechControlsHolder(factory);
    }

}
