/*
 * Builds the read-only detail list for one customer card from the customer found in the supplied
 * entity data. Each shown property becomes a row of a DataTable tagged with one of three groups:
 * basic, remarks or attributes. Classification and price group names come from the cached
 * dictionary. Linked customers (the JST customer and the VAT group representative) and stored
 * attributes are looked up through find calls and CustomerVatGroupRepository. Attribute rows are
 * filtered one by one by the access check in canShowItem, and the table is returned wrapped in
 * Data with the caller's specification.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.customer;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import android.content.res.Resources;

import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.control.AttributeListClickAction;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.CustomerAttributes;
import pl.zallatia.android.wapromobile.entity.customer.CustomerVatGroup;
import pl.zallatia.android.wapromobile.entity.dictionary.CustomerClassification;
import pl.zallatia.android.wapromobile.entity.dictionary.CustomerGroup;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.customer.CustomerVatGroupRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class CustomerCardDetailListRepository extends BaseListDbDataRepository {

    /**
     * Captions for the three identifier rows are literal strings, while every other caption comes
     * from string resources.
     */
    private final static String ColumnNipName = "NIP";
    private final static String ColumnPeselName = "PESEL";
    private final static String ColumnRegonName = "REGON";
    /**
     * Display values for the tax payer row: getData picks NIP only when the tax payer code is 1,
     * and PESEL for any other value, including null.
     */
    private final static String TaxPayerNipValue = "NIP";
    private final static String TaxPayerPeselValue = "PESEL";

    /**
     * Group ids passed to createRow so that rows are clustered; each call pairs an id with its
     * matching group name resource.
     */
    private final static int _basicGroupId = 1;
    private final static int _remarksGroupId = 2;
    private final static int _attributesGroupId = 3;


    public CustomerCardDetailListRepository(RepositoryIdentity identity) {
        setIdentity(identity);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification) throws Exception {
        // Delegates with null sort and filter managers, so both overloads build the same rows.
        return getData(clientRequestInfo, entityData, dataSpecification, null, null);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification,
                         SortManager sortManager, FilterManager filterManager) throws Exception {
        // Two lookup keys: the customer entity, which must be present, and the attributes entity,
        // which is optional and read near the end.
        Entity masterEntity = new Entity(EntityType.Customer.getValue());
        Entity entity = new Entity(EntityType.CustomerAttributes.getValue());
        Customer customer = (Customer) entityData.getFirstElement(masterEntity);
        // Without a customer there is nothing to show, so a localized LibraryException is thrown
        // before any table is built.
        if (customer == null) {
            throw new LibraryException(Application.getInstance().getApplication().getResources().getString(R.string.customerNoData));
        }

        DataTable dataTable = new DataTable();
        dataTable.loadColumns(createColumns());
        Resources _res = Application.getInstance().getApplication().getResources();
        String classificationName = null;

        // Classification is optional: a null id, or an id missing from the dictionary, leaves
        // classificationName null, but its row is still added.
        Integer classificationId;
        classificationId = customer.getClassificationId();
        if (classificationId != null) {
            CustomerClassification customerClassification = (CustomerClassification) CachedDictionaryManager.getInstance().
                    getDictionaryElement(EntityType.CustomerClassification, classificationId);
            if (customerClassification != null) {
                classificationName = customerClassification.getName();
            }
        }

        // Unlike the classification id, the group id goes to the dictionary without a null check;
        // a missing entry yields a null price group name.
        CustomerGroup customerGroup = (CustomerGroup) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.CustomerGroup, customer.getGroupId());
        String priceGroupName = customerGroup != null ? customerGroup.getName() : null;

        // Joins the two flags into one text: recipient only gives the recipient label, supplier
        // only gives the supplier label, and both give "recipient, supplier". The separator is
        // added only when text is already present, so neither flag leaves an empty string.
        String isRecipient = "";
        if (customer.isRecipient()) {
            isRecipient = _res.getString(R.string.RecipientValue);
        }
        if (customer.isSupplier()) {
            isRecipient += (isRecipient.length() > 0 ? ", " : "") + _res.getString(R.string.SupplierValue);
        }

        // A null tax payer code is treated as 0, which falls into the PESEL branch.
        int taxPayer = customer.getTaxPayer() != null ? customer.getTaxPayer() : 0;
        String taxPayerValue;
        if (taxPayer == 1) {
            taxPayerValue = TaxPayerNipValue;
        } else {
            taxPayerValue = TaxPayerPeselValue;
        }

        // inPromotion is built from isShowWarning and goes into the remarks group under the
        // show-warning caption; inPromotionValue goes into the basic group.
        String inPromotion = (customer.isShowWarning() ? _res.getString(R.string.TAK) : _res.getString(R.string.NIE));
        String inPromotionValue = (customer.isInPromotion() ? _res.getString(R.string.TAK) : _res.getString(R.string.NIE));

        // Rows are appended in this order: basic group first, then remarks, then attributes. Most
        // basic rows are added even when their value is null.
        createRow(dataTable, _res.getString(R.string.ColumnFullNameName), customer.getFullName(), _basicGroupId, _res.getString(R.string._basicGroupName));
        createRow(dataTable, _res.getString(R.string.ColumnClassificationNameName), classificationName, _basicGroupId, _res.getString(R.string._basicGroupName));
        createRow(dataTable, _res.getString(R.string.ColumnPriceGroupName), priceGroupName, _basicGroupId, _res.getString(R.string._basicGroupName));
        createRow(dataTable, ColumnNipName, customer.getNip(), _basicGroupId, _res.getString(R.string._basicGroupName));
        createRow(dataTable, ColumnPeselName, customer.getPesel(), _basicGroupId, _res.getString(R.string._basicGroupName));
        createRow(dataTable, ColumnRegonName, customer.getRegon(), _basicGroupId, _res.getString(R.string._basicGroupName));
        // The country code row is the exception and is added only when a code is set.
        if (customer.getCountryCode() != null)
            createRow(dataTable, _res.getString(R.string.ColumnCountryCodeName), customer.getCountryCode(), _basicGroupId, _res.getString(R.string._basicGroupName));

        createRow(dataTable, _res.getString(R.string.ColumnRecipientSupplierName), isRecipient, _basicGroupId, _res.getString(R.string._basicGroupName));
        createRow(dataTable, _res.getString(R.string.ColumnTaxPayerName), taxPayerValue, _basicGroupId, _res.getString(R.string._basicGroupName));
        createRow(dataTable, _res.getString(R.string.ColumnSystemName), customer.getSystemId(), _basicGroupId, _res.getString(R.string._basicGroupName));
        createRow(dataTable, _res.getString(R.string.ColumnInPromotion), inPromotionValue, _basicGroupId, _res.getString(R.string._basicGroupName));

        Integer idCustomerJst;
        idCustomerJst = customer.getIdCustomerJst();
        // When the customer links to another customer by this id, that customer's name is shown.
        // If the linked record is not found, the row is still added with a null value.
        if (idCustomerJst != null) {
            Customer jstCustomer = Customer.find(idCustomerJst);
            String jstCustomerName = jstCustomer != null ? jstCustomer.getName() : null;
            createRow(dataTable, _res.getString(R.string.ColumnCustomerJstName), jstCustomerName, _basicGroupId, _res.getString(R.string._basicGroupName));
        }
        
        // 企业销收增值税分组
        if (Boolean.TRUE.equals(customer.getIsVatGroup())){
            createRow(dataTable, _res.getString(R.string.IsVatGroupLabel), _res.getString(R.string.TAK), _basicGroupId, _res.getString(R.string._basicGroupName));
        }
        // Only the first VAT group entry returned for the customer is used; its group id is
        // resolved as a customer and that customer's name is shown. No row is added if the list is
        // empty, the id is null or the customer is not found.
        Integer customerId = customer.getCustomerId();
        if (customerId != null){
            List<CustomerVatGroup> customerVatGroupList = new CustomerVatGroupRepository(null).getCustomerVatGroupList(customerId);
            if(!customerVatGroupList.isEmpty()){
                Integer groupId = customerVatGroupList.get(0).getCustomerGroupId();
                if (groupId!=null){
                    Customer customerVatGroup = Customer.find(groupId);
                    if (customerVatGroup!=null)
                    {
                        createRow(dataTable, _res.getString(R.string.CustomerVatGroupRepLabel), customerVatGroup.getName(), _basicGroupId, _res.getString(R.string._basicGroupName));
                    }
                }
            }
        }

        // Remarks group: distinguishing feature, remarks, show-warning flag and warning text.
        createRow(dataTable, _res.getString(R.string.ColumnDistinguishFeatName), customer.getDistinguishFeat(), _remarksGroupId, _res.getString(R.string._remarksGroupName));
        createRow(dataTable, _res.getString(R.string.ColumnRemarksName), customer.getRemarks(), _remarksGroupId, _res.getString(R.string._remarksGroupName));
        createRow(dataTable, _res.getString(R.string.ColumnShowWarningName), inPromotion, _remarksGroupId, _res.getString(R.string._remarksGroupName));
        createRow(dataTable, _res.getString(R.string.ColumnWarningName), customer.getWarning(), _remarksGroupId, _res.getString(R.string._remarksGroupName));

        // Attributes already supplied in the entity data take precedence; only when they are
        // absent are they loaded by customer id.
        CustomerAttributes customerAttribute = (CustomerAttributes) entityData.getFirstElement(entity);
        if (customerAttribute == null) {
            if (customer.getCustomerId() != null) {
                customerAttribute = CustomerAttributes.find(customer.getCustomerId());
            }
        }

        if (customerAttribute != null) {
            // Each attribute slot is shown only if its sequence number passes canShowItem. A null
            // name falls back to the "field" resource text followed by the sequence, so sequence 4
            // gives that text with 4 appended.
            for (int i = 0; i < customerAttribute.getSize(); i++) {
                if (canShowItem(customerAttribute.getSequence(i))) {
                    String caption = customerAttribute.getName(i);
                    String field = customerAttribute.getValue(i);
                    if (caption == null) {
                        caption = _res.getString(R.string.field) + customerAttribute.getSequence(i);
                    }
                    // Non-empty hyperlink values use the longer createRow overload, with the
                    // ShowUrlWithoutCheck action and the value itself as the action argument.
                    // Empty values and other attribute types become plain rows.
                    if (field != null && field.length() > 0 && customerAttribute.getAttributeType(i) == AttributeType.Hyperlink) {
                        createRow(dataTable, caption, field, _attributesGroupId, _res.getString(R.string._attributesGroupName), -1, AttributeListClickAction.ShowUrlWithoutCheck, field);
                    } else {
                        createRow(dataTable, caption, field, _attributesGroupId, _res.getString(R.string._attributesGroupName));
                    }
                }
            }
        }
        // Wraps the finished table and attaches the caller's specification.
        Data data = new Data(dataTable);
        data.setSpecification(dataSpecification);
        return data;
    }

    /**
     * Only sequences 1 to 10 can pass. Each maps to access code sequence + 100, so sequence 1
     * checks code 101 and sequence 10 checks code 110, tested for the KOdczyt range. A new
     * AccessDefinitionRepository is created on every call, once per attribute.
     */
    private boolean canShowItem(int index) throws Exception {
        if (index < 1 || index > 10) {
            return false;
        }
        AccessCode accessCode = AccessCode.getType(index + 100);
        AccessRange accessRange = AccessRange.KOdczyt;
        return new AccessDefinitionRepository(null).CheckAccessDefinition(accessCode, accessRange, null, null);
    }
}
