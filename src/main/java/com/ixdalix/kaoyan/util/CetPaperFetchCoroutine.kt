package com.ixdalix.kaoyan.util

import com.ixdalix.kaoyan.bean.CetPaperData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CetPaperFetchCoroutine {

    /**
     * Any nonzero response code yields null, hiding the failure reason.
     */
    suspend fun fetch(argument: String): CetPaperData? {
        val resp = withContext(Dispatchers.IO) {
            TextSaveTask(argument).fetchPaperInner()
        }
        return if (resp.code == 0) resp.data else null
    }
}
