package startup;

import com.ixdalix.kaoyan.ui.cet.MainActivity;

import app.update.UpdateCheckKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine body that MainActivity launches on its first resume: the automatic update check
 * (manual false: silent unless a newer version is offered, the skipped version is not offered).
 */
public final class StartupTask implements Function2<Object, Object, Object> {
    public final boolean manual;
    public final MainActivity activity;

    public StartupTask(boolean manual, MainActivity activity, Continuation continuation) {
        this.manual = manual;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return UpdateCheckKt.checkAppUpdate(activity, manual, (Continuation) continuation);
    }
}
