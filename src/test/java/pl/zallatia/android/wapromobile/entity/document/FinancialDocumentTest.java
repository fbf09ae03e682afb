/*
 * Builds income bills with a helper, creates a cash receipt (KP) from two of them, and checks the
 * amounts. The first bill owes 120.00 − 45.00 = 75.00 and the second 30.00 − 0 = 30.00, so the
 * receipt is 105.00 with one line per bill, titled with the bill number. Marking the first line
 * deleted and recalculating leaves 30.00. Marking the second as well leaves no live lines, so line
 * validation fails with a message.
 */
package pl.zallatia.android.wapromobile.entity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ZallaTia.Common.Entity.EntityState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

/**
 * A cash receipt (KP) made from the bills list: one line per bill for what is still to pay, the
 * amount summed from the lines that are not deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class FinancialDocumentTest {

    /**
     * All three dates are the same current instant; gross and paid come from strings so their
     * scale is exact. The other arguments are the same for every bill.
     */
    private static Bill bill(int id, String number, String gross, String paid) {
        Date date = new Date();
        return new Bill(id, BillType.KBillTypeIncome.getValue(), 7, null, number, date, date, date,
                new BigDecimal(gross), new BigDecimal(paid), false, 1, 7);
    }

    @Test
    public void kpFromBillsTakesWhatIsStillToPay() throws Exception {
        FinancialDocumentBL kp = new FinancialDocumentBL(new Date());
        kp.createFinancialDocument(Arrays.asList(bill(1, "FV 1/2026", "120.00", "45.00"), bill(2, "FV 2/2026", "30.00", "0")), true);

        assertEquals(0, new BigDecimal("105.00").compareTo(kp.getAmount()));
        assertEquals(2, kp.getDocumentDetailsListCount());
        assertEquals("FV 1/2026", kp.getDocumentDetailsList().get(0).getTitle());
        // The receipt's bill id is that of the first bill in the list.
        assertEquals(Integer.valueOf(1), kp.getBillId());
        assertTrue(kp.validateDocPosition());
    }

    @Test
    public void deletedLinesLeaveTheAmountAndAnEmptyKpIsRejected() throws Exception {
        FinancialDocumentBL kp = new FinancialDocumentBL(new Date());
        kp.createFinancialDocument(Arrays.asList(bill(1, "FV 1/2026", "120.00", "45.00"), bill(2, "FV 2/2026", "30.00", "0")), true);

        kp.getDocumentDetailsList().get(0).setState(EntityState.Deleted);
        // The amount is recalculated explicitly after the line is marked deleted, and only then
        // checked.
        kp.calculateValue();
        assertEquals(0, new BigDecimal("30.00").compareTo(kp.getAmount()));

        kp.getDocumentDetailsList().get(1).setState(EntityState.Deleted);
        // With both lines deleted, validation fails and leaves a non-empty message.
        assertFalse(kp.validateDocPosition());
        assertFalse(kp.getMessage().isEmpty());
    }
}
