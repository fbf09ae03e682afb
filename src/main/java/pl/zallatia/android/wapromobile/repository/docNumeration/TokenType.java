/*
 * Kinds of template mask tokens, each produced by one mask code character, with TKNothing for
 * literal characters; getType maps an integer back to a kind and returns TKNothing for unknown
 * values.
 */
package pl.zallatia.android.wapromobile.repository.docNumeration;

/**
 * Typ tokena maski nazwy dowodow
 */
public enum TokenType
{
	TKNothing(0), TKAutoNumber(1), TKYear(2), TKMonth(3), TKResource(4), TKCustomer(5), TKDeviceSymbol(6), TKOfferNumber(7);

	private int _value;

	private TokenType(int Value)
	{
		this._value = Value;
	}

	public int getValue()
	{
		return _value;
	}

	public static TokenType getType(int Value)
	{
		TokenType Result = TokenType.TKNothing;

		for (int i = 0, l = TokenType.values().length; i < l; i++)
		{
			if (Result == TokenType.TKNothing)
			{
				if (TokenType.values()[i].getValue() == Value)
				{
					Result = TokenType.values()[i];
					break;
				}
			}
		}

		return Result;
	}
}
