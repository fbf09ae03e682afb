/*
 * Describes one category node within a warehouse: its id, name, parent id and depth level. Build
 * always starts the level at 0. Only the level and the warehouse id can change afterwards, through
 * their setters.
 */
package pl.zallatia.android.opt.domain.model;

public class ProductCategoryTree {
    /**
     * Parent id marking a root node. Empty passes the literal -1, which equals it.
     */
    public static final int NULL_PARENT = -1;

    /**
     * Single shared instance created when the class loads. setLevel and setWarehouseId on it
     * affect every holder of Empty.
     */
    public static final ProductCategoryTree Empty = ProductCategoryTree.Build(0, 0, "", -1);

    public static final ProductCategoryTree Build(int categoryId, int warehouseId, String categoryName, int parentCategoryId){
        ProductCategoryTree entity = new ProductCategoryTree();

        entity.categoryId = categoryId;
        entity.warehouseId = warehouseId;
        entity.categoryName = categoryName;
        entity.parentCategoryId = parentCategoryId;
        entity.level = 0;

        return entity;
    }

    protected ProductCategoryTree() {}

    private int categoryId;
    private String categoryName;
    private int parentCategoryId;
    private int level;
    private int warehouseId;

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getParentCategoryId()
    {
        return parentCategoryId;
    }

    public void setLevel(int level){
        this.level = level;
    }

    public int getLevel(){
        return level;
    }

    public int getWarehouseId(){
        return warehouseId;
    }

    public void setWarehouseId(int warehouseId){
        this.warehouseId = warehouseId;
    }
}
