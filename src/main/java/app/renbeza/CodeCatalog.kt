/*
 * Defines a fixed catalog of message ids that all carry the offset SIZE and exposes it through
 * STANDARD as a CodeGroup. Four of the ids are priority ids taken from PriorityCatalog with only
 * their offset replaced. Reaching those ids also initializes PrioritySet first. ALL_CODES gathers
 * the ids, and the init block hands the finished object to CodeGroups.validate once, on first
 * access.
 */
package app.renbeza

import protocol.MessageId

interface CodeCatalog {

   companion object {

      val STANDARD get() = CodeSet
   }

   object CodeSet : CodeGroup {

      /**
       * Reports the constant SIZE, the same value each id here uses as its offset.
       */
      override val size get() = SIZE

      override fun codes(): Set<MessageId> {
         return ALL_CODES
      }

      const val SIZE = 20

      val code2100 get() = CODE_2100

      val priority150 get() = CODE_PRIORITY_150

      val priority110 get() = CODE_PRIORITY_110

      val code4100 get() = CODE_4100

      val code1000 get() = CODE_1000

      val code1200 get() = CODE_1200

      val code1100 get() = CODE_1100

      val code1010 get() = CODE_1010

      val code500 get() = CODE_500

      val code4000 get() = CODE_4000

      val code5000 get() = CODE_5000

      val code3000 get() = CODE_3000

      val code3100 get() = CODE_3100

      val code3010 get() = CODE_3010

      val priority100 get() = CODE_PRIORITY_100

      val priority200 get() = CODE_PRIORITY_200

      val code4200 get() = CODE_4200

      val code4900 get() = CODE_4900

      val code2000 get() = CODE_2000

      /**
       * copy keeps the priority id's other fields and swaps only its offset, so priority 100 at
       * offset 0 becomes priority 100 at offset SIZE.
       */
      private val CODE_PRIORITY_100 = PriorityCatalog.PRIORITY.code100.copy(offset = SIZE)

      private val CODE_PRIORITY_110 = PriorityCatalog.PRIORITY.code110.copy(offset = SIZE)

      private val CODE_PRIORITY_150 = PriorityCatalog.PRIORITY.code150.copy(offset = SIZE)

      private val CODE_PRIORITY_200 = PriorityCatalog.PRIORITY.code200.copy(offset = SIZE)

      private val CODE_500 = MessageId(500, SIZE)

      private val CODE_1000 = MessageId(1000, SIZE)

      private val CODE_1010 = MessageId(1010, SIZE)

      private val CODE_1100 = MessageId(1100, SIZE)

      private val CODE_1200 = MessageId(1200, SIZE)

      private val CODE_2000 = MessageId(2000, SIZE)

      private val CODE_2100 = MessageId(2100, SIZE)

      private val CODE_3000 = MessageId(3000, SIZE)

      private val CODE_3010 = MessageId(3010, SIZE)

      private val CODE_3100 = MessageId(3100, SIZE)

      private val CODE_4000 = MessageId(4000, SIZE)

      private val CODE_4100 = MessageId(4100, SIZE)

      private val CODE_4200 = MessageId(4200, SIZE)

      private val CODE_4900 = MessageId(4900, SIZE)

      private val CODE_5000 = MessageId(5000, SIZE)

      /**
       * This must stay below the private ids, because object properties initialize in declaration
       * order; if placed above them, it would capture nulls.
       */
      val ALL_CODES = setOf(
         CODE_3010, CODE_3000, CODE_3100, CODE_1010, CODE_1000,
         CODE_1100, CODE_1200, CODE_2000, CODE_2100, CODE_500,
         CODE_5000, CODE_4000, CODE_4100, CODE_4200, CODE_4900,

         CODE_PRIORITY_100, CODE_PRIORITY_110, CODE_PRIORITY_150, CODE_PRIORITY_200
      )

      /**
       * The count passed here matches the 19 entries listed in ALL_CODES: fifteen plain codes and
       * four priority codes.
       */
      init {
         CodeGroups.validate(this, 19)
      }
   }
}
