/*
 * Lists document status codes, whose numbers have gaps (8, 9 and 11 are unused), and turns them
 * into display text and colours. getType finds a constant by its number and falls back to
 * KDocumentNotExists. getStatusName reads localized string resources through the Application
 * instance, so that instance must be available. The two SQL builders return only the WHEN…ELSE…END
 * part of a CASE expression; the caller must put "CASE <status column>" in front of each fragment
 * so it can be embedded in a query.
 */
package pl.zallatia.android.wapromobile.entity.document

import android.content.res.Resources
import android.graphics.Color
import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.R

enum class DocumentStatus(private val _value : Int) {
    KNew(0),
    KWaiting( 1),
    KApproved( 2),
    KIncorrect(3),
    KPostponed(4),
    KConfirmedInKSeF(5),
    KSentToKSeF(6),
    KErrorInKSeF(7),
    KReceivedForEdit(10),
    KRVerified(12),
    KDocumentNotExists(99);

    val value : Int
        get() {
            return this._value
        }

    companion object {
        @JvmStatic
        fun getType(value: Int): DocumentStatus {
            // Fallback for unmatched codes; for example, getType(8) returns KDocumentNotExists,
            // and so does getType(99).
            var documentStatusEnum = KDocumentNotExists
            for (status in DocumentStatus.values()) {
                if (status.value == value) {
                    documentStatusEnum = status
                    break
                }
            }
            return documentStatusEnum
        }

        @JvmStatic
        fun getStatusName(value: Int):String{
            return getStatusName(getType(value))
        }

        @JvmStatic
        fun getStatusName(value: DocumentStatus) : String {
            // Resources are looked up again on every call, so the result follows the current
            // locale.
            val resources = Application.getInstance().application.resources
            val statusName: String
            statusName = if (value === KNew) {
                resources.getString(R.string.StatusNowy)
            } else if (value === KWaiting) {
                resources.getString(R.string.StatusOczekujacy)
            } else if (value === KApproved) {
                resources.getString(R.string.StatusPotwierdzony)
            } else if (value === KIncorrect) {
                resources.getString(R.string.StatusBledny)
            } else if (value === KPostponed) {
                resources.getString(R.string.StatusOdlozony)
            } else if (value === KConfirmedInKSeF) {
                resources.getString(R.string.StatusPotwierdzonyWKsef)
            } else if (value === KSentToKSeF) {
                resources.getString(R.string.StatusWysłanyDoKSeF)
            } else if (value === KErrorInKSeF) {
                resources.getString(R.string.StatusBladKomunikacjiWKsef)
            } else if (value === KReceivedForEdit) {
                resources.getString(R.string.StatusOdebranyDoEdycji)
            } else if (value === KRVerified) {
                resources.getString(R.string.StatusZweryfikowany)
            } else {
                resources.getString(R.string.StatusNieznany)
            }
            return statusName
        }

        // SQL CASE branches mapping status values to their display names
        @JvmStatic
        fun getSqlCaseItems(): String {
            val resources = Application.getInstance().application.resources
            // Each branch uses the same string resource as getStatusName, so labels computed in
            // SQL match those computed in Kotlin. The text ends with "END as StatusOpis, "
            // including a trailing comma, so another select item must follow it.
            return "WHEN " + KNew.value + " THEN '" + resources.getString(R.string.StatusNowy) + "' " +
                    "WHEN " + KWaiting.value + " THEN '" + resources.getString(R.string.StatusOczekujacy) + "' " +
                    "WHEN " + KApproved.value + " THEN '" + resources.getString(R.string.StatusPotwierdzony) + "' " +
                    "WHEN " + KIncorrect.value + " THEN '" + resources.getString(R.string.StatusBledny) + "' " +
                    "WHEN " + KPostponed.value + " THEN '" + resources.getString(R.string.StatusOdlozony) + "' " +
                    "WHEN " + KConfirmedInKSeF.value + " THEN '" + resources.getString(R.string.StatusPotwierdzonyWKsef) + "' " +
                    "when " + KSentToKSeF.value + " THEN '" + resources.getString(R.string.StatusWysłanyDoKSeF) + "' " +
                    "WHEN " + KErrorInKSeF.value + " THEN '" + resources.getString(R.string.StatusBladKomunikacjiWKsef) + "' " +
                    "WHEN " + KReceivedForEdit.value + " THEN '" + resources.getString(R.string.StatusOdebranyDoEdycji) + "' " +
                    "WHEN " + KRVerified.value + " THEN '" + resources.getString(R.string.StatusZweryfikowany) + "' " +
                    "ELSE '" + resources.getString(R.string.StatusNieznany) + "' " +
                    "END as StatusOpis, "
        }

        // SQL CASE branches mapping status values to ARGB color ints
        @JvmStatic
        fun getSqlCaseItemsForColors(): String {
            // Color.rgb returns a packed ARGB int with alpha 255, so the SQL receives signed
            // decimals; for example, Color.rgb(0,128,0) is 0xFF008000, which is written out as
            // -16744448. Unmatched statuses, including KDocumentNotExists, get null, so whatever
            // reads the Color column must handle a missing value. Unlike the name fragment, this
            // one ends without a comma.
            return "WHEN " + KNew.value + " THEN " + Color.rgb(19,75,137) + " " +
                    "WHEN " + KWaiting.value + " THEN " + Color.GRAY + " " +
                    "WHEN " + KApproved.value + " THEN " + Color.rgb(0,128,0) + " " + //Green
                    "WHEN " + KIncorrect.value + " THEN " + Color.RED + " " +
                    "WHEN " + KPostponed.value + " THEN " + Color.MAGENTA + " " +
                    "WHEN " + KConfirmedInKSeF.value + " THEN " + Color.rgb(0,128,0)  + " "  + //Green
                    "WHEN " + KSentToKSeF.value + " THEN " + Color.rgb(255,165,0)  + " "  + //Orange
                    "WHEN " + KErrorInKSeF.value + " THEN " + Color.RED + " " +
                    "WHEN " + KReceivedForEdit.value + " THEN " + Color.rgb(37,123,152)  + " "  +
                    "WHEN " + KRVerified.value + " THEN " + Color.rgb(37,152,123) + " " +
                    "ELSE null " +
                    "END as Color "
        }
    }

}
