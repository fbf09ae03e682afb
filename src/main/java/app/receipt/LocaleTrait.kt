/*
 * Holds a Locale parsed from a non-blank language tag, order 5.
 */
package app.receipt

import java.util.Locale

class LocaleTrait(languageTag: String) : Trait(LOCALE, 5), ValueTrait {
  init {
    if (languageTag.isBlank())
      throw IllegalArgumentException()
  }

  /**
   * Underscores become hyphens, so en_US parses as en-US.
   */
  val locale = Locale.forLanguageTag(languageTag.replace("_", "-"))

  override fun getValue() = locale

  override fun toString() = "${super.toString()}=$locale"
}
