/*
 * Holds one process-wide handle to the system location service; initialize must run with a Context
 * before that handle is anything but null.
 */
package pl.zallatia.android.wapromobile.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * Dostęp do usługi lokalizacji urządzenia dla funkcji GPS aplikacji.
 */
public class UserLocationManager {
    private static final UserLocationManager _instance = new UserLocationManager();
    private LocationManager _locationManager;

    public static UserLocationManager getInstance() {
        return _instance;
    }

    public void initialize(Context context) {
        _locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
