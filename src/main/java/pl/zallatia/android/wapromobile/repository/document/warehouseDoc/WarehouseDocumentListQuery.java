/*
 * Builds the SQL that lists warehouse documents with customer, status, extended status and source
 * document. Both the allowed document types and the query shape depend on the application variant,
 * read once in prepareQuery. For MobileTrader and MobileStorekeeper, a second SELECT is joined by
 * UNION. It uses a left join to customers, so it also finds documents with no local customer. The
 * type values are placed with a single String.format whose argument list must match the %d slots
 * the chosen branches produced. The filters are then bound through createParameterList.
 */
package pl.zallatia.android.wapromobile.repository.document.warehouseDoc;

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

public class WarehouseDocumentListQuery extends DbExecuteSingleQuery{

    private final EntityData _entityData;

    /**
     * The entity data is stored before prepareQuery, which reads it.
     */
    public WarehouseDocumentListQuery(EntityData entityData) {
        this._entityData = entityData;
        prepareQuery();
    }

    private void prepareQuery()
    {
        StringBuilder query = new StringBuilder();

        // The variant is read once here. Every branch below, including the final format call,
        // depends on the same value.
        ApplicationVariant applicationVariant = Variant.getVariant();

        // For type 19 with direction 'P', both worth columns are negated, so a stored WorthNet of
        // 100 is listed as -100. Under standard SQL, concatenating the label with a null SystemId
        // yields null.
        query.append("SELECT D.DocumentId as DocumentId, D.CreateDate as CreateDate, D.CustomerId as CustomerId, D.Type as Type, D.Status as Status, D.Number as Number, DATE(D.IssueDate) as IssueDate,")
        .append("C.Name as Name, D.RemoteDelFlag as RemoteDelFlag, CASE WHEN (D.Type = 19 AND D.DocumentDirection = 'P') THEN D.WorthNet * -1 ELSE D.WorthNet END as WorthNet, ")
        .append("CASE WHEN (D.Type = 19 AND D.DocumentDirection = 'P') THEN D.WorthGross * -1 ELSE D.WorthGross END as WorthGross, coalesce(D.SourceDocNumber,' ') as SourceDocNumber,")
        .append(" D.SourceDocId as SourceDocId, 'Kod kontrahenta: ' || C.SystemId as SystemId, coalesce(SE.Name,' ') as SysStatus, CASE D.Status ")
        .append(DocumentStatus.getSqlCaseItems())
        .append("CASE D.Status ")
        .append(DocumentStatus.getSqlCaseItemsForColors())
        .append("FROM dbo_Document D, dbo_Customer C ")
        .append("LEFT OUTER JOIN dbo_DocStatusExt SE ON D.DocStatusExtId = SE.DocStatusExtId ")
        .append("WHERE   D.CustomerId=C.CustomerId  AND   D.Type = coalesce( @DocumentTypeId, D.Type ) ");

        // The number of %d slots has to equal the number of type values passed to String.format
        // below: six for MobileTrader, ten for MobileStorekeeper, and one for every other variant.
        query.append(" AND D.Type IN ");
        if (applicationVariant == ApplicationVariant.MobileTrader) {
            query.append("(%d, %d, %d, %d, %d, %d)");
        } else if (applicationVariant == ApplicationVariant.MobileStorekeeper) {
            query.append("(%d, %d, %d, %d, %d, %d, %d, %d, %d, %d)");
        } else {
            query.append("(%d)");
        }

        query.append(" AND D.CustomerId = coalesce( @CustomerId, D.CustomerId) ");

        // second part lists documents even when their customer is not present locally
        if (applicationVariant == ApplicationVariant.MobileTrader || applicationVariant == ApplicationVariant.MobileStorekeeper) {
            // Both SELECTs have to list the same columns in the same order. UNION also removes
            // rows that are identical in both parts, so a document found by both appears once.
            query.append("UNION ")
                .append("SELECT D.DocumentId as DocumentId, D.CreateDate as CreateDate, D.CustomerId as CustomerId, D.Type as Type, D.Status as Status, D.Number as Number, DATE(D.IssueDate) as IssueDate,")
                .append("coalesce(C.Name,'') as Name, D.RemoteDelFlag as RemoteDelFlag, CASE WHEN (D.Type = 19 AND D.DocumentDirection = 'P') THEN D.WorthNet * -1 ELSE D.WorthNet END as WorthNet, ")
                .append("CASE WHEN (D.Type = 19 AND D.DocumentDirection = 'P') THEN D.WorthGross * -1 ELSE D.WorthGross END as WorthGross, coalesce(D.SourceDocNumber,' ') as SourceDocNumber,")
                .append(" D.SourceDocId as SourceDocId, 'Kod kontrahenta: ' || C.SystemId as SystemId, coalesce(SE.Name,' ') as SysStatus, CASE D.Status ")
                .append(DocumentStatus.getSqlCaseItems())
                .append("CASE D.Status ")
                .append(DocumentStatus.getSqlCaseItemsForColors())
                .append("FROM dbo_Document D left outer join dbo_Customer C on D.CustomerId=C.CustomerId ")
                .append("LEFT OUTER JOIN dbo_DocStatusExt SE ON D.DocStatusExtId = SE.DocStatusExtId ")
                .append("WHERE   D.Type = coalesce( @DocumentTypeId, D.Type ) ");
            // MobileTrader adds a seventh %d slot here, which the format call fills with the RO
            // type value.
            if (applicationVariant != ApplicationVariant.MobileStorekeeper) {
                query.append(" AND D.Type = %d ");
            } else {
                // For MobileStorekeeper, the order, WZ and PZ types are listed here only when
                // their status is KReceivedForEdit and their customer is missing from
                // dbo_Customer. All other types pass this test.
                query.append(" AND (D.Type NOT IN (" + DocumentType.ZamowienieDost.getValue() + ", " + DocumentType.ZamowienieOdb.getValue() + ", "
                        + DocumentType.Wz.getValue() + ", " + DocumentType.PZ.getValue() + ") "
                        + "OR (D.Status = " + DocumentStatus.KReceivedForEdit.getValue() + " AND D.Type IN ("
                        + DocumentType.ZamowienieDost.getValue() + ", " + DocumentType.ZamowienieOdb.getValue() + ", "
                        + DocumentType.Wz.getValue() + ", " + DocumentType.PZ.getValue()
                        + ") AND NOT EXISTS (SELECT 1 FROM dbo_Customer C2 WHERE C2.CustomerId = D.CustomerId)))");
            }

            if (applicationVariant == ApplicationVariant.MobileTrader)
            {
              // This status exclusion applies only to the second SELECT. The first part keeps such
              // documents if their type is in its list.
              query.append(" AND D.Status<>" + DocumentStatus.KReceivedForEdit.getValue());
            }

            // Unlike the coalesce form in the first part, this test also keeps documents with a
            // null CustomerId when no customer filter is given.
            query.append(" AND   (@CustomerId IS NULL OR D.CustomerId = @CustomerId) ");
        }

        // The argument order follows the slot order: six values for the IN list, then the RO value
        // for the slot in the second SELECT.
        if (applicationVariant == ApplicationVariant.MobileTrader)
            setQueryTemplate(String.format(query.toString(), DocumentType.Wz.getValue(), DocumentType.Su.getValue(),
                    DocumentType.RW.getValue(), DocumentType.PW.getValue(), DocumentType.PZ.getValue(),
                    DocumentType.Mw.getValue(), DocumentType.RO.getValue()));
        else if (applicationVariant == ApplicationVariant.MobileStorekeeper) {
            setQueryTemplate(String.format(query.toString(), DocumentType.Wz.getValue(), DocumentType.Su.getValue(),
                DocumentType.RW.getValue(), DocumentType.PW.getValue(), DocumentType.PZ.getValue(),
                DocumentType.REM.getValue(), DocumentType.Mw.getValue(), DocumentType.RO.getValue(),
                DocumentType.ZamowienieDost.getValue(), DocumentType.ZamowienieOdb.getValue(), DocumentType.Offer.getValue()));
        }
        else
            setQueryTemplate(String.format(query.toString(), DocumentType.REM.getValue()));

        // Both filters default to null, which matches every row unless the entity data supplies a
        // value.
        try {
            List<QueryParameter> parameterList = new ArrayList<>();
            parameterList.add(new QueryParameter("DocumentTypeId", null, DbType.Integer));
            parameterList.add(new QueryParameter("CustomerId", null, DbType.Integer));
            // If createParameterList throws, this call is skipped and the exception goes to
            // ExceptionHandler.
            addParameterListWithValue(createParameterList(parameterList, _entityData));
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Maps each QueryParameter, in order, to a typed parameter named "@" plus its name. The value
     * is taken from entityData when it holds that name for a DocumentList entity, and otherwise
     * the parameter's default is kept, which is also what happens when entityData is null.
     */
    public static List<DbParameterSingleValue> createParameterList(List<QueryParameter> parameterList, EntityData entityData) throws Exception
    {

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
