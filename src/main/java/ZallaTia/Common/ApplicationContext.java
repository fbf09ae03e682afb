/*
 * Keeps one process-wide ApplicationContext, created lazily by getInstance, which carries the
 * signed-in user's ApplicationInfo. The info stays null until setApplicationInfo is called.
 */
package ZallaTia.Common;

/**
 * Kontekst aplikacji dostępny z każdego miejsca: informacje o zalogowanym użytkowniku.
 */
public class ApplicationContext {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile ApplicationContext _instance = null;

    private ApplicationInfo _applicationInfo = null;

    public static ApplicationContext getInstance() {
        if (_instance == null) {
            synchronized (ApplicationContext.class) {
                if (_instance == null) {
                    _instance = new ApplicationContext();
                }
            }
        }
        return _instance;
    }

    private ApplicationContext() {
    }

    public ApplicationInfo getApplicationInfo() {
        return _applicationInfo;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        _applicationInfo = applicationInfo;
    }
}
