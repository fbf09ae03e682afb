/*
 * Gives the primary key column names for a repository's result rows. getPrimaryKeys resolves the
 * identity's id to a RepositoryType and rejects an unknown id. It then fills a new list, created
 * on each call, with at most one key name chosen by a switch.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
import ZallaTia.Common.Repository.RepositoryIdentity;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.repository.RepositoryType;

public class RepositoryInfoFactory {

    public RepositoryInfoFactory() {}

    /**
     * Most types get an empty list, including every type not named in the switch, so an empty
     * result does not mean the type is unknown. Only a null RepositoryType raises an error.
     */
    public List<String> getPrimaryKeys(RepositoryIdentity repositoryIdentity) throws LibraryException {

        List<String> PrimaryKeys = new ArrayList<>();

        RepositoryType rType = RepositoryType.getType(repositoryIdentity.getId());

        // Checked before the switch, which would otherwise throw NullPointerException on a null
        // enum. The unknown id is logged as an error, and a LibraryException with a translated
        // message is thrown.
        if (rType == null)
        {
            Logger.logMessage(Logger.LogType.Error, "Brakujący identyfikator repozytorium " + repositoryIdentity.getId());
            throw new LibraryException(Dictionary.getInstance().translate("32415959-e11b-4461-b69b-c41733974393", "Brak definicji repozytorium", ContextType.Error));
        }

        switch (rType){
            case CustomerList:
                PrimaryKeys.add("CustomerId");
                break;
            case BarcodeList:
                PrimaryKeys.add("BarcodeId");
                break;
            case ProductWarehouseList:
                break;
            case ProductStockList:
                break;
            case ProductPriceList:
                break;
            case ProductUnitList:
                break;
            case ProductUnitForWerify:
                break;
            case ProductTypeList:
                break;
            case FinancialDocumentList:
                PrimaryKeys.add("FinDocId");
                break;
            case WarehouseDocumentList:
                PrimaryKeys.add("DocumentId");
                break;
            case TradeDocumentList:
                PrimaryKeys.add("DocumentId");
                break;
            // No break here: OrderProducerList falls through to OrderDocumentList and also gets
            // DocumentId.
            case OrderProducerList:
            case OrderDocumentList:
                PrimaryKeys.add("DocumentId");
                break;
            case WarehouseList:
                break;
            case WarehouseForDocWerifyList:
                break;
            case BillsList:
                PrimaryKeys.add("BillId");
                break;
            case ProductCategoryList:
                break;
            // These three labels share one empty branch. Like the other empty cases, they leave
            // the list without keys.
            case CustomerClassificationList:
            case CustomerGroupList:
            case CountryRegion:
                break;
            case CustomerContactList:
                break;
            case CustomerBankAccountList:
                break;
            case PaymentFormList:
                break;
            case RouteKindList:
                break;
            case TillList:
                break;
            case DataCalendarRoutesList:
                break;
            case UnitList:
                break;
            case PriceList:
                break;
            case TaxList:
                break;
            case CurrencyList:
                break;
            case FreeLocationList:
                break;
            case SignedLocationList:
                break;
            case BarcodesList:
                break;
        }

        // A new list is created on each call, so callers may change it without affecting later
        // calls.
        return  PrimaryKeys;
    }
}
