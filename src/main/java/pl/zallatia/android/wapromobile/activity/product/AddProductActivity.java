/*
 * Builds a five-tab form for creating a product, or editing an existing one, together with its
 * warehouse row and its attribute values. onCreate loads or creates the product and merges any
 * stored attribute values into a freshly prepared attribute set. It then builds the tab pages and
 * keeps each page's root view so that validate() can walk every page's view tree and collect the
 * controls that report errors. The bottom action button validates, then persists the product, the
 * warehouse row and the attributes, and returns the row's ProductUniqueId as the activity result.
 * When validation fails, a red sliding drawer lists the controls collected in _errors, and
 * _errorCount appears in its header.
 */
package pl.zallatia.android.wapromobile.activity.product;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControlExtension;
import ZallaTia.Common.IControlExtensionSupport;
import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationType;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.Header;
import ZallaTia.Controls.MultiRowList.SlidingDrawerStyle;
import ZallaTia.Controls.MultiRowList.TouchSlidingDrawer;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;
import ZallaTia.Controls.Wizard.ErrorListPanel;
import ZallaTia.Replication.DBExecutor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.FakeStepActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.control.CardActivityHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.entity.product.ProductAttributes;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.PriceRepository;

public class AddProductActivity extends FakeStepActivity{
    /**
     * Loaded through the warehouse row in edit mode, otherwise new; every tab page binds its
     * controls to this instance.
     */
    protected Product _product;
    private ProductWarehouse _productWarehouse;
    /**
     * Comes from the "WarehouseId" intent extra, or 0 when the extra is absent, and is passed only
     * to the general page.
     */
    private Integer _warehouseId;
    /**
     * Total number of Error-type entries across all failing controls, rebuilt by each validate()
     * call and shown in the drawer header.
     */
    private int _errorCount = 0;
    private boolean _isValid = false;
    /**
     * Holds each control with at least one error, added once per control and cleared at the start
     * of validate().
     */
    private final List<IValidationInfoSupport> _errors = new ArrayList<IValidationInfoSupport>();
    /**
     * Root views of the five tab pages, which validate() walks for validation-aware controls.
     */
    private ViewGroup _generalValidateGr, _unitsValidateGr, _producersValidateGr, _descriptionValidateGr, _otherValidateGr;
    /**
     * Used only as the key for reading "ProductUniqueId" from the container data.
     */
    private final Entity _productWarehouseEntity = new Entity(EntityType.ProductWarehouse.getValue());
    /**
     * True only when an existing warehouse row was loaded; it stops stock and reservation from
     * being zeroed on save, and the general page receives it.
     */
    private boolean _isEdit = false;
    private ErrorListPanel _errorListPanel;
    /**
     * The attribute set that is edited and persisted: a complete new set, overlaid with stored
     * values in edit mode.
     */
    private ProductAttributes _productAttributes;
    /**
     * Stored attribute values of an existing product, used only as the source for the overlay in
     * onCreate.
     */
    private ProductAttributes _productAttributesData;
    TouchSlidingDrawer _validationDrawer;
    enum PageType {

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WaproMobileApplication a = (WaproMobileApplication)getApplication();
        // Parameters are keyed by window type; when the window is opened without them, the value
        // is null and a new product is created.
        EntityData parameterData = (EntityData) a.getContainerData(WindowType.AddProductActivity.getValue());
        if(parameterData != null) {
            try{
                Integer _productWarehouseId = (Integer)parameterData.getValue(_productWarehouseEntity, "ProductUniqueId");
                if(_productWarehouseId != null) {
                    _productWarehouse = ProductWarehouse.find(_productWarehouseId);
                    _product = _productWarehouse.getProduct();
                    // Both branches reset the product's indexes before the pages bind to it.
                    _product.resetIndexes(true);
                    _isEdit = true;
                }
            } catch (Exception e){
                // If loading throws before _product is assigned, _product stays null and the block
                // below starts a new product instead.
                ExceptionHandler.handleException(e);
            }

        }

