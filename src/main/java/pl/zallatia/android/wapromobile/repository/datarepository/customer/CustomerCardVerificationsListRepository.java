/*
 * Builds the verification list for one customer card in two groups. The VAT group shows the VIES
 * status, the VAT number when one can be formed, and the last VIES check date. The GUS group is
 * added only when ParameterManager returns 1 for RegonCustomerIntegration and shows the GUS
 * status, action and dates. The customer comes from the entity data, and resources are captured
 * once in the constructor.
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

import java.util.Objects;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class CustomerCardVerificationsListRepository extends BaseListDbDataRepository {

    /**
     * Group ids paired with their group name resources in every createRow call.
     */
    private final int _vatGroupId = 1;
    private final int _gusGroupId = 2;

    private Resources res;

    public CustomerCardVerificationsListRepository(RepositoryIdentity identity) {
        setIdentity(identity);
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
        Entity masterEntity = new Entity(EntityType.Customer.getValue());
        Customer customer = (Customer) entityData.getFirstElement(masterEntity);
        // No customer means nothing to show, so a localized LibraryException is thrown.
        if (customer == null) {
            throw new LibraryException(res.getString(R.string.customerNoData));
        }

        DataTable dataTable = new DataTable();
        dataTable.loadColumns(createColumns());

        String viesStatus;
        // Only VIES status 1 counts as active; any other value shows the inactive text.
        viesStatus = customer.getViesStatus() == 1 ? res.getString(R.string.Active) : res.getString(R.string.NoActive);


        createRow(dataTable, res.getString(R.string._columnStatusVIESName), viesStatus, _vatGroupId, res.getString(R.string._vatGroupName));

        // The VAT number row needs both the country code and the NIP to be non-empty. Its value is
        // the country code, a space, then customer.getNipl().
        if (customer.getCountryCode() != null && !Objects.equals(customer.getCountryCode(), "") &&
                customer.getNip() != null && !Objects.equals(customer.getNip(), ""))
            createRow(dataTable, res.getString(R.string._columnNumberVATName), customer.getCountryCode() + " " + customer.getNipl(), _vatGroupId, res.getString(R.string._vatGroupName));


        String viesCheckDate;
        // A null or empty check date is replaced by the VIES no-data text, so this row is always
        // present.
        viesCheckDate = (customer.getViesCheckDate() != null && !Objects.equals(customer.getViesCheckDate(), "")) ? customer.getViesCheckDate() : res.getString(R.string.ViesNoData);
        createRow(dataTable, res.getString(R.string._columnAskDateName), viesCheckDate, _vatGroupId, res.getString(R.string._vatGroupName));


        // GUS rows appear only when ParameterManager.getInteger for RegonCustomerIntegration,
        // called with 1 as its second argument, returns 1.
        if (ParameterManager.getInteger(ParameterType.RegonCustomerIntegration, 1) == 1) {
            String gusAction = res.getString(R.string.NoData);

            String gusStatus;

            // Status mapping: 1 gives active, 2 gives record deleted, and every other value gives
            // no data. The second line overrides the first only for 2.
            gusStatus = customer.getGusStatus() == 1 ? res.getString(R.string.Active) : res.getString(R.string.NoData);
            gusStatus = customer.getGusStatus() == 2 ? res.getString(R.string.recordDeleted) : gusStatus;

            createRow(dataTable, res.getString(R.string._gusStatus), gusStatus, _gusGroupId, res.getString(R.string._gusGroupName));

            // Status 0 stops after the status row; any other status adds the action row and
            // whichever dates are non-empty.
            if (customer.getGusStatus() != 0) {
                // Action codes "U" and "A" each map to their own resource text; null or any other
                // code keeps the no-data text set above.
                gusAction = (customer.getGusAction() != null && Objects.equals(customer.getGusAction(), "U")) ? res.getString(R.string.Ustawiono) : gusAction;
                gusAction = (customer.getGusAction() != null && Objects.equals(customer.getGusAction(), "A")) ? res.getString(R.string.declinedByUser) : gusAction;

                createRow(dataTable, res.getString(R.string._gusAction), gusAction, _gusGroupId, res.getString(R.string._gusGroupName));

                if (customer.getGusCheckDate() != null && !Objects.equals(customer.getGusCheckDate(), ""))
                    createRow(dataTable, res.getString(R.string._gusInfoUpdated), customer.getGusCheckDate(), _gusGroupId, res.getString(R.string._gusGroupName));

                if (customer.getGusDateBegin() != null && !Objects.equals(customer.getGusDateBegin(), ""))
                    createRow(dataTable, res.getString(R.string._gusDateBegin), customer.getGusDateBegin(), _gusGroupId, res.getString(R.string._gusGroupName));

                if (customer.getGusDateEnd() != null && !Objects.equals(customer.getGusDateEnd(), ""))
                    createRow(dataTable, res.getString(R.string._gusDateEnd), customer.getGusDateEnd(), _gusGroupId, res.getString(R.string._gusGroupName));
            }

        }

        // Wraps the finished table and attaches the caller's specification.
        Data data = new Data(dataTable);
        data.setSpecification(dataSpecification);
        return data;
    }
}
