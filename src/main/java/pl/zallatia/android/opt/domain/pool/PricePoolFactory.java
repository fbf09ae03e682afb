/*
 * Gives the pool a fresh Price whenever it has no freed instance to reuse.
 */
package pl.zallatia.android.opt.domain.pool;

import pl.zallatia.android.opt.domain.model.Price;
import pl.zallatia.android.opt.infrastructure.Pool;

public class PricePoolFactory implements Pool.PoolObjectFactory<Price> {
    @Override
    public Price createObject() {
        return new Price();
    }
}
