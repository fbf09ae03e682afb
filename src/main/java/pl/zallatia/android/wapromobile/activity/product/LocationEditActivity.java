/*
 * Lets the user assign, change or remove a product's storage location in a warehouse through a
 * wizard that has a single step. onCreate reads the mode flags and ids from the launching intent,
 * builds the wizard and asks createBaseStep for a unit combo and a level 1 location combo. Each
 * location combo's selection handler drops every deeper combo and rebuilds the next level from
 * LocationRepository, chaining loadLvl2Combo through loadLvl5Combo. In edit mode the stored
 * location path is restored level by level until _formChange is set. On save the selected ids go
 * to the repository to delete or assign, and the activity finishes with RESULT_OK unless
 * assignLocation returns true.
 */
package pl.zallatia.android.wapromobile.activity.product;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.OnSwitchClicked;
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

import java.util.List;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.repository.location.LocationRepository;
import pl.zallatia.android.wapromobile.repository.product.UnitRepository;

public class LocationEditActivity extends BaseEditActivity {

    private final static String StepBaseInformationTitle = "Dane podstawowe";

    private Wizard _wizard;

    private Product _product;

    private ProductUnit _pUnit;

    private Panel basePanel;
    /**
     * Location combos for levels 1 to 5. A null field means that level has no row on screen, and
     * the save handler reads it as code 0. Each loader nulls its own level and every deeper one
     * before rebuilding.
     */
    private ComboBox _locLevel1Combo;
    private ComboBox _locLevel2Combo;
    private ComboBox _locLevel3Combo;
    private ComboBox _locLevel4Combo;
    private ComboBox _locLevel5Combo;
    /**
     * Unit combo, added as row 1 of basePanel before any location combo; when it was never built,
     * save uses unit id 1.
     */
    private ComboBox _locUnitCombo;

    /**
     * Stored path of the edited location unit, with ids joined by '-'. For example, a repository
     * value of 12\34\56 becomes 12-34-56, so index 0 feeds level 1, index 1 level 2 and index 2
     * level 3, while levels 4 and 5 get no restored value. It stays null outside edit mode.
     */
    private String _fullPathIds;

    private int _productId;
    private int _warehouseId;
    /**
     * Id of the existing location unit being edited; it loads the stored path and unit and is
     * passed to assignLocation together with the edit flag.
     */
    private int _locationUnitId;

    /**
     * Both flags come from the intent and default to false. DeleteMode is checked first for the
     * title and for the save action, and it picks the assigned-location queries in every loader.
     */
    private boolean _deleteMode;
    private boolean _editMode;

    private LocationRepository locationRepository;

    private Context _context;
    /**
     * Step index at which _switchToNextClicked refuses to advance.
     */
    private int _stepNumberWhenShowSummary = 5;
    private Step _stepBaseInformation;

    /**
     * False while edit mode is restoring the stored path. createBaseStep sets it only in edit
     * mode, after the level 1 selection. From then on the loaders select the first entry of each
     * list instead of path elements.
     */
    private boolean _formChange = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _context = this;
        Intent intent = getIntent();
        _deleteMode  = intent.getBooleanExtra("DeleteMode", false);
        _editMode  = intent.getBooleanExtra("EditMode", false);
        _productId = intent.getIntExtra("ProductId", 0);
        _warehouseId = intent.getIntExtra("WarehouseId", 0);
        _locationUnitId = intent.getIntExtra("LocationUnitId", 0);

        // The delete check comes first, so delete mode wins the title when both flags are set.
        if (_deleteMode){
            setWindowTitle("Usuń przypisaną lokalizację");
        }
        else if (_editMode)
            setWindowTitle("Zmień przypisaną lokalizację");
        else
            setWindowTitle("Przypisz lokalizację");

