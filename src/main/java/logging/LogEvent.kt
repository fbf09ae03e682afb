/*
 * Describes one log event, with its level, source location, thread and timing, and makes events
 * comparable.
 */
package logging

interface LogEvent : Comparable<LogEvent> {
	val name: String
	val caller: LogEvent?
	val root: String
	val thread: String
	val callerLine: Int
	val method: String
	val depth: Int
	val level: Int
	val timeNanos: Long
	val timestamp: Long?
}
