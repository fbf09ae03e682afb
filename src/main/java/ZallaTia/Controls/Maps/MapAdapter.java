/*
 * Binds a data source's rows to pins on a map. Each time the source reports it has loaded,
 * refreshAdapter clears the map's overlays and rebuilds them in this order: the location overlay,
 * a pin overlay from rows that have latitude and longitude, and an optional start-point overlay.
 * It then centers and zooms the map so every pin fits. A tap on a pin goes from the overlay
 * through a private listener, which makes that row the single selected item in the source before
 * calling the caller's listener. A tap away from the pins passes straight through, and
 * fillPopupWithData copies a tapped row's fields into a popup.
 */
package ZallaTia.Controls.Maps;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.GeoDistanceFormatter;
import ZallaTia.Controls.R;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;
import ZallaTia.DataSource.IBaseDataSource;
import ZallaTia.DataSource.IDataSource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Klasa udostępnia obiekt adaptera.
 *
 */
public class MapAdapter {


    private Context _context;
    private GeoPoint _startPoint;
    private Map _mapControl;
    private MyLocationOverlay _myLocationOverlay;
    private GeoDistanceFormatter distanceFormatter = new GeoDistanceFormatter();

    /**
     * Column names read from each DataRow; a row needs both coordinate columns to get a pin.
     */
    private static final String DistanceMapping = "Distance";
    private static final String LatitudeMapping = "Latitude";
    private static final String LongitudeMapping = "Longitude";
    private static final String NameMapping = "Name";
    private static final String FirstAddressLineMapping = "FirstAddressLine";
    private static final String SecondAddressLineMapping = "SecondAddressLine";
    /**
     * May be null, so both tap forwards check it before calling.
     */
    private final OnPointTap _onPointTap;
    private IDataSource _dataSource;
    private static final String VisitedMapping = "Visited";

    /**
     * Konstruktor adaptera.
     * @param context kontekst interfejsu użytkownika,
     * @param mapControl kontrolka mapa,
     * @param myLocationOverlay obiekt nakładki podkładki mapy,
     * @param onPointTap zdarzenie kliknięcia na punkt
     * @param dataSource referencja do obiektu DataSource
     */
    public MapAdapter(Context context, Map mapControl, MyLocationOverlay myLocationOverlay , OnPointTap onPointTap, IDataSource dataSource) {
        _context = context;
        _mapControl = mapControl;
        _myLocationOverlay = myLocationOverlay;
        _dataSource = dataSource;
        _onPointTap = onPointTap;

        // _onLoaded is an initialized field, so it is already set when the constructor body runs.
        // From here on, every load of the source triggers refreshAdapter.
        _dataSource.setOnLoaded(_onLoaded);
    }

    /**
     * Udostępnia obiekt źródła danych.
     * @return obiekt źródła danych
     */
    public IDataSource getDataSource() {
        return _dataSource;
    }
    
    /**
     * Umożliwia ustawienie dostępu do obiektu źródła danych.
     * @param dataSource referencja do obiektu source
     */
    public void setDataSource(IDataSource dataSource) {
        // The old source is detached first so its later loads no longer refresh this adapter. The
        // new source then gets the same callback, and a null source is accepted without a
        // listener.
        if(_dataSource != null)
            _dataSource.setOnLoaded(null);
        this._dataSource = dataSource;
        if(_dataSource != null)
            _dataSource.setOnLoaded(_onLoaded);
    }

    /**
     * zoomToSpan takes the latitude and longitude spans in microdegrees. borderPoint is not a
     * place on the map: its two fields only carry those spans.
     */
    private void centerAndZoom(GeoPoint centerPoint, GeoPoint borderPoint) {
        if(centerPoint != null && borderPoint != null) {
            MapController controller = _mapControl.getController();
            controller.setCenter(centerPoint);
            int latitude = borderPoint.getLatitudeE6();
            int longitude = borderPoint.getLongitudeE6();
            controller.zoomToSpan(latitude, longitude);
        }
    }


