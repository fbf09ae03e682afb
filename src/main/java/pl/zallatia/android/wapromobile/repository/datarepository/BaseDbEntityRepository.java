package pl.zallatia.android.wapromobile.repository.datarepository;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Repository.IEntityRepository;

import android.util.SparseArray;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Baza repozytoriów encji zapisanych w bazie SQLite: identyfikator repozytorium, tworzenie
 * parametrów zapytań i warunku WHERE z identyfikatora encji (klucz = nazwa kolumny, parametr @klucz).
 */
public abstract class BaseDbEntityRepository<T extends EntityElement> implements IEntityRepository<T> {

    private static final Pattern WherePattern = Pattern.compile("\\bwhere\\b", Pattern.CASE_INSENSITIVE);

    private final RepositoryIdentity _repositoryIdentity;

    public BaseDbEntityRepository(RepositoryIdentity repositoryIdentity) {
        _repositoryIdentity = repositoryIdentity;
    }

    public RepositoryIdentity getRepositoryIdentity() {
        return _repositoryIdentity;
    }

    public abstract T find(EntityIdentity identity) throws Exception;

    public abstract T modify(T entity) throws Exception;

    public List<IEntityElement> getEntityList() throws Exception {
        return getEntityList(null);
    }

    /**
     * Repozytoria z listą encji nadpisują tę metodę; tu brak listy (null).
     */
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        return null;
    }

    /**
     * Repozytoria słownikowe nadpisują tę metodę; tu brak kolekcji (null).
     */
    public SparseArray<IEntityElement> getEntityCollection() throws Exception {
        return null;
    }

    protected DbParameterSingleValue createParameter(String name, DbType type, Object value) {
        return new DbParameterSingleValue(name, type, value);
    }

    /**
     * Dopisuje do zapytania warunek z kluczy identyfikatora (kolumna = @kolumna, łączone przez and)
     * i dodaje do listy ich parametry. Pusty lub brakujący identyfikator zostawia zapytanie bez zmian.
     */
    protected String bindParameters(String query, EntityIdentity identity, List<? super DbParameterSingleValue> parameters) {
        if (identity == null || identity.getKeys() == null || identity.getKeys().isEmpty())
            return query;

        StringBuilder builder = new StringBuilder(query);
        boolean hasWhere = WherePattern.matcher(query).find();
        for (Map.Entry<String, Object> key : identity.getKeys().entrySet()) {
            builder.append(hasWhere ? " and " : " where ");
            hasWhere = true;
            builder.append(key.getKey()).append(" = @").append(key.getKey());
        }
        prepareParameters(identity, parameters);
        return builder.toString();
    }

    /**
     * Parametry @klucz dla wszystkich kluczy identyfikatora; typ wynika z typu wartości.
     */
    protected void prepareParameters(EntityIdentity identity, List<? super DbParameterSingleValue> parameters) {
        if (identity == null || identity.getKeys() == null)
            return;
        for (Map.Entry<String, Object> key : identity.getKeys().entrySet())
            parameters.add(createParameter("@" + key.getKey(), getDbType(key.getValue()), key.getValue()));
    }

    protected static DbType getDbType(Object value) {
        if (value instanceof Integer || value instanceof Long || value instanceof Short)
            return DbType.Integer;
        if (value instanceof Boolean)
            return DbType.Boolean;
        if (value instanceof Date)
            return DbType.DateTime;
        if (value instanceof byte[])
            return DbType.Blob;
        return DbType.Text;
    }
}
