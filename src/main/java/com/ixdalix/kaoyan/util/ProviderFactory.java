package com.ixdalix.kaoyan.util;

import android.content.Context;

import app.session.SessionManager;

/**
 * Returns a value chosen by kind. Kinds 0 and 2 both give the current session id, and 1 gives the
 * VIP flag. Kinds 3 and 4 give private preference files, and any other kind gives a new
 * AppUpdateDownloader on the application context.
 */
public final class ProviderFactory implements kotlin.jvm.functions.Function0 {

    public final int kind;

    public final Context context;

    public ProviderFactory(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                com.bumptech.glide.manager.SessionSingleton managerSingleton = SessionManager.cache;
                Context context = this.context;
                return managerSingleton.getSessionManager(context).getSessionId();
            case 1:
                return CetSessionManager.isVip(this.context);
            case 2:
                com.bumptech.glide.manager.SessionSingleton managerSingleton2 = SessionManager.cache;
                Context context2 = this.context;
                return managerSingleton2.getSessionManager(context2).getSessionId();
            case 3:
                return this.context.getSharedPreferences("privacy_prefs", 0);
            case 4:
                return this.context.getSharedPreferences("token_prefs", 0);
            default:
                Context applicationContext2 = this.context.getApplicationContext();
                return new app.update.AppUpdateDownloader(applicationContext2);
        }
    }
}
