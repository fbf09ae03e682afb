/*
 * Value type for a repository id: two instances holding the same int are equal and have the same
 * hash, so either one finds the same map entry.
 */
package ZallaTia.Common.Repository;

/**
 * Identyfikator repozytorium (wartość typu repozytorium aplikacji).
 */
public class RepositoryIdentity {
    private final int _id;

    public RepositoryIdentity(int id) {
        _id = id;
    }

    public int getId() {
        return _id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RepositoryIdentity && ((RepositoryIdentity) o)._id == _id;
    }

    @Override
    public int hashCode() {
        return _id;
    }
}
