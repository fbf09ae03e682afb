package logging

/**
 * Returns the level override of this [LevelProvider], or [level] if there is none
 */
internal fun Any.resolveLevel(level: Int) : Int{
    // Non-providers and providers with a null override return [level] unchanged.
    return (this as? LevelProvider)?.levelOverride ?: level
}

/**
 * Returns false only if this is a [LevelProvider] whose level override is not enabled on [logger]
 */
internal fun Any.isLoggable(logger: Logger) : Boolean {
    // Without an override this is always true; an override is checked with logger.isEnabled.
    return (this as? LevelProvider)?.levelOverride?.let { level ->
        logger.isEnabled(level)
    } ?:true
}
