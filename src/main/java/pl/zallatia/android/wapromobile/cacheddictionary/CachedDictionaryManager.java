/*
 * Keeps process-wide in-memory copies of dictionary tables and of the product category tree.
 * initialize always loads the user and parameter dictionaries, and loads the rest only when
 * Updater reports the current script version and no update is awaited. Each load runs as a task on
 * the shared database write executor, so the maps fill in after initialize returns. Readers go
 * through synchronized getters that lock the same instance as the task storing each loaded map.
 * loadProductCategories builds a parent-to-children index and then a depth-first flat list
 * carrying each category's level.
 */
package pl.zallatia.android.wapromobile.cacheddictionary;

import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Replication.DBExecutor;
import ZallaTia.SQLite3.SQLite3;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.opt.domain.model.ProductCategoryTree;
import pl.zallatia.android.opt.domain.model.Unit;
import pl.zallatia.android.opt.domain.model.Warehouse;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.DictionaryRepositoryFactory;
import pl.zallatia.android.wapromobile.synchronize.Updater;

public class CachedDictionaryManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile CachedDictionaryManager _instance = null;
    /**
     * Outer key is the entity type's numeric value, inner key the element id; it is null until
     * initialize runs.
     */
    private SparseArray<SparseArray<IEntityElement>> _entityListCollection = null;
    /**
     * Maps a parent category id to its direct children, in the order the rows were read.
     */
    private SparseArray<SubCategory> _productSubCategoryCollection = new SparseArray<>();
    private SparseArray<Warehouse> _warehouseCollection = null;
    private SparseArray<Unit> _unitCollection = null;
    private List<ProductCategoryTree> _productCategoryList = new ArrayList<>();
    private final SQLite3 sqlite = SQLite3.getInstance();

    private CachedDictionaryManager() {

    }

    public static CachedDictionaryManager getInstance(){

        if (_instance == null) {
            synchronized (CachedDictionaryManager.class) {
                if (_instance == null)
                    _instance = new CachedDictionaryManager();
            }
        }
        return _instance;
    }

    public void initialize(){

        initialize(false);
    }

    /**
     * Replaces the map with an empty one, so earlier loads are dropped. A task from an earlier
     * call that finishes later still stores into the new map, because it reads the field when it
     * runs.
     */
    public synchronized void initialize(boolean waitForUpdate) {
        _entityListCollection = new SparseArray<>();
        loadDictionary(EntityType.User);
        loadDictionary(EntityType.Parameter);
        // With waitForUpdate set or an outdated script, only users and parameters are loaded and
        // the category list is left untouched.
        if(!Updater.isActualScriptVersion() || waitForUpdate) {
            return;
        }

        loadDictionary(EntityType.CustomerClassification);
        loadDictionary(EntityType.CustomerGroup);
        loadDictionary(EntityType.PaymentForm);
        loadDictionary(EntityType.ProductCategory);
        loadDictionary(EntityType.ProductType);
        loadDictionary(EntityType.Warehouse);
        loadDictionary(EntityType.Company);

        // Category loading also runs on the write executor, so it is ordered after the dictionary
        // tasks queued above only as far as that executor keeps submission order.
        DBExecutor.getDatabaseWriteExecutor().execute(() -> {
            try {
                loadProductCategories(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Clears both category structures and refills them. A null or any value other than -1 uses the
     * plain query; -1 joins warehouses and appends the warehouse symbol in parentheses to each
     * name. In both cases rows come sorted by name.
     */
    public void loadProductCategories(Integer warehouse) {
        _productCategoryList.clear();
        _productSubCategoryCollection.clear();

        String sql = "SELECT CategoryId, Name, ParentCategoryId, WarehouseId FROM dbo_ProductCategoryTree order by Name";
        if (warehouse != null && warehouse == -1) {
            sql = "SELECT CategoryId, pct.Name || ' (' || w.Symbol || ')', ParentCategoryId, pct.WarehouseId FROM dbo_ProductCategoryTree pct " +
                    "join dbo_Warehouse w on w.WarehouseId = pct.WarehouseId order by pct.Name";
        }
        List<ProductCategoryTree> productTempList = new ArrayList<>();

        long statment = 0;
        try {
            statment = sqlite.prepareStatement(sql);

            while (sqlite.nextStep(statment)) {
                int categoryId =sqlite.getIntValue(statment, 0);
                String name = sqlite.getStringValue(statment, 1);

                // A NULL or 0 parent both become -1, which marks a root; a parent of 7 stays 7.
                int parentCategoryId = sqlite.isNull(statment,2) ? -1
                        : sqlite.getIntValue(statment, 2) == 0 ? -1
                        : sqlite.getIntValue(statment, 2);

                ProductCategoryTree category = ProductCategoryTree.Build(
                        categoryId,
                        sqlite.getIntValue(statment, 3),
                        name,
                        parentCategoryId
                );

                productTempList.add(category);

                if (parentCategoryId != -1) {
                    SubCategory categories = _productSubCategoryCollection.get(parentCategoryId);
                    if (categories == null) {
                        categories = new SubCategory();
                        _productSubCategoryCollection.put(parentCategoryId, categories);
                    }

                    categories.add(category);
                }
            }

            // Trees are walked only after every row is indexed, so a child read before its parent
            // is still attached. Roots are visited in name order.
            for (ProductCategoryTree productCategory : productTempList) {
                if (productCategory.getParentCategoryId() == -1) {
                    SubCategory categories = _productSubCategoryCollection.get(productCategory.getCategoryId());
                    sortCategories(productCategory, 0, categories, _productCategoryList);
                }
            }

        } catch (Exception ex) {
            // Concatenating with an empty string turns a null message into the text "null" instead
            // of passing null.
            Log.e("rep", ex.getMessage() + "");
        }finally {
            if( statment != 0 )
                sqlite.closeStatement( statment );
            else
                Log.e("sql", "not (statement > 0) & not sqlite.closeStatment( statment );" );
        }
    }

    /**
     * Pre-order walk: each category is added before its children. For root A with child B and
     * grandchild C, the list becomes A (level 0), B (1), C (2). Siblings keep name order from the
     * query.
     */
    private void sortCategories(ProductCategoryTree productCategory, int level, SubCategory subCategories, List<ProductCategoryTree> categoryList) {
        productCategory.setLevel(level);
        categoryList.add(productCategory);

        if (subCategories != null) {
            int nextLevel = level + 1;
            for (ProductCategoryTree subCategory : subCategories.subCategoryList) {
                SubCategory categories = _productSubCategoryCollection.get(subCategory.getCategoryId());

                sortCategories(subCategory, nextLevel, categories, categoryList);
            }
        }
    }

    /**
     * Returns the live child list, or null when the id has no children.
     */
    public List<ProductCategoryTree> getProductSubCategories(int parentId){
        SubCategory categories = _productSubCategoryCollection.get(parentId);
        return (categories != null ? categories.subCategoryList : null);
    }

    /**
     * Returns the live list; a later loadProductCategories or clear empties and refills this same
     * object.
     */
    public List<ProductCategoryTree> getCategoryList() {
        return _productCategoryList;
    }

    /**
     * Builds a warehouse map keyed by id. On error it logs and returns whatever rows were read
     * before the failure.
     */
    private SparseArray<Warehouse> loadWarehouses(){
        SparseArray<Warehouse> warehouseSparseArray = new SparseArray<>();

        long statment = 0;
        try {
            statment = sqlite.prepareStatement("SELECT warehouseId, name FROM dbo_Warehouse");

            while (sqlite.nextStep(statment)) {
                int warehouseId =sqlite.getIntValue(statment, 0);

                warehouseSparseArray.put(warehouseId,
                        Warehouse.Build(warehouseId, sqlite.getStringValue(statment, 1))
                );
            }
        } catch (Exception ex) {
            if (ex.getMessage() != null)
                Log.e("rep", ex.getMessage());
            else
                Log.e("rep", "unknown exception CachedDictionaryManager loadWarehouses()");
        }finally {
            if( statment != 0 )
                sqlite.closeStatement( statment );
        }

        return warehouseSparseArray;
    }

    /**
     * Same pattern as loadWarehouses for units: keyed by id, partial map on error.
     */
    private SparseArray<Unit> loadUnits(){
        SparseArray<Unit> unitSparseArray = new SparseArray<>();

        long statment = 0;
        try {
            statment = sqlite.prepareStatement("SELECT unitId, name FROM dbo_Unit");

            while (sqlite.nextStep(statment)) {
                int unitId =sqlite.getIntValue(statment, 0);

                unitSparseArray.put(unitId,
                        Unit.Build(unitId, sqlite.getStringValue(statment, 1))
                );
            }
        } catch (Exception ex) {
            if (ex.getMessage() != null)
                Log.e("rep", ex.getMessage());
            else
                Log.e("rep", "unknown exception CachedDictionaryManager loadUnits()");
        }finally {
            if( statment != 0 )
                sqlite.closeStatement( statment );
        }

        return unitSparseArray;
    }


    /**
     * Runs asynchronously. A failed or null load stores nothing, so lookups for that type return
     * null rather than an empty map.
     */
    private void loadDictionary(EntityType entityType) {
        DBExecutor.getDatabaseWriteExecutor().execute(() -> {
            SparseArray<IEntityElement> entityList = null;
            try{
                entityList = DictionaryRepositoryFactory.getRepository(entityType).getEntityCollection();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if(entityList != null)
                    synchronized (CachedDictionaryManager.this) {
                        _entityListCollection.put(entityType.getValue(), entityList);
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Initializes lazily if initialize has never run. Because loads are asynchronous, a lookup
     * right after that lazy start can still find no map and return null. The cast is unchecked: a
     * wrong T fails only at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends IEntityElement> T getDictionaryElement(EntityType entityType, int id) {
        if(_entityListCollection == null)
            initialize();

        SparseArray<IEntityElement> entityList = _entityListCollection.get(entityType.getValue());

        return entityList != null ? (T) entityList.get(id) : null;
    }

    /**
     * Unlike getDictionaryElement it does not initialize, so it requires initialize to have run
     * first.
     */
    public synchronized SparseArray<IEntityElement> getDictionary(EntityType entityType){
        return _entityListCollection.get(entityType.getValue());
    }

    /**
     * SparseArray keeps keys ascending, so this returns the element with the smallest id.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends IEntityElement> T getFirstDictionaryElement(EntityType entityType) {
        SparseArray<IEntityElement> entityList = _entityListCollection.get(entityType.getValue());
        return entityList != null ? (T) entityList.valueAt(0) : null;
    }

    /**
     * Empties the inner maps as well, so any map a caller obtained from getDictionary becomes
     * empty too. The outer map stays allocated, which means getDictionaryElement will not
     * re-initialize afterwards.
     */
    public synchronized void clear() {
        if (_entityListCollection != null) {
            for (int i = 0; i < _entityListCollection.size(); i++) {
                SparseArray<IEntityElement> sparseArray = _entityListCollection.valueAt(i);

                sparseArray.clear();
            }

            _entityListCollection.clear();
        }
        _productCategoryList.clear();
        _productSubCategoryCollection.clear();
    }

    /**
     * Wrapper around a parent's direct children, used as the value type of the sub-category index.
     */
    private static class SubCategory{
        List<ProductCategoryTree> subCategoryList = new ArrayList<>();

        void add(ProductCategoryTree tree) {
            subCategoryList.add(tree);
        }
    }
}
