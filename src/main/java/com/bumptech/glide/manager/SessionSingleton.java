package com.bumptech.glide.manager;

import android.content.Context;

import app.session.SessionManager;
import app.session.SessionStoreHolder;

/**
 * Gives the one instance of a session class, made on first
 * use over the application context. Kind 20 holds SessionStoreHolder, kind 21 SessionManager.
 */
public final class SessionSingleton {
    public final int kind;

    public SessionSingleton(int kind) {
        this.kind = kind;
    }

    /** The SessionManager (kind 21). */
    public final SessionManager getSessionManager(Context context) {
        return (SessionManager) instance(context);
    }

    /** The SessionStoreHolder (kind 20). */
    public final SessionStoreHolder getStoreHolder(Context context) {
        return (SessionStoreHolder) instance(context);
    }

    private Object instance(Context context) {
        switch (kind) {
            case 20: {
                SessionStoreHolder holder = SessionStoreHolder.instance;
                if (holder == null) {
                    synchronized (this) {
                        holder = SessionStoreHolder.instance;
                        if (holder == null) {
                            holder = new SessionStoreHolder(context.getApplicationContext());
                            SessionStoreHolder.instance = holder;
                        }
                    }
                }
                return holder;
            }
            default: {
                SessionManager manager = SessionManager.instance;
                if (manager == null) {
                    synchronized (this) {
                        manager = SessionManager.instance;
                        if (manager == null) {
                            manager = new SessionManager(context.getApplicationContext());
                            SessionManager.instance = manager;
                        }
                    }
                }
                return manager;
            }
        }
    }
}
