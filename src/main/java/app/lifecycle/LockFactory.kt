/*
 * Helpers for building standalone Named values and NamedLock owners, including renaming an owner
 * without changing its monitor.
 */
package app.lifecycle

fun named(name: String): Named = object : Named {
    override val name: String = name

    override fun toString(): String = name
}

/**
 * A null lock makes the NamedLock use itself as its monitor.
 */
inline fun createNamedLock(name: String, lock: Any? = null): LockOwner = NamedLock(name, lock)

/**
 * The copy keeps the same lock object, so the old and new owners synchronize on one monitor.
 */
inline fun LockOwner.renamed(name: String): LockOwner = createNamedLock(name, lock)