    /**
     * Builds a bounding box in degrees around all points, widens it, and turns it into a center
     * and span for centerAndZoom. Example: longitudes 170 and -170 differ by 340, but 180 - 170 +
     * 180 - 170 = 20 < 180, so min becomes 170 and max becomes -170, which is a wrapped box. The
     * margin is (360 - 170 - 170) * 0.7 = 14, giving 156 and -156. The range is -312 + 360 = 48,
     * so the center is 156 + 24 = 180.
     */
    private void checkForBorderPoint(List<MapPoint> pointsList) {
        double minLatitude = 91.0;
        double maxLatitude = -91.0;
        double minLongtitude = 181.0;
        double maxLongtitude = -181.0;
        double minPositiveLongtitude = 181.0;
        double maxNegativeLongtitude = -181.0;
        // With no points the map is left where it is.
        if(pointsList.isEmpty())
            return;
        if(pointsList.size() > 0) {
            for(MapPoint mapPoint : pointsList) {
                GeoPoint point = mapPoint.getPoint();
                Double longtitude = new Double((double)point.getLongitudeE6()/1000000);
                Double latitude = new Double((double)point.getLatitudeE6()/1000000);

                if(longtitude > maxLongtitude)
                    maxLongtitude = longtitude;
                if(longtitude < minLongtitude)
                    minLongtitude = longtitude;

                if(longtitude > 0 && longtitude < minPositiveLongtitude)
                    minPositiveLongtitude = longtitude;
                if(longtitude < 0 && longtitude > maxNegativeLongtitude)
                    maxNegativeLongtitude = longtitude;

                if(latitude > maxLatitude)
                    maxLatitude = latitude;
                if(latitude < minLatitude)
                    minLatitude = latitude;
            }

            // points spread across the 180th meridian: span the shorter way around
            if(maxLongtitude - minLongtitude > 180) {
                if(180 + maxNegativeLongtitude + 180 - minPositiveLongtitude < 180) {
                    minLongtitude = minPositiveLongtitude;
                    maxLongtitude = maxNegativeLongtitude;
                }
            }

            // Each side grows by 70% of the range, making the box 2.4 times as wide. Example:
            // latitudes 50 to 52 give a margin of 1.4, so the box runs from 48.6 to 53.4.
            double margin = 0.7;
            // A single point, or points sharing one latitude, get a tiny widening so the span is
            // never zero.
            if(maxLatitude == minLatitude) {
                maxLatitude += 0.00001;
                minLatitude -= 0.00001;
            } else {
                double marginLatitude = (maxLatitude - minLatitude)*margin;
                maxLatitude += marginLatitude;
                minLatitude -= marginLatitude;
            }
            if(minLongtitude == maxLongtitude) {
                minLongtitude -= 0.000001;
                maxLongtitude += 0.000001;
            } else {
                double _marginLongitude;
                // min > max here only after the crossing swap, so the range is measured the long
                // way around plus 360.
                if(minLongtitude > maxLongtitude) {
                    _marginLongitude = (360+maxLongtitude - minLongtitude)*margin;
                } else {
                    _marginLongitude = (maxLongtitude - minLongtitude)*margin;
                }
                minLongtitude -= _marginLongitude;
                maxLongtitude += _marginLongitude;
            }
            // Margins can push the edges past ±180; this wraps them back, which may turn the box
            // into a wrapped one.
            if(minLongtitude < -180)
                minLongtitude += 360;
            if(maxLongtitude > 180)
                maxLongtitude -= 360;
        }
        // A wrapped range (min > max) spans across the 180th meridian.
        double longitudeRange = maxLongtitude - minLongtitude;
        if(longitudeRange < 0)
            longitudeRange += 360;
        double centerLongitude = minLongtitude + longitudeRange/2;
        if(centerLongitude > 180)
            centerLongitude -= 360;
        Integer centerLatitude1E6 = new Double((maxLatitude+minLatitude)/2*1e6).intValue();
        Integer centerLongitude1E6 = new Double(centerLongitude*1e6).intValue();
        // Half of the padded box height and width is passed on as the span.
        Integer spanLatitude1E6 = new Double((maxLatitude-minLatitude)/2*1e6).intValue();
        Integer spanLongitude1E6 = new Double(longitudeRange/2*1e6).intValue();
        GeoPoint center = new GeoPoint(centerLatitude1E6,centerLongitude1E6);
        GeoPoint span = new GeoPoint(spanLatitude1E6, spanLongitude1E6);

        centerAndZoom(center, span);

    }

    /**
     * The blue-pin overlay sends its taps to _onTap, which filters them and forwards them.
     */
    private MapOverlay createOverlay() throws LibraryException {
        Resources res = _context.getResources();
        Drawable defaultMarker = res.getDrawable(R.drawable.pin_blue);
        final MapOverlay overlay = new MapOverlay(defaultMarker);
        overlay.setOnPointTap(_onTap);
        return overlay;
    }

    /**
     * Returns null when either coordinate column is null, and the caller then skips the row.
     * Parsing non-numeric text throws NumberFormatException. Degrees become microdegrees truncated
     * toward zero, so "52.2297" becomes 52229700. A Visited value of 1 swaps in the checked
     * marker.
     */
    private MapPoint createPoint(DataRow dataRow) throws LibraryException {
        MapPoint resultPoint = null;
        String latitude = dataRow.<String>getValueAsString(LatitudeMapping);
        String longitude = dataRow.getValueAsString(LongitudeMapping);
        Integer visited = dataRow.getValueAsInt(VisitedMapping);
        if(latitude != null && longitude != null) {
            Double latitude1E6 = Double.parseDouble(latitude)*1e6;
            Integer latitudeValue = latitude1E6.intValue();
            Double longitude1E6 = Double.parseDouble(longitude)*1e6;
            Integer longitudeValue = longitude1E6.intValue();

            GeoPoint geoPoint = new GeoPoint(latitudeValue, longitudeValue);
            resultPoint = new MapPoint(geoPoint);
            resultPoint.setDataRow(dataRow);

            if(visited != null && visited == 1){
                Drawable drawable = loadVisitedMarker();
                // These bounds replace the ones set in loadVisitedMarker and put the image's
                // bottom-center on the point, the same anchor the overlay gives its default
                // marker.
                drawable.setBounds(-drawable.getIntrinsicWidth()/2, - drawable.getIntrinsicHeight(),
                        drawable.getIntrinsicWidth()/2, 0);
                resultPoint.setMarker(drawable);
            }
        }
        return resultPoint;
    }

