/*
 * Takes a payment for one document on a single wizard step. onCreate reads the document id, type
 * and amount from the application's container data for this window, loads the Document, sets up
 * repositories and a RenbeZaManager whose success and failure callbacks write a Payment row, and
 * builds the step with payment form, amount, full-amount box and currency. On save, a card payment
 * starts a terminal transaction and closes the screen, while a cash payment passes the document's
 * bill to the financial document editor through container data. The card callbacks later read
 * _docId, _mDocument and the amount and currency controls of this instance.
 */
package pl.zallatia.android.wapromobile.activity.payment;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.Wizard;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.Bill;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.Payment;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.currency.CurrencyRepository;
import pl.zallatia.android.wapromobile.repository.document.PaymentRepository;
import pl.zallatia.android.wapromobile.utils.manager.RenbeZaManager;

/**
 * Wizard screen that takes a payment for one document, either by card through RenbeZaManager or in
 * cash through a new Kp financial document.
 */
public class PaymentEditActivity extends BaseEditActivity
{
	private Wizard _wizard;
	private Step _stepBaseInformation;

	/**
	 * Document amount as text; it is parsed into the amount field's maximum, used as its initial
	 * text, and put back whenever the full-amount box is checked.
	 */
	private String _docAmount;
	private Integer _docId;
	private Integer _docType;
	/**
	 * Loaded in onCreate only when a document id was found; createNewPaymentRecord reads its
	 * number and updates its paid worth.
	 */
	private Document _mDocument;

	private ComboBox _paymentForm;
	private CheckBox _amountFull;
	private NumericTextBox _amountTextBox;
	private ComboBox _currencyCombo;

	private CurrencyRepository _cr;
	private PaymentRepository _pr;

	/**
	 * Card terminal manager whose overridden callbacks run the base behaviour first and then
	 * record the result.
	 */
	private RenbeZaManager spManager;
	
	private boolean _currencyOn;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setWindowTitle(getResources().getString(R.string.PaymentTitle));
		initializeWizard();

		// Set before createBaseInformationStep runs, so the step gets the repository-backed
		// currency combo rather than the fixed PLN one.
		_currencyOn = true;

		// A failure to create either repository is ignored, which leaves _cr or _pr null.
		try
		{
			_cr = new CurrencyRepository(null);
		}
		catch (Exception ex)
		{
		}

		try
		{
			_pr = new PaymentRepository(null);
		}
		catch (Exception ex)
		{
		}
		// Each override calls the base method first, so if that throws, onSuccess or onFail is not
		// reached.
		spManager = new RenbeZaManager(getApplicationContext())
		{
			@Override
			public void makeOnSuccess() throws Exception
			{
				super.makeOnSuccess();
				onSuccess();
			}
			@Override
			public void makeOnFailure(String message) throws Exception
			{
				super.makeOnFailure(message);
				onFail();
			}
		};
			
		
		try
		{
			EntityData ed = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.PaymentEdit.getValue());
			if (ed != null)
			{
				// An Entity of the Document type is the key under which the caller stored
				// DocumentId, Type and Amount; the casts require an Integer id and type and a
				// String amount.
				Entity e = new Entity(EntityType.Document.getValue());
				_docId = (Integer) ed.getValue(e, "DocumentId");
				_docType = (Integer) ed.getValue(e, "Type");
				_docAmount = (String) ed.getValue(e, "Amount");
			}
			
			// Without a document id, _mDocument stays null.
			if (_docId != null)
			{
				_mDocument = Document.find(_docId);
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}

