/*
 * An ItemizedOverlay whose markers come from its own list of MapPoints: size and createItem both
 * read that list. After changing the list, callers must call refreshOverlay, which runs populate,
 * before the change shows. A tap on a marker goes to the listener's pointTap, and a tap elsewhere
 * goes to outsideTap.
 */
package ZallaTia.Controls.Maps;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

public class MapOverlay extends ItemizedOverlay<MapPoint> {

    private List<MapPoint> _points = new ArrayList<MapPoint>();
    private OnPointTap _onPointTap;

    public MapOverlay(Drawable defaultMarker) {
        // boundCenterBottom anchors the marker's bottom-center on each point.
        super(boundCenterBottom(defaultMarker));
    }

    public void addAll(List<MapPoint> points) {
        _points.addAll(points);
    }

    public void addPoint(MapPoint point) {
        _points.add(point);
    }
    public void clearPoints() {
        _points.clear();
    }

    @Override
    protected MapPoint createItem(int i) {
        return _points.get(i);
    }

    // shadows are never drawn
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow){
        super.draw(canvas, mapView, false);
    }

    public OnPointTap getOnPointTap() {
        return _onPointTap;
    }
    public List<MapPoint> getPoints() {
        return _points;
    }

    @Override
    public boolean onTap(GeoPoint geoPoint, MapView mapView) {

        // The superclass returns true only when a marker was hit, and in that case it has already
        // called onTap(int).
        boolean handled = super.onTap(geoPoint, mapView);
        if(!handled) {
            if (_onPointTap != null) {
                _onPointTap.outsideTap();
            }
        }

        return handled;
    }

    @Override
    protected boolean onTap(int index) {
        try{
            MapPoint point = getItem(index);
            if (_onPointTap != null) {
                _onPointTap.pointTap(point);
            }
        } catch(Exception ex) {
            ExceptionHandler.handleException(ex);
        }

        // Always reports the tap as handled, even when the listener throws; the exception goes to
        // the handler.
        return true;
    }

    public void refreshOverlay() {
        populate();
    }

    public void setOnPointTap(OnPointTap pointTap) {
        _onPointTap = pointTap;
    }

    @Override
    public int size() {
        return _points.size();
    }
}
