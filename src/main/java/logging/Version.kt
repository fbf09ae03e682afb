package logging

/**
 * Object holding the current version of this library.
 */
internal object Version {

    /**
     * The version of this library.
     */
    const val VERSION = "0.75.0"

    /**
     * Provides access to the version of this library.
     */
    fun version(): String = VERSION
}
