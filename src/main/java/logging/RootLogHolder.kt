package logging

/**
 * Wraps the root LogFactory; newBinding below keeps its log from being reused.
 */
class RootLogHolder(logFactory: LogFactory) : ConfiguredLog(logFactory) {
	// Bindings start out disposed, so the log is created again on every access.
	override fun newBinding() = LevelBinding().apply { disposed = true }
}
