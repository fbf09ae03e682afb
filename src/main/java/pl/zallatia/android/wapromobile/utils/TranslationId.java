/*
 * Identifiers for translated UI texts with fixed int codes. getId scans the constants in order and
 * returns the first one whose code matches, or Unknown when none does, so code 0 and any unlisted
 * code both give Unknown.
 */
package pl.zallatia.android.wapromobile.utils;

public enum TranslationId {
  Unknown(0),
  LoginUserLoginLabel(1),
  LoginUserPasswordLabel(2),
  LoginLoginButton(3),
  LoginCancelButton(4),
  ExitApplicationText(5),
  ExitApplicationAskText(6),
  Yes(7),
  No(8);


  private int _value;

  TranslationId(int value) {
    this._value = value;
  }

  public int getValue() {
    return _value;
  }

  public static TranslationId getId(int value) {
    TranslationId id = Unknown;
    int count = TranslationId.values().length;

    for (int i=0;i<count && id == Unknown;i++) {
      if (TranslationId.values()[i].getValue() == value) {
        id = TranslationId.values()[i];
      }
    }

    return id;
  }
}
