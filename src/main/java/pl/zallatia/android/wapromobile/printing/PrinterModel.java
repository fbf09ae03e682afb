/*
 * Maps stored integer codes to printer models; getType scans values() for a matching code and
 * returns None otherwise, so getType(2) gives Online and getType(5) gives None.
 */
package pl.zallatia.android.wapromobile.printing;

public enum PrinterModel
{
	None(0),
	Default(1),
	Online(2);

	private int _value;

	public static PrinterModel getType(int value)
	{
		PrinterModel result = PrinterModel.None;
		int lengthIn = PrinterModel.values().length;
		for (int i = 0; i < lengthIn && result == PrinterModel.None; i++)
		{
			PrinterModel t = PrinterModel.values()[i];
			if (t.getValue() == value)
			{
				result = t;
			}
		}
		return result;
	}

	private PrinterModel(final int value)
	{
		this._value = value;
	}

	public int getValue()
	{
		return _value;
	}
}
