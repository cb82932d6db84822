/*
 * Holds the label and result for the suspended PayStatusPoller.payWithAlipay; on resume it stores
 * the result and re-enters that method with this continuation, passing null for its other
 * arguments.
 */
package app.cet.async;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation extends ContinuationImpl {
    public final PayStatusPoller this$0;

    /**
     * Records which suspension point payWithAlipay resumes at.
     */
    public int label;
    public Object result;

    public ResumeContinuation(PayStatusPoller payStatusPoller, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = payStatusPoller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks this continuation as resumed
        this.label |= Integer.MIN_VALUE;
        return this.this$0.payWithAlipay(null, null, this);
    }
}
