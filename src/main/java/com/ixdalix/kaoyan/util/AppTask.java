/*
 * Runnable whose behaviour depends on kind. Kind 0 shows a short toast. Kind 1 copies stored app
 * locales to the framework. Kind 2 starts a one-thread pool that runs a kind-3 task. Any other
 * kind calls ProfileInstaller.writeProfile. Every branch uses the context exactly as it was given.
 */
package com.ixdalix.kaoyan.util;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import android.app.LocaleManager;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.profileinstaller.ProfileInstaller;

public final class AppTask implements Runnable {
    public final int kind;
    public final Context context;

    public AppTask(Context context, int i) {
        this.kind = i;
        this.context = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // Toast length 0 is Toast.LENGTH_SHORT.
                Toast.makeText(this.context, "\u6717\u8bfb\u6682\u4e0d\u53ef\u7528", 0).show();
                return;
            case 1:
                // On API 33+ hands the stored app locales to the framework once
                if (Build.VERSION.SDK_INT >= 33) {
                    Context context = this.context;
                    ComponentName name = new ComponentName(context,
                            "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // State 1 is COMPONENT_ENABLED_STATE_ENABLED. Once the holder service is
                    // enabled this branch is skipped, so the copy happens at most once.
                    if (context.getPackageManager().getComponentEnabledSetting(name) != 1) {
                        // The locales the framework holds for the app (empty when it reports none).
                        LocaleListCompat locales = AppCompatDelegate.getApplicationLocales();
                        // Locales are filled in from storage only when the framework has none, so
                        // a choice already made through the system is not overwritten.
                        if (locales.isEmpty()) {
                            String stored = c4.AppLocalesStorageHelper.readLocales(context);
                            // "locale" is Context.LOCALE_SERVICE, which returns the LocaleManager.
                            Object localeManager = context.getSystemService("locale");
                            if (localeManager != null) {
                                ((LocaleManager) localeManager).setApplicationLocales(LocaleList.forLanguageTags(stored));
                            }
                        }
                        // Enables the service with flag 1 (DONT_KILL_APP). This marks the copy as
                        // done even when nothing was stored.
                        context.getPackageManager().setComponentEnabledSetting(name, 1, 1);
                    }
                }
                return;
            case 2:
                // Core size 0, at most one thread and zero keep-alive: the profile write runs off
                // the caller's thread, and that thread ends once it goes idle.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue())
                        .execute(new AppTask(this.context, 3));
                return;
            default:
                ProfileInstaller.writeProfile(this.context);
                return;
        }
    }
}
