/*
 * Convenience factory and extension checks for LifecycleState, covering Activity, State and
 * whole-lifecycle tests against the not-active and not-started cases.
 */
package app.lifecycle

import logging.Logger

/**
 * Builds a lifecycle whose failure values may be of any type, with the same defaults as the
 * LifecycleState constructor.
 */
fun createLifecycle(
    log: Logger? = null,
    logLevel: Int = 2,
    name: String? = null
): LifecycleState<Any> = LifecycleState(log, logLevel, name)

inline fun LifecycleState.Activity.isNotActive() = this == LifecycleState.Activity.NOT_ACTIVE

/**
 * True for every state except STARTED, so a lifecycle that is still STARTING counts as not
 * started.
 */
inline fun LifecycleState.State.isNotStarted() = this != LifecycleState.State.STARTED

/**
 * Reads currentState, so the check takes the lifecycle's lock.
 */
inline fun LifecycleState<*>.isLifecycleNotStarted() = currentState.isNotStarted()
