/*
 * Holds the state of CetSessionManager.checkVipStatus across suspensions; on resume it stores the
 * result and calls checkVipStatus again with itself.
 */
package com.ixdalix.kaoyan.util;

import android.content.Context;

public final class CheckVipStatusContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Context context;
    public CetSessionManager owner;
    public Object result;
    public int label;
    public final CetSessionManager manager;

    public CheckVipStatusContinuation(CetSessionManager cetSessionManager, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.manager = cetSessionManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks this continuation as being resumed, so checkVipStatus can reuse it
        // instead of creating a new one.
        this.label |= Integer.MIN_VALUE;
        return manager.checkVipStatus(null, this);
    }
}
