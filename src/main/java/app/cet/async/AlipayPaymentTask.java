/*
 * Runs a blocking Alipay SDK payment inside a coroutine. create copies the captured activity and
 * order string into a fresh instance bound to the given continuation, invoke builds that instance
 * and runs its body at once, and invokeSuspend calls PayTask.payV2 and returns its result. The
 * body never suspends, so it blocks whichever thread the coroutine runs on.
 */
package app.cet.async;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import kotlin.ResultKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class AlipayPaymentTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Activity $activity;
    public final String $orderInfo;

    public AlipayPaymentTask(Activity activity, String orderInfo, Continuation continuation) {
        // Arity 2 matches the two arguments invoke takes: the scope and the continuation.
        super(2, continuation);
        this.$activity = activity;
        this.$orderInfo = orderInfo;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AlipayPaymentTask(this.$activity, this.$orderInfo, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((AlipayPaymentTask) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the value passed in carries a failure, before the payment starts.
        ResultKt.throwOnFailure(obj);
        return new PayTask(this.$activity).payV2(this.$orderInfo, true);
    }
}
