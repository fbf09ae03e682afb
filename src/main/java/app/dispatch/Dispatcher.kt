package app.dispatch

/** An [ActionReceiver] dispatcher. */
interface Dispatcher{
  /**
   * Dispatch the given [ActionReceiver].
   */
  fun dispatch(receiver:ActionReceiver)
}
