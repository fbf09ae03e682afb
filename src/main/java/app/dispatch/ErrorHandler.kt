package app.dispatch

/**
 * Implemented by classes that handle a [CallException].
 */
interface ErrorHandler{
  /**
   * Handle the given [CallException] raised in some [scope]; rethrows it by default.
   * @throws CallException that was passed in [ae]
   */
  fun handle(scope:Any?,ae:CallException){
    // Implementers that don't override this pass the exception on to the caller.
    throw ae
  }
}
