/*
 * Reads and writes rows of the dbo_CustomerVatGroup table, which link a customer to a VAT group,
 * through one database connector taken from the application's database manager. Reads combine
 * SelectQuery with an identity through bindParameters, run the result on the connector, and map
 * each row with createEntity into a CustomerVatGroup marked Unchanged. Writes go through modify,
 * which picks insert, update or delete by the entity's state, or through saveForCustomer, which
 * replaces all of a customer's rows with at most one new row. New row keys come from the user pool
 * counter, which is read and then advanced by one inside the caller's transaction.
 */
package pl.zallatia.android.wapromobile.repository.customer

import ZallaTia.Common.Dictionary.ContextType
import ZallaTia.Common.Dictionary.Dictionary
import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState
import ZallaTia.Common.Entity.IEntityElement
import ZallaTia.Common.Exception.LibraryException
import ZallaTia.Common.Repository.RepositoryIdentity
import ZallaTia.Data.DbType
import ZallaTia.Data.IDataReader
import ZallaTia.Data.SqlClient.DataBaseManager
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameter
import ZallaTia.Data.SqlClient.IDbConnector

import java.util.Calendar
import java.util.Date

import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.Configuration
import pl.zallatia.android.wapromobile.entity.customer.CustomerVatGroup
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType

/**
 * Repozytorium grup VAT klientów.
 */
class CustomerVatGroupRepository : BaseDbEntityRepository<EntityElement> {

    /**
     * Every query in this class runs on this one connector, including the transactions begun in
     * modify, saveForCustomer and the insert and update helpers.
     */
    private val connector: IDbConnector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
        .getDbManager(Configuration.getDatabaseName())
        .getDbConnector()

    companion object {
        // Ends with a space and has no filter of its own; find, getEntityList and
        // getCustomerVatGroupList pass it to bindParameters together with an identity, and the
        // text that comes back is what runs. createEntity looks up columns by name, so their order
        // here can change, but all seven names must stay.
        private const val SelectQuery = "SELECT CustomerGroupAssignmentId, CustomerId, Type, CustomerGroupId, DateFrom, DateTo, Role FROM dbo_CustomerVatGroup "
        // The parameter names must match those built by createParams and by the inline list in
        // saveForCustomer.
        private const val InsertQuery = "INSERT INTO dbo_CustomerVatGroup (CustomerGroupAssignmentId, CustomerId, Type, CustomerGroupId, DateFrom, DateTo, Role) VALUES (@CustomerGroupAssignmentId, @CustomerId, @Type, @CustomerGroupId, @DateFrom, @DateTo, @Role)"
        // The key appears only in the WHERE clause, so an update never changes a row's
        // CustomerGroupAssignmentId.
        private const val UpdateQuery = "UPDATE dbo_CustomerVatGroup SET CustomerId=@CustomerId, Type=@Type, CustomerGroupId=@CustomerGroupId, DateFrom=@DateFrom, DateTo=@DateTo, Role=@Role WHERE CustomerGroupAssignmentId=@CustomerGroupAssignmentId"
        private const val DeleteQuery = "DELETE FROM dbo_CustomerVatGroup WHERE CustomerGroupAssignmentId=@CustomerGroupAssignmentId"
        // Removes every assignment of one customer at once; saveForCustomer runs it before adding
        // the replacement row.
        private const val DeleteByCustomerIdQuery = "DELETE FROM dbo_CustomerVatGroup WHERE CustomerId=@CustomerId"
        private const val CountByCustomerIdQuery = "SELECT COUNT(*) FROM dbo_CustomerVatGroup WHERE CustomerId=@CustomerId"
    }

    constructor(identity: RepositoryIdentity?) : super(identity)

