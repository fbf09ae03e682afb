/*
 * A Message2 whose payload is spread across persistable bundles under four keys: result, data,
 * failure and POS data. Each key is created by BundleKeyFactory from a KeyNames name. The
 * interface properties read those keys through read(). PaymentResultKeys publishes the key set,
 * the default key (the result key) and format 1. readValue pulls one value out of the data bundle
 * of any Message2 without the caller checking its type first.
 */
package app.renbeza

import android.os.PersistableBundle
import model.Keys
import model.ValueKind
import protocol.BundleKey
import protocol.BundleKeys
import protocol.Message2
import protocol.getValue

interface PaymentResult : Message2 {

   object PaymentResultKeys : BundleKeys {

      override fun allKeys(): Set<BundleKey<PersistableBundle>> {
         return ALL_KEYS
      }

      val failureKey: BundleKey<PersistableBundle> get() = FAILURE_KEY

      val resultKey: BundleKey<PersistableBundle> get() = RESULT_KEY

      override fun defaultKey(): BundleKey<PersistableBundle> {
         return DEFAULT_KEY
      }

      override val format get() = FORMAT

      override fun toString() = FORMAT.toString()

      val dataKey: BundleKey<PersistableBundle> get() = DATA_KEY

      val posDataKey: BundleKey<PersistableBundle> get() = POS_DATA_KEY

      /**
       * Reads [key] from the data bundle of [message] if it is a [PaymentResult], else returns [fallback].
       */
      fun <T> readValue(message: Message2, fallback: T? = null, key: BundleKey<T> = Keys.EMPTY): T? {
         // The fallback is replaced only when the message is a PaymentResult, has a data bundle,
         // and getValue returns non-null, so any other message always yields the fallback.
         var result = fallback
         if (message is PaymentResult) {
            message.dataBundle?.let {
               it.getValue(key)?.let { value -> result = value }
            }
         }

         return result
      }

      private const val DEFAULT_FORMAT = 1

      /**
       * The result key must be declared before DEFAULT_KEY and ALL_KEYS, which read it during
       * object initialization.
       */
      val RESULT_KEY: BundleKey<PersistableBundle> = BundleKeyFactory.create(KeyNames.resultName(), null, PersistableBundle::class.java)

      val DATA_KEY: BundleKey<PersistableBundle> = BundleKeyFactory.create(KeyNames.dataName(), null, PersistableBundle::class.java)

      val FAILURE_KEY: BundleKey<PersistableBundle> = BundleKeyFactory.create(KeyNames.failureName(), null, PersistableBundle::class.java)

      val POS_DATA_KEY: BundleKey<PersistableBundle> = BundleKeyFactory.create(KeyNames.posDataName(), null, PersistableBundle::class.java)

      const val FORMAT = DEFAULT_FORMAT

      val DEFAULT_KEY = RESULT_KEY

      /**
       * Because DEFAULT_KEY is RESULT_KEY, this set holds four distinct keys.
       */
      private val ALL_KEYS = setOf(
         DEFAULT_KEY, DATA_KEY, FAILURE_KEY, POS_DATA_KEY
      )
   }

   companion object {

      const val VERSION = 1

      val KEYS = PaymentResultKeys
   }

   /**
    * An absent result gives PersistableBundle.EMPTY, so this is never null.
    */
   override val resultBundle: PersistableBundle get() = read(KEYS.RESULT_KEY) ?: PersistableBundle.EMPTY

   val failure: PersistableBundle?
      get() = read(KEYS.FAILURE_KEY)

   override val posData: PersistableBundle? get() = read(KEYS.POS_DATA_KEY)

   val dataBundle: PersistableBundle?
      get() = read(KEYS.DATA_KEY)

   override val resultText: String?
      get() {
         // Any Exception, such as a descriptor that is not ValueKind.Text or a value that is not a
         // PersistableBundle, is swallowed and resultText becomes null.
         read(KEYS.RESULT_KEY, ValueKind.BUNDLE)?.let {
            try {
               return (it as PersistableBundle).getValue((descriptor() as ValueKind.Text).key)
            } catch (ignored: Exception) {}
         }

         return null
      }

   /**
    * An empty failure bundle counts as no error; only a bundle with at least one entry sets this.
    */
   override val error: Boolean
      get() = failure?.let { it.size() > 0 } == true
}
