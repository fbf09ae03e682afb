/*
 * Edits one individual price for a product as a single-step wizard and hands the result back
 * through the application's shared container. onCreate reads the container entry for this window.
 * An existing IndividualPrice puts the screen into edit mode; otherwise a new one is prepared. Any
 * ProductWarehouse entry supplies the source type and the product fields.
 * createBaseInformationStep then builds the controls over that price, and save stores it under the
 * ProductEdit window key before finishing with RESULT_OK. In edit mode the options menu offers a
 * delete item that, after confirmation, marks the price Deleted and closes the screen.
 */
package pl.zallatia.android.wapromobile.activity.product.individualprice;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.ElementDescription;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.SortSpecification;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.Wizard;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.activity.filter.BusinessFilterFactory;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.IndividualPrice;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.sku.PriceSourceType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

/**
 * Each control built in createBaseInformationStep is given _individualPrice and a property name,
 * so the object passed on by save is the one those controls work on.
 */
public class IndividualPriceEditActivity extends BaseEditActivity {

    private Wizard _wizard;

    private Step _stepBaseInformation;

    private static final String StepBaseInformationTitle = "Cena indywidualna";

    private final static String PriceProductModeLable = " Czy z cennika";

    private final static String DeleteMessage = "Czy chcesz usunąć wybraną cenę?";
    private final static String DeleteTitle = "Usuwanie ceny";
    private static final String CustomerLabel = "Kontrahent";
    private static final String GroupLabel = "Grupa kontrahenta";
    private static final String PriceKindLabel = "Rodzaj";
    private static final String NetLabel = "Netto";
    private static final String GrossLabel = "Brutto";
    private static final String NameLabel = "Cennik";
    private static final String FilterCustomerTypeLabel = "Typ kontrahenta";
    private static final String FilterCustomerGroupLabel = "Grupa cenowa";
    private static final String FilterCustomerClassificationLabel = "Klasyfikacja";

    /**
     * Menu item id used both when adding the delete item in onPrepareOptionsMenu and when matching
     * it in onOptionsItemSelected.
     */
    private static final int MenuDelete = 201;

    /**
     * Taken from the container or created in onCreate; it stays null only when the container holds
     * no data for this window.
     */
    private IndividualPrice _individualPrice;
    /**
     * Replaced only when the ProductWarehouse container entry carries a SourceType value.
     * createBaseInformationStep adds controls only for AppCardCustomer, so any other value yields
     * an empty panel.
     */
    private PriceSourceType _priceSourceType = PriceSourceType.AppCardCustomer;

    private NumericTextBox _netPriceWithProductPrice;
    private NumericTextBox _grossPriceWithProductPrice;
    private NumericTextBox _netPrice;
    private NumericTextBox _grossPrice;
    private ComboBox _priceCombo;

    /**
     * Created on the first delete request and reused for later ones.
     */
    private QuestionDialog _closeQuestionDialog = null;

    /**
     * True only when the container supplied an existing IndividualPrice; it decides whether the
     * delete menu item is offered.
     */
    private boolean _isEdition = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The wizard must exist before the step is added to it further down.
        initializeWizard();

