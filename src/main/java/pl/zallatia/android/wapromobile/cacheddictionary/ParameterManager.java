/*
 * Reads typed system parameters through a static cache keyed by ParameterType. A lookup tries the
 * cache, then the Parameter dictionary in CachedDictionaryManager, then Parameter.find, and caches
 * a hit from either source. getParameter throws when nothing is found, while getParameterForBool
 * returns null, which is what lets getBoolean fall back to a default. The typed getters then parse
 * the stored string value.
 */
package pl.zallatia.android.wapromobile.cacheddictionary;

import java.math.BigDecimal;
import java.util.concurrent.ConcurrentHashMap;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.parameter.Parameter;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

public class ParameterManager
{
	/**
	 * Entries persist until clearCache. ConcurrentHashMap rejects null values, which is why only
	 * found parameters are put.
	 */
	private static final ConcurrentHashMap<ParameterType, Parameter> _parametersCache = new ConcurrentHashMap<ParameterType, Parameter>();
	/**
	 * Formatted with the parameter type's numeric id.
	 */
	private static final String NoParameterFound = "Brak parametru o id %d.";
	
	/**
	 * After this, each type's next lookup goes back to the dictionary or database.
	 */
	public static void clearCache(){
        _parametersCache.clear();
    }

    /**
     * Returns a non-null parameter or throws; an exception from Parameter.find is printed and then
     * treated as not found.
     */
    private static Parameter getParameter(ParameterType parameterType) throws Exception
	{
		Parameter parameter = null;
		
		if (_parametersCache.containsKey(parameterType))
			parameter = _parametersCache.get(parameterType);
		else
		{
			parameter = (Parameter)CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.Parameter, parameterType.getValue());
			if (parameter == null) {
				try {
					parameter = Parameter.find(parameterType.getValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (parameter != null) {
                _parametersCache.put(parameterType, parameter);
			}
			else {
				throw new Exception(String.format(NoParameterFound, parameterType.getValue()));
			}
		}
				
		return parameter;
	}

    /**
     * Same lookup chain as getParameter, but a missing parameter gives null and is not cached, so
     * the next call searches again.
     */
    private static Parameter getParameterForBool(ParameterType parameterType)
    {
        Parameter parameter = null;

        if (_parametersCache.containsKey(parameterType))
            parameter = _parametersCache.get(parameterType);
        else {
            parameter = (Parameter) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.Parameter, parameterType.getValue());
            if (parameter == null) {
                try {
                    parameter = Parameter.find(parameterType.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (parameter != null) {
                _parametersCache.put(parameterType, parameter);
            }
            else {
                //dla argumentu bool, jeśli nie znaleziono parametru to nie wyrzucaj wyjątku, ale zwracaj null
                return null;
            }
        }
        return parameter;
    }
	
	/**
	 * The returned value may itself be null when the parameter has no value.
	 */
	public static String getString(ParameterType parameterType) throws Exception
	{
		Parameter parameter = getParameter(parameterType);
		
		return parameter != null ? parameter.getParameterValue() : null; 
	}
	
	/**
	 * Parses the value as a decimal integer, so "12" gives 12. A non-numeric value throws
	 * NumberFormatException, and a missing parameter throws from getParameter.
	 */
	public static Integer getInteger(ParameterType parameterType) throws Exception
	{
		String value = null;
		Parameter parameter = getParameter(parameterType);
		Integer i = null;

		if (parameter != null)
		{
			value = parameter.getParameterValue();
			if (value != null)
			{
				i = Integer.valueOf( value);
			}			
		}
				
		return i; 
	}

    /**
     * Missing parameters give null, but a non-numeric value still throws the unchecked
     * NumberFormatException.
     */
    public static Integer getIntegerForBool(ParameterType parameterType)
    {
        String value = null;
        Parameter parameter = getParameterForBool(parameterType);
        Integer i = null;

        if (parameter != null)
        {
            value = parameter.getParameterValue();
            if (value != null)
            {
                i = Integer.valueOf( value);
            }
        }

        return i;
    }
	/**
	 * Any exception, whether a missing parameter or an unparsable value, yields defaultValue.
	 */
	public static Integer getInteger(ParameterType parameterType, Integer defaultValue){
		try {
			return getInteger(parameterType);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Parses with BigDecimal's string constructor, which keeps the written scale: "1.50" stays
	 * 1.50.
	 */
	public static BigDecimal getBigDecimal(ParameterType parameterType) throws Exception
	{
		String value = null;
		Parameter parameter = getParameter(parameterType);
		BigDecimal i = null;

		if (parameter != null)
		{
			value = parameter.getParameterValue();
			if(value != null)
				i = new BigDecimal(value);
		}

		return i;
	}
	
	public static Boolean getBoolean(ParameterType parameterType)
	{
		return getBoolean(parameterType, false);
	}
	
	/**
	 * Any positive integer counts as true: "1" gives true, "0" and "-1" give false, and a missing
	 * parameter or null value gives defaultValue. A non-numeric value is not caught here.
	 */
	public static Boolean getBoolean(ParameterType parameterType, boolean defaultValue) {
		Boolean ret = defaultValue;
		Integer i = getIntegerForBool(parameterType);

		if (i != null)
			ret = i > 0;

		return ret;
	}
}
