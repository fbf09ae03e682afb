/*
 * Measures how long ago a bundle was stamped by reading an epoch-millisecond timestamp under
 * TIME_KEY, and builds freshness checks and a debug description on top of that. getAgeMillis is
 * the single source of the age: isFresh and isStale compare it with a threshold, ifFresh and
 * ifStale run a block only when that comparison is exactly true, and describeOpt passes the age
 * and the staleness flag to toDebugString. A null bundle or a missing or zero timestamp gives a
 * null age, so the checks return null rather than false.
 */
package app.renbeza

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.os.PersistableBundle
import app.lifecycle.DateFormats
import app.lifecycle.toDebugString
import java.util.concurrent.TimeUnit

object BundleAge {

   /**
    * Bundle.getLong returns 0 for an absent key, so a missing stamp and a zero stamp both give
    * null. Conversion truncates: a bundle stamped 2500 ms ago gives 2 in SECONDS.
    */
   fun getAgeMillis(bundle: Bundle?, unit: TimeUnit = TimeUnit.MILLISECONDS): Long? {
      if (bundle == null) {
         return null
      }
      val timestamp = bundle.getLong(TIME_KEY)
      return if (timestamp == 0L) {
         null
      } else {
         unit.convert(System.currentTimeMillis() - timestamp, TimeUnit.MILLISECONDS)
      }
   }

   /**
    * The threshold uses the same unit and the comparison is inclusive, so an age exactly equal to
    * it counts as both fresh and stale.
    */
   fun Bundle?.isFresh(age: Long, unit: TimeUnit = TimeUnit.MILLISECONDS): Boolean? {
      return getAgeMillis(this, unit)?.let { it <= age }
   }

   /**
    * The result is null when the bundle is null, unstamped or too old, and also when the block
    * throws, so callers cannot tell these cases from a block that returned null.
    */
   inline fun <T> Bundle?.ifFresh(age: Long, unit: TimeUnit = TimeUnit.MILLISECONDS, block: (Bundle) -> T): T? {
      return if (isFresh(age, unit) == true) {
         @Suppress("LocalVariableName")
         val f: Bundle? = this
         f?.let {
            try {
               block(f)
            } catch (ignored: Throwable) {
               null
            }
         }
      } else {
         null
      }
   }

   fun Bundle?.isStale(age: Long, unit: TimeUnit = TimeUnit.MILLISECONDS): Boolean? {
      return getAgeMillis(this, unit)?.let { it >= age }
   }

   /**
    * Mirrors ifFresh with the stale test: any failed check or thrown exception yields null.
    */
   inline fun <T> Bundle?.ifStale(age: Long, unit: TimeUnit = TimeUnit.MILLISECONDS, block: (Bundle) -> T): T? {
      return if (isStale(age, unit) == true) {
         @Suppress("LocalVariableName")
         val f: Bundle? = this

         f?.let {
            try {
               block(f)
            } catch (ignored: Throwable) {
               null
            }
         }
      } else {
         null
      }
   }

   fun describe(intent: Intent?, age: Long = 2000L, unit: TimeUnit = TimeUnit.MILLISECONDS, includePosData: Boolean = true): String? {
      return describeOpt(intent?.extras, age, unit, includePosData)
   }

   /**
    * The structured form is built only when REQUEST_ID_KEY is present. Without it, or if anything
    * throws, the result falls back to bundle.toString(). With the default threshold, a bundle aged
    * 2000 ms or more is reported as expired, while an unstamped one is not.
    */
   fun describeOpt(bundle: Bundle?, age: Long = 2000L, unit: TimeUnit = TimeUnit.MILLISECONDS, includePosData: Boolean = true): String? {
      return bundle?.let {
         try {
            it.getString(REQUEST_ID_KEY)?.let { id ->
               val posData = if (includePosData) it.getParcelable<Parcelable>(POS_DATA_KEY) as? PersistableBundle else null
               val state = it.getString(REQUEST_STATE_KEY)
               val time = it.getLong(TIME_KEY).takeIf { timestamp -> timestamp != 0L }?.let { timestamp -> DateFormats.TIMESTAMP.format(timestamp) }
               val token = it.getString(TOKEN_KEY)
               val locale = it.getString(LOCALE_KEY)
               it.toDebugString(id, state, time, getAgeMillis(it, unit), token, locale, posData, expired = it.isStale(age, unit) == true)
            }
         } catch (ignored: Throwable) {
            null
         }
      } ?: bundle?.toString()
   }

   const val REQUEST_ID_KEY = "RENBEZA_REQUEST_ID"

   const val REQUEST_STATE_KEY = "RENBEZA_REQUEST_STATE"

   /**
    * The stored value must be epoch milliseconds, because getAgeMillis subtracts it from
    * System.currentTimeMillis().
    */
   const val TIME_KEY = "RENBEZA_TIME"

   const val TOKEN_KEY = "RENBEZA_TOKEN"

   const val LOCALE_KEY = "RENBEZA_LOCALE"

   const val POS_DATA_KEY = "RENBEZA_POS_DATA"

   const val CODE_KEY = "RENBEZA_CODE"
}
