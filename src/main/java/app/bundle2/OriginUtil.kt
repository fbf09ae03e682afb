/*
 * Maps disconnect and message exceptions to the REMOTE or LOCAL tier by their isRemote flag, and
 * checks whether a message's protocol reaches a given level.
 */
package app.bundle2

import io.renbeza.client.Tier
import protocol.DisconnectException
import protocol.Message2
import protocol.MessageException
import protocol.Protocol

object OriginUtil {

    fun toTier(origin: DisconnectException): Tier {
        return if (origin.isRemote) Tier.REMOTE else Tier.LOCAL
    }

    fun toTier(origin: MessageException): Tier {
        return if (origin.isRemote) Tier.REMOTE else Tier.LOCAL
    }

    fun isAtLeast(message: Message2?, protocol: Protocol): Boolean {
        return message != null && message.protocol >= protocol
    }
}