        if(_product == null) {
            _product = new Product();
            try {
                // A failure here is only printed, so _productAttributes stays null.
                _productAttributes = ProductAttributes.prepareNew();
            } catch (Exception e) {
                e.printStackTrace();
            }
            _product.resetIndexes(true);

        }else{
            try {
                // Edit mode overlays stored values onto a full prepared set. For example, if the
                // prepared ids are 1, 2 and 3 and a value is stored for id 2, only slot 1 is
                // replaced; stored values whose id is not in the prepared list are dropped.
                _productAttributesData = ProductAttributes.find(_product.getProductId());
                _productAttributes = ProductAttributes.prepareNew();
                if (!_productAttributesData.getAttrValueList().isEmpty()) {
                    for (int i = 0; i < _productAttributesData.getSize(); i++) {
                        AttributeValue attrVal = _productAttributesData.getAttributeValueObj(i);
                        List<AttributeValue> list = _productAttributes.getAttrValueList();
                        for(int k = 0; k< list.size();k++){
                            // Objects.equals compares the ids by value and also accepts null ids.
                            if(Objects.equals(list.get(k).getAttributeId(), attrVal.getAttributeId())){
                                list.set(k, attrVal);
                                // Only the first slot with a matching id is replaced.
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(_productWarehouse == null){
            _productWarehouse = new ProductWarehouse();
        }
        // Falls back to 0 when the launching intent has no "WarehouseId".
        _warehouseId = getIntent().getIntExtra("WarehouseId", 0);
        // Pages must exist before the action button can be used, because validate() walks their
        // root views.
        prepareTabPages();
        createBottomPanel();
        getBottomButtons().setOnActionButtonClickListener(v -> {
            try {
                if (validate()) {
                    // The default price id is looked up before saving and written to the warehouse
                    // row further down.
                    PriceRepository pr = new PriceRepository(null);
                    Integer defPriceId = pr.getDetalId();
                    // New and edited products alike are saved with the warehouse lock off, product
                    // type 0 and stock change off.
                    _product.setWarehouseLock(false);
                    _product.setProductType(0);
                    _product.setStockChange(false);
                    _product.persist();
                    Application.getInstance().getApplication().getAppConfigurationPrefs();
                    // This runs as a task on the database write executor, so an exception thrown
                    // inside it is handled there and never reaches the outer catch.
                    DBExecutor.getDatabaseWriteExecutor().execute(()-> {
                                try {
                                    _productWarehouse.setProductId(_product.getProductId());
                                }catch (Exception e){
                                    ExceptionHandler.handleException(e);
                                }});
                    // The default price id is set on every save, not only for new rows.
                    _productWarehouse.setDefaultPriceId(defPriceId);
                    // Saving a new product writes zero stock and zero local reservation to the
                    // warehouse row.
                    if (!_isEdit) {
                        _productWarehouse.setStock(new BigDecimal(0));
                        _productWarehouse.setLocalReserved(new BigDecimal(0));
                    }
                    _productWarehouse.persist();
                    Intent intent = new Intent();

                    // The result is delivered from a write-executor task: "ProductUniqueId"
                    // carries the warehouse row's unique id back to the caller, and the task then
                    // finishes the activity.
                    DBExecutor.getDatabaseWriteExecutor().execute(() -> {
                        intent.putExtra("ProductUniqueId", _productWarehouse.getProductUniqueId());
                        setResult(RESULT_OK, intent);
                        finish();
                    });

                    // The attribute set is linked to the product through its id as source, read
                    // on the write executor once the product's persist has given it its id.
                    DBExecutor.getDatabaseWriteExecutor().execute(() -> _productAttributes.setSourceId(_product.getProductId()));
                    // The attribute set is persisted whether the product is new or edited.
                    _productAttributes.persist();

                } else {
                    Toast.makeText(getApplicationContext(), "Niepoprawne dane", Toast.LENGTH_SHORT).show();
                    // Shows the drawer filled from _errors and _errorCount, which validate() has
                    // just rebuilt.
                    updateValidationDrawer(false);
                }
            }catch (Exception e){
                // Exceptions from validation or from any persist call are handled here, and the
                // activity stays open.
                ExceptionHandler.handleException(e);
            }
        });

        // The drawer must exist before initErrorListPanel, which passes the drawer to the panel
        // and then adds the panel into it.
        createValidationDrawer();
        initErrorListPanel();
    }

    /**
     * Adds five pages in a fixed order and stores each page's ScrollView as a validation root. If
     * a helper throws, the later pages are not added and their root fields stay null, but the tab
     * control is still added to the content.
     */
    private void prepareTabPages() {
        Tab tabs = new Tab(this);
        tabs.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tabs.setTabsStyle(TabsStyle.Normal);

        try {
            TabPage tabPage;
            ScrollView pageView;
            tabPage = new TabPage(this);
            tabPage.setIndicator(getResources().getString(R.string._basicGroupName));
            // Only the general page gets the warehouse row, the warehouse id, the edit flag and
            // the attribute set.
            pageView = CardActivityHelper.createScrollViewForGeneralPage(this, _product, _productWarehouse,_warehouseId, _isEdit, _productAttributes);
            tabPage.addView(pageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tabs.addPage("BASIC", tabPage);
            _generalValidateGr = pageView;

            tabPage = new TabPage(this);
            tabPage.setIndicator(getResources().getString(R.string.UnitsAndPrices));
            pageView = CardActivityHelper.createScrollViewForUnitsPage(this, _product, _productWarehouse);
            tabPage.addView(pageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tabs.addPage("UNITS", tabPage);
            _unitsValidateGr = pageView;

            tabPage = new TabPage(this);
            tabPage.setIndicator(getResources().getString(R.string.txtIdProducer));
            pageView = CardActivityHelper.createScrollViewForProducerPage(this, _product);
            tabPage.addView(pageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tabs.addPage("PRODUCER", tabPage);
            _producersValidateGr = pageView;

            tabPage = new TabPage(this);
            tabPage.setIndicator(getResources().getString(R.string.DHColumnRemarksName));
            pageView = CardActivityHelper.createScrollViewForDescriptionRemarksPage(this, _product);
            tabPage.addView(pageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tabs.addPage("REMARKS", tabPage);
            _descriptionValidateGr = pageView;

            tabPage = new TabPage(this);
            tabPage.setIndicator(getResources().getString(R.string.otherInfotxt));
            pageView = CardActivityHelper.createScrollViewForOtherPage(this, _product);
            tabPage.addView(pageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tabs.addPage("OTHER", tabPage);
            _otherValidateGr = pageView;
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        addContent(tabs);
    }

    /**
     * Rebuilds the error state on each call and returns true only when no enabled control has an
     * Error-type entry; the same result is also stored in _isValid.
     */
    public boolean validate() throws Exception {
        _errors.clear();
        _errorCount = 0;
        ViewGroup[] vgl = {
                _generalValidateGr, _unitsValidateGr, _producersValidateGr, _descriptionValidateGr, _otherValidateGr
        };
        for(ViewGroup vg : vgl) {
            validateChildren(vg);
        }

        return _isValid = _errors.isEmpty();
    }

    /**
     * Walks depth-first. A view that supports validation info is validated itself, and its own
     * children are not searched, because of the else-if.
     */
    private void validateChildren(ViewGroup parent) throws Exception {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            if (view instanceof IValidationInfoSupport) {
                validateControl((IValidationInfoSupport) view);
            } else if (view instanceof ViewGroup) {
                validateChildren((ViewGroup) view);
            }
        }
    }

    /**
     * Disabled controls are skipped. An enabled control adds all its error entries, across every
     * property, to _errorCount, and the control itself is listed once.
     */
    private void validateControl(IValidationInfoSupport control) throws Exception {
        int errorCount = 0;
        if ((control != null ? control.isEnabled() : true)) {
            for (PropertyValidation pv : control.getValidationInfo())
                errorCount += validateProperties(pv);

            if (errorCount > 0) {
                _errorCount += errorCount;
                _errors.add(control);
            }
        }
    }

    /**
     * Counts only ValidationType.Error entries and skips every other type; for example, three
     * entries of which two are Error return 2.
     */
    private int validateProperties(PropertyValidation propertyValidation) {
        int errorCount = 0;
        for (ValidationInfo vi : propertyValidation.getValidationInfoCollection()) {
            if (vi.getValidationType() != ValidationType.Error)
                continue;
            errorCount++;
        }
        return errorCount;
    }

    /**
     * Only the before-open callback does anything: it hides the soft keyboard and each collected
     * control's inline error before the drawer opens. Every control in _errors is cast to
     * IControlExtensionSupport.
     */
    private final TouchSlidingDrawer.OnTouchSlidingDrawerListener _drawerListener = new TouchSlidingDrawer.OnTouchSlidingDrawerListener() {

        @Override
        public void onTouchSlidingDrawerOpened(TouchSlidingDrawer drawer) {

        }

        @Override
        public void onTouchSlidingDrawerClosed(TouchSlidingDrawer drawer) throws Exception {

        }

        @Override
        public void onTouchSlidingDrawerBeforeOpen(TouchSlidingDrawer drawer) {
            drawer.hideSystemSoftwareKeyboard();
            for (IValidationInfoSupport vis : _errors) {
                IControlExtension iex = ((IControlExtensionSupport) vis).getControlExtension();
                if (iex != null)
                    iex.hideError();
            }
        }
    };
    /**
     * The drawer starts hidden and is not attached to the layout until updateValidationDrawer adds
     * it.
     */
    private void createValidationDrawer() {
        Header header = new Header(getApplicationContext(), false);
        header.setHeaderBackground(BackgroundStyle.HeaderError);
        header.setTextColor(Color.WHITE);
        header.setInfoColor(Color.WHITE);
        header.setInfoIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.error_white, null));

        _validationDrawer = new TouchSlidingDrawer(getApplicationContext(), header);
        _validationDrawer.setVisibility(View.GONE);
        _validationDrawer.setStyle(SlidingDrawerStyle.Red);
        _validationDrawer.setHeaderText(getResources().getString(R.string.formErrCom));
        _validationDrawer.setOnTouchSlidingDrawerListener(_drawerListener);
    }

    // aktualizacja drawera walidacji
    private void updateValidationDrawer(boolean isValid) throws Exception {
        // A valid form only hides the drawer and leaves its list and header unchanged.
        if (isValid) {
            _validationDrawer.setVisibility(View.GONE);
            return;
        }

        _validationDrawer.setVisibility(View.VISIBLE);

        List<IValidationInfoSupport> controls = _errors;
        // The header shows error entries, not controls: one control with two errors adds 2.
        _validationDrawer.setHeaderValue(_errorCount);

        // The drawer is detached from its current parent before being added again, because Android
        // rejects adding a view that already has a parent; the parent is assumed to be a
        // LinearLayout.
        if (_validationDrawer.getParent() != null)
            ((LinearLayout) _validationDrawer.getParent()).removeView(_validationDrawer);

        addContent(_validationDrawer);

        // The panel list is rebuilt from the controls collected by the last validate() call.
        _errorListPanel.refreshList(controls);
    }
    private void initErrorListPanel() {
        _errorListPanel = new ErrorListPanel(getApplicationContext(), _validationDrawer);
        _validationDrawer.addContentView(_errorListPanel);
    }
}
