package logging

/**
 * An interface that enables custom context providers to add
 * contextual data to logging events.
 */
interface ContextProvider {

    /**
     * Returns context information for a logging event.
     *
     * @param scope The current [LogScope]
     * @param tag The [LogEvent] being logged
     *
     * @return A map of [String] to [Any?] containing the context for the event
     */
    fun getContext(
        scope: LogScope,
        tag: LogEvent,
    ): Map<String, Any?>
}
