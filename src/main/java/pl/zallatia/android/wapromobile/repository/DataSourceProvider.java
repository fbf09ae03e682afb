/*
 * Supplies data for the app's lists and cards. getData first asks QueryFactory for a query for the
 * repository identity. When that returns null, it tries four built-in list queries for surveys,
 * reports, report values and document errors. A query runs on the configured database and is
 * returned with the given specification attached. With no query, the call goes to a card or list
 * data repository chosen by repository type, and it returns null when none fits. Query parameters
 * come from the context data through getValue, with defaults when the context lacks a value.
 */
package pl.zallatia.android.wapromobile.repository;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IData;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.DataSource.IDataSourceProvider;
import ZallaTia.Repository.DbDataRepository;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.repository.datarepository.customer.CustomerBankAccountListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.customer.CustomerCardAddressListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.customer.CustomerCardBlockadeListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.customer.CustomerCardDetailListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.customer.CustomerCardSaleListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.customer.CustomerCardVerificationsListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.customer.CustomerContactListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.customer.DeliveryAddressListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.document.DocumentDetailSummaryListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.document.DocumentHeaderListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.financialDocument.FinancialDocumentHeaderListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.product.ProductWarehouseCardInfoListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.product.ProductWarehouseCardPriceRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.route.RouteDetailDataRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.target.TargetCardDetailsListRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentDetailListRepository;
import pl.zallatia.android.wapromobile.repository.query.QueryFactory;
import pl.zallatia.android.wapromobile.repository.target.ArchivedTargetListRepository;
import pl.zallatia.android.wapromobile.repository.target.TargetListRepository;

/**
 * Dane list i kart aplikacji: dla typu repozytorium wykonuje zapytanie listy (QueryFactory albo
 * zapytania list ankiet, raportów i błędów dokumentu) albo pyta repozytorium danych karty.
 */
public class DataSourceProvider implements IDataSourceProvider {

    /**
     * Lists surveys valid today by local time, each joined to today's latest result (highest id)
     * for the given card and source. Status is Nowa with no result, Wypełniona when the result is
     * ready to send, and Rozpoczęta otherwise; Color follows the same three cases. A missing
     * ValidFrom or ValidTo is open-ended through the 1970 and 9999 bounds.
     */
    private static final String SurveyListQuery = "select s.SurveyId, s.Name, s.ValidFrom, s.ValidTo, s.SurveyTypeId, s.RequiredAfterVisit, "
            + "case when r.SurveyResultId is null then 'Nowa' when ifnull(r.ReadyToSendStatus, 0) = 1 then 'Wypełniona' else 'Rozpoczęta' end as Status, "
            + "case when r.SurveyResultId is null then -16119286 when ifnull(r.ReadyToSendStatus, 0) = 1 then -16744448 else -23296 end as Color "
            + "from dbo_Survey s left join dbo_SurveyResult r on r.SurveyResultId = (select max(SurveyResultId) from dbo_SurveyResult where SurveyId = s.SurveyId "
            + "and AppCardId = @AppCardId and SourceId = @SourceId and date(SurveyDate) = date('now', 'localtime')) "
            + "where date('now', 'localtime') between date(ifnull(s.ValidFrom, '1970-01-01')) and date(ifnull(s.ValidTo, '9999-12-31'))";
    /**
     * Lists reports with the request status where a request exists, otherwise the report's own
     * status: 1 Zamówiony, 2 Oczekuje, 3 Gotowy, anything else Niezamówiony. Each status has its
     * own colour, StatusType keeps the raw number, and rows are ordered by name.
     */
    private static final String ReportListQuery = "select r.ReportId, r.Name, r.DateFrom, r.DateTo, ifnull(q.Status, r.Status) as StatusType, "
            + "case ifnull(q.Status, r.Status) when 1 then 'Zamówiony' when 2 then 'Oczekuje' when 3 then 'Gotowy' else 'Niezamówiony' end as Status, "
            + "case ifnull(q.Status, r.Status) when 3 then -16744448 when 1 then -23296 when 2 then -23296 else -7829368 end as Color "
            + "from dbo_Report r left join dbo_ReportRequest q on q.ReportId = r.ReportId order by r.Name";
    /**
     * Lists the values of one report. Percent is Value1 as a percentage of Value2 to two decimals,
     * and Percent2 is the plain ratio to four; both are null when Value2 is null or zero or Value1
     * is null. For example, Value1 30 and Value2 40 give 75.0 and 0.75.
     */
    private static final String ReportDetailListQuery = "select ReportId, ResourceId, Name, Value1, Value2, "
            + "case when ifnull(Value2, 0) <> 0 and Value1 is not null then round(Value1 * 100.0 / Value2, 2) end as Percent, "
            + "case when ifnull(Value2, 0) <> 0 and Value1 is not null then round(Value1 * 1.0 / Value2, 4) end as Percent2 "
            + "from dbo_ReportValues where ReportId = @ReportId order by Name";
    private static final String DocumentErrorListQuery = "select e.DocumentId, e.Type, e.DocumentDetailId, e.ErrorTypeId, e.Name, e.Description, p.Name as PositionName "
            + "from dbo_DocumentError e left join dbo_DocumentDetail dd on dd.DocumentDetailId = e.DocumentDetailId "
            + "left join dbo_ProductWarehouse pw on pw.ProductUniqueId = dd.ProductUniqueId left join dbo_Product p on p.ProductId = pw.ProductId "
            + "where e.DocumentId = @DocumentId and e.Type = coalesce(@Type, e.Type) order by e.DocumentDetailId";

