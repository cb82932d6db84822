/*
 * Wraps a Kotlin no-argument function so that it can act as a view click listener.
 */
package app.cet.async;

import android.view.View;

import kotlin.jvm.functions.Function0;

/** 点击时执行给定的回调。 */
public final class ClickDispatcher implements View.OnClickListener {
    public final Function0 task;
    public final int kind;

    public ClickDispatcher(Function0 task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void onClick(View view) {
        // Every branch, including the default, calls the same task, so kind never changes the
        // result. The task's return value is discarded.
        switch (kind) {
            case 0: task.invoke(); break;
            case 1: task.invoke(); break;
            case 2: task.invoke(); break;
            case 3: task.invoke(); break;
            default: task.invoke();
        }
    }
}
