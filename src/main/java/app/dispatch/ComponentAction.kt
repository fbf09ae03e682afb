package app.dispatch

import kotlin.reflect.KClass

/**
 * Marks a method as a remote method bound to an application component.
 *
 * @param component the component the action belongs to
 */

@ProxyAction
@Target(
    AnnotationTarget.FUNCTION
)
/**
 * Runtime retention keeps it readable through reflection, like its ProxyAction meta-annotation.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class ComponentAction(
    /**
     * The component the action belongs to
     */
    val component: KClass<out Any>,
    /**
     * Flags for the component
     */
    val flags: Int = 0
)
