package app.bundle2

import io.renbeza.client.FailureException

class PingCheckAction(private val formatter: IdFormatter, private val attempt: IdFormatter.Attempt, private val id: String, private val reply: Any?, private val error: FailureException?) :
    () -> Unit {

    override fun invoke() {

        // While busy the reply is not evaluated, but the next ping is still scheduled so checking
        // continues.
        if (formatter.connection.isBusy()) {
            // If logger enabled for debug level, print a message informing of this.
            formatter.log?.let {
                if (it.isEnabled(3)) {
                    it.message("Ignoring ping reply, connection is busy: %s -> %s", reply ?: error, attempt)?.let { message ->
                        it.log(it.tag, 3, message)
                    }
                }
            }

            formatter.scheduleNext()
        } else {
            // Verify attempt is current.
            if (IdFormatter.Attempt.isCurrent(attempt)) {
                // Verify response ids match, unless the ping failed with an error.
                if (error != null || id == reply) {
                    // On error while connected, fail the connection, otherwise schedule the next attempt.
                    if (error != null && formatter.connection.connected) {
                        formatter.connection.fail(490, 80, "connection invalid: $id - $error", false)
                    } else {
                        // Numbers advance by one per answered ping, e.g. attempt 2 schedules
                        // attempt 3.
                        formatter.scheduleAttempt(attempt.number + 1)
                    }
                } else {
                    // Inform about this discrepancy.
                    formatter.log.log(5, "Ignoring ping response with different id: %s != %s -> %s", id, reply, attempt)
                }
            }
        }
    }
}
