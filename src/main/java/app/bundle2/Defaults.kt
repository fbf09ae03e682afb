/*
 * Holds the shared compile-time constant RETRY_LIMIT, which is set to 3.
 */
package app.bundle2

object Defaults {

    const val RETRY_LIMIT = 3

}
