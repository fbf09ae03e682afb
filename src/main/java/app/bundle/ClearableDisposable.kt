package app.bundle

import app.lifecycle.Disposable

/**
 * A [Disposable] whose [dispose] takes a flag for also clearing it.
 */
internal interface ClearableDisposable: Disposable {

    /**
     * Disposes this instance, with [clear] choosing whether it is cleared too.
     */
    fun dispose(clear: Boolean = false)

    /**
     * Every implementation exposes this state alongside the clearing dispose variant.
     */
    override val disposed: Boolean

}
