/*
 * Resumable state for CetSync.sync: result takes the resume value, state the progress marker, and
 * context, text and engineRef are slots sync may fill. Resuming re-enters sync with a null first
 * argument and this object.
 */
package com.ixdalix.kaoyan.util;

import android.content.Context;

public final class CetSyncContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int state;
    public final CetSync engine;
    public Context context;
    public String text;
    public CetSync engineRef;

    public CetSyncContinuation(CetSync cetSync, kotlin.coroutines.Continuation diagnosticEmitter) {
        super(diagnosticEmitter);
        this.engine = cetSync;
    }

    // Stores the resume value, flags the state as resumed and re-enters the suspended call.
    @Override
    public final Object invokeSuspend(Object fd) {
        this.result = fd;
        this.state |= Integer.MIN_VALUE;
        return this.engine.sync(null, this);
    }
}