    /**
     * No tap listener is set here, so taps on the orange start pin are not forwarded.
     */
    private MapOverlay createStartPointOverlay() throws LibraryException {
        Resources res = _context.getResources();
        Drawable defaultMarker = res.getDrawable(R.drawable.pin_orange);
        return new MapOverlay(defaultMarker);
    }

    /**
     * Wypełnia okienko danymi wybranego punktu.
     * @param popup obiekt okienka informującego,
     * @param point obiekt wybrantego punktu
     * @throws LibraryException
     */
    public void fillPopupWithData(MapPopup popup, MapPoint point) throws LibraryException {
        // Does nothing if the popup, the point or its row is null.
        if (popup != null && point != null && point.getDataRow() != null) {
            DataRow dataRow = point.getDataRow();
            String name = dataRow.<String>getValueAsString(NameMapping);
            Float distance = dataRow.<Float>getValueAsFloat(DistanceMapping);
            String distanceDisplay = distanceFormatter.format(distance);
            String firstAddr = dataRow.<String>getValueAsString(FirstAddressLineMapping);
            String secondAddr = dataRow.<String>getValueAsString(SecondAddressLineMapping);

            popup.setName(name);
            popup.setDistance(distanceDisplay);
            popup.setFirstAddress(firstAddr);
            popup.setSecondAddress(secondAddr);
        }
    }


    /**
     * populate runs once, after all points are added, so the overlay sees the full list.
     */
    private void fillWithPoints(MapOverlay overlay) throws LibraryException {
        int count = _dataSource.getCount();
        if(count > 0) {
            DataRowCollection rowsCollection = _dataSource.getDataRowCollection();
            for (DataRow dataRow : rowsCollection) {
                MapPoint point = createPoint(dataRow);
                if (point != null) {
                    overlay.addPoint(point);
                }
            }
            overlay.refreshOverlay();
        } else {
            return;
        }
    }

    private Drawable loadVisitedMarker() {
        Resources res = _context.getResources();
        Drawable defaultMarker = res.getDrawable(R.drawable.pin_blue_check);
        defaultMarker.setBounds(0, 0, defaultMarker.getIntrinsicWidth(), defaultMarker.getIntrinsicHeight());
        return defaultMarker;
    }

    private void mapOutsideTap() {
        if(_onPointTap != null)
        {
            _onPointTap.outsideTap();
        }
    }
    /**
     * The selection is replaced with just this row before the caller's listener runs, so the
     * listener already sees it.
     */
    private void mapPointTap(MapPoint point) throws LibraryException {
        DataRow data = point.getDataRow();
        _dataSource.clearSelectedItems();
        _dataSource.addSelectedItem(data);
        if(_onPointTap != null) {
            _onPointTap.pointTap(point);
        }
    }

    private IBaseDataSource.OnLoaded _onLoaded = new IBaseDataSource.OnLoaded() {
        @Override
        public void loaded() throws Exception {
            refreshAdapter();
        }
    };

    private OnPointTap _onTap = new OnPointTap() {
        @Override
        public void pointTap(MapPoint point) throws LibraryException {
            // Points flagged as start points are neither selected nor forwarded.
            if(!point.isStartPoint())
                mapPointTap(point);
        }

        @Override
        public void outsideTap() {
            mapOutsideTap();
        }
    };

    /**
     * Synchronizuje adapter z danymi w źródle danych
     * @throws LibraryException
     */
    public void refreshAdapter() throws LibraryException {
        if (_dataSource != null) {
            List<Overlay> mapOverlays = _mapControl.getOverlays();
            // The location overlay is re-added first so it stays below the pins in the list.
            mapOverlays.clear();
            mapOverlays.add(_myLocationOverlay);
            int pointsCount = _dataSource.getCount();
            // With no rows, only the location overlay is kept: the start point is not shown and
            // the map is not moved.
            if(pointsCount > 0) {
                final MapOverlay pointOverlay = createOverlay();

                fillWithPoints(pointOverlay);
                mapOverlays.add(pointOverlay);
                // A copy, so adding the start point does not touch the pin overlay's own list.
                List<MapPoint> points = new ArrayList<MapPoint>();
                points.addAll(pointOverlay.getPoints());

                if(_startPoint != null) {
                    final MapOverlay startOverlay = createStartPointOverlay();
                    MapPoint startPoint = new MapPoint(_startPoint);
                    startOverlay.addPoint(startPoint);
                    points.add(startPoint);
                    startOverlay.refreshOverlay();
                    mapOverlays.add(startOverlay);
                }
                checkForBorderPoint(points);
            }
        }
    }


	/**
	 * Used only on the next refreshAdapter.
	 */
	public void setStartPoint(GeoPoint _startPoint) {
		this._startPoint = _startPoint;
	}

}
