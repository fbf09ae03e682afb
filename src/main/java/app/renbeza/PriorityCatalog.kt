/*
 * Defines eight priority message ids at offset zero and exposes them through PRIORITY as a
 * CodeGroup. CodeCatalog copies four of these ids under its own offset. ALL_CODES is built after
 * the private ids, and init passes the object with the count 8 to CodeGroups.validate on first
 * access.
 */
package app.renbeza

import protocol.MessageId

interface PriorityCatalog {

   companion object {

      val PRIORITY get() = PrioritySet
   }

   object PrioritySet : CodeGroup {

      override val size get() = OFFSET

      override fun codes(): Set<MessageId> {
         return ALL_CODES
      }

      const val OFFSET = 0

      val code110 get() = CODE_110

      val code10 get() = CODE_10

      val code20 get() = CODE_20

      val code50 get() = CODE_50

      val code30 get() = CODE_30

      val code100 get() = CODE_100

      val code200 get() = CODE_200

      val code150 get() = CODE_150

      private val CODE_10 = MessageId(10, OFFSET)

      private val CODE_20 = MessageId(20, OFFSET)

      private val CODE_30 = MessageId(30, OFFSET)

      private val CODE_50 = MessageId(50, OFFSET)

      private val CODE_100 = MessageId(100, OFFSET)

      private val CODE_110 = MessageId(110, OFFSET)

      private val CODE_150 = MessageId(150, OFFSET)

      private val CODE_200 = MessageId(200, OFFSET)

      /**
       * Lists all eight ids, including 100, 110, 150 and 200, which CodeSet reuses with a
       * different offset.
       */
      val ALL_CODES = setOf(
         CODE_10, CODE_20, CODE_30, CODE_50, CODE_110,
         CODE_100, CODE_150, CODE_200
      )

      init {
         CodeGroups.validate(this, 8)
      }
   }
}
