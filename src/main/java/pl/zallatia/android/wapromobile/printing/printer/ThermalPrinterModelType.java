/*
 * Lists the thermal printer models, each with the numeric code kept in configuration and a display
 * name, and maps a code back to its model.
 */
package pl.zallatia.android.wapromobile.printing.printer;

/**
 * Modele typu drukarki termicznej
 */
public enum ThermalPrinterModelType
{
	UNKNOWN        (0, "- brak -"),
	MEFA           (1, "MEFA"),
    MEFA_IMPRIMANTA(2, "MEFA IMPRIMANTA"),
    VLINE          (3, "VLine"),
    EXTECH         (4, "EXTECH"),
	COMPART        (5, "COMPART MLP-112i");

	private int mValue;
	private String mName;
		
	public int getValue()
	{
		return mValue;
	}
	
	public String getName()
	{
		return mName;
	}
	
	ThermalPrinterModelType(int value, String name)
	{
		mValue = value;
		mName = name;
	}
	
	/**
	 * Scans the values in order and stops at the first match, so 5 returns COMPART. An unknown
	 * code, such as 9, returns UNKNOWN.
	 */
	public static ThermalPrinterModelType getModel(int value)
	{
		ThermalPrinterModelType result = UNKNOWN;
		for (int i = 0, l = values().length; i < l && result == UNKNOWN; i++)
		{
			ThermalPrinterModelType printerModelType = values()[i];
			if (printerModelType.getValue() == value)
			{
				result = printerModelType;
			}
		}
		
		return result;
	}
	
	/**
	 * Derived from values(), so the count follows any constant that is added or removed.
	 */
	public static int getCount()
	{
        return values().length;
	}
}