    /**
     * Maps the reader's current row into a CustomerVatGroup, looking up the ordinals by column
     * name on each call. The assignment id, customer id and group id are read with no null check,
     * while Type, DateFrom, DateTo and Role become null when the column is NULL. The entity is
     * marked Unchanged, so passing it to modify unedited does nothing.
     */
    private fun createEntity(reader: IDataReader): CustomerVatGroup {
        val customerGroupAssignmentIdOrdinal = reader.getOrdinal("CustomerGroupAssignmentId")
        val customerIdOrdinal = reader.getOrdinal("CustomerId")
        val typeOrdinal = reader.getOrdinal("Type")
        val customerGroupIdOrdinal = reader.getOrdinal("CustomerGroupId")
        val dateFromOrdinal = reader.getOrdinal("DateFrom")
        val dateToOrdinal = reader.getOrdinal("DateTo")
        val roleOrdinal = reader.getOrdinal("Role")

        val entity = CustomerVatGroup(
            reader.getInt32(customerGroupAssignmentIdOrdinal),
            reader.getInt32(customerIdOrdinal),
            if (reader.isDBNull(typeOrdinal)) null else reader.getString(typeOrdinal),
            reader.getInt32(customerGroupIdOrdinal),
            if (reader.isDBNull(dateFromOrdinal)) null else reader.getDateTime(dateFromOrdinal),
            if (reader.isDBNull(dateToOrdinal)) null else reader.getDateTime(dateToOrdinal),
            if (reader.isDBNull(roleOrdinal)) null else reader.getInt32(roleOrdinal)
        )
        entity.setState(EntityState.Unchanged)
        return entity
    }

    /**
     * Returns only the first row the reader yields, or null when it yields none, and ignores any
     * further matches. The reader is closed in finally even when mapping throws.
     */
    override fun find(entityIdentity: EntityIdentity): EntityElement? {
        var result: CustomerVatGroup? = null
        val dbExecuteSingleQuery = DbExecuteSingleQuery()
        val params = mutableListOf<DbParameter>()
        val query = bindParameters(SelectQuery, entityIdentity, params)
        dbExecuteSingleQuery.setQueryTemplate(query)
        dbExecuteSingleQuery.setParameterList(params)
        val reader = connector.executeReader(dbExecuteSingleQuery)
        try {
            if (reader.nextResult()) {
                result = createEntity(reader)
            }
        } finally {
            reader.close()
        }
        return result
    }

    /**
     * Runs the same query as find but collects every row; an identity that matches nothing gives
     * an empty list, never null.
     */
    override fun getEntityList(entityIdentity: EntityIdentity): MutableList<IEntityElement> {
        val result = mutableListOf<IEntityElement>()
        val dbExecuteSingleQuery = DbExecuteSingleQuery()
        val params = mutableListOf<DbParameter>()
        val query = bindParameters(SelectQuery, entityIdentity, params)
        dbExecuteSingleQuery.setQueryTemplate(query)
        dbExecuteSingleQuery.setParameterList(params)
        val reader = connector.executeReader(dbExecuteSingleQuery)
        try {
            while (reader.nextResult()) {
                result.add(createEntity(reader))
            }
        } finally {
            reader.close()
        }
        return result
    }

    /**
     * Deletes one assignment by its key and begins no transaction of its own; an id with no row
     * deletes nothing.
     */
    fun deleteById(customerGroupAssignmentId: Int) {
        val query = DbExecuteSingleQuery()
        query.setQueryTemplate(DeleteQuery)
        query.setParameterList(listOf(
            createParameter("@CustomerGroupAssignmentId", DbType.Integer, customerGroupAssignmentId)
        ))
        connector.executeNonQuery(query)
    }

    /**
     * Sprawdza czy klient ma przypisaną grupę VAT.
     */
    fun hasVatGroup(customerId: Int): Boolean {
        val query = DbExecuteSingleQuery()
        query.setQueryTemplate(CountByCustomerIdQuery)
        query.setParameterList(listOf(
            createParameter("@CustomerId", DbType.Integer, customerId)
        ))
        // The scalar is cast to Number and converted to Int, so a count of 2 gives true and a
        // count of 0 gives false.
        val count = (connector.executeScalar(query) as Number).toInt()
        return count > 0
    }

