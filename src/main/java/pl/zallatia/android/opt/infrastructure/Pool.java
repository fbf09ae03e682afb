package pl.zallatia.android.opt.infrastructure;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps up to maxSize freed objects for reuse; newObject hands out a freed one or a new one
 * from the factory. The list's rows and its background loads take and free objects on their own
 * threads, so both are synchronized.
 */
public class Pool<T> {

    public interface PoolObjectFactory<T> {
        T createObject();
    }

    private final List<T> freeObjects;
    private final PoolObjectFactory<T> factory;
    private final int maxSize;

    public Pool(PoolObjectFactory<T> factory, int maxSize) {
        this.factory = factory;
        this.maxSize = maxSize;
        this.freeObjects = new ArrayList<T>(maxSize);
    }

    public synchronized T newObject() {
        if (freeObjects.isEmpty()) {
            return factory.createObject();
        }
        return freeObjects.remove(freeObjects.size() - 1);
    }

    public synchronized void free(T object) {
        if (freeObjects.size() < maxSize) {
            freeObjects.add(object);
        }
    }
}
