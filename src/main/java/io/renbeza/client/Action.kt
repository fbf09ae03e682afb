package io.renbeza.client

interface Action<R> : FailureHandler {

    /**
     * Invoked when the request has successfully completed its operation.
     *
     * @param request the originating action request
     * @param result the representation of the result
     */
    fun onSuccess(request: Request, result: R)

    /**
     * Invoked when the request finished due to a [failure].
     *
     * @param manager the originating manager
     * @param request the originating action request
     * @param failure the details about the operation failure
     */
    override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
        // Overridden only to document the parameters; the behaviour is the FailureHandler default.
        super.onFailure(manager, request, failure)
    }

    interface Caller

    interface AwaitingCallbackMethod : CallbackMethod

    interface Callback<T> {

        fun responseTo(): Int

        fun expires(): Long

        /**
         * @param request the action request
         * @param value the value
         * @return true when the callback was accepted
         */
        operator fun invoke(request: Request, value: T): Boolean

        /**
         * Kept next to invoke with the same signature and result; new callers use invoke.
         */
        @Deprecated("As of 1.4.4, use Action.Callback.invoke", ReplaceWith("invoke"))
        fun accept(request: Request, value: T): Boolean

        /**
         * @param request the action request
         * @param detailedCode the code (reason)
         * @param reason the text (explanation)
         * @return true when the abort was accepted
         */
        fun abort(request: Request, detailedCode: Int, reason: String? = null): Boolean =
            abort(request, detailedCode, reason, null)

        /**
         * The overload without onAbort passes null here, so implementations get null when no abort
         * handler was given.
         */
        fun abort(
            request: Request,
            detailedCode: Int,
            reason: String? = null,
            onAbort: RequestHandlerOnAbort?
        ): Boolean

    }

    /**
     * Adds chunk handling to a callback, so values can arrive in several chunks.
     */
    interface ChunkableCallback<T> : Callback<T>, Chunkable {

        override fun processChunk(current: ChunkedList.Chunk): Boolean

    }

}