    /**
     * Pobiera grupy VAT dla klienta.
     */
    fun getCustomerVatGroupList(customerId: Int): MutableList<CustomerVatGroup> {
        val result = mutableListOf<CustomerVatGroup>()
        val dbExecuteSingleQuery = DbExecuteSingleQuery()
        val params = mutableListOf<DbParameter>()
        // Filters on the CustomerId column instead of the key, so the list holds every row of that
        // customer.
        val query = bindParameters(
            SelectQuery,
            EntityIdentity("CustomerId", customerId),
            params
        )
        dbExecuteSingleQuery.setQueryTemplate(query)
        dbExecuteSingleQuery.setParameterList(params)
        val reader = connector.executeReader(dbExecuteSingleQuery)
        try {
            while (reader.nextResult()) {
                result.add(createEntity(reader))
            }
        } finally {
            reader.close()
        }
        return result
    }

    /**
     * Tworzy listę parametrów dla operacji insert/update.
     */
    private fun createParams(item: CustomerVatGroup, customerGroupAssignmentId: Int): MutableList<DbParameter> {
        // The key comes from the argument rather than from item, so insertEntity can pass a
        // freshly drawn id before it is stored on the entity. Nullable fields are passed through
        // as they are.
        val params = mutableListOf<DbParameter>()
        params.add(createParameter("@CustomerGroupAssignmentId", DbType.Integer, customerGroupAssignmentId))
        params.add(createParameter("@CustomerId", DbType.Integer, item.customerId))
        params.add(createParameter("@Type", DbType.Text, item.type))
        params.add(createParameter("@CustomerGroupId", DbType.Integer, item.customerGroupId))
        params.add(createParameter("@DateFrom", DbType.DateTime, item.dateFrom))
        params.add(createParameter("@DateTo", DbType.DateTime, item.dateTo))
        params.add(createParameter("@Role", DbType.Integer, item.role))
        return params
    }

    /**
     * CustomerGroupAssignmentId jest nadpisany przedstawionym ID,
     * stan encji zmieniony na Unchanged.
     */
    private fun insertEntity(item: CustomerVatGroup, customerGroupAssignmentId: Int): CustomerVatGroup {
        try {
            connector.beginTransaction("CustomerVatGroupRepository/insertEntity")
            val query = DbExecuteSingleQuery()
            query.setQueryTemplate(InsertQuery)
            query.setParameterList(createParams(item, customerGroupAssignmentId))
            connector.executeNonQuery(query)
            // The key is written back only after the insert has run, so an insert that throws
            // leaves the entity's key unchanged.
            item.customerGroupAssignmentId = customerGroupAssignmentId
            connector.commitTransaction()
            // The state is reset only after the commit, so a failure leaves the entity in its
            // previous state.
            item.setState(EntityState.Unchanged)
            return item
        } catch (e: Exception) {
            connector.rollbackTransaction()
            throw e
        }
    }

    /**
     * Stan encji zmieniony na Unchanged.
     */
    private fun updateEntity(item: CustomerVatGroup): CustomerVatGroup {
        try {
            connector.beginTransaction("CustomerVatGroupRepository/updateEntity")
            // Unlike an insert, an update needs the key to be on the entity already. A null key
            // throws inside the try, so the transaction just begun is rolled back.
            val customerGroupAssignmentId = item.customerGroupAssignmentId
                ?: throw LibraryException("CustomerGroupAssignmentId is null")
            val query = DbExecuteSingleQuery()
            query.setQueryTemplate(UpdateQuery)
            query.setParameterList(createParams(item, customerGroupAssignmentId))
            connector.executeNonQuery(query)
            connector.commitTransaction()
            item.setState(EntityState.Unchanged)
            return item
        } catch (e: Exception) {
            connector.rollbackTransaction()
            throw e
        }
    }

    /**
     * Zwraca null.
     */
    private fun deleteEntity(item: CustomerVatGroup): CustomerVatGroup? {
        // Uses the transaction of its caller and leaves the entity's state unchanged; modify
        // returns this null for Deleted entities.
        val query = DbExecuteSingleQuery()
        val params = mutableListOf<DbParameter>()
        params.add(createParameter("@CustomerGroupAssignmentId", DbType.Integer, item.customerGroupAssignmentId))
        query.setParameterList(params)
        query.setQueryTemplate(DeleteQuery)
        connector.executeNonQuery(query)
        return null
    }

