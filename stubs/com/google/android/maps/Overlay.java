// Stand-in for the old Google Maps add-on (com.google.android.maps.Overlay): a layer on a MapView.
// There is no map here, so overlays draw nothing.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
