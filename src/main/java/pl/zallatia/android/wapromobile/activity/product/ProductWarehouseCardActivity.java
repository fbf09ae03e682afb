/*
 * Shows one product held in a warehouse as a tabbed card with info, stock, price, gallery,
 * remarks, location, barcode and assignment pages, and lets the user edit or delete the product
 * and manage its location units and barcodes. onCreate reads the ProductWarehouse and its mode
 * flags from the application's container data. preapareTabPages then decides which tabs exist, and
 * the _selectedChanged listener calls fillPage for the chosen tab. fillPage moves the one shared
 * header view onto that page and builds the page's lists only the first time. Changes flow back to
 * the products list through container data, and back to the caller through result extras that
 * carry Position. A per-day counter kept in SharedPreferences throttles barcode edits and
 * deletions.
 */
package pl.zallatia.android.wapromobile.activity.product;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SpannableTextUtils;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.ContextMenu.ContextMenu;
import ZallaTia.Controls.ContextMenu.ContextMenuItem;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.Gallery.GalleryView;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.MultiRowList.ImageCollection.BinaryFileCollection;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.Section;
import ZallaTia.Controls.Settings.ListColumnTypeSettings;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.content.res.ResourcesCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.FakeStepActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.AttributeList;
import pl.zallatia.android.wapromobile.control.CardActivityHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBL;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.entity.product.ProductTypeType;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.location.LocationRepository;
import pl.zallatia.android.wapromobile.repository.location.LocationUnitRepository;
import pl.zallatia.android.wapromobile.repository.product.BarcodeRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductWarehouseRepository;
import pl.zallatia.android.wapromobile.utils.Validate;

/**
 * Extends FakeStepActivity, whose _isReview, _title, _stepsCount and _currentStepIndex fields and
 * step setters onCreate fills when the card runs as a step instead of a review.
 */
public class ProductWarehouseCardActivity extends FakeStepActivity {

    /**
     * Request code for the product edit screen. When that screen returns RESULT_OK,
     * onActivityResult reloads the product, rewrites the header and refreshes each list that has
     * been built.
     */
    protected static final int AddProductRequestCode = 10;
    /**
     * Request codes for the location and barcode editors. Of these, onActivityResult reacts only
     * to BarcodeAddRCode; the lists the editors change are reloaded in onResume when the editor
     * closes.
     */
    private static final int LocationAddRCode = 2009;
    private static final int LocationDeleteRCode = 2010;
    private static final int LocationEditRCode = 2011;
    private static final int BarcodeAddRCode = 3009;
    private static final int BarcodeEditRCode = 3011;
    /**
     * Keys under which pages are registered with _tab.addPage and matched again by isTabSelected;
     * registration and lookup must use the same constant or the page is never recognised.
     */
    private static final String PageInfoName = "INFO";
    private static final String PageStockName = "STOCK";
    private static final String PagePriceName = "PRICE";
    private static final String PageRemarksName = "REMARKS";
    private static final String PageGalleryName = "GALERY";
    private static final String PageLocationName = "LICATION";
    private static final String PageBarcodeName = "BARCODE";
    private static final String PageAssignmentName = "ASSIGNMENT";
    /**
     * One value per page kind. fillPage, fillHeader and the selection listener switch on it, and
     * _pagesFilled records which kinds have already been built.
     */
    enum PageType {
        INFO_PAGE,
        STOCK_PAGE,
        PRICE_PAGE,
        REMARKS_PAGE,
        GALERY_PAGE,
        LOCATION_PAGE,
        BARCODE_PAGE,
        ASSIGNMENT_PAGE
    }
    /**
     * Created lazily by fillPage, so each list stays null until its page is first shown; every
     * reload method tests for null and skips a page not yet built.
     */
    private AttributeList _informationDetailList;
    private MultiRowList _stockList;
    private MultiRowList _priceList;
    private MultiRowList _locationList;
    private MultiRowList _barcodeList;
    private MultiRowList _assignmentList;
    private MultiRowList _unitList;
    /**
     * Rebuilt each time the location or barcode page is built. The long-press handlers show them,
     * and the edit items and delete confirmations read the pressed row back from their
     * getPosition().
     */
    private ContextMenu _contextMenu;
    private ContextMenu _contextBarcodeMenu;
    /**
     * Passed to the location and barcode editors, and used as the filter value for the unit,
     * location, barcode and assignment lists.
     */
    private Integer _productUniqueId;
    /**
     * Pages whose content is already built; fillPage checks it so a page's lists and views are
     * created once per activity instance.
     */
    private ArrayList<PageType> _pagesFilled;
    /**
     * Product in warehouse being shown; replaced after a successful product edit. _documentDetail
     * is set only in review mode when the container data carries an entity, and feeds only the
     * price list.
     */
    private ProductWarehouse _productWarehouse = null;
    private DocumentDetail _documentDetail = null;
    /**
     * Keys for reading and writing EntityData. The same ProductWarehouse key carries flags such as
     * IsReview, Position and ProductUniqueId, as well as IsDelete going back to the products list.
     */
    private final Entity _productWarehouseEntity = new Entity(EntityType.ProductWarehouse.getValue());
    private final Entity _documentDetailEntity = new Entity(EntityType.DocumentDetail.getValue());
    /**
     * Created on the first delete request and reused on later ones.
     */
    private QuestionDialog _closeQuestionDialog = null;
    private Product _product = null;
    private Tab _tab = null;
    private GalleryView _galleryView;

    /**
     * Row position handed back in the result extras on back and home; -1 when the caller passed
     * none.
     */
    private int position;
    /**
     * Set from the BarcodesTabPage flag. It makes fillHeader scroll the info page to its bottom;
     * without it the info page's scroll position is left as it is.
     */
    private boolean scrollToBarcodes = false;

