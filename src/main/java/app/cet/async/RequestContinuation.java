package app.cet.async;

import com.ixdalix.kaoyan.bean.BaseResponse;

/**
 * Holds PayStatusPoller.pollPayStatus's saved fields between resumptions. f re-enters it with this
 * object.
 */
public final class RequestContinuation extends z3.c_2 {

    public long startTime;

    public G3.l_2 onResult;

    public BaseResponse response;

    public int attempt;

    public int retries;

    public int state;

    public Object result;

    public int label;

    public final PayStatusPoller poller;

    public RequestContinuation(PayStatusPoller payStatusPoller, z3.c_2 continuation) {
        super(continuation);
        this.poller = payStatusPoller;
    }

    @Override
    public final Object f(Object obj) {
        this.result = obj;
        // high bit marks a resumed call for the state machine
        this.label = Integer.MIN_VALUE | this.label;
        return this.poller.pollPayStatus(0L, null, this);
    }
}
