/*
 * Reads attribute definitions from the dbo_Attribute table and turns each row into an Attribute.
 * find returns the first row matching an identity. getAttributeList and
 * getAttributeListForCardType return every matching row, sorted through readSortedList. All three
 * use createEntity to map one row, and modify writes nothing.
 */
package pl.zallatia.android.wapromobile.repository.attributes;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class AttributeRepository extends BaseDbEntityRepository<EntityElement>{

    /**
     * The select carries no where clause; getAttributeListForCardType appends its own filter, and
     * the other readers hand the query to bindParameters to fill in from the identity.
     */
    private final static String SelectQuery = "SELECT " +
            "AppCardId, " +
            "AttributeId, " +
            "AttributeTypeId, " +
            "Name, " +
            "ValueMin, " +
            "ValueMax, " +
            "ValueDefault, " +
            "Required, " +
            "Sequence, " +
            "IsEditable, " +
            "ListValues, " +
            "Mask, " +
            "DictId " +
            "FROM " +
            "dbo_Attribute";

    /**
     * Set once in the constructor from the connector of the configured database, using the
     * overload that takes no database name.
     */
    private IDbConnector _connector;

    public AttributeRepository(final RepositoryIdentity identity) throws Exception {
        super(identity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Attributes are not saved through this repository; modify returns null for every entity,
     * whatever its state.
     */
    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        return null;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        String query;
        ArrayList<DbParameter> attributes = new ArrayList<DbParameter>();
        // bindParameters produces the final query text from the identity and adds the values it
        // needs to the attributes list.
        query = bindParameters(SelectQuery, identity, attributes);
		DbExecuteSingleQuery executeQuery = new DbExecuteSingleQuery();
        executeQuery.setQueryTemplate(query);
        executeQuery.setParameterList(attributes);
        IDataReader dataReader = _connector.executeReader(executeQuery);
		
        EntityElement entity = null; 
        // Only the first row is mapped and null is returned when nothing matched; the finally
        // block closes the reader either way.
        try {
            if(dataReader.nextResult())
            	entity = createEntity(dataReader);
        } finally {
            dataReader.close();
        }
		return entity;
    }

    /**
     * Same filtered select as find, but every row is mapped and the list comes back sorted.
     */
    public List<Attribute> getAttributeList(EntityIdentity identity) throws LibraryException {
        String query;
        ArrayList<DbParameter> attributes = new ArrayList<DbParameter>();
        query = bindParameters(SelectQuery, identity, attributes);
        DbExecuteSingleQuery executeQuery = new DbExecuteSingleQuery();
        executeQuery.setQueryTemplate(query);
        executeQuery.setParameterList(attributes);
        return readSortedList(executeQuery);
    }

    /**
     * Reads all rows first, then sorts them with Collections.sort, which uses the natural ordering
     * that Attribute defines. The reader is closed in the finally block even when mapping or
     * sorting throws. No rows gives an empty list, never null.
     */
    private List<Attribute> readSortedList(DbExecuteSingleQuery executeQuery) throws LibraryException {
        List<Attribute> resultList = new ArrayList<Attribute>();
        IDataReader dataReader = _connector.executeReader(executeQuery);
        try {
            while (dataReader.nextResult())
                resultList.add(createEntity(dataReader));
            Collections.sort(resultList);
        } finally {
            dataReader.close();
        }
        return resultList;
    }
    /**
     * Adds a filter on AppCardId to the plain select and passes the card id as a Text parameter
     * instead of putting it into the SQL text; the result is sorted the same way as
     * getAttributeList.
     */
    public List<Attribute> getAttributeListForCardType(String appCardId) throws LibraryException {
        List<Attribute> resultList ;
            String query;
            List<DbParameter> parameters = new ArrayList<DbParameter>();
            query = SelectQuery + " where AppCardId = @AppCardId";
            DbExecuteSingleQuery executeQuery = new DbExecuteSingleQuery();
            executeQuery.setQueryTemplate(query);
            parameters.add(createParameter("@AppCardId", DbType.Text, appCardId));
            executeQuery.setParameterList(parameters);
            resultList = readSortedList(executeQuery);
        return resultList;
    }

    /**
     * Maps the reader's current row, so the caller must already have advanced it with nextResult.
     * All column ordinals are looked up first, then the values are read.
     */
    private Attribute createEntity(IDataReader dataReader) {
        final String AppCardIdColumn = "AppCardId";
        final String AttributeIdColumn = "AttributeId";
        final String AttributeTypeIdColumn = "AttributeTypeId";
        final String NameColumn = "Name";
        final String ValueMinColumn = "ValueMin";
        final String ValueMaxColumn = "ValueMax";
        final String ValueDefaultColumn = "ValueDefault";
        final String RequiredColumn = "Required";
        final String SequenceColumn = "Sequence";
        final String IsEditableColumn = "IsEditable";

        final String ListValuesColumn = "ListValues";
        final String MaskColumn = "Mask";
        final String DictIdColumn = "DictId";
        final String DictId2Column = "DictId2";

        final int appCardIdOrdinal = dataReader.getOrdinal(AppCardIdColumn);
        final int attributeIdOrdinal = dataReader.getOrdinal(AttributeIdColumn);
        final int attributeTypeIdOrdinal = dataReader.getOrdinal(AttributeTypeIdColumn);
        final int nameOrdinal = dataReader.getOrdinal(NameColumn);
        final int valueMinOrdinal = dataReader.getOrdinal(ValueMinColumn);
        final int valueMaxOrdinal = dataReader.getOrdinal(ValueMaxColumn);
        final int valueDefaultOrdinal = dataReader.getOrdinal(ValueDefaultColumn);
        final int requiredOrdinal = dataReader.getOrdinal(RequiredColumn);
        final int sequenceOrdinal = dataReader.getOrdinal(SequenceColumn);
        final int isEditableOrdinal = dataReader.getOrdinal(IsEditableColumn);
        final int listValuesOrdinal = dataReader.getOrdinal(ListValuesColumn);
        final int maskOrdinal = dataReader.getOrdinal(MaskColumn);
        final int dictIdOrdinal = dataReader.getOrdinal(DictIdColumn);
        dataReader.getOrdinal(DictId2Column);

        // AppCardId, AttributeId, AttributeTypeId, Name and Required are read without a DB NULL
        // check; each remaining column becomes null when it is DB NULL.
        Integer appCardId = dataReader.getInt32(appCardIdOrdinal);
        Integer attributeId = dataReader.getInt32(attributeIdOrdinal);
        Integer attributeTypeId = dataReader.getInt32(attributeTypeIdOrdinal);
        String name = dataReader.getString(nameOrdinal);
        String valueMin = dataReader.isDBNull(valueMinOrdinal) ? null : dataReader.getString(valueMinOrdinal);
        String valueMax = dataReader.isDBNull(valueMaxOrdinal) ? null : dataReader.getString(valueMaxOrdinal);
        String valueDefault = dataReader.isDBNull(valueDefaultOrdinal) ? null : dataReader.getString(valueDefaultOrdinal);
        Integer required = dataReader.getInt32(requiredOrdinal);
        Integer sequence = dataReader.isDBNull(sequenceOrdinal) ? null : dataReader.getInt32(sequenceOrdinal);
        Integer isEditable = dataReader.isDBNull(isEditableOrdinal) ? null : dataReader.getInt32(isEditableOrdinal);
        String listValues = dataReader.isDBNull(listValuesOrdinal) ? null : dataReader.getString(listValuesOrdinal);
        String mask = dataReader.isDBNull(maskOrdinal) ? null : dataReader.getString(maskOrdinal);
        Integer dictId = dataReader.isDBNull(dictIdOrdinal) ? null : dataReader.getInt32(dictIdOrdinal);

        // The constructor order differs from the column order: dictId comes before isEditable,
        // listValues and mask, so keep these arguments aligned when adding columns.
        return new Attribute(appCardId, attributeId, attributeTypeId, name, valueMin, valueMax, valueDefault, required, sequence, dictId, isEditable, listValues, mask);
    }
}
