/*
 * Lets a suspended AccessChecker.checkAccess resume: the fields carry its locals between
 * suspension points, and owner is the checker whose method is re-entered.
 */
package com.ixdalix.kaoyan.util;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

// Suspend state of AccessChecker.checkAccess.
public final class AccessCheckContinuation extends ContinuationImpl {
    public Object item;
    public Object list;
    public Function2 block;
    public String passageId;
    public String name;
    public Object value;
    public int labelBits;
    public final AccessChecker owner;

    public AccessCheckContinuation(AccessChecker owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.value = value;
        // Sets the sign bit of labelBits and keeps the lower bits, then re-enters checkAccess with
        // null arguments; the call's state travels in this object.
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.checkAccess(null, null, null, null, this);
    }
}
