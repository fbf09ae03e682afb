// Stand-in for the old Google Maps add-on (com.google.android.maps.OverlayItem): a marked point.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {

    private final GeoPoint mPoint;
    private final String mTitle;
    private final String mSnippet;
    private Drawable mMarker;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        mPoint = point;
        mTitle = title;
        mSnippet = snippet;
    }

    public void setMarker(Drawable marker) {
        mMarker = marker;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }
}
