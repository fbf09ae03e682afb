package app.bundle2

import io.renbeza.client.FailureException
import app.lifecycle.HandlerUtils
import app.lifecycle.LockOwner

class PingResultHandler(
    private val formatter: IdFormatter,
    private val attempt: IdFormatter.Attempt,
    private val id: String
) : (Any?, FailureException?) -> Unit {

    override fun invoke(reply: Any?, error: FailureException?) {
        // The check runs as a task posted on the state's handler, not on the thread delivering the
        // reply. Posting under the lock orders it with other holders of that lock.
        formatter.state.let {
            // Synchronize on the state's lock if it has one, otherwise on the state itself.
            val lock = (it as? LockOwner)?.lock ?: it
            synchronized(lock) {
                HandlerUtils.post(it, name = null, block = PingCheckAction(formatter, attempt, id, reply, error))
            }
        }
    }
}
