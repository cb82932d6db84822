/*
 * Adapts a Kotlin Function0 to a Runnable, so the callback can be posted or executed wherever a
 * Runnable is required.
 */
package com.ixdalix.kaoyan.util;

import kotlin.jvm.functions.Function0;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final Function0 callback;

    public CallbackRunnable(Function0 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Every kind, including any unlisted value, invokes the callback exactly once and ignores
        // its result, so kind changes nothing about what runs.
        switch (this.kind) {
            case 0:
                callback.invoke();
                return;
            case 1:
                callback.invoke();
                return;
            case 2:
                callback.invoke();
                return;
            case 3:
                callback.invoke();
                return;
            case 4:
                callback.invoke();
                return;
            default:
                callback.invoke();
                return;
        }
    }
}
