/*
 * Lazily selects the elements of a sequence that pass a subclass-supplied test. filter wraps the
 * source iterator in FilterIterator, which looks one element ahead and calls passes on each
 * candidate. The constructor stores the mapping and the unwrapped filter value, then calls
 * initialize, so subclasses build matchers or other state there before their own constructor
 * bodies run.
 */
package ZallaTia.Data.Filter;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FilterValue;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class Filter<T> {
    protected final Object _filterValue;
    protected final String _groupingLevelMapping;
    private final String _mapping;

    /**
     * A null filterValue throws NullPointerException before initialize is reached.
     */
    public Filter(String mapping, FilterValue filterValue, String groupingMapping) {
        _mapping = mapping;
        _filterValue = filterValue.getValue();
        _groupingLevelMapping = groupingMapping;
        initialize();
    }

    protected abstract void initialize();

    public abstract boolean passes(T t) throws Exception;

    /**
     * Returns a lazy view, so each iterator() call filters the source again. If creating the
     * iterator throws, the exception goes to ExceptionHandler and an empty iterator is returned.
     */
    public Iterable<T> filter(final Iterable<T> iterable) {
        return new Iterable<T>() {
            public Iterator<T> iterator() {

                Iterator<T> result;

                try {
                    result = filter(iterable.iterator());
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                    result = Collections.emptyIterator();
                }

                return result;
            }
        };
    }

    public Iterator<T> filter(final Iterator<T> iterator) throws Exception {
        return new FilterIterator(iterator);
    }

    private class FilterIterator implements Iterator<T> {

        private final Iterator<T> iterator;
        /**
         * Next element that passed; null marks the end, which is why toNext skips null source
         * elements rather than storing them.
         */
        private T next;

        /**
         * Looks ahead at once, so an exception from passes on the first candidates propagates out
         * of filter(Iterator).
         */
        private FilterIterator(final Iterator<T> iterator) throws Exception {
            this.iterator = iterator;
            toNext();
        }

        public boolean hasNext() {
            return next != null;
        }

        public T next() {
            final T current = next;

            if (current == null) {
                throw new NoSuchElementException();
            }

            // An exception while looking ahead is rethrown as NoSuchElementException, and current
            // is then not returned to the caller.
            try {
                toNext();
            } catch (Exception exception) {
                throw new NoSuchElementException();
            }

            return current;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        /**
         * Consumes source elements until one passes; with source [null, a, b] where only b passes,
         * next becomes b after all three are read.
         */
        private void toNext() throws Exception {
            next = null;

            while (iterator.hasNext()) {
                final T element = iterator.next();

                if ((element != null) && passes(element)) {
                    next = element;
                    break;
                }
            }
        }
    }

    public Object getFilterValue() {
        return _filterValue;
    }

    public String getMapping() {
        return _mapping;
    }
}
