/*
 * Creates or edits a customer's contact person in a one-step wizard and stores it. onCreate reads
 * the contact and customer ids handed over through the application's container data for this
 * window. It then loads that contact or starts a new one for the customer, and builds the form
 * step bound to its properties. Pressing save goes through _saveClicked, which may first ask
 * whether this contact should replace the customer's current default. Every answer ends in save(),
 * which persists the contact, returns its id to the caller, bumps a per-day counter in shared
 * preferences and closes the activity.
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
import ZallaTia.Replication.DBExecutor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;

public class CustomerContactEditActivity extends BaseEditActivity {
	/**
	 * Used as the e-mail field's label as it stands, not taken from string resources like the
	 * other labels.
	 */
	private static final String EmailLabel = "E-mail";

	private Wizard _wizard;
	private Step _stepBaseInformation;
	private CustomerContact _customerContact;
	private SharedPreferences preferences;

	/**
	 * Created on the first prompt and reused on later save attempts; its message and both
	 * listeners are set again each time it is shown.
	 */
	private MessageDialog _dialogAskToChangeDefaultContact;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWindowTitle(getResources().getString(R.string.WizardTitle));
		initializeWizard();

		// Both ids stay null when nothing was handed over for this window.
		Integer customerId = null;
		Integer contactId = null;

		try {
			WaproMobileApplication app = (WaproMobileApplication)getApplication();
			EntityData prevWindowData = (EntityData)app.getContainerData(WindowType.CustomerContactEdit.getValue());
			
			if (prevWindowData != null) {
				Entity customerContactEntity = new Entity(EntityType.CustomerContact.getValue());
				contactId = (Integer)prevWindowData.getValue(customerContactEntity, "ContactId");
				customerId = (Integer)prevWindowData.getValue(customerContactEntity, "CustomerId");
			}
			
			// With no handed-over data, customerId becomes -1 and contactId stays null, so a new
			// contact is created for customer -1.
			if (customerId == null) {
				customerId = -1;
			}
			// A contact id means edit mode and the stored record is loaded; without one, a fresh
			// contact is attached to the customer id.
			if (contactId != null) {
				_customerContact = CustomerContact.find(contactId);
			} else {
				_customerContact = new CustomerContact();
				_customerContact.setCustomerId(customerId);
			}
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}

		// The step is built only after _customerContact is set, because each control binds to its
		// properties by name.
		try {
			_stepBaseInformation = createBaseInformationStep();
			_wizard.addControl(_stepBaseInformation, new ControlLayoutInfo(1, null));
			_wizard.afterInitialize();
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}

	/**
	 * Wraps the wizard in a full-screen vertical layout and makes that the content view. The
	 * listener fields passed in are already set, since field initializers run when the activity is
	 * constructed.
	 */
	private void initializeWizard() {
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		_wizard = new Wizard(this);

		Drawable imgCancel = ContextCompat.getDrawable(this, R.drawable.ico_cancel);

		_wizard.setMenuCancelIcon(imgCancel);
		_wizard.setOnSaveClicked(_saveClicked);
		_wizard.setOnEndClicked(_endClicked);

		linearLayout.addView(_wizard);
		setContentView(linearLayout);
	}

	/**
	 * The contact is persisted before the result is built. preferences is assigned here, and
	 * incrementCounter reads it, so the counter must only run after this point.
	 */
	private void save() throws Exception {
		_customerContact.persist();

		preferences = getSharedPreferences("AppData", MODE_PRIVATE);

		Intent intent = new Intent();
		// The caller gets the saved contact's id under "contactId". It is read once the write thread
		// has run persist(), so a new contact carries its stored id.
		DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
		intent.putExtra("contactId", _customerContact.getContactId());
		setResult(RESULT_OK, intent);

		// Counted after the result is set and just before the activity closes, so each completed
		// save counts once.
		incrementCounter();
		finish();
	}

	/**
	 * Formats today as yyyy-MM-dd in the default locale and compares it with the stored reset
	 * date. When the stored date is missing or differs, the count is set to 0 and the date to
	 * today, so the next increment writes 1.
	 */
	public void checkAndResetCounterIfNewDay() {
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
		String lastResetDate = preferences.getString("last_custcontact_reset_date", null);

		if (lastResetDate == null || !lastResetDate.equals(today)) {
			// Nowy dzień — zerujemy licznik
			preferences.edit().putInt("event_custcontact_count", 0).putString("last_custcontact_reset_date", today).apply();
		}
	}

	/**
	 * The reset check runs first, so the first save of a new day stores 1 rather than the previous
	 * day's total plus one.
	 */
	public void incrementCounter() {
		checkAndResetCounterIfNewDay();
		int current = preferences.getInt("event_custcontact_count", 0);
		preferences.edit().putInt("event_custcontact_count", current + 1).apply();
	}

	/**
	 * Fills the question with the current default contact's name. A null first or last name
	 * becomes empty, and a first name gets a trailing space before the last name.
	 */
	private void showAskToChangeDefaultContactDialog() throws Exception {
		if (_dialogAskToChangeDefaultContact == null) {
			_dialogAskToChangeDefaultContact = new MessageDialog();
		}

		CustomerContact firstDefaultContact = CustomerContact.GetFirstDefaultContact(_customerContact.getCustomerId());
		String firstNamePart = "";
		if (firstDefaultContact.getFirstName() != null) {
			firstNamePart = firstDefaultContact.getFirstName() + " ";
		}
		String dialogMessageTemplate = getResources().getString(R.string.AskToChangeDefaultContactQuestion);
		String dialogMessage = String.format(dialogMessageTemplate, firstNamePart
				+ (firstDefaultContact.getLastName() != null ? firstDefaultContact.getLastName() : ""));
		_dialogAskToChangeDefaultContact.createDialog(this, WaproDictionary.WarningDialogTitle,
				dialogMessage, R.drawable.toast_warning_ico);
		_dialogAskToChangeDefaultContact.setCancelButtonText(getResources().getString(R.string.NIE));
		_dialogAskToChangeDefaultContact.setActionButtonText(WaproDictionary.YesButtonText);

		// Yes keeps this contact marked as default and saves it.
		_dialogAskToChangeDefaultContact.setActionButtonListener(new OnClickListener() {
			@Override
			public boolean onClick(View v) throws Exception {
				save();
				return false;
			}
		});
		// No clears the default flag on this contact before saving, so the customer's existing
		// default contact remains.
		_dialogAskToChangeDefaultContact.setCancelButtonListener(new OnClickListener() {
			@Override
			public boolean onClick(View v) throws Exception {
				_customerContact.setisDefault(false);
				save();
				return false;
			}
		});
		_dialogAskToChangeDefaultContact.showDialog();
	}

	/**
	 * The question appears only when the customer already has a default contact and this contact
	 * is also marked default. In every other case the contact is saved directly.
	 */
	private OnSaveClicked _saveClicked = new OnSaveClicked() {
		@Override
		public void saveClicked() throws Exception {
			if (_customerContact.existDefaultContact()) {
				if (_customerContact.isDefault()) {
					showAskToChangeDefaultContactDialog();
				} else {
					save();
				}
			} else {
				save();
			}
		}
	};

	/**
	 * Closing the wizard does not save anything: it clears the wizard and finishes the activity
	 * without looking at wasSaved.
	 */
	private OnEndClicked _endClicked = new OnEndClicked() {
		@Override
		public void endClicked(boolean wasSaved) throws Exception {
			_wizard.clear();
			finish();
		}
	};

	/**
	 * Builds the single step: one group panel holding nine controls numbered 1 to 9, each bound to
	 * a _customerContact property by name. If adding a control fails, the error is reported and
	 * the step is still returned.
	 */
	private Step createBaseInformationStep() {
		Step step = WizardHelper.createStep(this, getResources().getString(
				R.string.StepBaseInformationTitle), getResources().getString(
				R.string.StepBaseInformationTitle));

		try {
			Panel pnlBasicInformations = WizardHelper.createGroupPanel(this);
			WizardHelper.addTextBoxControl(this, pnlBasicInformations, 1,
					_customerContact, "FirstName", getResources()
							.getString(R.string.FirstNameLabel), true, true, true);

			WizardHelper.addTextBoxControl(this, pnlBasicInformations, 2,
					_customerContact, "LastName", getResources()
							.getString(R.string.LastNameLabel), true, true, true);

			// positionStr and positionInt are parallel arrays: the label at index i stores value
			// i. For example, the employee text saves 2, so the two orders must stay in step.
			String[] positionStr = {
					getResources().getString(R.string.PositionManagerText),
					getResources().getString(R.string.PositionOwnerText),
					getResources().getString(R.string.PositionEmployeeText),
					getResources().getString(R.string.PositionSalesmanText) };
			Integer[] positionInt = { 0, 1, 2, 3 };

			WizardHelper.addComboBoxControl(this, pnlBasicInformations, 3, _customerContact,
					"Position", getResources().getString(R.string.PositionLabel),
					positionStr, positionInt, false, true);

			// The phone, cell phone and fax fields open the phone keyboard; the e-mail field uses
			// the e-mail keyboard.
			WizardHelper.addTextBoxControl(this, pnlBasicInformations, 4, _customerContact,
					"PhoneNo", getResources().getString(R.string.PhoneNoLabel),
					false, true, true).setKeyboardType(KeyboardType.Phone);

			WizardHelper.addTextBoxControl(this, pnlBasicInformations, 5, _customerContact,
					"CellPhoneNo", getResources().getString(R.string.CellPhoneNoLabel),
					false, true, true).setKeyboardType(KeyboardType.Phone);

			WizardHelper.addTextBoxControl(this, pnlBasicInformations, 6, _customerContact,
					"Fax", getResources().getString(R.string.FaxLabel), false,
					true, true).setKeyboardType(KeyboardType.Phone);

			WizardHelper.addTextBoxControl(this, pnlBasicInformations, 7, _customerContact,
					"Email", EmailLabel, false, true, false)
					.setKeyboardType(KeyboardType.Email);

			WizardHelper.addMultiLineTextBoxControl(this, pnlBasicInformations, 8, _customerContact,
					"Remarks",
					getResources().getString(R.string.RemarksLabel), 3, false);

			// The save flow reads this flag to decide whether to ask about replacing the
			// customer's default contact.
			WizardHelper.addCheckBoxControl(this, pnlBasicInformations, 9, _customerContact, "isDefault", getResources().getString(R.string.IsDefaultLabel));

			step.addControl(pnlBasicInformations,
					new ControlLayoutInfo(1, null));

		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
		return step;
	}
}
