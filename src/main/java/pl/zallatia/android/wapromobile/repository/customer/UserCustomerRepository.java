/*
 * Reads and updates rows of the dbo_UserCustomer table, which pairs a user id with a customer id
 * and an IsHided flag. The constructor takes a connector from the application's database manager
 * for the configured database, and every query and transaction call goes through that one
 * connector. find and getEntityList run the same select and turn each reader row into a
 * UserCustomer through createEntity, which marks it Unchanged. modify wraps its work in a
 * transaction and writes SQL only for entities in the Changed state, passing them to updateEntity,
 * which opens its own transaction around the update statement.
 */
package pl.zallatia.android.wapromobile.repository.customer;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.customer.UserCustomer;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class UserCustomerRepository extends BaseDbEntityRepository<EntityElement>
{
    private static final String SelectQuery = "select UserId, CustomerId, IsHided from dbo_UserCustomer";
    private static final String UpdateQuery = "update dbo_UserCustomer set IsHided = @IsHided where UserId = @UserId and CustomerId = @CustomerId";
    /**
     * Set once in the constructor and shared by all reads, writes and transaction calls, so begin,
     * commit and rollback always pair up on this same connector.
     */
    private IDbConnector _connector;

    public UserCustomerRepository(RepositoryIdentity identity) throws Exception {
        super(identity);
        DataBaseManager dataBaseManager = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext());
        _connector = dataBaseManager.getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }
    
    // <FindByKey>
    
    private UserCustomer createEntity(IDataReader reader)
    {
        // Column positions are looked up by name, so the column order in SelectQuery does not
        // matter to this method.
        int userIdOrdinal = reader.getOrdinal("UserId");
        int customerIdOrdinal = reader.getOrdinal("CustomerId");
        int isHidedOrdinal = reader.getOrdinal("IsHided");
        Integer userId = reader.getInt32(userIdOrdinal);
        Integer customerId = reader.getInt32(customerIdOrdinal);
        // IsHided is read as a raw value and cast, so the reader must give an Integer or null for
        // this column; any other boxed type makes the cast throw ClassCastException.
        Integer isHided = (Integer)reader.getValue(isHidedOrdinal);
        UserCustomer entity = new UserCustomer(userId, customerId, isHided);
        // Marked Unchanged so that passing it straight to modify writes nothing until the caller
        // changes its state.
        entity.setState(EntityState.Unchanged);
        return entity;
    }

	@Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception
    {
        EntityElement entity = null;
        DbExecuteSingleQuery dbExecuteQuery = new DbExecuteSingleQuery();
        ArrayList<DbParameter> parameterList = new ArrayList<DbParameter>();
        // bindParameters, inherited from the base repository, builds the final query text from
        // SelectQuery and the identity and fills parameterList with the values it binds.
        final String queryTemplate = bindParameters(SelectQuery, entityIdentity, parameterList);
        dbExecuteQuery.setQueryTemplate(queryTemplate);
        dbExecuteQuery.setParameterList(parameterList);
        IDataReader reader = _connector.executeReader(dbExecuteQuery);
        // Only the first row is turned into an entity; when there is none, null is returned.
        if (reader.nextResult()) {
            entity = createEntity(reader);
        }
        
        reader.close();
        return entity;
    }
    
    // </FindByKey>
	
	// <GetList>

    @Override
    public List<IEntityElement> getEntityList() throws Exception
    {
        List<IEntityElement> resultList = new ArrayList<IEntityElement>();

        DbExecuteSingleQuery dbExecuteQuery = new DbExecuteSingleQuery();
        dbExecuteQuery.setQueryTemplate(SelectQuery);

        IDataReader reader = _connector.executeReader(dbExecuteQuery);
        // Every row is mapped in reader order; an empty table gives an empty list, not null.
        while (reader.read()) {
            resultList.add(createEntity(reader));
        }
        
        reader.close();
        return resultList;
    }
    
    // </GetList>
    
    // <Modify>

    @Override
    public EntityElement modify(EntityElement entity) throws Exception
    {
        try {
            // Any exception thrown below, including the unsupported-state error, rolls this
            // transaction back and is rethrown unchanged.
            _connector.beginTransaction("UserCustomerRepository/modify");
            UserCustomer entiyToModify = (UserCustomer)entity;
            // When the entity has no user id, the UserCustomer pool counter is read and stored
            // back one higher, for example 41 becomes 42; the value is not given to the entity
            // here.
            if(entiyToModify.getUserId() == null){
            	UserPoolRepository userPoolRepository = new UserPoolRepository(null);
            	Integer lastId = userPoolRepository.getNextId(UserPoolType.UserCustomer);
            	userPoolRepository.setNextId(UserPoolType.UserCustomer, lastId + 1);
            }
            // New, Deleted and Unchanged entities are returned as they are and no SQL is run for
            // them; only Changed ones reach updateEntity.
            switch (entity.getState()) {
                case New:
                case Deleted:
                case Unchanged:
                    break;
                case Changed:
                    entity = updateEntity((UserCustomer) entity);
                    break;
                default:
                    throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
            }
            _connector.commitTransaction();
            
            return entity;
        }
        catch (Exception e) {
            _connector.rollbackTransaction();
            throw e;
        }
    }

    public UserCustomer updateEntity(UserCustomer userCustomer)  throws Exception
    {
        try {
            // This is opened while modify's transaction is already open on the same connector, so
            // how the two nest is decided by the connector.
            _connector.beginTransaction("UserCustomerRepository/updateEntity");
            
            final DbExecuteSingleQuery updateQuery = new DbExecuteSingleQuery();
            updateQuery.setQueryTemplate(UpdateQuery);
            List<DbParameter> paramsList = createParams(userCustomer);
            updateQuery.setParameterList(paramsList);
            // The update matches on both UserId and CustomerId; the affected-row count is not
            // checked, so a missing row raises no error here.
            _connector.executeNonQuery(updateQuery);
            _connector.commitTransaction();
            
            // Reset only after a successful commit, so a failed update leaves the entity in the
            // Changed state.
            userCustomer.setState(EntityState.Unchanged);
        }
        catch (Exception e) {
            _connector.rollbackTransaction();
            throw e;
        }
        
        return userCustomer;
    }
    
    /**
     * Parameter names match the @ placeholders in UpdateQuery, and the list follows their order in
     * the statement text.
     */
    private List<DbParameter> createParams(UserCustomer userCustomer) {
        List<DbParameter> paramsList = new ArrayList<DbParameter>();
        paramsList.add(createParameter("@IsHided", DbType.Integer, userCustomer.getIsHided()));
        paramsList.add(createParameter("@UserId", DbType.Integer, userCustomer.getUserId()));
        paramsList.add(createParameter("@CustomerId", DbType.Integer, userCustomer.getCustomerId()));
        return paramsList;
    }
    
    // </Modify>
}
