/*
 * Builds the SQL that lists order and offer documents with their customer name, status text,
 * status colour and optional extended status, filtered by document type and customer. The
 * constructor stores the entity data and then calls prepareQuery, which reads that field. So the
 * assignment has to come first. prepareQuery fixes the SQL text once, from the application variant
 * current at construction, and then binds the two filter parameters through createParameterList.
 */
package pl.zallatia.android.wapromobile.repository.document.orderDoc;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.query.QueryParameter;

public class OrderDocumentListQuery extends DbExecuteSingleQuery {

    private static String queryStr = "SELECT D.DocumentId, D.CreateDate, D.CustomerId, D.Type, D.Status, D.Number, DATE(D.IssueDate) as IssueDate, C.Name, D.RemoteDelFlag, D.WorthNet, D.WorthGross, " +
            "CASE D.Type " +
            "WHEN 7 THEN NULL " +
            "ELSE D.WorthPayments END as WorthPayments, " +
            "coalesce(SE.Name,' ') as SysStatus, D.DocStatusExtRemarks, CASE D.Status " +
            DocumentStatus.getSqlCaseItems() +
            "CASE D.Status " +
            DocumentStatus.getSqlCaseItemsForColors() +
            ", D.ChildDocNumber as ChildDocNumber " +
            "FROM dbo_Document D " +
            "JOIN dbo_Customer C ON D.CustomerId = C.CustomerId " +
            "LEFT OUTER JOIN dbo_DocStatusExt SE ON D.DocStatusExtId = SE.DocStatusExtId " +
            "WHERE D.Type = coalesce( @DocumentTypeId, D.Type ) and D.Type IN (%s) and D.CustomerId = coalesce( @CustomerId, D.CustomerId) ";

    /**
     * May be null, in which case both filter parameters keep their null defaults.
     */
    private final EntityData _entityData;

    public OrderDocumentListQuery(EntityData entityData) {
        this._entityData = entityData;
        prepareQuery();
    }

    private void prepareQuery() {

        // Fills %s with the three order and offer type values joined by commas, giving a list such
        // as "a,b,c" inside IN (...).
        String query = String.format(queryStr, DocumentType.ZamowienieOdb.getValue() + "," + DocumentType.ZamowienieDost.getValue() + "," + DocumentType.Offer.getValue());

        ApplicationVariant applicationVariant = Variant.getVariant();
        if (applicationVariant == ApplicationVariant.MobileTrader)
        {
          // Appended after the WHERE clause, which ends in a space, so the extra condition joins
          // the last filter correctly.
          query += " AND D.Status<>" + DocumentStatus.KReceivedForEdit.getValue();
        }

        setQueryTemplate(query);

        try {
            List<QueryParameter> parameterList = new ArrayList<>();
            parameterList.add(new QueryParameter("DocumentTypeId", null, DbType.Integer));
            parameterList.add(new QueryParameter("CustomerId", null, DbType.Integer));
            // If createParameterList throws, this call is skipped and the exception goes to
            // ExceptionHandler, leaving the template without bound parameters.
            addParameterListWithValue(createParameterList(parameterList, _entityData));
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    public static List<DbParameterSingleValue> createParameterList(List<QueryParameter> parameterList, EntityData entityData) throws Exception {

        List<DbParameterSingleValue> result = new ArrayList<>();
        Entity entity = new Entity(EntityType.DocumentList.getValue());

        for (QueryParameter parameter : parameterList) {
            String parameterName = parameter.getName();
            Object parameterValue = parameter.getValue();
            // a value supplied in the entity data replaces the parameter's default
            if (entityData != null && entityData.isEntityValueFromDataCollection(parameterName, entity)) {
                parameterValue = entityData.getValue(entity, parameterName);
            }
            DbParameterSingleValue dbParameterSingleValue = new DbParameterSingleValue("@" + parameterName, parameter.getType(), parameterValue);
            result.add(dbParameterSingleValue);
        }
        return result;
    }
}
