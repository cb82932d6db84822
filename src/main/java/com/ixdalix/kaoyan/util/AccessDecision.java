/*
 * Four possible results of an access check: allow, need login, need VIP, or retry.
 */
package com.ixdalix.kaoyan.util;

public enum AccessDecision {
    ALLOW,
    NEED_LOGIN,
    NEED_VIP,
    RETRY
}