    public ProductWarehouseCardActivity() {
        super();
        // The list exists before onCreate, which may call fillPage for the location or barcode
        // page directly.
        _pagesFilled = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title starts from the variant and is replaced in step mode by the caller's title.
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        ApplicationVariant variant = Variant.getVariant();
        // Only the two stocktaking variants use the CardST title; every other variant uses
        // ProductCard.
        if (variant == ApplicationVariant.MobileStocktakingSoftlab
            || variant == ApplicationVariant.MobileStocktakingBest) {
            setWindowTitle(getResources().getString(R.string.CardST));
        } else {
            setWindowTitle(getResources().getString(R.string.ProductCard));
        }

        WaproMobileApplication application = ((WaproMobileApplication) getApplication());
        // The caller stores the arguments under the ProductCard window key before starting this
        // activity. When nothing is stored, only the title is set and no tabs are built.
        EntityData entityData = ((EntityData) application.getContainerData(WindowType.ProductCard.getValue()));
        if (entityData != null) {
            try {
                Object isReview = entityData.getValue(_productWarehouseEntity, "IsReview");
                // A missing IsReview value counts as review mode; only an explicit false switches
                // to step mode.
                _isReview = (isReview == null) || ((boolean) isReview);
                setIsReview(_isReview);
                if (!_isReview) {
                    // Step mode: the title, step count and step index come from the caller, and
                    // the ProductWarehouse object itself is passed in instead of being looked up.
                    _title = (String) entityData.getValue(_productWarehouseEntity, "Title");
                    setWindowTitle(_title);
                    _stepsCount = (Integer) entityData.getValue(_productWarehouseEntity, "StepsCount");
                    _currentStepIndex = (Integer) entityData.getValue(_productWarehouseEntity, "CurrentStepIndex");
                    setStepsCount(_stepsCount);
                    setCurrentStepIndex(_currentStepIndex);
                    _productWarehouse = (ProductWarehouse) entityData.getFirstElement(_productWarehouseEntity);
                    _productUniqueId = _productWarehouse.getProductUniqueId();

                } else {
                    // Review mode: only the id is passed, so the ProductWarehouse is loaded with
                    // find. Validate.notNull checks both the id and the lookup result, each with
                    // its own message string.
                    _productUniqueId = (Integer) entityData.getValue(_productWarehouseEntity,
                            "ProductUniqueId");
                    Validate.notNull(_productUniqueId,
                            getResources().getString(
                                    R.string.PIdNotFound));
                    _productWarehouse = ProductWarehouse.find(_productUniqueId);
                    Validate.notNull(_productWarehouse,
                            getResources().getString(
                                    R.string.NoProductFoundW));
                    // The document line is optional and is used only by reloadPrice for the price
                    // list.
                    _documentDetail = (entityData.hasEntity()) ?
                            (DocumentDetail)entityData.getFirstElement(_documentDetailEntity) : null;
                }

                // Each flag counts as set only when its key is present and equals 1; a missing key
                // means off. For example, LocationTabPage = 1 opens the location tab, while any
                // other value leaves the first tab selected.
                boolean openLocations = entityData.getValue(_productWarehouseEntity,
                        "LocationTabPage") != null
                        && (((int) entityData.getValue(_productWarehouseEntity,
                        "LocationTabPage")) == 1);

                boolean openBarcodes = entityData.getValue(_productWarehouseEntity,
                        "BarcodeTabPage") != null
                        && ((int) entityData.getValue(_productWarehouseEntity,
                        "BarcodeTabPage") == 1);

                // BarcodesTabPage is a different key from BarcodeTabPage. It does not pick a tab;
                // it only drives the info page scroll in fillHeader.
                scrollToBarcodes = entityData.getValue(_productWarehouseEntity,
                        "BarcodesTabPage") != null
                        && ((int) entityData.getValue(_productWarehouseEntity,
                        "BarcodesTabPage") == 1);

                // _product must be set before preapareTabPages, which reads its type to decide on
                // the location and assignment tabs.
                _product = _productWarehouse.getProduct();

                // Example: with no Position value, -1 is stored and returned unchanged in the
                // result extras on back or home.
                if (entityData.getValue(_productWarehouseEntity, "Position") != null)
                    position = (int) entityData.getValue(_productWarehouseEntity, "Position");
                else
                    position = -1;

                // Tabs must exist before afterInitialization runs and before setCurrentTab is
                // called below.
                preapareTabPages();
                afterInitialization();

                // Index of the first tab after the fixed ones; depends on whether the stock tab is shown
                int k = 3;
                // ShowStockOnPositions_ON_OFF defaults to true here, the same default
                // preapareTabPages uses when registering the stock page.
                if (!ParameterManager.getBoolean(ParameterType.ShowStockOnPositions_ON_OFF, true))
                    k = 3;
                else
                    k = 4;
                // k advances past the location tab only when that tab was added: locations enabled,
                // a non-service, non-deposit product and location read access. The barcode tab
                // index is taken after that step.
                boolean locationTabShown = ParameterManager.getInteger(ParameterType.EnableLocations, 0) == 1
                        && _product.getProductType() != ProductTypeType.Service.getValue()
                        && _product.getProductType() != ProductTypeType.Deposit.getValue();
                // This repeats the read-access check that registered the location tab, so k steps
                // past that tab only when it was really added.
                if (locationTabShown && new AccessDefinitionRepository(null).CheckAccessDefinition(AccessCode.KLocations, AccessRange.KOdczyt, null, null)) {
                    if (openLocations) {
                        // fillPage is called explicitly after the selection. Its _pagesFilled
                        // guard means a later call from the selection listener for the same page
                        // only moves the header.
                        _tab.setCurrentTab(k);
                        fillPage(PageType.LOCATION_PAGE);
                    }
                    k++;
                }
                // The barcode tab is opened only when the KProdBarcodes KOdczyt check that
                // registered it also passes here.
                if (new AccessDefinitionRepository(null).CheckAccessDefinition(AccessCode.KProdBarcodes, AccessRange.KOdczyt, null, null)) {
                    if (openBarcodes) {
                        _tab.setCurrentTab(k);
                        fillPage(PageType.BARCODE_PAGE);
                    }
                }
            } catch (Exception e) {
                // Any failure while loading or building is handed to ExceptionHandler, which can
                // leave the card partly built.
                ExceptionHandler.handleException(e);
            }
        }
    }

