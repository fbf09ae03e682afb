package app.dispatch

/**
 * Marks methods or classes that handle an action.
 *
 * @param action an action to handle
 * @param code the action code
 * @param once whether the handler is single-shot
 */

@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.CLASS,
)
/**
 * Runtime retention keeps it readable through reflection.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class OnActionHandler(
    /**
     * An action to handle
     */
    val action: String = "",
    /**
     * The action code
     */
    val code: Int = 0,
    val once: Boolean = false
)
