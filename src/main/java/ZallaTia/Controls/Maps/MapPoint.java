package ZallaTia.Controls.Maps;

import ZallaTia.Data.DataRow;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * Klasa odpowiadająca za umieszczenie i wizualną formę punktu
 *
 */
public class MapPoint extends OverlayItem {

    /**
     * Not a start point unless setStartPoint(true) is called.
     */
    private boolean _isStartPoint;
    private DataRow _dataRow;
    public MapPoint(GeoPoint point) {
        // Title and snippet are left empty; text comes from the data row.
        super(point, "", "");
        _isStartPoint = false;
    }

    /**
     * Udostępnia dostęp do wiersza.
     * @return wiersz
     */
    public DataRow getDataRow() {
        return _dataRow;
    }

    /**
     * Sprawdza czy punkt jest punktem startowym.
     * @return true jeśli punkt jest startowy, false w innym przypadku
     */
    public boolean isStartPoint() {
        return _isStartPoint;
    }
    /**
     * Umieszcza dla punktu odpowiedni wiersz danych.
     * @param dataRow obiekt wiersza
     */
    public void setDataRow(DataRow dataRow) {
        _dataRow = dataRow;
    }

    /**
     * Ustawia, czy punkt jest punktem startowym.
     * @param isStartPoint true jeśli punkt jest startowy
     */
    public void setStartPoint(boolean isStartPoint) {
        _isStartPoint = isStartPoint;
    }
}
