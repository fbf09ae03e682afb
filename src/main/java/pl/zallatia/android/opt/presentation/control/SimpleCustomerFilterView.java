package pl.zallatia.android.opt.presentation.control;

import android.content.Context;

import java.util.List;

import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.IControl;

/**
 * Panel filtrów listy kontrahentów (kolumny CustomerList, filtry biznesowe: klasyfikacja, typ,
 * grupa cenowa).
 */
public class SimpleCustomerFilterView extends SimpleFilterView {
    public SimpleCustomerFilterView(Context context, List<? extends IColumnInfo> columns, List<?> customers,
                                    SlidingDrawer slidingDrawer, List<IControl> businessFilters) {
        super(context, columns, customers, slidingDrawer, businessFilters);
    }
}
