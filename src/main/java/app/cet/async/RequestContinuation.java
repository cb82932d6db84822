package app.cet.async;

import com.ixdalix.kaoyan.bean.BaseResponse;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

/**
 * Holds PayStatusPoller.pollPayStatus's saved fields between resumptions. invokeSuspend re-enters it with this
 * object.
 */
public final class RequestContinuation extends ContinuationImpl {

    public long startTime;

    public Function1 onResult;

    public BaseResponse response;

    public int attempt;

    public int retries;

    public int state;

    public Object result;

    public int label;

    public final PayStatusPoller poller;

    public RequestContinuation(PayStatusPoller payStatusPoller, ContinuationImpl continuation) {
        super(continuation);
        this.poller = payStatusPoller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // high bit marks a resumed call for the state machine
        this.label = Integer.MIN_VALUE | this.label;
        return this.poller.pollPayStatus(0L, null, this);
    }
}
