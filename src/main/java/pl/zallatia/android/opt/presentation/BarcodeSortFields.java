/*
 * Integer codes for barcode sort keys: 0 is SORT_UNDEFINE and 1 to 8 name barcode columns. The
 * class holds only constants and no behaviour.
 */
package pl.zallatia.android.opt.presentation;

public class BarcodeSortFields {

	public static final int SORT_UNDEFINE = 0;

	public static final int SORT_BARCODE_PRODUCTID = 1;
	public static final int SORT_BARCODE_UNITID = 2;
	public static final int SORT_BARCODE_BARCODE = 3;
	public static final int SORT_BARCODE_WAREHOUSEID = 4;
	public static final int SORT_BARCODE_DESCRIPTION = 5;
	public static final int SORT_BARCODE_DEFQUANTITY = 6;
	public static final int SORT_BARCODE_DistinguishFeature = 7;
	public static final int SORT_BARCODE_SYSTEMID = 8;

}
