/*
 * Declares a predicate over T that tests a target and can be combined with others through and, or
 * and not.
 */
package pl.zallatia.android.opt.tools.specification;

/**
 * Specification interface.
 */
public interface Specification<T> {

    public boolean isSatisfiedBy(T target);

    public Specification<T> and(Specification<T> other);

    public Specification<T> or(Specification<T> other);

    public Specification<T> not(Specification<T> other);

}
