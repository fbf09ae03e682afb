/*
 * Lets the user edit or create one line of a financial document in a single-step wizard, then
 * hands the result back through the application's container data. onCreate loads the detail stored
 * under the FinDetailDocumentEdit key, or starts a new one that takes its currency from the parent
 * document stored under FinDocumentEdit. The wizard's controls edit a working copy in _details,
 * while _orginalDetail is left alone until ExitDialog copies the working copy into it and stores
 * it again for the calling screen. Save runs the payment check in VldDocDetail first, delete and
 * undelete only change the entity state, and End closes the screen without storing anything.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.Wizard;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.Bill;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentBL;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentDetail;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

public class FinancialDocumentDetailsEditActivity extends BaseEditActivity {

    /**
     * Working copy that the wizard controls read and write; nothing reaches the caller until
     * ExitDialog copies it into _orginalDetail.
     */
    private FinancialDocumentDetail _details;
    /**
     * Either the entity taken from the container data or a fresh detail; it receives the edited
     * values only on exit.
     */
    private FinancialDocumentDetail _orginalDetail;
    private Step _stepBaseInformation;

    private Wizard _wizard;
    /**
     * Set only when no detail came from the container data; it keeps the delete and undelete menu
     * items off new lines.
     */
    private boolean _createNew = false;

    /**
     * Marks the line as deleted and puts back the amount it had on entry, so edits made before
     * deleting are not handed back with it.
     */
    private View.OnClickListener _deleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                _details.setState(EntityState.Deleted);
                _details.setAmount(_orginalDetail.getAmount());
                ExitDialog();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    };

    /**
     * Undoes a delete by choosing the state from the id: a line that already has an id becomes
     * Changed, one without an id becomes New again.
     */
    private View.OnClickListener _undeleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if(_details.getFinDocDetailId() != null)
                    _details.setState(EntityState.Changed);
                else
                    _details.setState(EntityState.New);

                ExitDialog();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    };

    /**
     * The screen stays open when the check fails, so the user can correct the amount after the
     * warning.
     */
    private OnSaveClicked _saveClicked = new OnSaveClicked() {
        @Override
        public void saveClicked() throws Exception {
            if(VldDocDetail())
                ExitDialog();

        }
    };

    /**
     * Closes without ExitDialog, so the container data is not rewritten and the caller keeps the
     * detail as it was.
     */
    private OnEndClicked _endClicked = new OnEndClicked() {
        @Override
        public void endClicked(boolean success) throws Exception {
            _wizard.clear();

            FinancialDocumentDetailsEditActivity.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the try block so _wizard exists even if loading the entity fails.
        initializeWizard();

        try {
            _details = new FinancialDocumentDetail();


            EntityData entityData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.FinDetailDocumentEdit.getValue());
            if(entityData != null)
            {
                // Each element found is copied into _details and kept as _orginalDetail, so with
                // several elements the last one wins.
                Iterator it = entityData.getEntityElementList(new Entity(EntityType.FinancialDocDetail.getValue())).iterator();

                while (it.hasNext())
                {
                    IEntityElement o = (IEntityElement) it.next();

                    _orginalDetail = (FinancialDocumentDetail) o;
                    _details.copy((FinancialDocumentDetail) o);
                }
            }
            else
            {
                _orginalDetail = new FinancialDocumentDetail();
                _createNew = true;

                EntityData detailsEntityData = (EntityData) ((WaproMobileApplication) getApplication())
                        .getContainerData(WindowType.FinDocumentEdit.getValue());

                if(detailsEntityData != null){
                    List<IEntityElement> documentList = detailsEntityData.getEntityElementList(new Entity(EntityType.FinancialDocument.getValue()));

                    FinancialDocumentBL doc = null;

                    // Only the first FinancialDocument in the parent's data is used; an empty list
                    // leaves doc null and the new line keeps its default currency.
                    if(documentList.size() > 0){
                        doc = (FinancialDocumentBL) documentList.get(0);
                    }

                    if(doc != null){
                        String currencySymbol = doc.getCurrencySymbol();

                        // A missing symbol or "PLN" copies nothing. Any other symbol brings the
                        // parent's currency id, symbol and converter, so the new line starts in
                        // the document's currency.
                        if(currencySymbol != null && !"PLN".equals(currencySymbol)){
                            _details.setCurrencyId(doc.getCurrencyId());
                            _details.setCurrencySymbol(currencySymbol);
                            _details.setCurrencyConverter(doc.getCurrencyConverter());
                        }
                    }
                }
            }

            // Built only after _details is filled in, because the controls bind to it and read its
            // currency symbol for their first layout.
            _stepBaseInformation = createBaseInformationStep();
            _wizard.addControl(_stepBaseInformation, new ControlLayoutInfo(1, null));

            _wizard.afterInitialize();

            // New lines get no menu item. Existing lines get either undelete or delete, depending
            // on their current state.
            if(!_createNew)
            {
                if(_details.getState() == EntityState.Deleted)
                {
                    MenuItem deleteBttMenuItem = new MenuItem();
                    deleteBttMenuItem.setName(getResources().getString(R.string.FDDMenuDocumentNotDeleteLabel));
                    deleteBttMenuItem.setImage(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_add_circle, null));
                    deleteBttMenuItem.setOnClickListener(_undeleteClick);

                    _wizard.addControl(deleteBttMenuItem, new ControlLayoutInfo(5, 1));
                }
                else
                 {
                    MenuItem deleteBttMenuItem = new MenuItem();
                    deleteBttMenuItem.setName(getResources().getString(R.string.FDDMenuDocumentDeleteLabel));
                    deleteBttMenuItem.setImage(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_delete, null));
                    deleteBttMenuItem.setOnClickListener(_deleteClick);

                    _wizard.addControl(deleteBttMenuItem, new ControlLayoutInfo(5, 1));
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    private void initializeWizard()
    {
        // Vertical container that fills the screen and holds the wizard as the activity's whole
        // content.
        LinearLayout stepsSurrogate = new LinearLayout(this);
        stepsSurrogate.setOrientation(LinearLayout.VERTICAL);
        stepsSurrogate.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        _wizard = new Wizard(this);
        _wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));

        _wizard.setOnSaveClicked(_saveClicked);
        _wizard.setOnEndClicked(_endClicked);

        stepsSurrogate.addView(_wizard);

        setContentView(stepsSurrogate);
    }

    private void ExitDialog() throws Exception
    {
        // Copies the edits into the entity the caller passed in, then wraps that same entity under
        // RefreshDocument so the caller can tell the line needs refreshing.
        _orginalDetail.copy(_details);

        WaproMobileApplication _application = Application.getInstance().getApplication();

        EntityData refreshEntityData = new EntityData();
        refreshEntityData.addEntityElement(new Entity(EntityType.RefreshDocument.getValue()), _orginalDetail);
        _application.addContainerData(WindowType.FinDetailDocumentEdit.getValue(), refreshEntityData);

        _wizard.clear();
        finish();
    }

    /**
     * Rejects the amount when the source bill or document would end up paid above its gross value.
     * Its earlier payments include this line's previous amount, so that amount is taken out before
     * the new amount is added. Example: gross 100, payments 80 and previous amount 30 leave 50; an
     * amount of 40 gives 90, and 100 − 90 = 10 passes, while 60 gives 110 and −10 fails.
     */
    boolean VldDocDetail() throws Exception
    {
        double docWorthGross = 0;
        double docWorthPayments = 0;
        double detailWorth = 0;
        boolean result = true;

        // A bill id above zero takes priority; the document id is checked only when there is no
        // bill.
        if(_details.getBillId() != null && _details.getBillId() > 0)
        {
            Bill bill = Bill.find(_details.getBillId(), DocumentContextType.FinancialDocument);
            if(bill != null)
            {
                docWorthGross = bill.getWorthGross().doubleValue();
                docWorthPayments = bill.getWorthPayments().doubleValue();

                // The previous amount is removed only for lines that already have an id. In the
                // document branch below, it is removed without that check.
                if(_details.getFinDocDetailId() != null) {
                    docWorthPayments = docWorthPayments - _details.getPrevAmount().doubleValue();
                }

                detailWorth = docWorthPayments +  _details.getAmount().doubleValue();
            }
        }
        else if(_details.getDocumentId() != null && _details.getDocumentId() > 0)
        {
            Document document = Document.find(_details.getDocumentId(), DocumentContextType.FinancialDocument);
            if(document != null)
            {
                docWorthGross = document.getWorthGross().doubleValue();
                docWorthPayments = document.getWorthPayments().doubleValue();
                docWorthPayments = docWorthPayments - _details.getPrevAmount().doubleValue();

                detailWorth = docWorthPayments +  _details.getAmount().doubleValue();
            }
        }

        // When neither a bill nor a document is found, every value stays 0, the difference is 0
        // and the check passes.
        if(SysUtils.zaokr(docWorthGross - detailWorth, 2) < 0)
        {
            // The message is formatted with the gross value as the limit the user ran over.
            showMessageDialog(WaproDictionary.WarningDialogTitle, String.format(getResources().getString(R.string.FDDErrorMsg), docWorthGross), null, this.getResources().getString(R.string.OKButtonText), R.drawable.toast_warning_ico);
            result = false;
        }

        return result;
    }

    private Step createBaseInformationStep() {
        Step step = WizardHelper.createStep(this,
                getResources().getString(R.string.FDDStepBaseInformationTitle),
                getResources().getString(R.string.FDDStepBaseInformationTitle));
        try {
            Panel panel = WizardHelper.createGroupPanel(this);

            // The currency combo writes CurrencyId into _details, lists entries from the currency
            // repository and shows their Symbol.
            final ComboBox currencyCombo = WizardHelper.addRepositoryComboBoxControl(this, panel, 1,
                    _details, "CurrencyId", RepositoryType.CurrencyList, getResources().getString(R.string.FDDCurrencyLabel), "Symbol",
                    "CurrencyId", true, null, false);

            final Label rateLabel = WizardHelper.addNumericLabelControl(this, panel, 3, null, null);
            rateLabel.setGravity(Gravity.LEFT);
            rateLabel.setPadding(20, 10, 0, 20);

            final NumericTextBox currencyAmountBox = WizardHelper.addNumericTextBoxControl(this, panel, 4, _details, "CurrencyAmount",
                    getResources().getString(R.string.FDDCurrAmount), true, 2, true, true);

            final NumericTextBox amountTextBox = WizardHelper.addNumericTextBoxControl(this, panel, 10, _details, "Amount",
                    getResources().getString(R.string.FDDAmountLabel), true, 2, true, true);

            WizardHelper.addMultiLineTextBoxControl(this, panel, 11, _details, "Title",
                    getResources().getString(R.string.FDDRemarksLabel), 3, true);

            // Sets the starting layout from the currency already on the detail, before any
            // selection event has fired.
            String currencySymbol = _details.getCurrencySymbol();
            prepareControlsForValues(currencySymbol, rateLabel, currencyAmountBox, amountTextBox);

            currencyCombo.addOnSelectedChanged(new OnSelectedChanged() {
                @Override
                public void selectedChanged() throws Exception {
                    // The locked amount follows the new currency's rate.
                    _details.setCurrencyAmount(_details.getCurrencyAmount());
                    // Uses the combo's displayed symbol, because _details only holds the currency
                    // id at this point.
                    prepareControlsForValues(currencyCombo.getSelectedText(), rateLabel, currencyAmountBox, amountTextBox);
                }
            });

            step.addControl(panel, new ControlLayoutInfo(1, null));
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        return step;
    }

    /**
     * In a foreign currency the amount field is locked and the currency amount becomes the field
     * to edit, with the rate shown above it. For "PLN" or no symbol, the rate and currency amount
     * are hidden and the amount can be edited directly.
     */
    private void prepareControlsForValues(String currencySymbol, Label conversionLabel, NumericTextBox currencyAmountBox, NumericTextBox valueTextBox) throws Exception {
        if(currencySymbol != null && !"PLN".equals(currencySymbol)){

            conversionLabel.setVisible(true);
            // The rate shown comes from _details at the time of the call, not from the selected
            // combo entry.
            String converterStr = "Kurs: " + _details.getCurrencyConverter() + " zł";
            conversionLabel.setText(converterStr);

            valueTextBox.setEnabled(false);

            currencyAmountBox.setVisible(true);
        }
        else {
            conversionLabel.setVisible(false);

            valueTextBox.setEnabled(true);

            currencyAmountBox.setVisible(false);
        }
    }
}
