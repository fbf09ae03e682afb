/*
 * Turns one Document found in the supplied EntityData into a two-column label/value DataTable for
 * showing its header details. The short getData overload calls the full one with no sort or filter
 * manager. The full overload fills a worth group first (amounts, currency, discount) and then a
 * basic group (number, customer, warehouse, delivery, status, dates, remarks, signatures,
 * attributes), choosing rows by DocumentType and by application parameters. Labels come from the
 * res field captured in the constructor, so every getData call depends on that constructor having
 * run. Finally it wraps the table in a Data carrying the caller's DataSpecification.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.document;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import android.content.res.Resources;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;
import pl.zallatia.android.wapromobile.entity.customer.DeliveryAddress;
import pl.zallatia.android.wapromobile.entity.dictionary.PaymentForm;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.document.DeliveryForm;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.ShippingCompany;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueBinarySignatureRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueRepository;
import pl.zallatia.android.wapromobile.repository.customer.CustomerContactRepository;
import pl.zallatia.android.wapromobile.repository.customer.DeliveryAddressRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;
import pl.zallatia.android.wapromobile.repository.document.DeliveryFormRepository;
import pl.zallatia.android.wapromobile.repository.document.ShippingCompanyRepository;
import pl.zallatia.android.wapromobile.utils.manager.LanguageManager;

/**
 * Each row is added through the inherited createRow with a label, a value, a group id and a group
 * name; the group ids below decide which of the two sections a row lands in.
 */
public class DocumentHeaderListRepository extends BaseListDbDataRepository {

    /**
     * Group id for the money section; it is always passed with the DHWorthGroupName label.
     */
    private static final int WorthGroupId = 1;
    /**
     * Group id for the general-details section; it is always passed with the DHBasicGroupName
     * label.
     */
    private static final int BasicGroupId = 2;
    /**
     * Android resources captured once in the constructor and used for every label and error
     * message this repository builds.
     */
    private Resources res;
    public DocumentHeaderListRepository(RepositoryIdentity identity)
    {
        super();
        // The identity is stored before the resources are read, so it is set even if reading the
        // resources fails.
        setIdentity(identity);
        LanguageManager languageManager = new LanguageManager();
        // updateLang runs before the resources are taken from the application, so res is obtained
        // only after that call.
        languageManager.updateLang();
        res = Application.getInstance().getApplication().getResources();
    }

