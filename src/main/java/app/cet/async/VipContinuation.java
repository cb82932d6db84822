/*
 * A continuation for the suspending VipActivity.confirmPayment. It keeps the result and the state
 * label between suspensions and calls confirmPayment again with itself when resumed.
 */
package app.cet.async;

import com.ixdalix.kaoyan.ui.cet.VipActivity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Resumption state for VipActivity.confirmPayment.
public final class VipContinuation extends ContinuationImpl {
    public VipActivity currentActivity;
    public Object result;
    public int state;
    public final VipActivity activity;

    public VipContinuation(VipActivity activity, ContinuationImpl completion) {
        super(completion);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks this object as resuming while the low bits keep the label.
        // For example, state 1 becomes 0x80000001.
        this.state |= Integer.MIN_VALUE;
        return VipActivity.confirmPayment(this.activity, 0L, this);
    }
}
