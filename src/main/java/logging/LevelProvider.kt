package logging

/**
 * Both overrides default to null, meaning no override, so implementers opt in one property at a
 * time.
 */
interface LevelProvider {

    /**
     * The level override value, or null if none is set
     */
    val levelOverride: Int?
        get()= null

    /**
     * The maximum level override value, or null if none is set
     */
    val maxLevelOverride: Int?
        get() = null
}