        try {
            // The caller leaves its data in the application under this window's key; when that
            // entry is missing, _individualPrice stays null.
            EntityData containerData = (EntityData) ((WaproMobileApplication) getApplication())
                    .getContainerData(WindowType.IndividualPriceEditActivity
                            .getValue());
            if (containerData != null) {
                Entity productWarehouseEntity = new Entity(
                        EntityType.ProductWarehouse.getValue());
                Entity individualPriceEntity = new Entity(EntityType.IndividualPrice.getValue());
                try {
                    // A null first element leaves the field null, so the new-price branch below
                    // runs and prepareNew initialises it.
                    if(containerData.getFirstElement(individualPriceEntity) != null)
                        _individualPrice = (IndividualPrice) containerData.getFirstElement(individualPriceEntity);
                    if(_individualPrice == null) {
                        _individualPrice = new IndividualPrice();
                        _individualPrice.prepareNew();
                    } else
                        _isEdition = true;

                    // SourceType is read from the ProductWarehouse entity's values whether or not
                    // a ProductWarehouse element is present.
                    if (containerData.isEntityValueFromDataCollection("SourceType", productWarehouseEntity)) {
                        _priceSourceType = PriceSourceType.getPriceSourceType((Integer) containerData.getValue(productWarehouseEntity, "SourceType"));
                    }

                    // Product id, price list and product are copied for both new and edited
                    // prices, so the ProductWarehouse values replace any already held by the
                    // price.
                    if (containerData.getFirstElement(productWarehouseEntity) != null) {
                        ProductWarehouse productWarehouse = (ProductWarehouse) containerData.getFirstElement(productWarehouseEntity);

                        _individualPrice.setProductUniqueId(productWarehouse.getProductUniqueId());
                        _individualPrice.setPriceList(productWarehouse.getPriceList());
                        _individualPrice.setProduct(productWarehouse.getProduct());
                    }
                } catch (Exception exception) {
                    ExceptionHandler.handleException(exception);
                }
            }
        } catch (Exception exception) {
            ExceptionHandler.handleException(exception);
        }

