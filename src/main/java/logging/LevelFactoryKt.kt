package logging

import log.DefaultLevelable

/**
 * Creates a new [Levelable] instance, defaulting to this [LevelSet.min] level.
 *
 * @param level the initial level to set on this [Levelable] instance. Defaults
 * to this [LevelSet.min]
 *
 * @return a new [Levelable] instance using these levels.
 */
@JvmName("create")
fun LevelSet.createLevelable(
    level: Int = this.min
): Levelable = DefaultLevelable(this, level)

/**
 * Creates a new [Levelable] instance using this [LogOptions2] levels.
 *
 * @param level the initial level to set. Defaults to [LogOptions2.minLevel]
 *
 * @return a new [Levelable] instance using this [LogOptions2] configuration.
 */
@JvmName("create")
fun LogOptions2.createLevelable(
    level: Int? = null
) = levelRange.createLevelable(
    level = level ?: minLevel
)
