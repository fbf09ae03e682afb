/*
 * Numbers each background kind that BackgroundFactory.createBackgroundDrawable switches on, and
 * converts stored integer codes back to constants, with Unknown for null or unmatched codes.
 */
package ZallaTia.Controls;

public enum BackgroundStyle
{
	Error(-1),
	Unknown(0),
	HeaderDark(1),
	HeaderBright(2),
	ButtonDefault(3),
	Button(4),
	Address(5),
	HeaderFiltered(6),
	HeaderError(7),
	Dashboard(8),
	GradientBlueBackground(9),
	GradientBrightBackground(10),
	YellowBackground(11),
	AddressOld(12),
	Frame(13),
	GradientGreyBackground(14),
	GradientBlueBrightBackgroud(15),
	WaproGray(16),
	HeaderToolbar(17),
	WaproWhite(18);

	private int _value;

	/**
	 * Null is checked before the loop because comparing it with getValue() would unbox it and
	 * throw; for example, getType(-1) gives Error, while getType(null) and getType(99) give
	 * Unknown.
	 */
	public static BackgroundStyle getType(Integer value)
	{
		BackgroundStyle style = Unknown;

		if (value != null)
		{
			for (int pos = 0, len = BackgroundStyle.values().length; pos < len && (style == Unknown); pos++)
			{
				BackgroundStyle bType = BackgroundStyle.values()[pos];
				if (bType.getValue() == value)
					style = bType;
			}
		}

		return style;
	}

	private BackgroundStyle(final int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}

}
