/*
 * Maps level numbers to names and back, within the bounds min and max.
 */
package logging

interface LevelSet {

	val min: Int
	val max: Int
	val unsetLevel: Int get() = Int.MIN_VALUE

	fun levelOf(name: String, defaultLevel: Int? = unsetLevel): Int?

	fun nameOf(level: Int, pad: Boolean = false): String
}
