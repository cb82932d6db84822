/*
 * Holds the state of one suspended loadPaperList call on its owning PaperRepository: a Mutex, the
 * value it is resumed with and the label bits. When resumed, invokeSuspend records that value,
 * flags the frame and calls loadPaperList again with this same object, so the call continues from
 * its saved state instead of starting over.
 */
package com.ixdalix.kaoyan.util;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

// Suspend state of PaperRepository.loadPaperList.
public final class PaperListContinuation extends ContinuationImpl {
    public Mutex step;
    public Object value;
    public int labelBits;
    public final PaperRepository owner;

    public PaperListContinuation(PaperRepository owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.value = value;
        // The sign bit marks this call as a resume of loadPaperList, with step saved across
        // suspension.
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.loadPaperList(this);
    }
}
