/*
 * Kinds of operation, numbered 1 to 6, that serve as the Range value in access lookups; getType
 * maps a number back to its kind.
 */
package pl.zallatia.android.wapromobile.repository.accessDefinition;

public enum AccessRange
{
    KOdczyt(1),
    KModyfikacja(2),
    KUsuwanie(3),
    KDodawanie(4),
    KZatwierdzanie(5),
    KKopiowanie(6);

    private int _value;

    AccessRange(int value)
    {
        this._value = value;
    }

    public int getValue()
    {
        return this._value;
    }

    /**
     * Numbers outside 1–6 fall back to KOdczyt; for example, getType(3) gives KUsuwanie and
     * getType(9) gives KOdczyt.
     */
    public static AccessRange getType(int value)
    {
        AccessRange typeRange = AccessRange.KOdczyt;
        int count = AccessRange.values().length;

        for (int i = 0; i < count && typeRange == AccessRange.KOdczyt; i++)
            if (AccessRange.values()[i].getValue() == value)
                typeRange = AccessRange.values()[i];

        return typeRange;
    }
}
