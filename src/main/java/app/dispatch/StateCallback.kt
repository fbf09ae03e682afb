package app.dispatch

/**
 * A callback that receives only the state of an action
 */
interface StateCallback<S> {
    /**
     * Adapters substitute this when the delivered state is null.
     */
    fun defaultState(): S? = null

    fun invoke(state: S?)
}
