package com.ixdalix.kaoyan.util;

import coroutines.ContinuationBase;
import functions.Function2;

// Suspend state of AccessChecker.checkAccess.
public final class LoadContinuation extends ContinuationBase {
    public Object item;
    public Object list;
    public Function2 block;
    public String passageId;
    public String name;
    public Object value;
    public int labelBits;
    public final AccessChecker owner;

    public LoadContinuation(AccessChecker owner, ContinuationBase completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.value = value;
        // The sign bit in labelBits marks this call as a resume of checkAccess, with this object
        // as its frame.
        this.labelBits |= Integer.MIN_VALUE;
        // The saved fields carry the call's state across suspension.
        return this.owner.checkAccess(null, null, null, null, this);
    }
}
