/*
 * Holds the printing settings shared by the document types and persists them through a
 * PrintOptionsPref store named by the caller. The constructor opens that store and loads each
 * setting with a fallback default. Callers then change values through setters, may call Validate,
 * and call Save to write them back. Subclasses read and write their own extra keys in the same
 * store, so each preferences name keeps one document type's settings apart from another's.
 * Print-to-file, the end empty line count and the printer type live only in memory and are neither
 * loaded nor saved.
 */
package pl.zallatia.android.wapromobile.printing.printOptions;

import android.content.Context;
import android.widget.Toast;

import pl.zallatia.android.wapromobile.printing.IndexPrintMode;
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.utils.preferences.PrintOptionsPref;

public class PrintOptionsBase {
	protected  boolean _pauseAfterFormFeed;
    protected  boolean _printToFile;
    protected  boolean _useColors;
    protected  IndexPrintMode _indexPrintMode;    
    protected  boolean _printProductName2;
    protected  boolean _documentRemarks;
    protected  boolean _printDetailRemarks;   
    protected  int _numOfCopies;    
    private Context _context;
    protected  PrinterType _printerType;
    private boolean _printDeposit;
	private boolean _printKSeF;
    /**
     * Message shown by Validate when the copy count falls outside 1 to 6.
     */
    private static final CharSequence msgNumOfCopies = "Liczba egzemplarzy musi zawierać się w przedziale od 1 do 6";    
    /**
     * Defaults to 2 and is never read from or written to preferences.
     */
    private int _countEndEmptyLine = 2;
    /**
     * Shared with subclasses so their constructors and Save overrides use the same store; it is
     * assigned in the constructor before ReadPrefs runs.
     */
    protected PrintOptionsPref pref = null;
    
    public PrintOptionsBase(Context context, String preferencesName) 
    {
    	_context = context;
    	// Printing to a file starts off for every new options object, whatever was chosen before.
    	_printToFile = false;
    	pref = new PrintOptionsPref(_context, preferencesName);
    	// Loading happens here, before any subclass constructor body runs, so subclasses can
    	// adjust inherited values after they are read, as the warehouse options do.
    	ReadPrefs();
    }
    
    private void ReadPrefs()
    {
    	// The index mode is stored through its getValue() code and mapped back with
    	// IndexPrintMode.getType; with nothing stored it falls back to KDontPrint.
    	_indexPrintMode = IndexPrintMode.getType(pref.getValue("IndexPrintMode", IndexPrintMode.KDontPrint.getValue()));    	
    	_printProductName2 = pref.getValue("PrintProductName", false);
    	_documentRemarks = pref.getValue("DocumentRemarks", false);
    	_printDetailRemarks = pref.getValue("PrintDetailRemarks", false);
    	_numOfCopies = pref.getValue("NumOfCopies", 1);
    	_pauseAfterFormFeed = pref.getValue("PauseAfterFormFeed", false);
    	// Colours are the only base flag that defaults to on.
    	_useColors = pref.getValue("UseColors", true);
		_printDeposit = pref.getValue("PrintDeposit", false);
		_printKSeF = pref.getValue("PrintKSeF", false);
    }

    public Context getContext() {
		return _context;
	}

	public IndexPrintMode getIndexPrintMode() {
		return _indexPrintMode;
	}

	public void setIndexPrintMode(IndexPrintMode value) {
		_indexPrintMode = value;
	}

	public boolean isPrintProductName2() {
		return _printProductName2;
	}

	public void setPrintProductName2(boolean value) {
		_printProductName2 = value;
	}	

	public boolean isDocumentRemarks() {
		return _documentRemarks;
	}

	public void setDocumentRemarks(boolean value) {
		_documentRemarks = value;
	}

	public boolean isPrintDetailRemarks() {
		return _printDetailRemarks;
	}

	public void setPrintDetailRemarks(boolean value) {
		_printDetailRemarks = value;
	}

	public int getNumOfCopies() {
		return _numOfCopies;
	}

	public void setNumOfCopies(int value) {
		_numOfCopies = value;
	}

	public boolean isPauseAfterFormFeed() {
		return _pauseAfterFormFeed;
	}

	public void setPauseAfterFormFeed(boolean value) {
		_pauseAfterFormFeed = value;
	}

	public boolean isPrintToFile() {
		return _printToFile;
	}
	
	public void setPrintToFile(boolean value) {
		_printToFile = value;
	}

	public boolean isUseColors() {
		return _useColors;
	}

	public void setUseColor(boolean value) {
		_useColors = value;
	}
	
	/**
	 * A file gets a single copy whatever the copy count, e.g. 3 copies with print to file on
	 * yields 1.
	 */
	int GetNumOfCopiesToPrint() {
		return (_printToFile ? 1 : _numOfCopies);
	}

	public void setPrinterType(PrinterType value) {
		_printerType = value;
	}

	public PrinterType getPrinterType() {
		return _printerType;
	}
	
	public void Save()
	{
		if(pref != null)
		{
			pref.setValue("IndexPrintMode", _indexPrintMode.getValue());
			// The key drops the 2 of the field name; it must match the key in ReadPrefs for the
			// value to round-trip.
			pref.setValue("PrintProductName", _printProductName2);
			pref.setValue("DocumentRemarks", _documentRemarks);
			pref.setValue("PrintDetailRemarks", _printDetailRemarks);
			pref.setValue("NumOfCopies", _numOfCopies);
			pref.setValue("PauseAfterFormFeed", _pauseAfterFormFeed);
			pref.setValue("UseColors", _useColors);
			pref.setValue("PrintDeposit", _printDeposit);
			pref.setValue("PrintKSeF", _printKSeF);
			// Values are put into the store first and committed here as the last step, which is
			// why subclasses set their own keys before calling this method.
			pref.Save();
		}
	}
	
	public boolean Validate()
	{
		// Accepts 1 to 6 inclusive; 0 or 7 shows a long toast and returns false without changing
		// the value. setNumOfCopies does no range check, so callers depend on this method for it.
		if((_numOfCopies < 1) || (_numOfCopies > 6))
		{
			Toast.makeText(_context, msgNumOfCopies, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	public int getCountEndEmptyLine() {
		return _countEndEmptyLine;
	}

	public void setCountEndEmptyLine(int countEndEmptyLine) {
		this._countEndEmptyLine = countEndEmptyLine;
	}

	public boolean isPrintDeposit() {
		return _printDeposit;
	}

	public void setPrintDeposit(boolean _printDeposit) {
		this._printDeposit = _printDeposit;
	}

	public boolean isPrintKSeF() {
		return _printKSeF;
	}

	public void setPrintKSeF(boolean _printKSeF) {
		this._printKSeF = _printKSeF;
	}
}