		try
		{
			// The step must be added before afterInitialize; a failure at either point is
			// reported, and the wizard may be left without its step.
			_stepBaseInformation = createBaseInformationStep();
			_wizard.addControl(_stepBaseInformation, new ControlLayoutInfo(1, null));
			_wizard.afterInitialize();
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}

	}

	/**
	 * Hosts the wizard in a full-screen vertical layout and wires its save and end handlers;
	 * onCreate calls it before any step exists.
	 */
	private void initializeWizard()
	{
		LinearLayout layoutLL = new LinearLayout(this);
		layoutLL.setOrientation(LinearLayout.VERTICAL);
		layoutLL.setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		_wizard = new Wizard(this);
		_wizard.setMenuCancelIcon(ContextCompat.getDrawable(this,R.drawable.ico_cancel));
		_wizard.setSaveButtonText(getResources().getString(R.string.DoIt));
		_wizard.setOnSaveClicked(_saveClicked);
		_wizard.setOnEndClicked(_endClicked);

		layoutLL.addView(_wizard);
		this.setContentView(layoutLL);

	}

	
	private Step createBaseInformationStep()
	{
		Step stepBaseInformation = WizardHelper.createStep(this, getResources().getString(R.string.PaymentTitle), getResources().getString(R.string.PaymentTitle));

		try
		{
			
			// Value 0 means contactless card and 1 means cash; saveClicked branches on these
			// values, and card is preselected.
			String[] intervalNames = new String[]{"Karta zbliżeniowo", "Gotówka"};
			Integer[] intervalValues = new Integer[]{0,1};
			
			Panel panelFeesDetails = WizardHelper.createGroupPanel(this);
			_paymentForm = WizardHelper.addComboBoxControl(this, panelFeesDetails, 1, null, null,
					getResources().getString(R.string.DocFieldPaymentFormIdLabel), intervalNames, intervalValues, true, true, true);
			_paymentForm.setSelectedObject(0);

			_amountTextBox = WizardHelper.addNumericTextBoxControl(this, panelFeesDetails, 2, null, null, getResources().getString(R.string.FDDAmountLabel), true, 2, true, false);
			_amountTextBox.setMinValue(BigDecimal.ZERO);
			
			// new BigDecimal needs numeric text: a null _docAmount throws NullPointerException and
			// non-numeric text throws NumberFormatException. Both are caught below, and the step
			// is returned without its panel.
			_amountTextBox.setMaxValue(new BigDecimal(_docAmount));
			_amountTextBox.setText(_docAmount);
			
			_amountFull = WizardHelper.addCheckBoxControl(this, panelFeesDetails, 3, null, null, getResources().getString(R.string.FullAmount)); 
			
			_amountFull.setEnabled(true);
			// Checked before the listener is attached, so this call does not reach
			// _amFullCheckedList.
			_amountFull.setChecked(true);
			_amountFull.setOnCheckedChangeListener(_amFullCheckedList);

			if (_currencyOn)
			{
				_currencyCombo = WizardHelper.addRepositoryComboBoxControl(this, panelFeesDetails, 4, null, null, RepositoryType.CurrencyList,
						getResources().getString(R.string.DHColumnCurrencySymbolName), "Symbol", "CurrencyId", true, null, true);
				_currencyCombo.setSelectedObject(1);

				Label currencyInfo = WizardHelper.addNumericLabelControl(this, panelFeesDetails, 5, null, null);
				currencyInfo.setGravity(Gravity.START);
				currencyInfo.setPadding(20, 10, 0, 20);

				// Each currency change refreshes the exchange-rate label, with the rate taken from
				// _cr.
				_currencyCombo.addOnSelectedChanged(() ->
				{
					prepareControlsForValues(_currencyCombo.getSelectedText(), currencyInfo);
				});
			}
			else
			{
				// Fallback branch: PLN is the only choice and the combo is disabled.
				String[] currencyNames = { "PLN" };
				Integer[] currencyValues = { 0 };
				_currencyCombo = WizardHelper.addComboBoxControl(this, panelFeesDetails, 1, null, null,
						getResources().getString(R.string.DHColumnCurrencySymbolName), currencyNames, currencyValues, true, true, true);
				_currencyCombo.setSelectedObject(0);
				_currencyCombo.setEnabled(false);
			}

			stepBaseInformation.addControl(panelFeesDetails, new ControlLayoutInfo(1, null));
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}

		return stepBaseInformation;

	}

	/**
	 * Unchecking lets the user type a partial amount; checking again disables the field and
	 * restores the full document amount.
	 */
	private CompoundButton.OnCheckedChangeListener _amFullCheckedList = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
		{
			_amountTextBox.setEnabled(!isChecked);
			if (isChecked)
			{
				_amountTextBox.setText(_docAmount);
			}
		}
	};

	// event for save
	private OnSaveClicked _saveClicked = new OnSaveClicked()
	{
		@Override
		public void saveClicked() throws Exception
		{
			// In demo versions only a toast is shown. Otherwise nothing happens unless the amount
			// is above zero, so zero leaves the wizard open without a message.
			WaproMobileApplication app = (WaproMobileApplication)getApplication();

			if(!app.isDemoVersion())
			{

				BigDecimal amount = _amountTextBox.getBigDecimalValue();

				if (amount.compareTo(BigDecimal.ZERO) > 0)
				{
				    // Selected value 0 sends the amount to the card terminal, and value 1 hands
				    // over to the cash flow.
				    if ((Integer) _paymentForm.getSelectedValue() == 0)
				    {
                       
					    // The terminal takes the amount in minor units (grosze): 12.50 and 12.5
					    // both become 1250, 12 becomes 1200. The card result arrives later on
					    // spManager, after this activity has finished.
					    spManager.startTransaction(_currencyCombo.getSelectedText(), amount.movePointRight(2).longValue());
					    finish();
				    }
				    else if ((Integer) _paymentForm.getSelectedValue() == 1) //jeśli gotówka
				    {
				        // On the cash path this activity is not finished here.
				        prepareBillsCollection();
				    }
				}
				
			}
			else
			{
				Toast.makeText(app, "Telefon jako terminal płatności kartą niedostępny w wersji DEMO.", Toast.LENGTH_LONG).show();
			}
			
		}
	};

	// event for finish
	private OnEndClicked _endClicked = new OnEndClicked()
	{
		// Runs for both cancel and completion: the wizard is cleared and the screen closed.
		@Override
		public void endClicked(boolean canceled)
		{
			_wizard.clear();
			PaymentEditActivity.this.finish();
		}
	};

	
	
	/**
	 * Wraps this document's single bill, found by its bill id in the financial-document context,
	 * in a list for createFinancialDocument.
	 */
	protected void prepareBillsCollection() throws Exception
	{
	    List<Bill> bills = new ArrayList<Bill>();
	    bills.add(Bill.find(Bill.getBillId(_docId), DocumentContextType.FinancialDocument));
	    createFinancialDocument(bills);
	}
	  
    /**
     * Starts the FinDocumentEdit window with a request to create a Kp document for the given
     * bills, storing the data under that window's key before starting it; an empty list does
     * nothing.
     */
    private void createFinancialDocument(final List<Bill> billDocs)
    {
        if(!billDocs.isEmpty())
        {
            WaproMobileApplication app = (WaproMobileApplication)getApplication();
            EntityData dataContainer = new EntityData();
            Entity entityDocumentCreate = new Entity(EntityType.DocumentCreate.getValue());
            Entity entityCustomer = new Entity(EntityType.Customer.getValue());
            // The create request is a two-element array holding the Kp type value as text and an
            // empty second entry; no customer id is set.
            final  String[] data = { Integer.valueOf(DocumentType.Kp.getValue()).toString(), "" };
            dataContainer.setValue(entityDocumentCreate, "DocumentCreate", data);
            dataContainer.setValue(entityCustomer, "CustomerId", null);
            dataContainer.setValue(entityDocumentCreate, "BillDocuments", billDocs);
            app.addContainerData(WindowType.FinDocumentEdit.getValue(),dataContainer);
            app.startActivity(WindowType.FinDocumentEdit);
        }
    }
	
	/**
	 * Null counts as PLN, and the match ignores case, so "pln" and "PLN" both return true.
	 */
	private static boolean isPLN(String currencySymbol)
	{
		return currencySymbol == null || currencySymbol.equalsIgnoreCase("PLN");
	}

	/**
	 * For PLN the rate label is hidden; any other symbol shows "Kurs: ", then the result of
	 * _cr.getRate for that symbol, then "zł".
	 */
	private void prepareControlsForValues(String currencySymbol, Label currencyInfo) throws LibraryException
	{
		boolean isPLN = isPLN(currencySymbol);
		if (isPLN)
		{
			currencyInfo.setVisible(false);
		}
		else
		{
			currencyInfo.setVisible(true);
			String formattedString = "Kurs: " + _cr.getRate(currencySymbol) + " zł";
			currencyInfo.setText(formattedString);
		}
	}
	
	/**
	 * A terminal success stores a Payment with result 1.
	 */
	private void onSuccess() throws Exception
    {
		createNewPaymentRecord(1);
    }
	

	/**
	 * A terminal failure stores a Payment with result 0 and leaves the document unchanged.
	 */
	private void onFail() throws Exception
    {
		createNewPaymentRecord(0);
    }
	
	/**
	 * Writes one Payment row per terminal result, using a fresh id from _pr and the current time;
	 * the row's amount is the field's integer value.
	 */
	private Payment createNewPaymentRecord(int mResultSW) throws Exception
    {
        int paymentId = _pr.getNewId();
        Date date = new Date();

        // The amount and currency are read from the controls as they stand when the callback runs.
        Payment payment = new Payment(paymentId, _docId, _mDocument.getNumber(),_amountTextBox.getIntegerValue(), _currencyCombo.getSelectedText(), mResultSW,  date);
        
        _pr.insertEntity(payment);

        
        if (mResultSW == 1)
        {
            // The paid worth takes the amount charged, decimals included, not the payment row's
            // whole number.
            BigDecimal p1 = _amountTextBox.getBigDecimalValue();
            // Example: a paid worth of 20.00 plus 12.50 charged gives 32.50, which persist writes
            // back.
            p1 = p1.add(_mDocument.getWorthPayments());
            _mDocument.setWorthPayments(p1);
            _mDocument.persist();
        }
        
        return payment;
    }
	
}