    /**
     * Delegates to the full overload with null sort and filter managers; neither is read there, so
     * both overloads return the same table.
     */
    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification) throws Exception {
        return getData(clientRequestInfo, entityData, dataSpecification, null, null);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification, SortManager sortManager, FilterManager filterManager) throws Exception {

        // Only the first Document element is used; any further Document entries in entityData are
        // ignored.
        Document document = (Document) entityData.getFirstElement(new Entity(EntityType.Document.getValue()));
        // A missing document is a hard failure: the translated message is thrown as a
        // LibraryException instead of returning an empty table.
        if (document == null)
            throw new LibraryException(Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", res.getString(R.string.NoDocFiundEnc), ContextType.Error));

        // documentType drives most branches below; each comparison and switch is against this
        // value, which comes from the document's raw integer type.
        DocumentType documentType = DocumentType.getType(document.getType());
        DataTable dataTable = new DataTable();
        dataTable.loadColumns(createColumns());

        // Null amounts are replaced by zero so the formatting below never receives null; a
        // document with no net worth shows a formatted 0.
        BigDecimal worthNet = document.getWorthNet() != null ? document.getWorthNet() : BigDecimal.valueOf(0);
        BigDecimal worthGross = document.getWorthGross() != null ? document.getWorthGross() : BigDecimal.valueOf(0);
        BigDecimal discount = document.getDiscount() != null ? document.getDiscount() : BigDecimal.valueOf(0);
        BigDecimal currentPayAmount = document.getCurrentPayAmount() != null ? document.getCurrentPayAmount() : BigDecimal.valueOf(0);
        String worthNet_s = ValueFormatter.formatDoubleValue(worthNet.doubleValue(), "C");
        String worthGross_s = ValueFormatter.formatDoubleValue(worthGross.doubleValue(), "C");
        // The discount is formatted with the same "C" pattern as money and then gets a literal
        // percent sign appended.
        String discount_s = ValueFormatter.formatDoubleValue(discount.doubleValue(), "C") + "%";
        String currentPayAmount_s = ValueFormatter.formatDoubleValue(currentPayAmount.doubleValue(), "C");
        String currencyWorthNet_s = null;
        String currencyWorthGross_s = null;
        // Currency amounts are formatted only when a symbol exists and is not the literal PLN;
        // otherwise both strings stay null and the currency rows below are skipped by the same
        // test.
        if (document.getCurrencySymbol() != null && !document.getCurrencySymbol().equals("PLN")) {
            BigDecimal currencyWorthNet = document.getCurrencyWorthNet() != null ? document.getCurrencyWorthNet() : BigDecimal.valueOf(0);
            BigDecimal currencyWorthGross = document.getCurrencyWorthGross() != null ? document.getCurrencyWorthGross() : BigDecimal.valueOf(0);
            currencyWorthNet_s = ValueFormatter.formatDoubleValue(currencyWorthNet.doubleValue(), "C");
            currencyWorthGross_s = ValueFormatter.formatDoubleValue(currencyWorthGross.doubleValue(), "C");
        }

        // When this ends up true the whole worth group is left out of the table.
        boolean showHorizontalPriceView = false;
        try {
            // Any exception while reading the parameter is printed and swallowed, leaving
            // showHorizontalPriceView false so the worth rows still appear.
            Integer priceViewState = ParameterManager.getInteger(ParameterType.ShowPriceViewOnDocumentDetail);
            // The flag is set only when the parameter equals 4 and the document is a ZamowienieOdb
            // or ZamowienieDost; other types keep the worth rows whatever the parameter says.
            if (priceViewState != null && priceViewState.equals(4) && (documentType == DocumentType.ZamowienieOdb || documentType == DocumentType.ZamowienieDost)) {
                showHorizontalPriceView = true;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }


        // REM documents never get the worth group.
        if (documentType != DocumentType.REM && !showHorizontalPriceView) {
            final String discountOrAdditionalDiscount;
            // The label depends on the sign: a discount of 5 uses DHColumnAdditionName, while 0 or
            // a negative value uses DHColumnDiscountName; the value row itself is added last in
            // this block.
            if(discount.compareTo(BigDecimal.valueOf(0)) > 0)
                discountOrAdditionalDiscount = res.getString(R.string.DHColumnAdditionName);
            else
                discountOrAdditionalDiscount = res.getString(R.string.DHColumnDiscountName);

            createRow(dataTable, res.getString(R.string.DHColumnWorthNetName), worthNet_s, WorthGroupId, res.getString(R.string.DHWorthGroupName));
            createRow(dataTable, res.getString(R.string.DHColumnWorthGrossName), worthGross_s, WorthGroupId, res.getString(R.string.DHWorthGroupName));
            // Only the two order types and Faktura/Paragon add currency and payment rows; other
            // types get just net, gross and the discount row.
            switch (documentType) {
                case ZamowienieDost:
                case ZamowienieOdb:
                    if (document.getCurrencySymbol() != null && !document.getCurrencySymbol().equals("PLN")) {
                        createRow(dataTable, res.getString(R.string.DHColumnCurrencySymbolName), document.getCurrencySymbol(), WorthGroupId, res.getString(R.string.DHWorthGroupName));
                        createRow(dataTable, res.getString(R.string.DHColumnCurrencyWorthNetName), currencyWorthNet_s, WorthGroupId, res.getString(R.string.DHWorthGroupName));
                        createRow(dataTable, res.getString(R.string.DHColumnCurrencyWorthGrossName), currencyWorthGross_s, WorthGroupId, res.getString(R.string.DHWorthGroupName));
                        createRow(dataTable, res.getString(R.string.currRatetx), document.getCurrencyConverter(), WorthGroupId, res.getString(R.string.DHWorthGroupName));
                    }
                    createRow(dataTable, res.getString(R.string.DHColumnAdvanceName), currentPayAmount_s, WorthGroupId, res.getString(R.string.DHWorthGroupName));
                    break;
                case Faktura:
                case Paragon:
                    if (document.getCurrencySymbol() != null && !document.getCurrencySymbol().equals("PLN")) {
                        createRow(dataTable, res.getString(R.string.DHColumnCurrencySymbolName), document.getCurrencySymbol(), WorthGroupId, res.getString(R.string.DHWorthGroupName));
                        createRow(dataTable, res.getString(R.string.DHColumnCurrencyWorthNetName), currencyWorthNet_s, WorthGroupId, res.getString(R.string.DHWorthGroupName));
                        createRow(dataTable, res.getString(R.string.DHColumnCurrencyWorthGrossName), currencyWorthGross_s, WorthGroupId, res.getString(R.string.DHWorthGroupName));
                        createRow(dataTable, res.getString(R.string.currRatetx), document.getCurrencyConverter(), WorthGroupId, res.getString(R.string.DHWorthGroupName));
                    }
                    createRow(dataTable, res.getString(R.string.DHColumnCurrentPayAmountName), currentPayAmount_s, WorthGroupId, res.getString(R.string.DHWorthGroupName));
                    break;
            }
            // The discount row comes after the type-specific rows, so it is the last entry in the
            // worth group.
            createRow(dataTable, discountOrAdditionalDiscount, discount_s, WorthGroupId, res.getString(R.string.DHWorthGroupName));
        }

        // The number row is skipped when the document has no number.
        if (document.getNumber() != null) {
            createRow(dataTable, res.getString(R.string.DHColumnDocumentNumberName), document.getNumber(), BasicGroupId, res.getString(R.string.DHBasicGroupName));
        }


        if (documentType != DocumentType.REM) {
            String customerName = null;
            // customerSystemId defaults to an empty string while customerName defaults to null, so
            // whichever row is shown has no value if the customer id is null or the customer is
            // not found.
            String customerSystemId = "";
            Integer customerId = document.getCustomerId();
            if (customerId != null) {
                Customer customer = Customer.find(customerId);
                if (customer != null) {
                    customerName = customer.getName();
                    customerSystemId = customer.getSystemId();
                }
            }

            // The parameter defaults to 1, which always takes the customer-name branch.
            final int typCustomerVisibility = ParameterManager.getInteger(ParameterType.CustomerVisibility, 1);
            // The customer code replaces the name only when all three hold: the parameter is not
            // 1, the document is not New, and the variant is MobileStorekeeper.
            if (typCustomerVisibility != 1 && document.getState() != EntityState.New && Variant.getVariant() == ApplicationVariant.MobileStorekeeper) {
                createRow(dataTable, res.getString(R.string.CustomerCode), customerSystemId, BasicGroupId, res.getString(R.string.DHBasicGroupName));
            } else {
                createRow(dataTable, res.getString(R.string.DHColumnCustomerName), customerName, BasicGroupId, res.getString(R.string.DHBasicGroupName));
            }
        }

        switch (documentType) {
            case ZamowienieDost:
            case ZamowienieOdb:
            case Wz:
            case Su:
            case REM:
                // A missing warehouse id becomes -1 for the lookup; if no warehouse comes back the
                // row still appears with an empty name.
                int warehouseId = ((document.getWarehouseId() != null) ? document.getWarehouseId() : -1);
                Warehouse warehouse = (Warehouse) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.Warehouse, warehouseId);
                String warehouseName = (warehouse != null) ? warehouse.getName() : "";
                createRow(dataTable, res.getString(R.string.DHColumnWarehouseNameName), warehouseName, BasicGroupId, res.getString(R.string.DHBasicGroupName));
                break;
        }

        // Delivery address and delivery form rows are added for all types except the nine listed
        // here.
        if (documentType != DocumentType.Kp && documentType != DocumentType.Kw && documentType != DocumentType.Offer &&
                documentType != DocumentType.REM && documentType != DocumentType.MP && documentType != DocumentType.Mw &&
                documentType != DocumentType.PZ && documentType != DocumentType.PW && documentType != DocumentType.ZamowienieDost) {
            Integer deliveryAddressId = document.getDeliveryAddressId();
            // The identity is built even when deliveryAddressId is null; the address row appears
            // only if the lookup returns an address.
            EntityIdentity    entityIdentitydeliveryAddress = new EntityIdentity("DeliveryAddressId", deliveryAddressId);
            DeliveryAddress deliveryAddress = (DeliveryAddress)new DeliveryAddressRepository(null).find(entityIdentitydeliveryAddress);
            String address_s;
            if (deliveryAddress != null) {
                // The locum number is appended after a space only when present, e.g. "PL, City,
                // Street 5" versus "PL, City, Street".
                if (deliveryAddress.getLocumNumber() != null)
                    address_s = deliveryAddress.getCountryCode() + ", " + deliveryAddress.getCity() + ", " + deliveryAddress.getStreet() + " " + deliveryAddress.getLocumNumber();
                else
                    address_s = deliveryAddress.getCountryCode() + ", " + deliveryAddress.getCity() + ", " + deliveryAddress.getStreet();
                createRow(dataTable, res.getString(R.string.DHColumnDeliveryAddressName), address_s, BasicGroupId, res.getString(R.string.DHBasicGroupName));
            }

            // As with the address, the delivery form row is added only when the lookup returns a
            // form.
            EntityIdentity    entityIdentity = new EntityIdentity("DeliveryFormId", document.getDeliveryFormId());

            DeliveryForm deliveryForm = (DeliveryForm) new  DeliveryFormRepository(null).find(entityIdentity);
            if(deliveryForm != null)
                createRow(dataTable, res.getString(R.string.DeliveryFormText), deliveryForm.getName(), BasicGroupId, res.getString(R.string.DHBasicGroupName));
        }

        // Shipping rows apply only to ZamowienieOdb, ZamowienieDost and Offer.
        if (documentType == DocumentType.ZamowienieOdb || documentType == DocumentType.ZamowienieDost || documentType == DocumentType.Offer)
        {
            String nrList = document.getDeliveryNumber();
            EntityIdentity entityIdentity = new EntityIdentity("ShippingCompanyId", document.getShippingCompanyId());
            ShippingCompany shippingCompany = (ShippingCompany) (new ShippingCompanyRepository(null)).find(entityIdentity);
            // apazz starts as an empty string and is replaced by the company name only when a
            // company is found.
            String apazz = "";
            if (shippingCompany != null)
                apazz = shippingCompany.getName();

            // The row combines company and delivery number: both non-empty gives "Company, 123";
            // only a company gives "Company"; otherwise the delivery number alone, which may be
            // empty or null.
            if ((nrList != null) || (apazz != null)) {
                String number_courier = null;
                if (apazz != null && !apazz.equals("") && nrList != null && !nrList.equals("")) {
                    number_courier = apazz + ", " + nrList;
                }
                else if (apazz != null && !apazz.equals("")) {
                    number_courier = apazz;
                }
                else {
                    number_courier = nrList;
                }
                createRow(dataTable, res.getString(R.string.DHColumnDeliveryNumberAndShippingCompanyName), number_courier, BasicGroupId, res.getString(R.string.DHBasicGroupName));
            }

            if (shippingCompany != null) {
                String tracking = shippingCompany.getUrlTracking();
                if (tracking != null) {
                    String trackingUrl = tracking;
                    // The {NUMER} placeholder is replaced only when a delivery number exists;
                    // otherwise the template is shown unchanged, placeholder included.
                    if (tracking.contains("{NUMER}") && nrList != null) {
                        trackingUrl = tracking.replace("{NUMER}", nrList);
                    }

                    createRow(dataTable, res.getString(R.string.DHColumnUrlName), trackingUrl, BasicGroupId, res.getString(R.string.DHBasicGroupName));
                }
            }
        }
        // A null status, or one equal to KDocumentNotExists, is replaced by 8 before the name
        // lookup.
        Integer status = document.getStatus();
        if (status == null || status.compareTo(DocumentStatus.KDocumentNotExists.getValue()) == 0) //Status musi być - w razie braku przypisujemy mu status domyślny
        {
            status = 8;
        }

        // The status row is added only when getStatusName returns a non-empty name for the
        // resolved value.
        if (DocumentStatus.getStatusName(status) != null && !Objects.equals(DocumentStatus.getStatusName(status), ""))
            createRow(dataTable, res.getString(R.string.DHColumnStatusName), DocumentStatus.getStatusName(status), BasicGroupId, res.getString(R.string.DHBasicGroupName));

        // Wz and Su replace the generic issue date label with their own; the date row below is
        // added for all document types.
        String DHColumnIssueDate = res.getString(R.string.DHColumnIssueDateName);
        switch (documentType){
            case Wz:
                DHColumnIssueDate = res.getString(R.string.IssueDateLabelWZ);
                break;
            case Su:
                DHColumnIssueDate = res.getString(R.string.IssueDateLabelSU);
                break;
            default:
                break;
        }

        createRow(dataTable, DHColumnIssueDate, ValueFormatter.formatDateValue(document.getIssueDate(), "DSD"), BasicGroupId, res.getString(R.string.DHBasicGroupName));

        // Issue place, payment form, payment date and contact rows are added only for Faktura,
        // Paragon and ZamowienieOdb, each with an empty value when its source is missing.
        if (documentType == DocumentType.Faktura || documentType == DocumentType.Paragon || documentType == DocumentType.ZamowienieOdb)
        {
            String miejsceWystawienia = document.getIssuePlace() == null ? "" : document.getIssuePlace();

            createRow(dataTable, res.getString(R.string.DHColumnIssuePlaceName), miejsceWystawienia, BasicGroupId, res.getString(R.string.DHBasicGroupName));

            // A missing payment form id becomes -1 for the cached lookup, which yields an empty
            // name if nothing matches.
            int paymentFormId = document.getPaymentFormId() == null ? -1 : document.getPaymentFormId();
            PaymentForm paymentForm = (PaymentForm) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.PaymentForm, paymentFormId);
            String paymentForma = paymentForm != null ? paymentForm.getName() : "";
            createRow(dataTable, res.getString(R.string.DHColumnPaymentFormName), paymentForma, BasicGroupId, res.getString(R.string.DHBasicGroupName));

            String paymentData_s = ValueFormatter.formatDateValue(document.getPaymentDate(), "DSD");
            createRow(dataTable, res.getString(R.string.DHColumnPaymentDateName), paymentData_s, BasicGroupId, res.getString(R.string.DHBasicGroupName));

            int contactId = document.getContactId() == null ? -1 : document.getContactId();
            CustomerContact customerContact = CustomerContact.find(contactId);
            // The contact is shown as last name, then first name, separated by a space.
            String contactName = customerContact != null ? customerContact.getLastName() + " " + customerContact.getFirstName() : "";
            createRow(dataTable, res.getString(R.string.DHColumnContactName), contactName, BasicGroupId, res.getString(R.string.DHBasicGroupName));
        }

        // The source document number is labelled as a source number for orders and as a trade
        // document for Wz and Su; other types show neither row.
        switch (documentType) {
            case ZamowienieDost:
            case ZamowienieOdb:
                if (document.getSourceDocNumber() != null && !Objects.equals(document.getSourceDocNumber(), ""))
                    createRow(dataTable, res.getString(R.string.DHColumnSourceDocNumberName), document.getSourceDocNumber(), BasicGroupId, res.getString(R.string.DHBasicGroupName));

                // The completion date row is skipped when formatting yields null or an empty
                // string.
                String completionDate = ValueFormatter.formatDateValue(document.getCompletionDate(), "DSD");
                if (completionDate != null && !Objects.equals(completionDate, ""))
                    createRow(dataTable, res.getString(R.string.DHColumnCompletionDateName), completionDate, BasicGroupId, res.getString(R.string.DHBasicGroupName));
                break;
            case Wz:
            case Su:
                if (document.getSourceDocNumber() != null && !Objects.equals(document.getSourceDocNumber(), ""))
                    createRow(dataTable, res.getString(R.string.DHColumnTradeDocumentName), document.getSourceDocNumber(), BasicGroupId, res.getString(R.string.DHBasicGroupName));
                break;
        }

        // The or-remarks row is skipped when empty or identical to the regular remarks, so the
        // same text is not shown twice.
        if (document.getOrRemarks() != null && !Objects.equals(document.getOrRemarks(), "") && !Objects.equals(document.getOrRemarks(), document.getRemarks()))
            createRow(dataTable, res.getString(R.string.orRemarksName), document.getOrRemarks(), BasicGroupId, res.getString(R.string.DHBasicGroupName));
        if (document.getRemarks() != null && !Objects.equals(document.getRemarks(), ""))
            createRow(dataTable, res.getString(R.string.DHColumnRemarksName), document.getRemarks(), BasicGroupId, res.getString(R.string.DHBasicGroupName));

        if (document.getTechRemarks() != null && !Objects.equals(document.getTechRemarks(), ""))
            createRow(dataTable, res.getString(R.string.techRemarks), document.getTechRemarks(), BasicGroupId, res.getString(R.string.DHBasicGroupName));

        // This order contact row is separate from the ZamowienieOdb contact row above, so a
        // ZamowienieOdb with a contact gets both rows.
        if (document.getContactId() != null && (document.getType() == DocumentType.ZamowienieDost.getValue() || document.getType() == DocumentType.ZamowienieOdb.getValue())) {
            String name = (new CustomerContactRepository(null)).getName(document.getContactId());

            createRow(dataTable, res.getString(R.string.ContactPerson2), name, BasicGroupId, res.getString(R.string.DHBasicGroupName));
        }

        // Offers show the same contact name under the OrderPerson label instead.
        if (document.getContactId() != null && document.getType() == DocumentType.Offer.getValue()) {
            String name = (new CustomerContactRepository(null)).getName(document.getContactId());

            createRow(dataTable, res.getString(R.string.OrderPerson), name, BasicGroupId, res.getString(R.string.DHBasicGroupName));
        }

        // One repository instance serves both thumbnail lookups; the boolean argument selects
        // which of the two signatures is read.
        AttributeValueBinarySignatureRepository bRep = new AttributeValueBinarySignatureRepository(null);

        byte[] imageBytes = bRep.getThumbnail(document.getDocumentId(), true);
        // The signature row is added when a file entity exists and is not Deleted, or when stored
        // thumbnail bytes exist and no file entity marks it Deleted; a Deleted file hides the row
        // even if bytes are stored.
        if ((document.getSignatureCustomerFile() != null && document.getSignatureCustomerFile().getState() != EntityState.Deleted) || (imageBytes != null && ((document.getSignatureCustomerFile() == null) || (document.getSignatureCustomerFile().getState() != EntityState.Deleted))))
            createRow(dataTable, res.getString(R.string.signText1), res.getString(R.string.zlozony), BasicGroupId, res.getString(R.string.DHBasicGroupName));

        // Same rule for the second signature, reusing imageBytes for the thumbnail read with
        // false.
        imageBytes = bRep.getThumbnail(document.getDocumentId(), false);
        if ((document.getSignatureUserFile() != null && document.getSignatureUserFile().getState() != EntityState.Deleted) || (imageBytes != null && ((document.getSignatureUserFile() == null) || (document.getSignatureUserFile().getState() != EntityState.Deleted))))
            createRow(dataTable, res.getString(R.string.signText2), res.getString(R.string.zlozony), BasicGroupId, res.getString(R.string.DHBasicGroupName));

        AttributeRepository attributeRepository = new AttributeRepository(null);
        // The card type for the attribute query comes from getCardByDocType, passed as its numeric
        // value converted to a string.
        List<Attribute> attributeList = attributeRepository.getAttributeListForCardType(String.valueOf(getCardByDocType(document.getType()).getValue()));
        List<AttributeValue> attributeValueList = document.getDocAttributeValueList();

        // If the card type defines no attributes but the document carries attribute values, the
        // document's own attribute list is used so those values can still be matched.
        if(attributeList != null && attributeList.isEmpty() && attributeValueList != null && !attributeValueList.isEmpty())
            attributeList = document.getAddAttrs();

        AttributeValueRepository attributeValueRepository;
        // Stored values are loaded only when the document holds none in memory; a non-null but
        // empty in-memory list is kept and not reloaded.
        if(attributeValueList == null) {
            attributeValueRepository = new AttributeValueRepository(null);
            attributeValueList = attributeValueRepository.getAttributeValueList(getCardByDocType(document.getType()), document.getDocumentId());
        }

        // Each attribute is matched to values by id in a nested loop; each matching value that is
        // non-empty becomes a row labelled with the attribute name.
        if(attributeList.size() > 0 && attributeValueList.size() > 0)
            for(Attribute attr : attributeList){
                for(AttributeValue attrValue : attributeValueList){
                    if(Objects.equals(attr.getAttributeId(), attrValue.getAttributeId())){
                        if(attrValue.getValue() != null && !attrValue.getValue().equals(""))
                            createRow(dataTable, attr.getName(), attrValue.getValue(), BasicGroupId, res.getString(R.string.DHBasicGroupName));
                    }
                }
            }

        // The finished table is wrapped and tagged with the caller's specification so it is
        // returned together with the requested data shape.
        Data data = new Data(dataTable);

        data.setSpecification(dataSpecification);
        return data;
    }

    /**
     * Maps a raw document type integer to the attribute card identifier; types not listed here,
     * including 0, fall through to None.
     */
    private AppCardIdentifier getCardByDocType(int type) {
        int FS = 1;
        int PZ = 3;
        int PW = 4;
        int WZ = 7;
        int MP = 18;
        int MW = 12;
        int REM = 11;
        int SU = 2;
        int ZD = 21;
        int ZO = 22;
        // The mapping groups FS and SU under DocTrade, PZ, PW and WZ under DocOrder, MP, MW and
        // REM under DocWarehouse, and ZD and ZO under DocFinanse, e.g. type 7 returns DocOrder.
        if (type == FS || type == SU) return AppCardIdentifier.DocTrade;
        if (type == PZ || type == PW || type == WZ) return AppCardIdentifier.DocOrder;
        if (type == MP || type == MW || type == REM) return AppCardIdentifier.DocWarehouse;
        if (type == ZD || type == ZO) return AppCardIdentifier.DocFinanse;
        return AppCardIdentifier.None;
    }

}
