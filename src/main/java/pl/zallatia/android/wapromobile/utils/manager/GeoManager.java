/*
 * Builds a geo: URI from the stored address parts and optional coordinates, and asks the system to
 * open it in a map app. setLatitude and setLongitude affect only later calls to localize.
 */
package pl.zallatia.android.wapromobile.utils.manager;

import android.content.Intent;
import android.net.Uri;

import pl.zallatia.android.wapromobile.Application;

/**
 * Pokazuje adres (albo zapisane współrzędne) w zewnętrznej aplikacji map przez adres "geo:".
 */
public class GeoManager {
    private final String _street;
    private final String _postalCode;
    private final String _city;
    private final String _locumNumber;
    private String _latitude;
    private String _longitude;

    public GeoManager(String street, String postalCode, String city, String locumNumber) {
        _street = street;
        _postalCode = postalCode;
        _city = city;
        _locumNumber = locumNumber;
    }

    public void setLatitude(String latitude) {
        _latitude = latitude;
    }

    public void setLongitude(String longitude) {
        _longitude = longitude;
    }

    public void localize() {
        StringBuilder address = new StringBuilder();
        append(address, _street);
        append(address, _locumNumber);
        // Parts are joined by single spaces, with a comma after street and number: S, 5, P, C give
        // "S 5, P C"; blank parts are skipped, so the comma appears only when a street or number
        // exists.
        if (address.length() > 0)
            address.append(',');
        append(address, _postalCode);
        append(address, _city);

        // Coordinates are used only when both are set; otherwise the map centres on 0,0 and
        // searches by the address text alone.
        String position = _latitude != null && _longitude != null ? _latitude + "," + _longitude : "0,0";
        Uri uri = Uri.parse("geo:" + position + "?q=" + Uri.encode(_latitude != null && _longitude != null
                ? position + "(" + address.toString().trim() + ")" : address.toString().trim()));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Needed because the activity is started from the application context rather than from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Application.getInstance().getApplication().startActivity(intent);
    }

    private static void append(StringBuilder sb, String value) {
        if (value != null && value.trim().length() > 0) {
            if (sb.length() > 0)
                sb.append(' ');
            sb.append(value.trim());
        }
    }
}
