package app.dispatch

/**
 * Marks methods or classes that receive a selected action.
 *
 * @param action an action to handle
 * @param code the action code
 */

@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.CLASS
)
/**
 * Runtime retention keeps it readable through reflection.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class ActionMarker(
    /**
     * An action to handle
     */
    val action: String = "",
    /**
     * The action code
     */
    val code: Int = 0
)
