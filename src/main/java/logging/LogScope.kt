package logging

import android.app.Application
import java.util.Locale

/**
 * A context scope for logging that can override the log level.
 */
interface LogScope : LevelProvider {

    /**
     * Converters for values of given types, or null if none are set
     */
    val converters: Map<Class<out Any>, ValueFormatter2>?
        get() = null

    /**
     * Returns a scope using the given [converters]
     */
    fun withConverters(converters: Map<Class<out Any>, ValueFormatter2>): LogScope

    /**
     * A custom level definition for this scope, null by default
     */
    val levelable : Levelable?
        get() = null

    /**
     * Returns true if [level] is enabled by [levelable], or by [fallback]
     * if there is no [levelable].
     *
     * @param level the level to test
     * @param fallback the levels to use if this scope has none
     * @return true if this entry should be logged
     */
    fun isLoggable(level: Int, fallback: Levelable): Boolean
        = (levelable ?: fallback).isEnabled(level)

    /**
     * The level of [levelable], or null if there is no [levelable]
     */
    override val levelOverride: Int?
        get() = levelable?.level

    /**
     * Unlike the null default in [LevelProvider], every scope that does not override this reports
     * a maximum level override of 1. This holds even when [levelable] is set, since only
     * [levelOverride] follows [levelable].
     */
    override val maxLevelOverride: Int?
        get() = 1

    /**
     * A custom locale for this scope, or [Locale.US] if not implemented
     */
    val locale: Locale
        get() = Locale.US

    /**
     * Returns the configured application. The default implementation will
     * return null
     */
    val application: Application?
        get() = null

    /**
     * A custom message formatter for this scope, null by default
     */
    val messageFormatter: ((LogScope, String)->String)?
        get() = null

    /**
     * True once this scope has been disposed
     */
    val disposed: Boolean

    /**
     * Disposes this scope
     */
    fun dispose()

    /**
     * Returns an instance of the custom config as requested by [type],
     * or null if not implemented.
     */
    operator fun <T: Any?> get(type: Class<T>): T? = null

}
