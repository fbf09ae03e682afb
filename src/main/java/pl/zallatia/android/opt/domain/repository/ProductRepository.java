package pl.zallatia.android.opt.domain.repository;

import java.util.List;

import pl.zallatia.android.opt.domain.model.Product;

/**
 * ProductRepository repository interface.
 */
public interface ProductRepository {

    /**
     * Gets products by the specification.
     *
     * @param warehouseId the warehouse ID.
     * @param categoryId the product category ID.
     * @param productType the type of the product.
     * @param available is the products is available (if null returns all products).
     *
     * @return products from database.
     */
    public List<Product> getBy(Integer warehouseId,
                               Integer categoryId,
                               Integer productType,
                               Double available,
                               boolean onlyNotReadOnlyWarehouse,
                               Integer productUniqueId);

}
