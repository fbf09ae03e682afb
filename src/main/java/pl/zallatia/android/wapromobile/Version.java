/*
 * Uses the same lazy, cached pattern as Variant for the application version, reading and writing
 * the same preferences file through Variant.getPreferences; the default is Bussines.
 */
package pl.zallatia.android.wapromobile;

import android.content.SharedPreferences;

/**
 * Wersja aplikacji (Start albo Biznes), zapamiętana w pliku preferencji wersji.
 */
public class Version
{
	private static ApplicationVersion _version = null;

	public static ApplicationVersion getVersion()
	{
		// As in Variant, a first call before the application object is registered fixes the
		// default for the rest of the process.
		if (_version == null)
		{
			_version = ApplicationVersion.Bussines;
			SharedPreferences prefs = Variant.getPreferences();
			if (prefs != null)
			{
				ApplicationVersion stored = ApplicationVersion.getApplicationVersion(prefs.getInt(Const.SHPref_version, _version.getValue()));
				if (stored != null)
					_version = stored;
			}
		}
		return _version;
	}

	public static void setVersion(ApplicationVersion version)
	{
		_version = version;
		SharedPreferences prefs = Variant.getPreferences();
		if (prefs != null)
			prefs.edit().putInt(Const.SHPref_version, version.getValue()).commit();
	}
}
