/*
 * Narrows LogScope so that its levelable is writable as well as readable.
 */
package logging

interface DisposableScope: LogScope {
	override var levelable: Levelable?
}
