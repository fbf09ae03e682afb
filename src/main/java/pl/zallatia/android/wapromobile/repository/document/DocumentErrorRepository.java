/*
 * Reads document errors from the local error table, each joined to the product name of the
 * document line it refers to, and turns them into DocumentError entities marked Unchanged.
 * getEntityList runs the joined query filtered by an identity, and find takes its first row.
 * getDocumentListError builds an identity from a document id and type and returns a typed list.
 * Nothing is written back.
 */
package pl.zallatia.android.wapromobile.repository.document;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.document.DocumentError;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;

/**
 * Błędy dokumentów zgłoszone przez serwer replikacji (dbo_DocumentError); pozycja opisana nazwą towaru.
 */
public class DocumentErrorRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * Left joins keep errors that have no line or no matching product; such errors get a null
     * PositionName. The join sits in a derived table named e, so conditions added after this text
     * see DocumentId and Type as plain columns without table prefixes.
     */
    private static final String SelectQuery = "select DocumentId, Type, DocumentDetailId, ErrorTypeId, Name, Description, PositionName from (select e.DocumentId, e.Type, e.DocumentDetailId, e.ErrorTypeId, e.Name, e.Description, p.Name as PositionName from dbo_DocumentError e left join dbo_DocumentDetail dd on dd.DocumentDetailId = e.DocumentDetailId left join dbo_ProductWarehouse pw on pw.ProductUniqueId = dd.ProductUniqueId left join dbo_Product p on p.ProductId = pw.ProductId) e";

    private final IDbConnector _connector;

    public DocumentErrorRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    private DocumentError createEntity(IDataReader reader) throws Exception {
        int documentIdOrdinal = reader.getOrdinal("DocumentId");
        int typeOrdinal = reader.getOrdinal("Type");
        int documentDetailIdOrdinal = reader.getOrdinal("DocumentDetailId");
        int errorTypeIdOrdinal = reader.getOrdinal("ErrorTypeId");
        int nameOrdinal = reader.getOrdinal("Name");
        int descriptionOrdinal = reader.getOrdinal("Description");
        int positionNameOrdinal = reader.getOrdinal("PositionName");

        // All seven columns may be null, and each null stays null in the entity.
        Integer documentId = reader.isDBNull(documentIdOrdinal) ? null : reader.getInt32(documentIdOrdinal);
        Integer type = reader.isDBNull(typeOrdinal) ? null : reader.getInt32(typeOrdinal);
        Integer documentDetailId = reader.isDBNull(documentDetailIdOrdinal) ? null : reader.getInt32(documentDetailIdOrdinal);
        Integer errorTypeId = reader.isDBNull(errorTypeIdOrdinal) ? null : reader.getInt32(errorTypeIdOrdinal);
        String nameValue = reader.isDBNull(nameOrdinal) ? null : reader.getString(nameOrdinal);
        String description = reader.isDBNull(descriptionOrdinal) ? null : reader.getString(descriptionOrdinal);
        String positionName = reader.isDBNull(positionNameOrdinal) ? null : reader.getString(positionNameOrdinal);

        DocumentError entity = new DocumentError(documentId, type, documentDetailId, errorTypeId, nameValue, description, positionName);
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        List<IEntityElement> entities = getEntityList(identity);
        // No order clause is used, so when an identity matches several errors, which one is
        // returned depends on the database's row order.
        return entities.isEmpty() ? null : (EntityElement) entities.get(0);
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(bindParameters(SelectQuery, identity, parameters));
        query.setParameterList(parameters);

        List<IEntityElement> entities = new ArrayList<>();
        IDataReader reader = _connector.executeReader(query);
        while (reader.nextResult())
            entities.add(createEntity(reader));
        reader.close();
        return entities;
    }

    /**
     * Błędy dokumentu o podanym identyfikatorze i typie.
     */
    public List<DocumentError> getDocumentListError(Integer documentId, DocumentType documentType) throws Exception {
        // The identity keys must match the column names of the derived table, because the
        // identity's values are bound against that query.
        EntityIdentity identity = new EntityIdentity();
        identity.addValue("DocumentId", documentId);
        // documentType must not be null, since its value is read here; a null documentId is still
        // added as a value.
        identity.addValue("Type", documentType.getValue());
        List<DocumentError> errors = new ArrayList<>();
        // createEntity builds only DocumentError objects, so the cast holds for every element.
        for (IEntityElement element : getEntityList(identity))
            errors.add((DocumentError) element);
        return errors;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        // Errors are never written from here; the method returns null.
        return null;
    }
}
