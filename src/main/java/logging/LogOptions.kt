package logging

/**
 * An interface defining configurable options for logging
 *
 * @property levelRange the levels available to the logger
 * @property minLevel the lowest level of [levelRange]
 * @property maxLevel the highest level of [levelRange]
 * @property isStrict whether strict handling is enabled
 * @property bufferSize the buffer size, if any
 * @property isCallerIncluded whether calling information is included; true by default
 * @property isVerbose whether verbose output is enabled; true by default
 * @property formatter the formatter, null by default
 * @property fallbackLevel the fallback level, null by default
 * @property placeholder the text used for missing values
 */
interface LogOptions {

    val levelRange: LevelSet
    /**
     * minLevel and maxLevel follow levelRange unless overridden, and an override that disagrees
     * with levelRange is not checked here.
     */
    val minLevel: Int
        get() = levelRange.min
    val maxLevel: Int
        get() = levelRange.max

    val isStrict: Boolean
    val bufferSize: Int?
    val isCallerIncluded: Boolean
        get() = true
    val isVerbose: Boolean
        get() = true
    val formatter: TagResolver?
        get() = null
    val fallbackLevel: Int?
        get() = null
    val placeholder: String
        get() = Defaults.PLACEHOLDER

    /**
     * Supplies a pair of an optional time value and a timestamp in ms.
     *
     * The default implementation supplies null and the current wall clock time.
     */
    val timeSource: () -> Pair<Long?, Long>
        get() = { null to System.currentTimeMillis() }

    /**
     * Returns these options cast to [type], or null if they are not of that type.
     */
    fun <T : LogOptions> get(type: Class<T>): T? {
        // A mismatched type yields null rather than a ClassCastException, so callers can probe for
        // optional option types.
        return if (type.isInstance(this)) {
            type.cast(this)
        } else {
            null
        }
    }
}
