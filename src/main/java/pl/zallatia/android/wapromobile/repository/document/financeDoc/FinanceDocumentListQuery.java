/*
 * Builds the select behind the cash document list. It covers only KP and KW documents, joins
 * customer and till names, and sorts newest first. The constructor fills the template once and
 * binds three optional filters taken from EntityData. A null filter lets every row through.
 */
package pl.zallatia.android.wapromobile.repository.document.financeDoc;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;

/**
 * Lista dokumentów kasowych (KP, KW) z płatnikiem, kasą, kwotą i stanem.
 */
public class FinanceDocumentListQuery extends DbExecuteSingleQuery {

    public FinanceDocumentListQuery(EntityData entityData) {
        prepareQuery(entityData);
    }

    private void prepareQuery(EntityData entityData) {
        // String.format fills the four %d slots with the KP then KW type values, twice over; %%
        // keeps printf's %.2f literal. AmountInformation shows Amount when the currency is PLN or
        // null, otherwise CurrencyAmount, with two decimals. Status text and colour branches come
        // from DocumentStatus. NumberColor is null when PrintCount is zero or null.
        setQueryTemplate(String.format("SELECT D.FinDocId, D.Type, D.Status, D.Number, D.NumberValue, DATE(D.IssueDate) as IssueDate, D.CreateDate, D.CustomerId, C.Name as Payer, T.Name as Cash, D.TillId, D.Amount, D.CurrencyAmount, D.CurrencySymbol, " + "printf('%%.2f', case when ifnull(D.CurrencySymbol, 'PLN') = 'PLN' then D.Amount else D.CurrencyAmount end) as AmountInformation, D.RemoteDelFlag, D.PrintCount, CASE D.Status " + DocumentStatus.getSqlCaseItems() + "case D.Type when %d then 'KP' when %d then 'KW' else '' end as TypeDescription, CASE D.Status " + DocumentStatus.getSqlCaseItemsForColors() + ", CASE coalesce(D.PrintCount,0) WHEN 0 THEN null ELSE -7829368 END as NumberColor " + "FROM dbo_FinancialDocument D LEFT JOIN dbo_Customer C ON C.CustomerId = D.CustomerId LEFT JOIN dbo_Till T ON T.TillId = D.TillId " + "WHERE D.Type IN (%d, %d) AND D.Type = coalesce(@DocumentTypeId, D.Type) AND ifnull(D.CustomerId, -1) = coalesce(@CustomerId, ifnull(D.CustomerId, -1)) AND D.Status = coalesce(@Status, D.Status) ORDER BY D.CreateDate DESC", DocumentType.Kp.getValue(), DocumentType.Kw.getValue(), DocumentType.Kp.getValue(), DocumentType.Kw.getValue()));
        // The entity key under which EntityData holds the filter values.
        Entity documentListEntity = new Entity(EntityType.DocumentList.getValue());
        Integer documentTypeId = null;
        Integer customerId = null;
        Integer status = null;
        try {
            // With no entityData all three filters stay null, and the list shows every KP and KW
            // document.
            if (entityData != null) {
                // A value is read only when the data collection holds it, and the cast expects an
                // Integer.
                if (entityData.isEntityValueFromDataCollection("DocumentTypeId", documentListEntity))
                    documentTypeId = (Integer) entityData.getValue(documentListEntity, "DocumentTypeId");
                if (entityData.isEntityValueFromDataCollection("CustomerId", documentListEntity))
                    customerId = (Integer) entityData.getValue(documentListEntity, "CustomerId");
                if (entityData.isEntityValueFromDataCollection("Status", documentListEntity))
                    status = (Integer) entityData.getValue(documentListEntity, "Status");
            }
        } catch (Exception e) {
            // Failures go to the handler and are not rethrown. Filters read before the failure
            // keep their values, the rest stay null, and the query is still built.
            ExceptionHandler.handleException(e);
        }

        List<DbParameterSingleValue> parameters = new ArrayList<>();
        parameters.add(new DbParameterSingleValue("@DocumentTypeId", DbType.Integer, documentTypeId));
        parameters.add(new DbParameterSingleValue("@CustomerId", DbType.Integer, customerId));
        parameters.add(new DbParameterSingleValue("@Status", DbType.Integer, status));
        // All three parameters are added even when null, because the template refers to each of
        // them.
        addParameterListWithValue(parameters);
    }
}
