/*
 * Loads signature definitions from dbo_Signature for a given document type, entity type and party
 * role. The constructor resolves the configured database's connector. The lookup method binds
 * three parameters, reads the result with a data reader and maps each row to a Signature through
 * createEntity. find and modify both return null, so the lookup is the only path that reads data.
 */
package pl.zallatia.android.wapromobile.repository.signature;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.signature.Signature;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class SignatureRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * Resolved once in the constructor and used by the lookup query.
     */
    private final IDbConnector _connector;

    /**
     * The selected column names must match those that createEntity resolves by name.
     */
    private static final String SelectByDocumentTypeAndEntityTypeId =
            "select SignatureId, Name, IsRequired, IsActive, DocumentTypeId, " +
                    "EntityTypeId, PartyRoleId " +
                    "from dbo_Signature " +
                    "where DocumentTypeId = @DocumentTypeId " +
                    "and EntityTypeId = @EntityTypeId " +
                    "and PartyRoleId = @PartyRoleId";

    public SignatureRepository(RepositoryIdentity identity) throws Exception
    {
        super(identity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Always returns null.
     */
    @Override
    public EntityElement find(EntityIdentity identity) throws Exception
    {
        return null;
    }

    /**
     * Always returns null and writes nothing.
     */
    @Override
    public EntityElement modify(EntityElement entityElement) throws Exception
    {
        return null;
    }

    /**
     * Returns null when no row matches. If several rows match, each one overwrites the previous
     * result, so the last row read is the one returned.
     */
    public Signature getSignatureByDocumentTypeAndEntityType(Integer documentTypeId,
                                                            Integer entityTypeId,
                                                            Integer partyRoleId) throws LibraryException
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> parameters = new ArrayList<>();

        parameters.add(new DbParameterSingleValue("@DocumentTypeId", DbType.Integer, documentTypeId));
        parameters.add(new DbParameterSingleValue("@EntityTypeId", DbType.Integer, entityTypeId));
        parameters.add(new DbParameterSingleValue("@PartyRoleId", DbType.Integer, partyRoleId));

        query.setQueryTemplate(SelectByDocumentTypeAndEntityTypeId);
        query.setParameterList(parameters);

        IDataReader reader = _connector.executeReader(query);
        Signature signature = null;
        while (reader.nextResult())
            signature = createEntity(reader);
        reader.close();
        return signature;
    }

    /**
     * Maps the reader's current row to a Signature, resolving column ordinals by name on every
     * call. IsRequired and IsActive are read as booleans, and the rest are read as integers or
     * text.
     */
    private Signature createEntity(IDataReader reader)
    {
        int signatureIdOrdinal = reader.getOrdinal("SignatureId");
        int nameOrdinal = reader.getOrdinal("Name");
        int isRequiredOrdinal = reader.getOrdinal("IsRequired");
        int isActiveOrdinal = reader.getOrdinal("IsActive");
        int documentTypeIdOrdinal = reader.getOrdinal("DocumentTypeId");
        int entityTypeIdOrdinal = reader.getOrdinal("EntityTypeId");
        int partyRoleIdOrdinal = reader.getOrdinal("PartyRoleId");

        Integer signatureId = reader.getInt32(signatureIdOrdinal);
        String name = reader.getString(nameOrdinal);
        boolean isRequired = reader.getBoolean(isRequiredOrdinal);
        boolean isActive = reader.getBoolean(isActiveOrdinal);
        Integer documentTypeId = reader.getInt32(documentTypeIdOrdinal);
        Integer entityTypeId = reader.getInt32(entityTypeIdOrdinal);
        Integer partyRoleId = reader.getInt32(partyRoleIdOrdinal);

        return new Signature(signatureId, name, isRequired, isActive, documentTypeId, entityTypeId, partyRoleId);
    }
}
