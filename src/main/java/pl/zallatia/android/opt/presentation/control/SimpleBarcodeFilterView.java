/*
 * SimpleFilterView for barcode lists that passes no business filters; the base class turns null
 * into an empty list, so only column filters appear.
 */
package pl.zallatia.android.opt.presentation.control;

import android.content.Context;

import java.util.List;

import ZallaTia.Common.IColumnInfo;

/**
 * Panel filtrów listy kodów kreskowych (bez filtrów biznesowych).
 */
public class SimpleBarcodeFilterView extends SimpleFilterView {
    public SimpleBarcodeFilterView(Context context, List<? extends IColumnInfo> columns, List<?> barcodes,
                                   SlidingDrawer slidingDrawer) {
        super(context, columns, barcodes, slidingDrawer, null);
    }
}
