/*
 * Lists the graphic printer models, each with the numeric code kept in configuration and a display
 * name, and maps a code back to its model.
 */
package pl.zallatia.android.wapromobile.printing.printer;

/**
 * Modele typu drukarki graficznej
 */
public enum GraphicPrinterModelType {
    UNKNOWN     (0,  "- brak -"),
    HP_DESKJET  (1,  "HP Deskjet"),
    PCL3        (2,  ""),
	PCL5        (3,  "");
	
    private int		mValue;
    private String	mName;
		
    private static final int MODEL_COUNT = 4;
	
	public int getValue()
	{
		return mValue;
	}
	
	public String getName()
	{
		return mName;
	}
	
	GraphicPrinterModelType(int value, String name)
	{
		mValue = value;
		mName = name;
	}
	
	/**
	 * Returns the first model whose code matches, so 3 gives PCL5. A code with no match, such as
	 * 7, gives UNKNOWN.
	 */
	public static GraphicPrinterModelType getModel(int value)
	{
		GraphicPrinterModelType result = UNKNOWN;
		for (int i = 0, l = values().length; i < l && result == UNKNOWN; i++)
		{
			GraphicPrinterModelType model = values()[i];
			if (model.getValue() == value)
			{
				result = model;
			}
		}
		
		return result;
	}
	
	/**
	 * Fixed at 4 rather than taken from values(), so it has to be changed by hand whenever the
	 * constant list changes.
	 */
	public static int getCount()
	{
		return MODEL_COUNT;
	}
}
