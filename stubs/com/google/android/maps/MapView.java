// Stand-in for the old Google Maps add-on (com.google.android.maps.MapView): there is no map
// host here, so the view keeps its centre, span and overlays but draws nothing.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

    GeoPoint mCenter;
    int mLatitudeSpanE6;
    int mLongitudeSpanE6;
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final MapController mController = new MapController(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return mController;
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
