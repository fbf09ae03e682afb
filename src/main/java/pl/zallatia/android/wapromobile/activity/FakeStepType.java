/*
 * Numeric codes for the kinds of such steps. The static block fills a code-to-constant map when
 * the enum loads, and getType maps a code back to its constant. Any code without a constant, such
 * as 7 or -1, gives UNKNOWN.
 */
package pl.zallatia.android.wapromobile.activity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum FakeStepType
{
    UNKNOWN(0),
    DOCUMENT_SUMMARY(1),
    FILE_CHOOSER(2),
    CUSTOMER_SUMMARY(3),
    CUSTOMER_CONTACT(4),
    PRODUCT_SUMMARY(5),
    ROUTE_CONTACT(6);


    private static final Map<Integer, FakeStepType> _lookup = new HashMap<>();

    static
    {
        for (FakeStepType fakeStepType : EnumSet.allOf(FakeStepType.class))
        {
            _lookup.put(fakeStepType.getValue(), fakeStepType);
        }
    }

    public static FakeStepType getType(int value)
    {
        FakeStepType fakeStepType = _lookup.get(value);

        if (fakeStepType == null)
        {
            fakeStepType = UNKNOWN;
        }

        return fakeStepType;
    }

    private Integer _value;

    FakeStepType(final int newValue)
    {
        _value = newValue;
    }

    public int getValue()
    {
        return _value;
    }
};
