/*
 * Three constants, declared in ordinal order CLAIM, KEEP, CLEAR.
 */
package com.ixdalix.kaoyan.util;

public enum ClaimMode {
    CLAIM,
    KEEP,
    CLEAR
}
