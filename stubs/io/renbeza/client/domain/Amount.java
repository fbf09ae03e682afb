// Stand-in for the Renbeza card-payment client SDK (io.renbeza.client.domain.Amount): an amount
// in minor units of a currency.
package io.renbeza.client.domain;

public class Amount {

    private final Long mMinorUnits;
    private final String mCurrency;

    public Amount(Long minorUnits, String currency) {
        mMinorUnits = minorUnits;
        mCurrency = currency;
    }
}
