/*
 * Holds the id of one product and the shared SQLite3 instance, with column positions for a
 * twelve-column result row and two helpers for logging errors and closing statements. The private
 * no-argument constructor is reachable only through the productId one, so every instance has a
 * product id.
 */
package pl.zallatia.android.opt.repository;

import ZallaTia.SQLite3.SQLite3;

import android.util.Log;

public class AssignmentRepository {

    // pola tabeli
    private static final class BarcodeColumn {
        /**
         * Zero-based column positions, in the order a query's select list must return them.
         */
        private static final int ID = 0x0000;
        private static final int PRODUCTID = 0x0001;
        private static final int PRODUCTASSIGNEDID = 0x0002;
        private static final int AMOUNT = 0x0003;
        private static final int MINAMOUNT = 0x0004;
        private static final int UNIT = 0x0005;
        private static final int UNITID = 0x0006;
        private static final int AMOUNTASSIGNMENT = 0x0007;
        private static final int CONVERSIONRATE = 0x0008;
        private static final int ROUNDING = 0x0009;
        private static final int TYPE = 0x000A;
        private static final int ASSORDER = 0x000B;
    }

    private Integer productId = null;
    private final SQLite3 sqlite;

    private AssignmentRepository() {
        sqlite = SQLite3.getInstance();
    }

    public AssignmentRepository(int productId) {
        this();
        this.productId = productId;
    }

    private void logException(Exception ex) {
        String msg = "empty Exception";
        if (ex != null && ex.getMessage() != null) {
            msg = ex.getMessage();
        }
        Log.e("rep", msg);

    }

    private void closeStatement(long statement) {
        // Only positive handles are closed, so a zero or negative handle is skipped.
        if (statement > 0) {
            sqlite.closeStatement(statement);
        }
    }
}
