/*
 * Shows product categories as an expandable tree in a ListView and acts as a custom list filter
 * whose value is the selected category ids. Call loadData before the value methods: it builds the
 * adapter once from the cached category list and resets the list to the root specification.
 * Clicking a row toggles its expansion. visibleCategories holds the expanded ids, and the
 * adapter's specification is widened or rebuilt from them, so only root rows and children of
 * expanded rows are listed. Selection lives in the adapter, which getValue, getTextValue, setValue
 * and clearValue read or change.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.MultiRowList.Filter.ICustomFilter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import pl.zallatia.android.opt.domain.model.ProductCategoryTree;
import pl.zallatia.android.opt.domain.specifications.ProductCategoryParentIdFilterSpecification;
import pl.zallatia.android.opt.presentation.adapter.ProductCategoryFilterAdapter;
import pl.zallatia.android.opt.tools.specification.Specification;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;

public class ProductCategoryFilterControl extends RelativeLayout implements IControl, ICustomFilter {
    private static final String FILTER_TITLE = "Kategoria wielopoziomowa";
    /**
     * Random id made once per instance and returned unchanged by getObjectId.
     */
    private final UUID _objectId;
    private ProductCategoryFilterAdapter mAdapter;
    private Context mContext;
    private AdapterView.OnItemClickListener mItemClickListener;
    private ListView mListView;
    /**
     * Specification built with -1 and the base of every specification this control sets, so root
     * rows stay listed however categories are expanded or collapsed.
     */
    final ProductCategoryParentIdFilterSpecification mRootSpec;
    /**
     * Ids of expanded categories, each mapped to true; an absent key means the category is
     * collapsed, so only membership matters.
     */
    private SparseArray<Boolean> visibleCategories;

    public void beforeShow() throws Exception {
    }

    public void setMinWidth(Unit value) {
    }

    public Unit getMinWidthAsUnit() {
        return null;
    }

    public void setMinHeight(Unit value) {
    }

    public Unit getMinHeightAsUnit() {
        return null;
    }

    public boolean validate() throws Exception {
        return true;
    }

    public void setOnVisibleChanged(OnVisibleChanged d) {
    }

    public void setHardVisible(Boolean value) {
    }

    public boolean isVisible() {
        return true;
    }

    public void setOnEnabledChanged(OnEnabledChanged d) {
    }

    public void setHardEnabled(Boolean value) {
    }

    public void setCanBeEnabled(boolean canBeEnabled) {
    }

    public ProductCategoryFilterControl(Context context) {
        this(context, (AttributeSet) null);
    }

    public ProductCategoryFilterControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this._objectId = UUID.randomUUID();
        this.visibleCategories = new SparseArray<>();
        // Toggles expansion of a category: collapsing hides all its descendants, expanding shows its children
        this.mItemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                ProductCategoryTree child = (ProductCategoryTree) ProductCategoryFilterControl.this.mAdapter.getItem(position);
                // Example: after expanding 5 and then its child 9, the spec is root or parent 5 or
                // parent 9. Collapsing 5 removes 9 and 5 from the set and rebuilds the spec as
                // root alone.
                if (ProductCategoryFilterControl.this.visibleCategories.get(child.getCategoryId(), false).booleanValue()) {
                    ProductCategoryFilterControl.this.removeSubcategories(child.getCategoryId());
                    ProductCategoryFilterControl.this.visibleCategories.delete(child.getCategoryId());
                    // A specification can only be widened with or, so collapsing rebuilds it from
                    // mRootSpec plus each id that is still expanded.
                    Specification filterSpec = ProductCategoryFilterControl.this.mRootSpec;
                    for (int i = 0; i < ProductCategoryFilterControl.this.visibleCategories.size(); i++) {
                        int id2 = ProductCategoryFilterControl.this.visibleCategories.keyAt(i);
                        filterSpec = filterSpec.or(new ProductCategoryParentIdFilterSpecification(id2));
                    }
                    ProductCategoryFilterControl.this.mAdapter.setSpecification(filterSpec);
                } else {
                    // Expanding adds a parent-id clause for this category to the current spec, so
                    // its direct children join the list; grandchildren stay hidden until those
                    // children are expanded.
                    ProductCategoryFilterControl.this.visibleCategories.put(child.getCategoryId(), true);
                    ProductCategoryFilterControl.this.mAdapter.setSpecification(ProductCategoryFilterControl.this.mAdapter.getCurrentSpec().or(new ProductCategoryParentIdFilterSpecification(child.getCategoryId())));
                }
                // Refreshes the ListView after either branch has changed the specification.
                ProductCategoryFilterControl.this.mAdapter.notifyDataSetChanged();
            }
        };
        this.mContext = context;
        this.mRootSpec = new ProductCategoryParentIdFilterSpecification(-1);
        this.mListView = new ListView(this.mContext);
        this.mListView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.FILL));
        this.mListView.setScrollingCacheEnabled(true);
        this.mListView.setClickable(true);
        this.mListView.setOnItemClickListener(this.mItemClickListener);
        this.mListView.setVisibility(View.VISIBLE);
        this.mListView.setClickable(true);
        // A transparent selector, so tapped rows show no selector highlight.
        this.mListView.setSelector(android.R.color.transparent);
        addView(this.mListView);
    }

    /**
     * Walks the cached tree depth first and removes every descendant of parentId from the expanded
     * set, deepest first. parentId itself is left for the caller to remove, and a null subcategory
     * list ends that branch.
     */
    private void removeSubcategories(int parentId) {
        List<ProductCategoryTree> subcategories = CachedDictionaryManager.getInstance().getProductSubCategories(parentId);
        if (subcategories != null) {
            for (ProductCategoryTree category : subcategories) {
                removeSubcategories(category.getCategoryId());
                this.visibleCategories.delete(category.getCategoryId());
            }
        }
    }

    /**
     * The adapter and its list are built only on the first call. Later calls, even with another
     * warehouse id, only reset the specification and the expanded categories. A warehouse id of -1 keeps categories from all
     * warehouses.
     */
    public void loadData(final int warehouseId) {
        if (this.mAdapter == null) {
            CachedDictionaryManager.getInstance().loadProductCategories(warehouseId);
            List<ProductCategoryTree> values = CachedDictionaryManager.getInstance().getCategoryList();
            if (warehouseId != -1) {
                // Keeps only categories whose warehouse id equals warehouseId; removeIf changes
                // the list object returned by getCategoryList.
                values.removeIf(new Predicate() {
                    public boolean test(Object o) {
                        return ((ProductCategoryTree) o).getWarehouseId() != warehouseId;
                    }
                });
            }
            this.mAdapter = new ProductCategoryFilterAdapter(this.mContext, values);
            this.mListView.setAdapter(this.mAdapter);
        }
        // Clearing the expanded set while resetting to mRootSpec keeps the two consistent, so
        // every category shows collapsed again.
        this.visibleCategories.clear();
        this.mAdapter.setSpecification(this.mRootSpec);
    }

    public UUID getObjectId() {
        return this._objectId;
    }

    public Unit getControlHeight() {
        // The measured size is zero until the view has been measured, so this value only means
        // something after layout.
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
    }

    public IControl getControlParent() {
        ViewParent parent = getParent();
        // Returns the parent only when it is itself an IControl; a plain parent, or no parent at
        // all, gives null.
        if (parent instanceof IControl) {
            return (IControl) parent;
        }
        return null;
    }

    public Unit getControlWidth() {
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
    }

    public Object getValue() throws Exception {
        Object result = null;
        // Returns null rather than an empty result when nothing is selected; otherwise it returns
        // the adapter's selected ids, whereas getSelectedItems asks for ids with subitems.
        if (this.mAdapter.getSelectedItemsCount() > 0) {
            result = this.mAdapter.getSelectedItemsIds();
        }
        return result;
    }

    public Object getSelectedItems() throws Exception {
        Object result = null;
        if (this.mAdapter.getSelectedItemsCount() > 0) {
            result = this.mAdapter.getSelectedItemsIdsWithSubitems();
        }
        return result;
    }

    public void setValue(Object value) {
        // The value is cast to a raw List, so passing a non-List throws ClassCastException.
        this.mAdapter.setSelectedItemsIds((List) value);
    }

    public void setVisible(boolean visible) {
        // Uses GONE rather than INVISIBLE, so a hidden filter takes no layout space.
        if (visible) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    public String getHeaderText() {
        return FILTER_TITLE;
    }

    public CharSequence getTextValue() throws LibraryException {
        StringBuilder valueString = new StringBuilder();
        for (String name : this.mAdapter.getSelectedItemsNames()) {
            valueString.append(name);
            valueString.append(", ");
        }
        if (valueString.length() > 0) {
            // Removes the trailing ", " left after the last name. Example: names A and B build "A,
            // B, ", which is trimmed to "A, B".
            valueString.delete(valueString.length() - 2, valueString.length());
        }
        // When no names are selected this returns null, not an empty string.
        if (valueString.length() > 0) {
            return valueString.toString();
        }
        return null;
    }

    public void clearValue(Object defaultValue) {
        // defaultValue is ignored; this clears the adapter's selection and redraws the list.
        this.mAdapter.clearSelectedItemsIds();
        this.mAdapter.notifyDataSetChanged();
    }
}
