/*
 * Resumes a coroutine that suspended waiting for a single state from a remote call. A state reply
 * resumes it with that state, or with the fallback when the reply is null. An error resumes it by
 * throwing the CallException. Once the continuation is no longer active, further replies and
 * errors are only logged. The log tag comes from the sender's process affiliation, or from the
 * log's own tag when that is absent.
 */
package app.dispatch

import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

class StateResumer<S : Any>(
    private val fallback: S,
    private val continuation: CancellableContinuation<S>,
    private val sender: RemoteInvoker<*>
) : StateCallback<S>, ErrorHandler {
    /**
     * Reports the same fallback that invoke uses in place of a null state.
     */
    override fun defaultState(): S = fallback

    override fun invoke(state: S?) {
        // The isActive check means only the first reply can resume the coroutine.
        if (continuation.isActive) {
            // A missing state falls back to the default one
            @Suppress("UNCHECKED_CAST")
            continuation.resume((state ?: fallback) as S) {
                // This is the cancellation handler: it fires if the coroutine is cancelled before
                // the resumed state is dispatched.
                sender.resolveLog()?.let { log ->
                    if (!log.isLoggable(5)) return@let
                    log.format(
                        it,
                        "__81A998E0629E6C9F56E0AD6D63FE3BEF12076104A55904BE1842892A0AE2067D__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                        sender,
                        continuation
                    )?.let { message ->
                        log.write(sender.process?.affiliation?.toString() ?: log.tag, 5, message)
                    }
                }
            }
        } else {
            // Late or repeated reply, which is logged and otherwise ignored.
            sender.resolveLog()?.let { log ->
                if (!log.isLoggable(5)) return@let
                log.format(
                    "__AD0B87B27CC3CA8CC1237C22A25EF80A3DBD5ED579E8E92154526D836A14D0AC__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                    sender,
                    continuation
                )?.let { message ->
                    log.write(sender.process?.affiliation?.toString() ?: log.tag, 5, message)
                }
            }
        }
    }

    override fun handle(scope: Any?, ae: CallException) {
        // An active continuation receives the error as an exception, while an inactive one only
        // gets a log entry.
        if (continuation.isActive) {
            continuation.resumeWithException(ae)
        } else {
            sender.resolveLog()?.let { log ->
                if (!log.isLoggable(5)) return@let
                log.format(
                    ae,
                    "__AD0B87B27CC3CA8CC1237C22A25EF80ACA96AF162F36AB9F86F01041F0CEFAE25839EAE8DB430E66B2BE94A0AF3F59B4__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                    sender,
                    continuation
                )?.let { message ->
                    log.write(sender.process?.affiliation?.toString() ?: log.tag, 5, message)
                }
            }
        }
    }

    /**
     * The s: prefix marks a state-only resumer, as opposed to the r: of PairResumer.
     */
    override fun toString(): String {
        return "s:$sender"
    }
}
