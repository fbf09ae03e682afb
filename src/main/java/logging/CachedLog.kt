/*
 * Reuses one Logger from createLog until its scope is disposed; the next read of log, tag or level
 * then builds and stores a fresh one.
 */
package logging

abstract class CachedLog: LogDelegate {
	@Volatile private var cachedLog: Logger? = null

	override val tag get() = log.tag
	override val level get() = log.level

	fun dispose() {
		cachedLog?.scope?.dispose()
	}

	abstract fun createLog(): Logger

	final override val log: Logger get() {
		val binding = cachedLog
		return when {
			binding == null || binding.scope.disposed -> {
				val newBinding = createLog()
				cachedLog = newBinding
				newBinding
			}
			else -> binding
		}
	}

	override fun toString() = cachedLog?.toString() ?: ""
}
