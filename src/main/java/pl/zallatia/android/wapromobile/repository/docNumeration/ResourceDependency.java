/*
 * Whether a numbering definition keeps separate counters per resource; Independent makes the
 * repository count under resource 0. getType maps an integer back and returns DependencyDefault
 * when nothing matches.
 */
package pl.zallatia.android.wapromobile.repository.docNumeration;

/**
 * Typ obsługi zasobu
 */
public enum ResourceDependency
{
	DependencyDefault(0), Dependent(1), Independent(2);
	
	private int _value;
	
	private ResourceDependency(int Value)
	{
		this._value = Value;
	}
	
	public int getValue()
	{
		return _value;
	}
	
	public static ResourceDependency getType(int Value)
	{
		ResourceDependency Result = ResourceDependency.DependencyDefault;
		
		for (int i = 0, l = ResourceDependency.values().length; i < l; i++)
		{
			if (Result == ResourceDependency.DependencyDefault)
			{
				if (ResourceDependency.values()[i].getValue() == Value)
				{
					Result = ResourceDependency.values()[i];
					break;
				}
			}
		}
		
		return Result;
	}
}
