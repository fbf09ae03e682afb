package pl.zallatia.android.wapromobile.printing.printOptions;

import android.content.Context;

/**
 * KP/KW document options in their own preference store. Adds whether the settled documents are
 * listed.
 */
public class PrintOptionsFinancialDoc extends PrintOptionsBase {
	private boolean _printDocDetails;

	public PrintOptionsFinancialDoc(Context context) {
		super(context, "WAPROMOBILE_PREFS_PRINT_FINANCIAL");
		_printDocDetails = pref.getValue("PrintDocDetails", true);
	}

	@Override
	public void Save()
	{
		pref.setValue("PrintDocDetails", _printDocDetails);
		super.Save();
	}

	public boolean isPrintDocDetails() {
		return _printDocDetails;
	}

	public void setPrintDocDetails(boolean value) {
		_printDocDetails = value;
	}
}
