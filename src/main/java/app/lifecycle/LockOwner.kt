/*
 * Declares a Named object that exposes the monitor object its users synchronize on.
 */
package app.lifecycle

interface LockOwner : Named {
    val lock: Any
}
