/*
 * Builds the SQL that lists invoice and receipt documents with their customer, status text and
 * colour, a type label, and a colour for printed numbers. prepareQuery picks one of two SELECT
 * texts, depending on the EnablePayments parameter read once at construction. It fills the type
 * placeholders and binds the optional DocumentTypeId and CustomerId filters through
 * createParameterList. The two texts differ only by the extra PaidColor column, so code reading
 * the result sees that column only when payments are enabled.
 */
package pl.zallatia.android.wapromobile.repository.document.tradeDoc;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.query.QueryParameter;

public class TradeDocumentListQuery extends DbExecuteSingleQuery {

    private final String DocTypeFaktura = "Faktura";
    private final String DocTypeParagon = "Paragon";
    private final EntityData _entityData;

    /**
     * The field is assigned before prepareQuery runs because prepareQuery passes it to
     * createParameterList.
     */
    public TradeDocumentListQuery(EntityData entityData) {
        this._entityData = entityData;
        prepareQuery();
    }

    private void prepareQuery() {

        // A missing parameter counts as 0, which selects the text without PaidColor.
        Integer enablePayments = ParameterManager.getInteger(ParameterType.EnablePayments, 0);

        String queryStr;
        if (enablePayments == 0) {
            // The comma-separated FROM with the CustomerId test in WHERE acts as an inner join, so
            // documents without a local customer are not listed. TypeDescription maps the two type
            // values to fixed labels and any other value to an empty string. NumberColor is null
            // when PrintCount is null or 0, and a fixed colour value otherwise.
            queryStr = "SELECT D.DocumentId, D.CreateDate, D.CustomerId, D.Type ,D.Status, D.Number, DATE(D.IssueDate) as IssueDate,C.Name, D.RemoteDelFlag ,D.WorthNet, D.WorthGross, D.WorthPayments, D.PrintCount, CASE D.Status " +
                    DocumentStatus.getSqlCaseItems() +
                    "case D.Type when " + String.valueOf(DocumentType.Faktura.getValue()) + " then 'Faktura' " +
                    " when " + String.valueOf(DocumentType.Paragon.getValue()) + " then 'Paragon' " +
                    "else '' end as TypeDescription, CASE D.Status " +
                    DocumentStatus.getSqlCaseItemsForColors() +
                    ", CASE coalesce(D.PrintCount,0) WHEN 0 THEN null ELSE -7829368 END  as NumberColor, D.PriceForm " +
                    "FROM dbo_Document D, dbo_Customer C " +
                    "WHERE D.CustomerId=C.CustomerId AND D.Type = coalesce( @DocumentTypeId, D.Type ) and D.Type IN (%d, %d) and D.CustomerId = coalesce( @CustomerId, D.CustomerId) ";
        } else {
            // with payments enabled, also colour documents by whether they are fully paid
            queryStr = "SELECT D.DocumentId, D.CreateDate, D.CustomerId, D.Type ," +
                    "D.Status, D.Number, DATE(D.IssueDate) as IssueDate," +
                    "C.Name, D.RemoteDelFlag ," +
                    "D.WorthNet, D.WorthGross, D.WorthPayments, D.PrintCount, CASE D.Status " +
                    DocumentStatus.getSqlCaseItems() + "case D.Type when " +
                    String.valueOf(DocumentType.Faktura.getValue()) + " then 'Faktura' " +
                    " when " + String.valueOf(DocumentType.Paragon.getValue()) +
                    " then 'Paragon' else '' end as TypeDescription, CASE D.Status " +
                    DocumentStatus.getSqlCaseItemsForColors() +
                    ", CASE coalesce(D.PrintCount,0) WHEN 0 THEN null ELSE -7829368 END  as NumberColor, D.PriceForm, " +
                    "CASE D.WorthPayments " +
                    "WHEN D.WorthGross THEN " + Color.rgb(0, 128, 0) +
                    " ELSE -65536 END as PaidColor " +
                    "FROM dbo_Document D, dbo_Customer C WHERE D.CustomerId=C.CustomerId AND D.Type = coalesce( @DocumentTypeId, D.Type ) and D.Type IN (%d, %d) and D.CustomerId = coalesce( @CustomerId, D.CustomerId) ";
        }

        // Both texts contain exactly two %d slots, filled with the receipt and invoice type
        // values. Their order does not matter inside IN.
        String query = String.format(queryStr, DocumentType.Paragon.getValue(), DocumentType.Faktura.getValue());
        setQueryTemplate(query);

        // Null defaults make both coalesce filters match everything unless the entity data
        // supplies a value.
        try {
            List<QueryParameter> parameterList = new ArrayList<>();
            parameterList.add(new QueryParameter("DocumentTypeId", null, DbType.Integer));
            parameterList.add(new QueryParameter("CustomerId", null, DbType.Integer));
            // If building the list throws, this call is skipped and the exception goes to
            // ExceptionHandler.
            addParameterListWithValue(createParameterList(parameterList, _entityData));
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Each parameter is emitted under "@" plus its name with its declared type, and the result
     * keeps the input order. A value found in entityData for a DocumentList entity replaces the
     * default. A null entityData keeps every default.
     */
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
