/*
 * Saves one suspended refreshVip call of a CetSessionManager: a Context, a second
 * CetSessionManager reference, a String key, the resumed result and the label. Its invokeSuspend
 * re-enters refreshVip on the manager given to the constructor, with null as the first argument
 * and this frame as the continuation.
 */
package com.ixdalix.kaoyan.util;

import android.content.Context;

public final class RefreshVipContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Context context;
    public CetSessionManager owner;
    public Object result;
    public String key;
    public int label;
    public final CetSessionManager manager;

    public RefreshVipContinuation(CetSessionManager cetSessionManager, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.manager = cetSessionManager;
    }

    /**
     * Stores the result and sets the sign bit of label, then re-enters refreshVip with this frame
     * so it resumes where it suspended.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return manager.refreshVip(null, this);
    }
}
