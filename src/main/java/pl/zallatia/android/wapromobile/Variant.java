/*
 * Reads the application variant lazily from private shared preferences and caches it in a static
 * field; setVariant updates both the cache and the file.
 */
package pl.zallatia.android.wapromobile;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wariant aplikacji (Mobile Trader, Magazynier, Inwentaryzator), zapamiętany w pliku preferencji wersji.
 */
public class Variant
{
	private static ApplicationVariant _variant = null;

	public static ApplicationVariant getVariant()
	{
		// Read only once per process: if the first call comes before Application.initialize, the
		// MobileTrader default is cached and the stored value is never read afterwards.
		if (_variant == null)
		{
			_variant = ApplicationVariant.MobileTrader;
			SharedPreferences prefs = getPreferences();
			if (prefs != null)
			{
				// An unknown stored number makes the lookup return null, which keeps the
				// MobileTrader default.
				ApplicationVariant stored = ApplicationVariant.getApplicationVariant(prefs.getInt(Const.SHPref_variant, _variant.getValue()));
				if (stored != null)
					_variant = stored;
			}
		}
		return _variant;
	}

	public static void setVariant(ApplicationVariant variant)
	{
		_variant = variant;
		SharedPreferences prefs = getPreferences();
		if (prefs != null)
			prefs.edit().putInt(Const.SHPref_variant, variant.getValue()).commit();
	}

	/**
	 * Package-private because Version uses the same file; returns null until the application
	 * object is registered.
	 */
	static SharedPreferences getPreferences()
	{
		WaproMobileApplication application = Application.getInstance().getApplication();
		if (application == null)
			return null;
		return application.getSharedPreferences(Const.SHPREF_VERSION_CONFIG, Context.MODE_PRIVATE);
	}
}