        try {
            // Built only after loading, because the step reads _individualPrice and
            // _priceSourceType to choose and fill its controls.
            _stepBaseInformation = createBaseInformationStep();
            _wizard.addControl(_stepBaseInformation, new ControlLayoutInfo(1, null));
            // Called once all steps have been added to the wizard.
            _wizard.afterInitialize();
        } catch (Exception exception) {
            ExceptionHandler.handleException(exception);
        }


    }

    /**
     * Wraps the wizard in a full-screen vertical LinearLayout and makes that the content view; the
     * save and end callbacks are attached before any step exists.
     */
    private void initializeWizard() {
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        _wizard = new Wizard(this);
        _wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));
        _wizard.setOnSaveClicked(_saveClicked);
        _wizard.setOnEndClicked(_endClicked);

        panel.addView(_wizard);

        this.setContentView(panel);
    }

    private OnSaveClicked _saveClicked = new OnSaveClicked() {

        @Override
        public void saveClicked() throws Exception {
            save();
        }
    };

    private OnEndClicked _endClicked = new OnEndClicked() {

        @Override
        public void endClicked(boolean error) throws Exception {
            // The error flag is ignored: the wizard is cleared and the screen closes without a
            // result or container data, so nothing is passed back.
            _wizard.clear();
            finish();
        }
    };

    /**
     * The result Intent carries no extras; the price travels through the application container
     * under the ProductEdit window key instead.
     */
    private void save() {
        Intent intent = new Intent();

        // A price marked Deleted is turned back into New when it has no product unique id and into
        // Changed otherwise; for example, a Deleted price with a product unique id is saved as
        // Changed.
        if(_individualPrice.getState().equals(EntityState.Deleted)){
            if(_individualPrice.getProductUniqueId() == null){
                _individualPrice.setState(EntityState.New);
            }
            else{
                _individualPrice.setState(EntityState.Changed);
            }
        }
        WaproMobileApplication application = ((WaproMobileApplication) getApplication());
        Entity individualPriceEntity = new Entity(EntityType.IndividualPrice.getValue());

        EntityData individualPriceRowData = new EntityData();
        individualPriceRowData.addEntityElement(individualPriceEntity, _individualPrice);

        application.addContainerData(WindowType.ProductEdit.getValue(),
                individualPriceRowData);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The panel gets controls only for the AppCardCustomer source type. The step is returned even
     * when building throws, in which case its panel may be absent or partly filled.
     */
    private Step createBaseInformationStep() {
        Panel panel = null;
        Step step = WizardHelper.createStep(this, StepBaseInformationTitle, StepBaseInformationTitle);

        try {

            panel = WizardHelper.createGroupPanel(this);

            if(_priceSourceType.equals(PriceSourceType.AppCardCustomer)){
                // Row 0 picks the price kind and works on the price's SourceType; its selection
                // decides which of the two row-1 pickers is shown.
                ComboBox sourceTypeCombo = WizardHelper
                        .addRepositoryComboBoxControl(this, panel, 0, _individualPrice,
                                "SourceType", RepositoryType.IndividualPriceSource,
                                PriceKindLabel, "Name",
                                "SourceType", true, null, true);

                // Kept in step: each filter control is added together with the field name it
                // filters on, at the same index.
                List<IControl> filters = new ArrayList<IControl>();
                List<String> filterNames = new ArrayList<String>();

                filters.add(BusinessFilterFactory.createComboFilter(this,
                        RepositoryType.CustomerClassificationList, FilterCustomerClassificationLabel,
                        "Name",
                        "ClassificationId"));

                filterNames.add("ClassificationId");

                filters.add(BusinessFilterFactory.createCustomerTypeFilter(this,
                        FilterCustomerTypeLabel,
                        "Name",
                        "CustomerTypeId"));

                filterNames.add("CustomerTypeId");

                filters.add(BusinessFilterFactory.createComboFilter(this,
                        RepositoryType.CustomerGroupList, FilterCustomerGroupLabel,
                        "Name",
                        "GroupId"));

                filterNames.add("GroupId");

                // Customers are listed by Name in ascending order.
                List<SortSpecification> extraSort = new ArrayList<SortSpecification>();
                extraSort.add(new SortSpecification(new ElementDescription("Name"), SortDirection.Ascending));

                Entity deleteProposalEntity = new Entity(EntityType.Customer.getValue());
                EntityData deleteProposalCustomerData = new EntityData();

                // For a new price the customer lookup receives DeleteProposal set to false; for an
                // edited price this data is passed empty.
                if(_individualPrice.getState() == EntityState.New) {
                    deleteProposalCustomerData.setValue(deleteProposalEntity, "DeleteProposal", false);
                }

                // Row 1 holds either this customer picker, working on SourceId, or the customer
                // group picker below, working on SourceId2; only the one matching the current
                // SourceType is visible.
                _customerCombo = WizardHelper
                        .addRepositoryMultiRowComboBoxControl(this, panel, 1, _individualPrice,
                                "SourceId", RepositoryType.CustomerList,
                                CustomerLabel, "Name",
                                "CustomerId", EntityType.Customer, true, filters,
                                filterNames, deleteProposalCustomerData, extraSort, true);

                _customerCombo.setEnableClear(false);
                _customerCombo.setVisible(_individualPrice.getSourceType().equals(PriceSourceType.AppCardCustomer.getValue()));

                _customerGroupCombo = WizardHelper
                        .addRepositoryComboBoxControl(this, panel, 1, _individualPrice,
                                "SourceId2", RepositoryType.CustomerGroupList,
                                GroupLabel, "Name",
                                "GroupId", true, null, true);

                _customerGroupCombo.setVisible(_individualPrice.getSourceType().equals(PriceSourceType.AppCardCustomerPriceGroup.getValue()));

                // Copied to a final local so the anonymous listener can read it.
                final ComboBox sourceCombo = sourceTypeCombo;
                sourceCombo.addOnSelectedChanged(new OnSelectedChanged() {

                    @Override
                    public void selectedChanged() throws Exception {
                        // Re-evaluated on each selection, so one of the two pickers shows for the
                        // customer and price-group kinds and neither shows for any other kind.
                        Integer selectedSourceType = (Integer) sourceCombo.getSelectedValue();
                        _customerCombo.setVisible(selectedSourceType.equals(PriceSourceType.AppCardCustomer.getValue()));
                        _customerGroupCombo.setVisible(selectedSourceType.equals(PriceSourceType.AppCardCustomerPriceGroup.getValue()));
                    }
                });

                // Row 2 toggles PriceProductMode. When checked, the price list combo and the
                // with-product-price net and gross boxes are shown; when unchecked, the plain net
                // and gross boxes are shown.
                WizardHelper
                        .addCheckBoxControl(this, panel, 2, _individualPrice,
                                "PriceProductMode", PriceProductModeLable)
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // These fields are assigned further down in this method, and the listener
                        // relies on them being set by the time the user toggles the box.
                        _priceCombo.setVisible(isChecked);
                        _netPriceWithProductPrice.setVisible(isChecked);
                        _grossPriceWithProductPrice.setVisible(isChecked);
                        _netPrice.setVisible(!isChecked);
                        _grossPrice.setVisible(!isChecked);
                    }
                });

                // The price list combo receives the price's ProductPriceList as extra data under
                // the ProductPrice entity.
                Entity detailPriceEntity = new Entity(EntityType.ProductPrice.getValue());
                EntityData detailPriceData = new EntityData();
                detailPriceData.setValue(detailPriceEntity, "ProductPriceList", _individualPrice.getProductPriceList());

                _priceCombo = WizardHelper
                        .addRepositoryComboBoxControl(this, panel, 3, _individualPrice,
                                "PriceId", RepositoryType.PriceList,
                                NameLabel, "Name",
                                "PriceId", true, detailPriceData, true);

                _priceCombo.setEnableClear(false);
                // The price list combo's visibility follows PriceProductMode, matching what the
                // checkbox listener sets later.
                _priceCombo.setVisible(_individualPrice.getPriceProductMode());

                // Rows 4 to 7 form two net and gross pairs with two decimal places. Their starting
                // visibility matches the checkbox listener, so only one pair is visible at a time.
                _netPrice = WizardHelper.addNumericTextBoxControl(this, panel, 4,
                        _individualPrice, "NetPrice", NetLabel, true, 2, false, true);
                _netPrice.setVisible(!_individualPrice.getPriceProductMode());

                _grossPrice = WizardHelper.addNumericTextBoxControl(this, panel, 5,
                        _individualPrice, "GrossPrice", GrossLabel, true, 2, false, true);
                _grossPrice.setVisible(!_individualPrice.getPriceProductMode());

                // This pair works on the with-product-price properties and differs from the plain
                // pair only in the last argument.
                _netPriceWithProductPrice = WizardHelper.addNumericTextBoxControl(this, panel, 6,
                        _individualPrice, "NetPriceWithProductPrice", NetLabel, true, 2, false, false);
                _netPriceWithProductPrice.setVisible(_individualPrice.getPriceProductMode());

                _grossPriceWithProductPrice = WizardHelper.addNumericTextBoxControl(this, panel, 7,
                        _individualPrice, "GrossPriceWithProductPrice", GrossLabel, true, 2, false, false);
                _grossPriceWithProductPrice.setVisible(_individualPrice.getPriceProductMode());
            }

            // Added even when the source type is not AppCardCustomer, which leaves the step with
            // an empty panel.
            step.addControl(panel, new ControlLayoutInfo(1, null));

        } catch (Exception exception) {
            ExceptionHandler.handleException(exception);
        }

        return step;
    }

    /**
     * Assigned in createBaseInformationStep and read again by the source-type listener.
     */
    private ComboBox _customerCombo;
    private ComboBox _customerGroupCombo;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The delete item is added only when the base menu prepared successfully and the price was
        // loaded for editing; true is returned in every case.
        if(super.onPrepareOptionsMenu(menu)){
            if(_isEdition) {
                Resources res = getResources();

                menu.add(Menu.FIRST, MenuDelete, 0, WaproDictionary.MenuDeleteLabel).setIcon(
                        ResourcesCompat.getDrawable(res, R.drawable.ico_delete, null));
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        try {
            // Any exception is handled here, and the method then returns false.
            switch (item.getItemId()) {
                case MenuDelete: {
                    askForDelete();
                    result = true;
                    break;
                }
                default: {
                    result = super.onOptionsItemSelected(item);
                    break;
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        return result;
    }

    private final OnClickListener _deletePositionYesClick = new OnClickListener() {
        @Override
        public boolean onClick(View v) {
            // Wired as the confirm action of the delete question dialog.
            deletePosition();
            return true;
        }
    };

    /**
     * Marks the price Deleted and closes the screen; unlike save, it sets no result and writes
     * nothing to the application container.
     */
    private void deletePosition() {
        try {
            _individualPrice.setState(EntityState.Deleted);
            finish();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    private void askForDelete() throws Exception {
        if (_closeQuestionDialog == null) {
            _closeQuestionDialog = new QuestionDialog();
        }

        // No handler is passed for the negative answer.
        _closeQuestionDialog.showDialog(IndividualPriceEditActivity.this,
                DeleteTitle, DeleteMessage, _deletePositionYesClick, null);
    }
}
