package pl.zallatia.android.opt.tools.specification;

/**
 * Base of every specification: subclasses give the rule, this class joins rules with and/or/not.
 * not(other) keeps what this rule keeps and the other one does not.
 */
public abstract class AbstractSpecification<T> implements Specification<T> {

    public abstract boolean isSatisfiedBy(T target);

    public Specification<T> and(final Specification<T> other) {
        final Specification<T> self = this;
        return new AbstractSpecification<T>() {
            @Override
            public boolean isSatisfiedBy(T target) {
                return self.isSatisfiedBy(target) && other.isSatisfiedBy(target);
            }
        };
    }

    public Specification<T> or(final Specification<T> other) {
        final Specification<T> self = this;
        return new AbstractSpecification<T>() {
            @Override
            public boolean isSatisfiedBy(T target) {
                return self.isSatisfiedBy(target) || other.isSatisfiedBy(target);
            }
        };
    }

    public Specification<T> not(final Specification<T> other) {
        final Specification<T> self = this;
        return new AbstractSpecification<T>() {
            @Override
            public boolean isSatisfiedBy(T target) {
                return self.isSatisfiedBy(target) && !other.isSatisfiedBy(target);
            }
        };
    }
}
