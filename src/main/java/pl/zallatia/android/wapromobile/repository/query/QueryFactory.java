/*
 * Maps a repository identity to a freshly built list query. The identity's id is turned into a
 * RepositoryType, and a switch constructs the matching DbExecuteSingleQuery subclass, handing it
 * the caller's entity data. Each of those queries takes its parameter values from that data while
 * it is being constructed. A new query object is created on every call, and types without a case
 * give null.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.document.bills.BillsListQuery;
import pl.zallatia.android.wapromobile.repository.document.financeDoc.FinanceDocumentListQuery;
import pl.zallatia.android.wapromobile.repository.document.orderDoc.OrderDocumentListQuery;
import pl.zallatia.android.wapromobile.repository.document.tradeDoc.TradeDocumentListQuery;
import pl.zallatia.android.wapromobile.repository.document.warehouseDoc.WarehouseDocumentListQuery;

public class QueryFactory {

    /**
     * Callers must check the result for null, because the default branch returns null for any
     * RepositoryType that has no case below.
     */
    public static DbExecuteSingleQuery getQuery(RepositoryIdentity repositoryIdentity, EntityData entityData) {
        DbExecuteSingleQuery query;

        RepositoryType repositoryType = RepositoryType.getType(repositoryIdentity.getId());

        // If getType returns null for an unknown id, switching on the null enum throws
        // NullPointerException before any case runs.
        switch (repositoryType){
            case CustomerList:
                query = new CustomerListQuery(entityData);
                break;
            // BarcodeList and BarcodesList are separate types built by different classes:
            // BarcodeListQuery here and ProductBarcodeListQuery further down.
            case BarcodeList:
                query= new BarcodeListQuery(entityData);
                break;
            case ProductWarehouseList:
                query= new ProductWarehouseListQuery(entityData);
                break;
            case ProductStockList:
                query= new ProductStockListQuery(entityData);
                break;
            case ProductPriceList:
                query= new ProductPriceListQuery(entityData);
                break;
            case ProductUnitList:
                query= new ProductUnitListQuery(entityData);
                break;
            case ProductUnitSale:
                query = new ProductUnitSaleQuery(entityData);
                break;
            case ProductUnitPurchase:
                query = new ProductUnitPurchaseQuery(entityData);
                break;
            // ProductUnitWerifyListQuery reads a stored parameter while it is being built. So the
            // SQL returned for this type can differ between calls made with the same arguments.
            case ProductUnitForWerify:
                query= new ProductUnitWerifyListQuery(entityData);
                break;
            case ProductTypeList:
                query= new ProductTypeListQuery(entityData);
                break;
            case FinancialDocumentList:
                query= new FinanceDocumentListQuery(entityData);
                break;
            case WarehouseDocumentList:
                query= new WarehouseDocumentListQuery(entityData);
                break;
            case TradeDocumentList:
                query= new TradeDocumentListQuery(entityData);
                break;
            case OrderDocumentList:
                query= new OrderDocumentListQuery(entityData);
                break;
            // OrderProducerList and OrderDocumentList get different query classes, even though
            // RepositoryInfoFactory gives both of them the DocumentId key.
            case OrderProducerList:
                query = new OrderProducerDocumentListQuery(entityData);
                break;
            case WarehouseList:
                query= new WarehouseListQuery(entityData);
                break;
            // The only case that passes no entity data. The query it builds binds no parameters,
            // so entityData is ignored for this type.
            case WarehouseForDocWerifyList:
                query= new WarehouseForDocWerifyListQuery();
                break;
            case BillsList:
                query= new BillsListQuery(entityData);
                break;
            case ProductCategoryList:
                query= new ProductCategoryListQuery(entityData);
                break;
            case CustomerClassificationList:
                query= new CustomerClassifacitionListQuery(entityData);
                break;
            case CustomerGroupList:
                query= new CustomerGroupListQuery(entityData);
                break;
            case CountryRegion:
                query= new CountryRegionListQuery(entityData);
                break;
            case UserMessageList:
                query= new UserMessageListQuery(entityData);
                break;
            case PaymentFormList:
                // PaymentFormList, PaymentFormListAudited and PaymentFormListActive each have
                // their own class, and the first one is spelled PaymentFromListQuery.
                query= new PaymentFromListQuery (entityData);
                break;
            case PaymentFormListAudited:
                query= new PaymentFormListAuditedQuery (entityData);
                break;
            case PaymentFormListActive:
                query= new PaymentFormListActiveQuery (entityData);
                break;
            case CustomerContactList:
                query= new CustomerContactListQuery (entityData);
                break;
            case DeliveryAddressList:
                query= new DeliveryAddressListQuery(entityData);
                break;
            case CustomerBankAccountList:
                query= new CustomerBankAccountListQuery (entityData);
                break;
            case RouteKindList:
                query= new RouteKindListQuery (entityData);
                break;
            case TillList:
                query = new TillListQuery (entityData);
                break;
            case DataCalendarRoutesList:
                query = new CalendarRoutesListQuery(entityData);
                break;
            case UnitList:
                query = new UnitListQuery(entityData);
                break;
            case PriceList:
                query = new PriceListQuery(entityData);
                break;
            case IndividualPriceSource:
                query = new IndividualPriceSourceListQuery(entityData);
                break;
            case TaxList:
                query = new TaxListQuery(entityData);
                break;
            case CurrencyList:
                query = new CurrencyListQuery(entityData);
                break;
            case SignatureAssignmentList:
                query = new SignatureAssignmentListQuery(entityData);
                break;
            // FreeLocationList and SignedLocationList map to classes whose names are plural,
            // FreeLocationsListQuery and SignedLocationsListQuery.
            case FreeLocationList:
                query = new FreeLocationsListQuery(entityData);
                break;
            case SignedLocationList:
                query = new SignedLocationsListQuery(entityData);
                break;
            case BarcodesList:
                query = new ProductBarcodeListQuery(entityData);
                break;
            case FlatLocationList:
                query = new FlatLocationListQuery(entityData);
                break;
            case ProductAssignmentList:
                query = new ProductAssignmentListQuery(entityData);
                break;
            case PaymentList:
                query = new PaymentListQuery(entityData);
                break;
            case DeliveryFormList:
                query = new DeliveryFormListQuery(entityData);
                break;
            case CustomerVatGroupList:
                query= new CustomerVatGroupListQuery (entityData);
                break;
            case DataCustomerCardVatGroup:
                query= new CustomerVatGroupCardListQuery(entityData);
                break;
            // Also reached by types that exist in RepositoryType but have no case above.
            default:
                query = null;
        }
        // For the query classes whose code is shown in this package, template and parameters are
        // already set on return, because their constructors prepare them.
        return  query;
    }
}
