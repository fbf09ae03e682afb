/*
 * Wraps an ActionDelegate as a LaunchRenbeza with a Boolean result. The action string comes from
 * delegate.arg1, and failures are passed to LaunchCallbacks.
 */
package renbeza.config.codec

import io.renbeza.client.ActionDelegate
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.config.LaunchRenbeza
import app.bundle.ActionWrapper

class LaunchAction(delegate: ActionDelegate) : ActionWrapper<Boolean>(delegate), LaunchRenbeza {

    /**
     * This value becomes the Root.value written by writeAction. A null value leaves that key
     * unset.
     */
    override val action: String? = delegate.arg1(String::class.java) as String?

    override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
        LaunchCallbacks.callOnFailure(manager, request, failure)
    }
}
