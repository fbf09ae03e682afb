/*
 * Reads document numbering definitions from the dbo_DocNumerationDef table. It answers two
 * questions: whether a document number may be edited, and which period, template mask and resource
 * dependency apply. Both public methods bind the same three parameters to one shared query, map
 * each row through createEntity, and walk the rows in query order, stopping once a row decides the
 * answer. Rows for a specific type or resource come back together with generic rows stored as 0,
 * so the order of the walk decides which definition wins.
 */
package pl.zallatia.android.wapromobile.repository.docNumerationDef;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.docNumerationDef.DocNumerationDef;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentCategory;
import pl.zallatia.android.wapromobile.repository.docNumeration.NumPeriod;
import pl.zallatia.android.wapromobile.repository.docNumeration.ResourceDependency;

public class DocNumerationDefRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * Set once in the constructor from the database manager for the configured database name, and
     * used by both query methods.
     */
    private IDbConnector _connector = null;


    /**
     * Type and resource each match either the argument or 0 as a catch-all; descending order puts
     * a positive requested type before type 0, and within a type a specific resource before
     * resource 0.
     */
    private static final String SelectQuery = "SELECT " +
                    "DocumentCategory, " +
                    "DocumentType," +
                    "ResourceId,  " +
                    "Periodicity, " +
                    "ResourceDependency, " +
                    "NumerationMode, " +
                    "NumberTemplate " +
                    "FROM dbo_DocNumerationDef " +
                    "WHERE DocumentCategory=@DocumentCategory AND (DocumentType=@DocumentType OR DocumentType=0) AND (ResourceId=@ResourceId OR ResourceId=0) " +
                    "ORDER BY DocumentType DESC, ResourceId DESC";


    public DocNumerationDefRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception {
        super(repositoryIdentity);


        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName())
                .getDbConnector();

    }

    /**
     * Columns are found by name, so the SELECT column order can change without breaking this
     * mapping.
     */
    private DocNumerationDef createEntity(IDataReader reader) throws Exception {

        int documentCategoryName = reader.getOrdinal("DocumentCategory");
        int documentTypeName = reader.getOrdinal("DocumentType");
        int resourceIdName = reader.getOrdinal("ResourceId");
        int periodicityName = reader.getOrdinal("Periodicity");
        int resourceDependencyName = reader.getOrdinal("ResourceDependency");
        int numerationModeName = reader.getOrdinal("NumerationMode");
        int numberTemplateName = reader.getOrdinal("NumberTemplate");
        Integer documentCategory = reader.getInt32(documentCategoryName);
        Integer documentType = reader.getInt32(documentTypeName);
        Integer resourceId = reader.getInt32(resourceIdName);
        Integer periodicity = reader.getInt32(periodicityName);
        Integer resourceDependency = reader.getInt32(resourceDependencyName);
        Integer numerationMode = reader.getInt32(numerationModeName);
        String numberTemplate = reader.getString(numberTemplateName);

        return new DocNumerationDef(documentCategory, documentType, resourceId, periodicity, resourceDependency, numerationMode, numberTemplate);
    }

    /**
     * The first row with a non-zero NumerationMode decides the answer: mode 2 gives true, and any
     * other mode gives false. A resource id of 0, no rows, or only mode-0 rows give false. For
     * example, modes 0, 2, 1 give true: the 0 row is skipped and the 2 row ends the loop.
     */
    public boolean IsNumberEditable(DocumentCategory documentCategory, int documentType, int resourceId) throws Exception {
        if (resourceId == 0)
            return false;

        boolean isNumberEditable = false;

        List<DbParameterSingleValue> parametersList = new ArrayList<DbParameterSingleValue>();
        parametersList.add(createParameter("@DocumentCategory", DbType.Integer, documentCategory.getValue()));
        parametersList.add(createParameter("@DocumentType", DbType.Integer, documentType));
        parametersList.add(createParameter("@ResourceId", DbType.Integer, resourceId));

        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        dbExecuteSingleQuery.setQueryTemplate(SelectQuery);
        dbExecuteSingleQuery.addParameterListWithValue(parametersList);
        IDataReader reader = _connector.executeReader(dbExecuteSingleQuery);

        while (reader.read()) {
            DocNumerationDef docNumerationDef = createEntity(reader);
            // A mode-0 row defers to the next row in the order.
            if (docNumerationDef.getNumerationMode() == 0)
                continue;
            if (docNumerationDef.getNumerationMode() == 2)
                isNumberEditable = true;
            else
                isNumberEditable = false;

            // Only the first deciding row counts; later rows are ignored.
            break;
        }

        reader.close();
        return isNumberEditable;

    }

    /**
     * Period and template mask come from the first row only, while the dependency is taken from
     * each row in turn until one is not DependencyDefault. For example, row A with a default
     * dependency followed by row B with another dependency gives A's period and template with B's
     * dependency. resourceId must be non-null because intValue is called on it.
     */
    public NumerationDef getNumerationDef(DocumentCategory documentCategory, int documentType, Integer resourceId) throws Exception {
        NumerationDef numerationDef = new NumerationDef();
        List<DbParameterSingleValue> parametersList = new ArrayList<DbParameterSingleValue>();
        parametersList.add(createParameter("@DocumentCategory", DbType.Integer, documentCategory.getValue()));
        parametersList.add(createParameter("@DocumentType", DbType.Integer, documentType));
        parametersList.add(createParameter("@ResourceId", DbType.Integer, resourceId.intValue()));

        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        dbExecuteSingleQuery.setQueryTemplate(SelectQuery);
        dbExecuteSingleQuery.addParameterListWithValue(parametersList);
        IDataReader reader = _connector.executeReader(dbExecuteSingleQuery);
        // Makes sure only the first row sets the period and template.
        Boolean isReadRecord = true;
        while (reader.read()) {
            DocNumerationDef docNumerationDef = createEntity(reader);
            if (isReadRecord) {
                numerationDef.period = NumPeriod.getType(docNumerationDef.getPeriodicity());
                numerationDef.templateMask = docNumerationDef.getNumberTemplate();
                isReadRecord = false;
            }

            numerationDef.dependency = ResourceDependency.getType(docNumerationDef.getResourceDependency());
            // A default dependency defers to the next row; any other value is final.
            if (numerationDef.dependency != ResourceDependency.DependencyDefault)
                break;
        }

        reader.close();
        return numerationDef;
    }


    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception {
        // Always returns null.
        return null;
    }

    @Override
    public EntityElement modify(EntityElement entityElement) throws Exception {
        // Always returns null; nothing is written.
        return null;
    }


}