    private View _productCardHeader = null;
    private boolean _isHeaderFilled = false;
    /**
     * Moves the single shared header view to the top of the given page's layout and writes its
     * labels on the first call after _isHeaderFilled is cleared.
     */
    private void fillHeader(PageType page) throws Exception {
        if (_productCardHeader == null) {
            // The header is inflated once and reused across every page.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _productCardHeader = inflater.inflate(R.layout.product_card_header, null);
        }

        // A view can have only one parent, so the header is detached from the page it was last on;
        // adding it while still attached would make addView throw.
        LinearLayout parent = ((LinearLayout)_productCardHeader.getParent());
        if (parent != null) {
            parent.removeView(_productCardHeader);
        }

        LinearLayout headerPlace = null;

        switch (page) {
            case INFO_PAGE:
                headerPlace = ((LinearLayout) findViewById(R.id.productCardInfoLayout));
                // Index 0 puts the header above the content the page's layout already holds.
                headerPlace.addView(_productCardHeader, 0);
                if(scrollToBarcodes){
                    // The info layout's parent is taken to be its ScrollView; scrolling down there
                    // brings the lower part of the info list into view when barcodes were
                    // requested.
                    ScrollView scrollView = ((ScrollView) headerPlace.getParent());
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
                break;
            case STOCK_PAGE:
                headerPlace = ((LinearLayout) findViewById(R.id.productCardStockLayout));
                headerPlace.addView(_productCardHeader, 0);
                ((ScrollView) headerPlace.getParent()).fullScroll(ScrollView.FOCUS_UP);
                break;
            case PRICE_PAGE:
                headerPlace = ((LinearLayout) findViewById(R.id.productCardPriceLayout));
                headerPlace.addView(_productCardHeader, 0);
                ((ScrollView) headerPlace.getParent()).fullScroll(ScrollView.FOCUS_UP);
                break;
            case REMARKS_PAGE:
                headerPlace = ((LinearLayout) findViewById(R.id.productCardRemarksLayout));
                headerPlace.addView(_productCardHeader, 0);
                ((ScrollView) headerPlace.getParent()).fullScroll(ScrollView.FOCUS_UP);
                break;
            case GALERY_PAGE:
                headerPlace = ((LinearLayout) findViewById(R.id.productCardGaleryLayout));
                headerPlace.addView(_productCardHeader, 0);
                ((ScrollView) headerPlace.getParent()).fullScroll(ScrollView.FOCUS_UP);
                break;
            case LOCATION_PAGE:
                headerPlace = ((LinearLayout) findViewById(R.id.productCardLocationLayout));
                headerPlace.addView(_productCardHeader, 0);
                ((ScrollView) headerPlace.getParent()).fullScroll(ScrollView.FOCUS_UP);
                break;
            case BARCODE_PAGE:
                headerPlace = ((LinearLayout) findViewById(R.id.productCardBarcodeLayout));
                headerPlace.addView(_productCardHeader, 0);
                ((ScrollView) headerPlace.getParent()).fullScroll(ScrollView.FOCUS_UP);
                break;
            case ASSIGNMENT_PAGE:
                headerPlace = ((LinearLayout) findViewById(R.id.productCardAssignmentLayout));
                headerPlace.addView(_productCardHeader, 0);
                ((ScrollView) headerPlace.getParent()).fullScroll(ScrollView.FOCUS_UP);
                break;
        }
        // headerPlace stays null only when page matched no case in the switch.
        Validate.notNull(headerPlace);
        // Labels are written once. onActivityResult clears the flag after a product edit so that
        // the new name and indexes are shown.
        if (!_isHeaderFilled) {
            Label label = ((Label) findViewById(R.id.productNameLabel));
            label.setText(_productWarehouse.getProduct().getFullName());
            label.setTextSize(14.7f);
            label.setTypeface(Typeface.BOLD);
            label.setTextColor(Color.BLACK);

            label = ((Label) findViewById(R.id.productCatalgoIndex));
            // A null catalog index is shown as empty text after the label prefix; the prefix uses
            // a smaller dark gray span and the value a black one.
            String catalogIndex = _product.getCatalogIndex() == null ? "" : _product.getCatalogIndex();
            SpannableStringBuilder sp = new SpannableStringBuilder();
            sp.append(SpannableTextUtils.createFormatedText(getResources().getString(R.string.CatalogIndexLabel) + ": ", Color.DKGRAY, 11f, 0));
            sp.append(SpannableTextUtils.createFormatedText(catalogIndex, Color.BLACK, 12f, 0));
            label.setTextValue(sp);

            label = ((Label) findViewById(R.id.productTradeIndex));
            String tradeIndex = _product.getTradeIndex() == null ? "" : _product.getTradeIndex();
            SpannableStringBuilder sp1 = new SpannableStringBuilder();
            sp1.append(SpannableTextUtils.createFormatedText(getResources().getString(R.string.TradeIndexLabel) + ": ", Color.DKGRAY, 11f, 0));
            sp1.append(SpannableTextUtils.createFormatedText(tradeIndex, Color.BLACK, 12f, 0));
            ApplicationVariant variant = Variant.getVariant();
            // The trade index line is shown only in the MobileTrader and MobileStorekeeper
            // variants; other variants get empty text.
            if (variant == ApplicationVariant.MobileTrader
                    || variant == ApplicationVariant.MobileStorekeeper) {
                label.setTextValue(sp1);
            } else {
                label.setTextValue("");
            }

            ImageView productImage = (ImageView) findViewById(R.id.productCardImage);
            // The type code picks the header icon: codes 0, 3 and 4 give the product icon, 1 the
            // services icon, and 2 and 5 the packages icon. Any other code keeps whatever image
            // the layout supplies.
            int productType = _productWarehouse.getProduct().getProductType();
            switch (productType) {
                case 0:
                case 3:
                case 4:
                    productImage.setImageResource(R.drawable.ico_header_product);
                    break;
                case 1:
                    productImage.setImageResource(R.drawable.ico_header_services);
                    break;
                case 5:
                case 2:
                    productImage.setImageResource(R.drawable.ico_header_packages);
                    break;
            }

            _isHeaderFilled = true;
        }
    }

    /**
     * Takes the first gallery attribute value for the product's catalog index through AttributeBL;
     * when none is found, no image data is set on the gallery.
     */
    private void loadImageCollection() throws Exception {
        BinaryFileCollection binaryFileCollection =
                (new AttributeBL(AppCardIdentifier.ProductPhoto))
                        .getProductFirstGalleryAttributeValue(_productWarehouse.getProduct().
                                getCatalogIndex());
        if(binaryFileCollection != null)
            _galleryView.setImageData(binaryFileCollection);
    }

    private void fillPage(PageType page) throws Exception {
        // The header is moved before the guard, so returning to an already built page still shows
        // the header even though that page's content is not rebuilt.
        fillHeader(page);

        // Example: opening PRICE twice builds its two lists once; the second visit only moves the
        // header.
        if (_pagesFilled.contains(page))
            return;

        switch (page) {
            case INFO_PAGE:
                _informationDetailList =
                        (AttributeList) findViewById(R.id.productInformationList);
                if (_informationDetailList != null) {
                    // The info list gets the ProductWarehouse as its only entity and is filled
                    // from the DataProductCardInfo repository; later changes go through
                    // reloadInformation.
                    EntityData entityData = new EntityData();
                    entityData.addEntityElement(new Entity(EntityType.ProductWarehouse.getValue()),
                            _productWarehouse);
                    _informationDetailList.showHeader(false);
                    _informationDetailList.fillList(new RepositoryIdentity(RepositoryType.DataProductCardInfo.getValue()),
                            1, entityData, true);
                }
                break;
            case STOCK_PAGE:
                LinearLayout stockLayout = ((LinearLayout) findViewById(R.id.productCardStockLayout));
                _stockList = CardActivityHelper.createListFromRepository(this,
                        RepositoryType.ProductStockList, getResources()
                                .getString(R.string.ListStockTitle),
                        true);
                // _stockList is assigned before reloadStock, which returns early while the list is
                // null.
                stockLayout.addView(_stockList);
                reloadStock();
                break;
            case PRICE_PAGE:
                LinearLayout priceLayout = (LinearLayout) findViewById(R.id.productCardPriceLayout);
                _priceList = CardActivityHelper.createListFromRepository(this,
                        RepositoryType.DataProductCardPrice, getResources()
                                .getString(R.string.ListPriceTitle),
                        true);
                priceLayout.addView(_priceList);
                // The price page holds two lists, prices and then units, and reloadPrice acts only
                // when both exist.
                _unitList = CardActivityHelper.createListFromRepository(this,
                        RepositoryType.ProductUnitList, getResources()
                                .getString(R.string.ListUnitTitle),
                        true);
                priceLayout.addView(_unitList);
                reloadPrice();

                break;
            case REMARKS_PAGE:
                Label descriptionLabel = (Label) findViewById(R.id.productCardDescriptionLabel);
                Label descriptionTextBox = (Label) findViewById(R.id.productCardDescriptionTextBox);

                Label remarksLabel = (Label) findViewById(R.id.productCardRemarksLabel);
                Label remarksTextBox = (Label) findViewById(R.id.productCardRemarksTextBox);

                // One padding value, scaled from 9 through DisplayMeasure, is used on all four
                // labels.
                int patting = DisplayMeasure.getInstance().scalePixelLength(9);

                // The heading labels take the name-column colours from ListColumnTypeSettings; the
                // text boxes below them show the product's description and remarks in black.
                descriptionLabel.setBackgroundColor(ListColumnTypeSettings.NameColumnBackgroundColor);
                descriptionLabel.setTextColor(ListColumnTypeSettings.NameColumnTextColor);
                descriptionLabel.setTypeface(Typeface.BOLD);
                descriptionLabel.setPadding(patting, patting, patting, patting);
                descriptionLabel.setText(getResources().getString(R.string.LabelDescriptionText));

                descriptionTextBox.setPadding(patting, patting, patting, patting);
                descriptionTextBox.setTextColor(Color.BLACK);
                descriptionTextBox.setText(_productWarehouse.getProduct().getDescription());


                remarksLabel.setBackgroundColor(ListColumnTypeSettings.NameColumnBackgroundColor);
                remarksLabel.setTextColor(ListColumnTypeSettings.NameColumnTextColor);
                remarksLabel.setTypeface(Typeface.BOLD);
                remarksLabel.setPadding(patting, patting, patting, patting);
                remarksLabel.setText(getResources().getString(R.string.LabelRemarksText));

                remarksTextBox.setPadding(patting, patting, patting, patting);
                remarksTextBox.setTextColor(Color.BLACK);
                remarksTextBox.setText(_productWarehouse.getProduct().getRemarks());

                break;
            case GALERY_PAGE:
                LinearLayout galeryLayout = (LinearLayout) findViewById(R.id.productCardGaleryLayout);
                // A header section titled GalerySectionTitle sits above the gallery view in the
                // same layout.
                Section section = new Section(this);
                section.setOrientation(LinearLayout.VERTICAL);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                section.setLayoutParams(params);
                section.setHeaderStyle(BackgroundStyle.WaproGray);
                section.setHeaderText(getResources().getString(R.string.GalerySectionTitle));
                galeryLayout.addView(section);
                _galleryView = new GalleryView(this);
                _galleryView.setEmptyInfoText(getResources().getString(R.string.EmptyGalery));
                galeryLayout.addView(_galleryView);

                // Runs after _galleryView is created because loadImageCollection writes its data
                // into it.
                loadImageCollection();

                break;
            case LOCATION_PAGE:
                LinearLayout locationLayout = ((LinearLayout) findViewById(R.id.productCardLocationLayout));
                _locationList = CardActivityHelper.createListFromRepository(this,
                        RepositoryType.SignedLocationList, getResources()
                                .getString(R.string.PageLocationTitle),
                        true);
                // The context menu is built now, so its items reflect the access rights held when
                // the page is first shown.
                _locationList.addControl(getContextMenu(), new ControlLayoutInfo(0, null));
                _locationList.setOnLongItemClicked(new OnItemClicked() {
                    @Override
                    public void itemClicked(int pos) throws Exception {
                        // Long press opens the location menu for that row; the menu's delete and
                        // edit actions read this row back from the menu.
                        _contextMenu.show(pos);
                    }
                });
                _locationList.setOnItemClicked(new OnItemClicked() {
                    @Override
                    public void itemClicked(int pos) throws Exception {
                        // A plain tap shows the row's FullName column in a message dialog titled
                        // locations.
                        String locationUnitFullName = getLocationUnitFullName(pos);
                        showMessageDialog(getResources().getString(R.string.locations)
                                , locationUnitFullName
                                , null
                                , getResources().getString(R.string.OK), null);

                    }
                });


                // For service and deposit products the list is not added to the layout, although
                // it is still created and reloaded.
                if (_product.getProductType() != ProductTypeType.Service.getValue()
                        && _product.getProductType() != ProductTypeType.Deposit.getValue()) {
                    locationLayout.addView(_locationList);
                }
                reloadLocation();
                break;
            case BARCODE_PAGE:
                LinearLayout barcodeLayout = ((LinearLayout) findViewById(R.id.productCardBarcodeLayout));
                _barcodeList = CardActivityHelper.createListFromRepository(this,
                        RepositoryType.BarcodesList, getResources()
                                .getString(R.string.PageBarcodeTitle),
                        true);
                _barcodeList.addControl(getContextBarcodeMenu(), new ControlLayoutInfo(0, null));

                _barcodeList.setOnLongItemClicked(new OnItemClicked() {
                    @Override
                    public void itemClicked(int pos) throws Exception {
                        // Long press opens the barcode menu for that row.
                        _contextBarcodeMenu.show(pos);
                    }
                });

                _barcodeList.setOnItemClicked(new OnItemClicked() {
                    @Override
                    public void itemClicked(int pos) throws Exception {
                        String desc = getBarcodeFullDescription(pos);
                        // A tap shows the row's Description under the Remarks title, and shows
                        // nothing when that value is null or empty.
                        if (desc != null && !desc.isEmpty()) showMessageDialog(getResources().getString(R.string.Remarks)
                                , desc
                                , null
                                , getResources().getString(R.string.OK), null);
                    }
                });

                barcodeLayout.addView(_barcodeList);
                // Loads the codes filtered by the product's unique id.
                reloadBarcode();
                break;
            case ASSIGNMENT_PAGE:
                LinearLayout assignmentLayout = ((LinearLayout) findViewById(R.id.productCardAssignmentLayout));
                _assignmentList = CardActivityHelper.createListFromRepository(this,
                        RepositoryType.ProductAssignmentList, getResources()
                                .getString(R.string.PageAssignmentTitle),
                        true);
                assignmentLayout.addView(_assignmentList);
                reloadAssignment();
                break;
        }

    // Recorded after the switch, so a page whose build throws is not marked and is attempted again
    // on its next selection.
    _pagesFilled.add(page);
    }

    /**
     * Builds the tab control and adds pages in this order: info, stock, price, gallery, remarks,
     * location, barcode, assignment. Each page is added only when its conditions hold. Page views are
     * inflated even when their page is not added.
     */
    private void preapareTabPages() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _tab = new Tab(this);
        // The listener is registered before pages are added and fills a page whenever the
        // selection changes.
        _tab.addOnSelectedChanged(_selectedChanged);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        _tab.setLayoutParams(params);
        _tab.setTabsStyle(TabsStyle.Normal);
        // The tab becomes the activity content before any of its pages exist.
        addContent(_tab);
        ScrollView page;

        ApplicationVariant variant = Variant.getVariant();
        // The stock, price and gallery tabs depend on this variant check.
        boolean isTradeWareVariant = (variant == ApplicationVariant.MobileTrader
                || variant == ApplicationVariant.MobileStorekeeper);

        try {
            TabPage tabPage = new TabPage(this);
            tabPage.setIndicator(getResources().getString(R.string.PageInfoTitleP));
            page = (ScrollView) inflater.inflate(
                    R.layout.product_card_info_page, null);
            tabPage.addView(page, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The info tab is always registered first.
            _tab.addPage((PageInfoName), tabPage);



            // Stock and price tabs appear only in review mode, never in step mode.
            if (_isReview) {
                if (isTradeWareVariant) {
                    if (_productWarehouse != null) {
                        if (_productWarehouse.getProduct().getProductType() != ProductTypeType.Service.getValue()
                                && _productWarehouse.getProduct().getProductType() != ProductTypeType.Deposit.getValue()) {
                            tabPage = new TabPage(this);
                            tabPage.setIndicator(getResources()
                                    .getString(R.string.PageStockTitle));
                            page = (ScrollView) inflater.inflate(
                                    R.layout.product_card_stock_page, null);
                            tabPage.addView(page, new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                            // The stock page is inflated for every eligible product but registered
                            // only when ShowStockOnPositions_ON_OFF is on, which defaults to true.
                            if (ParameterManager.getBoolean(ParameterType.ShowStockOnPositions_ON_OFF, true))
                                _tab.addPage((PageStockName), tabPage);
                        }
                    }
                }
                if (isTradeWareVariant) {
                    tabPage = new TabPage(this);
                    tabPage.setIndicator(getResources()
                            .getString(R.string.PagePriceTitle));
                    page = (ScrollView) inflater.inflate(
                            R.layout.product_card_price_page, null);
                    tabPage.addView(page, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    _tab.addPage((PagePriceName), tabPage);
                }
            }

            // The gallery tab is registered in the two trade variants, in review and step mode
            // alike.
            if (isTradeWareVariant) {
                tabPage = new TabPage(this);
                tabPage.setIndicator(getResources()
                        .getString(R.string.PageGaleryTitle));
                page = (ScrollView) inflater.inflate(
                        R.layout.product_card_galery_page, null);
                tabPage.addView(page, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                _tab.addPage((PageGalleryName), tabPage);
            }

            // The remarks tab is registered in every mode and variant unless an earlier step has
            // thrown.
            tabPage = new TabPage(this);
            tabPage.setIndicator(getResources()
                    .getString(R.string.PageRemarksTitle));
            page = (ScrollView) inflater.inflate(
                    R.layout.product_card_remarks_page, null);
            tabPage.addView(page, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            _tab.addPage((PageRemarksName), tabPage);

            int EnableLocations = ParameterManager.getInteger(ParameterType.EnableLocations, 0);

            // The location tab needs EnableLocations equal to 1, a product that is neither a
            // service nor a deposit, and KLocations KOdczyt access; onCreate repeats this test
            // when computing the tab index.
            if (EnableLocations == 1
                    && _product.getProductType() != ProductTypeType.Service.getValue()
                    && _product.getProductType() != ProductTypeType.Deposit.getValue()) {
                tabPage = new TabPage(this);
                tabPage.setIndicator(getResources()
                        .getString(R.string.PageLocationName));
                page = (ScrollView) inflater.inflate(
                        R.layout.product_card_location_page, null);
                tabPage.addView(page, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                if (new AccessDefinitionRepository(null).CheckAccessDefinition(AccessCode.KLocations, AccessRange.KOdczyt, null, null))
                    _tab.addPage((PageLocationName), tabPage);
            }

            tabPage = new TabPage(this);
            tabPage.setIndicator(getResources()
                    .getString(R.string.PageBarcodeTitle));
            page = (ScrollView) inflater.inflate(
                    R.layout.product_card_barcode_page, null);
            tabPage.addView(page, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The barcode tab depends only on KProdBarcodes KOdczyt access.
            if (new AccessDefinitionRepository(null).CheckAccessDefinition(AccessCode.KProdBarcodes, AccessRange.KOdczyt, null, null))
                _tab.addPage((PageBarcodeName), tabPage);

            tabPage = new TabPage(this);
            tabPage.setIndicator(getResources()
                    .getString(R.string.PageAssignmentTitle));
            page = (ScrollView) inflater.inflate(
                    R.layout.product_card_assignment_page, null);
            tabPage.addView(page, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The assignment tab is left out only for deposit products.
            if (_product.getProductType() != ProductTypeType.Deposit.getValue())
                _tab.addPage((PageAssignmentName), tabPage);
        } catch (Exception ex) {
            // A failure stops the remaining tabs from being added; the tabs already added stay in
            // place.
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Checks each page name in turn, so a later match overrides an earlier one. The info page is
     * not checked, which makes the result null while info is selected.
     */
    private PageType getCurrentPage() {
        PageType pageType = null;
        if (_tab.isTabSelected(PageStockName)) {
            pageType = PageType.STOCK_PAGE;
        }
        if (_tab.isTabSelected(PagePriceName)) {
            pageType = PageType.PRICE_PAGE;
        }
        if (_tab.isTabSelected(PageRemarksName)) {
            pageType = PageType.REMARKS_PAGE;
        }
        if (_tab.isTabSelected(PageGalleryName)) {
            pageType = PageType.GALERY_PAGE;
        }
        if (_tab.isTabSelected(PageLocationName)) {
            pageType = PageType.LOCATION_PAGE;
        }
        if (_tab.isTabSelected(PageBarcodeName)) {
            pageType = PageType.BARCODE_PAGE;
        }
        if (_tab.isTabSelected(PageAssignmentName)) {
            pageType = PageType.ASSIGNMENT_PAGE;
        }
        return pageType;
    }

    /**
     * Maps the selected tab's name to its page kind, then builds or revisits that page.
     */
    private OnSelectedChanged _selectedChanged = () -> {
        PageType pageType = null;

        if(_tab.isTabSelected(PageInfoName))
            pageType = PageType.INFO_PAGE;
        else if(_tab.isTabSelected(PageStockName))
            pageType = PageType.STOCK_PAGE;
        else if(_tab.isTabSelected(PagePriceName))
            pageType = PageType.PRICE_PAGE;
        else if(_tab.isTabSelected(PageRemarksName))
            pageType = PageType.REMARKS_PAGE;
        else if(_tab.isTabSelected(PageGalleryName))
            pageType = PageType.GALERY_PAGE;
        else if(_tab.isTabSelected(PageLocationName))
            pageType = PageType.LOCATION_PAGE;
        else if(_tab.isTabSelected(PageBarcodeName))
            pageType = PageType.BARCODE_PAGE;
        else if(_tab.isTabSelected(PageAssignmentName))
            pageType = PageType.ASSIGNMENT_PAGE;

        // Nothing happens when no known tab is selected or no product has been loaded.
        if (pageType != null && _productWarehouse != null) {
            fillPage(pageType);
        }
    };

    @Override
    public  boolean onOptionsItemSelected(MenuItem item) {
        // Handles the location and barcode editor items and the home button; every branch returns
        // true.
        switch (item.getItemId()) {
            case R.id.menu_add:
                Intent addLocationsIntent = new Intent(this,
                        LocationEditActivity.class);
                // Adding a location sends DeleteMode false with the product and warehouse ids;
                // onResume reloads the changed list when the editor returns.
                addLocationsIntent.putExtra("ProductId", _productUniqueId);
                addLocationsIntent.putExtra("DeleteMode", false);
                addLocationsIntent.putExtra("WarehouseId", _productWarehouse.getWarehouseId());
                startActivityForResult(addLocationsIntent, LocationAddRCode);
                break;
            case R.id.menu_add_barcode:
                Intent addBarcodesIntent = new Intent(this,
                        BarcodeEditActivity.class);
                // Adding a barcode sends EditMode false. A RESULT_OK return marks the product
                // changed in onActivityResult.
                addBarcodesIntent.putExtra("ProductId", _productUniqueId);
                addBarcodesIntent.putExtra("EditMode", false);
                addBarcodesIntent.putExtra("WarehouseId", _productWarehouse.getWarehouseId());
                startActivityForResult(addBarcodesIntent, BarcodeAddRCode);
                break;
            case R.id.menu_delete:
                Intent intent = new Intent(this,
                        LocationEditActivity.class);
                // Delete mode sends no warehouse id.
                intent.putExtra("ProductId", _productUniqueId);
                intent.putExtra("DeleteMode", true);
                startActivityForResult(intent, LocationDeleteRCode);
                break;
            default:
                // Home leaves with RESULT_OK, the incoming Position and AddDocumentDetail false,
                // the same extras as onBackPressed.
                if (item.getItemId() == android.R.id.home) {
                    Intent data = new Intent();
                    data.putExtra("Position", position);
                    data.putExtra("AddDocumentDetail", false);
                    setResult(RESULT_OK, data);
                    finish();
                    return true;
                }
                // Other items go to the base class, but this method still returns true.
                super.onOptionsItemSelected(item);
                break;
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Items are set up only when the base class allows the menu; this method returns true
        // either way.
        if (super.onPrepareOptionsMenu(menu)) {
            getMenuInflater().inflate(R.menu.activity_product_card_list, menu);
            MenuItem menuItemAdd = menu.findItem(R.id.menu_add);
            MenuItem menuItemAddBarcode = menu.findItem(R.id.menu_add_barcode);
            MenuItem menuItemDelete = menu.findItem(R.id.menu_delete);
            // The delete-location item is hidden in every case. The add-barcode item starts hidden
            // and is shown by the access check further down.
            menuItemDelete.setVisible(false);
            menuItemAddBarcode.setVisible(false);
            try {
                // Add location requires the MobileStorekeeper variant, EnableLocations not 0, at
                // least one location in this warehouse and KLocations KDodawanie access. Any
                // failing check hides it.
                if (Variant.getVariant() != ApplicationVariant.MobileStorekeeper ||
                        ParameterManager.getInteger(ParameterType.EnableLocations, 0) == 0) {
                    menuItemAdd.setVisible(false);
                    menuItemDelete.setVisible(false);
                }
                LocationRepository locationRepository = new LocationRepository(null);
                if (!locationRepository.isAnyLocationExists(_productWarehouse.getWarehouseId()))
                    menuItemAdd.setVisible(false);
            }catch(Exception ex){
                // Failures in this block are only printed, so the add item keeps whatever
                // visibility it had when the failure occurred.
                ex.printStackTrace();
            }

            try {
                AccessDefinitionRepository repository = new AccessDefinitionRepository(null);
                // The Edit item, with id 0, is added when KProdukty KModyfikacja access holds.
                if (repository.CheckAccessDefinition(AccessCode.KProdukty, AccessRange.KModyfikacja, null, null)) {
                    MenuItem menuEdit = menu.add(
                            Menu.NONE,
                            0,
                            Menu.NONE,
                            getResources().getString(R.string.Edit));
                    menuEdit.setIcon(ResourcesCompat.getDrawable(
                            getResources(), R.drawable.ico_edit, null));
                    menuEdit.setOnMenuItemClickListener(_menuEditClicked);
                }
                boolean deleteDefinition = repository.CheckAccessDefinition(AccessCode.KProdukty, AccessRange.KUsuwanie, null, null);
                // The Delete item needs KProdukty KUsuwanie access and isUsed() returning false,
                // that is, the repository reporting that the product can be deleted.
                if (!isUsed() && deleteDefinition) {
                    MenuItem menuDelete = menu.add(
                            Menu.NONE,
                            Menu.NONE,
                            Menu.NONE,
                            getResources().getString(R.string.Delete));
                    menuDelete.setIcon(ResourcesCompat.getDrawable(
                            getResources(), R.drawable.ico_delete, null));
                    menuDelete.setOnMenuItemClickListener(_menuDeleteClicked);
                }
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }

            try {
                // Add barcode is shown with KProdBarcodes KDodawanie access. Add location is
                // hidden again without KLocations KDodawanie, whatever the earlier checks decided.
                if (new AccessDefinitionRepository(null).CheckAccessDefinition(AccessCode.KProdBarcodes, AccessRange.KDodawanie, null, null))
                    menuItemAddBarcode.setVisible(true);
                if (!new AccessDefinitionRepository(null).CheckAccessDefinition(AccessCode.KLocations, AccessRange.KDodawanie, null, null))
                    menuItemAdd.setVisible(false);
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }

        }

        return true;
    }

    private MenuItem.OnMenuItemClickListener _menuEditClicked = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Passes the product's id to the edit screen through container data under the
            // AddProductActivity key, then starts that screen through the application with
            // AddProductRequestCode.
            WaproMobileApplication application = ((WaproMobileApplication) getApplication());
            EntityData entityData = new EntityData();
            entityData
                    .setValue(_productWarehouseEntity,
                            "ProductUniqueId",
                            _productWarehouse.getProductUniqueId());
            application.addContainerData(WindowType.AddProductActivity.getValue(),
                    entityData);
            application.startActivityForResult(
                    getContentView().getContext(), WindowType.AddProductActivity,
                    AddProductRequestCode);
            // Returning false leaves the click unconsumed, so Android also passes the item to
            // onOptionsItemSelected, where id 0 falls to the default branch.
            return false;
        }
    };

    private MenuItem.OnMenuItemClickListener _menuDeleteClicked = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            try {
                // Deletion itself happens only when the user confirms, in _deletePositionYesClick.
                askForDelete();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
            return false;
        }
    };

    private void deletePosition() {
        try {
            // Persists before signalling. If persist throws, neither the products list notice nor
            // finish happens and the card stays open.
            _productWarehouse.setState(EntityState.Deleted);
            _productWarehouse.persist();
            setIsDelete();
            finish();
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    private void setIsDelete() {
        // Stores ProductUniqueId with IsDelete true under the ProductsList key so that the
        // products list learns this product was deleted.
        WaproMobileApplication application = ((WaproMobileApplication) getApplication());
        EntityData entityData = new EntityData();
        entityData
                .setValue(_productWarehouseEntity,
                        "ProductUniqueId",
                        _productWarehouse.getProductUniqueId());
        entityData
                .setValue(_productWarehouseEntity, "IsDelete", true);
        application.addContainerData(WindowType.ProductsList.getValue(), entityData);
    }

    private final ZallaTia.Controls.Dialog.OnClickListener _deletePositionYesClick = new ZallaTia.Controls.Dialog.OnClickListener() {
        @Override
        public boolean onClick(View v) {
            deletePosition();
            return true;
        }
    };

    private void askForDelete() throws Exception {
        // Created on first use and kept for later delete requests.
        if (_closeQuestionDialog == null)
            _closeQuestionDialog = new QuestionDialog();

        _closeQuestionDialog.showDialog(this,
                getResources().getString(R.string.DeleteTitle),
                getResources().getString(R.string.DeleteMessage),
                _deletePositionYesClick, null);
    }

    private boolean isUsed() {
        boolean canDeleteProductWarehouse = true;
        try {
            // Returns the negation of the repository's canDeleteProductWarehouse. If the check
            // throws, the starting value true is returned, so the Delete menu item is not added.
            ProductWarehouseRepository productWarehouseRepository = new ProductWarehouseRepository(
                    null);
            canDeleteProductWarehouse = !productWarehouseRepository
                    .canDeleteProductWarehouse(_productWarehouse
                            .getProductUniqueId());
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
        return canDeleteProductWarehouse;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the product edit screen reloads the card.
        if (requestCode == AddProductRequestCode) {
            if (resultCode == RESULT_OK) {
                int uniqueId = 0;
                WaproMobileApplication application = ((WaproMobileApplication) getApplication());
                EntityData entityData = ((EntityData) application.getContainerData(WindowType.ProductsList.getValue()));
                // The edit screen returns the product's id as an extra; 0 means it was absent.
                uniqueId = data.getIntExtra("ProductUniqueId", 0);
                if (entityData != null || uniqueId != 0) {
                    try {
                        // The product is loaded again so the card shows the edited values, and
                        // setIsChange tells the products list to refresh it.
                        ProductWarehouse productWarehourse = ProductWarehouse.find(uniqueId);
                        _productWarehouse = productWarehourse;
                        _product = _productWarehouse.getProduct();
                        setIsChange();
                    } catch (Exception ex) {
                        ExceptionHandler.handleException(ex);
                    }
                }
                // Clearing the flag makes fillHeader rewrite the labels; the call also moves the
                // header onto the info page.
                _isHeaderFilled = false;
                try {
                    fillHeader(PageType.INFO_PAGE);
                } catch (Exception ex) {
                    ExceptionHandler.handleException(ex);
                }

                // Each list that has been built is refreshed against the reloaded data.
                refreshTab();
            }
        } else if (requestCode == BarcodeAddRCode && resultCode == RESULT_OK) {
            // An added code changes the product's code list: the products list reloads the product.
            setIsChange();
        }
        // The base class receives every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setIsChange() {
        // Stores only ProductUniqueId, without IsDelete, under the ProductsList key. This is how a
        // change is told apart from the deletion signalled by setIsDelete.
        WaproMobileApplication application = ((WaproMobileApplication) getApplication());
        EntityData entityData = new EntityData();
        entityData
                .setValue(_productWarehouseEntity,
                        "ProductUniqueId",
                        _productWarehouse.getProductUniqueId());
        application.addContainerData(WindowType.ProductsList.getValue(), entityData);
    }

    private void refreshTab() {
        try {
            // Each reload skips a page not yet built. An exception in one reload stops the reloads
            // after it.
            reloadInformation();
            reloadStock();
            reloadPrice();
            reloadRemarks();
            reloadLocation();
            reloadBarcode();
            reloadAssignment();
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    private void reloadRemarks() {
        Label descriptionTextBox = (Label) findViewById(R.id.productCardDescriptionTextBox);
        // Text is rewritten only when the description view can be found.
        if(descriptionTextBox != null) {
            Label remarksTextBox = (Label) findViewById(R.id.productCardRemarksTextBox);

            descriptionTextBox.setText(_productWarehouse.getProduct().getDescription());
            remarksTextBox.setText(_productWarehouse.getProduct().getRemarks());
        }
    }

    private void reloadPrice() throws Exception {
        // Acts only once the price page has built both of its lists.
        if (_priceList != null && _unitList != null) {
            EntityData productEntity = new EntityData();
            productEntity
                    .setValue(
                            _productWarehouseEntity,
                            "ProductUniqueId",
                            _productUniqueId);
            EntityData productWarehouseEntity = new EntityData();
            // The price list gets the ProductWarehouse, the document line when there is one, and a
            // TradeOperation value of 1. The unit list gets only ProductUniqueId.
            productWarehouseEntity.addEntityElement(_productWarehouseEntity, _productWarehouse);
            if(_documentDetail != null)
                productWarehouseEntity.addEntityElement(_documentDetailEntity, _documentDetail);
            productWarehouseEntity.setValue(new Entity(EntityType.ProductWarehouse.getValue()), "TradeOperation", 1);
            _priceList.refresh(productWarehouseEntity);
            _unitList.refresh(productEntity);
        }
    }

    private void reloadLocation() throws Exception {
        if (_locationList != null) {
            EntityData productEntity = new EntityData();
            // The location list filters on the unique id stored under the ProductId key.
            productEntity
                    .setValue(
                            _productWarehouseEntity,
                            "ProductId",
                            _productUniqueId);
            EntityData productWarehouseEntity = new EntityData();
            productWarehouseEntity.addEntityElement(_productWarehouseEntity, _productWarehouse);
            _locationList.refresh(productEntity);
        }
    }

    private void reloadBarcode() throws Exception {
        if (_barcodeList != null) {
            EntityData productEntity = new EntityData();
            // The barcode list uses the same ProductId key filled with the unique id.
            productEntity
                    .setValue(
                            _productWarehouseEntity,
                            "ProductId",
                            _productUniqueId);
            EntityData productWarehouseEntity = new EntityData();
            productWarehouseEntity.addEntityElement(_productWarehouseEntity, _productWarehouse);
            _barcodeList.refresh(productEntity);
        }
    }

    private void reloadAssignment() throws Exception {
        if (_assignmentList != null) {
            // The assignment list uses the same ProductId key filled with the unique id.
            EntityData productEntity = new EntityData();
            productEntity
                    .setValue(
                            _productWarehouseEntity,
                            "ProductId",
                            _productUniqueId);
            _assignmentList.refresh(productEntity);
        }
    }

    private void reloadInformation() throws Exception {
        if (_informationDetailList != null) {
            EntityData entityData = new EntityData();
            // The info list is refreshed with the current, possibly reloaded, ProductWarehouse.
            entityData.addEntityElement(new Entity(EntityType.ProductWarehouse.getValue()), _productWarehouse);
            _informationDetailList
                    .refresh(entityData);
        }
    }

    private void reloadStock() throws Exception {
        if (_stockList != null) {
            EntityData productEntity = new EntityData();
            // The stock list filters on the ProductWarehouse's getProductId(), not on the
            // _productUniqueId the other lists use.
            productEntity
                    .setValue(
                            _productWarehouseEntity,
                            "ProductId",
                            _productWarehouse.getProductId());
            _stockList
                    .refresh(productEntity);
        }
    }

    @Override
    public void onResume() {
        // Also runs on return from the location and barcode editors, so their changes show in the
        // lists. Before the pages are built, the reloads do nothing, and any error here is
        // ignored.
        super.onResume();

        try {
            reloadLocation();
            reloadBarcode();
            reloadAssignment();
        } catch (Exception e) {
        }
    }

    private ContextMenu getContextMenu() throws Exception {
        // Builds a new menu each time and keeps it in _contextMenu, which the long-press handler,
        // the edit item and the delete confirmation all read.
        _contextMenu = new ContextMenu(getContentView().getContext());

        ContextMenuItem cmi = new ContextMenuItem(this);
        cmi.setText(getResources().getString(R.string.delet_loc_assign));
        cmi.setOnItemClicked(new OnItemClicked() {
            @Override
            public void itemClicked(int position) throws Exception {
                askForLocDelete();
            }
        });

        ContextMenuItem cmiEdit = new ContextMenuItem(this);
        cmiEdit.setText(getResources().getString(R.string.edit_loc_assign));
        // The edited row is read from the menu's getPosition(), not from the pos argument.
        cmiEdit.setOnItemClicked(pos -> EditLocation(_contextMenu.getPosition()));

        // Delete is offered with KLocations KUsuwanie access and edit with KModyfikacja access;
        // with neither, the menu has no items.
        if (new AccessDefinitionRepository(null).CheckAccessDefinition(AccessCode.KLocations, AccessRange.KUsuwanie, null, null))
            _contextMenu.addControl(cmi, null);
        if (new AccessDefinitionRepository(null).CheckAccessDefinition(AccessCode.KLocations, AccessRange.KModyfikacja, null, null))
            _contextMenu.addControl(cmiEdit, null);

        return _contextMenu;
    }

    private ContextMenu getContextBarcodeMenu() throws Exception {
        // Same structure as getContextMenu for barcodes, kept in _contextBarcodeMenu and gated by
        // KProdBarcodes rights.
        _contextBarcodeMenu = new ContextMenu(getContentView().getContext());

        ContextMenuItem cmi = new ContextMenuItem(this);
        cmi.setText(getResources().getString(R.string.delet_barcode));
        cmi.setOnItemClicked(new OnItemClicked() {
            @Override
            public void itemClicked(int position) throws Exception {
                askForBarDelete();
            }
        });

        ContextMenuItem cmiEdit = new ContextMenuItem(this);
        cmiEdit.setText(getResources().getString(R.string.edit_barcode));
        // The edited row is read from the menu's getPosition(), not from the pos argument.
        cmiEdit.setOnItemClicked(pos -> EditBarcode(_contextBarcodeMenu.getPosition()));

        if (new AccessDefinitionRepository(null).CheckAccessDefinition(AccessCode.KProdBarcodes, AccessRange.KUsuwanie, null, null))
            _contextBarcodeMenu.addControl(cmi, null);
        if (new AccessDefinitionRepository(null).CheckAccessDefinition(AccessCode.KProdBarcodes, AccessRange.KModyfikacja, null, null))
            _contextBarcodeMenu.addControl(cmiEdit, null);

        return _contextBarcodeMenu;
    }

    private void askForBarDelete() throws Exception {
        // A new dialog is built for each request. Confirming runs _deleteBarYesClick, which
        // deletes the row recorded in _contextBarcodeMenu.
        QuestionDialog qd = new QuestionDialog(WaproDictionary.YesDeleteButtonText, getResources().getString(R.string.NIE));
        qd.showDialog(this,
                getResources().getString(R.string.deleteLocCommit),
                getResources().getString(R.string.deleteBarAsk),
                _deleteBarYesClick,
                null);
    }

    private void askForLocDelete() throws Exception {
        // A new dialog is built for each request. Confirming runs _deleteYesClick, which deletes
        // the row recorded in _contextMenu.
        QuestionDialog qd = new QuestionDialog(WaproDictionary.YesDeleteButtonText, getResources().getString(R.string.NIE));
        qd.showDialog(this,
                getResources().getString(R.string.deleteLocCommit),
                getResources().getString(R.string.deleteLocAsk),
                _deleteYesClick,
                null);
    }

    private void EditLocation(int position) throws Exception {
        // Sends the row's LocationUnitId with EditMode true and both ids; onResume refreshes the
        // list when the editor returns.
        int locationUnitId = _locationList.getDataRow(position).getValueAsInt("LocationUnitId");
        Intent editLocationsIntent = new Intent(this,
                LocationEditActivity.class);
        editLocationsIntent.putExtra("ProductId", _productUniqueId);
        editLocationsIntent.putExtra("LocationUnitId", locationUnitId);
        editLocationsIntent.putExtra("EditMode", true);
        editLocationsIntent.putExtra("WarehouseId", _productWarehouse.getWarehouseId());
        startActivityForResult(editLocationsIntent, LocationEditRCode);
    }

    private void EditBarcode(int position) throws Exception {
        // Blocks editing once today's barcode change count has reached the daily limit.
        SharedPreferences sharedPreferences = getSharedPreferences("AppData", Context.MODE_PRIVATE);
        int currentBarcodeCount = sharedPreferences.getInt("event_barcode_count", 0);
        // MobileTrader reads DEBarcodePerDayHandl and every other variant DEBarcodePerDayMagInw. A
        // limit of 0 turns the check off.
        int barcodeDailyLimit = ParameterManager.getInteger(ParameterType.DEBarcodePerDayMagInw, 0);
        ApplicationVariant variant = Variant.getVariant();
        if (variant == ApplicationVariant.MobileTrader) {
            barcodeDailyLimit = ParameterManager.getInteger(ParameterType.DEBarcodePerDayHandl, 0);
        }

        // Dates are compared as yyyy-MM-dd strings, so a count stamped with an earlier date is
        // ignored. Example: limit 5, stored date today and count 5 shows the block message; count
        // 4 lets the edit proceed.
        String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        String lastResetDate = sharedPreferences.getString("last_barcode_reset_date", null);

        // Today's barcode change limit already reached
        if (currentDate.equals(lastResetDate) && barcodeDailyLimit != 0 && currentBarcodeCount >= barcodeDailyLimit) {
            showMessageDialog(getResources().getString(R.string.AttensionDialogTitle),
                    getResources().getString(R.string.barcodeEditBlock), null,
                    getResources().getString(R.string.OK), null);
            return;
        }

        // The editor receives only the BarcodeId and EditMode true.
        int barcodeId = _barcodeList.getDataRow(position).getValueAsInt("BarcodeId");
        Intent editBarcodesIntent = new Intent(this, BarcodeEditActivity.class);
        editBarcodesIntent.putExtra("BarcodeId", barcodeId);
        editBarcodesIntent.putExtra("EditMode", true);
        startActivityForResult(editBarcodesIntent, BarcodeEditRCode);
    }

    private void deleteLocationUnit(int position) throws Exception {
        // Deletes the row's location unit by id through the repository, then reloads the list so
        // the removed row disappears.
        int locationUnitId = _locationList.getDataRow(position).getValueAsInt("LocationUnitId");
        LocationUnitRepository locationUnitRepository = new LocationUnitRepository(null);
        locationUnitRepository.deleteLocationUnit(locationUnitId);

        reloadLocation();
    }

    private void deleteBarcode(int position) throws Exception {

        // Applies the same daily limit as EditBarcode before deleting.
        SharedPreferences sharedPreferences = getSharedPreferences("AppData", Context.MODE_PRIVATE);
        int currentBarcodeCount = sharedPreferences.getInt("event_barcode_count", 0);
        int barcodeDailyLimit = ParameterManager.getInteger(ParameterType.DEBarcodePerDayMagInw, 0);
        ApplicationVariant variant = Variant.getVariant();
        if (variant == ApplicationVariant.MobileTrader) {
            barcodeDailyLimit = ParameterManager.getInteger(ParameterType.DEBarcodePerDayHandl, 0);
        }

        String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        String lastResetDate = sharedPreferences.getString("last_barcode_reset_date", null);

        // Today's barcode change limit already reached
        if (currentDate.equals(lastResetDate) && barcodeDailyLimit != 0 && currentBarcodeCount >= barcodeDailyLimit) {
            showMessageDialog(getResources().getString(R.string.AttensionDialogTitle),
                    getResources().getString(R.string.barcodeEditBlock), null,
                    getResources().getString(R.string.OK), null);
            return;
        }

        // Reads the row's BarcodeId while the list still holds the row, before the delete and the
        // reload change it.
        int barcodeId = _barcodeList.getDataRow(position).getValueAsInt("BarcodeId");
        BarcodeRepository barcodeRepository = new BarcodeRepository(null);
        barcodeRepository.deleteBarcode(barcodeId);

        reloadBarcode();
        // The change is counted only after the delete and the reload succeed; a failure before
        // this leaves the counter unchanged.
        incrementCounter();

    }


    /**
     * Starts a new counting day when no date is stored or the stored date differs from today: the
     * count is set to 0 and today's date is stored.
     */
    public void checkAndResetCounterIfNewDay() {

        SharedPreferences sharedPreferences = getSharedPreferences("AppData", Context.MODE_PRIVATE);

        String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        String lastResetDate = sharedPreferences.getString("last_barcode_reset_date", null);

        if (lastResetDate == null || !lastResetDate.equals(currentDate)) {
            sharedPreferences.edit()
                    .putInt("event_barcode_count", 0)
                    .putString("last_barcode_reset_date", currentDate)
                    .apply();
        }
    }

    public void incrementCounter() {

        SharedPreferences sharedPreferences = getSharedPreferences("AppData", Context.MODE_PRIVATE);

        // Resets for a new day before adding one. Example: stored date yesterday and count 7
        // become 0 with today's date, then 1. apply updates the in-memory preferences at once, so
        // the read that follows sees 0.
        checkAndResetCounterIfNewDay();

        int currentCount = sharedPreferences.getInt("event_barcode_count", 0);
        sharedPreferences.edit().putInt("event_barcode_count", currentCount + 1).apply();
    }


    /**
     * Location delete confirmation. The row comes from _contextMenu's recorded position, and
     * failures are logged with a fixed message prefix and the askForLocDelete tag before going to
     * ExceptionHandler.
     */
    private final ZallaTia.Controls.Dialog.OnClickListener _deleteYesClick = new ZallaTia.Controls.Dialog.OnClickListener() {
        @Override
        public boolean onClick(View view) {
            try {
                deleteLocationUnit(_contextMenu.getPosition());
            } catch (Exception ex) {
                String valueAppend = "B\u0142\u0105d w trakcie pytania o usuwanie " + ex.getMessage();
                ZallaTia.Common.Logger.logMessage(ZallaTia.Common.Logger.LogType.Error, "ProductWarehouseCardActivity/askForLocDelete " + valueAppend);
                ExceptionHandler.handleException(ex);
            }
            return true;
        }
    };

    /**
     * Barcode delete confirmation. The row comes from _contextBarcodeMenu's recorded position, and
     * failures are logged under the askForBarDelete tag.
     */
    private final ZallaTia.Controls.Dialog.OnClickListener _deleteBarYesClick = new ZallaTia.Controls.Dialog.OnClickListener() {
        @Override
        public boolean onClick(View view) {
            try {
                deleteBarcode(_contextBarcodeMenu.getPosition());
            } catch (Exception ex) {
                String valueAppend = "B\u0142\u0105d w trakcie pytania o usuwanie " + ex.getMessage();
                ZallaTia.Common.Logger.logMessage(ZallaTia.Common.Logger.LogType.Error, "ProductWarehouseCardActivity/askForBarDelete " + valueAppend);
                ExceptionHandler.handleException(ex);
            }
            return true;
        }
    };

    private String getLocationUnitFullName(int position) throws Exception {
        // Reads the FullName column of the tapped location row.
        return _locationList.getDataRow(position).getValueAsString("FullName");
    }

    private String getBarcodeFullDescription(int position) throws Exception {
        // Reads the Description column of the tapped barcode row; the caller shows it only when it
        // is not empty.
        return _barcodeList.getDataRow(position).getValueAsString("Description");
    }

    @Override
    public void onBackPressed(){
        try {
            // Leaves only when handleBackKey allows it, returning the same extras as the home
            // button.
            if(handleBackKey()) {
                Intent data = new Intent();
                data.putExtra("Position", position);
                data.putExtra("AddDocumentDetail", false);
                setResult(RESULT_OK, data);
                super.onBackPressed();
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }
}
