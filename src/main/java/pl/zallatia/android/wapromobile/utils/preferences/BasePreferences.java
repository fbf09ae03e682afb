package pl.zallatia.android.wapromobile.utils.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import pl.zallatia.android.wapromobile.utils.crypto.CipherAsseco;

/**
 * Klasa bazowa dla ustawieñ
 */
public class BasePreferences {
	protected SharedPreferences _prefs = null;
	protected SharedPreferences.Editor _editor = null;
	protected Context _context;

	private String _preferancesFileName;
	
	public BasePreferences(Context context, String preferancesFileName)
	{
		_context = context;
		_preferancesFileName = preferancesFileName;
		
		loadPreferences();
	}
	
	/**
	 * Odczyt ustawieñ do obiektu preferences
	 */
	public void loadPreferences()
	{
		// Calling this again replaces the editor, so changes staged on the previous editor but not
		// yet saved are dropped. MODE_MULTI_PROCESS makes the platform reload the file when
		// another process has changed it.
		_prefs = _context.getSharedPreferences(_preferancesFileName, Context.MODE_MULTI_PROCESS);
		_editor = _prefs.edit();
	}
	
	/**
	 * Pobranie wartoœci dla klucza typu string
	 * @param key klucz
	 * @param defaultValue wartoœæ domyœlna
	 * @return wartosc
	 */
	public String getValue(String key, String defaultValue)
	{
		// Without a loaded store this returns "" rather than the caller's default; the int and
		// boolean getters likewise return 0 and false.
		if (_prefs == null) return "";
		return _prefs.getString(key, defaultValue);
	}

	/**
	 * Zapisanie wartoœci pod danym kluczem
	 * @param key klucz
	 * @param value wartoœæ
	 */
	public void setValue(String key, String value)
	{
		if(_editor == null) return;
		// The setters only stage changes; nothing is written until Save() commits the editor.
		_editor.putString(key, value);
	}

	/**
	 * Pobranie wartoœci dla klucza typu int
	 * @param key klucz
	 * @param defaultValue wartoœæ domyœlna
	 * @return wartosc
	 */
	public int getValue(String key, int defaultValue)
	{
		if (_prefs == null) return 0;
		return _prefs.getInt(key, defaultValue);
	}

	/**
	 * Zapisanie wartoœci pod danym kluczem
	 * @param key klucz
	 * @param value warotsc
	 */
	public void setValue(String key, int value)
	{
		if(_editor == null) return;
		_editor.putInt(key, value);
	}

	public boolean getValue(String key, boolean defaultValue)
	{
		if (_prefs == null) return false; 
		return _prefs.getBoolean(key, defaultValue);
	}

	public void setValue(String key, boolean value)
	{
		if(_editor == null) return;
		_editor.putBoolean(key, value);
	}

	public void Save()
	{
		if(_editor == null) return; 
		_editor.commit();
	}

	/**
	 * This is only staged. On commit the platform applies clear() before any puts from the same
	 * editor, whatever order they were called in.
	 */
	public void clear()
	{
		if(_editor != null)
			_editor.clear();
	}

	public String encryptValue(String value)
	{
		String encryptValue = null;
		try {
			// An empty value returns null, not "". A null value throws here, and none of the
			// catches below handle that.
			if(value.length() > 0) {
				CipherAsseco cipher = new CipherAsseco();
				encryptValue = cipher.Encrypt(value);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}

		return encryptValue;
	}

	/**
	 * Every failure, including a null value, is caught and reported as a null result.
	 */
	public String decryptValue(String value)
	{
		String decryptValue = null;
		try {
			if(value.length() > 0) {
				CipherAsseco cipher = new CipherAsseco();
				decryptValue = cipher.decrypt(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return decryptValue;
	}
}
