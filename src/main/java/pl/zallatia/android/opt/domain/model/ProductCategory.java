/*
 * Category value filled in by the static Build factory with an id, a name and a parent id. The
 * protected constructor pushes creation through Build, and since there are no setters a built
 * category keeps its values.
 */
package pl.zallatia.android.opt.domain.model;

public class ProductCategory {

    /**
     * Stands for a missing category; shared by every holder.
     */
    public static final ProductCategory Empty = ProductCategory.Build(0, "", -1);

    public static ProductCategory Build(int categoryId, String categoryName, int parentCategoryId) {
        ProductCategory entity = new ProductCategory();
        entity.categoryId = categoryId;
        entity.categoryName = categoryName;
        entity.parentCategoryId = parentCategoryId;
        return entity;
    }

    /**
     * Leaves every field at its default, so any category must come through Build to hold real
     * values.
     */
    protected ProductCategory() {}

    private int categoryId;
    private String categoryName;
    private int parentCategoryId;

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
