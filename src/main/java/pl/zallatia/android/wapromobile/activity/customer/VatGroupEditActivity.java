/*
 * Activity that links a customer to a VAT group through a one-step wizard. onCreate reads the
 * customer id from the application's container data for this window, builds the wizard, and then
 * adds the step made by createBaseStep, whose combo box and date pickers bind to a fresh
 * CustomerVatGroup. Two checkbox listeners copy their state into the _isRoleChecked and
 * _hasDateEnd flags, which the save callback reads when it fills in the entity before passing it
 * to CustomerVatGroupRepository.modify. A successful save ends the activity with RESULT_OK;
 * cancelling clears the wizard and ends it without setting a result.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.DatePicker.DatePickerView;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.Wizard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.util.Date;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.CustomerVatGroup;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.customer.CustomerVatGroupRepository;

public class VatGroupEditActivity extends BaseEditActivity {

    private Context _context;
    private ComboBox _vatGroupCombo;
    private CheckBox _checkBoxRole;
    private CheckBox _checkBoxHasDateEnd;
    private DatePickerView _dateFromPicker;
    private DatePickerView _dateToPicker;

    private CustomerVatGroup _customerVatGroup;

    /**
     * Stays 0 when the container data or its CustomerId value is missing; it is written to the
     * saved entity and also passed to the group combo box as a filter value.
     */
    private int _customerId;

    /**
     * Written only by the checkbox listeners, because the save callback reads these flags rather
     * than the checkboxes themselves.
     */
    private boolean _isRoleChecked = false;
    private boolean _hasDateEnd = false;

    private Step _stepBaseInformation;
    private final static String StepBaseInformationTitle = "Dane podstawowe";

    private Wizard _wizard;

    /**
     * Checks in order that a group is selected and that a start date is set, showing a dialog and
     * returning without saving on the first gap; the picker bound to DateFrom writes into the
     * entity, so the getter reflects the user's edit.
     */
    private final OnSaveClicked _saveClicked = () -> {
        try {


            Object value = _vatGroupCombo.getSelectedValue();

            if (value == null){

                showMessageDialog("Wystąpił problem", "Wybierz grupę VAT");
                return;
            }

            if (_customerVatGroup.getDateFrom() == null) {
                showMessageDialog("Wystąpił problem", "Podaj datę początkową");
                return;
            }

            _customerVatGroup.setCustomerId(_customerId);
            // The selected value is cast to Integer, so the combo must hold integer group ids.
            _customerVatGroup.setCustomerGroupId((Integer)value);
            _customerVatGroup.setType("k");

            // Role is stored as 1 when the representative checkbox is ticked, otherwise 0.
            _customerVatGroup.setRole(_isRoleChecked ? 1 : 0);

            // The DateTo picker stays bound to the entity, so a date picked before unticking the
            // checkbox would still be saved unless it is cleared here.
            if (!_hasDateEnd){
                _customerVatGroup.setDateTo(null);
            }

            CustomerVatGroupRepository repositoryCustomerVat = new CustomerVatGroupRepository(null);

            repositoryCustomerVat.modify(_customerVatGroup);

            // Reached only if modify did not throw; an exception goes to ExceptionHandler and
            // leaves the activity open.
            finish(true);

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    };

    private final OnEndClicked _endClicked = isDirty -> {

        _wizard.clear();
        finish();

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _context = this;

        // A failure while reading the customer id is swallowed, leaving _customerId at 0 while the
        // wizard is still built below.
        try {

            setWindowTitle("Dodaj powiązanie z grupą VAT");
            _customerVatGroup = new CustomerVatGroup();

            WaproMobileApplication application = (WaproMobileApplication)getApplication();
            EntityData data = (EntityData)application.getContainerData(WindowType.VatGroupEdit.getValue());

            if (data != null) {

                Entity customerEntity = new Entity(EntityType.Customer.getValue());

                Integer customerId = (Integer)data.getValue(customerEntity, "CustomerId");
                if (customerId != null) {
                    this._customerId = customerId;
                }
            }
        } catch (Exception ex) {

        }


        this.initializeWizard();

        try {

            this._stepBaseInformation = this.createBaseStep();

            _wizard.addControl(_stepBaseInformation, new ControlLayoutInfo(1, null));
            _wizard.afterInitialize();
            _wizard.requestFocus();

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    private void initializeWizard() {

        LinearLayout mf = new LinearLayout(this);
        mf.setOrientation(LinearLayout.VERTICAL);
        mf.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        this._wizard = new Wizard(this);
        this._wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));

        this._wizard.setOnSaveClicked(this._saveClicked);
        this._wizard.setOnEndClicked(this._endClicked);
        mf.addView(this._wizard);

        this.setContentView(mf);
    }

    /**
     * The caller gets RESULT_OK with an empty Intent only when done is true; otherwise the
     * activity closes with its default result.
     */
    public void finish(boolean done) {
        if (done)
            setResult(RESULT_OK, new Intent());

        finish();
    }

    private Step createBaseStep() {
        Step step = WizardHelper.createStep(this, StepBaseInformationTitle, StepBaseInformationTitle);

        try {
            Panel panelPage = WizardHelper.createPagePanel(this);
            Panel mainPanel = WizardHelper.createGroupPanel(this);

            int layoutIndex = 1;

            // Carries the customer id into the combo box as a filter value, under the same entity
            // and key that onCreate reads.
            EntityData data = new EntityData();

            data.setValue(new Entity(EntityType.Customer.getValue()), "CustomerId",
                    _customerId);

            this._vatGroupCombo = WizardHelper.addRepositoryComboBoxControl(this, mainPanel,
                    layoutIndex++, this._customerVatGroup, "CustomerGroupId",
                    RepositoryType.CustomerVatGroupList, "Grupa VAT", "Name", "CustomerId",
                    true, data, true);

            // Today's date is put on the entity before the picker is bound, so the picker opens
            // preset and the DateFrom check on save passes unless the user clears it.
            this._customerVatGroup.setDateFrom(new Date());

            this._dateFromPicker = WizardHelper.addDatePickerViewControl(this, mainPanel,
                    layoutIndex++, this._customerVatGroup, "DateFrom", "Data początkowa", true
                    ,true);

            this._checkBoxRole = WizardHelper.addAdditionalCheckBoxControl(this, mainPanel,
                    layoutIndex++, "Przedstawiciel grupy VAT");

            this._checkBoxRole.setOnCheckedChangeListener((buttonView, isChecked) -> {
                _isRoleChecked = isChecked;
            });

            this._checkBoxHasDateEnd = WizardHelper.addAdditionalCheckBoxControl(this, mainPanel,
                    layoutIndex++, "Podaj datę końcową");

            this._dateToPicker = WizardHelper.addDatePickerViewControl(this, mainPanel,
                    layoutIndex++, this._customerVatGroup, "DateTo", "Data końcowa", false,
                    false);


            // Keeps the end-date picker's enabled state and _hasDateEnd in step with this
            // checkbox.
            this._checkBoxHasDateEnd.setOnCheckedChangeListener((buttonView, isChecked) -> {
                _hasDateEnd = isChecked;
                _dateToPicker.setEnabled(isChecked);
            });

            panelPage.addControl(mainPanel, new ControlLayoutInfo(1, null));

            step.addControl(panelPage, new ControlLayoutInfo(1, null));
        }
        catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

        return step;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
