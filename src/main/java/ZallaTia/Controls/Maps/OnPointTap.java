/*
 * Tap callbacks: one for a pin, one for elsewhere.
 */
package ZallaTia.Controls.Maps;

import ZallaTia.Common.Exception.LibraryException;

public interface OnPointTap {

    public void pointTap(MapPoint point) throws LibraryException;

    public void outsideTap();
}
