/*
 * A LevelSet that also exposes per-severity thresholds, each null unless overridden.
 */
package logging

interface Levels : LevelSet {
	val thresholds: LevelThresholds

	interface LevelThresholds {
		val trace: Int? get() = null
		val debug: Int? get() = null
		val info: Int? get() = null
		val warn: Int? get() = null
		val error: Int? get() = null
		val verbose: Int? get() = null
	}
}
