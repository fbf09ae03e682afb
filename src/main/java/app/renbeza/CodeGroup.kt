/*
 * A group of message ids whose iteration simply walks codes().
 */
package app.renbeza

import protocol.MessageId

interface CodeGroup : Iterable<MessageId> {

   val size: Int

   fun codes(): Set<MessageId>

   override fun iterator(): Iterator<MessageId> = codes().iterator()
}
