/*
 * Signals that a request was aborted, as a cancellation carrying a numeric code, an optional
 * reason and an optional abort handler. Its message reads "code - reason", and the cause is
 * attached through ClientManager when the exception is built.
 */
package io.renbeza.client

import app.lifecycle.ClientManager
import java.util.concurrent.CancellationException

class AbortException(

    val detailedCode: Int,

    val reason: String? = null,

    cause: Throwable? = null,

    val onAbort: RequestHandlerOnAbort? = null

) : CancellationException("$detailedCode - $reason") {

    init {
        ClientManager.attachCause(this, cause)
    }


    fun <T : Throwable> contains(type: Class<T>): Boolean =
        ClientManager.isInstanceOf(cause, type)

    private companion object {

        @Deprecated("")
        const val serialVersionUID = 1L

    }

}
