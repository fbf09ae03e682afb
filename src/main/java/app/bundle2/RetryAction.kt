/*
 * Wraps one attempt as a callback that restarts it when invoked.
 */
package app.bundle2

class RetryAction(private val attempt: IdFormatter.Attempt): () -> Unit {

    override fun invoke() {
        retry()
    }

    fun retry() {
        attempt.restart()
    }

}
