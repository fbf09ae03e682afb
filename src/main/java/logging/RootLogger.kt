package logging

import runtime.defaults.defaultLevel

object RootLogger : LogDelegate {
	val holder = RootLogHolder(LogFactory(NoOpLogger(), level = defaultLevel()))

	/**
	 * Created on first access and then kept; NONE means the first access takes no lock.
	 */
	override val log by lazy(LazyThreadSafetyMode.NONE) { holder.log }

	override fun toString() = log.toString()
}
