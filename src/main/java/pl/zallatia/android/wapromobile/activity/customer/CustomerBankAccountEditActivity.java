/*
 * Creates or edits a customer bank account in a one-step wizard. onCreate reads AccountId and
 * CustomerId from the container data: with an account id the account is loaded, otherwise a new
 * one is made for the customer id. The step binds text boxes and a default checkbox to the
 * account's properties. Saving persists the account and closes the window. If the account is
 * marked default while a default bank already exists, a dialog asks first, and answering no clears
 * the flag before saving. Ending the wizard clears it and closes without saving.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.KeyboardType;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.Wizard;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.CustomerBankAccount;

public class CustomerBankAccountEditActivity extends BaseEditActivity {
    private Wizard _wizard;
    private CustomerBankAccount _customerBankAccount;
    private MessageDialog _dialogAskToChangeDefaultContact;

    /**
     * The question is asked only when a default bank exists and this account is also marked
     * default; otherwise the account is saved at once.
     */
    private OnSaveClicked _saveClicked = new OnSaveClicked() {
        @Override
        public void saveClicked() throws Exception {
            if (_customerBankAccount.getDefaultBank() != null && _customerBankAccount.isDefault())
                showAskToChangeDefaultBankDialog();
            else
                save();
        }
    };
    /**
     * Leaves without calling persist, so edits bound into the account object are not saved.
     */
    private OnEndClicked _endClicked = new OnEndClicked() {
        @Override
        public void endClicked(boolean b) {
            _wizard.clear();
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowTitle(getResources().getString(R.string.WizardTitleBank));

        // The wizard and content view are set up before loading, so they exist even when loading
        // fails and the activity finishes.
        initializeWizard();

        Integer customerId = null;
        Integer accountId = null;

        try {
            EntityData entityData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.CustomerBankAccountEdit.getValue());

            if (entityData != null) {
                Entity entity = new Entity(EntityType.CustomerBankAccount.getValue());
                accountId = (Integer) entityData.getValue(entity, "AccountId");
                customerId = (Integer) entityData.getValue(entity, "CustomerId");
            }

            // No account id means create mode: the new account takes the customer id, which is
            // itself null when no container data was passed.
            if (accountId != null)
                _customerBankAccount = CustomerBankAccount.find(accountId);
            else {
                _customerBankAccount = new CustomerBankAccount();
                _customerBankAccount.setCustomerId(customerId);
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
            finish();
            return;
        }

        try {
            Step baseInformationStep = createBaseInformationStep();
            _wizard.addControl(baseInformationStep, new ControlLayoutInfo(1, null));
            _wizard.afterInitialize();
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    private void initializeWizard() {
        LinearLayout wrapper = new LinearLayout(this);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        _wizard = new Wizard(this);
        _wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));
        _wizard.setOnSaveClicked(_saveClicked);
        _wizard.setOnEndClicked(_endClicked);

        wrapper.addView(_wizard);
        this.setContentView(wrapper);
    }

    /**
     * The dialog object is created once and reused on later save clicks; its text and listeners
     * are set again each time.
     */
    private void showAskToChangeDefaultBankDialog() throws Exception {
        if (_dialogAskToChangeDefaultContact == null)
            _dialogAskToChangeDefaultContact = new MessageDialog();

        CustomerBankAccount oldDefaultBankAccount = _customerBankAccount.getDefaultBank();

        String bankAccountName = "";

        // Builds the previous default's display name from its bank name and bank number: name X
        // with number 123 gives "X 123", a null name gives "123", and both null give an empty
        // string.
        bankAccountName = oldDefaultBankAccount.getBankName() == null ? bankAccountName : oldDefaultBankAccount.getBankName() + " ";
        bankAccountName += oldDefaultBankAccount.getBankNumber() != null ? oldDefaultBankAccount.getBankNumber() : "";

        // Passed as String.format's varargs array, so the single name fills the first placeholder
        // of the AskToChangeDefaultBankQuestion text.
        Object[] originalCustomerName = {bankAccountName};

        _dialogAskToChangeDefaultContact.createDialog(this, WaproDictionary.WarningDialogTitle, String.format(getResources().getString(R.string.AskToChangeDefaultBankQuestion), originalCustomerName), R.drawable.toast_warning_ico);
        _dialogAskToChangeDefaultContact.setCancelButtonText(getResources().getString(R.string.NIE));
        _dialogAskToChangeDefaultContact.setActionButtonText(WaproDictionary.YesButtonText);
        // The action button keeps this account marked default and saves it.
        _dialogAskToChangeDefaultContact.setActionButtonListener(new OnClickListener() {

            @Override
            public boolean onClick(View v) throws Exception {
                save();
                return false;
            }
        });

        _dialogAskToChangeDefaultContact.setCancelButtonListener(new OnClickListener() {
            @Override
            public boolean onClick(View v) throws Exception {
                // The cancel button clears this account's default flag and then saves it as
                // non-default.
                _customerBankAccount.setisDefault(false);
                save();
                return false;
            }
        });

        _dialogAskToChangeDefaultContact.showDialog();
    }

    /**
     * Every save path ends here: the direct save and both dialog buttons.
     */
    private void save() throws Exception {
        _customerBankAccount.persist();
        finish();
    }

    private Step createBaseInformationStep() {
        Step baseInformationStep = WizardHelper.createStep(this, getResources().getString(R.string.StepBaseInformationTitleBank), getResources().getString(R.string.StepBaseInformationTitle));

        try {
            Panel basePanel = WizardHelper.createGroupPanel(this);
            WizardHelper.addTextBoxControl(this, basePanel, 1, _customerBankAccount, "BankName", getResources().getString(R.string.BankNameLabel), true, true, true);
            // The account number field opens with a numeric keyboard.
            WizardHelper.addTextBoxControl(this, basePanel, 2, _customerBankAccount, "AccountNumber", getResources().getString(R.string.AccountNumberLabel), true, true, true).setKeyboardType(KeyboardType.Numeric);
            WizardHelper.addTextBoxControl(this, basePanel, 3, _customerBankAccount, "BankNumber", getResources().getString(R.string.BankNumberLabel), false, true, true);
            WizardHelper.addMultiLineTextBoxControl(this, basePanel, 4, _customerBankAccount, "Description", this.getResources().getString(R.string.DescriptionLabel), 3, false);
            // Bound to the isDefault property, which saveClicked reads through isDefault() to
            // decide whether to ask.
            WizardHelper.addCheckBoxControl(this, basePanel, 5, _customerBankAccount, "isDefault", getResources().getString(R.string.IsDefaultLabelBank));
            baseInformationStep.addControl(basePanel, new ControlLayoutInfo(1, null));
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
        return baseInformationStep;
    }

}
