package pl.zallatia.android.opt.presentation.control;

import android.content.Context;

import java.util.List;

import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.IControl;
import pl.zallatia.android.opt.domain.model.Product;

/**
 * Panel filtrów listy produktów i pozycji dokumentu (kolumny ProductWarehouseList / pozycji,
 * filtry biznesowe: typ, dostępność, promocja).
 */
public class SimpleProductFilterView extends SimpleFilterView {
    public SimpleProductFilterView(Context context, List<? extends IColumnInfo> columns, List<?> products,
                                   SlidingDrawer slidingDrawer, List<IControl> businessFilters) {
        super(context, columns, products, slidingDrawer, businessFilters);
    }

    /** Magazyn i kategoria towaru do wyboru z listy: nazwy, które porównują ProductWarehouse/CategoryNameSpecification. */
    @Override
    protected Object itemValue(Object item, String field) {
        if (item instanceof Product && "WarehouseName".equals(field))
            return ((Product) item).getWarehouse().getName();
        if (item instanceof Product && "ProductCategoryName".equals(field) && ((Product) item).getCategory() != null)
            return ((Product) item).getCategory().getCategoryName();
        return super.itemValue(item, field);
    }
}
