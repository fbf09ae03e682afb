package pl.zallatia.android.wapromobile;

/**
 * Dostęp do obiektu aplikacji z miejsc, które nie mają kontekstu.
 */
public class Application
{
	private static final Application _instance = new Application();
	private WaproMobileApplication _application;

	public static Application getInstance()
	{
		return _instance;
	}

	public void initialize(WaproMobileApplication application)
	{
		_application = application;
	}

	public WaproMobileApplication getApplication()
	{
		return _application;
	}
}
