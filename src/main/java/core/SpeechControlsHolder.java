package core;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/**
 * A value made by its factory on the first getValue() and kept from then on (kotlin's synchronized
 * lazy, under the name the callers use).
 */
public final class SpeechControlsHolder implements Lazy {
    public final Lazy lazy;

    public SpeechControlsHolder(Function0 factory) {
        this.lazy = LazyKt.lazy(factory);
    }

    @Override
    public final Object getValue() {
        return lazy.getValue();
    }

    @Override
    public final boolean isInitialized() {
        return lazy.isInitialized();
    }
}
