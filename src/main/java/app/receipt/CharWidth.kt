/*
 * Pairs a character with a width, read either as a mask with a count of unmasked characters or as
 * a pad character with a width. parse takes the first character as the character and the rest as
 * the width, so "08" gives '0' and 8, printed as 0=8.
 */
package app.receipt

import kotlin.jvm.JvmStatic

class CharWidth(
    val mask: Char,
    val width: Int
) {

    companion object {
        @JvmStatic
        fun create(mask: Char, unmaskedChars: Int) = CharWidth(mask, unmaskedChars)

        @JvmStatic
        fun createPadded(pad: Char, width: Int) = CharWidth(pad, width)

        /**
         * A width that is not a number throws NumberFormatException, which is an
         * IllegalArgumentException and is rethrown unchanged. Empty text fails at [0] and is
         * wrapped in an IllegalArgumentException whose message is the text.
         */
        @JvmStatic
        fun parse(charAndWidth: String): CharWidth = try {
            CharWidth(charAndWidth[0], charAndWidth.drop(1).toInt())
        } catch (ex : IllegalArgumentException) {
            throw ex
        } catch (ex: Exception) {
            throw IllegalArgumentException(charAndWidth, ex)
        }
    }

    override fun toString() = "$mask=$width"

}
