/*
 * Reads and writes rows of dbo_SignatureAssignment, each linking a signature to an entity type, an
 * entity element and a document type, with a visibility flag. The constructor resolves one
 * connector for the configured database. Every public method builds a DbExecuteSingleQuery from a
 * SQL template and a list of named parameters and runs it through that connector. Writes enter
 * only through modify, which accepts New entities, reserves an id from the user pool and inserts
 * the row inside a transaction. Lookups return single ids, lists of ids or existence flags, and
 * find returns null, so assignments are never loaded back as entities here.
 */
package pl.zallatia.android.wapromobile.repository.signature;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DataRow;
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
import pl.zallatia.android.wapromobile.entity.signature.SignatureAssignment;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class SignatureAssignmentRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * Set once in the constructor and shared by every query and by the insert transaction.
     */
    private final IDbConnector _connector;

    /**
     * Finds a visible assignment on any contact of the given customer by joining assignment
     * element ids to contact ids; the entity type is fixed at 5 in the SQL rather than passed in.
     * The left join to dbo_Customer adds no filter, so one matching contact row is enough to
     * return a row.
     */
    private static final String AssignmentExistsForCustomerQuery =
            "select 1 from dbo_SignatureAssignment sa " +
            "join dbo_CustomerContact cc " +
                "on cc.ContactId = sa.SignatureEntityElementId " +
            "left outer join dbo_Customer c " +
                "on c.CustomerId = cc.CustomerId " +
            "where sa.SignatureId = @SignatureId " +
                "and sa.SignatureEntityTypeId = 5 " +
                "and sa.IsVisible = 1 " +
                "and cc.CustomerId = @CustomerId";

    /**
     * An aggregate with no GROUP BY always returns exactly one row: the highest matching id, or
     * NULL when nothing matches. Several matching rows therefore still collapse to one value.
     */
    private static final String AssignmentForSignatureExistsQuery =
            "select max(SignatureAssignmentId) as SignatureAssignmentId " +
            "from dbo_SignatureAssignment " +
            "where SignatureId = @SignatureId " +
                "and SignatureEntityTypeId = @SignatureEntityTypeId " +
                "and SignatureEntityElementId = @SignatureEntityElementId " +
                "and DocumentTypeId = @DocumentTypeId";

    private static final String InsertQuery =
            "insert into dbo_SignatureAssignment (SignatureAssignmentId, SignatureId, SignatureEntityTypeId, " +
            "SignatureEntityElementId, DocumentTypeId, IsVisible) " +
            "values (@SignatureAssignmentId, @SignatureId, @SignatureEntityTypeId, @SignatureEntityElementId, " +
            "@DocumentTypeId, @IsVisible)";

    /**
     * Filters on a specific element id; assignmentsExist picks this template whenever an element
     * id is supplied, whatever the visibility asked for.
     */
    private static final String InvisibleAssignmentExistsQuery =
            "select 1 from dbo_SignatureAssignment " +
                    "where SignatureId = @SignatureId " +
                        "and SignatureEntityTypeId = @SignatureEntityTypeId " +
                        "and SignatureEntityElementId = @SignatureEntityElementId " +
                        "and IsVisible = @IsVisible";

    /**
     * Requires all five columns to match exactly and can return several ids.
     */
    private static final String SelectCustomerAssignmentIdQuery =
            "select SignatureAssignmentId from dbo_SignatureAssignment " +
                "where SignatureId = @SignatureId " +
                    "and SignatureEntityTypeId = @SignatureEntityTypeId " +
                    "and SignatureEntityElementId = @SignatureEntityElementId " +
                    "and DocumentTypeId = @DocumentTypeId " +
                    "and IsVisible = @IsVisible";

    private static final String SelectCustomerContactAssignmentIdsQuery =
            "select SignatureAssignmentId from dbo_SignatureAssignment sa " +
            "inner join dbo_CustomerContact cc on cc.ContactId = sa.SignatureEntityElementId " +
            "where sa.SignatureId = @SignatureId " +
                "and sa.SignatureEntityTypeId = @SignatureEntityTypeId " +
                "and sa.DocumentTypeId = @DocumentTypeId " +
                "and sa.IsVisible = @IsVisible " +
                "and cc.CustomerId = @CustomerId";

    /**
     * Has no element filter, so it returns assignments for every element of the given type.
     */
    private static final String SelectUserAssignmentIdsQuery =
            "select SignatureAssignmentId from dbo_SignatureAssignment " +
                "where SignatureId = @SignatureId " +
                "and SignatureEntityTypeId = @SignatureEntityTypeId " +
                "and DocumentTypeId = @DocumentTypeId " +
                "and IsVisible = @IsVisible";

    private static final String VisibleAssignmentExistsQuery =
            "select 1 from dbo_SignatureAssignment " +
                    "where SignatureId = @SignatureId " +
                        "and SignatureEntityTypeId = @SignatureEntityTypeId " +
                        "and IsVisible = @IsVisible";

    /**
     * Entity type fixed at 5, so only contact-type assignments can match.
     */
    private static final String SignatureAssignmentForCustomerContactId =
            "select SignatureAssignmentId from dbo_SignatureAssignment sa " +
                    "where sa.SignatureEntityElementId = @ContactId " +
                    "and sa.SignatureId = @SignatureId " +
                    "and sa.SignatureEntityTypeId = 5";

    /**
     * Reverses an assignment id to its element id, again only for entity type 5.
     */
    private static final String SignatureAssignmentIdQuery =
            "select SignatureEntityElementId from dbo_SignatureAssignment sa " +
                    "where sa.SignatureAssignmentId = @SignatureAssignmentId " +
                    "and sa.SignatureEntityTypeId = 5";
    /**
     * The superclass constructor runs first; the connector is then taken from the application-wide
     * DataBaseManager for the configured database name.
     */
    public SignatureAssignmentRepository(RepositoryIdentity identity) throws Exception
    {
        super(identity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    public int getSignatureAssignmentForCustomerContactId(Integer customerId, Integer signatureId) throws LibraryException
    {
        int signatureAssignmentId = 0;
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(SignatureAssignmentForCustomerContactId);
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(new DbParameterSingleValue("@ContactId", DbType.Integer, customerId));
        parameters.add(new DbParameterSingleValue("@SignatureId", DbType.Integer, signatureId));
        query.setParameterList(parameters);
        DataRow row = _connector.executeOneRow(query);
        if (row != null)
            signatureAssignmentId = row.getValueAsInt("SignatureAssignmentId");
        return signatureAssignmentId;
    }

    /**
     * Returns the element id stored on the assignment, or 0 when the id is unknown or the row is
     * not entity type 5; despite the Integer return type it does not return null.
     */
    public Integer getSignatureAssignmentFromId(Integer signatureAssignmentId) throws LibraryException
    {
        Integer signatureEntityElementId = 0;
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(SignatureAssignmentIdQuery);
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(new DbParameterSingleValue("@SignatureAssignmentId", DbType.Integer, signatureAssignmentId));
        query.setParameterList(parameters);
        DataRow row = _connector.executeOneRow(query);
        if (row != null)
            signatureEntityElementId = row.getValueAsInt("SignatureEntityElementId");
        return signatureEntityElementId;
    }


    /**
     * Always returns null; single assignments are not loaded through this repository.
     */
    @Override
    public EntityElement find(EntityIdentity identity) throws Exception
    {
        return null;
    }

    /**
     * Only the New state is handled. Any other state throws before touching the database. On
     * success the same object is returned, now carrying its assigned id and the Unchanged state.
     */
    @Override
    public EntityElement modify(EntityElement entityElement) throws Exception
    {
        if (entityElement.getState() == EntityState.New)
        {
            insertEntity((SignatureAssignment) entityElement);
        }
        else
        {
            // The message is looked up by key in the Dictionary, with the given Polish text as the
            // fallback.
            String message = Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658",
                    "Nieobs\u0142ugiwany stan encji.", ContextType.Error);
            throw new LibraryException(message);
        }
        return entityElement;
    }

    /**
     * Opens a transaction first, so the id reservation and the insert both run after it. Any
     * exception from either one lands in the catch, which rolls back and rethrows.
     */
    private void insertEntity(SignatureAssignment signatureAssignment) throws Exception
    {
        try
        {
            _connector.beginTransaction("SignatureAssignmentRepository/insertEntity");

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(InsertQuery);

            // Reserve the next id from the user pool
            UserPoolRepository userPoolRepository = new UserPoolRepository(null);
            // The pool's next value is used as the new id, and the pool is moved on by one. For
            // example, a pool at 41 gives this assignment 41 and leaves the pool at 42.
            int signatureAssignmentId = userPoolRepository.getNextId(UserPoolType.SignatureAssignment);
            userPoolRepository.setNextId(UserPoolType.SignatureAssignment, signatureAssignmentId + 1);
            signatureAssignment.setSignatureAssignmentId(signatureAssignmentId);

            // Parameters must be built after setSignatureAssignmentId, otherwise
            // @SignatureAssignmentId would carry the entity's previous id.
            List<DbParameter> parameters = createParams(signatureAssignment);
            query.setParameterList(parameters);
            _connector.executeNonQuery(query);
            _connector.commitTransaction();

            // Set only after the commit. If the insert or the commit throws, the entity stays New.
            signatureAssignment.setState(EntityState.Unchanged);
        }
        catch (Exception e)
        {
            // Rolls back on any failure, including one from commit, then rethrows the original
            // exception unchanged.
            _connector.rollbackTransaction();
            throw e;
        }
    }

    /**
     * Exact-match lookup over signature, type, element, document type and visibility. It returns
     * an empty list when nothing matches and never returns null.
     */
    public List<Integer> getSignatureCustomerAssignmentIds(Integer signatureId, Integer signatureEntityTypeId,
                                                           Integer signatureEntityElementId, Integer documentTypeId,
                                                           Integer isVisible) throws LibraryException
    {
        List<Integer> signatureAssignmentIds = new ArrayList<>();

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> parameters = new ArrayList<>();

        parameters.add(createParameter("@SignatureId", DbType.Integer, signatureId));
        parameters.add(createParameter("@SignatureEntityTypeId", DbType.Integer, signatureEntityTypeId));
        parameters.add(createParameter("@SignatureEntityElementId", DbType.Integer, signatureEntityElementId));
        parameters.add(createParameter("@DocumentTypeId", DbType.Integer, documentTypeId));
        parameters.add(createParameter("@IsVisible", DbType.Integer, isVisible));

        query.setQueryTemplate(SelectCustomerAssignmentIdQuery);
        query.setParameterList(parameters);

        IDataReader reader = _connector.executeReader(query);

        // Each advance of the reader yields one row, and that row's SignatureAssignmentId is
        // appended in read order.
        while (reader.nextResult())
        {
            Integer signatureAssignmentIdOrdinal = reader.getInt32(reader.getOrdinal("SignatureAssignmentId"));
            signatureAssignmentIds.add(signatureAssignmentIdOrdinal);
        }
        reader.close();

        return signatureAssignmentIds;
    }

    /**
     * Same shape as the exact-match lookup, but the element filter is replaced by membership in
     * the customer's contacts, so one call can return ids for several contacts.
     */
    public List<Integer> getSignatureCustomerContactAssignmentIds(Integer signatureId,
                                                                  Integer signatureEntityTypeId,
                                                                  Integer customerId,
                                                                  Integer documentTypeId,
                                                                  Integer isVisible) throws LibraryException
    {
        List<Integer> signatureAssignmentIds = new ArrayList<>();

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> parameters = new ArrayList<>();

        parameters.add(createParameter("@SignatureId", DbType.Integer, signatureId));
        parameters.add(createParameter("@SignatureEntityTypeId", DbType.Integer, signatureEntityTypeId));
        parameters.add(createParameter("@CustomerId", DbType.Integer, customerId));
        parameters.add(createParameter("@DocumentTypeId", DbType.Integer, documentTypeId));
        parameters.add(createParameter("@IsVisible", DbType.Integer, isVisible));

        query.setQueryTemplate(SelectCustomerContactAssignmentIdsQuery);
        query.setParameterList(parameters);

        IDataReader reader = _connector.executeReader(query);

        while (reader.nextResult())
        {
            Integer signatureAssignmentIdOrdinal = reader.getInt32(reader.getOrdinal("SignatureAssignmentId"));
            signatureAssignmentIds.add(signatureAssignmentIdOrdinal);
        }
        reader.close();

        return signatureAssignmentIds;
    }

    /**
     * Omits any element filter, so every element of the type contributes its ids; an empty list
     * means no match.
     */
    public List<Integer> getSignatureUserAssignmentIds(Integer signatureId,
                                                                  Integer signatureEntityTypeId,
                                                                  Integer documentTypeId,
                                                                  Integer isVisible) throws LibraryException
    {
        List<Integer> signatureAssignmentIds = new ArrayList<>();

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> parameters = new ArrayList<>();

        parameters.add(createParameter("@SignatureId", DbType.Integer, signatureId));
        parameters.add(createParameter("@SignatureEntityTypeId", DbType.Integer, signatureEntityTypeId));
        parameters.add(createParameter("@DocumentTypeId", DbType.Integer, documentTypeId));
        parameters.add(createParameter("@IsVisible", DbType.Integer, isVisible));

        query.setQueryTemplate(SelectUserAssignmentIdsQuery);
        query.setParameterList(parameters);

        IDataReader reader = _connector.executeReader(query);

        while (reader.nextResult())
        {
            Integer signatureAssignmentIdOrdinal = reader.getInt32(reader.getOrdinal("SignatureAssignmentId"));
            signatureAssignmentIds.add(signatureAssignmentIdOrdinal);
        }
        reader.close();

        return signatureAssignmentIds;
    }

    public boolean assignmentsExist(Integer signatureId,
                                    Integer signatureEntityTypeId,
                                    Integer signatureEntityElementId,
                                    boolean isVisible) throws LibraryException
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> parameters = new ArrayList<>();

        if (signatureEntityElementId != null)
        {
            query.setQueryTemplate(InvisibleAssignmentExistsQuery);
        }
        else
        {
            query.setQueryTemplate(VisibleAssignmentExistsQuery);
        }

        parameters.add(new DbParameterSingleValue("@SignatureId", DbType.Integer, signatureId));
        parameters.add(new DbParameterSingleValue("@SignatureEntityTypeId", DbType.Integer, signatureEntityTypeId));
        // The parameter is added only when the chosen template has a placeholder for it.
        if (signatureEntityElementId != null)
            parameters.add(new DbParameterSingleValue("@SignatureEntityElementId", DbType.Integer, signatureEntityElementId));
        // The boolean is stored as 1 or 0 to match the integer IsVisible column.
        parameters.add(new DbParameterSingleValue("@IsVisible", DbType.Integer, isVisible ? 1 : 0));

        query.setParameterList(parameters);

        // True as soon as any row comes back; the selected value itself is never read.
        return _connector.executeOneRow(query) != null;
    }

    /**
     * Visibility is fixed to 1 inside the SQL, so only visible assignments on the customer's
     * contacts count.
     */
    public boolean assignmentsExistForCustomer(Integer signatureId,
                                    Integer customerId) throws LibraryException
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> parameters = new ArrayList<>();

        query.setQueryTemplate(AssignmentExistsForCustomerQuery);

        parameters.add(new DbParameterSingleValue("@SignatureId", DbType.Integer, signatureId));
        parameters.add(new DbParameterSingleValue("@CustomerId", DbType.Integer, customerId));

        query.setParameterList(parameters);

        return _connector.executeOneRow(query) != null;
    }

    /**
     * signature must not be null, since its id is read directly. The result is the highest
     * matching assignment id, or null when none matches.
     */
    public Integer getAssignmentIdForSignature(Signature signature, Integer signatureEntityTypeId, Integer signatureEntityElementId, Integer documentTypeId) throws LibraryException
    {
        Integer assignmentId;
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(AssignmentForSignatureExistsQuery);
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@SignatureId", DbType.Integer, signature.getSignatureId()));
        parameters.add(createParameter("@SignatureEntityTypeId", DbType.Integer, signatureEntityTypeId));
        parameters.add(createParameter("@SignatureEntityElementId", DbType.Integer, signatureEntityElementId));
        parameters.add(createParameter("@DocumentTypeId", DbType.Integer, documentTypeId));
        query.setParameterList(parameters);

        assignmentId = (Integer) _connector.executeScalar(query);

        if (assignmentId == null) return null;
        else return assignmentId;
    }

    /**
     * Binds every column of the insert by name from the entity's getters, including the id set
     * just before in insertEntity.
     */
    private List<DbParameter> createParams(SignatureAssignment signatureAssignment)
    {
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@SignatureAssignmentId", DbType.Integer, signatureAssignment.getSignatureAssignmentId()));
        parameters.add(createParameter("@SignatureId", DbType.Integer, signatureAssignment.getSignatureId()));
        parameters.add(createParameter("@SignatureEntityTypeId", DbType.Integer, signatureAssignment.getSignatureEntityTypeId()));
        parameters.add(createParameter("@SignatureEntityElementId", DbType.Integer, signatureAssignment.getSignatureEntityElementId()));
        parameters.add(createParameter("@DocumentTypeId", DbType.Integer, signatureAssignment.getDocumentTypeId()));
        parameters.add(createParameter("@IsVisible", DbType.Integer, signatureAssignment.getIsVisible()));
        return parameters;
    }
}
