/*
 * A log sink that can be chained with plus into a CompositeLog.
 */
package logging

interface Logger2 {
	val options: LogOptions


	operator fun plus(delegate: Logger2?): Logger2 {
		return when {
			// Adding null or itself returns this, so no composite is built.
			delegate === this || delegate === null -> this
			else -> CompositeLog(this, delegate)
		}
	}

	fun log(scope: LogScope, tag: LogEvent, message: String?, throwable: Throwable? = null, vararg args: Any?)

	operator fun <T : Logger2> get(type: Class<T>): T? {
		return if (type.isInstance(this)) type.cast(this) else null
	}
}
