/*
 * Builds loggers from a LogFactory and drops the cached one whenever tag or level really changes,
 * so the next access rebuilds with the new setting.
 */
package logging

open class ConfiguredLog(
			private val config: LogFactory,
) : CachedLog() {
	final override val tag get() = config.tag

	final override var level: Int
		get() = config.level
		set(value) {

			// Disposing before the write makes the next read of log call createLog against the
			// updated config.
			if (value != level) {
				dispose()
				config.level = value
			}
		}

	@JvmName("setTag")
	fun setName(tag: String) {
		if (tag != this.tag) {
			dispose()
			config.tag = tag
		}
	}

	override fun createLog() = config.createLogger(newBinding())

	open fun newBinding(): LevelBinding = LevelBinding()

	inner
	class LevelBinding: DisposableScope {
		override var disposed = false

		override fun dispose() {
			disposed = true
		}

		override var levelable: Levelable? = null
			set(value) {
				// A levelable at the configured level leaves the current one in place.
				if (value == null || value.level != config.level) {
					field = value
				}
			}

		/**
		 * Ignores the converters and returns this same binding.
		 */
		override fun withConverters(converters: Map<Class<*>, ValueFormatter2>): LogScope {
			return this
		}

		override fun toString() = if (disposed) "<>" else "[]"
	}
}
