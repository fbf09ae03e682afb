/*
 * Integer codes for printer kinds, stored under the PrinterType preference key. getType walks
 * values() until a constant's code matches and otherwise returns KPrinterNone, so getType(9) gives
 * KPosnetThermal and getType(42) gives KPrinterNone.
 */
package pl.zallatia.android.wapromobile.printing;

public enum PrinterType
{
	KPrinterNone (0),
	KGraphicA4 (1),
	KTextA4 (2),
	KMefaImprimanta (3),
	KThermal (4),
	KTextFilePrintout(5),
    KPdfFilePrintout(6),
	KGoogleCloudPrint (7),
	KBrotherPJ622 (8),
	KPosnetThermal (9),
	KOtherApplication (10);
	
	private int _value;

	public static PrinterType getType(int value)
	{
		PrinterType result = PrinterType.KPrinterNone;
		int lengthIn = PrinterType.values().length;
		for (int i = 0; i < lengthIn && result == PrinterType.KPrinterNone; i++)
		{
			PrinterType t = PrinterType.values()[i];
			if (t.getValue() == value)
			{
				result = t;
			}
		}
		return result;
	}
	private PrinterType(final int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}
}
