/*
 * Looks up barcodes that contain a given text: the constructor stores the text, and
 * getAlikeBarcodesList builds a LIKE query over dbo_Barcode, reads each row through the SQLite3
 * statement handle and maps it to a Barcode. Failures are logged rather than thrown, so a caller
 * always receives a list, possibly empty, and the statement is closed whenever one was prepared.
 */
package pl.zallatia.android.opt.repository;

import ZallaTia.SQLite3.SQLite3;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.opt.domain.model.Barcode;

public class BarcodeRepository {
    private static final class BarcodeColumn{
        private static final int ID = 0x0000;
        private static final int WARID = 0x0001;
        private static final int BARCODE = 0x0002;
        private static final int PRODUCTID = 0x0003;
        private static final int UNITID = 0x0004;
        private static final int DEFQUANTITY = 0x0005;
        private static final int DESCRIPTION = 0x0006;
    }
    private Integer barcodeId = null;
    private String barcodeEx = "";
    private final SQLite3 sqlite;

    private BarcodeRepository() {
        sqlite = SQLite3.getInstance();
    }

    public BarcodeRepository(String barcode) {
        this();
        barcodeEx = barcode;
    }

    public List<Barcode> getAlikeBarcodesList() {
        // quotes are doubled so the value stays inside the SQL string literal
        String pattern = barcodeEx != null ? barcodeEx.replace("'", "''") : null;
        StringBuilder sql = new StringBuilder("select BarcodeId, WarId, BarCode, ProductId, UnitId, DefQuantity, Description from dbo_Barcode ");
        // The text is matched anywhere in Barcode: for 590 the clause is LIKE '%590%', and a % or
        // _ in the text still acts as a LIKE wildcard. A null barcode appends the word null.
        sql.append("WHERE Barcode LIKE '%").append(pattern).append("%' ");
        // Always true, so it does not change which rows match.
        sql.append("AND 1=1 ");
        List<Barcode> barcodes = new ArrayList<>();
        long barcodesListStmt = 0;
        try {
            barcodesListStmt = sqlite.prepareStatement(sql.toString());
            // A zero handle means nothing was prepared, so the empty list is returned and the
            // finally block skips closing.
            if (barcodesListStmt == 0) {
                return barcodes;
            }
            while (sqlite.nextStep(barcodesListStmt)) {
                // Column positions follow the select list order, from BarcodeId at 0 to
                // Description at 6.
                int id = sqlite.getIntValue(barcodesListStmt, BarcodeColumn.ID);
                String warId = sqlite.getStringValue(barcodesListStmt, BarcodeColumn.WARID);
                String barcode = sqlite.getStringValue(barcodesListStmt, BarcodeColumn.BARCODE);
                int productId = sqlite.getIntValue(barcodesListStmt, BarcodeColumn.PRODUCTID);
                int unitId = sqlite.getIntValue(barcodesListStmt, BarcodeColumn.UNITID);
                double defQuantity = sqlite.getDoubleValue(barcodesListStmt, BarcodeColumn.DEFQUANTITY);
                String description = sqlite.getStringValue(barcodesListStmt, BarcodeColumn.DESCRIPTION);
                barcodes.add(Barcode.Build(id, warId, barcode, productId, unitId, defQuantity, description));
            }
        } catch (Exception ex) {
            // Rows read before an exception stay in the returned list.
            logException(ex);
        } finally {
            if (barcodesListStmt != 0) {
                closeStatement(barcodesListStmt);
            }
        }
        return barcodes;
    }

    private void logException(Exception ex) {
        String msg = "empty Exception";
        if (ex != null && ex.getMessage() != null) {
            msg = ex.getMessage();
        }
        Log.e("rep", msg);

    }

    private void closeStatement(long statement) {
        if (statement > 0) {
            sqlite.closeStatement(statement);
        }
    }
}
