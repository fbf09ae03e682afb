/*
 * Keeps the RepositoryIdentity given to the constructor in a final field, so it never changes and
 * is returned as stored, null included.
 */
package pl.zallatia.android.wapromobile.repository;

import ZallaTia.Common.Repository.RepositoryIdentity;

/**
 * Baza repozytoriów danych nie mapowanych na encje (np. SynchInfo).
 */
public abstract class GenericDataDbRepository {
    private final RepositoryIdentity _repositoryIdentity;

    public GenericDataDbRepository(RepositoryIdentity repositoryIdentity) {
        _repositoryIdentity = repositoryIdentity;
    }

    public RepositoryIdentity getRepositoryIdentity() {
        return _repositoryIdentity;
    }
}
