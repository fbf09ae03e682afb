package pl.zallatia.android.wapromobile.utils.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Provides access to application shared preferences.
 */
public class SharedPreferencesManager{

    private static final String _prefsName = "AppData";
    private static final String _selectedSortMapping = "SelectedSortMapping";
    private static final String _SortDocumentListVector = "SortDocumentListVector";
    private final SharedPreferences _preferences;
    /**
     * One Editor is kept for the object's lifetime. Every put commits at once, synchronously, on
     * the calling thread, and the boolean result of commit is ignored.
     */
    private final SharedPreferences.Editor _editor;

    /**
     * Deletes all data stored in SharedPreferences.
     */
    public void clearAllData() {
    	// Clears every key in this preferences file only: "AppData", or the name given to the
    	// second constructor.
    	_editor.clear().commit();
    }

    /**
     * Default constructor.
     */
    public SharedPreferencesManager(Context ctx){
    	_preferences = ctx.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
    	_editor = _preferences.edit();
    }

    public SharedPreferencesManager(Context ctx, String prefsName){
    	_preferences = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    	_editor = _preferences.edit();
    }

    /**
     * Adds int value for specified key to the preferences
     * @param key key for a value
     * @param value int value to add
     */
    public void putInt(String key, int value) {
    	_editor.putInt(key, value);
    	_editor.commit();
    }

    /**
     * Adds long value for specified key to the preferences
     * @param key key for a value
     * @param value long value to add
     */
    public void putLong(String key, Long value) {
    	// value is unboxed, so a null Long throws NullPointerException.
    	_editor.putLong(key, value);
    	_editor.commit();
    }

    /**
     * Adds String value for specified key to the preferences
     * @param key key for a value
     * @param value String value to add
     */
    public void putString(String key, String value) {
    	_editor.putString(key, value);
    	_editor.commit();
    }

    /**
     * Adds boolean value for specified key to preferences.
     * @param key key - key for a value
     * @param value boolean value to add
     */
    public void putBoolean(String key, boolean value) {
    	_editor.putBoolean(key, value);
    	_editor.commit();
    }

    /**
     * Gets value for key from the preferences.
     * @param key key - key for a value
     * @return String value associated with the specified key, or an empty string
     *           if no mapping of the desired type exists for the given <code>key</code>.
     */
    public String getString(String key) {
    	// The sentinel default tells a missing key apart from a stored value. A missing key, a
    	// stored "" and a stored sentinel text all return "".
    	String value = _preferences.getString(key, "404 - no value found");
    	if (!value.equals("404 - no value found"))
    		return value;
    	else
    		return "";
    }

    /**
     * Gets value for key from the preferences.
     * @param key key - key for a value
     * @param defValue a defValue value to return if this preference does not exist
     * @return String value associated with the specified key, or <code>defValue</code>
     *           if no mapping of the desired type exists for the given <code>key</code>.
     */
    public String getString(String key, String defValue) {
    	return _preferences.getString(key, defValue);
    }

    /**
     * Gets value for key from the preferences.
     * @param key key - key for a value
     * @return int value associated with the specified key, or -1
     *           if no mapping of the desired type exists for the given <code>key</code>.
     */
    public int getInt(String key) {
    	// -1 doubles as the missing-key result, so a stored -1 cannot be told apart from no value.
    	return _preferences.getInt(key, -1);
    }

    /**
     * Gets value for key from the preferences.
     * @param key key - key for a value
     * @param defValue a defValue value to return if this preference does not exist
     * @return int value associated with the specified key, or <code>defValue</code>
     *           if no mapping of the desired type exists for the given <code>key</code>.
     */
    public int getInt(String key, int defValue) {
    	return _preferences.getInt(key, defValue);
    }

    /**
     * Gets value for key from the preferences.
     * @param key key - key for a value
     * @return Long value associated with the specified key, or -1
     *           if no mapping of the desired type exists for the given <code>key</code>.
     */
    public Long getLong(String key) {
        return _preferences.getLong(key, -1L);
    }

    /**
     * Gets value for key from the preferences.
     * @param key key - key for a value
     * @param defValue a defValue value to return if this preference does not exist
     * @return Long value associated with the specified key, or <code>defValue</code>
     *           if no mapping of the desired type exists for the given <code>key</code>.
     */
    public Long getLong(String key, int defValue) {
    	// The int defValue is widened to long, so defaults beyond the int range cannot be passed
    	// here.
    	return _preferences.getLong(key, defValue);
    }

    /**
     * Gets value for key from the preferences.
     * @param key key - key for a value
     * @return boolean value associated with the specified key, or false
     *           if no mapping of the desired type exists for the given <code>key</code>.
     */
    public boolean getBoolean(String key) {
        return _preferences.getBoolean(key, false);
    }

    /**
     * Saves currently selected sort mapping in the preferences.
     * @param mappingUri uri of the selected sort mapping
     */
    public void setSelectedSortMapping(String keyPrefix, String mappingUri) {
        // The key is the prefix plus a fixed suffix, for example prefix "Orders" gives
        // "OrdersSelectedSortMapping". Each list keeps its own choice, and an unset one reads back
        // as "".
        putString(keyPrefix + _selectedSortMapping, mappingUri);
    }

    /**
     * Gets currently selected sort mapping from the preferences.
     * @return uri of the selected sort mapping
     */
    public String getSelectedSortMapping(String keyPrefix) {
        return getString(keyPrefix + _selectedSortMapping);
    }

    /**
     * Saves current sort vector in the preferences.
     * @param sortVector Sort vector (value from enum SortMappingDirectionType)
     */
    public void setSortDocumentListVector(String keyPrefix, int sortVector) {
        putInt(keyPrefix + _SortDocumentListVector, sortVector);
    }

    /**
     * Gets current sort vector from the preferences.
     * @return Sort vector (value from enum SortMappingDirectionType)
     */
    public int getSortDocumentListVector(String keyPrefix) {
        // Returns -1 when no vector has been saved for this prefix.
        return getInt(keyPrefix + _SortDocumentListVector);
    }
}
