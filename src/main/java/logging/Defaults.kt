package logging

/**
 * Defaults used throughout the library
 */
internal object Defaults {

    /**
     * The default tag to use if none is supplied
     */
    const val DEFAULT_TAG = "applog"

    /**
     * The default level to use if none is supplied.
     */
    const val DEFAULT_LEVEL = 5

    /**
     * Placeholder for null or unavailable values
     */
    const val PLACEHOLDER = "-"
}
