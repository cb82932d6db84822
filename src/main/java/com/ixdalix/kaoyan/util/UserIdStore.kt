/*
 * Stores a Long user id as its decimal string under "user_id"; apply() saves the edit in the
 * background without blocking the caller.
 */
package com.ixdalix.kaoyan.util

import android.content.Context

/** Keeps the server's user id of the signed-in account (CetSync), beside the tokens in "token_prefs". */
object UserIdStore {
    fun saveUserId(context: Context, userId: Long) {
        context.getSharedPreferences("token_prefs", Context.MODE_PRIVATE)
            .edit().putString("user_id", userId.toString()).apply()
    }
}
