/*
 * A level holder that compares levels, tells whether a level is enabled and derives other
 * Levelables at a given level.
 */
package logging

interface Levelable {
	val level: Int
	val parent: Levelable

	val child: Levelable

	/**
	 * The name is looked up in levels using the current level.
	 */
	val name: String
		get() = levels.nameOf(level)

	val levels: LevelSet

	fun minOf(levelA: Int, levelB: Int): Int

	fun maxOf(levelA: Int, levelB: Int): Int

	fun isEnabledWithin(levelA: Int, levelB: Int?): Boolean

	fun isEnabledFor(tag: LogEvent, level: Int): Boolean

	fun isEnabled(level: Int): Boolean

	infix fun atLevel(level: Int?): Levelable

	fun isEnabledAt(level: Int): Boolean = isEnabled(level)

}