    /**
     * Zapisuje/aktualizuje przypisanie grupy VAT dla klienta.
     * Usuwa istniejące przypisanie i tworzy nowe (jeśli customerGroupId != null).
     */
    fun saveForCustomer(customerId: Int, customerGroupId: Int?) {
        try {
            connector.beginTransaction("CustomerVatGroupRepository/saveForCustomer")

            // Usuwamy istniejące przypisanie
            val deleteQuery = DbExecuteSingleQuery()
            deleteQuery.setQueryTemplate(DeleteByCustomerIdQuery)
            deleteQuery.setParameterList(listOf(
                createParameter("@CustomerId", DbType.Integer, customerId)
            ))
            connector.executeNonQuery(deleteQuery)

            // When customerGroupId is null, the customer is left with no assignment, because the
            // delete above has already run.
            if (customerGroupId != null) {
                // Pobierz następny identyfikator i zapisz przypisanie nową grupę
                // The id is drawn from the user pool, which is then advanced by one, as modify does.
                val repository = UserPoolRepository(null)
                val nextId = repository.getNextId(UserPoolType.CustomerVatGroup)
                repository.setNextId(UserPoolType.CustomerVatGroup, nextId + 1)

                // Ustaw DateTo na rok 2200 (nieokreślony)
                val cal = Calendar.getInstance()
                cal.set(2200, Calendar.JANUARY, 1, 0, 0, 0)
                // Milliseconds must be cleared separately, because Calendar.getInstance starts
                // from the current time and the six-argument set leaves the milliseconds
                // unchanged.
                cal.set(Calendar.MILLISECOND, 0)
                val dateTo = cal.time

                val insertQuery = DbExecuteSingleQuery()
                insertQuery.setQueryTemplate(InsertQuery)
                // DateFrom is the current moment and Role is 0. For example, customer 12 with
                // group 3 and a pool value of 40 gives row 40 for customer 12 and group 3, and the
                // pool moves to 41.
                insertQuery.setParameterList(mutableListOf(
                    createParameter("@CustomerGroupAssignmentId", DbType.Integer, nextId),
                    createParameter("@CustomerId", DbType.Integer, customerId),
                    createParameter("@Type", DbType.Text, "k"),
                    createParameter("@CustomerGroupId", DbType.Integer, customerGroupId),
                    createParameter("@DateFrom", DbType.DateTime, Date()),
                    createParameter("@DateTo", DbType.DateTime, dateTo),
                    createParameter("@Role", DbType.Integer, 0)
                ))
                connector.executeNonQuery(insertQuery)
            }

            // The delete and the insert commit together, so a failure in either step rolls back
            // both and keeps the customer's previous rows.
            connector.commitTransaction()
        } catch (e: Exception) {
            connector.rollbackTransaction()
            throw e
        }
    }

    /**
     * Draws a pool id for any entity with a null key, whatever its state, and then chooses the
     * operation by state. New inserts with that id, Changed updates by the entity's own key,
     * Deleted deletes and returns null, and Unchanged returns the item untouched; any other state
     * throws a translated error, which triggers the rollback. For example, a New entity with a
     * null key and a pool value of 17 is inserted as 17, and the pool is left at 18.
     */
    override fun modify(item: EntityElement): EntityElement? {
        try {
            connector.beginTransaction("CustomerVatGroupRepository/modify")

            // The cast throws for any other EntityElement type. It sits inside the try, so that
            // failure is rolled back as well.
            val entity = item as CustomerVatGroup
            var groupAssignmentId = entity.customerGroupAssignmentId

            if (groupAssignmentId == null) {
                val repository = UserPoolRepository(null)
                groupAssignmentId = repository.getNextId(UserPoolType.CustomerVatGroup)
                repository.setNextId(UserPoolType.CustomerVatGroup, groupAssignmentId + 1)
            }

            val result = when (entity.getState()) {
                // The !! cannot fail here, because a null key was replaced by a pool id above.
                EntityState.New -> insertEntity(entity, groupAssignmentId!!)
                EntityState.Changed -> updateEntity(entity)
                EntityState.Deleted -> deleteEntity(entity)
                EntityState.Unchanged -> item
                else -> throw LibraryException(
                    Dictionary.getInstance().translate(
                        "dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error
                    )
                )
            }

            connector.commitTransaction()
            return result
        } catch (e: Exception) {
            connector.rollbackTransaction()
            throw e
        }
    }
}
