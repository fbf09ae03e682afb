package pl.zallatia.android.wapromobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The account-number rule CustomerBankAccount relies on (1: valid NRB, 2: NRB with a wrong check
 * sum, 0: not an NRB) and the half-up rounding of amounts.
 */
public class SysUtilsTest {

    @Test
    public void bankAccountNrbCheckSum() {
        assertEquals(1, SysUtils.validateBankAccountNRB("61109010140000071219812874"));
        assertEquals(2, SysUtils.validateBankAccountNRB("61109010140000071219812875"));
        assertEquals(0, SysUtils.validateBankAccountNRB("PL61109010140000071219812874"));
        assertEquals(0, SysUtils.validateBankAccountNRB("6110901014"));
    }

    @Test
    public void roundsHalfUpOnTheDecimalValue() {
        assertEquals(2.35, SysUtils.zaokr(2.345, 2), 0.0);
        assertEquals(-2.35, SysUtils.zaokr(-2.345, 2), 0.0);
        assertEquals(3.0, SysUtils.zaokr(2.5, 0), 0.0);
    }
}
