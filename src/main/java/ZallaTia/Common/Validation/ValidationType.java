/*
 * Maps integer codes to validation outcomes from Error to Ok, and returns Unknown for any code
 * that no constant carries.
 */
package ZallaTia.Common.Validation;

public enum ValidationType
{
	Unknown(-1),
	Error(0),
	Warning(1),
	Suggestion(2),
	Ok(3);
	
	private int _value;
	
	public static ValidationType getType(int value)
	{
		ValidationType type = Unknown;
		
		// A linear scan that ends at the first matching constant; for example, getType(3) returns
		// Ok and getType(7) returns Unknown.
		for(int pos = 0, len = ValidationType.values().length; pos < len && (type == Unknown); pos++)
		{
			ValidationType vType = ValidationType.values()[pos];
			if(vType.getValue() == value)
				type = vType;
		}
		
		return type;
	}
	
	private ValidationType(final int value)
	{
		_value = value;
	}
	
	public int getValue()
	{
		return _value;
	}

}
