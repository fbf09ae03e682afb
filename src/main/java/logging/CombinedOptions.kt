/*
 * Merges two LogOptions into one view. Level bounds are combined through the given levelable's
 * minOf and maxOf, and each boolean flag is on when either side sets it. Placeholder, time source,
 * fallback level and levels come from first alone.
 */
package logging

class CombinedOptions(
	levelable: Levelable,
	val first:  LogOptions,
	val second: LogOptions
) : LogOptions {
	override val minLevel = levelable.minOf(first.minLevel, second.minLevel)
	override val maxLevel = levelable.maxOf(first.maxLevel, second.maxLevel)
	override val placeholder: String get() = first.placeholder
	/**
	 * Second's formatter is used only when first has none.
	 */
	override val formatter = (first.formatter ?: second.formatter)

	/**
	 * Null means unset. When both are set the larger wins, so 512 and 1024 give 1024.
	 */
	override val bufferSize: Int? get() {
		val otherBuffer = first.bufferSize
		val thisBuffer = second.bufferSize
		return when {
			otherBuffer == null -> thisBuffer
			thisBuffer == null ->  otherBuffer
			else -> otherBuffer.coerceAtLeast(thisBuffer)
		}
	}

	override val isStrict = first.isStrict || second.isStrict
	override val isCallerIncluded = first.isCallerIncluded || second.isCallerIncluded
	override val isVerbose = first.isVerbose || second.isVerbose
	override val timeSource: () -> Pair<Long, Long> get() = first.timeSource
	override val fallbackLevel: Int? get() = first.fallbackLevel
	override val levels: LevelSet get() = first.levels

	override fun <T : LogOptions> get(type: Class<T>): T? {
		return first.get(type) ?: second.get(type)
	}

	override fun toString() = "$first+$second"
}
