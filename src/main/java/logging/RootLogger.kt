package logging

import runtime.defaults.defaultLevel

object RootLogger : LogDelegate {
	val holder = RootLogHolder(LogFactory(NoOpLogger(), level = defaultLevel()))

	/**
	 * Created on first access and then kept; SYNCHRONIZED means concurrent first accesses share one instance.
	 */
	override val log by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { holder.log }

	override fun toString() = log.toString()
}
