package pl.zallatia.android.opt.domain.repository;

import pl.zallatia.android.opt.infrastructure.persistence.SQLiteProductRepository;

/**
 * Repository factory class.
 */
public class RepositoryFactory {

    /**
     * Creates a new product repository.
     *
     * @return product repository.
     */
    public static final ProductRepository createProductRepository() {
        // Each call returns a new instance behind the ProductRepository interface.
        return new SQLiteProductRepository();
    }

}
