package logging

/**
 * Gives access to an underlying [Logger] instance, along with its tag and level.
 */
interface LogDelegate {

    /**
     * The underlying [Logger] instance that handles log output.
     */
    val log: Logger

    /**
     * Returns the tag of the underlying [log].
     */
    val tag: String
        get() = log.tag


    /**
     * Returns the level of the underlying [log].
     */
    val level: Int
        get() = log.level

    /**
     * Convenience function to return the logger, or null if [level] is null or not enabled
     * ```
     * log.getLogIfEnabled(level)?.log(level, "This can be debugged!")
     * ```
     */
    fun getLogIfEnabled(level: Int?): Logger? {
       // A null level always gives null, so callers can chain with ?. and skip building a message
       // that would be dropped.
       return log.takeIf {
            level != null && log.isEnabled(level)
        }
    }
}
