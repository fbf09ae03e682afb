/*
 * Pairs a name with a monitor object, using itself as the monitor when none is given.
 */
package app.lifecycle

class NamedLock(
    name: String,
    lock: Any?
) : LockOwner {

    override val name: String = name
    override val lock: Any = lock ?: this

    /**
     * When the lock is external, the identity hash is appended, so owners sharing one lock print
     * the same suffix.
     */
    override fun toString(): String = if (lock === this) {
        name
    } else {
        "$name:${System.identityHashCode(lock)}"
    }
}
