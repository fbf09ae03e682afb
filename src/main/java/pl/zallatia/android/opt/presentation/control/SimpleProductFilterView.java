package pl.zallatia.android.opt.presentation.control;

import android.content.Context;

import java.util.List;

import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.IControl;

/**
 * Panel filtrów listy produktów i pozycji dokumentu (kolumny ProductWarehouseList / pozycji,
 * filtry biznesowe: typ, dostępność, promocja).
 */
public class SimpleProductFilterView extends SimpleFilterView {
    public SimpleProductFilterView(Context context, List<? extends IColumnInfo> columns, List<?> products,
                                   SlidingDrawer slidingDrawer, List<IControl> businessFilters) {
        super(context, columns, products, slidingDrawer, businessFilters);
    }
}
