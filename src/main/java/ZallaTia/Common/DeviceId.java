package ZallaTia.Common;

import android.telephony.TelephonyManager;

/**
 * Identyfikator urządzenia podawany przez TelephonyManager; null, gdy urządzenie go nie udostępnia
 * (brak telefonii albo uprawnienia).
 */
public class DeviceId {

    private final TelephonyManager _telephonyManager;

    public DeviceId(TelephonyManager telephonyManager) {
        _telephonyManager = telephonyManager;
    }

    @SuppressWarnings("deprecation")
    public String getDeviceId() {
        if (_telephonyManager == null) {
            return null;
        }
        try {
            return _telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
