/*
 * Builds the sales-related list for one customer card as a DataTable with a single group. It
 * covers payer, default payment form, payment terms, default discount, data agreement, KSeF dates,
 * a set of optional yes/no flags and three coded values mapped through string arrays. The customer
 * comes from the entity data, the payer is resolved through Customer.find and the payment form
 * through the cached dictionary. Resources are captured once in the constructor and reused for
 * every caption. Optional rows are added only when their source value is non-null.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.customer;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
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

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.PaymentForm;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class CustomerCardSaleListRepository extends BaseListDbDataRepository {

    /**
     * Application resources captured at construction and used for all captions and translated
     * values in getData.
     */
    private Resources res;
    /**
     * Every row is placed in this single group; the field is never reassigned.
     */
    private int _groupId = 1;

    public CustomerCardSaleListRepository(RepositoryIdentity identity) {
        this.setIdentity(identity);
        res = Application.getInstance().getApplication().getResources();
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification) throws Exception {
        // Delegates with null sort and filter managers, so both overloads build the same rows.
        return getData(clientRequestInfo, entityData, dataSpecification, null, null);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification,
                         SortManager sortManager, FilterManager filterManager) throws Exception {
        DataTable dataTable = new DataTable();
        dataTable.loadColumns(createColumns());

        Entity masterEntity = new Entity(EntityType.Customer.getValue());
        Customer customer = (Customer) entityData.getFirstElement(masterEntity);
        // No customer means nothing to show, so a localized LibraryException is thrown.
        if (customer == null) {
            throw new LibraryException(res.getString(R.string.customerNoData));
        }
        String payerFullName = null;

        // With a payer id, the payer's name is shown, or null if that customer is not found.
        // Without one, the customer's own name is shown as payer.
        if (customer.getPayerId() != null) {
            Customer payer = Customer.find(customer.getPayerId());
            payerFullName = (payer != null ? payer.getName() : null);
        } else {
            payerFullName = customer.getName();
        }

        String defPaymentForm = null;
        Integer defPaymentFormId;
        defPaymentFormId = customer.getDefPaymentFormId();
        // Payment form is optional: a null id or a missing dictionary entry leaves the row value
        // null, but the row is still added.
        if (defPaymentFormId != null) {
            PaymentForm paymentForm = (PaymentForm) CachedDictionaryManager.getInstance()
                    .getDictionaryElement(EntityType.PaymentForm, defPaymentFormId);
            if (paymentForm != null) {
                defPaymentForm = paymentForm.getName();
            }
        }

        // A null default discount is shown as 0, formatted with the "C" pattern of ValueFormatter.
        double defDiscountDoubleValue = customer.getDefDiscount() == null ? 0 : customer.getDefDiscount().doubleValue();
        String defDiscountValue = ValueFormatter.formatDoubleValue(defDiscountDoubleValue, "C");
        // Uses the WaproDictionary button texts, unlike the flag rows below, which use the Yes and
        // No string resources.
        String persDataAgreement = customer.isPersDataAgreement() ? WaproDictionary.YesButtonText : WaproDictionary.NoButtonText;

        createRow(dataTable, res.getString(R.string.ColumnPayerName), payerFullName, _groupId, res.getString(R.string._groupName));
        createRow(dataTable, res.getString(R.string.ColumnPaymentFormName), defPaymentForm, _groupId, res.getString(R.string._groupName));
        createRow(dataTable, res.getString(R.string.ColumnTermReceivablesName), customer.getTermReceivables(), _groupId, res.getString(R.string._groupName));
        createRow(dataTable, res.getString(R.string.ColumnTermLiabilitiesName), customer.getTermLiabilities(), _groupId, res.getString(R.string._groupName));
        createRow(dataTable, res.getString(R.string.ColumnDefDiscountName), defDiscountValue, _groupId, res.getString(R.string._groupName));

        createRow(dataTable, res.getString(R.string.ColumnCustomerDataAgreementName), persDataAgreement, _groupId, res.getString(R.string._groupName));
        // Each KSeF date row is added only when its date is set, formatted with the "DS" pattern.
        if (customer.getDateSendKSeF() != null) {
            createRow(dataTable, res.getString(R.string.DateSendKSeFLabel), ValueFormatter.formatDateValue(customer.getDateSendKSeF(), "DS"), _groupId, res.getString(R.string._groupName));
        }
        if (customer.getDateReceiveKSeF() != null) {
            createRow(dataTable, res.getString(R.string.DateReceiveKSeFLabel), ValueFormatter.formatDateValue(customer.getDateReceiveKSeF(), "DS"), _groupId, res.getString(R.string._groupName));
        }

        // Each nullable Boolean flag adds a Yes/No row only when set; null hides the row, so false
        // and missing stay distinguishable.
        if (customer.getStopSendingNotifications() != null) {
            createRow(dataTable, res.getString(R.string.StopSendingNotifications), customer.getStopSendingNotifications() ? res.getString(R.string.Yes) : res.getString(R.string.No), _groupId, res.getString(R.string._groupName));
        }
        if (customer.getCollectivePayments() != null) {
            createRow(dataTable, res.getString(R.string.CollectivePayments), customer.getCollectivePayments() ? res.getString(R.string.Yes) : res.getString(R.string.No), _groupId, res.getString(R.string._groupName));
        }
        if (customer.getInternal() != null) {
            createRow(dataTable, res.getString(R.string.Internal), customer.getInternal() ? res.getString(R.string.Yes) : res.getString(R.string.No), _groupId, res.getString(R.string._groupName));
        }
        if (customer.getCostCustomer() != null) {
            createRow(dataTable, res.getString(R.string.CostCustomer), customer.getCostCustomer() ? res.getString(R.string.Yes) :res.getString(R.string.No), _groupId, res.getString(R.string._groupName));
        }
        if (customer.getSugarTaxPayer() != null) {
            createRow(dataTable, res.getString(R.string.SugarTaxPayer), customer.getSugarTaxPayer() ? res.getString(R.string.Yes) : res.getString(R.string.No), _groupId, res.getString(R.string._groupName));
        }
        if (customer.getProducerGPSR() != null) {
            createRow(dataTable, res.getString(R.string.ProducerGPSR), customer.getProducerGPSR() ? res.getString(R.string.Yes) :  res.getString(R.string.No), _groupId, res.getString(R.string._groupName));
        }
        if (customer.getImporterGPSR() != null) {
            createRow(dataTable, res.getString(R.string.ImporterGPSR), customer.getImporterGPSR() ? res.getString(R.string.Yes) :  res.getString(R.string.No), _groupId, res.getString(R.string._groupName));
        }
        // The stored integer is used as an index into the options array. Out-of-range values such
        // as -1, or a value equal to the array length, add no row instead of throwing.
        if (customer.getSplitPayment() != null) {
            String[] array = res.getStringArray(R.array.SplitPaymentOptions);
            int index = customer.getSplitPayment();
            if (index >= 0 && index < array.length) {
                createRow(dataTable, res.getString(R.string.SplitPaymentLabel), array[index], _groupId, res.getString(R.string._groupName));
            }
        }
        // Same index-into-array mapping as split payment, using the excise data options.
        if (customer.getExciseData() != null) {
            String[] array = res.getStringArray(R.array.ExciseDataOptions);
            int index = customer.getExciseData();
            if (index >= 0 && index < array.length) {
                createRow(dataTable, res.getString(R.string.ExciseDataLabel), array[index], _groupId, res.getString(R.string._groupName));
            }
        }
        // Same mapping for the email KSeF options; an unset value or an out-of-range index adds no
        // row.
        if (customer.getEmailKsef() != null) {
            String[] array = res.getStringArray(R.array.EmailKsefOptions);
            int index = customer.getEmailKsef();
            if (index >= 0 && index < array.length) {
                createRow(dataTable, res.getString(R.string.EmailKsefLabel), array[index], _groupId, res.getString(R.string._groupName));
            }
        }

        // Wraps the finished table and attaches the caller's specification.
        Data data = new Data(dataTable);
        data.setSpecification(dataSpecification);
        return data;
    }
}
