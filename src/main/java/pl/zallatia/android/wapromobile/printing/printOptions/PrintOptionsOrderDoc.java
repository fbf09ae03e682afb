/*
 * Order-document options: the base settings plus price, PKWiU and CN code flags, kept in their own
 * preferences store. The extra keys are read after the base constructor has loaded the shared
 * ones. Save writes them before delegating to the base Save, which commits the store.
 */
package pl.zallatia.android.wapromobile.printing.printOptions;

import android.content.Context;

public class PrintOptionsOrderDoc extends PrintOptionsBase {
	protected  boolean _printPrices;
	private boolean _printPKWiU;
	private boolean _printCNCode;

	public PrintOptionsOrderDoc(Context context) {
		super(context, "WAPROMOBILE_PREFS_PRINT_ORDER");
		// Other document types reuse these key names without clashing because each type uses a
		// different preferences name.
		_printPrices = pref.getValue("PrintPrices", true);
		_printPKWiU = pref.getValue("PrintPKWiU", false);
		_printCNCode = pref.getValue("PrintCNCode", false);
	}

	@Override
	public void Save()
	{
		pref.setValue("PrintPrices", _printPrices);
		pref.setValue("PrintPKWiU", _printPKWiU);
		pref.setValue("PrintCNCode", _printCNCode);
		super.Save();
	}
	
	public boolean isPrintPrices() {
		return _printPrices;
	}

	public void setPrintPrices(boolean value) {
		_printPrices = value;
	}
	
	public boolean isPrintPKWiU() {
		return _printPKWiU;
	}

	public void setPrintPKWiU(boolean value) {
		_printPKWiU = value;
	}
	
	public boolean isPrintCNCode() {
		return _printCNCode;
	}

	public void setPrintCNCode(boolean value) {
		_printCNCode = value;
	}
}
