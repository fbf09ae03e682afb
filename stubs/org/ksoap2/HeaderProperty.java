// Stand-in for ksoap2-android (not served; org.ksoap2.HeaderProperty): one HTTP header of a SOAP call.
package org.ksoap2;

public class HeaderProperty {

    private final String mKey;
    private final String mValue;

    public HeaderProperty(String key, String value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }
}
