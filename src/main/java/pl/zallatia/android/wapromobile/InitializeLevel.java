package pl.zallatia.android.wapromobile;

/**
 * Poziomy inicjalizacji aplikacji, uruchamiane kolejno przez SplashScreenActivity.
 */
public enum InitializeLevel
{
	Database,
	Application,
	DataCache
}
