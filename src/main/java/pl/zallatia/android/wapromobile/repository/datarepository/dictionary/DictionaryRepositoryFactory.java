/*
 * Maps an entity type to a newly built repository for one of the cached dictionaries, so each call
 * returns a new instance rather than a shared one. Each repository is constructed with a null
 * repository identity, and any exception its constructor throws passes straight to the caller.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductCategoryRepository;

/**
 * Repozytoria słowników wczytywanych do pamięci podręcznej (CachedDictionaryManager).
 */
public class DictionaryRepositoryFactory {

    /**
     * Zwraca repozytorium słownika danego typu albo null, gdy typ nie jest słownikiem.
     */
    public static BaseDbEntityRepository<EntityElement> getRepository(EntityType entityType) throws Exception {
        // Switching on a null entityType throws NullPointerException before any case is tried;
        // every type without a case falls to default and yields null, so callers must check for
        // null.
        switch (entityType) {
            case User:
                return new UserRepository(null);
            case Parameter:
                return new ParameterRepository(null);
            case CustomerClassification:
                return new CustomerClassificationRepository(null);
            case CustomerGroup:
                return new CustomerGroupRepository(null);
            case PaymentForm:
                return new PaymentFormRepository(null);
            case ProductCategory:
                return new ProductCategoryRepository(null);
            case ProductType:
                return new ProductTypeRepository(null);
            case Warehouse:
                return new WarehouseRepository(null);
            case Company:
                return new CompanyRepository(null);
            default:
                return null;
        }
    }
}
