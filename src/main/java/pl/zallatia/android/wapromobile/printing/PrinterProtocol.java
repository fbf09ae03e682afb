/*
 * Integer codes for printer protocols as kept in preferences; getType returns the constant whose
 * code matches and None for any unknown code, so getType(2) gives POSNET.
 */
package pl.zallatia.android.wapromobile.printing;

public enum PrinterProtocol
{
	None(0),
	THERMAL(1),
	POSNET(2);
	
	private int _value;

	public static PrinterProtocol getType(int value)
	{
		PrinterProtocol result = PrinterProtocol.None;
		int lengthIn = PrinterProtocol.values().length;
		for (int i = 0; i < lengthIn && result == PrinterProtocol.None; i++)
		{
			PrinterProtocol t = PrinterProtocol.values()[i];
			if (t.getValue() == value)
			{
				result = t;
			}
		}
		return result;
	}
	private PrinterProtocol(final int value)
	{
		this._value = value;
	}

	public int getValue()
	{
		return _value;
	}
}
