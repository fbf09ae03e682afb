/*
 * Immutable barcode value for the domain layer, created only through Build because the constructor
 * is protected, plus a mutable selection flag and zero-padded id strings. The String constants
 * name its fields for use by callers.
 */
package pl.zallatia.android.opt.domain.model;

public class Barcode {

    protected Barcode() {
    }

    /**
     * Shared sentinel instance; Build reads none of the constants declared after it, so building
     * it this early is fine.
     */
    public static final Barcode Empty = Barcode.Build(0, "0", "0", 0, 0,1.0, "");

    public static final String BarcodeWarehouseId = "WarehouseId";
    public static final String BarcodeBarcode = "Barcode";
    public static final String BarcodeProductId = "ProductId";
    public static final String BarcodeUnitId = "UnitId";
    public static final String BarcodeDefQuantity = "DefQuantity";
    public static final String BarcodeDescription = "Description";

    private boolean selected;
    private int barcodeId;
    private String warId;
    private String barcode;
    private int productId;
    private int unitId;
    private double defQuantity;
    private String description;

    {
        // Every new instance starts unselected, including those made by Build.
        selected = false;
    }

    public static final Barcode Build(int barcodeId, String warId, String barcode, int productId, int unitId,double defQuantity, String description) {
        Barcode field = new Barcode();
        field.barcodeId = barcodeId;
        field.warId = warId;
        field.barcode = barcode;
        field.productId = productId;
        field.unitId = unitId;
        field.defQuantity = defQuantity;
        field.description = description;
        return field;
    }

    public int getBarcodeId() {
        return barcodeId;
    }

    public String getWarId() {
        return warId;
    }

    public String getBarcode() {
        return barcode;
    }

    public int getProductId() {
        return productId;
    }

    public int getUnitId() {
        return unitId;
    }

    public double getDefQuantity() {
        return defQuantity;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getProductIdleadingZeros() {
        // Pads to eight characters: productId 42 has length 2, so the format becomes "%06d%s",
        // giving "000000" + "42" = "00000042"; eight or more digits are returned unchanged.
        if(String.valueOf(productId).length() >= 8)
            return String.valueOf(productId);
        else
            return String.format("%0" + (8 - String.valueOf(productId).length()) + "d%s", 0, String.valueOf(productId));
    }

    public String getUnitIdleadingZeros() {
        // Uses the same eight-character padding for unitId, so 7 becomes "00000007".
        if(String.valueOf(unitId).length() >= 8)
            return String.valueOf(unitId);
        else
            return String.format("%0" + (8 - String.valueOf(unitId).length()) + "d%s", 0, String.valueOf(unitId));}
}
