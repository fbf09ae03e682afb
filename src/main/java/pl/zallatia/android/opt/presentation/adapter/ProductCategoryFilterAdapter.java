/*
 * A filterable, sortable list adapter for a tree of product categories, shown as indented rows
 * with a checkbox each. It keeps a filtered view as an array of positions into the category list,
 * rebuilt by setSpecification and reordered by sortByName, so getCount, getItem and getView read
 * through it. Checking a row stores its category id in selectedCategories and drops any checked
 * ancestor or descendant, so a parent and its child are never both selected through the
 * checkboxes. setSpecification must be called before the list shows any rows, because
 * indexesLength starts at zero.
 */
package pl.zallatia.android.opt.presentation.adapter;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.DisplayMeasure;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.zallatia.android.opt.domain.model.ProductCategoryTree;
import pl.zallatia.android.opt.infrastructure.util.ArraysEx;
import pl.zallatia.android.opt.infrastructure.util.IntComparator;
import pl.zallatia.android.opt.tools.specification.Specification;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;

public class ProductCategoryFilterAdapter extends BaseAdapter {

    /**
     * The specification last passed to setSpecification, which may be null when every row is
     * shown.
     */
    private Specification<ProductCategoryTree> mSpec;

    public enum Operation {
        AND, OR, NOT
    }

    private final Collator collator;
    private List<ProductCategoryTree> _productCategoryList = null;
    private final Context context;
    /**
     * Keys are category ids and values are always true: an id is selected exactly when it is
     * present, which is what getView and the getters test.
     */
    private SparseArray<Boolean> selectedCategories;

    /**
     * Positions into _productCategoryList of rows that pass the current specification; only the
     * first indexesLength entries are valid. It is sized to the list at construction, so the list
     * must not grow afterwards.
     */
    private final int[] indexes;
    private int indexesLength = 0;
    /**
     * One background color per tree level, 0 to 5, filled by prepareRowColors; deeper levels reuse
     * the entry for level 5.
     */
    private int[] rowColors;

