package app.dispatch

/**
 * A callback for delivering the result and state of an action
 */
interface ResultCallback<R, S> {
    /**
     * Adapters substitute this when the delivered state is null.
     */
    fun defaultState(): S? = null

    fun invoke(result: R?, state: S?)
}