        // The wizard must exist before the base step is added to it. A failure while adding or
        // initializing the step goes to ExceptionHandler and leaves the activity open.
        initializeWizard();
        try {

            _stepBaseInformation = createBaseStep();

            _wizard.addControl(_stepBaseInformation, new ControlLayoutInfo(1, null));
            _wizard.setOnSwitchToNextClicked(_switchToNextClicked);
            _wizard.afterInitialize();
            _wizard.requestFocus();
        }
        catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No menu item is handled here; returning false lets normal menu processing continue.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true keeps the options menu displayed.
        return true;
    }

    private void initializeWizard() {
        // Fills the screen with a vertical layout that holds only the wizard. The save and end
        // callbacks are attached here, before any step exists.
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);

        mainLayout.setLayoutParams(layoutParams);

        _wizard = new Wizard(this);
        _wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));
        _wizard.setOnSaveClicked(_saveClicked);
        _wizard.setOnEndClicked(_endClicked);

        mainLayout.addView(_wizard);

        setContentView(mainLayout);
    }

    private final OnSwitchClicked _switchToNextClicked = new OnSwitchClicked() {
        @Override
        public boolean clicked() {

            // Allows moving forward from any step except the one whose index equals
            // _stepNumberWhenShowSummary (5).
            return _wizard.getCurrentStepIndex() != _stepNumberWhenShowSummary;
        }
    };

    /**
     * Returns true for every click; it is passed to the duplicate-assignment warning dialog.
     */
    private final OnClickListener _blockEditListener = view -> true;

    private OnSaveClicked _saveClicked = new OnSaveClicked() {
        @Override
        public void saveClicked() throws Exception {
            int locLvl1SelectedCode, locLvl2SelectedCode, locLvl3SelectedCode, locLvl4SelectedCode, locLvl5SelectedCode;
            // Absent combos count as 0; for present combos, the (int) cast unboxes the selected
            // value.
            locLvl1SelectedCode = _locLevel1Combo != null ? (int) _locLevel1Combo.getSelectedValue() : 0;
            locLvl2SelectedCode = _locLevel2Combo != null ? (int) _locLevel2Combo.getSelectedValue() : 0;
            locLvl3SelectedCode = _locLevel3Combo != null ? (int) _locLevel3Combo.getSelectedValue() : 0;
            locLvl4SelectedCode = _locLevel4Combo != null ? (int) _locLevel4Combo.getSelectedValue() : 0;
            locLvl5SelectedCode = _locLevel5Combo != null ? (int) _locLevel5Combo.getSelectedValue() : 0;
            // Falls back to unit id 1 when the unit combo was never built, which happens when the
            // top-level location list is empty.
            int locUnitId = _locUnitCombo != null ? (int) _locUnitCombo.getSelectedValue() : 1;

            // code of the deepest level that has a combo
            int deepestSelectedCode = locLvl1SelectedCode;
            // A deeper combo exists only when its parent does, since each loader nulls everything
            // below it. For example, with levels 1 to 3 on screen holding 5, 8 and 13, the result
            // is 13.
            if (_locLevel2Combo != null) {
                deepestSelectedCode = locLvl2SelectedCode;
            }
            if (_locLevel3Combo != null) {
                deepestSelectedCode = locLvl3SelectedCode;
            }
            if (_locLevel4Combo != null) {
                deepestSelectedCode = locLvl4SelectedCode;
            }
            if (_locLevel5Combo != null) {
                deepestSelectedCode = locLvl5SelectedCode;
            }

            boolean isExists;

            // Delete mode removes only the deepest selected location for the product and skips the
            // call when that code is 0. It always finishes with RESULT_OK.
            if (_deleteMode) {
                if (deepestSelectedCode > 0) {
                    locationRepository.deleteLocation(deepestSelectedCode, _productId);
                }
                isExists = false;
            }
            else {
                // New and edit modes both call assignLocation with all five codes, using 0 for
                // missing levels. A true result shows the warning and keeps the activity open;
                // false finishes with RESULT_OK.
                isExists = locationRepository.assignLocation(locUnitId, _productId, locLvl1SelectedCode,
                        locLvl2SelectedCode, locLvl3SelectedCode, locLvl4SelectedCode,
                        locLvl5SelectedCode, _editMode, _locationUnitId);
            }

            if (isExists){
                showLocationAlreadySigned(_blockEditListener, WaproDictionary.CloseText);
            }
            else {
                finish(true);
            }
        }
    };

    private OnEndClicked _endClicked = new OnEndClicked() {
        @Override
        public void endClicked(boolean b) {
            // Ending the wizard closes the activity without setting a result.
            cancelWizard(false);
        }
    };

    private void cancelWizard(boolean b) {
        _wizard.clear();
        finish();
    }

    public void finish(boolean finish) {
        // Only a successful save passes true, which attaches RESULT_OK with an empty intent.
        // Otherwise the result already set stays, which by default is RESULT_CANCELED.
        if (finish) {
            Intent i = new Intent();
            setResult(RESULT_OK, i);
        }
        finish();
    }

    private Step createBaseStep() {

        Step startedStep;
        startedStep = WizardHelper.createStep(this, StepBaseInformationTitle, StepBaseInformationTitle);

        try {
            Panel pagePanel = WizardHelper.createPagePanel(this);

            basePanel = WizardHelper.createGroupPanel(this);
            // Kept in a field because the save handler and every level loader read it, so it must
            // be created before any of them runs.
            locationRepository = new LocationRepository(null);

            if (_editMode) {
                // Only edit mode loads the path. Backslashes are replaced so that the later splits
                // on '-' yield one id per level.
                _fullPathIds = locationRepository.getFullPathLocUnit(_locationUnitId, _warehouseId);
                _fullPathIds = _fullPathIds.replace("\\", "-");
            }

            // Parent id 0 is passed where the deeper loaders pass the parent's selected id, giving
            // the top level. Delete mode lists only locations assigned to the product; the other
            // modes list every location of the warehouse.
            List<String> locationNamesList = _deleteMode ? locationRepository.getSignedLocationNames(0, _productId)
                    : locationRepository.getLocationNames(0, _warehouseId);

            List<Integer> locationIdsList = _deleteMode ? locationRepository.getSignedLocationIds(0, _productId, _warehouseId)
                    : locationRepository.getLocationIds(0, _warehouseId);

            // With no top-level locations, the step is returned with no panels or combos, so save
            // falls back to the defaults of 0 and 1.
            if (!locationNamesList.isEmpty()) {
                String[] locationNames = new String[locationNamesList.size()];
                Integer[] locationIds = new Integer[locationIdsList.size()];

                for (int i = 0; i < locationNamesList.size(); i++) {
                    locationNames[i] = locationNamesList.get(i);
                }

                for (int i = 0; i < locationIdsList.size(); i++) {
                    locationIds[i] = locationIdsList.get(i);
                }

                List<String> productUnitsNamesList = new UnitRepository(null).getUnitNamesForProduct(_productId);

                List<Integer> productUnitsIdsList = new UnitRepository(null).getUnitIdsForProduct(_productId);

                String[] productUnitsIds = new String[productUnitsNamesList.size()];
                Integer[] UnitsIds = new Integer[productUnitsIdsList.size()];

                for (int i = 0; i < productUnitsNamesList.size(); i++) {
                    productUnitsIds[i] = productUnitsNamesList.get(i);
                }

                for (int i = 0; i < productUnitsIdsList.size(); i++) {
                    UnitsIds[i] = productUnitsIdsList.get(i);
                }

                // Row 1 of basePanel lists the product's units, with names as labels and unit ids
                // as values.
                _locUnitCombo = WizardHelper.addComboBoxControl(this, basePanel, 1, null, "", getResources().getString(R.string.ColumnUnitName), productUnitsIds, UnitsIds, false);

                // A new or delete form preselects the first unit; edit restores the unit stored
                // for the edited location unit.
                if (!_editMode) {
                    _locUnitCombo.setSelectedValue(productUnitsIdsList.get(0));
                } else {
                    _locUnitCombo.setSelectedValue(locationRepository.getLocUnitUnitId(_locationUnitId, _warehouseId));
                }

                _locLevel1Combo = WizardHelper.addComboBoxControl(this, basePanel, 2, null, "", getResources().getString(R.string.przejscie), locationNames, locationIds, false);
                // The listener is registered before the initial selection is set. A change raised
                // by that selection then reaches loadLvl2Combo and builds the lower levels.
                _locLevel1Combo.addOnSelectedChanged(this::loadLvl2Combo);

                // New and delete forms start on the first top-level entry. Edit starts on the
                // first path element, for example 12 for the path 12-34-56.
                if (!_editMode){
                   _locLevel1Combo.setSelectedValue(locationIdsList.get(0));
                }

                else {
                    if (_fullPathIds.split("-").length > 0) {
                        _locLevel1Combo.setSelectedValue(Integer.parseInt(_fullPathIds.split("-")[0]));
                    }
                }

                pagePanel.addControl(basePanel, new ControlLayoutInfo(1, null));
                startedStep.addControl(pagePanel, new ControlLayoutInfo(1, null));



                // Set only after the level 1 selection above. Path restoring in the loaders
                // therefore covers changes raised up to this point, and later user changes fall
                // back to first entries.
                if (_editMode) {
                    _formChange = true;
                }
            }

        }
        catch (Exception e) {
            // Failures are reported and the step is still returned, possibly with only some rows
            // filled.
            ExceptionHandler.handleException(e);
        }

        return startedStep;
    }

    private void loadLvl2Combo() throws Exception {
        // Trims basePanel to its first two children, the unit and level 1 rows, and forgets every
        // deeper combo. The rows below level 1 are then rebuilt for the new selection. Nothing is
        // trimmed on the first call, when no level 2 combo exists yet.
        if (_locLevel2Combo != null) {
            while (basePanel.getChildCount() > 2) {
                basePanel.removeViewAt(2);
            }

            _locLevel2Combo = null;
            _locLevel3Combo = null;
            _locLevel4Combo = null;
            _locLevel5Combo = null;
        }

        // Children of the selected level 1 id. Delete mode reads the list assigned to the product;
        // the other modes read the warehouse list.
        List<String> locationNamesList = _deleteMode ? locationRepository.getSignedLocationNames((int) _locLevel1Combo.getSelectedValue(), _productId)
                : locationRepository.getLocationNames((int) _locLevel1Combo.getSelectedValue(), _warehouseId);

        List<Integer> locationIdsList = _deleteMode ? locationRepository.getSignedLocationIds((int) _locLevel1Combo.getSelectedValue(), _productId, _warehouseId)
                : locationRepository.getLocationIds((int) _locLevel1Combo.getSelectedValue(), _warehouseId);

        String[] locationNames = new String[locationNamesList.size()];
        Integer[] locationIds = new Integer[locationNamesList.size()];

        for (int i = 0; i < locationNamesList.size(); i++) {
            locationNames[i] = locationNamesList.get(i);
        }

        for (int i = 0; i < locationIdsList.size(); i++) {
            locationIds[i] = locationIdsList.get(i);
        }

        // Unlike levels 3 to 5, level 2 is added even when its list is empty. It is placed as row
        // 3, and its own selection change cascades to loadLvl3Combo.
        _locLevel2Combo = WizardHelper.addComboBoxControl(this, basePanel, 3, null, "", getResources().getString(R.string.zatoka), locationNames, locationIds, false);
        _locLevel2Combo.addOnSelectedChanged(this::loadLvl3Combo);

        // Before _formChange is set, edit mode restores the second path element when the path has
        // one. A new or delete form with a null first id leaves level 2 unselected. Every other
        // case with at least one entry selects the first entry.
        if (!locationIdsList.isEmpty() && (locationIdsList.get(0) == null || _editMode) && !_formChange) {
            if (_fullPathIds.split("-").length > 1 && _editMode){
                int selectedLoc2 = Integer.parseInt(_fullPathIds.split("-")[1]);
                _locLevel2Combo.setSelectedValue(selectedLoc2);
            }
        }
        else if (!locationIdsList.isEmpty()) {
            _locLevel2Combo.setSelectedValue(locationIdsList.get(0));
        }
    }

    private void loadLvl3Combo() throws Exception {
        // Keeps the first three children (unit, level 1 and level 2) and drops level 3 and below
        // before reloading.
        if (_locLevel3Combo != null) {
            while (basePanel.getChildCount() > 3) {
                basePanel.removeViewAt(3);
            }

            _locLevel3Combo = null;
            _locLevel4Combo = null;
            _locLevel5Combo = null;
        }

        List<String> locationNamesList = _deleteMode ? locationRepository.getSignedLocationNames((int) _locLevel2Combo.getSelectedValue(), _productId)
                : locationRepository.getLocationNames((int) _locLevel2Combo.getSelectedValue(), _warehouseId);

        // With no children under the selected level 2 id, no level 3 row is added and the deeper
        // fields stay null, so save treats level 2 as the deepest.
        if (!locationNamesList.isEmpty()) {
            List<Integer> locationIdsList = _deleteMode ? locationRepository.getSignedLocationIds((int) _locLevel2Combo.getSelectedValue(), _productId, _warehouseId)
                    :locationRepository.getLocationIds((int) _locLevel2Combo.getSelectedValue(), _warehouseId);

            String[] locationNames = new String[locationNamesList.size()];
            Integer[] locationIds = new Integer[locationNamesList.size()];

            for (int i = 0; i < locationNamesList.size(); i++) {
                locationNames[i] = locationNamesList.get(i);
            }

            for (int i = 0; i < locationIdsList.size(); i++) {
                locationIds[i] = locationIdsList.get(i);
            }

            _locLevel3Combo = WizardHelper.addComboBoxControl(this, basePanel, 4, null, "", getResources().getString(R.string.locations), locationNames, locationIds, false);
            _locLevel3Combo.addOnSelectedChanged(this::loadLvl4Combo);

            // In edit mode before _formChange is set, this selects the third path element when the
            // path has one, for example 56 in 12-34-56. A shorter path leaves level 3 unselected.
            // Otherwise the first entry is selected.
            if ((_editMode || locationIdsList.get(0) == null) && !_formChange) {
                if (_fullPathIds.split("-").length > 2) {
                    int selectedLoc3 = Integer.parseInt(_fullPathIds.split("-")[2]);
                    _locLevel3Combo.setSelectedValue(selectedLoc3);
                }
            }
            else {
                _locLevel3Combo.setSelectedValue(locationIdsList.get(0));
            }
        }
    }

    private void loadLvl4Combo() throws Exception {
        // Keeps four children, dropping the level 4 and level 5 rows before reloading.
        if (_locLevel4Combo != null) {
            while (basePanel.getChildCount() > 4) {
                basePanel.removeViewAt(4);
            }

            _locLevel4Combo = null;
            _locLevel5Combo = null;
        }

        List<String> locationNamesList = _deleteMode ? locationRepository.getSignedLocationNames((int) _locLevel3Combo.getSelectedValue(), _productId)
                : locationRepository.getLocationNames((int) _locLevel3Combo.getSelectedValue(), _warehouseId);

        // An empty list ends the cascade at level 3.
        if (!locationNamesList.isEmpty()) {
            List<Integer> locationIdsList = _deleteMode ? locationRepository.getSignedLocationIds((int) _locLevel3Combo.getSelectedValue(), _productId, _warehouseId)
                    : locationRepository.getLocationIds((int) _locLevel3Combo.getSelectedValue(), _warehouseId);

            String[] locationNames = new String[locationNamesList.size()];
            Integer[] locationIds = new Integer[locationNamesList.size()];

            for (int i = 0; i < locationNamesList.size(); i++) {
                locationNames[i] = locationNamesList.get(i);
            }

            for (int i = 0; i < locationIdsList.size(); i++) {
                locationIds[i] = locationIdsList.get(i);
            }

            _locLevel4Combo = WizardHelper.addComboBoxControl(this, basePanel, 5, null, "", getResources().getString(R.string.regal), locationNames, locationIds, false);
            _locLevel4Combo.addOnSelectedChanged(this::loadLvl5Combo);

            // Edit restore uses the fourth path element and needs a path of at least four ids;
            // 12-34-56 leaves level 4 unselected.
            if ((_editMode || locationIdsList.get(0) == null) && !_formChange) {
                if (_fullPathIds.split("-").length > 3) {
                    int selectedLoc4 = Integer.parseInt(_fullPathIds.split("-")[3]);
                    _locLevel4Combo.setSelectedValue(selectedLoc4);
                }
            }
            else {
                _locLevel4Combo.setSelectedValue(locationIdsList.get(0));
            }
        }
    }

    private void loadLvl5Combo() throws Exception {
        // Keeps the unit row and levels 1 to 4, dropping only the level 5 row.
        if (_locLevel5Combo != null) {
            while (basePanel.getChildCount() > 5) {
                basePanel.removeViewAt(5);
            }

            _locLevel5Combo = null;
        }

        List<String> locationNamesList = _deleteMode ? locationRepository.getSignedLocationNames((int) _locLevel4Combo.getSelectedValue(), _productId)
                : locationRepository.getLocationNames((int) _locLevel4Combo.getSelectedValue(), _warehouseId);

        if (!locationNamesList.isEmpty()) {
            List<Integer> locationIdsList = _deleteMode ? locationRepository.getSignedLocationIds((int) _locLevel4Combo.getSelectedValue(), _productId, _warehouseId)
                    : locationRepository.getLocationIds((int) _locLevel4Combo.getSelectedValue(), _warehouseId);

            String[] locationNames = new String[locationNamesList.size()];
            Integer[] locationIds = new Integer[locationNamesList.size()];

            for (int i = 0; i < locationNamesList.size(); i++) {
                locationNames[i] = locationNamesList.get(i);
            }

            for (int i = 0; i < locationIdsList.size(); i++) {
                locationIds[i] = locationIdsList.get(i);
            }

            // This is the deepest level: no selection listener is attached, so the cascade stops
            // here.
            _locLevel5Combo = WizardHelper.addComboBoxControl(this, basePanel, 6, null, "", getResources().getString(R.string.polka), locationNames, locationIds, false);

            // Edit restore takes the fifth path element only when the path holds five ids.
            if ((_editMode || locationIdsList.get(0) == null) && !_formChange) {
                if (_fullPathIds.split("-").length > 4) {
                    int selectedLoc5 = Integer.parseInt(_fullPathIds.split("-")[4]);
                    _locLevel5Combo.setSelectedValue(selectedLoc5);
                }
            }
            else {
                _locLevel5Combo.setSelectedValue(locationIdsList.get(0));
            }
        }
    }

    private void showLocationAlreadySigned(OnClickListener onClickListener, String closeText) throws Exception {
        // Shown when assignLocation returns true. finish is not called in that branch, so the
        // activity stays open behind the dialog.
        String dialogBody = "Już istnieje takie przypisanie.";
        showMessageDialog(WaproDictionary.WarningDialogTitle, dialogBody, onClickListener, closeText, R.drawable.toast_warning_ico);
    }
}
