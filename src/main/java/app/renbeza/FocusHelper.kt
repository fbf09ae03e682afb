package app.renbeza

import android.app.Activity
import android.view.View

/**
 * Reason passed by default from the bring and focus methods.
 */
const val DEFAULT_REASON = "__BAA9393B409E1058EBE24F2ADBE26056FFD8CA5557921D9DEEEBDA61AF56985B__"

/**
 * Reason passed by default from moveToBack.
 */
const val ALTERNATE_REASON = "__AF061DC67E3F96AA271689F52C40255EC91FA0EB62FDD91CC4529C3010374C34__"

/**
 * Attempts to request focus for the given activity.
 * @return `true` if the activity already has window focus or its content view took the focus, `false` otherwise.
 * @see View.requestFocus
 */
fun Activity?.requestFocus(): Boolean {
   // A null receiver, a missing content view or any Throwable all give false.
   return try {
      this?.let { activity ->
         if (activity.hasWindowFocus()) true else {
            val contentView = activity.findViewById<View?>(android.R.id.content)
            contentView?.requestFocus() ?: false
         }
      }
   } catch (e: Throwable) {
      null
   } ?: false
}
