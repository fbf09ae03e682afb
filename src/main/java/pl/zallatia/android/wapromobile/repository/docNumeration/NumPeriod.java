/*
 * How often numbering starts over (never, yearly or monthly), which decides the period key;
 * getType maps a stored integer back and returns Continuous for unknown values.
 */
package pl.zallatia.android.wapromobile.repository.docNumeration;

public enum NumPeriod
{
	Continuous(0), Year(1), Month(2);

	private int _value;

	private NumPeriod(int Value)
	{
		this._value = Value;
	}

	public int getValue()
	{
		return _value;
	}

	public static NumPeriod getType(int Value)
	{
		NumPeriod Result = NumPeriod.Continuous;

		for (int i = 0, l = NumPeriod.values().length; i < l; i++)
		{
			if (Result == NumPeriod.Continuous)
			{
				if (NumPeriod.values()[i].getValue() == Value)
				{
					Result = NumPeriod.values()[i];
					break;
				}
			}
		}

		return Result;
	}
}
