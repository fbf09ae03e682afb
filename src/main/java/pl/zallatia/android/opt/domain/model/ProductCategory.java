package pl.zallatia.android.opt.domain.model;

public class ProductCategory {

    public static ProductCategory Build(int categoryId, String categoryName, int parentCategoryId) {
        ProductCategory entity = new ProductCategory();
        entity.categoryId = categoryId;
        entity.categoryName = categoryName;
        entity.parentCategoryId = parentCategoryId;
        return entity;
    }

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
