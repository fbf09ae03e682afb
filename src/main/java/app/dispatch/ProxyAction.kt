/*
 * Runtime-visible tag for functions or classes; action defaults to empty, code to zero.
 */
package app.dispatch

@OnActionHandler
@ActionMarker
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS)
annotation class ProxyAction(
    val action: String = "",
    val code: Int = 0
)
