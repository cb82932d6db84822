/*
 * Lets a suspended PaperRepository.loadPaperDetails resume: items, iterator and result carry its
 * walk over the list across suspension points, and owner is the repository re-entered.
 */
package com.ixdalix.kaoyan.util;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.ArrayList;
import java.util.Iterator;

// Suspend state of PaperRepository.loadPaperDetails.
public final class PaperDetailsContinuation extends ContinuationImpl {
    public ArrayList items;
    public Iterator iterator;
    public ArrayList result;
    public Object value;
    public int labelBits;
    public final PaperRepository owner;

    public PaperDetailsContinuation(PaperRepository owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.value = value;
        // Sets the sign bit of labelBits and keeps the lower bits, then re-enters with a null
        // argument and this object carrying the state.
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.loadPaperDetails(null, this);
    }
}
