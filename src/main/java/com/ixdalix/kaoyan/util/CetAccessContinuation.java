/*
 * Suspension state for CetSessionManager.checkAccess: the L$ fields hold saved locals, label holds
 * the resume point, and result holds the value it resumes with.
 */
package com.ixdalix.kaoyan.util;

public final class CetAccessContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public kotlin.jvm.functions.Function0 L$0;
    public kotlin.jvm.functions.Function0 L$1;
    public String L$2;
    public int label;
    public Object result;
    public final CetSessionManager this$0;

    public CetAccessContinuation(CetSessionManager cetSessionManager, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.this$0 = cetSessionManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks this call as a resumption.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.checkAccess(null, null, null, null, this);
    }
}