    @Override
    public IData getData(RepositoryIdentity identity, int sourceId, EntityData contextData, DataSpecification specification) throws Exception {
        // QueryFactory takes precedence, and the built-in list queries are tried only when it
        // returns null.
        DbExecuteSingleQuery query = QueryFactory.getQuery(identity, contextData);
        if (query == null)
            query = getListQuery(RepositoryType.getType(identity.getId()), contextData);

        if (query != null) {
            // Runs on the database named in Configuration through the shared DataBaseManager.
            Data data = new Data(DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                    .getDbManager(Configuration.getDatabaseName()).getDbConnector().executeDataTable(query));
            data.setSpecification(specification);
            return data;
        }

        // Reached only when neither QueryFactory nor getListQuery gave a query.
        DbDataRepository repository = getDataRepository(identity);
        if (repository == null)
            return null;
        return repository.getData(null, contextData, specification);
    }

    /**
     * Repozytorium danych kart i list liczonych w kodzie; null dla typu bez takiego repozytorium.
     */
    public static DbDataRepository getDataRepository(RepositoryIdentity identity) throws Exception {
        // An identity id with no RepositoryType gives null, and so does any type not listed below.
        RepositoryType type = RepositoryType.getType(identity.getId());
        if (type == null)
            return null;
        switch (type) {
            case DataCustomerCardBankAccount:
                return new CustomerBankAccountListRepository(identity);
            case DataCustomerCardAddress:
                return new CustomerCardAddressListRepository(identity);
            case DataCustomerCardBlockade:
                return new CustomerCardBlockadeListRepository(identity);
            case DataCustomerCardDetail:
                return new CustomerCardDetailListRepository(identity);
            case DataCustomerCardSale:
                return new CustomerCardSaleListRepository(identity);
            case DataCustomerVerificationList:
                return new CustomerCardVerificationsListRepository(identity);
            case DataCustomerCardContact:
                return new CustomerContactListRepository(identity);
            case DataCustomerCardDeliveryAddress:
                return new DeliveryAddressListRepository(identity);
            case DataDocumentHeader:
                return new DocumentHeaderListRepository(identity);
            // These four detail list types share one summary repository, and the identity passed
            // in keeps which of them was asked for.
            case DataDocumentDetailList:
            case DataDocumentDetailListREM:
            case DataDocumentDetailListWithNoPrices:
            case DataFinancialDocDetailList:
                return new DocumentDetailSummaryListRepository(identity);
            case DataFinancialDocumentHeader:
                return new FinancialDocumentHeaderListRepository(identity);
            case DataProductCardInfo:
                return new ProductWarehouseCardInfoListRepository(identity);
            case DataProductCardPrice:
                return new ProductWarehouseCardPriceRepository(identity);
            case DataRouteDetail:
                return new RouteDetailDataRepository(identity);
            case DataTargetCardDetail:
                return new TargetCardDetailsListRepository(identity);
            case DocumentDetailList:
            case DocumentDetailListWerify:
            case DocumentDetailsProductList:
                return new DocumentDetailListRepository(identity);
            case TargetList:
                return new TargetListRepository(identity);
            case ArchivedTargetList:
                return new ArchivedTargetListRepository(identity);
            default:
                return null;
        }
    }

    private static DbExecuteSingleQuery getListQuery(RepositoryType type, EntityData contextData) throws Exception {
        if (type == null)
            return null;
        // The query and parameter list are filled per type. For a type without a built-in query,
        // the default branch returns null before either is used.
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameterSingleValue> parameters = new ArrayList<>();
        switch (type) {
            case SurveyList: {
                Entity survey = new Entity(EntityType.Survey.getValue());
                query.setQueryTemplate(SurveyListQuery);
                // The card type defaults to the customer card when the context has no AppCardId.
                // SourceId has no default and binds null, which matches no result in the join, so
                // every survey then shows as Nowa.
                parameters.add(new DbParameterSingleValue("@AppCardId", DbType.Integer, getValue(contextData, survey, "AppCardId", AppCardIdentifier.Customer.getValue())));
                parameters.add(new DbParameterSingleValue("@SourceId", DbType.Integer, getValue(contextData, survey, "SourceId", null)));
                break;
            }
            case ReportList:
                query.setQueryTemplate(ReportListQuery);
                break;
            case ReportDetailList:
                query.setQueryTemplate(ReportDetailListQuery);
                // With no ReportId in the context, the parameter is null and the query returns no
                // rows.
                parameters.add(new DbParameterSingleValue("@ReportId", DbType.Integer, getValue(contextData, new Entity(EntityType.ReportValues.getValue()), "ReportId", null)));
                break;
            case DocumentErrorList: {
                Entity document = new Entity(EntityType.Document.getValue());
                query.setQueryTemplate(DocumentErrorListQuery);
                parameters.add(new DbParameterSingleValue("@DocumentId", DbType.Integer, getValue(contextData, document, "DocumentId", null)));
                // Type is optional: null lists errors of every type, and a value limits them to
                // that type.
                parameters.add(new DbParameterSingleValue("@Type", DbType.Integer, getValue(contextData, document, "Type", null)));
                break;
            }
            default:
                return null;
        }
        // Parameters are bound once, after the switch; ReportList adds none.
        query.addParameterListWithValue(parameters);
        return query;
    }

    /**
     * Returns the context value only when the context reports the field as coming from its data
     * collection for that entity. Otherwise, or with no context, it returns the default.
     */
    private static Object getValue(EntityData contextData, Entity entity, String name, Object defaultValue) throws Exception {
        if (contextData != null && contextData.isEntityValueFromDataCollection(name, entity))
            return contextData.getValue(entity, name);
        return defaultValue;
    }
}
