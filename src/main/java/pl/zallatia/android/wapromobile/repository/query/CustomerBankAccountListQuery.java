/*
 * Builds a select of bank accounts from dbo_CustomerBankAccount. It reads an optional CustomerId
 * from the passed entity data and binds it as @CustomerId. When no id is available the parameter
 * stays null and the filter switches off.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * Rachunki bankowe kontrahenta, domyślny pierwszy.
 */
public class CustomerBankAccountListQuery extends DbExecuteSingleQuery {

    private static final String SelectQuery = "select AccountId, CustomerId, BankName, BankNumber, AccountNumber, Description, IsDefault from dbo_CustomerBankAccount where CustomerId = coalesce(@CustomerId, CustomerId) order by IsDefault desc, BankName";

    public CustomerBankAccountListQuery(EntityData entityData) {
        prepareQuery(entityData);
    }

    private void prepareQuery(EntityData entityData) {
        setQueryTemplate(SelectQuery);
        Entity customerBankAccountEntity = new Entity(EntityType.CustomerBankAccount.getValue());
        Integer customerId = null;
        try {
            if (entityData != null) {
                // The id is read only when the entity data reports it for the CustomerBankAccount
                // entity; otherwise customerId stays null.
                if (entityData.isEntityValueFromDataCollection("CustomerId", customerBankAccountEntity))
                    customerId = (Integer) entityData.getValue(customerBankAccountEntity, "CustomerId");
            }
        } catch (Exception e) {
            // Any failure while reading the value goes to ExceptionHandler. The assignment is the
            // last step in the try block, so if the handler returns, customerId is still null and
            // the query lists all accounts.
            ExceptionHandler.handleException(e);
        }

        List<DbParameterSingleValue> parameters = new ArrayList<>();
        parameters.add(new DbParameterSingleValue("@CustomerId", DbType.Integer, customerId));
        addParameterListWithValue(parameters);
    }
}
