/*
 * Adapts the update check to a two-argument function whose second argument is the continuation,
 * forwarding context and manual to checkAppUpdate and returning whatever it returns, including the
 * suspension marker.
 */
package app.update;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine body of the update check (UpdateCheckKt.checkAppUpdate) for BuildersKt.launch;
 * manual is true for "check for updates" (the Mine tab), which reports "latest" and errors too, and
 * false for the automatic check on MainActivity's first resume.
 */
public final class UpdateCheckTask implements Function2<Object, Object, Object> {
    public final boolean manual;
    public final Context context;

    public UpdateCheckTask(boolean manual, Context context, Continuation continuation) {
        this.manual = manual;
        this.context = context;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // The scope argument is unused; only the continuation is passed on.
        return UpdateCheckKt.checkAppUpdate(context, manual, (Continuation) continuation);
    }
}
