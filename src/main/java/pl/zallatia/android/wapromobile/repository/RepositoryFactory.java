/*
 * Maps an entity descriptor to a newly built repository for that entity's type. The entity id is
 * turned into an EntityType constant, the switch picks the matching repository class and
 * constructs it with a null RepositoryIdentity, and the instance is returned under the common
 * IEntityRepository<EntityElement> type. Nothing is cached or shared: each call builds a new
 * repository. Any exception from the type lookup or from a constructor reaches the caller, and ids
 * without a case end in a LibraryException.
 */
package pl.zallatia.android.wapromobile.repository;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Repository.IEntityRepository;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.airemarks.AIRemarksParamRepository;
import pl.zallatia.android.wapromobile.repository.airemarks.AIRemarksRepository;
import pl.zallatia.android.wapromobile.repository.airemarks.AIServiceDictionaryRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeBinaryValueRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeDetailRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueBinaryCollectionRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueBinarySignatureRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueRepository;
import pl.zallatia.android.wapromobile.repository.currency.CurrencyRepository;
import pl.zallatia.android.wapromobile.repository.customer.CustomerBankAccountRepository;
import pl.zallatia.android.wapromobile.repository.customer.CustomerContactRepository;
import pl.zallatia.android.wapromobile.repository.customer.CustomerRepository;
import pl.zallatia.android.wapromobile.repository.customer.CustomerVatGroupRepository;
import pl.zallatia.android.wapromobile.repository.customer.DeliveryAddressRepository;
import pl.zallatia.android.wapromobile.repository.customer.UserCustomerRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.CompanyRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.CountryRegionRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.CustomerClassificationRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.CustomerGroupPriceRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.CustomerGroupRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.DocRemarksRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.IndividualPriceRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.MeasureUnitRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.ParameterRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.PaymentFormRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.PriceRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.ProductCategoryTreeRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.ProductPriceRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.ProductTypeRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.ResourceAssignmentRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.RouteKindRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.TillRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.UserRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.WarehouseRepository;
import pl.zallatia.android.wapromobile.repository.dayreport.DayReportRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocNumerationRepository;
import pl.zallatia.android.wapromobile.repository.docNumerationDef.DocNumerationDefRepository;
import pl.zallatia.android.wapromobile.repository.document.BillRepository;
import pl.zallatia.android.wapromobile.repository.document.DeliveryFormRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentDetailRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentOrderProducerRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentTaxRepository;
import pl.zallatia.android.wapromobile.repository.document.FinancialDocDetailRepository;
import pl.zallatia.android.wapromobile.repository.document.FinancialDocumentRepository;
import pl.zallatia.android.wapromobile.repository.document.PaymentRepository;
import pl.zallatia.android.wapromobile.repository.document.QRCodeKSeFRepository;
import pl.zallatia.android.wapromobile.repository.document.ShippingCompanyRepository;
import pl.zallatia.android.wapromobile.repository.gps.GeolocationLogRepository;
import pl.zallatia.android.wapromobile.repository.location.LocationRepository;
import pl.zallatia.android.wapromobile.repository.location.LocationTreeRepository;
import pl.zallatia.android.wapromobile.repository.location.LocationUnitRepository;
import pl.zallatia.android.wapromobile.repository.priceHistory.PriceHistoryRepository;
import pl.zallatia.android.wapromobile.repository.product.BarcodeRepository;
import pl.zallatia.android.wapromobile.repository.product.FlatLocationRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductCategoryRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductUnitRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductWarehouseRepository;
import pl.zallatia.android.wapromobile.repository.product.TaxRepository;
import pl.zallatia.android.wapromobile.repository.product.UnitRepository;
import pl.zallatia.android.wapromobile.repository.report.ReportRepository;
import pl.zallatia.android.wapromobile.repository.report.ReportRequestRepository;
import pl.zallatia.android.wapromobile.repository.route.RouteDetailModificationRepository;
import pl.zallatia.android.wapromobile.repository.route.RouteDetailRepository;
import pl.zallatia.android.wapromobile.repository.route.RouteRepository;
import pl.zallatia.android.wapromobile.repository.signature.SignatureAssignmentRepository;
import pl.zallatia.android.wapromobile.repository.signature.SignatureRepository;
import pl.zallatia.android.wapromobile.repository.survey.SurveyRepository;
import pl.zallatia.android.wapromobile.repository.survey.SurveyResultDetailRepository;
import pl.zallatia.android.wapromobile.repository.survey.SurveyResultRepository;
import pl.zallatia.android.wapromobile.repository.target.TargetRepository;
import pl.zallatia.android.wapromobile.repository.userdevice.UserDeviceRepository;
import pl.zallatia.android.wapromobile.repository.usermessage.UserMessageRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;

/**
 * Repozytorium zapisujące encje danego typu (zapis encji przez persist()).
 */
public class RepositoryFactory {

