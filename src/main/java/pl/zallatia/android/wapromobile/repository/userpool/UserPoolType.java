/*
 * Lists the entity kinds whose ids are drawn from the user pool, each paired with the fixed
 * integer stored in the pool's Type column; getType maps a stored integer back to its constant.
 */
package pl.zallatia.android.wapromobile.repository.userpool;

public enum UserPoolType {
    Unknown(0),
    Customer(1),
    Contact(2),
    Route(3),
    DayReport(4),
    BankAccount(5),
    Document(6),
    DocDetail(7),
    Bill(8),
    FinDoc(9),
    FinDocDetail(10),
    SurveyResult(11),
    GeolocationLog(12),
    ProductCategory(13),
    Unit(14),
    ProductWarehouse(15),
    Product(16),
    Price(17),
    Company(18),
    PriceHistory(19),
    AttributeBinaryValue(20),
    Barcode(21),
    UserCustomer(22),
    AttributeBinaryValueSignature(23),
    SignatureAssignment(24),
    Location(25),
    LocationChangeLog(26),
    CustomerVatGroup(27);

    private final int _value;

    /**
     * Linear search over values(); any integer that no constant carries, such as -1 or 99, yields
     * Unknown, as does 0 itself.
     */
    public static UserPoolType getType(int type) {
        UserPoolType result = Unknown;
        int k=0;
        
        while ( k < values().length && result == Unknown ) {
            final UserPoolType item = values()[k];
            if ( item.getValue() == type ) {
                result = item;
                break;
            }
            ++k;
        }

        return result;
    }

    UserPoolType(final int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }
}
