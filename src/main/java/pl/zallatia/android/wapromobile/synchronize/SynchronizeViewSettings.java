/*
 * Holds padding sizes for the synchronization view, scaled by DisplayMeasure once when the class
 * is first loaded; the private constructor keeps it a constant holder that is never instantiated.
 */
package pl.zallatia.android.wapromobile.synchronize;

import ZallaTia.Controls.DisplayMeasure;

/**
 * Odstępy widoku synchronizacji (te same wartości co stałe SynchronizeView).
 */
final class SynchronizeViewSettings {
    static final int PADDING = DisplayMeasure.getInstance().scalePixelLength(5);
    static final int TOP_PANEL_HORIZONTAL_PADDING = DisplayMeasure.getInstance().scalePixelLength(1);
    static final int PROGRESSBAR_TOP_PADDING = DisplayMeasure.getInstance().scalePixelLength(20);

    private SynchronizeViewSettings() {
    }
}
