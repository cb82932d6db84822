/*
 * Fetches a paper for the string argument through fetchPaperPrompt on the IO dispatcher, as a
 * suspend function object.
 */
package com.ixdalix.kaoyan.util

import app.cet.async.fetchPaperPrompt
import com.ixdalix.kaoyan.bean.CetPaperData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CetPaperFetchCoroutine : suspend (String) -> CetPaperData? {

    override suspend fun invoke(argument: String): CetPaperData? {
        val resp = withContext(Dispatchers.IO) {
            fetchPaperPrompt(argument)
        }
        // Any nonzero code yields null and drops the response message.
        return if (resp.code == 0) resp.data else null
    }
}