    /**
     * The warning is suppressed for the single cast at the end. Generic arguments are erased, so
     * that cast is not checked at run time, and a repository for a narrower element type is handed
     * back as if it accepted any EntityElement.
     */
    @SuppressWarnings("unchecked")
    public IEntityRepository<EntityElement> getEntityRepository(Entity entity) throws Exception {
        // Declared with a wildcard so each branch can assign a repository typed on its own element
        // class. Every branch either assigns it or throws, which the compiler requires before the
        // return.
        IEntityRepository<? extends EntityElement> repository;
        // Dispatch uses the EntityType constant derived from the entity id, not the raw id, and
        // the order of the cases has no effect on which branch runs. If getType returned null, the
        // enum switch would throw a NullPointerException before default is reached.
        switch (EntityType.getType(entity.getId())) {
            case Customer:
                // Every repository in this switch gets null instead of a RepositoryIdentity, so
                // none of them carries a list or card code from RepositoryType.
                // AttributeDetailRepository, for one, passes that null straight to its base class.
                repository = new CustomerRepository(null);
                break;
            // The customer-side types from CustomerContact to UserCustomer each map to their own
            // class from the customer package. A contact, bank account or delivery address is
            // therefore never routed to CustomerRepository.
            case CustomerContact:
                repository = new CustomerContactRepository(null);
                break;
            case CustomerBankAccount:
                repository = new CustomerBankAccountRepository(null);
                break;
            case DeliveryAddress:
                repository = new DeliveryAddressRepository(null);
                break;
            case CustomerVatGroup:
                repository = new CustomerVatGroupRepository(null);
                break;
            case UserCustomer:
                repository = new UserCustomerRepository(null);
                break;
            // The cases from CustomerClassification to Warehouse build repositories imported from
            // datarepository.dictionary. CustomerGroup and CustomerGroupPrice are distinct
            // constants with distinct classes, so a group price is never routed to the group
            // repository.
            case CustomerClassification:
                repository = new CustomerClassificationRepository(null);
                break;
            case CustomerGroup:
                repository = new CustomerGroupRepository(null);
                break;
            case CustomerGroupPrice:
                repository = new CustomerGroupPriceRepository(null);
                break;
            case CountryRegion:
                repository = new CountryRegionRepository(null);
                break;
            case PaymentForm:
                repository = new PaymentFormRepository(null);
                break;
            case Company:
                repository = new CompanyRepository(null);
                break;
            case DocRemarks:
                repository = new DocRemarksRepository(null);
                break;
            // IndividualPrice, Price and ProductPrice are three separate constants, each with its
            // own repository. A new price kind added to EntityType needs its own case here, or the
            // call falls to the default exception.
            case IndividualPrice:
                repository = new IndividualPriceRepository(null);
                break;
            case MeasureUnit:
                repository = new MeasureUnitRepository(null);
                break;
            case Parameter:
                repository = new ParameterRepository(null);
                break;
            case Price:
                repository = new PriceRepository(null);
                break;
            case ProductPrice:
                repository = new ProductPriceRepository(null);
                break;
            case ProductCategoryTree:
                repository = new ProductCategoryTreeRepository(null);
                break;
            case ProductType:
                repository = new ProductTypeRepository(null);
                break;
            case ResourceAssignment:
                repository = new ResourceAssignmentRepository(null);
                break;
            case RouteKind:
                repository = new RouteKindRepository(null);
                break;
            case Till:
                repository = new TillRepository(null);
                break;
            // User maps to the dictionary UserRepository. UserCustomer, UserDevice, UserMessage
            // and UserPool are different constants with their own cases elsewhere in this switch.
            case User:
                repository = new UserRepository(null);
                break;
            case Warehouse:
                repository = new WarehouseRepository(null);
                break;
            case AccessDefinition:
                repository = new AccessDefinitionRepository(null);
                break;
            // The three AI-related types come from the airemarks package and map one to one onto
            // their repositories.
            case AIRemarks:
                repository = new AIRemarksRepository(null);
                break;
            case AIRemarksParam:
                repository = new AIRemarksParamRepository(null);
                break;
            case AIServiceDictionary:
                repository = new AIServiceDictionaryRepository(null);
                break;
            // The attribute cases cover the attribute itself, its dictionary entries, plain values
            // and three binary value variants. AttributeDetailRepository's constructor resolves
            // its database connector at once, so building it here already touches the database
            // manager.
            case Attribute:
                repository = new AttributeRepository(null);
                break;
            case AttributeDetail:
                repository = new AttributeDetailRepository(null);
                break;
            case AttributeValue:
                repository = new AttributeValueRepository(null);
                break;
            // The constant is BinaryAttributeValue while the class is
            // AttributeBinaryValueRepository. The words are in a different order, so searching for
            // one name will not find the other.
            case BinaryAttributeValue:
                repository = new AttributeBinaryValueRepository(null);
                break;
            case AttributeValueBinaryCollection:
                repository = new AttributeValueBinaryCollectionRepository(null);
                break;
            case AttributeValueBinarySignature:
                repository = new AttributeValueBinarySignatureRepository(null);
                break;
            case Currency:
                repository = new CurrencyRepository(null);
                break;
            case DayReport:
                repository = new DayReportRepository(null);
                break;
            // DocNumeration and DocNumerationDef are separate constants backed by classes from
            // separate packages. Neither falls back to the other.
            case DocNumeration:
                repository = new DocNumerationRepository(null);
                break;
            case DocNumerationDef:
                repository = new DocNumerationDefRepository(null);
                break;
            // The cases from Bill to ShippingCompany all come from the document package. Document
            // and FinancialDocument each have a matching detail case (DocumentDetail,
            // FinancialDocDetail), while Bill has none in this switch.
            case Bill:
                repository = new BillRepository(null);
                break;
            case DeliveryForm:
                repository = new DeliveryFormRepository(null);
                break;
            case DocumentDetail:
                repository = new DocumentDetailRepository(null);
                break;
            case Document:
                repository = new DocumentRepository(null);
                break;
            case DocumentTax:
                repository = new DocumentTaxRepository(null);
                break;
            // The constant is named DocOrderProducer and the class
            // DocumentOrderProducerRepository. Both are used as they stand.
            case DocOrderProducer:
                repository = new DocumentOrderProducerRepository(null);
                break;
            case FinancialDocument:
                repository = new FinancialDocumentRepository(null);
                break;
            case FinancialDocDetail:
                repository = new FinancialDocDetailRepository(null);
                break;
            case Payment:
                repository = new PaymentRepository(null);
                break;
            case QRCodeKSeF:
                repository = new QRCodeKSeFRepository(null);
                break;
            case ShippingCompany:
                repository = new ShippingCompanyRepository(null);
                break;
            // GeolocationLog is the only type taken from the gps package.
            case GeolocationLog:
                repository = new GeolocationLogRepository(null);
                break;
            // Location, LocationTree and LocationUnit come from the location package.
            // FlatLocation, handled further down, comes from the product package instead.
            case Location:
                repository = new LocationRepository(null);
                break;
            case LocationTree:
                repository = new LocationTreeRepository(null);
                break;
            case LocationUnit:
                repository = new LocationUnitRepository(null);
                break;
            case PriceHistory:
                repository = new PriceHistoryRepository(null);
                break;
            // The cases from Barcode to Unit come from the product package. Unit and MeasureUnit
            // are separate constants with separate classes, one here and one among the dictionary
            // cases above.
            case Barcode:
                repository = new BarcodeRepository(null);
                break;
            case FlatLocation:
                repository = new FlatLocationRepository(null);
                break;
            case ProductCategory:
                repository = new ProductCategoryRepository(null);
                break;
            case Product:
                repository = new ProductRepository(null);
                break;
            case ProductUnit:
                repository = new ProductUnitRepository(null);
                break;
            case ProductWarehouse:
                repository = new ProductWarehouseRepository(null);
                break;
            // Tax maps to the product-package TaxRepository. DocumentTax, earlier in the switch,
            // is a different constant with its own document-package class.
            case Tax:
                repository = new TaxRepository(null);
                break;
            case Unit:
                repository = new UnitRepository(null);
                break;
            // Report and ReportRequest map to two separate classes in the report package.
            case Report:
                repository = new ReportRepository(null);
                break;
            case ReportRequest:
                repository = new ReportRequestRepository(null);
                break;
            // RouteDetail is listed before Route, which makes no difference to the switch.
            // RouteKind is handled among the dictionary cases rather than in the route package.
            case RouteDetail:
                repository = new RouteDetailRepository(null);
                break;
            case Route:
                repository = new RouteRepository(null);
                break;
            case RouteDetailModification:
                repository = new RouteDetailModificationRepository(null);
                break;
            // SignatureAssignment and Signature come from the signature package and map one to
            // one.
            case SignatureAssignment:
                repository = new SignatureAssignmentRepository(null);
                break;
            case Signature:
                repository = new SignatureRepository(null);
                break;
            // The three survey types, the survey, its result and the result's details, each get
            // their own repository from the survey package.
            case Survey:
                repository = new SurveyRepository(null);
                break;
            case SurveyResult:
                repository = new SurveyResultRepository(null);
                break;
            case SurveyResultDetail:
                repository = new SurveyResultDetailRepository(null);
                break;
            case Target:
                repository = new TargetRepository(null);
                break;
            // UserDevice, UserMessage and UserPool each come from a package of their own and map
            // one to one.
            case UserDevice:
                repository = new UserDeviceRepository(null);
                break;
            case UserMessage:
                repository = new UserMessageRepository(null);
                break;
            case UserPool:
                repository = new UserPoolRepository(null);
                break;
            // Any constant without a case lands here, including ones added to EntityType later.
            // For an entity id of 42, the text built before translation is "Brak repozytorium
            // encji 42.", and it is translated in the Error context before the LibraryException is
            // thrown.
            default:
                throw new LibraryException(Dictionary.getInstance().translate("", "Brak repozytorium encji " + entity.getId() + ".", ContextType.Error));
        }
        // Reached only after a case has assigned a repository. The cast returns that same new
        // object, so the caller holds the only reference and decides how long it lives.
        return (IEntityRepository<EntityElement>) repository;
    }
}
