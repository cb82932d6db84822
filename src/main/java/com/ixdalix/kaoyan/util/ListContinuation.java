package com.ixdalix.kaoyan.util;

import coroutines.ContinuationBase;

import java.util.ArrayList;
import java.util.Iterator;

// Suspend state of PaperRepository.loadPaperDetails.
public final class ListContinuation extends ContinuationBase {
    public ArrayList items;
    public Iterator iterator;
    public ArrayList result;
    public Object value;
    public int labelBits;
    public final PaperRepository owner;

    public ListContinuation(PaperRepository owner, ContinuationBase completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.value = value;
        // The sign bit marks a resume of loadPaperDetails. items, iterator and result keep the
        // loop state between suspensions.
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.loadPaperDetails(null, this);
    }
}
