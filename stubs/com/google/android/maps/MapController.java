// Stand-in for the old Google Maps add-on (com.google.android.maps.MapController): moves the
// view of a MapView (centre and shown span).
package com.google.android.maps;

public class MapController {

    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mMapView.mCenter = point;
    }

    public void zoomToSpan(int latitudeSpanE6, int longitudeSpanE6) {
        mMapView.mLatitudeSpanE6 = latitudeSpanE6;
        mMapView.mLongitudeSpanE6 = longitudeSpanE6;
    }
}
