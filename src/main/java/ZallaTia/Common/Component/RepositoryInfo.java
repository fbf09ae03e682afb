/*
 * Immutable pair of a repository ID and a repository source ID. Both are primitive ints fixed in
 * the constructor, so every instance has both set.
 */
package ZallaTia.Common.Component;

/**
 * Repozytorium, z którego komponent pobiera dane (ID repozytorium i źródła).
 */
public class RepositoryInfo {

    private final int _repositoryId;
    private final int _repositorySourceId;

    public RepositoryInfo(int repositoryId, int repositorySourceId) {
        _repositoryId = repositoryId;
        _repositorySourceId = repositorySourceId;
    }

    public int getRepositoryId() {
        return _repositoryId;
    }

    public int getRepositorySourceId() {
        return _repositorySourceId;
    }
}
