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
 * Creates a new [Levelable] instance using this [LogOptions] levels.
 *
 * @param level the initial level to set. Defaults to [LogOptions.minLevel]
 *
 * @return a new [Levelable] instance using this [LogOptions] configuration.
 */
@JvmName("create")
fun LogOptions.createLevelable(
    level: Int? = null
) = levelRange.createLevelable(
    level = level ?: minLevel
)