    private CompoundButton.OnCheckedChangeListener _checkListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            handleOnCheckChanged(buttonView, isChecked);
        }
    };

    public ProductCategoryFilterAdapter(Context context,    List<ProductCategoryTree> _list) {
        this.selectedCategories = new android.util.SparseArray<Boolean>();
        this.rowColors = new int[6];
        this.context = context;
        _productCategoryList = _list;
        indexes = new int[_list.size()];
        this.collator = Collator.getInstance(Locale.getDefault());
        // PRIMARY strength makes sortByName compare only base letters, so names differing only by
        // case or accents count as equal.
        collator.setStrength(Collator.PRIMARY);
        prepareRowColors();
    }

    @Override
    protected void finalize() throws Throwable {
        _productCategoryList = null;
        super.finalize();
    }

    /**
     * Drops the category list by calling finalize directly; after that getItem, setSpecification
     * and sorting would fail on the null list.
     */
    public void free() {
        try {
            finalize();
        } catch (Throwable ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    public int getCount() {
        return indexesLength;
    }

    public Object getItem(int position) {
        // The position is a row in the filtered view, mapped through indexes to the real list
        // position.
        return _productCategoryList.get(indexes[position]);
    }

    public long getItemId(int position) {
        return ((ProductCategoryTree) getItem(position)).getCategoryId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        	row = inflater.inflate(R.layout.product_category_filter_row, null);

            holder = new ViewHolder();
            holder.level = (TextView) row.findViewById(R.id.textViewLevel);
            holder.categoryName = (TextView) row.findViewById(R.id.textViewProductName);
            holder.selected = (ZallaTia.Controls.CheckBox) row.findViewById(R.id.checkBoxSelected);
            // The listener is attached only when the row is inflated; recycled rows keep it and
            // only get a new tag.
            holder.selected.setOnCheckedChangeListener(_checkListener);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        ProductCategoryTree productCategoryTree = (ProductCategoryTree) getItem(position);
        if (productCategoryTree != null) {
            // Set left margin based on Level
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.level.getLayoutParams();
            // The indent is 20 units per level before display scaling, e.g. level 3 gives a left
            // margin of 60 units.
            int leftMarginPixelMetric = DisplayMeasure.getInstance().scalePixelLength(productCategoryTree.getLevel() * 20);
            params.setMargins(leftMarginPixelMetric, 0, 0, 0);

            // Set background Level color
            int level = (productCategoryTree.getLevel() < 6) ? productCategoryTree.getLevel() : 5;
            // Levels of 6 and above are clamped, so e.g. level 8 gets rowColors[5].
            row.setBackgroundColor(rowColors[level]);

            holder.categoryName.setText(productCategoryTree.getCategoryName());
            // Set ID
            holder.selected.setTag(productCategoryTree.getCategoryId());
            holder.selected.setChecked(selectedCategories.get(productCategoryTree.getCategoryId()) != null);
        }
        return row;

    }
    
    public int getSelectedItemsCount() {
    	// Counts every selected id, including ones hidden by the current specification.
    	return this.selectedCategories.size();
    }

    public List<String> getSelectedItemsIds() {
        List<String> selectedStrIds = new ArrayList<String>();
        for(int i = 0; i < selectedCategories.size(); i++) {
        	// SparseArray keys come back in ascending order, so the ids are returned sorted
        	// numerically.
        	int key = selectedCategories.keyAt(i);
        	selectedStrIds.add(String.valueOf(key));
        }
         
        return selectedStrIds;
    }

    /**
     * Expands each selected id with all its descendants from the cached dictionary, depth first:
     * if 5 is selected with child 8 and grandchild 12, the result holds 5, 8, 12. Duplicates are
     * not removed.
     */
    public List<String> getSelectedItemsIdsWithSubitems() {
        List<String> selectedStrIds = new ArrayList<String>();
        for(int i = 0; i < selectedCategories.size(); i++) {
            int key = selectedCategories.keyAt(i);
            addCategoryWithSubCategories(selectedStrIds, key);
        }

        return selectedStrIds;
    }

    private void addCategoryWithSubCategories(List<String> targetList, int categoryId) {
        targetList.add(String.valueOf(categoryId));
        List<ProductCategoryTree> categoryTree = CachedDictionaryManager.getInstance().getProductSubCategories(categoryId);

        if(categoryTree != null) {
            for(ProductCategoryTree singleObject : categoryTree) {
                addCategoryWithSubCategories(targetList, singleObject.getCategoryId());
            }
        }
    }

    /**
     * Walks the full list rather than the filtered view, so names come in list order and selected
     * ids missing from the list yield no name.
     */
    public List<String> getSelectedItemsNames() {
        List<String> selectedStrNames= new ArrayList<String>();
        for(ProductCategoryTree singleObject : _productCategoryList) {
            Boolean isItemSelected = selectedCategories.get(singleObject.getCategoryId());
            if(isItemSelected != null) {
                selectedStrNames.add(singleObject.getCategoryName());
            }
        }
    	return selectedStrNames;
    }

    /**
     * Replaces the whole selection without the ancestor and descendant clearing that checkbox
     * selection applies; a non-numeric id makes Integer.valueOf throw.
     */
    public void setSelectedItemsIds(List<String> selectedIds) {
        selectedCategories.clear();
        for(String id : selectedIds) {
            selectedCategories.put(Integer.valueOf(id), true);
        }
    }
    
    public void clearSelectedItemsIds() {
    	selectedCategories.clear();
    }


    public Specification<ProductCategoryTree> getCurrentSpec() {
        return mSpec;
    }

    /**
     * Rebuilds indexes from scratch, discarding any earlier sort. With four categories where only
     * positions 1 and 3 satisfy the spec, indexes starts 1, 3 and indexesLength is 2. It does not
     * notify observers itself.
     */
    public void setSpecification(Specification<ProductCategoryTree> spec) {
        final int count = _productCategoryList.size();
        indexesLength = 0;
        mSpec = spec;
        if (spec == null) {
            Log.v("FILTER", "NO SPEC");
            for (int i = 0; i < count; i++) {
                indexes[i] = i;
            }
            indexesLength = count;
        } else {
            Log.v("FILTER", "SPEC");
            for (int i = 0; i < count; i++) {
                if (spec.isSatisfiedBy(_productCategoryList.get(i))) {
                    indexes[indexesLength] = i;
                    indexesLength++;
                }
            }
        }
        Log.v("FILTER", String.format("indexesLength=%d", indexesLength));
    }

    /**
     * Combines two specifications; with a null target the source is returned unchanged, so a chain
     * can start from null. The result is not applied until passed to setSpecification.
     */
    public Specification<ProductCategoryTree> addRemoveSpecification(
            Specification<ProductCategoryTree> targetSpec, Specification<ProductCategoryTree> sourceSpec,
            Operation operation) {
        Specification<ProductCategoryTree> res;
        if (targetSpec == null) {
            res = sourceSpec;
        } else {
            res = null;
            switch (operation) {
                case AND:
                    res = targetSpec.and(sourceSpec);
                    break;
                case OR:
                    res = targetSpec.or(sourceSpec);
                    break;
                case NOT:
                    res = targetSpec.not(sourceSpec);
                    break;
            }
        }
        return res;
    }

    /**
     * Same logic as addRemoveSpecification.
     */
    public Specification<ProductCategoryTree> addSpecification(
            Specification<ProductCategoryTree> targetSpec, Specification<ProductCategoryTree> sourceSpec,
            Operation operation) {
        Specification<ProductCategoryTree> res;
        if (targetSpec == null) {
            res = sourceSpec;
        } else {
            res = null;
            switch (operation) {
                case AND:
                    res = targetSpec.and(sourceSpec);
                    break;
                case OR:
                    res = targetSpec.or(sourceSpec);
                    break;
                case NOT:
                    res = targetSpec.not(sourceSpec);
                    break;
            }
        }
        return res;
    }

    /** Sorts a filtered array */
    public void sortByName(final boolean ascending) {
        // Only the filtered part of indexes is reordered; the category list itself keeps its
        // order.
        if (indexesLength > 0) {
            ArraysEx.sort(indexes, 0, indexesLength, new IntComparator() {
                public int compare(int object1, int object2) {
                    ProductCategoryTree productCategory1 = _productCategoryList.get(object1);
                    ProductCategoryTree productCategory2 = _productCategoryList.get(object2);
                    int result = collator.compare(productCategory1.getCategoryName(), productCategory2.getCategoryName());
                    if (!ascending) {
                        // Negating the collator result turns the ascending order into descending.
                        result = -result;
                    }
                    return result;
                }
            });
        }
    }
    
    private void deselectCategory(int categoryId) {
    	// Removing an id that is not selected leaves the set unchanged.
    	this.selectedCategories.remove(categoryId);
    }
    
    private void selectCategory(int categoryId) {
    	// Selecting keeps the rule that no two selected ids are in an ancestor and descendant
    	// relation: with parent 2 selected, checking its child 7 stores 7 and removes 2.
    	if(this.selectedCategories.get(categoryId) == null) {
    		this.selectedCategories.put(categoryId, true);
    		this.deselectChildrenCategories(categoryId);
    		this.deselectParentCategories(categoryId);
    	}
    }
    
    private void deselectChildrenCategories(int categoryId) {
    	// Descendants come from the cached dictionary, not the adapter's list, so children hidden
    	// by the filter are cleared too.
    	List<ProductCategoryTree> subcategories = CachedDictionaryManager.getInstance().getProductSubCategories(categoryId);
    	if(subcategories != null) {
	    	for(ProductCategoryTree category : subcategories) {
	    		int subcategoryId = category.getCategoryId();
	    		this.selectedCategories.remove(subcategoryId);
	    		this.deselectChildrenCategories(subcategoryId);
	    	}
    	}
    }
    
    private void deselectParentCategories(int categoryId) {
    	// The parent is looked up in the adapter's list; the walk stops at a parent id of -1 or at
    	// a category not present in the list.
    	for(ProductCategoryTree categoryNode : _productCategoryList) {
    		if(categoryNode.getCategoryId() == categoryId) {
    			int parentCategoryId = categoryNode.getParentCategoryId();
    			if(parentCategoryId != -1) {
    				this.selectedCategories.remove(parentCategoryId);
    				this.deselectParentCategories(parentCategoryId);
    			}
    			break;
    		}
    	}
    }

    private void handleOnCheckChanged(CompoundButton buttonView,
                                      boolean isChecked) {
        try {
            // The id comes from the tag set in getView and is unboxed for the select and deselect
            // calls.
            Integer categoryId = (Integer) buttonView.getTag();
            if(isChecked) {
                selectCategory(categoryId);
            } else {
                deselectCategory(categoryId);
            }
            // Redraws the rows so checkboxes of ancestors or descendants removed from the
            // selection show as unchecked.
            notifyDataSetChanged();
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }
	
    private void prepareRowColors() {
    	rowColors[0] = this.context.getResources().getColor(R.color.listviewbackground);
		rowColors[1] = this.context.getResources().getColor(R.color.listViewRowLevel1);
		rowColors[2] = this.context.getResources().getColor(R.color.listViewRowLevel2);
		rowColors[3] = this.context.getResources().getColor(R.color.listViewRowLevel3);
		rowColors[4] = this.context.getResources().getColor(R.color.listViewRowLevel4);
		rowColors[5] = this.context.getResources().getColor(R.color.listViewRowLevel5);
	}

    /**
     * Caches the row's child views in the row tag so recycled rows skip findViewById.
     */
    static final class ViewHolder {
        public TextView level;
        public TextView categoryName;
        public ZallaTia.Controls.CheckBox selected;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so a single view type is reported.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
