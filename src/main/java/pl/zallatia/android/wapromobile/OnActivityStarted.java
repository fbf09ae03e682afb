package pl.zallatia.android.wapromobile;

/**
 * Powiadomienie o zarejestrowaniu nowego okna (identyfikator kontenera).
 */
public interface OnActivityStarted
{
	void activityAdded(int containerId);
}
