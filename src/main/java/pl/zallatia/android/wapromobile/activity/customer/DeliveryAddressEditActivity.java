/*
 * Creates or edits one delivery address through a one-step wizard whose controls are bound to a
 * DeliveryAddress entity. onCreate builds the wizard first, then reads the entity data the
 * application stored for the DeliveryAddressEdit window type. From it, it either loads an existing
 * address by id or makes a new one for the given customer, keeping a fallback address when there
 * is no customer. Only after that does it build the step, because every control is bound to
 * _deliveryAddress. Saving checks uniqueness, then a clash with another default address, then
 * persists, returns the id in the result intent, sets a preference flag and finishes.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.KeyboardType;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.Wizard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.util.Objects;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.DeliveryAddress;
import pl.zallatia.android.wapromobile.repository.customer.CustomerRepository;
import pl.zallatia.android.wapromobile.repository.customer.DeliveryAddressRepository;

public class DeliveryAddressEditActivity extends BaseEditActivity {

	/**
	 * Created in initializeWizard before any step is added, so onCreate must call that method
	 * first.
	 */
	private Wizard _wizard = null;
	private Step _stepBaseInformation = null;
	/**
	 * Each control of the step is given this entity and a field name, so it must be set before
	 * createBaseInformationStep runs.
	 */
	private DeliveryAddress _deliveryAddress = null;
	/**
	 * These four fields are filled from the window's entity data only when it has no customer id
	 * or has -1, and setCustomerAddessFromCustomer then uses them instead of a customer record.
	 */
	private String _customerCountryCode;
	private String _customerPostalCode;
	private String _customerCity;
	private String _customerStreet;
	/**
	 * Mirrors isDefault; the cancel button of the default-address dialog unchecks it before
	 * saving.
	 */
	private CheckBox _checkBoxIsDef = null;
	private CheckBox _checkBoxGetDataFromCustomer = null;
	private ComboBox _countryCodeComboBox = null;
	private TextBox _postalCodeTextBox = null;
	private TextBox _cityTextBox = null;
	private TextBox _streetTextBox = null;
	private TextBox _localNumberTextBox = null;
	/**
	 * Built on first use and reused on later saves.
	 */
	private MessageDialog _dialogAskToChangeDefaultDeliveryAddress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setWindowTitle(getResources().getString(R.string.DAWizardTitle));
		initializeWizard();

		try {
			EntityData entityData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.DeliveryAddressEdit.getValue());
			// Both stay null when no entity data was stored, so a new address then gets a null
			// customer id.
			Integer deliveryAddressId = null;
			Integer customerId = null;
			if (entityData != null) {
				Entity deliveryAddress = new Entity(EntityType.DeliveryAddress.getValue());
				deliveryAddressId = (Integer) entityData.getValue(deliveryAddress, "DeliveryAddressId");
				customerId = (Integer) entityData.getValue(deliveryAddress, "CustomerId");
				// The fallback address is read only when no real customer is given.
				if (customerId == null || customerId == -1) {
					_customerCountryCode = (String) entityData.getValue(deliveryAddress, "CountryCode");
					_customerPostalCode = (String) entityData.getValue(deliveryAddress, "PostalCode");
					_customerCity = (String) entityData.getValue(deliveryAddress, "City");
					_customerStreet = (String) entityData.getValue(deliveryAddress, "Street");
				}
				// A null id becomes -1, the value setCustomerAddessFromCustomer tests to pick the
				// fallback address instead of looking up a customer.
				if (customerId == null)
					customerId = -1;
			}

			// A known id loads the stored address; otherwise a new, non-default address is made
			// for the customer id worked out above.
			if (deliveryAddressId != null) {
				_deliveryAddress = DeliveryAddress.find(deliveryAddressId);
			}
			else {
				_deliveryAddress = new DeliveryAddress();
				_deliveryAddress.setCustomerId(customerId);
				_deliveryAddress.setisDefault(0);
			}
		}
		catch (Exception ex) {
			ZallaTia.Common.Exception.ExceptionHandler.handleException(ex);
		}

		// Runs after the data load so the bound controls see the loaded or new entity;
		// afterInitialize follows the addControl call.
		try {
			_stepBaseInformation = createBaseInformationStep();
			_wizard.addControl(_stepBaseInformation, new ControlLayoutInfo(1, null));
			_wizard.afterInitialize();
		}
		catch (Exception ex) {
			ZallaTia.Common.Exception.ExceptionHandler.handleException(ex);
		}
	}

	/**
	 * Puts the wizard into a full-screen vertical layout and wires the save and end callbacks.
	 */
	private void initializeWizard() {
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		_wizard = new Wizard(this);
		_wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));
		_wizard.setOnSaveClicked(_saveClicked);
		_wizard.setOnEndClicked(_endClicked);
		mainLayout.addView(_wizard);

		setContentView(mainLayout);
	}

	/**
	 * The checks run in order: a duplicate only shows a warning and nothing is saved. The
	 * default-address question is asked only when this address is marked default and another
	 * default already exists; otherwise it saves at once.
	 */
	private OnSaveClicked _saveClicked = new OnSaveClicked() {

		@Override
		public void saveClicked() throws Exception {
			DeliveryAddressRepository deliveryAddressRepository = new DeliveryAddressRepository(null);
			if (!deliveryAddressRepository.isUnique(_deliveryAddress)) {
				showIsNotUniqueDialog();
			} else {
				if (_deliveryAddress.isDefault() == 1 && _deliveryAddress.existDefaultDeliveryAddress())
					showAskToChangeDefaultDeliveryAddressDialog();
				else
					save();
			}
		}
	};

	/**
	 * Clears the wizard and closes without persisting anything.
	 */
	private OnEndClicked _endClicked = new OnEndClicked() {

		@Override
		public void endClicked(boolean aboardCanceled) throws Exception {
			_wizard.clear();
			finish();
		}
	};

	/**
	 * persist runs before the id is read, so the intent carries the id of the stored address. The
	 * preference flag is written with apply, which stores it in the background, and finish then
	 * closes the screen.
	 */
	private void save() throws Exception {
		_deliveryAddress.persist();
		Intent intent = new Intent();
		intent.putExtra("deliveryAddressId", _deliveryAddress.getDeliveryAddressId());
		setResult(Activity.RESULT_OK, intent);

		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putBoolean("preferences_delivery_address_added", true);
		sharedPreferencesEditor.apply();

		finish();
	}

	/**
	 * One OK button whose listener returns true and takes no other action.
	 */
	private void showIsNotUniqueDialog() throws Exception {
		showMessageDialog(getResources().getString(R.string.WarningDialogTitle),
				getResources().getString(R.string.DAERRMSMG),
				new ZallaTia.Controls.Dialog.OnClickListener() {
					@Override
					public boolean onClick(View view) {
						return true;
					}
				},
				getResources().getString(R.string.OKButtonText),
				R.drawable.ico_warning);
	}


	private void showAskToChangeDefaultDeliveryAddressDialog() throws Exception {
		if (_dialogAskToChangeDefaultDeliveryAddress == null) {
			_dialogAskToChangeDefaultDeliveryAddress = new ZallaTia.Controls.Dialog.MessageDialog();
		}

		// The name shown comes from the customer's current default address. Missing parts are
		// skipped: first "Jan" with last null gives "Jan ", while first null with last "Nowak"
		// gives "Nowak".
		DeliveryAddress prevDefaultDeliveryAddress = DeliveryAddress.GetFirstDefaultDeliveryAddress(_deliveryAddress.getCustomerId());
		String template = "";
		template += prevDefaultDeliveryAddress.getFirstName() == null ? "" : prevDefaultDeliveryAddress.getFirstName() + " ";
		template += prevDefaultDeliveryAddress.getLastName() == null ? "" : prevDefaultDeliveryAddress.getLastName();

		String CancelToSaveQuestion = getResources().getString(R.string.DAAskToChangeDefaultDeliveryAddressQuestion);
		// The resource text is used as a format string with the built name as its only argument.
		String dialogQuestion = String.format(CancelToSaveQuestion, template);

		_dialogAskToChangeDefaultDeliveryAddress.createDialog(
				DeliveryAddressEditActivity.this,
				pl.zallatia.android.wapromobile.WaproDictionary.WarningDialogTitle,
				dialogQuestion,
				R.drawable.toast_warning_ico);
		_dialogAskToChangeDefaultDeliveryAddress.setCancelButtonText(getResources().getString(R.string.NIE));
		_dialogAskToChangeDefaultDeliveryAddress.setActionButtonText(getResources().getString(R.string.TAK));
		// The action button saves with isDefault still 1.
		_dialogAskToChangeDefaultDeliveryAddress.setActionButtonListener(new ZallaTia.Controls.Dialog.OnClickListener() {

			@Override
			public boolean onClick(View view) throws Exception {
				save();
				return true;
			}

		});
		// The cancel button does not stop the save: it clears the default flag and the checkbox,
		// then saves the address as non-default.
		_dialogAskToChangeDefaultDeliveryAddress.setCancelButtonListener(new ZallaTia.Controls.Dialog.OnClickListener() {

			@Override
			public boolean onClick(View view) throws Exception {
				_deliveryAddress.setisDefault(0);
				_checkBoxIsDef.setChecked(false);
				save();
				return true;
			}

		});
		_dialogAskToChangeDefaultDeliveryAddress.showDialog();
	}

	/**
	 * Called when the customer checkbox is unchecked. It wipes the five address fields, including
	 * anything typed by hand, and sets the country to the first list entry.
	 */
	private void clearCustomerAddress() throws Exception {
		_countryCodeComboBox.setSelectedObject(0);
		_postalCodeTextBox.setText("");
		_cityTextBox.setText("");
		_streetTextBox.setText("");
		_localNumberTextBox.setText("");
	}

	private void setCustomerAddessFromCustomer() throws Exception {
		// A real customer id loads the customer record. Only its non-null fields overwrite the
		// controls, and the country is also written straight into the entity.
		if (_deliveryAddress.getCustomerId() != -1) {
			Customer customer = (Customer) new CustomerRepository(null).find(new EntityIdentity("CustomerId", _deliveryAddress.getCustomerId()));
			if (customer.getCountryCode() != null) {
				_countryCodeComboBox.setText(customer.getCountryCode());
				_deliveryAddress.setCountryCode(customer.getCountryCode());
			}
			if (customer.getPostalCode() != null)
				_postalCodeTextBox.setText(customer.getPostalCode());
			if (customer.getCity() != null)
				_cityTextBox.setText(customer.getCity());
			if (customer.getStreet() != null)
			{
				_streetTextBox.setText(customer.getStreet());

				// If the last word of the street contains a digit and there are at least two
				// words, it is moved to the local number. For example, "Long Street 12" gives
				// local number "12" and street "Long Street".
				String[] streetTable = customer.getStreet().split(" ");
				// The split is on single spaces, so double spaces give empty words, and the last
				// word must contain at least one digit.
				if (streetTable.length>1 && streetTable[streetTable.length-1].matches(".*\\d.*")) {
					_localNumberTextBox.setText(streetTable[streetTable.length - 1]);
					String street = "";
					for (int i=0; i< streetTable.length-1; i++) {
						street += (i == 0 ? "" : " ") + streetTable[i];
					}
					_streetTextBox.setText(street);
				}
			}
			// A non-empty local number stored on the customer replaces the one taken from the
			// street.
			if (customer.getLocumNumber() != null && !Objects.equals(customer.getLocumNumber(), ""))
				_localNumberTextBox.setText(customer.getLocumNumber());
		} else {
			// With no customer, the fallback address from the window data is used as is, without
			// splitting the street.
			if (_customerCountryCode != null) {
				_countryCodeComboBox.setText(_customerCountryCode);
				_deliveryAddress.setCountryCode(_customerCountryCode);
			}
			if (_customerPostalCode != null)
				_postalCodeTextBox.setText(_customerPostalCode);
			if (_customerCity != null)
				_cityTextBox.setText(_customerCity);
			if (_customerStreet != null)
				_streetTextBox.setText(_customerStreet);
		}
	}

	/**
	 * Builds one panel holding the address, contact and default controls in order and wraps it in
	 * the step. The step is returned even if building stopped part way through an exception.
	 */
	private Step createBaseInformationStep() {
		Step step = WizardHelper.createStep(this,
				getResources().getString(R.string.DAStepBaseInformationTitle),
				getResources().getString(R.string.DAStepBaseInformationTitle));

		try {
			Panel panel = WizardHelper.createGroupPanel(this);

			// **** checkBox -Pobierz z karty kontrahenta
			_checkBoxGetDataFromCustomer = WizardHelper.addAdditionalCheckBoxControl(this, panel, 1, getResources().getString(R.string.DAgetAddressFromCustomer));
			// Checking fills the address from the customer or fallback data; unchecking clears it.
			_checkBoxGetDataFromCustomer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						if (isChecked) {
							setCustomerAddessFromCustomer();
						}
						else {
							clearCustomerAddress();
						}
					}
					catch (Exception ex) {
						ZallaTia.Common.Exception.ExceptionHandler.handleException(ex);
					}
				}
			});
			// *** combobox-Kraj
			String[] countryCode = new String[]{"PL - Polska", "AT - Austria","BE - Belgia","BG - Bulgaria","BR - Bulgaria_BR","HR - Chorwacja",
					"CY - Cypr","CZ - Czechy","DK - Dania","EE - Estonia","FI - Finlandia","FR - Francja","GR - Grecja","EL - Grecja_EL","ES - Hiszpania",
					"NL - Holandia","IE - Irlandia","JAP - Japonia","LT - Litwa","LU - Luksemburg","LV - Łotwa","MT - Malta","DE - Niemcy","PT - Portugalia",
					"RO - Rumunia","SK - Slowacja","SI - Slowienia","SE - Szwecja","EU - Unia Europejska","USA","HU - Węgry","GB - Wielka Brytania","IT - Włochy"};
			// Index i pairs with label i; both arrays hold 33 entries, 0 to 32, so a new country
			// needs a label and an index added together.
			Integer[] countryCodeIndexes = new Integer[]{0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32};
			_countryCodeComboBox = WizardHelper.addComboBoxControl(this, panel, 2, _deliveryAddress, "CountryCode", getResources().getString(R.string.ColumnCountryCodeName), countryCode, countryCodeIndexes, true, true, true);
			// A new or empty country selects index 0, the first label.
			if(_deliveryAddress.getCountryCode() == null || _deliveryAddress.getCountryCode().equals("")) {
				_countryCodeComboBox.setSelectedObject(0);
			}
			_countryCodeComboBox.clear();
			// *** TextBox-Kod pocztowy
			_postalCodeTextBox = WizardHelper.addTextBoxControl(this, panel, 3, _deliveryAddress, "PostalCode", getResources().getString(R.string.ColumnPostalCodeName), true, true, true);
			_postalCodeTextBox.setKeyboardType(KeyboardType.Numeric);
			// Auto-inserts the dash in Polish postal codes while typing. The country is read from
			// the entity, so it follows the combo box only through its binding.
			_postalCodeTextBox.addTextChangedListener(new android.text.TextWatcher() {
				private boolean isUpdating = false;
				private int previousLength = 0;

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					// The length before each edit lets afterTextChanged tell typing from deleting.
					previousLength = s.length();
				}

				@Override
				public void afterTextChanged(Editable s) {
					// setText below fires this watcher again, so the flag stops the nested call
					// from formatting a second time.
					if (isUpdating) {
						return; // prevent loop
					}

					// A shorter text means a deletion, which is left alone so the dash can be
					// erased.
					if (s.length()< previousLength) {
						return; // skip when deleting
					}

					String country = _deliveryAddress.getCountryCode();

					if (!"PL".equals(country)) {
						return; // update only for PL
					}

					String raw = s.toString().replace("-", ""); // remove "-"

					// After the dashes are removed, only two or three digits are reformatted: "12"
					// becomes "12-" and "123" becomes "12-3". "1234" or text with letters is left
					// unchanged.
					if (raw.length() >= 2 && raw.matches("\\d{2,3}")) {
						isUpdating = true;

						StringBuilder formatted = new StringBuilder();
						formatted.append(raw.substring(0, 2)).append("-");
						if (raw.length() > 2) {
							formatted.append(raw.substring(2));
						}

						_postalCodeTextBox.setText(formatted.toString());
						// Moves the caret to the end, after the inserted dash.
						_postalCodeTextBox.setSelection(formatted.length());
						isUpdating = false;
					}
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}
			});

			// *** TextBox-Miejscowosc
			_cityTextBox = WizardHelper.addTextBoxControl(this, panel, 4, _deliveryAddress, "City", getResources().getString(R.string.placeTxt), true, true, true);
			// *** TextBox-Ulica
			_streetTextBox = WizardHelper.addTextBoxControl(this, panel, 5, _deliveryAddress, "Street", getResources().getString(R.string.ColumnStreetName), true, true, true);
			// *** TextBox-Nr lokalu
			_localNumberTextBox =  WizardHelper.addTextBoxControl(this, panel, 6, _deliveryAddress, "LocumNumber", getResources().getString(R.string.LocumNumberLabel), false, true, true);
			// *** TextBox-Nazwa firmy
			WizardHelper.addTextBoxControl(this, panel, 7, _deliveryAddress, "FirmName", getResources().getString(R.string.DAFirmNameLabel), false, true, true).setMaxLength(100);
			// *** TextBox-Imie
			WizardHelper.addTextBoxControl(this, panel, 8, _deliveryAddress, "FirstName", getResources().getString(R.string.DAFirstNameLabel), false, true, true);
			// *** TextBox-Nazwisko
			WizardHelper.addTextBoxControl(this, panel, 9, _deliveryAddress, "LastName", getResources().getString(R.string.DALastNameLabel), false, true, true);
			//*** TextBox-Nr telefonu
			WizardHelper.addTextBoxControl(this, panel, 10, _deliveryAddress,	"PhoneNo", getResources().getString(R.string.DAPhoneNoLabel), false, true, true).setKeyboardType(KeyboardType.Phone);
			// *** TextBox-Adres e-mail
			WizardHelper.addTextBoxControl(this, panel, 11, _deliveryAddress, "Email", getResources().getString(R.string.DAEmailLabel), false, true, false).setKeyboardType(KeyboardType.Email);
			// *** TextBox-Uwagi
			WizardHelper.addMultiLineTextBoxControl(this, panel, 12, _deliveryAddress, "Remarks", getResources().getString(R.string.DARemarksLabel), 0, false);

			// *** CheckBox - Domyslny adres dostawy
			_checkBoxIsDef = WizardHelper.addAdditionalCheckBoxControl(this, panel, 12, getResources().getString(R.string.DAIsDefaultLabel));

			// Set before the listener is attached, so this initial check does not run it.
			if (_deliveryAddress.isDefault() == 1) {
				_checkBoxIsDef.setChecked(true);
			}
			// Keeps the entity's isDefault at 1 or 0 to match the box; the dialog's cancel path
			// relies on this when it unchecks it.
			_checkBoxIsDef.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {
					try {
						if (isChecked)
							_deliveryAddress.setisDefault(1);
						else
							_deliveryAddress.setisDefault(0);

					} catch (Exception e) {
						ZallaTia.Common.Exception.ExceptionHandler
								.handleException(e);
					}
				}
			});

			// The panel holding all the controls becomes the step's only child.
			step.addControl(panel, new ControlLayoutInfo(1, null));
		}
		catch (Exception ex) {
			ZallaTia.Common.Exception.ExceptionHandler.handleException(ex);
		}
		return step;
	}
}
