/*
 * Trade-document options: the base settings plus discount, PKWiU, CN code, original-or-copy title
 * and warehouse document flags, stored under the trade preferences name. The constructor reads
 * these keys after the base class has loaded the shared ones. Save writes them before the base
 * Save commits the store.
 */
package pl.zallatia.android.wapromobile.printing.printOptions;

import android.content.Context;

public class PrintOptionsTradeDoc extends PrintOptionsBase {
	protected boolean _printDiscount;
	protected  boolean _printPKWiU;	
	private boolean _printCNCode;
	protected boolean _printTitleOrginalOrCopy;
	protected boolean _printWarehouseDocument;
	
    public PrintOptionsTradeDoc(Context context) {
		super(context, "WAPROMOBILE_PREFS_PRINT_TRADE");	
    	// Unlike the offer options, discount printing defaults to on here.
    	_printDiscount = pref.getValue("PrintDiscount", true);
    	_printPKWiU = pref.getValue("PrintPKWiU", false);
    	_printCNCode = pref.getValue("PrintCNCode", false);
		// The key spelling must match the one used in Save, or a saved value would not be read
		// back.
		_printTitleOrginalOrCopy = pref.getValue("PrintTitleOrginalOrCopy", false);
    	_printWarehouseDocument = pref.getValue("PrintWarehouseDocument", false);
	}
    
    public boolean isPrintDiscount() {
		return _printDiscount;
	} 
    
    public void setPrintPKWiU(boolean value)
	{
		_printPKWiU = value;
	}
	
	public boolean isPrintPKWiU() {
		return _printPKWiU;
	}	
	
	public void setPrintCNCode(boolean value)
	{
		_printCNCode = value;
	}
	
	public boolean isPrintCNCode() {
		return _printCNCode;
	}
	
	public void setPrintDiscount(boolean value)
	{
		_printDiscount = value;
	} 
	
	public void setPrintTitleOrginalOrCopy(boolean value) {
		_printTitleOrginalOrCopy = value;
	}

	/**
	 * Getter for the original-or-copy title flag; its name differs from the setter's, so callers
	 * must use both names as they stand.
	 */
	public boolean isPrintTitleOrginalOrCopyt() {
		return _printTitleOrginalOrCopy;
	}
	
	public void setPrintWarehouseDocument(boolean value) {
		_printWarehouseDocument = value;
	}

	public boolean isPrintWarehouseDocument() {
		return _printWarehouseDocument;
	}

    /**
     * Subclass keys are set first because super.Save ends with pref.Save().
     */
    @Override
	public void Save()
	{
		pref.setValue("PrintDiscount", _printDiscount);
		pref.setValue("PrintPKWiU", _printPKWiU);
		pref.setValue("PrintCNCode", _printCNCode);
		pref.setValue("PrintTitleOrginalOrCopy", _printTitleOrginalOrCopy);
		pref.setValue("PrintWarehouseDocument", _printWarehouseDocument);
		super.Save();
	}
}
