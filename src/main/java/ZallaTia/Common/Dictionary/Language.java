package ZallaTia.Common.Dictionary;

/**
 * Język aplikacji; wartość to kod AppLangCode (0 - język systemu).
 */
public enum Language {
    System(0),
    PL(1),
    EN(2),
    UA(3),
    RU(4);

    private final int _value;

    Language(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }
}
