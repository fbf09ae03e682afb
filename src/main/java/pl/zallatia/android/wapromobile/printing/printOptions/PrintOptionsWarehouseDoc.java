/*
 * Warehouse-document options: the base settings plus price, PKWiU, CN code and barcode flags. The
 * constructor also replaces a loaded KDontPrint index mode. The base constructor loads the shared
 * settings, then this constructor adjusts the index mode and reads its own keys. Save writes them
 * before the base Save commits the store.
 */
package pl.zallatia.android.wapromobile.printing.printOptions;

import android.content.Context;

import pl.zallatia.android.wapromobile.printing.IndexPrintMode;

public class PrintOptionsWarehouseDoc extends PrintOptionsBase {
	protected  boolean _printPrices;
	private boolean _printPKWiU;
	private boolean _printCNCode;
	private boolean _printBarcode;
	
	public PrintOptionsWarehouseDoc(Context context) {
		super(context, "WAPROMOBILE_PREFS_PRINT_WAREHOUSE");
		// A KDontPrint that was stored, or that came from the default, becomes
		// KPrintCatalogueIndex, so a new warehouse options object never starts in KDontPrint. The
		// change reaches storage only when Save is called.
		if(getIndexPrintMode() ==  IndexPrintMode.KDontPrint){
			setIndexPrintMode(IndexPrintMode.KPrintCatalogueIndex);
		}
		_printPrices = pref.getValue("PrintPrices", true);
		_printPKWiU = pref.getValue("PrintPKWiU", false);
    	_printCNCode = pref.getValue("PrintCNCode", false);
    	_printBarcode = pref.getValue("PrintBarcode", false);
	}
	
	/**
	 * This getter and setter drop the plural used by the field and the key, unlike the other
	 * document types.
	 */
	public boolean isPrintPrice() {
		return _printPrices;
	}

	public void setPrintPrice(boolean value) {
		_printPrices = value;
	}
	
	public boolean isPrintCNCode() {
		return _printCNCode;
	}

	public void setPrintCNCode(boolean value) {
		_printCNCode = value;
	}
	
	public boolean isPrintPKWiU() {
		return _printPKWiU;
	}

	public void setPrintPKWiU(boolean value) {
		_printPKWiU = value;
	}

	public void setPrintBarcode(boolean value) {
		_printBarcode = value;
	}

	public boolean isPrintBarcode() {
		return _printBarcode;
	}
	
	@Override
	public void Save()
	{
		pref.setValue("PrintPrices", _printPrices);
		pref.setValue("PrintPKWiU", _printPKWiU);
		pref.setValue("PrintCNCode", _printCNCode);
		pref.setValue("PrintBarcode", _printBarcode);
		super.Save();
	}
}
