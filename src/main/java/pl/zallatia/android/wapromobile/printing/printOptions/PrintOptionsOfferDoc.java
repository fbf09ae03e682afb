/*
 * Offer-document options: the base settings plus price, discount, PKWiU and CN code flags, kept
 * under their own preferences name. The base constructor loads the shared options first, then
 * these keys are read from the same store. Save sets these keys and then lets the base class write
 * its own keys and commit.
 */
package pl.zallatia.android.wapromobile.printing.printOptions;

import android.content.Context;

public class PrintOptionsOfferDoc extends PrintOptionsBase {
	protected  boolean _printPrices;
	protected  boolean _printDiscount;
	private boolean _printPKWiU;
	private boolean _printCNCode;

	public PrintOptionsOfferDoc(Context context) {
		super(context, "WAPROMOBILE_PREFS_PRINT_OFFER");
		// Prices default to shown; discount, PKWiU and CN code default to hidden.
		_printPrices = pref.getValue("PrintPrices", true);		
		_printDiscount = pref.getValue("PrintDiscount", false);
		_printPKWiU = pref.getValue("PrintPKWiU", false);
		_printCNCode = pref.getValue("PrintCNCode", false);
	}

	@Override
	public void Save()
	{
		pref.setValue("PrintPrices", _printPrices);
		pref.setValue("PrintPKWiU", _printPKWiU);
		pref.setValue("PrintCNCode", _printCNCode);
		pref.setValue("PrintDiscount", _printDiscount);	
		super.Save();
	}
	
	public boolean isPrintPrices() {
		return _printPrices;
	}

	public void setPrintPrices(boolean value) {
		_printPrices = value;
	}
	
	public boolean isPrintDiscount() {
		return _printDiscount;
	}

	public void setPrintDiscount(boolean value) {
		_printDiscount = value;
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
