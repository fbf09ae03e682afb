/*
 * Runs a one-step wizard that adds a barcode to a product, or edits one, with quantity, unit and
 * description, and lets a camera scan fill the barcode field. Edit mode loads the barcode by the
 * "BarcodeId" extra; add mode creates one with the product and warehouse ids from the intent.
 * Saving rejects barcode text that already exists, persists the barcode, and returns RESULT_OK.
 * Each save also increments a per-day counter in the "AppData" preferences, which resets when the
 * date changes.
 */
package pl.zallatia.android.wapromobile.activity.product;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.OnActivityResult;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.IApplication;
import ZallaTia.Controls.KeyboardType;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.OnSwitchClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.Wizard;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.ellafen.android.wapromobile.entity.barcode.Barcode;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.repository.product.BarcodeRepository;
import pl.zallatia.android.wapromobile.repository.product.UnitRepository;

public class BarcodeEditActivity extends BaseEditActivity{
    private Wizard _wizard;
    private TextBox _barcodeBox;
    private boolean _editMode;
    private Step _stepBaseInformation;
    private Panel basePanel;
    private Barcode _barcode;
    private static final String StepBaseInformationTitle = "Dane podstawowe";
    private boolean _isDivisible;
    private int _productId;
    /**
     * Stored as text: the int extra goes through String.valueOf, so a missing extra becomes "0".
     */
    private String _warehouseId;
    private Context _context;
    private BarcodeRepository _br;
    private int _barcodeId;
    private ComboBox _unitCombo;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        _context = this;
        Intent intent = getIntent();
        _editMode = intent.getBooleanExtra("EditMode", false);
        // Each missing extra falls back to 0.
        _productId  = intent.getIntExtra("ProductId", 0);
        _warehouseId = String.valueOf(intent.getIntExtra("WarehouseId", 0));
        _barcodeId = intent.getIntExtra("BarcodeId", 0);
        try{



            if(_editMode){
                setWindowTitle("Zmień przypisany kod kreskowy");
                // Edit mode depends on a valid "BarcodeId" extra, because the barcode is loaded
                // from it.
                _barcode = BarcodeRepository.find(_barcodeId);
            }
            else{
                setWindowTitle("Dodaj kod kreskowy");
                _barcode = new Barcode();
                _barcode.setProductId(_productId);
                _barcode.setWarId(_warehouseId);
            }
        }
        catch (Exception ex){
            ExceptionHandler.handleException(ex);
            // When the barcode cannot be prepared, the activity finishes, and the return stops the
            // wizard from being built with no barcode.
            finish();
            return;
        }
        // The wizard must exist before the base step is created and added to it.
        initializeWizard();
        try{
            _stepBaseInformation = createBaseStep();
            _wizard.addControl(_stepBaseInformation, new ControlLayoutInfo(1, null));
            _wizard.setOnSwitchToNextClicked(_switchToNextClicked);
            _wizard.afterInitialize();
            _wizard.requestFocus();
        }
        catch (Exception ex){
            ExceptionHandler.handleException(ex);
        }

    }
    private void initializeWizard(){
        LinearLayout rootLinearLayout;
        rootLinearLayout = new LinearLayout(this);
        rootLinearLayout.setOrientation(LinearLayout.VERTICAL);
        rootLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _wizard = new Wizard(this);
        _wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));
        _wizard.setOnSaveClicked(_saveClicked);
        _wizard.setOnEndClicked(_endClicked);
        rootLinearLayout.addView(_wizard);
        setContentView(rootLinearLayout);
    }
    private void cancelWizard(boolean saveProductData){
        _wizard.clear();
        finish();
    }
    /**
     * Lets the wizard move on unless it reports the current step index as 5.
     */
    private final OnSwitchClicked _switchToNextClicked = new OnSwitchClicked() {
        @Override
        public boolean clicked() {
            return _wizard.getCurrentStepIndex() != 5;
        }
    };
    private final OnClickListener _blockEditListener = new OnClickListener() {
        @Override
        public boolean onClick(View view) {
            return true;
        }
    };
    /**
     * Add mode rejects null text and text that already exists. Edit mode checks for existence
     * while excluding the barcode's own id, so saving it with its unchanged text passes. Both
     * cases show the same message and keep the wizard open.
     */
    private OnSaveClicked _saveClicked = new OnSaveClicked() {
        @Override
        public void saveClicked() throws Exception {
            String barcodeStr = _barcode.getBarcode();
            BarcodeRepository br = new BarcodeRepository(null);
            if(!_editMode) {
                if (barcodeStr == null || br.barcodeExists(barcodeStr)) {
                    showMessageDialog("Wystąpił problem", "Podany kod kreskowy już istnieje");
                    return;
                }
            }if(_editMode){
                if(br.barcodeExists(barcodeStr, _barcode.getBarcodeId())){
                    showMessageDialog("Wystąpił problem", "Podany kod kreskowy już istnieje");
                    return;
                }
            }
            _barcode.persist();
            // Closes with a result and counts the save only after persist has returned.
            finish(true);
        }
    };
    /**
     * The end button closes the wizard without setting a result.
     */
    private OnEndClicked _endClicked = new OnEndClicked() {
        @Override
        public void endClicked(boolean b) {
            BarcodeEditActivity.this.cancelWizard(false);
        }
    };
    /**
     * Registered as the activity-result handler just before the scanner opens, so the scanner's
     * answer reaches handleBarcode.
     */
    private OnActivityResult _barcodeScannerClosed = new OnActivityResult() {
        @Override
        public void closed(int activityCode, int resultCode, Intent data) throws Exception {
            BarcodeEditActivity.this.handleBarcode(resultCode, data);
        }
    };
    /**
     * Only a saving finish sets RESULT_OK with an empty intent and counts the event. pManager is
     * assigned here, so the counter methods depend on this call coming first.
     */
    public void finish(boolean saveProductData){
        if(saveProductData){
            pManager = getSharedPreferences("AppData", MODE_PRIVATE);
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            incrementCounter();
        }
        finish();
    }
    private SharedPreferences pManager;
    /**
     * Compares today's date with the stored date; when they differ or none is stored, it zeroes
     * the count and stores today. The first save of a new day therefore ends with a count of 1.
     */
    public void checkAndResetCounterIfNewDay() {
        String todayDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        String savedResetDate = pManager.getString("last_barcode_reset_date", null);
        if (savedResetDate == null || !savedResetDate.equals(todayDate)) {
            pManager.edit()
                    .putInt("event_barcode_count", 0)
                    .putString("last_barcode_reset_date", todayDate)
                    .apply();
        }
    }
    public void incrementCounter() {
        checkAndResetCounterIfNewDay();

        // The count is read right after a possible reset: apply() updates the in-memory
        // preferences at once, so the reset value of 0 is what is read here.
        int currentCount = pManager.getInt("event_barcode_count", 0);
        pManager.edit()
                .putInt("event_barcode_count", currentCount + 1)
                .apply();
    }
    /**
     * Builds the single page; exceptions are handled and the step is returned even if it is only
     * partly filled. Unit names and unit ids come from two separate queries, and the combo pairs
     * them by position.
     */
    private Step createBaseStep() {
        Step step = WizardHelper.createStep(this, StepBaseInformationTitle, StepBaseInformationTitle);
        try {
            Panel pageTemplate = WizardHelper.createPagePanel(this);

            basePanel = WizardHelper.createGroupPanel(this);
            _br = new BarcodeRepository(null);
            List<String> unitNamesList = new UnitRepository(null).getUnitNamesForProduct( _barcode.getProductId());
            List<Integer> unitIdList = new UnitRepository(null).getUnitIdsForProduct( _barcode.getProductId());
            String[] unitNamesArray = new String[unitNamesList.size()];
            Integer[] unitIdsArray = new Integer[unitIdList.size()];
            for(int i = 0; i< unitNamesList.size(); i++){
                unitNamesArray[i] = unitNamesList.get(i);
            }
            for(int i = 0; i< unitIdList.size(); i++){
                unitIdsArray[i] = unitIdList.get(i);
            }
            // The text box is bound to the barcode's "Barcode" property, so typed or scanned text
            // is what saveClicked reads.
            _barcodeBox = WizardHelper.addTextBoxControl(this, basePanel, 1, _barcode, "Barcode", getResources().getString(R.string.txtBarcode), true, true, true);
            _barcodeBox.setKeyboardType(KeyboardType.Numeric);
            TextView scannerBtn = new TextView(this);
            scannerBtn.setText(getString(R.string.menu_barcode_scanner));
            scannerBtn.setTextColor(getColor(R.color.colorPrimaryDark));
            // A plain text view acts as the button that opens the scanner.
            scannerBtn.setOnClickListener(view -> {
                BarcodeEditActivity.this.handleBarcodeScannerClicked();
            });
            scannerBtn.setGravity(Gravity.RIGHT);
            scannerBtn.setPadding(0, 12, 23, 0);
            scannerBtn.setTextSize(15);

            basePanel.addView(scannerBtn);

            WizardHelper.addNumericTextBoxControl(this, basePanel, 2, _barcode, "BDDefQuantity", getResources().getString(R.string.quantityBar), true, 4, true, true);
            _unitCombo = WizardHelper.addComboBoxControl(this, basePanel, 3, _barcode, "UnitId", getResources().getString(R.string.ColumnUnitName), unitNamesArray, unitIdsArray, false);
            // A new barcode preselects the first unit id returned for the product; edit mode keeps
            // the stored unit.
            if(!_editMode){
                _unitCombo.setSelectedValue(unitIdList.get(0));
            }

            WizardHelper.addMultiLineTextBoxControl(this, basePanel, 4, _barcode, "Description", getResources().getString(R.string.DescriptionLabel), 3, false);


            pageTemplate.addControl(basePanel, new ControlLayoutInfo(1, null));
            step.addControl(pageTemplate, new ControlLayoutInfo(1, null));

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

        return step;
    }
    /**
     * Menu item selections are never consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return  false;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }
    /**
     * The result handler is set first. Without camera permission, the method only requests it with
     * REQUEST_CAMERA and returns without opening the scanner.
     */
    protected void handleBarcodeScannerClicked() {
        setOnActivityResult(_barcodeScannerClosed);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA);

            return;
        }
        ((IApplication) getApplicationContext()).showBarcodeScanner(BarcodeEditActivity.this);
    }
    /**
     * Returns true only for a cancelled scan; a successful scan fills the barcode box but still
     * returns false. The scanned text arrives in the "BarcodeId" extra.
     */
    public boolean handleBarcode(int result, Intent data) throws Exception {
        boolean handled = false;
        // scanner result codes: 3 = cancelled, 1 = barcode read
        if (result == 3) {
            handled = true;
        }

        if (result == 1) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                String barcode = extras.getString("BarcodeId");
                useBarcode(barcode);
            }
        }
        return handled;
    }
    public void useBarcode(String barcode) {
        // The box exists only after the base step has been built successfully.
        if (_barcodeBox != null) {
            _barcodeBox.setText(barcode);
        }
    }
}
