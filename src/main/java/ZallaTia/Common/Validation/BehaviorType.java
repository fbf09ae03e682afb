/*
 * Maps integer codes to behavior kinds, and returns Unknown for any code that no constant carries.
 */
package ZallaTia.Common.Validation;

public enum BehaviorType
{
	Unknown(-1),
	ReadOnly(0),
	Required(1),
	Visible(2);
	
	private int _value;
	
	public static BehaviorType getType(int value)
	{
		BehaviorType type = Unknown;
		
		// The scan stops at the first constant whose value matches; getType(-1) and any unmatched
		// code both give Unknown.
		for(int pos = 0, len = BehaviorType.values().length; pos < len && (type == Unknown); pos++)
		{
			BehaviorType bType = BehaviorType.values()[pos];
			if(bType.getValue() == value)
				type = bType;
		}
		
		return type;
	}
	
	private BehaviorType(final int value)
	{
		_value = value;
	}
	
	public int getValue()
	{
		return _value;
	}
	
}
