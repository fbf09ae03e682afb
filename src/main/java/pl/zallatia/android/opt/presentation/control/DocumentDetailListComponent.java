/*
 * Shows the positions of one document as a list that is edited from an on-screen keypad, hardware
 * keys, barcode scans and voice prompts. The five-argument constructor reads configuration and
 * sort preferences and builds the views. loadData then fills the shared DocumentModel on a
 * background executor, and showList attaches the adapter, restores persisted filters and sorts.
 * Every quantity edit uses the same state: a row is read into mDocumentDetail, its text is edited
 * in mQuanityValueBuilder, and updateDocumentDetailQuantityValue writes the text back and
 * recalculates the document. Scans arrive as key events through ReadDigitFromBarCode or through
 * the barcode panel's onMark, and related-product transfers keep per-pair caches so a repeated
 * transfer can be undone.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.IControl;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxManager;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.EmptyView;
import ZallaTia.Controls.Events.OnApplyFilter;
import ZallaTia.Controls.Events.OnValueChanged;
import ZallaTia.Controls.IApplication;
import ZallaTia.Controls.IMenuSupport;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.SlidingDrawerStyle;
import ZallaTia.Controls.MultiRowList.Sort.SortDialog;
import ZallaTia.Controls.MultiRowList.Sort.SortParameters;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.TextBox.NumericTextBox;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.ellafen.android.wapromobile.entity.barcode.Barcode;
import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.domain.model.DocumentModel;
import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.domain.model.Unit;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelActivePromotionSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelErrorPositionsSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductAvailableSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductBarcodeSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductCatalogIndexSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductCategoryIdSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductCategorySpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductCategoryTreeIdSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductDynamicLocationSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductName2Specification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductNameSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductProducerIndexSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductTradeIndexSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductTypeSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelSelectedPositionsSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelWarehouseSpecification;
import pl.zallatia.android.opt.presentation.adapter.DocumentDetailsListAdapter;
import pl.zallatia.android.opt.presentation.shared.CustomExecutorService;
import pl.zallatia.android.opt.tools.BoolOperations;
import pl.zallatia.android.opt.tools.specification.Specification;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.activity.document.BaseDocumentEditWizard;
import pl.zallatia.android.wapromobile.activity.document.DocumentDetailEditActivity;
import pl.zallatia.android.wapromobile.activity.document.WarehouseDocumentEditActivity;
import pl.zallatia.android.wapromobile.activity.filter.BusinessFilterFactory;
import pl.zallatia.android.wapromobile.activity.product.AddProductActivity;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.IndexPanel;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailFactory;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailSortMode;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.location.Location;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.location.LocationRepository;
import pl.zallatia.android.wapromobile.repository.product.BarcodeRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductUnitRepository;
import pl.zallatia.android.wapromobile.repository.product.UnitRepository;
import pl.zallatia.android.wapromobile.utils.CameraFeature;
import pl.zallatia.android.wapromobile.utils.Cloner;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;
import pl.zallatia.android.wapromobile.utils.manager.SharedPreferencesManager;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

/**
 * Implements IMenuSupport by building its menu list once, in initializeMenu during construction,
 * and returning that same list from getMenuItems.
 */
public class DocumentDetailListComponent extends FrameLayout implements IMenuSupport
{
    /**
     * Exposed so speak() can reach the adapter of the wizard's detail component through
     * _docWizard, which need not be this instance.
     */
    public ListView getListView()
    {
        return mListView;
    }

    //region - Public Fields
    public static final String NAME_COLUMN_NAME               = "Name";
    /**
     * These column-name strings, together with NAME_COLUMN_NAME, are the keys of the filter map
     * that filterDataSource switches on. Some are also the sort mapping names stored in
     * preferences by the sort dialog handler.
     */
    public static final String CATALOG_INDEX_COLUMN_NAME      = "CatalogIndex";
    public static final String TRADE_INDEX_COLUMN_NAME = "TradeIndex";
    public static final String IN_STOCK_COLUMN_NAME   = "InStock";
    public static final String CATEGORY_ID_COLUMN_NAME   = "CategoryId";
    public static final String ACTIVE_PROMOTION_COLUMN_NAME  = "ActivePromotion";
    public static final String CATEGORY_TREE_ID_COLUMN_NAME  = "CategoryTreeId";
    public static final String PRODUCT_TYPE_COLUMN_NAME      = "ProductTypeId";
    public static final String PRODUCER_INDEX_COLUMN_NAME    = "IndexProducer";
    public static final String WAREHOUSE_NAME_COLUMN_NAME    = "WarehouseName";
    public static final String CATEGORY_COLUMN_NAME          = "ProductCategoryName";
    /**
     * Rows with errors are shown by filtering this column for the value "1" (see
     * filterErrorDetails).
     */
    public static final String ERROR_POSITION_COLUMN_NAME    = "Flag";
    /**
     * The selected-positions filter counts as on whenever this key is present in the filter map,
     * whatever its value (see isSelectedPositionFilterOn).
     */
    public static final String SELECTED_POSITION_COLUMN_NAME    = "SelectedPosition";
    /**
     * Request code for the Product window that the add-product menu item opens in the
     * MobileStocktakingSoftlab variant.
     */
    public static final int AddProductRequestCode = 11;
    /**
     * Request code for AddProductActivity, which the menu item shown only on PZ documents opens.
     */
    public static final int AddProductRequestCode2 = 12;
    /**
     * Request code used when showDocumentDetailCard starts DocumentDetailEditActivity.
     */
    public static final int DOCUMENT_DETAIL_CARD_CODE = 10;
    /**
     * Static and mutable, so one value is shared by every instance. The Softlab add-product item
     * overwrites it with the result of GetProductLocalisation just before it opens the Product
     * window.
     */
    public static String DefaultLocalisation = "";
    //endregion

    //region - Private Fields
    private static final int BARCODE_FINDER_PANEL_HEIGHT = DisplayMeasure.getInstance().scalePixelLength(44);

    /**
     * Edit buffer for the selected row's quantity text. It always uses '.' as the decimal
     * separator and becomes the detail's user quantity text through
     * updateDocumentDetailQuantityValue. It is created at the end of the constructor, which is why
     * clearSelectedItem checks it for null.
     */
    private StringBuilder mQuanityValueBuilder;
    private EmptyView mEmptyView;
    private ListView mListView;

    private DocumentDetailsListAdapter mAdapter;

    /**
     * The detail being edited. It is null when nothing is selected and DocumentDetail.EMPTY for a
     * product that has no row on the document yet; createAndInitDocumentDetailIfEmpty turns EMPTY
     * into a real detail on the first edit.
     */
    private DocumentDetail mDocumentDetail;

    private Keyboard mKeyboard;

    /**
     * measure(0,0) passes UNSPECIFIED specs, so the keypad reports its natural height even while
     * it is GONE. Padding code relies on this to reserve space before the keypad is shown.
     */
    public int getKeyboardHeight(){
        mKeyboard.measure(0,0);
        int h=mKeyboard.getMeasuredHeight();
        return h;
    }


    private DocumentModel mDocumentModel;
    /**
     * Unique id of the product in the current row. createDocumentDetail uses it to build a new
     * detail, and clearSelectedItem resets it to -1.
     */
    private int mSelectedProductUniqueId;
    /**
     * Set when a row has just been inserted or reselected. The adapter's SelectItemListener
     * consumes it once to reread the detail and rebuild the quantity text at the row's new
     * position; the keypad skips updateAdapterQuantityView while it is set.
     */
    private boolean mRefreshSelection;
    private BarcodeFinderPanel mBarcodeFinderPanel;
    private SlidingDrawer mSlidingDrawer;
    private QuickSearchView mSearchView;
    private List<MenuItem> mMenuItems;
    private MenuItem mShowPosItem;
    /**
     * Quantity decimal places from the QuantityDecPlaces parameter, 2 when the parameter is
     * missing or fails. A value below 1 makes updateAdapterQuantityView show only the integer
     * part.
     */
    private int mDecimalPlaces = 2;
    private SimpleFilterView mFilterView;
    /**
     * The four paddings are copied from this component's own padding before the list is created.
     * Every later padding recalculation (search, keypad, barcode panel) adds to these base values.
     */
    private int mListViewLeftPadding;
    private int mListViewTopPadding;
    private int mListViewRightPadding;
    private int mListViewBottomPadding;
    /**
     * Blocks a second detail card while one is open; detailInfoWindowClosed clears it.
     */
    private boolean mDetailInfoOpen;
    private BaseActivity mActivity;
    private OnActionTextClickListener mActionTextClickListener;
    /**
     * Sort key for sortData: 1 name, 2 catalog index, 3 trade index, 4 warehouse, 5 location, 6
     * document position, 7 dynamic location, 8 producer index. 0 or any other value leaves the
     * adapter order unchanged.
     */
    private int mSortFieldId;
    private boolean mSortAsc;

    /**
     * The four fields below hold the last warehouse, category, product type and available-quantity
     * arguments, which parameterChange compares against and overwrites.
     */
    private Integer mWarehouseId;
    private Integer mCategoryId;
    private Integer mProductType;
    private Double mAvailable;
    /**
     * These three flags are read only in showList, so a change takes effect on the next showList,
     * which runs from loadData or duplicatePosition.
     */
    private boolean mIsOnlyInStock = false;
    private boolean mIsActivePromotion = false;
    private boolean mIsSelectedPositions = false;
    private BaseDocumentEditWizard _docWizard;
    private Document mDocument;
    private boolean _isInPickingMode;
    /**
     * When true, loadData asks the product repository to ignore the product-type filter.
     */
    private boolean mLoadAllProductTypes;

    private boolean mSearchViewVisible = false;
    /**
     * While true, dispatchKeyEvent stops treating keys as keypad input, and a tap on a row only
     * takes focus away from the search field.
     */
    private boolean mSearchViewFocused = false;
    private IndexPanel _indexPanel;
    /**
     * Set once in loadData for REM documents in the stocktaking and storekeeper variants when
     * ModeWorkAPK is not 2. From then on, quantity entry, +1 and auto-fill are blocked once the
     * document's row count plus CountAllChangePositions reaches MaxChangeProducts_NoFullLicence.
     */
    private boolean ProductLimit_NoFullLicense=false;
    private final int MaxChangeProducts_NoFullLicence=20;
    /**
     * Number of nonzero rows on other open REM documents. The limit checks add the current
     * document's row count to it.
     */
    private int CountAllChangePositions=0;
    //endregion
    private TextToSpeech _textToSpeech;
    /**
     * Remembered answer to the duplicate-position question: -1 means ask each time, 0 forces
     * doubling off and 1 forces it on in onMark. It is set only when the remember checkbox was
     * ticked.
     */
    private int duplicateOption = -1;
    /**
     * When true, onMark adds the scan to a row matching the barcode's unit, cloning a new row if
     * needed. When false it adds to the product's base-unit row.
     */
    private boolean isDubblingOn = false;
    private boolean isStaticOptionSelected;

    //region - Public Properties
    public Integer UseExtendedReader =0;
    /**
     * Per-event marker set in the UseExtendedReader == 2 branch: 1 for the R1 button event with
     * the listed source and flags, 2 for the ENTER event with flags 6 from source 0. Value 2 makes
     * both dispatch methods consume that ENTER and return false.
     */
    private Integer ZebraReading=0;
    /**
     * Exists only while a reader is configured with ReaderSoundConfirm on. onStop releases it and
     * onStart creates it again.
     */
    private ToneGenerator toneGenerator = null;

    /**
     * Counts consecutive non-UP events in mode 2. Two or more while a barcode is being collected
     * mark the event as a shadow digit, which is handled at once.
     */
    private Integer CountGetActionAction_DOWN=0;
    /**
     * setSunmiReadingOn and setBulbakiReadingOn set these to 3 and 4. In mode 3 a nonzero value
     * makes dispatchKeyEvent drop key events until a DEL, BACK or MENU key or a row tap clears
     * both.
     */
    public int sunmiReading=0;
    public int bulbakiReading=0;
    //endregion

    //region - Events
    private OnApplyFilter mApplyFilter;
    private ProductCategoryFilterControl productCategoryFilter;
    private ComboBox mProductTypeFilter;
    /**
     * Read in the base constructor from the MultiLevelProductCategories parameter, default false.
     * It decides whether the category-tree filter control is built.
     */
    boolean mShowMultiLevelCategories;
    //endregion

    public DocumentDetailListComponent(Context context)
    {
        super(context);
        // This constructor sets only the category flag. Views, model and preferences are created
        // by the five-argument constructor, so a component made with this one alone has no list.
        mShowMultiLevelCategories = ParameterManager.getBoolean(ParameterType.MultiLevelProductCategories, false);
    }


    public DocumentDetailListComponent(Context context, Document document,boolean isInPickingMode, BaseDocumentEditWizard docWizard, OnActionTextClickListener actionTextClickListener) throws Exception
    {
        // Delegating first sets mShowMultiLevelCategories, which createFilterPanel reads later.
        this(context);

        _isInPickingMode = isInPickingMode;

        // The context must be a BaseActivity or the cast throws. The activity's state callbacks
        // are routed to activityStateChanged, which manages the tone generator and the search
        // panel on resume.
        mActivity = (BaseActivity) context;
        mActivity.setOnActivityStateChanged(activityStateChanged);
        mActionTextClickListener = actionTextClickListener;
        _docWizard = docWizard;

        this.mDocument = document;

        mDocumentModel = new DocumentModel(mDocument);
        // pManager must exist before showList, the sort dialog and filterDataSource, which all
        // read or write persisted sort and filter values through it.
        pManager=new SharedPreferencesManager(getContext());

        try {
            Integer deimalPlaces =  ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
            // A null parameter falls back to 2, and so does an exception in the catch below.
            mDecimalPlaces = deimalPlaces != null ? deimalPlaces.intValue() : 2;
        }
        catch(Exception exc) {
            mDecimalPlaces = 2;
        }

        // Preferences are loaded here because initializeView already reads
        // UseIndexPanelOnDocumentPositions from _appConfig.
        _appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();
        _appConfig.loadPreferences();

        // initializeView must come before initializeMenu and before onSearchRequestedShow, because
        // both need the list, keypad and sliding drawer it creates.
        initializeView();
        initializeMenu();


        // A broadcast-receiver reader forces mode 0. Otherwise "UseReader" is parsed as an
        // integer: for example "2" with the broadcast option false gives mode 2. A non-numeric
        // value throws out of the constructor, since this line is outside any try.
        UseExtendedReader =_appConfig.getValue("ReaderUsesBroadcastReceiverAPI",false) ? 0 : Integer.parseInt(_appConfig.getValue("UseReader", "0"));

        // The tone generator gives audible scan feedback only when a key-event reader is active
        // and ReaderSoundConfirm is on.
        if (UseExtendedReader>0 && _appConfig.getValue("ReaderSoundConfirm", true)) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
        }

        String savedVal;
        int vecDir;

        try{

            // The document-detail sort parameter defaults to 1 and is used only when no sort
            // mapping was saved in preferences.
            Integer dtlSortMode = ParameterManager.getInteger(ParameterType.DocumentDetailSortMode, 1);

            savedVal = pManager.getSelectedSortMapping("DocumentDetailListActivity");
            vecDir = pManager.getSortDocumentListVector("DocumentDetailListActivity");

            // -1 from the preference read is replaced by 1 before the direction is resolved.
            if (vecDir == -1) vecDir = 1;
            _sortDirection = SortDirection.getType(vecDir);

            // With no saved mapping, the sort mode parameter picks the sort id. For example, mode
            // TradeIndex gives 3 and DocumentPosition gives 6; a null parameter or an unlisted
            // mode gives 0.
            if (savedVal == ""){
                if (dtlSortMode != null) {
                    switch (DocumentDetailSortMode.getSortMode(dtlSortMode)) {
                        case Alphabetically:
                            mSortFieldId = 1;
                            break;
                        case TradeIndex:
                            mSortFieldId = 3;
                            break;
                        case CatalogIndex:
                            mSortFieldId = 2;
                            break;
                        case IndexProducer:
                            mSortFieldId = 8;
                            break;
                        case Entry:
                            mSortFieldId = 4;
                            break;
                        case Location:
                            mSortFieldId = 5;
                            break;
                        case DynamicLocation:
                            mSortFieldId = 7;
                            break;
                        case DocumentPosition:
                            mSortFieldId = 6;
                            break;
                        default:
                            mSortFieldId = 0;
                    }
                }
                else
                    mSortFieldId = 0;
            }
            else {
                // A saved mapping name is translated in two steps, first to a local code and then
                // to a sort id. For example, "WarehouseName" gives code 1 and id 4, and
                // "ProductDynamicLocalisation" gives code 6 and id 7. "DocumentPos" and any other
                // unlisted name give id 0 here.
                mSortAsc = _sortDirection == SortDirection.Ascending;
                int test;
                switch (savedVal) {
                    case "Name":
                        test = 0;
                        break;
                    case "WarehouseName":
                        test = 1;
                        break;
                    case "IndexProducer":
                        test = 2;
                        break;
                    case "TradeIndex":
                        test = 3;
                        break;
                    case "CatalogIndex":
                        test = 4;
                        break;
                    case "Localisation":
                        test = 5;
                        break;
                    case "ProductDynamicLocalisation":
                        test = 6;
                        break;
                    default:
                        test = -1;
                }

                switch (test)
                {
                    case 0:
                        mSortFieldId = 1;
                        break;
                    case 2:
                        mSortFieldId = 8;
                        break;
                    case 4:
                        mSortFieldId = 2;
                        break;
                    case 3:
                        mSortFieldId = 3;
                        break;
                    case 1:
                        mSortFieldId = 4;
                        break;
                    case 5:
                        mSortFieldId = 5;
                        break;
                    case 6:
                        mSortFieldId = 7;
                        break;
                    default:
                        mSortFieldId = 0;
                        break;
                }
            }
        }
        catch (Exception ex)
        {
            // A failure while reading the sort settings is reported and leaves the sort id at its
            // default of 0.
            ExceptionHandler.handleException(ex);
        }

        // With SortByDocumentPos on (the default) and a document that already has details,
        // document-position order wins over any saved choice. loadData repeats this on every load.
        if(_appConfig.getValue("SortByDocumentPos", true) && mDocument.hasDetails())
            mSortFieldId = 6;

        // Recomputed here because the no-saved-mapping branch above never set it.
        mSortAsc = _sortDirection == SortDirection.Ascending;
        // The edit buffer is created before onSearchRequestedShow, because showSearchView(true)
        // calls clearSelectedItem.
        mQuanityValueBuilder = new StringBuilder();

        // Shows the search panel at once when SearchPanelAlwaysOnDisplay is set; otherwise this
        // does nothing.
        onSearchRequestedShow();
    }
    //endregion

    //region - Public Methods
    public void loadData(Integer warehouseId, Integer categoryId, Integer productType, Double availableQuantity, boolean forceReload)
    {
        // Skips loading while the activity reports it cannot run tasks, leaving the current list
        // as it is.
        if(!mActivity.isTaskCanDoWork())
            return;
        // Related-product transfer amounts are forgotten on every load, so repeat-transfer prompts
        // start over. Manual-edit marks are kept, but they are consulted only for pairs still
        // present in this cache.
        mTransferPairsCache.clear();
        if(_appConfig.getValue("SortByDocumentPos", true) && mDocument.hasDetails())
            mSortFieldId = 6;

        // The licence block runs at most once per component, because the flag is set before
        // counting. It applies only to REM documents in the two listed variants when the
        // ModeWorkAPK parameter (default 2) is not 2.
        if(DocumentType.getType(mDocument.getType()) == DocumentType.REM &&
                (Variant.getVariant() == ApplicationVariant.MobileStocktakingBest || Variant.getVariant() == ApplicationVariant.MobileStorekeeper) &&
                !ProductLimit_NoFullLicense && (ParameterManager.getInteger(ParameterType.ModeWorkAPK,2) != 2))
        {
            ProductLimit_NoFullLicense=true;
            try {
                // Counts nonzero-quantity rows of all REM documents with status KNew or
                // KReceivedForEdit, then subtracts this document's rows because each limit check
                // adds them back. For example, 25 counted rows with 5 here leave 20; the check
                // then sums 5 + 20 = 25.
                CountAllChangePositions=(Integer)DatabaseQueryHelper.ExecuteScalar(String.format("Select Count(Quantity) from dbo_DocumentDetail left JOIN dbo_Document on dbo_Document.DocumentId = dbo_DocumentDetail.WarehouseDocumentId " +
                        " where dbo_DocumentDetail.Quantity<>0 and dbo_Document.Status in ( %d , %d ) and dbo_Document.Type in ( %d ) ", DocumentStatus.KNew.getValue(), DocumentStatus.KReceivedForEdit.getValue(), DocumentType.REM.getValue()));
                CountAllChangePositions-=mDocument.getDocumentDetailsListCount();
            }catch (Exception ex){
                // Any query failure disables the count by treating other documents as having no
                // rows.
                CountAllChangePositions=0;
            }
        }

        // The list is hidden and the empty view shown for the whole load; the completion block
        // decides which one to show again.
        mListView.setVisibility(GONE);
        mEmptyView.setVisibility(VISIBLE);

        if (mAdapter != null) {
            // The old filter specification is removed before the detail list is replaced
            // underneath the adapter.
            mAdapter.setSpecification(null, true);
            mAdapter.notifyDataSetChanged();
        }

        ExecutorService singleThreadExecutor;
        singleThreadExecutor = Executors.newSingleThreadExecutor();

        // execute takes a work block and a completion block. The work block only fills the model;
        // the completion block builds and sorts the views.
        final CustomExecutorService executor = new CustomExecutorService(singleThreadExecutor, mActivity, getResources().getString(R.string.loadingPosList), 1, null);
        executor.execute(
                () ->
                {
                    List<DocumentDetail> list;
                    list = mDocument.getDocumentDetailsList();
                    // Products are queried again only when none are loaded, when forced, or when
                    // the arguments differ from the last load. Otherwise only the detail list is
                    // swapped in. Because of the short-circuit, parameterChange does not run (and
                    // does not store the new arguments) when either of the first two conditions
                    // already holds.
                    if(mDocumentModel.getProducts() == null || forceReload || parameterChange(warehouseId, categoryId, productType, availableQuantity)) {
                        pl.zallatia.android.opt.repository.ProductRepository productRepository = new pl.zallatia.android.opt.repository.ProductRepository(warehouseId, categoryId, productType, availableQuantity, true);
                        List<Product> productLista = productRepository.setIgnoreProductTypeFilter(mLoadAllProductTypes).getData();
                        mDocumentModel.setLists(productLista, list);
                    }
                    else {
                        mDocumentModel.setDetailsList(list);
                    }
                }, () ->
                {
                    try {
                        showList();
                        // In picking mode a new text-to-speech engine replaces the previous one on
                        // every load, and the old one is shut down first. Once the engine is ready
                        // it queues the text from speak().
                        if(_isInPickingMode){
                            if (_textToSpeech != null)
                                _textToSpeech.shutdown();
                            _textToSpeech = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {
                                @Override
                                public void onInit(int status) {
                                    if (status == TextToSpeech.SUCCESS) {
                                        // Speech uses the Polish locale at normal rate.
                                        _textToSpeech.setLanguage(new Locale("pl", "PL"));
                                        _textToSpeech.setSpeechRate(1.0f);
                                        try {
                                            String textToReadLoad = speak();
                                            _textToSpeech.speak(textToReadLoad, TextToSpeech.QUEUE_ADD, null, null);
                                        } catch (Exception e) {
                                            ExceptionHandler.handleException(e);
                                        }
                                    }
                                }
                            });
                        }
                        // For a new REM document in picking mode the instruction is also queued
                        // right away, besides the queue call in onInit.
                        if(_isInPickingMode && mDocument.getType() == DocumentType.REM.getValue() && mDocument.getStatus() == DocumentStatus.KNew.getValue()){
                            String txt = speak();
                            _textToSpeech.speak(txt, TextToSpeech.QUEUE_ADD, null, null);}
                        // The empty view is shown when there is no adapter or it has no rows after
                        // showList applied the filters.
                        boolean showEmpty = mAdapter != null && mAdapter.getCount() != 0 ? false : true;
                        mEmptyView.setVisibility(showEmpty ? VISIBLE : GONE);
                        mListView.setVisibility(showEmpty ? GONE : VISIBLE);
                        if (!showEmpty)
                            mListView.requestFocus();
                        if (mAdapter != null) {
                            // Sorting after showList applies the stored sort to the filtered rows;
                            // the notify refreshes the visible rows in the meantime.
                            sortData();
                            mAdapter.notifyDataSetChanged();
                        }
                        // The activity title shows the number of visible rows.
                        mActivity.setTitle("" + (mAdapter != null ? mAdapter.getCount() : 0));
                    } catch (Exception ex) {
                        ExceptionHandler.handleException(ex);
                    }
                });
        // Each call uses its own single-thread executor; shutdown lets the queued task finish and
        // then ends the thread.
        executor.shutdown();

    }

    /**
     * Builds the spoken instruction for the first row of the wizard's detail list. For REM
     * documents it is the product name followed by a fixed phrase. Otherwise it walks the
     * product's location path, then names the tail of its barcode and the quantity to pick.
     * Without a wizard or an adapter it returns an empty string.
     */
    private String speak(){
        StringBuilder r = new StringBuilder();
        if(_docWizard!=null) {
            DocumentDetailsListAdapter adapter = (DocumentDetailsListAdapter) _docWizard.getmDetailListComponent().getListView().getAdapter();

            if (adapter != null) {
                // getIndex(0) maps the first visible row to an index in the model's product list.
                // When that index is out of range, the product is taken from row 0 itself.
                int index = adapter.getIndex(0);
                if (adapter.getmDocumentModel().getProducts().size() > index || (adapter.getItem(0) != null && adapter.getmDocumentModel().getDocument().getType() != DocumentType.ZamowienieOdb.getValue())) {

                    Product p;
                    if (adapter.getmDocumentModel().getProducts().size() > index)
                        p = adapter.getmDocumentModel().getProducts().get(index);
                    else
                        p = ((DocumentDetailModel) adapter.getItem(0)).getProduct();

                    DocumentDetail detail = ((DocumentDetailModel) adapter.getItem(0)).getDocumentDetail();

                    if (mDocument.getType() == DocumentType.REM.getValue())
                        r.append(p.getName()).append(". Dodaj ilość.");
                    else{
                        if (p.getLocationTreePathIds() != null) {
                            r.append("Udaj się do ");
                            // The regex "\\\\" matches one backslash, so a path such as 0\12\34
                            // splits into "0", "12" and "34"; the "0" segment is skipped.
                            String[] pathIds = p.getLocationTreePathIds().split("\\\\");
                            for (String path : pathIds) {
                                if (path.equals("0"))
                                    continue;
                                Location locations = null;
                                EntityIdentity id = new EntityIdentity("LocationId", Integer.valueOf(path));
                                try {
                                    // Each path id is looked up as a Location. Type ids 1 to 4
                                    // each put a different word before the name, and any other
                                    // type gets a fifth word. A failed lookup is reported and only
                                    // that segment is left out.
                                    locations = (Location) (new LocationRepository(null)).find(id);

                                    if (locations.getLocationTypeId() == 1) {
                                        r.append("przejścia ");
                                    } else if (locations.getLocationTypeId() == 2) {
                                        r.append(", zatoki ");
                                    } else if (locations.getLocationTypeId() == 3) {
                                        r.append(", lokalizacji ");
                                    } else if (locations.getLocationTypeId() == 4) {
                                        r.append(", regału ");
                                    } else{
                                        r.append(", półki ");
                                    }

                                    r.append(locations.getName()).append(", ");
                                } catch (Exception e) {
                                    ExceptionHandler.handleException(e);
                                }
                            }

                            String barcode = p.getBarcode();
                            String lastFourChars = "";
                            String sBarcode = "";
                            // The last four barcode characters are spaced out by
                            // String.replace("", " "), which inserts a space before and after
                            // every character. For example, "5901234" gives "1234", then " 1 2 3 4
                            // ", trimmed to "1 2 3 4". Barcodes shorter than four characters are
                            // replaced by the product name.
                            if(barcode.length()>=4){
                                lastFourChars = barcode.substring(barcode.length() - 4);
                                sBarcode = lastFourChars.replace("", " ").trim();
                            }else{
                                sBarcode = p.getName();
                            }
                            // The spoken quantity is the base quantity divided by the conversion
                            // rate, truncated to a whole number. For example, 12 / 5 = 2.4 is
                            // spoken as "2". A zero rate makes the division throw, which the
                            // callers' catch blocks handle.
                            BigDecimal qty = detail.getBaseQuantity().divide(detail.getConversionRate(), MathContext.DECIMAL128);
                            String qtyV = String.valueOf(qty.intValue());
                            r.append("Zbierz towar ").append(sBarcode).append(" w ilości \"").append(qtyV).append("\"");

                        } else {
                            r.append("Brak lokalizacji");
                        }
                    }
                }
            }
        }
        return r.toString();
    }

    /**
     * The model inserts the detail, then showList reattaches the adapter and reapplies persisted
     * filters, which also clears the selection. sortData then restores the current sort order.
     */
    public void duplicatePosition(DocumentDetail documentDetail) throws Exception{
        mDocumentModel.addDocumentDetail(documentDetail, true);
        showList();
        sortData();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Does the same as duplicatePosition but returns the same detail object, so onMark can make it
     * the current detail without looking up its new position.
     */
    public DocumentDetail duplicatePositionWithReturn(DocumentDetail documentDetail) {
        mDocumentModel.addDocumentDetail(documentDetail, true);
        showList();
        sortData();
        mAdapter.notifyDataSetChanged();
        return documentDetail;
    }

    public void barcodeScannerClosed(int requestCode, int resultCode, Intent intent) throws Exception
    {
        // When the barcode panel reports true for the scanner result, the camera scanner is opened
        // again for the next code.
        if(mBarcodeFinderPanel.handleBarcodeScannerClosed(resultCode, intent))
            handleBarcodeScannerClicked();
    }

    /**
     * Returns true and stores the new arguments when any of them differs from the last call. The
     * Double pair is null-aware: both null count as equal, one null counts as different, and two
     * values compare by doubleValue. For example, (1, null, null, null) followed by (1, null,
     * null, 5.0) is a change.
     */
    private boolean parameterChange(Integer warehouseId, Integer categoryId, Integer productType, Double availableQuantity) {
        if(!(mWarehouseId == warehouseId && mCategoryId == categoryId && mProductType == productType &&
                (!(mAvailable == null ^ availableQuantity == null) && (mAvailable == null || availableQuantity == null || mAvailable.doubleValue() == availableQuantity.doubleValue())))) {
            mWarehouseId = warehouseId;
            mCategoryId = categoryId;
            mProductType = productType;
            mAvailable = availableQuantity;
            return true;
        }
        return false;
    }


    public void clearDetails() {
        if (mAdapter != null) {
            // Empties the adapter and discards the filter panel, so the next showList builds a new
            // panel through createFilterPanel.
            mAdapter.clear();
        }
        if (mFilterView != null) {
            mFilterView.clearFilteredProductListCollection();
            mFilterView.removeAllViewsInLayout();
            mFilterView = null;
        }
    }
    //endregion

    //region - Interface Implementation
    @Override
    public List<MenuItem> getMenuItems()
    {
        return mMenuItems;
    }
    //endregion

    //region - Public Methods
    public void detailInfoWindowClosed()
    {
        mDetailInfoOpen = false;
    }
    //endregion

    //region - Private Methods
    public void filterOnlyOnStock(boolean isOnlyInStock){
        mIsOnlyInStock = isOnlyInStock;
    }

    public void filterActivePromotion(boolean isActivePromotion){
        mIsActivePromotion = isActivePromotion;
    }
    /**
     * Like the two setters above, this only stores the flag; showList applies it as a "1" filter
     * on the selected-position column.
     */
    public void filterSelectedPosition(boolean isSelectedPositions){mIsSelectedPositions = isSelectedPositions;}

    public void addDocumentDetail(DocumentDetail detail, int currentPosition)
    {
        // The selection is cleared and the refresh flag set, so the adapter's select listener
        // reloads the detail and its text once the row is at its new position. The model returns
        // the inserted row's data-source position, and the adapter maps it together with the
        // position the user was on.
        mAdapter.clearSelectedPosition();
        mRefreshSelection = true;
        int adapterPosition =  mDocumentModel.addDocumentDetail(detail, true);
        mAdapter.updateDataSourcePosition(adapterPosition, currentPosition);
    }

    /**
     * Rebuilds the model from the document, then makes the adapter rebuild and redraw its rows.
     */
    public void refreshModel() {
        mDocumentModel.refresh();
        mAdapter.refresh();
        mAdapter.notifyDataSetChanged();
    }

    public void setLoadAllProductTypes(boolean loadAllProductTypes){
        mLoadAllProductTypes = loadAllProductTypes;
    }

    /**
     * Runs the product query on the calling thread, with no category, type or availability limits
     * and the product-type filter ignored, then rebuilds the model with the document's current
     * details.
     */
    public void loadAllProductTypesIntoModel(){
        Integer warehouseId = mDocument.getWarehouseId();
        pl.zallatia.android.opt.repository.ProductRepository productRepository = new pl.zallatia.android.opt.repository.ProductRepository(warehouseId, null, null, null, true);
        List<Product> productLista = productRepository.setIgnoreProductTypeFilter(true).getData();
        mDocumentModel.setLists(productLista, mDocument.getDocumentDetailsList());
        mAdapter.refresh();
        mAdapter.notifyDataSetChanged();
    }

    public void loadAllProductTypesIntoModel(Runnable runAfterLoad){
        Integer warehouseId = mDocument.getWarehouseId();
        // A one-element array carries the query result from the work block to the completion
        // block, because a lambda can only capture effectively final locals.
        List<Product> productLista[] = new List[1];
        ExecutorService singleThreadExecutor;
        singleThreadExecutor = Executors.newSingleThreadExecutor();

        final CustomExecutorService executor = new CustomExecutorService(singleThreadExecutor,mActivity,getResources().getString(R.string.loadProductList),0,null);
        executor.execute(() -> {
            pl.zallatia.android.opt.repository.ProductRepository productRepository = new pl.zallatia.android.opt.repository.ProductRepository(warehouseId, null, null, null, true);
            productLista[0] = productRepository.setIgnoreProductTypeFilter(true).getData();
        },() -> {
            // A null result leaves the model unchanged, but runAfterLoad still runs.
            if(productLista[0] != null){
                mDocumentModel.setLists(productLista[0], mDocument.getDocumentDetailsList());
                mAdapter.refresh();
                mAdapter.notifyDataSetChanged();
            }
            if(runAfterLoad != null)
                runAfterLoad.run();
        });
        executor.shutdown();
    }

    public void refreshAdapter(int quantityChangedPosition) {
        mAdapter.clearSelectedPosition();
        mAdapter.notifyDataSetChanged();

        // -1 only redraws. Any other position is selected again, and the refresh flag makes the
        // select listener reload that row's detail and quantity text.
        if(quantityChangedPosition > -1) {
            mAdapter.setSelectedPosition(quantityChangedPosition);
            mRefreshSelection = true;
        }
    }

    public void applyFilters() throws Exception {
        // Calls the two-argument version with disableDrawer = true.
        applyFilters(true);
    }

    public void applyFilters(boolean disableDrawer) throws Exception
    {
        // Filters are recomputed only when the panel reports a changed field or business filter.
        // The business filter runs first so its selections are in the map before filterDataSource
        // reads it.
        if (mFilterView != null && (mFilterView.isFilterChanged() || mFilterView.isBusinessFilterChanged()))
        {
            clearSelectedItem();

            if(mFilterView.isBusinessFilterChanged() && mApplyFilter != null){ //Dodaj filtr biznesowy
                mApplyFilter.applyFilter();
            }

            filterDataSource(mFilterView.getFilterMap());
            updateFilterInfo();

        }
        else if(disableDrawer)
        {
            mAdapter.setSpecification(null);
            updateFilterInfo();
        }

        // Picks between the list and the empty view according to the row count after filtering.
        boolean noData = mAdapter == null || mAdapter.getCount() == 0;
        mEmptyView.setVisibility(noData ? VISIBLE : GONE);
        mListView.setVisibility(noData ? GONE : VISIBLE);

        if (mFilterView != null)
            mFilterView.removeAllViews();
    }

    public void clearErrors() throws Exception {
        mDocumentModel.clearErrors();
    }

    /**
     * With disableDrawer true the cleared filters are applied at once. With false the values are
     * only cleared, and the next applyFilters, for example the one run when the drawer closes,
     * applies them.
     */
    public void clearFilters(boolean disableDrawer) throws Exception
    {
        if(mFilterView != null)
        {
            mFilterView.clearAllFilters();
            if (disableDrawer)
            {
                applyFilters();
            }
        }
    }

    public void filterErrorDetails() throws Exception {
        // Replaces every other filter with the error-row filter; mFilterView must already exist.
        mFilterView.clearAllFilters();
        filterDetails(DocumentDetailListComponent.ERROR_POSITION_COLUMN_NAME, "1", FilterOperation.IsEqualTo);
        applyFilters();
    }

    public void filterSelectedPositions() throws Exception {
        // Works as a toggle. The state is read before clearing, so if the filter was on, clearing
        // all filters turns it off, and if it was off it is added. Either way every other filter
        // is dropped.
        boolean isFilterOn = isSelectedPositionFilterOn();
        mFilterView.clearAllFilters();

        if (isFilterOn == false)
            filterDetails(DocumentDetailListComponent.SELECTED_POSITION_COLUMN_NAME, "1", FilterOperation.IsEqualTo);

        applyFilters();
    }

    public void clearFiltersAndSearch(boolean filtersOnly) throws Exception
    {
        clearFilters(filtersOnly);
        clearSearch();
    }

    /**
     * Clears the search text. If the search panel was visible, it is shown again or hidden
     * according to SearchPanelAlwaysOnDisplay: with the option off, clearing the search also
     * closes the panel.
     */
    public void clearSearch()
    {
        if(mSearchView != null)
        {
            mSearchView.clear();
            if (mSearchViewVisible == true)
                showSearchView(Application.getInstance().getApplication().getAppConfigurationPrefs().getValue("SearchPanelAlwaysOnDisplay", false));
        }
    }


    //region ----- Obsługa skanowania (po zeskanowaniu kodu kreskowego) -----
    private void showWarrning(String quantity)
    {
        String wart = quantity.trim().replace(',', '.');
        if (wart.length() <= 0)
            return;

        if (SysUtils.isNumeric(wart))
        {
            float value = Float.parseFloat(wart);

            BigDecimal qnt = mDocumentDetail.getPreviousQuantity();
            if (qnt == null || qnt.floatValue() != 0 || value == 0)
                return;

            Product product = mDocumentDetail.getProductOpt();
            if (product.isShowWarning())
            {
                String text = product.getWarning().trim();
                if (text.length() > 0)
                {
                    try
                    {
                        mActivity.showMessageDialog(getResources().getString(R.string.WarningDialogTitle), text, new ZallaTia.Controls.Dialog.OnClickListener()
                        {
                            @Override
                            public boolean onClick(View sender)
                            {
                                return true;
                            }
                        }, getResources().getString(R.string.TAK), Integer.valueOf(R.drawable.ico_warning));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Rows on screen are returned as the list's own child views. A row outside the visible range
     * gets a new view from adapter.getView with no convertView, which is not attached to the list.
     */
    public View getViewByPosition (int position, ListView listView){
        int firstListItemPosition = listView.getFirstVisiblePosition();
        int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (position < firstListItemPosition || position > lastListItemPosition ) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            final int childIndex = position - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }
    
    public void showUseExtendedReader() throws Exception{
        // The hint toast appears at most once per component, because toast is never reset to null
        // once it has been assigned.
        if (UseExtendedReader > 0 && toast==null) {
            toast = Toast.makeText(getContext(), getResources().getString(R.string.scan_pr_by_scaner_msg), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Buffer for a barcode typed key by key by a reader. It is null between scans and created on
     * the first key of a scan.
     */
    private String barCode=null;

    private Toast toast;

    /**
     * Collects digit keys into barCode. A non-digit key discards the buffer when one of the marker
     * conditions holds or the key is a shadow digit. Period, ENTER or R1 ends the scan: the buffer
     * is looked up, each matching row gets +1, the result is shown in a toast with a tone, and the
     * buffer is reset.
     */
    private void ReadDigitFromBarCode(KeyEvent event, Boolean shadowDigit ){
        // raw flag values reported by the scanner drivers
        boolean marker1 = (event.getFlags() == 6 || (event.getFlags() == 40 && event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_R1 ) );
        boolean marker2 = (event.getFlags() == KeyEvent.FLAG_FROM_SYSTEM );
        boolean marker3 = (event.getFlags() == 0 );

        if(barCode==null)
            barCode="";

        int scanCode = event.getKeyCode();

        if (scanCode != KeyEvent.KEYCODE_PERIOD && scanCode != KeyEvent.KEYCODE_ENTER && scanCode != KeyEvent.KEYCODE_BUTTON_R1) {
            switch (scanCode) {
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9:
                    // For the digit key codes, getUnicodeChar gives the characters '0' to '9'.
                    barCode += (char) event.getUnicodeChar();
                    break; //Klawisze numeryczne
                default:
                    if (marker2||marker1||shadowDigit==true) {
                        barCode = null;
                    }
            }
        }
        else {

                if (toast != null) {
                    toast.cancel();
                }

                // With flags 0 the listed marker substrings are stripped from the collected code
                // before it is looked up.
                if(marker3)
                    barCode = barCode.replace("!0","").replace("!","");

                if (barCode != null && barCode.length()>0) {
                    ArrayList<Integer> indexes = new ArrayList<>();
                    // findProductsByBarcode fills indexes with every matching product index and
                    // returns whether anything matched; each index is mapped to a visible row
                    // through getPosition.
                    Boolean Selected = mAdapter.findProductsByBarcode(barCode, indexes);
                    for (Integer i : indexes) {
                        int position = mAdapter.getPosition(i);

                        if (position > -1) {
                            mAdapter.selectRow(getViewByPosition(position, mListView), position);
                            mListView.setSelection(position);
                            mAdapter.setSelectedPosition(position);
                            readDocumentDetailFromAdapter(position);
                            if (mDocumentDetail != null) {
                                createAndInitDocumentDetailIfEmpty(position);
                                initQuanityValueBuilder();
                                mAdapter.setTextSelected(false);
                                // The same 14-character limit as the keypad. The existing quantity
                                // is truncated before +1: for example, "2.5" becomes (int)2.5 + 1
                                // = 3. An empty buffer becomes "1".
                                if (mQuanityValueBuilder.length() < 14) {

                                    mQuanityValueBuilder.indexOf(".");

                                    if (mQuanityValueBuilder.length() > 0) {
                                        int qq = (int) Double.parseDouble(mQuanityValueBuilder.toString()) + 1;
                                        mQuanityValueBuilder.setLength(0);
                                        mQuanityValueBuilder.append(qq);
                                    } else {
                                        mQuanityValueBuilder.append(1);
                                    }

                                    try {
                                        markCurrentPositionAsManuallyEdited();
                                        updateDocumentDetailQuantityValue(false);
                                        updateAdapterQuantityView();
                                    } catch (Exception ex) {
                                        ExceptionHandler.handleException(ex);
                                    }
                                }
                            }
                        }
                    }

                    // A non-empty code always gives a toast with the code on a second line. The
                    // message and the ToneGenerator tone type differ between a found and a
                    // not-found code.
                    if (barCode.length() > 0) {

                        if (toast != null) {
                            toast.cancel();
                        }

                        int errorSound;
                        String message = getResources().getString(R.string.TextAfterScan1);
                        if (Selected==false) {
                            message = getResources().getString(R.string.TextAfterScan2);
                            errorSound=93;
                        } else {
                            errorSound=41;
                        }
                        toast = Toast.makeText(getContext(), message + "\n" + barCode, Toast.LENGTH_SHORT);
                        toast.show();

                        try {
                            if (toneGenerator != null) {
                                toneGenerator.startTone(errorSound, 200);
                            }
                        } catch (Exception toneE) {
                            toneE.printStackTrace();
                        }
                    }
                }

                barCode = null;
        }
    }

    public void onBarcodeScannedByApi(String barcode)
    {
        try {
            // Broadcast-API scans go through the barcode panel. When it returns true, the first
            // row with that barcode is selected and scrolled into view.
            if(mBarcodeFinderPanel.handleBarcodeScanned(false, barcode, null)) {
                int position = mAdapter.getPositionByBarcode(barcode);
                if (position >= 0) {
                    mAdapter.selectRow(getViewByPosition(position, mListView), position);
                    mListView.setSelection(position);
                    mAdapter.setSelectedPosition(position);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Entry point for key events when a reader may be active. Mode 3 returns false at once. In
     * other reader modes, events identified as scanner input are fed to ReadDigitFromBarCode on
     * key-up (or at once for a shadow digit) and then handed to the base FrameLayout dispatch,
     * bypassing the keypad mapping. All other events go through this class's dispatchKeyEvent, and
     * false is returned.
     */
    public boolean servicedispatchKeyEvent(KeyEvent event) {

        if(UseExtendedReader == 3)
            return false;

        if (UseExtendedReader > 0) {
            Boolean shadowDigit = false;

            if (
                    event.getKeyCode() != KeyEvent.KEYCODE_DEL && event.getKeyCode() != KeyEvent.KEYCODE_BACK && event.getKeyCode() != KeyEvent.KEYCODE_MENU
            ) {
                // Reset for every event so that only the current event can be marked.
                ZebraReading=0;

                if (UseExtendedReader == 2) { // Zebra
                    if(event.getAction() == KeyEvent.ACTION_UP)
                         CountGetActionAction_DOWN=0;
                    else
                         CountGetActionAction_DOWN++;

                    // raw source and flag values reported by the scanner drivers
                    if (event.getSource() == 1281 && event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_R1 && (event.getFlags() == 40 || event.getFlags() == 168)) {
                        ZebraReading = 1;
                    } else if (event.getSource() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getFlags() == 6){
                        ZebraReading = 2;
                    }

                    // Two or more DOWN events in a row while a code is being collected mark this
                    // event as a shadow digit. The counter is reset so the next digit starts
                    // counting again.
                    if(barCode!=null && barCode.length()>0 && CountGetActionAction_DOWN>=2){
                        shadowDigit=true;
                        CountGetActionAction_DOWN=0;
                    }
                }

                if (
                        (event.getFlags() == 8 || event.getFlags() == 0 || event.getFlags() == 40) && event.getSource() == 257
                        || ZebraReading > 0
                        || shadowDigit
                        || UseExtendedReader == 3 && (sunmiReading > 0 || bulbakiReading > 0)
                ) {

                    try {
                        if((event.getAction() == KeyEvent.ACTION_UP || shadowDigit==true) && UseExtendedReader != 3 )
                            ReadDigitFromBarCode(event, shadowDigit);
                    }catch (Exception e){
                        Toast.makeText ( getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    // The ENTER that follows a scan in mode 2 has already ended the scan, so it is
                    // consumed here and not dispatched further.
                    if(ZebraReading==2 && event.getKeyCode()==KeyEvent.KEYCODE_ENTER) {
                        ZebraReading=0;
                        return false;
                    }

                    ZebraReading=0;

                    return super.dispatchKeyEvent(event);
                }
            }
        }

        dispatchKeyEvent(event);

        return false;
    }

    public void setSunmiReadingOn()
    {
        sunmiReading=3;
    }
    public void setBulbakiReadingOn()
    {
        bulbakiReading=4;
    }

    /**
     * Reader events are passed to the base dispatch without keypad handling. Otherwise, while the
     * search field is not focused, key-down events become keypad actions on the selected row:
     * digits, decimal point, delete, ±1, clear, sort, search, filter, paging and the detail card.
     * Key-up events other than MENU are consumed without action.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (UseExtendedReader > 0) {
            Boolean shadowDigit = false;

            if (
                    event.getKeyCode() != KeyEvent.KEYCODE_DEL && event.getKeyCode() != KeyEvent.KEYCODE_BACK && event.getKeyCode() != KeyEvent.KEYCODE_MENU
                    && ((event.getFlags() == 8 || event.getFlags() == 0 || event.getFlags() == 40) && event.getSource() == 257
                    || UseExtendedReader == 3 && (sunmiReading>0 || bulbakiReading>0)
                    || ZebraReading > 0
                    || shadowDigit)
            ) {
                // Mirrors the ENTER handling in servicedispatchKeyEvent for mode 2.
                if(ZebraReading==2 && event.getKeyCode()==KeyEvent.KEYCODE_ENTER) {
                    return false;
                }

                if(UseExtendedReader == 3 && (sunmiReading>0 || bulbakiReading>0)){
                    return false;
                }

                return super.dispatchKeyEvent(event);
            }
        }

        // Reached in mode 3 with a reading flag set only for DEL, BACK or MENU keys. That key is
        // dropped and both flags are cleared, so later keys are handled normally again.
        if(UseExtendedReader == 3 && (sunmiReading>0 || bulbakiReading>0)){
            sunmiReading=0;
            bulbakiReading=0;
            return false;
        }

        boolean result;

        if (event != null && !mSearchViewFocused) {
            int keyCode = event.getKeyCode();
            boolean isKeyUp = event.getAction() == KeyEvent.ACTION_UP ? true : false;
            result = true;

            // Actions fire on key-down; returning true for the matching key-up stops it from
            // reaching other handlers.
            if(keyCode != KeyEvent.KEYCODE_MENU && isKeyUp)
                return true;

            int position = mAdapter.getSelectedPosition();
            
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_S:
                    onSortRequested();
                    break;
                case KeyEvent.KEYCODE_SEARCH:
                    onSearchRequested();
                    break;
                case KeyEvent.KEYCODE_MEDIA_CLOSE:
                    showKeyboard(false);
                    break;
                case KeyEvent.KEYCODE_F:
                    onFilterRequested();
                    break;
                case KeyEvent.KEYCODE_PAGE_DOWN:
                    // SelectItem checks the range, so paging past either end of the list does
                    // nothing.
                    SelectItem(position + 1);
                    break;
                case KeyEvent.KEYCODE_PAGE_UP:
                    SelectItem(position - 1);
                    break;
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9:
                    // Digits need a selected row with a detail. When the row's whole quantity text
                    // is selected, the first digit replaces it instead of being appended.
                    if (position > -1 && mDocumentDetail != null) {
                        createAndInitDocumentDetailIfEmpty(position);
                        if(mAdapter.isCurrentQuantityTextSelected()){
                            mQuanityValueBuilder.setLength(0);
                        }
                        mAdapter.setTextSelected(false);
                    int strLen=mQuanityValueBuilder.length();

                    if(ProductLimit_NoFullLicense){
                        int s=mDocument.getDocumentDetailsListCount()+CountAllChangePositions;
                        // Licence limit: with a document of 5 rows and 15 counted elsewhere, s =
                        // 20. A row with an empty buffer (a new entry) is then blocked and
                        // cleared, while a row that already has text can still be edited. Once s
                        // is above 20, every digit is blocked.
                        if ((s==MaxChangeProducts_NoFullLicence && strLen == 0) || s>MaxChangeProducts_NoFullLicence) {
                            clearDocumentDetailValue(position);
                            Toast.makeText(getContext().getApplicationContext(), getResources().getString(R.string.licenceMsg1)+MaxChangeProducts_NoFullLicence+getResources().getString(R.string.licenceMsg2), Toast.LENGTH_LONG).show();
                            return false;
                        }
                    }
                    // The buffer is limited to 14 characters. Digit key codes start at 7 for
                    // KEYCODE_0, so keyCode - 7 gives the typed digit. Passing true lets
                    // showWarrning run when this is the row's first nonzero entry.
                    if (strLen < 14) {

                            mQuanityValueBuilder.indexOf(".");

                            mQuanityValueBuilder.append(keyCode - 7);
                            try {
                                markCurrentPositionAsManuallyEdited();
                                updateDocumentDetailQuantityValue(true);
                                // While a newly inserted row is waiting for the select listener,
                                // that listener redraws the text; drawing here could target the
                                // wrong row.
                                if (!mRefreshSelection)
                                    updateAdapterQuantityView();
                            } catch (Exception ex) {
                                ExceptionHandler.handleException(ex);
                            }
                    }
                }
                    break;
                case KeyEvent.KEYCODE_COMMA:
                case KeyEvent.KEYCODE_PERIOD:
                    if (position > -1 && mDocumentDetail != null) {
                        createAndInitDocumentDetailIfEmpty(position);
                        if(mAdapter.isCurrentQuantityTextSelected()){
                            mQuanityValueBuilder.setLength(0);
                        }

                        int strLen = mQuanityValueBuilder.length();
                        if (strLen < 14) {
                            mAdapter.setTextSelected(false);
                            // Only one decimal point is kept: "12" becomes "12.", and a second
                            // press leaves "12." unchanged.
                            int indx = mQuanityValueBuilder.indexOf("."); //szukaj wskaznika dziesietnego

                            if (indx == -1) { //jeżeli DotNumeric nie wpisano
                                mQuanityValueBuilder.append(".");
                            }

                            try {
                                markCurrentPositionAsManuallyEdited();
                                updateDocumentDetailQuantityValue(false);
                                if (!mRefreshSelection)
                                    updateAdapterQuantityView();
                            } catch (Exception ex) {
                                ExceptionHandler.handleException(ex);
                            }
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DEL:
                    if (position > -1) {
                        DocumentDetail dd = mDocumentDetail;

                        // EMPTY placeholder rows have no quantity to delete. With the text
                        // selected, delete resets it to "0"; otherwise it removes the last
                        // character, and an empty buffer stays empty.
                        if (dd != null && !dd.sameAs(DocumentDetail.EMPTY)) {
                            if(!mAdapter.isCurrentQuantityTextSelected()){
                                if(mQuanityValueBuilder.length() > 0) {
                                    mQuanityValueBuilder.deleteCharAt(mQuanityValueBuilder.length() - 1);
                                }
                            }
                            else{
                                mQuanityValueBuilder.setLength(0);
                                mQuanityValueBuilder.append(0);
                            }
                            try {
                                markCurrentPositionAsManuallyEdited();
                                updateDocumentDetailQuantityValue(false);
                                updateAdapterQuantityView();
                            } catch (Exception ex) {
                                ExceptionHandler.handleException(ex);
                            }
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_D:
                    if (position > -1) {
                        showDocumentDetailCard(position);
                    }
                    break;
                case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
                    // Decreasing below zero is allowed only on RO documents (see
                    // setDocumentDetailValue).
                    setDocumentDetailValue(position, -1);
                    break;
                case KeyEvent.KEYCODE_NUMPAD_ADD:
                    // This check blocks as soon as s reaches the limit, also for rows that already
                    // have a quantity, unlike the digit check.
                    if(ProductLimit_NoFullLicense){
                        int s=mDocument.getDocumentDetailsListCount()+CountAllChangePositions;
                        if (s==MaxChangeProducts_NoFullLicence || s>MaxChangeProducts_NoFullLicence) {
                            clearDocumentDetailValue(position);
                            Toast.makeText(getContext().getApplicationContext(), getResources().getString(R.string.licenceMsg1)+MaxChangeProducts_NoFullLicence+getResources().getString(R.string.licenceMsg2), Toast.LENGTH_LONG).show();
                            return false;
                        }
                    }
                    setDocumentDetailValue(position, 1);
                    break;
                case KeyEvent.KEYCODE_E:
                    // Empties the row's quantity text (see clearDocumentDetailValue).
                    clearDocumentDetailValue(position);
                    break;
                default:
                    result = super.dispatchKeyEvent(event);
                    break;
            }
        }
        else
        {
            result = super.dispatchKeyEvent(event);
        }

        return result;
    }

    public void setmListViewFocus() throws Exception {
    }
    //endregion

    //region - Private Methods
    private void initializeView() throws Exception
    {
        Resources res = mActivity.getResources();

        setBackgroundColor(res.getColor(R.color.listviewbackground));

        mListView = new ListView(mActivity);
        mListView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.FILL));

        mListViewLeftPadding = this.getPaddingLeft();
        mListViewTopPadding = this.getPaddingTop();
        mListViewRightPadding = this.getPaddingRight();
        mListViewBottomPadding = this.getPaddingBottom();

        mListView.setPadding(mListViewLeftPadding, mListViewTopPadding, mListViewRightPadding, mListViewBottomPadding);

        // The platform's selection highlight is turned off; highlighting is done through the
        // adapter's selectRow and marked-position calls.
        mListView.setSelector(ResourcesCompat.getDrawable(res, android.R.color.transparent, null));
        mListView.setDivider(ResourcesCompat.getDrawable(res, R.drawable.listview_divider, null));
        int height = DisplayMeasure.getInstance().scalePixelLength(2);

        mListView.setDividerHeight(height);
        mListView.setBackgroundColor(res.getColor(R.color.listviewbackground));
        mListView.setCacheColorHint(res.getColor(R.color.listviewbackground));
        mListView.setScrollingCacheEnabled(true);
        mListView.setClickable(true);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                handleSelectedItem(view, position);
            }
        });

        mListView.setVisibility(View.GONE);

        addView(mListView);

        mEmptyView = new EmptyView(mActivity);
        mEmptyView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.FILL));
        mEmptyView.setVisibility(View.VISIBLE);

        addView(mEmptyView);

        LinearLayout bottomLayout = new LinearLayout(mActivity);
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        bottomLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        addView(bottomLayout);

        mBarcodeFinderPanel = new BarcodeFinderPanel(mActivity);
        mBarcodeFinderPanel.setDocument(mDocument);
        mBarcodeFinderPanel.setDocumentDetailListComponent(this);
        // The barcode panel asks for matching rows through this listener. It does nothing until
        // loadData has created the adapter.
        mBarcodeFinderPanel.setGetItemsListener(new BarcodeFinderGetItemsListener()
        {
            @Override
            public void getItems(String productCode, List<Integer> indexes)
            {
                if(mAdapter != null)
                    mAdapter.findProductsByBarcode(productCode, indexes);
            }
        });
        mBarcodeFinderPanel.setSelectedListener(mBarcodeFinderMarkItemListener);
        mBarcodeFinderPanel.setOpenListener(new BarcodeFinderOpenListener()
        {
            @Override
            public void onOpen()
            {
                showBarcodeFinderPanel(true);
            }
        });
        // Closing the panel removes its bottom padding and the row marked for the last scan.
        mBarcodeFinderPanel.setCloseListener(new BarcodeFinderCloseListener()
        {
            @Override
            public void onClose()
            {
                showBarcodeFinderPanel(false);
                mAdapter.setMarkedPosition(-1);
                mAdapter.notifyDataSetChanged();
            }
        });
        mBarcodeFinderPanel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        bottomLayout.addView(mBarcodeFinderPanel);

        mKeyboard = new Keyboard(mActivity);
        mKeyboard.setOrientation(LinearLayout.VERTICAL);
        mKeyboard.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bottomLayout.addView(mKeyboard);
        mKeyboard.setVisibility(View.GONE);
        mKeyboard.setCurrentView(this);

        mSlidingDrawer = new SlidingDrawer(mActivity, null);
        mSlidingDrawer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(mSlidingDrawer);

        // Leaves space on the right for the index panel when UseIndexPanelOnDocumentPositions is
        // on; the list padding code does the same.
        if(_appConfig.getValue("UseIndexPanelOnDocumentPositions", false))
            mSlidingDrawer.setPadding(0, 0, IndexPanel.IndexPanelWidth, 0);

        mSlidingDrawer.setOnSlidingDrawerListener(new SlidingDrawer.OnSlidingDrawerListener()
        {
            @Override
            public void onSlidingDrawerOpened(SlidingDrawer slidingDrawer)
            {
                if(mBarcodeFinderPanel != null)
                    mBarcodeFinderPanel.hide();
            }

            // Closing the drawer applies changed filters without clearing an unchanged
            // specification. A visible non-empty search is then run again so it is combined with
            // the new filter specification.
            @Override
            public void onSlidingDrawerClosed(SlidingDrawer slidingDrawer) throws Exception {
                handleApplyFilters();
                if(mSearchView != null && mSearchView.isShown() && !mSearchView.getText().isEmpty())
                    mSearchView.searchAgain();
            }

            @Override
            public void onSlidingDrawerBeforeOpen(SlidingDrawer slidingDrawer)
            {
                if(mFilterView != null)
                    mFilterView.onOpenView();
            }
        });
    }

    /**
     * Builds the menu once. Filter, sort, search, barcode and selected-positions items are always
     * added. The profit, +1, sum, add-product and voice-command items depend on document type,
     * application variant, parameters and access rights.
     */
    private void initializeMenu()
    {
        mMenuItems = new ArrayList<>();

        MenuItem filterMenuItem = new MenuItem();
        filterMenuItem.setName(mActivity.getString(R.string.menu_filter));
        filterMenuItem.setImage(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.ico_filter, null));
        filterMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterRequested();
            }
        });
        filterMenuItem.setOnGetName(null);
        mMenuItems.add(filterMenuItem);

        MenuItem sortMenuItem = new MenuItem();
        sortMenuItem.setName(mActivity.getString(R.string.menu_sort));
        sortMenuItem.setImage(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.ico_sort, null));
        sortMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSortRequested();
            }
        });
        sortMenuItem.setOnGetName(null);
        mMenuItems.add(sortMenuItem);

        MenuItem searchMenuItem = new MenuItem();
        searchMenuItem.setName(mActivity.getString(R.string.menu_search));
        searchMenuItem.setImage(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.ico_search, null));
        searchMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchRequested();
            }
        });
        searchMenuItem.setOnGetName(null);
        mMenuItems.add(searchMenuItem);

        MenuItem barcodeMenuItem = new MenuItem();
        barcodeMenuItem.setName(getResources().getString(R.string.SCAN_BARCODE_MENU_ITEM_NAME));
        barcodeMenuItem.setImage(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.ico_barcode, null));
        barcodeMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBarcodeScannerRequested();
            }
        });
        barcodeMenuItem.setOnGetName(null);
        // Scanning from the menu is disabled on devices without a camera.
        barcodeMenuItem.setEnabled(CameraFeature.isCamera(mActivity.getApplicationContext()));
        mMenuItems.add(barcodeMenuItem);

        try {
            // Profit is offered only when purchase prices may be viewed and the document is a
            // ZamowienieOdb, ZamowienieDost or Offer. A failure while checking is reported and the
            // item is left out.
            if(ParameterManager.getBoolean(ParameterType.ViewPurchasePrices) &&
                    (DocumentType.getType(mDocument.getType()) == DocumentType.ZamowienieOdb || DocumentType.getType(mDocument.getType()) == DocumentType.ZamowienieDost ||
                            DocumentType.getType(mDocument.getType()) == DocumentType.Offer))
            {
                MenuItem profitMenuItem = new MenuItem();
                profitMenuItem.setName(getResources().getString(R.string.PROFIT_MENU_ITEM_NAME));
                profitMenuItem.setImage(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.ico_summary, null));
                profitMenuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            showProfitDialog();
                        }
                        catch (Exception ex) {
                            ExceptionHandler.handleException(ex);
                        }
                    }
                });

                mMenuItems.add(profitMenuItem);
            }
        }
        catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

        mShowPosItem = new MenuItem();
        mShowPosItem.setName(getResources().getString(R.string.SELECTED_POSITION_FILTER_OFF_TEXT));
        mShowPosItem.setImage(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.ico_selected_positions, null));
        mShowPosItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowPositionsRequest();
            }
        });
        // The menu asks for the name each time it is shown, so the label follows whether the
        // selected-positions filter is on.
        mShowPosItem.setOnGetName(new OnValueChanged() {
            @Override
            public void valueChanged() {
                selectedPositionsHandleGetName();
            }
        });
        mMenuItems.add(mShowPosItem);

        MenuItem onePlusMenuItem = new MenuItem();
        onePlusMenuItem.setName(mActivity.getString(R.string.AmountPlusOne));
        onePlusMenuItem.setImage(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.ico_plus_one, null));
        onePlusMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int s = mAdapter.getCount();

                    // For a document with status KReceivedForEdit, the visible row count is used
                    // in place of the document's row count. The rule is otherwise the same as the
                    // keypad's ±1 check: the item is refused once the sum reaches the limit.
                    if (ProductLimit_NoFullLicense) {
                        int sc=0;
                        if(mDocument.getStatus() == DocumentStatus.KReceivedForEdit.getValue())
                            sc=s+CountAllChangePositions;
                        else
                            sc=mDocument.getDocumentDetailsListCount()+CountAllChangePositions;
                        if (sc == MaxChangeProducts_NoFullLicence || sc > MaxChangeProducts_NoFullLicence) {
                            Toast.makeText(getContext().getApplicationContext(), getResources().getString(R.string.licenceMsg1) + MaxChangeProducts_NoFullLicence + getResources().getString(R.string.licenceMsg2), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    // More than 200 visible rows only shows a warning. Otherwise the user confirms
                    // a message that ends with the row count, and runAutomatFillTask adds 1 to
                    // every visible row.
                    if (s > 200) {
                        String mess = getResources().getString(R.string.WARNING_FIRLD_COUNT1) + "200" + getResources().getString(R.string.WARNING_FIRLD_COUNT2);
                        mActivity.showMessageDialog(getResources().getString(R.string.WarningDialogTitle), mess, null, getResources().getString(R.string.BackButtonText), null);
                    } else {


                        String message = getResources().getString(R.string.ASK_FILL_AUTOMATIC_NAME) + mAdapter.getCount() + ")?";

                        mActivity.showMessageDialog(mActivity.getString(R.string.AmountPlusOne), message, new ZallaTia.Controls.Dialog.OnClickListener() {
                            @Override
                            public boolean onClick(View sender) {
                                runAutomatFillTask();
                                return true;
                            }
                        }, getResources().getString(R.string.TAK), null, getResources().getString(R.string.NIE), null);
                    }
                } catch (Exception ex) {
                    ExceptionHandler.handleException(ex);
                }
            }
        });
        onePlusMenuItem.setOnGetName(null);

        // The +1 item is offered only for non-REM documents in the storekeeper and stocktaking
        // variants.
        if(DocumentType.getType(mDocument.getType()) != DocumentType.REM && (Variant.getVariant() == ApplicationVariant.MobileStorekeeper || Variant.getVariant() == ApplicationVariant.MobileStocktakingBest))
            mMenuItems.add(onePlusMenuItem);

        MenuItem summMenuItem = new MenuItem();
        summMenuItem.setName(getResources().getString(R.string.SUM_MENU_ITEM_NAME));
        summMenuItem.setImage(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.ico_calculator, null));
        summMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mActivity.showMessageDialog(getResources().getString(R.string.visiblePos), summarize(), new ZallaTia.Controls.Dialog.OnClickListener() {
                        @Override
                        public boolean onClick(View sender) {
                            return true;
                        }
                    }, getResources().getString(ZallaTia.Controls.R.string.OKButtonText), null);
                } catch (Exception ex) {
                    ExceptionHandler.handleException(ex);
                }
            }
        });

        summMenuItem.setOnGetName(null);
        if(DocumentType.getType(mDocument.getType()) != DocumentType.REM)
            mMenuItems.add(summMenuItem);

        try {
            AccessDefinitionRepository accessDefinitionRepostiory = new AccessDefinitionRepository(null);
            // The add-product item needs the KProdukty add permission, is not built in the Softlab
            // variant, and is added to the menu only for PZ documents. It passes the document's
            // warehouse id to AddProductActivity.
            if (Variant.getVariant() != ApplicationVariant.MobileStocktakingSoftlab
                    && accessDefinitionRepostiory.CheckAccessDefinition(AccessCode.KProdukty, AccessRange.KDodawanie, null, null)) {

                MenuItem addMenuItem = new MenuItem();
                addMenuItem.setName(getResources().getString(R.string.AddProduct));
                addMenuItem.setImage(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.ico_add_circle, null));
                addMenuItem.setOnClickListener(view -> {
                    Intent i = new Intent(mActivity.getBaseContext(), AddProductActivity.class);
                    i.putExtra("WarehouseId", mDocument.getWarehouseId());
                    mActivity.startActivityForResult(i, AddProductRequestCode2);
                });

                if (DocumentType.getType(mDocument.getType()) == DocumentType.PZ) {
                    mMenuItems.add(addMenuItem);
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        if (Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab) {
            MenuItem addProductMenuItem = new MenuItem();
            addProductMenuItem.setName(mActivity.getString(R.string.menu_add));
            addProductMenuItem.setImage(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.ico_add_circle, null));
            addProductMenuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Stores the location of the newest detail in the document's warehouse in
                        // the shared static before opening the Product window. The item exists in
                        // this variant for every document type but is visible only on REM
                        // documents.
                        String loc = GetProductLocalisation();
                        DefaultLocalisation = loc;
                        ((WaproMobileApplication) mActivity.getApplication()).startActivityForResult(getContext(), WindowType.Product, AddProductRequestCode);
                    } catch (Exception ex) {
                        ExceptionHandler.handleException(ex);
                    }
                }

            });
            addProductMenuItem.setOnGetName(null);

            addProductMenuItem.setVisible(DocumentType.getType(mDocument.getType()) == DocumentType.REM);

            mMenuItems.add(addProductMenuItem);
        }

        if(_isInPickingMode) {
            MenuItem pickingMenuItem = new MenuItem();
            pickingMenuItem.setName(mActivity.getString(R.string.VoiceCommands));
            pickingMenuItem.setImage(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.ico_about, null));
            pickingMenuItem.setOnClickListener(view -> showPickingInfo());
            mMenuItems.add(pickingMenuItem);
        }
    }

    /**
     * Shows the list of voice commands in a closable dialog, with a separate text for REM
     * documents.
     */
    private void showPickingInfo(){

        MessageDialog mMessageDialog = new MessageDialog();

        try {

            String content;
            if(mDocument.getType().intValue() == DocumentType.REM.getValue()){
                content = getResources().getString(R.string.CommandsInfoREM);
            }else {
                content = getResources().getString(R.string.CommandsInfo);
            }
            mMessageDialog.createDialog(mActivity, getResources().getString(R.string.VoiceCommands), content);
            mMessageDialog.setCancelButtonText(getResources().getString(R.string.CLOSE_BUTTON_TEXT));
            mMessageDialog.setCancelButtonStyle(ButtonStyle.Blue);
            mMessageDialog.setCancelButtonListener(view -> {
                mMessageDialog.closeDialog();
                return true;
            });
            mMessageDialog.showDialog();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    public void setCurrentPosition(int position){
        // Passes the position on only when the wizard is a WarehouseDocumentEditActivity; other
        // wizards ignore it.
        if(_docWizard instanceof WarehouseDocumentEditActivity)
            ((WarehouseDocumentEditActivity)_docWizard).setCurrentPosition(position);
    }

    /**
     * Finds the highest detail id in the document's warehouse and returns that detail's product
     * location. A null result, a missing row or any failure returns the empty string.
     */
    private String GetProductLocalisation(){
        String loc ="";
        Integer warId = Integer.valueOf(0);
        Integer detId = Integer.valueOf(0);
        try{
            detId = (Integer)DatabaseQueryHelper.ExecuteScalar(String.format("Select Max(DocumentDetailId) from dbo_DocumentDetail where WarehouseId=%d",mDocument.getWarehouseId()));

            if(detId>0){
                loc = (String)DatabaseQueryHelper.ExecuteScalar(String.format("Select Localisation from dbo_Product left JOIN dbo_DocumentDetail on dbo_DocumentDetail.ProductUniqueId=dbo_Product.ProductId where dbo_DocumentDetail.DocumentDetailId=%d", detId));
            }
        }catch (Exception ex){}

        return loc;
    }

    /**
     * Totals the visible rows only, so the current filters and search limit the result. EMPTY
     * placeholders and rows with no quantity are skipped. Each line value is rounded to 2 decimals
     * HALF_UP before it is added: for example, 3 × 1.005 = 3.015 counts as 3.02.
     */
    public CharSequence summarize() throws Exception
    {
        double quantitySum = 0, vnetto = 0, vbrutto = 0;

        for (int i = 0; i < mAdapter.getCount(); i++)
        {
            DocumentDetail dd = getDocumentDetailModel(i).getDocumentDetail();

            if (dd != null && !dd.sameAs(DocumentDetail.EMPTY))
            {
                BigDecimal _no = dd.getUserQuantity();

                if (_no != null)
                {
                    quantitySum += _no.doubleValue();

                    BigDecimal nettoprice = dd.getNetPriceAllDiscounts();

                    if (nettoprice != null)
                        vnetto += _no.multiply(nettoprice, MathContext.DECIMAL128).setScale(2, RoundingMode.HALF_UP).doubleValue();

                    BigDecimal brutopric = dd.getGrossPriceAllDiscounts();

                    if (brutopric != null)
                        vbrutto += _no.multiply(brutopric, MathContext.DECIMAL128).setScale(2, RoundingMode.HALF_UP).doubleValue();
                }
            }
        }

        String currencySymbol = FinancialDocument.readCurrencySymbol(mDocument.getCurrencySymbol());
        // When the document has a currency symbol, the totals are also shown divided by this
        // converter. For example, a net total of 100 with converter 4 shows 25 next to the symbol.
        double converterValue = mDocument.getCurrencyConverter().doubleValue();

        SpannableStringBuilder sb = new SpannableStringBuilder();

        SpannableString sb1 = new SpannableString(getResources().getString(R.string.PrCount));
        sb1.setSpan(new StyleSpan(Typeface.BOLD), 0, sb1.length(), 0);
        sb.append(sb1);

        // The quantity total is formatted with two decimals in the default locale.
        sb1 = new SpannableString("\n\t\t" + String.format("%.2f", quantitySum) + "\n\n");
        sb1.setSpan(new StyleSpan(Typeface.NORMAL), 0, sb1.length(), 0);
        sb.append(sb1);

        sb1 = new SpannableString(getResources().getString(R.string.PrPrice));
        sb1.setSpan(new StyleSpan(Typeface.BOLD), 0, sb1.length(), 0);
        sb.append(sb1);

        String value;
        if(currencySymbol != null) {
            value = String.format(
                    "\n\t\t%s: %s %s / %s %s\n\t\t%s: %s %s / %s %s"
                    , getResources().getString(R.string.strNetto)
                    , ValueFormatter.getStringValue(vnetto, "C")
                    , WaproDictionary.Currency
                    , currencySymbol
                    , ValueFormatter.getStringValue(vnetto / converterValue, "C")
                    , getResources().getString(R.string.strBrutto)
                    , ValueFormatter.getStringValue(vbrutto, "C")
                    , WaproDictionary.Currency
                    , currencySymbol
                    , ValueFormatter.getStringValue(vbrutto / converterValue, "C")
            );
        }
        else {
            value = String.format(
                    "\n\t\t%s: %s %s\n\t\t%s: %s %s"
                    , getResources().getString(R.string.strNetto)
                    , ValueFormatter.getStringValue(Double.valueOf(vnetto), "C")
                    , WaproDictionary.Currency
                    , getResources().getString(R.string.strBrutto)
                    , ValueFormatter.getStringValue(Double.valueOf(vbrutto), "C")
                    , WaproDictionary.Currency
            );
        }
        sb1 = new SpannableString(value);
        sb1.setSpan(new StyleSpan(Typeface.NORMAL), 0, sb1.length(), 0);
        sb.append(sb1);

        return sb;
    }

    /**
     * Creates and attaches the adapter on first use, builds the filter panel once, then restores
     * filters persisted by filterDataSource and applies them. If they leave no rows, the persisted
     * filters are wiped and only the selected-positions filter is applied again, so a stale saved
     * filter cannot leave the list empty.
     */
    private void showList()
    {
        if(mAdapter == null)
            initListAdapter();

        if(mListView.getAdapter() == null)
            mListView.setAdapter(mAdapter);

        clearSelectedItem();

        if(mFilterView == null)
            createFilterPanel();

        try{
            String filter = pManager.getString("DocumentDetailListActivityCategoryFilterValues");
            String filter2 = pManager.getString("DocumentDetailListActivityWarehouseFilterValues");
            int stockAvailable =pManager.getInt("DocumentDetailListActivityCategoryInStockValue");
            int activePromotion =pManager.getInt("DocumentDetailListActivityCategoryActivePromotionValue");

            // The in-stock and promotion flags set from outside apply only when the stored value
            // is -1, a value filterDataSource never writes. A stored 1 turns the filter on below.
            if(mIsOnlyInStock && stockAvailable == -1)
                filterDetails(IN_STOCK_COLUMN_NAME, "1", FilterOperation.IsEqualTo);
            if(mIsActivePromotion && activePromotion == -1)
                filterDetails(ACTIVE_PROMOTION_COLUMN_NAME, "1", FilterOperation.IsEqualTo);
            if(mIsSelectedPositions)
                filterDetails(SELECTED_POSITION_COLUMN_NAME, "1", FilterOperation.IsEqualTo);
            if (!Objects.equals(filter, "")) {
                Gson gson = new Gson();
                // The values were written by Gson as a JSON array of strings, so the raw ArrayList
                // read back holds Strings.
                ArrayList<String> categoryFilter = gson.fromJson(filter, ArrayList.class);
                filterDetails(CATEGORY_COLUMN_NAME, categoryFilter, FilterOperation.IsEqualTo);
            }
            if (!Objects.equals(filter2, "")) {
                Gson gson = new Gson();
                ArrayList<String> categoryFilter = gson.fromJson(filter2, ArrayList.class);
                filterDetails(WAREHOUSE_NAME_COLUMN_NAME, categoryFilter, FilterOperation.IsEqualTo);
            }
            if(stockAvailable==1)
                filterDetails(IN_STOCK_COLUMN_NAME, "1", FilterOperation.IsEqualTo);
            if(activePromotion==1)
                filterDetails(ACTIVE_PROMOTION_COLUMN_NAME, "1", FilterOperation.IsEqualTo);

            applyFilters(true);
            if(mAdapter.getCount() == 0)
            {
                pManager.putString("DocumentDetailListActivityWarehouseFilterValues", "");
                pManager.putString("DocumentDetailListActivityCategoryFilterValues", "");
                pManager.putInt("DocumentDetailListActivityCategoryInStockValue", 0);
                pManager.putInt("DocumentDetailListActivityCategoryActivePromotionValue", 0);
                mFilterView.clearAllFilters();
                mFilterView.refreshFilters();
                if(mIsSelectedPositions)
                    filterDetails(SELECTED_POSITION_COLUMN_NAME, "1", FilterOperation.IsEqualTo);
                applyFilters(true);
            }
         }
        catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }

    }

    private void initListAdapter()
    {
        // The adapter works on the same DocumentModel, so changes made through the model appear
        // after the adapter is notified.
        mAdapter = new DocumentDetailsListAdapter(mActivity, mDocumentModel, mActionTextClickListener);

        mAdapter.setActionButtonListener(new ActionButtonListener() {
            @Override
            public void onClick(int position) {
                try {
                    showDocumentDetailCard(position);
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
            }
        });

        mAdapter.setClearSelectedItemListener(new ClearSelectedItemListener()
        {
            @Override
            public void onClear()
            {
                clearSelectedItem();
            }
        });

        mAdapter.setSelectItemListener(new SelectItemListener() {
            @Override
            public void onSelect(int position) {
                // Runs once per refresh flag. After an insert moved the row, it reloads the detail
                // and quantity text for the row that is now at this position.
                if(mRefreshSelection) {
                    mRefreshSelection = false;
                    readDocumentDetailFromAdapter(position);
                    initQuanityValueBuilder();
                    updateAdapterQuantityView();
                }
            }
        });
    }
    //endregion

    //region ----- Obsługa ilości pozycji -----
    public void setDocumentDetailValue(int position, int offset){
        try {
            readDocumentDetailFromAdapter(position);
            if (mDocumentDetail != null) {
                if (!mDocumentDetail.sameAs(DocumentDetail.EMPTY) || offset >= 0 || mDocument.getType() == DocumentType.RO.getValue()) {
                    createAndInitDocumentDetailIfEmpty(position);

                    initQuanityValueBuilder();

                    if (mQuanityValueBuilder.length() > 0) {
                        int qq = (int) Double.parseDouble(mQuanityValueBuilder.toString()) + offset;
                        if(qq>=0) {
                            mQuanityValueBuilder.setLength(0);
                            mQuanityValueBuilder.append(Integer.toString(qq));
                        }
                        else if(mDocument.getType()==DocumentType.RO.getValue())
                        {
                            mQuanityValueBuilder.setLength(0);
                            mQuanityValueBuilder.append(Integer.toString(qq));
                        }
                    } else {
                        if(offset>0)
                            mQuanityValueBuilder.append(offset);
                        else
                            mQuanityValueBuilder.append(0);
                    }
                    markCurrentPositionAsManuallyEdited();
                    updateDocumentDetailQuantityValue(true);
                    updateAdapterQuantityView();
                }
            }
        }
        catch (Exception ex){
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * The offset's digits are appended to the existing text before parsing, not added to it. For
     * example, "3" with offset 5 parses "35" and stores 35, and an empty buffer with offset 4
     * stores 4.
     */
    public void setDocumentDetailValueCommand(int position, int offset){
        try {
            readDocumentDetailFromAdapter(position);
            if (mDocumentDetail != null) {
                if (!mDocumentDetail.sameAs(DocumentDetail.EMPTY) || offset >= 0) {
                    createAndInitDocumentDetailIfEmpty(position);
                    initQuanityValueBuilder();

                    int qq = (int) Double.parseDouble(mQuanityValueBuilder.toString()+offset);

                    if(qq>=0) {
                        mQuanityValueBuilder.setLength(0);
                        mQuanityValueBuilder.append(Integer.toString(qq));
                    }

                    markCurrentPositionAsManuallyEdited();
                    updateDocumentDetailQuantityValue(true);
                    updateAdapterQuantityView();
                }
            }
        }
        catch (Exception ex){
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Sets an existing row's quantity to "0"; EMPTY placeholder rows are left alone.
     */
    public void setDocumentDetailValueZero(int position){
                try {
                    readDocumentDetailFromAdapter(position);
                    if (mDocumentDetail != null) {
                        if (!mDocumentDetail.sameAs(DocumentDetail.EMPTY)) {
                            createAndInitDocumentDetailIfEmpty(position);
                            initQuanityValueBuilder();
                            mQuanityValueBuilder.setLength(0);
                            mQuanityValueBuilder.append(0);
                            markCurrentPositionAsManuallyEdited();
                            updateDocumentDetailQuantityValue(true);
                            updateAdapterQuantityView();
                        }
                    }
                }
                catch (Exception ex){
                    ExceptionHandler.handleException(ex);
                }
    }

    /**
     * Empties the quantity text of an existing row without removing the row; EMPTY placeholders
     * are skipped.
     */
    private void clearDocumentDetailValue(int position)
    {
        try
        {
            readDocumentDetailFromAdapter(position);
            if(mDocumentDetail != null && !mDocumentDetail.sameAs(DocumentDetail.EMPTY))
            {
                markCurrentPositionAsManuallyEdited();
                mQuanityValueBuilder.setLength(0);
                updateDocumentDetailQuantityValue(true);
                updateAdapterQuantityView();
            }
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Used when a detail was just created and may not yet be at a known adapter position; a null
     * detail leaves the current one in place.
     */
    private void readDocumentDetailFromAdapter(DocumentDetail dd, int productUniqueId){
        if (dd != null) {
            mDocumentDetail = dd;
            mSelectedProductUniqueId = productUniqueId;
        }
    }

    private void readDocumentDetailFromAdapter(int position)
    {
        // A negative position leaves the previous detail and product id unchanged.
        if (position > -1) {
            DocumentDetailModel documentDetailModel = getDocumentDetailModel(position);
            mDocumentDetail = documentDetailModel.getDocumentDetail();
            mSelectedProductUniqueId = documentDetailModel.getProduct().getUniqueId();
        }
    }

    private DocumentDetailModel getDocumentDetailModel(int position)
    {
        return (DocumentDetailModel) mAdapter.getItem(position);
    }

    private DocumentDetail createDocumentDetail() throws Exception
    {
        DocumentDetailFactory factory = new DocumentDetailFactory();
        // Depends on mSelectedProductUniqueId, so readDocumentDetailFromAdapter must have run for
        // the same row first.
        return factory.createDocumentDetail(this.mDocument.getType(), mSelectedProductUniqueId, null);
    }

    private void createAndInitDocumentDetailIfEmpty(int position)
    {
        // An EMPTY placeholder means the product has no row on the document yet. The first edit
        // creates the detail, initializes it for the document with the current time, and inserts
        // it through addDocumentDetail, which also sets the refresh flag.
        if (mDocumentDetail.sameAs(DocumentDetail.EMPTY)) {
            try {
                mDocumentDetail = createDocumentDetail();
                mDocumentDetail.initialize(mDocument, new Date(), false);
                addDocumentDetail(mDocumentDetail, position);
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    }

    private void createAndInitDocumentDetailIfEmpty(int position, DocumentDetail documentDetail)
    {
        // Falls back to the given detail when no current detail is set; the rest works like the
        // one-argument version.
        if(mDocumentDetail == null)
            mDocumentDetail = documentDetail;
        if (mDocumentDetail.sameAs(DocumentDetail.EMPTY)) {
            try {
                mDocumentDetail = createDocumentDetail();
                mDocumentDetail.initialize(mDocument, new Date(), false);
                addDocumentDetail(mDocumentDetail, position);
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    }

    private void initQuanityValueBuilder()
    {
        mQuanityValueBuilder.setLength(0);
        // The buffer starts empty for an EMPTY placeholder. Otherwise it starts from the detail's
        // user quantity text with a comma turned into '.'.
        if(mDocumentDetail.sameAs(DocumentDetail.EMPTY) == false) {
            String text=mDocumentDetail.getUserQuantityText().replace(",",".");
            mQuanityValueBuilder.append(text);
        }
    }

    private void updateDocumentDetailQuantityValue(boolean showWarrning) throws Exception
    {
        // Nothing else happens unless the detail accepts the text. The warning check runs at most
        // once per detail: the shown flag is set even when showWarrning is false, so a scan or +1
        // that reaches a detail first prevents a later warning. The document total and the row
        // count in the subtitle are then updated.
        if (mDocumentDetail.setUserQuantityText(mQuanityValueBuilder.toString())) {
            if (mDocumentDetail.isWarningShown() == false)
            {
                if (showWarrning == true)
                    showWarrning(mQuanityValueBuilder.toString());
                mDocumentDetail.setIsWarningShown(true);
            }
            mDocument.calculateValue();
            mActivity.setSubtitle("" + mDocument.getDocumentDetailsListCount());
        }
    }

    private void updateAdapterQuantityView()
    {
        TextView quantityView = mAdapter.getSelectedQuantityView();

        if(quantityView != null)
        {
            // The buffer's '.' is shown as ','. With fewer than one decimal place only the integer
            // part is shown: "3.5" appears as "3". Nothing is drawn while no row quantity view is
            // selected.
            String value = mQuanityValueBuilder.toString().replace(".", ",");
            if(mDecimalPlaces < 1)
                value = value.split(",")[0];
            quantityView.setText(value);
            mAdapter.notifyDataSetChanged();
        }
    }
    //endregion


    private void onFilterRequested()
    {
        if(mBarcodeFinderPanel != null)
            mBarcodeFinderPanel.hide();
        try {
            openFilterDialog();
        }catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Applies the sort dialog's choice and persists both direction and mapping. The mapping names
     * and sort ids here differ from the constructor's restore table: for example, "DocumentPos"
     * gives 6 here but 0 at restore time.
     */
    private ZallaTia.Controls.Dialog.OnClickListener _sortDialogClose = new ZallaTia.Controls.Dialog.OnClickListener()
    {
        @Override
        public boolean onClick(View sender)
        {
            try {
                _sortDirection = _sortDialog.getDirection();
                mSortAsc = _sortDialog.getDirection() == SortDirection.Ascending;
                _sortFieldMapping = _sortDialog.getSortMapping();
                pManager.setSortDocumentListVector("DocumentDetailListActivity",_sortDirection.getValue());

                // With the index panel on, a sort other than by name shows the side-bar notice,
                // plus a second notice on platform versions above P.
                if(_appConfig.getValue("UseIndexPanelOnDocumentPositions", false) && _sortFieldMapping != null && !_sortFieldMapping.equals(NAME_COLUMN_NAME)) {
                    Toast.makeText(getContext(), getResources().getString(R.string.FirstSideBarInfo), Toast.LENGTH_LONG).show();
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
                        Toast.makeText(getContext(), getResources().getString(R.string.SecondSideBarInfo), Toast.LENGTH_SHORT).show();
                }

                // A missing mapping defaults to name, or to warehouse name in the Softlab variant,
                // as in onSortRequested.
                if (_sortFieldMapping == null)
                {
                    _sortFieldMapping = NAME_COLUMN_NAME;

                    if (Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab )
                        _sortFieldMapping = WAREHOUSE_NAME_COLUMN_NAME;
                }

                switch (_sortFieldMapping) {
                    case NAME_COLUMN_NAME:
                        mSortFieldId = 1;
                        pManager.setSelectedSortMapping("DocumentDetailListActivity",NAME_COLUMN_NAME);
                        break;
                    case CATALOG_INDEX_COLUMN_NAME:
                        mSortFieldId = 2;
                        pManager.setSelectedSortMapping("DocumentDetailListActivity",CATALOG_INDEX_COLUMN_NAME);
                        break;
                    case TRADE_INDEX_COLUMN_NAME:
                        mSortFieldId = 3;
                        pManager.setSelectedSortMapping("DocumentDetailListActivity",TRADE_INDEX_COLUMN_NAME);
                        break;
                    case WAREHOUSE_NAME_COLUMN_NAME:
                        mSortFieldId = 4;
                        pManager.setSelectedSortMapping("DocumentDetailListActivity",WAREHOUSE_NAME_COLUMN_NAME);
                        break;
                    case "Localisation":
                        mSortFieldId = 5;
                        pManager.setSelectedSortMapping("DocumentDetailListActivity","Localisation");
                        break;
                    case "DocumentPos":
                        mSortFieldId = 6;
                        pManager.setSelectedSortMapping("DocumentDetailListActivity","DocumentPos");
                        break;
                    case "ProductDynamicLocalisation":
                        mSortFieldId = 7;
                        pManager.setSelectedSortMapping("DocumentDetailListActivity","ProductDynamicLocalisation");
                        break;
                    case PRODUCER_INDEX_COLUMN_NAME:
                        mSortFieldId = 8;
                        pManager.setSelectedSortMapping("DocumentDetailListActivity",PRODUCER_INDEX_COLUMN_NAME);
                        break;
                    default:
                        mSortFieldId = 0;
                        break;
                }
                _sortDialog.cancel();
                sortData();
            }
            catch(Exception ex){
                ExceptionHandler.handleException(ex);
            }
            return true;
        }
    };
    SortDialog _sortDialog = null;
    String _sortFieldMapping = null;
    SortDirection _sortDirection = SortDirection.Ascending;
    private SharedPreferencesManager pManager;
    private AppConfigurationPref _appConfig;

    /**
     * Opens the sort dialog with the persisted direction and mapping. The dialog is built once
     * from the product-list columns, and a mapping saved in preferences overrides the in-memory
     * one.
     */
    private void onSortRequested()
    {
        int vecDir = pManager.getSortDocumentListVector("DocumentDetailListActivity");
        if(vecDir != -1)
            _sortDirection = SortDirection.getType(vecDir);

        try
        {
            ColumnsDataFactory factory = new ColumnsDataFactory();
            factory.createColumnsData(RepositoryType.DocumentDetailsProductList);
            ColumnsData data = factory.getColumnsData();

            if(_sortDialog == null)
            {
                _sortDialog = new SortDialog(mActivity, new ArrayList<>(data.getColumnColumnInfoList()));
                _sortDialog.setOnClickListener(_sortDialogClose);
            }

            if(_sortFieldMapping == null)
            {
                _sortFieldMapping = NAME_COLUMN_NAME;

                if (Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab )
                    _sortFieldMapping = WAREHOUSE_NAME_COLUMN_NAME;
            }

            if(pManager.getSelectedSortMapping("DocumentDetailListActivity") != null){
                _sortFieldMapping = pManager.getSelectedSortMapping("DocumentDetailListActivity");
            }


            SortParameters parameters = new SortParameters(_sortFieldMapping, _sortDirection);
            _sortDialog.show(parameters);
        }
        catch(Exception ex){
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Toggles the search panel, hiding the barcode panel first.
     */
    private void onSearchRequested()
    {
        if(mBarcodeFinderPanel != null)
            mBarcodeFinderPanel.hide();

        if (mSearchView == null)
            createQuickSearchView();

        if (!mSearchView.isShown()) {
            showSearchView(true);
        }
        else
        {
            showSearchView(false);
        }
    }

    /**
     * Called from the constructor and on every resume. It only shows the panel when
     * SearchPanelAlwaysOnDisplay is on, and never hides it.
     */
    private void onSearchRequestedShow()
    {
        if(Application.getInstance().getApplication().getAppConfigurationPrefs().getValue("SearchPanelAlwaysOnDisplay", false))
        {
            if(mBarcodeFinderPanel != null)
                mBarcodeFinderPanel.hide();

            if (mSearchView == null)
                createQuickSearchView();

            if (!mSearchView.isShown())
                showSearchView(true);
        }
    }

    private void onShowPositionsRequest() {
        if(mBarcodeFinderPanel != null)
            mBarcodeFinderPanel.hide();

        try {
            filterSelectedPositions();
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    private void onBarcodeScannerRequested()
    {
        if(mBarcodeFinderPanel != null)
            mBarcodeFinderPanel.hide();
        try {
            handleBarcodeScannerClicked();
        }catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    public BarcodeFinderPanel getBarcodeFinderPanel() { return mBarcodeFinderPanel; }

    private void handleBarcodeScannerClicked()
    {
        // The search is cleared so the scanned code is matched against the whole list.
        clearSearch();

        // Without camera permission this call only requests it; the scanner is not opened.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else
            ((IApplication) mActivity.getApplicationContext()).showBarcodeScanner(mActivity);
    }
    int REQUEST_CAMERA = 10101011;

    /**
     * Sorts the adapter in the executor's work block; each sort id calls the matching adapter
     * sort. Document-position sorting also scrolls to the row after the last document position
     * once the list is laid out. An exception in the final notify is ignored.
     */
    private void sortData()
    {
        if(!mActivity.isTaskCanDoWork())
            return;

        mAdapter.notifyDataSetChanged();

        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

        final CustomExecutorService executor = new CustomExecutorService(singleThreadExecutor, mActivity, getResources().getString(R.string.sortingProcess), 1, null);
        executor.execute(
                () -> {
                    clearSelectedItem();
                    switch(mSortFieldId)
                    {
                        case 1:
                            mAdapter.sortByName(mSortAsc);
                            break;
                        case 2:
                            mAdapter.sortByCatalogIndex(mSortAsc);
                            break;
                        case 3:
                            mAdapter.sortByTradeIndex(mSortAsc);
                            break;
                        case 4:
                            mAdapter.sortByWarehouse(mSortAsc);
                            break;
                        case 5:
                            mAdapter.sortByLocation(mSortAsc);
                            break;
                        case 6:
                            mAdapter.sortByDocumentPosition(mSortAsc);
                            mListView.post(() -> mListView.smoothScrollToPosition(mAdapter.lastDocumentPosition()+1));
                            break;
                        case 7:
                            mAdapter.sortByDynamicLocation(mSortAsc);
                            break;
                        case 8:
                            mAdapter.sortByProducerIndex(mSortAsc);
                            break;
                        default:
                            break;
                    }
                },
                () -> {
                    try{
                        mAdapter.notifyDataSetChanged();
                    }
                    catch (Exception exc){
                    }
                }
        );
        executor.shutdown();
    }

    private void search()
    {
        // Clears the selection before filtering, so no stale row stays in edit. An empty
        // expression only sorts again.
        clearSelectedItem();

        String searchExpression = mSearchView != null ? mSearchView.getText() : "";

        if (searchExpression.length() > 0)
            search(searchExpression);
        else
            sortData();
    }

    /**
     * The search matches any of name, second name, dynamic location, trade, catalog or producer
     * index, plus barcode when SearchFilterBarcode is on. The match is ANDed with the current
     * filter specification. For example, a category filter and "abc" leave rows in that category
     * where any of those fields matches "abc".
     */
    protected void search(String searchString)
    {
        Specification<DocumentDetailModel> productNameSpec = new DocumentDetailModelProductNameSpecification(searchString);
        Specification<DocumentDetailModel> productName2Spec = new DocumentDetailModelProductName2Specification(searchString);
        Specification<DocumentDetailModel> productDynLocSpec = new DocumentDetailModelProductDynamicLocationSpecification(searchString);
        Specification<DocumentDetailModel> productTradeIndexSpec = new DocumentDetailModelProductTradeIndexSpecification(searchString);
        Specification<DocumentDetailModel> productCatalogIndexSpec = new DocumentDetailModelProductCatalogIndexSpecification(searchString);
        Specification<DocumentDetailModel> productProducerIndexSpec = new DocumentDetailModelProductProducerIndexSpecification(searchString);
        Specification<DocumentDetailModel> resultSpecification;

        resultSpecification = productNameSpec
                .or(productName2Spec)
                .or(productDynLocSpec)
                .or(productTradeIndexSpec)
                .or(productCatalogIndexSpec)
                .or(productProducerIndexSpec);

        if (_appConfig.getValue("SearchFilterBarcode", false))
            resultSpecification = resultSpecification.or(new DocumentDetailModelProductBarcodeSpecification(searchString));

        Specification<DocumentDetailModel> currentSpecification = mAdapter.getSpecification();

        if(currentSpecification != null)
            resultSpecification = BoolOperations.addSpecification(currentSpecification, resultSpecification, BoolOperations.BoolOperation.AND);

        mAdapter.setSearchSpecification(resultSpecification);
        sortData();
    }

    private void showProfitDialog() throws Exception {
        final MessageDialog mMessageDialog = new MessageDialog();

        // The profit text is built for the currently selected detail, which is null when no row is
        // selected.
        mMessageDialog.createDialog(mActivity, getResources().getString(R.string.PROFIT_DIALOG_TITLE), mDocument.getProfitText(mDocumentDetail));
        mMessageDialog.setCancelButtonText(getResources().getString(R.string.CLOSE_BUTTON_TEXT));
        mMessageDialog.setCancelButtonStyle(ButtonStyle.Blue);
        mMessageDialog.setCancelButtonListener(new ZallaTia.Controls.Dialog.OnClickListener()
        {
            @Override
            public boolean onClick(View sender) {
                mMessageDialog.closeDialog();
                return true;
            }
        });
        mMessageDialog.showDialog();
    }

    /**
     * Opens the detail card at most once at a time. The detail and the document are put in an
     * EntityData under the DocumentDetailEdit container key, with the row's product unique id set
     * on the detail entry, before DocumentDetailEditActivity is started with the row position.
     */
    private void showDocumentDetailCard(int position)
    {
        if(!mDetailInfoOpen)
        {
            mDetailInfoOpen = true;
            clearSelectedItem();
            // Takes focus away from the search field so the keypad state is restored while the
            // card is open.
            if(mSearchViewFocused)
                searchViewFocusChanged(false);

            DocumentDetailModel documentDetailModel = getDocumentDetailModel(position);
            DocumentDetail documentDetail = documentDetailModel.getDocumentDetail();
            WaproMobileApplication application = (WaproMobileApplication) mActivity.getApplication();

            EntityData entityData = new EntityData();

            Entity documentType = new Entity(EntityType.Document.getValue());
            Entity documentDetailType = new Entity(EntityType.DocumentDetail.getValue());

            entityData.addEntityElement(documentDetailType, documentDetail);
            entityData.addEntityElement(documentType, mDocument);
            entityData.setValue(documentDetailType, "ProductUniqueId", Integer.valueOf(documentDetailModel.getProduct().getUniqueId()));

            application.addContainerData(WindowType.DocumentDetailEdit.getValue(), entityData);

            Intent intent = new Intent(application, DocumentDetailEditActivity.class);
            intent.putExtra("notDialog", true);
            intent.putExtra("Position", position);

            mActivity.startActivityForResult(intent, DOCUMENT_DETAIL_CARD_CODE);
        }
    }

    private void SelectItem(int position){
        // Ignores positions outside the adapter, so paging stops at the first and last rows.
        if(position>-1 && position<mAdapter.getCount()){
            mListView.setSelection(position);
            View v = getViewByPosition(position,mListView);
            handleSelectedItem(v,position);
        }
    }


    /**
     * While the search field has focus, a tap only takes focus away from it and clears the
     * selection. Otherwise it clears the mode-3 reading flags, selects the row, shows the keypad
     * and loads the row's detail and quantity text for editing.
     */
    private void handleSelectedItem(View view, int position)
    {
        if(mSearchViewFocused)
        {
            searchViewFocusChanged(false);
            clearSelectedItem();
        }
        else {

            if(UseExtendedReader == 3) {
                sunmiReading=0;
                bulbakiReading=0;
            }

            mAdapter.selectRow(view, position);
            showKeyboard(true);
            readDocumentDetailFromAdapter(position);
            initQuanityValueBuilder();
        }
    }

    private void clearSelectedItem()
    {
        // The check lets this run before the constructor has created the edit buffer; it drops the
        // current detail, product id, buffer text and adapter selection.
        if(mQuanityValueBuilder != null) {
            mDocumentDetail = null;
            mSelectedProductUniqueId = -1;
            mQuanityValueBuilder.setLength(0);

            if(mAdapter != null)
                mAdapter.clearSelectedPosition();
        }
    }

    /**
     * The product-type combo is always created. The category-tree control is created only with
     * multi-level categories and a document warehouse. A failure is reported, and the controls
     * created so far are still returned.
     */
    private ArrayList<IControl> prepareBusinessFilters(){
        ArrayList<IControl> filters = new ArrayList<>();

        try {
            String name = getResources().getString(R.string.FILTER_PRODUCT_TYPE_LABEL);
            mProductTypeFilter = BusinessFilterFactory.createProductTypeFilter(mActivity, name, "Name", "ProductTypeId");
            filters.add(mProductTypeFilter);

            if(mShowMultiLevelCategories && mDocument.getWarehouseId() != null) {
                productCategoryFilter = new ProductCategoryFilterControl(mActivity);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                productCategoryFilter.setLayoutParams(layoutParams);
                productCategoryFilter.loadData(mDocument.getWarehouseId());
                filters.add(productCategoryFilter);
            }
        }catch (LibraryException lex){
            lex.printStackTrace();
            ExceptionHandler.handleException(lex);
        }catch (Exception ex){
            ex.printStackTrace();
            ExceptionHandler.handleException(ex);
        }

        mApplyFilter = new OnApplyFilter() {
            @Override
            public void applyFilter() throws Exception{
                // A selection becomes a Contains entry; no selection passes a null map for the
                // column.
                ComboBoxManager cbManager = mProductTypeFilter.getManager();
                Object selEl = cbManager.getSelectedObject();
                Map<FilterOperation, FilterValue> productTypeFVList = null;
                if(selEl != null){
                    productTypeFVList = new HashMap<>();
                    productTypeFVList.put(FilterOperation.Contains, new FilterValue(selEl));
                }

                mFilterView.addOrUpdateBusinesFilterMap(cbManager.getValueMapping(), productTypeFVList);

                if(mShowMultiLevelCategories && productCategoryFilter != null) {
                    Object selCat = productCategoryFilter.getSelectedItems();
                    Map<FilterOperation, FilterValue> productCategoryList = null;
                    if (selCat != null) {
                        productCategoryList = new HashMap<>();
                        productCategoryList.put(FilterOperation.Contains, new FilterValue(selCat));
                    }

                    // Category-tree selections are stored under CATEGORY_TREE_ID_COLUMN_NAME,
                    // which filterDataSource turns into an OR of tree ids.
                    mFilterView.addOrUpdateBusinesFilterMap(CATEGORY_TREE_ID_COLUMN_NAME, productCategoryList);
                }
            }
        };

        return filters;
    }

    private void handleApplyFilters() throws Exception{
        applyFilters(false);
    }

    /**
     * The title shows the active filter count when there is one, otherwise the row count. For
     * example, 2 filters show "2", and no filters with 37 rows show "37". The drawer handle turns
     * yellow while any filter is active.
     */
    private void updateFilterInfo()
    {
        int activeFiltersCount = mFilterView.getActriveFilterCount();
        mActivity.setTitle("" + (activeFiltersCount > 0 ? activeFiltersCount : (mAdapter != null ? mAdapter.getCount() : 0)));
        mSlidingDrawer.setStyle(activeFiltersCount > 0 ? SlidingDrawerStyle.Yellow : SlidingDrawerStyle.Blue);
    }

    private void createFilterPanel()
    {
        ColumnsDataFactory factory = new ColumnsDataFactory();
        ColumnsData data;
        // Documents with status KReceivedForEdit get the verification column set; all others get
        // the normal detail column set.
        if(mDocument.getStatus()!=DocumentStatus.KReceivedForEdit.getValue()) {
            factory.createColumnsData(RepositoryType.DocumentDetailList);
            data = factory.getColumnsData();
        }
        else{
            factory.createColumnsData(RepositoryType.DocumentDetailListWerify);
            data = factory.getColumnsData();
        }

        ArrayList filters = new ArrayList<>(data.getColumnColumnInfoList());

        try {
            ArrayList<IControl> businessFilters= prepareBusinessFilters();
            // The filter panel receives the model's product list and the drawer, so loadData must
            // have filled the products before the first showList.
            mFilterView = new SimpleProductFilterView(mActivity, filters, mDocumentModel.getProducts(), mSlidingDrawer, businessFilters);
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

        mSlidingDrawer.addContentView(mFilterView);
    }

    private void createQuickSearchView()
    {
        mSearchView = new QuickSearchView(mActivity);
        // Each search from the panel goes to search(String), which ANDs it with the current
        // filters.
        mSearchView.setOnSearchListener(new OnSearchListener()
        {
            @Override
            public void onSearch(String searchExpression)
            {
                DocumentDetailListComponent.this.search(searchExpression);
            }
        });
        mSearchView.setCancelButtonOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showSearchView(false);
            }
        });

        mSlidingDrawer.setSearchPanelView(mSearchView);

        mSearchView.setEditTextOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                searchViewFocusChanged(hasFocus);
            }
        });
    }

    private void openFilterDialog() throws Exception
    {
        if (mSlidingDrawer != null)
        {
            mSlidingDrawer.setOpen(true, true);
            // An empty search that is still visible is cleared when the filters open, which may
            // also hide it (see clearSearch).
            if(mSearchView != null && mSearchView.isShown() && mSearchView.getText().isEmpty())
                clearSearch();
        }
    }

    /**
     * Returns whether the drawer was open, closing it if so.
     */
    public boolean closeFilterDialog() throws Exception
    {
        boolean isOpend = mSlidingDrawer.isOpen();
        if(mSlidingDrawer != null && isOpend )
            mSlidingDrawer.setOpen(false, true);

        return isOpend;
    }

    /**
     * The search panel and the keypad are never shown together. The top padding keeps rows below
     * the drawer handle, and the bottom padding includes the keypad height only while the keypad
     * is shown. Showing search also scrolls to the top and drops the selection.
     */
    private void showSearchView(boolean visible)
    {
        try
        {
            mSearchViewVisible = visible;
            mSlidingDrawer.setSearchPanelVisibility(visible ? View.VISIBLE : View.GONE);
            mSearchViewFocused = visible;
            mKeyboard.setVisibility(!visible ? View.VISIBLE : View.GONE);

            final int topPadding = mListViewTopPadding + mSlidingDrawer.getHandlerHeight();
            int bottomPadding;

            if (visible)
                bottomPadding = mListViewBottomPadding;
            else
                bottomPadding = mListViewBottomPadding + getKeyboardHeight();

            if(_appConfig.getValue("UseIndexPanelOnDocumentPositions", false))
                mListView.setPadding(mListViewLeftPadding, topPadding, IndexPanel.IndexPanelWidth, bottomPadding);
            else
                mListView.setPadding(mListViewLeftPadding, topPadding, mListViewRightPadding, bottomPadding);

            if (_indexPanel != null)
                ((FrameLayout.LayoutParams) _indexPanel.getLayoutParams()).bottomMargin = visible ? 0 : getKeyboardHeight();

            if(visible)
            {
                mListView.smoothScrollToPosition(0);
                clearSelectedItem();
            }
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    }

    private void showBarcodeFinderPanel(boolean show)
    {
        final int topPadding = mListViewTopPadding + mSlidingDrawer.getHandlerHeight();
        // The bottom padding stacks the keypad height when the keypad is visible and the panel
        // height when the panel is shown. For example, a visible keypad and an open panel add both
        // heights to the base padding.
        int bottomPadding = mListViewBottomPadding + (mKeyboard.getVisibility() == VISIBLE ? getKeyboardHeight() : 0) + (show ? BARCODE_FINDER_PANEL_HEIGHT : 0);

        if(_appConfig.getValue("UseIndexPanelOnDocumentPositions", false))
            mListView.setPadding(mListViewLeftPadding, topPadding, IndexPanel.IndexPanelWidth, bottomPadding);
        else
            mListView.setPadding(mListViewLeftPadding, topPadding, mListViewRightPadding, bottomPadding);
    }

    /**
     * Builds one specification that ANDs every field in the map. List-valued fields, such as
     * categories or warehouses, OR their items inside their own term. For example, categories
     * ["A","B"] with in-stock gives (A or B) and in-stock. The operation keys are not used; each
     * entry under a field adds one more term. Warehouse, category, in-stock and promotion choices
     * are also persisted so showList can restore them.
     */
    private void filterDataSource(Map<String, Map<FilterOperation, FilterValue>> filterMap) throws Exception
    {
        Specification<DocumentDetailModel> selectionFilter = null;
        Gson gson = new Gson();
        ArrayList<String> filterPanelColummn = new ArrayList<>();

        // A null map is an error and throws a translated LibraryException; an empty map clears the
        // specification and the persisted filters.
        if(filterMap == null)
            throw new LibraryException(Dictionary.getInstance().translate("8f0ee7fb-6cbb-4953-b42f-2b8749386b9c", getResources().getString(R.string.msgSortNull), ContextType.Error));

        if (filterMap.size() > 0)
        {
            for (Map.Entry<String,Map<FilterOperation,FilterValue>> fieldFilterMap : filterMap.entrySet())
            {
                String fieldName = null;

                for (Map.Entry<FilterOperation,FilterValue> filterMapEntry : fieldFilterMap.getValue().entrySet())
                {
                    fieldName = fieldFilterMap.getKey();

                    switch (fieldName)
                    {
                        case NAME_COLUMN_NAME:
                            selectionFilter = BoolOperations.addSpecification(selectionFilter,
                                    new DocumentDetailModelProductNameSpecification((String) filterMapEntry.getValue().getValue()),
                                    BoolOperations.BoolOperation.AND);
                            break;
                        case CATALOG_INDEX_COLUMN_NAME:
                            selectionFilter = BoolOperations.addSpecification(selectionFilter,
                                    new DocumentDetailModelProductCatalogIndexSpecification((String) filterMapEntry.getValue().getValue()),
                                    BoolOperations.BoolOperation.AND);
                            break;
                        case IN_STOCK_COLUMN_NAME:
                            filterPanelColummn.add("StockAvailable");
                            selectionFilter = BoolOperations.addSpecification(selectionFilter,
                                    new DocumentDetailModelProductAvailableSpecification((String) filterMapEntry.getValue().getValue()),
                                    BoolOperations.BoolOperation.AND);
                            // Sets the filter panel value again and persists 1, which showList
                            // reads back as "in stock on".
                            filterDetails(IN_STOCK_COLUMN_NAME, "1", FilterOperation.IsEqualTo);
                            pManager.putInt("DocumentDetailListActivityCategoryInStockValue", 1);
                            break;
                        case ACTIVE_PROMOTION_COLUMN_NAME:
                            filterPanelColummn.add("ActivePromotion");
                            selectionFilter = BoolOperations.addSpecification(selectionFilter,
                                    new DocumentDetailModelActivePromotionSpecification((String) filterMapEntry.getValue().getValue()),
                                    BoolOperations.BoolOperation.AND);
                            filterDetails(ACTIVE_PROMOTION_COLUMN_NAME, "1", FilterOperation.IsEqualTo);
                            pManager.putInt("DocumentDetailListActivityCategoryActivePromotionValue", 1);
                            break;
                        case CATEGORY_ID_COLUMN_NAME:
                            Specification<DocumentDetailModel> categorySpec = null;
                            ArrayList<String> categoryList= (ArrayList<String>) filterMapEntry.getValue().getValue();
                            for (String categoryItem: categoryList)
                            {
                                categorySpec = BoolOperations.addSpecification(categorySpec,
                                        new DocumentDetailModelProductCategoryIdSpecification(Integer.valueOf(categoryItem)),
                                        BoolOperations.BoolOperation.OR);
                            }

                            selectionFilter = BoolOperations.addSpecification(selectionFilter,
                                    categorySpec,
                                    BoolOperations.BoolOperation.AND);
                            break;
                        case PRODUCT_TYPE_COLUMN_NAME:
                            selectionFilter = BoolOperations.addSpecification(selectionFilter,
                                    new DocumentDetailModelProductTypeSpecification((Integer) filterMapEntry.getValue().getValue()),
                                    BoolOperations.BoolOperation.AND);
                            break;
                        case TRADE_INDEX_COLUMN_NAME:
                            selectionFilter = BoolOperations.addSpecification(selectionFilter,
                                    new DocumentDetailModelProductTradeIndexSpecification((String) filterMapEntry.getValue().getValue()),
                                    BoolOperations.BoolOperation.AND);
                            break;
                        case CATEGORY_TREE_ID_COLUMN_NAME:
                            Specification<DocumentDetailModel> categoryTreeIdSpec = null;
                            ArrayList<String> categoryTreeIdList= (ArrayList<String>) filterMapEntry.getValue().getValue();
                            for (String categoryTreeItemId: categoryTreeIdList)
                            {
                                categoryTreeIdSpec = BoolOperations.addSpecification(categoryTreeIdSpec,
                                        new DocumentDetailModelProductCategoryTreeIdSpecification(Integer.valueOf(categoryTreeItemId)),
                                        BoolOperations.BoolOperation.OR);
                            }

                            selectionFilter = BoolOperations.addSpecification(selectionFilter,
                                    categoryTreeIdSpec,
                                    BoolOperations.BoolOperation.AND);
                            break;
                        case PRODUCER_INDEX_COLUMN_NAME:
                            selectionFilter = BoolOperations.addSpecification(selectionFilter,
                                    new DocumentDetailModelProductProducerIndexSpecification((String) filterMapEntry.getValue().getValue()),
                                    BoolOperations.BoolOperation.AND);
                            break;
                        case WAREHOUSE_NAME_COLUMN_NAME:
                            filterPanelColummn.add("WarehouseName");
                            Specification<DocumentDetailModel> warhouseSpec = null;
                            ArrayList<String> warhouseList= (ArrayList<String>) filterMapEntry.getValue().getValue();
                            for (String warhouseItem: warhouseList)
                            {
                                warhouseSpec = BoolOperations.addSpecification(warhouseSpec,
                                        new DocumentDetailModelWarehouseSpecification(warhouseItem),
                                        BoolOperations.BoolOperation.OR);
                            }

                            selectionFilter = BoolOperations.addSpecification(selectionFilter,
                                    warhouseSpec,
                                    BoolOperations.BoolOperation.AND);
                            // The warehouse names are persisted as a JSON array; showList reads it
                            // back with Gson.
                            String json2 = gson.toJson((ArrayList<String>) filterMapEntry.getValue().getValue());
                            filterDetails(WAREHOUSE_NAME_COLUMN_NAME, filterMapEntry.getValue().getValue(), FilterOperation.IsEqualTo);
                            pManager.putString("DocumentDetailListActivityWarehouseFilterValues", json2);
                            break;
                        case CATEGORY_COLUMN_NAME:
                            filterPanelColummn.add("ProductCategoryName");
                            Specification<DocumentDetailModel> categorySpec2 = null;
                            ArrayList<String> category2= (ArrayList<String>) filterMapEntry.getValue().getValue();
                            for (String categoryItem: category2)
                            {
                                categorySpec2 = BoolOperations.addSpecification(categorySpec2,
                                        new DocumentDetailModelProductCategorySpecification(categoryItem),
                                        BoolOperations.BoolOperation.OR);
                            }

                            selectionFilter = BoolOperations.addSpecification(selectionFilter,
                                    categorySpec2,
                                    BoolOperations.BoolOperation.AND);
                            String json = gson.toJson((ArrayList<String>) filterMapEntry.getValue().getValue());
                            filterDetails(CATEGORY_COLUMN_NAME, filterMapEntry.getValue().getValue(), FilterOperation.IsEqualTo);
                            pManager.putString("DocumentDetailListActivityCategoryFilterValues", json);
                            break;
                        case ERROR_POSITION_COLUMN_NAME:
                            selectionFilter = BoolOperations.addSpecification(selectionFilter,
                                    new DocumentDetailModelErrorPositionsSpecification((String) filterMapEntry.getValue().getValue()),
                                    BoolOperations.BoolOperation.AND);
                            break;
                        case SELECTED_POSITION_COLUMN_NAME:
                            selectionFilter = BoolOperations.addSpecification(selectionFilter,
                                    new DocumentDetailModelSelectedPositionsSpecification((String) filterMapEntry.getValue().getValue()),
                                    BoolOperations.BoolOperation.AND);
                            break;
                    }
                }
            }
            // Any persisted filter that is absent from this map is reset, so a removed filter is
            // not restored later.
            if(!filterPanelColummn.contains("WarehouseName"))
                pManager.putString("DocumentDetailListActivityWarehouseFilterValues","");
            if(!filterPanelColummn.contains("ProductCategoryName"))
                pManager.putString("DocumentDetailListActivityCategoryFilterValues","");
            if(!filterPanelColummn.contains("ActivePromotion"))
                pManager.putInt("DocumentDetailListActivityCategoryActivePromotionValue",0);
            if(!filterPanelColummn.contains("StockAvailable"))
                pManager.putInt("DocumentDetailListActivityCategoryInStockValue",0);
        }
        else{
            pManager.putString("DocumentDetailListActivityWarehouseFilterValues","");
            pManager.putString("DocumentDetailListActivityCategoryFilterValues","");
            pManager.putInt("DocumentDetailListActivityCategoryInStockValue",0);
            pManager.putInt("DocumentDetailListActivityCategoryActivePromotionValue",0);
        }
            // A null selectionFilter, which results when no field matched a known column, removes
            // the specification.
            mAdapter.setSpecification(selectionFilter);

        sortData();
    }

    /**
     * Only sets the value in the filter panel; nothing is filtered until the next applyFilters.
     * mFilterView must already exist.
     */
    public void filterDetails(String fieldName, Object filterValue, FilterOperation filterOperation) throws Exception {
            FilterValue fValue = new FilterValue(filterValue);

            mFilterView.setFilterValue(fieldName, filterOperation, fValue);
    }

    private void selectedPositionsHandleGetName(){
        String text = isSelectedPositionFilterOn()? getResources().getString(R.string.SELECTED_POSITION_FILTER_ON_TEXT) : getResources().getString(R.string.SELECTED_POSITION_FILTER_OFF_TEXT);
        mShowPosItem.setName(text);
    }

    /**
     * The filter counts as on when its column key is in the map, whatever its value.
     */
    private boolean isSelectedPositionFilterOn(){
        if(mFilterView == null)
            return false;
        Map<String, Map<FilterOperation, FilterValue>> fMap = mFilterView.getFilterMap();
        return fMap.containsKey(SELECTED_POSITION_COLUMN_NAME);
    }

    /**
     * The keypad is hidden while the search field has focus and shown again when it loses focus.
     * The list padding and index panel margin follow, and the search view's own soft keyboard is
     * shown or hidden to match.
     */
    private void searchViewFocusChanged(boolean hasFocus)
    {
        mKeyboard.setVisibility(hasFocus ? GONE : VISIBLE);

        final int topPadding = mListViewTopPadding + mSlidingDrawer.getHandlerHeight();
        int bottomPadding = mListViewBottomPadding + (hasFocus ? 0 : getKeyboardHeight());

        if(_appConfig.getValue("UseIndexPanelOnDocumentPositions", false))
            mListView.setPadding(mListViewLeftPadding, topPadding, IndexPanel.IndexPanelWidth, bottomPadding);
        else
            mListView.setPadding(mListViewLeftPadding, topPadding, mListViewRightPadding, bottomPadding);

        if(_indexPanel != null)
            ((FrameLayout.LayoutParams)_indexPanel.getLayoutParams()).bottomMargin = hasFocus ? 0 : getKeyboardHeight();

        if(mSearchView != null)
            mSearchView.showKeyboard(hasFocus);

        mSearchViewFocused = hasFocus;
    }

    public void showKeyboard(boolean show)
    {
        // Returns early when the keypad is already in the requested state, so the padding is not
        // recomputed.
        if( (show && mKeyboard.getVisibility() == VISIBLE) || (!show && mKeyboard.getVisibility() == GONE) ) {return;}

        mKeyboard.setVisibility(show ? View.VISIBLE : GONE);

        final int topPadding = mListViewTopPadding + mSlidingDrawer.getHandlerHeight();
        int bottomPadding = mListViewBottomPadding + (show ? getKeyboardHeight() : 0);

        if(_appConfig.getValue("UseIndexPanelOnDocumentPositions", false))
            mListView.setPadding(mListViewLeftPadding, topPadding, IndexPanel.IndexPanelWidth, bottomPadding);
        else
            mListView.setPadding(mListViewLeftPadding, topPadding, mListViewRightPadding, bottomPadding);

        if(_indexPanel != null)
            ((FrameLayout.LayoutParams) _indexPanel.getLayoutParams()).bottomMargin = show ? getKeyboardHeight() : 0;
    }

    public void addIndexLayout(IndexPanel indexPanel)
    {
        // Kept so keypad and search changes can move the panel's bottom margin.
        _indexPanel = indexPanel;
        addView(indexPanel);
    }

    /**
     * Linear search over the visible rows by product id, not unique id. It returns the first
     * match, or -1 when there is no adapter or the product is hidden by filters or search.
     */
    public int findAdapterPositionByProductId(int productId) {
        if (mAdapter == null) return -1;

        for (int i = 0; i < mAdapter.getCount(); i++) {
            DocumentDetailModel model = (DocumentDetailModel) mAdapter.getItem(i);

            if (model.getProduct().getProductId() == productId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when a filter is active or the search field has text; execTransfer uses it to offer
     * clearing them.
     */
    public boolean isFilterOrSearchActive() {
        boolean hasActiveFilter = mFilterView != null && mFilterView.getActriveFilterCount() > 0;
        boolean hasActiveSearch = mSearchView != null && mSearchView.getText() != null && !mSearchView.getText().isEmpty();
        return hasActiveFilter || hasActiveSearch;
    }

    private void performScrollAndUpdate(final int newPosition, final BigDecimal quantityToAdd, final String targetName) {
        // The update runs 250 ms later so the list can settle after filtering or scrolling first.
        // The target row's current quantity is read (0 when empty) and the transferred amount
        // added. For example, 2 + 1.5 shows "name + 1.5 = 3.5" and stores 3.5, while a target at
        // "0" shows just "name 1.5". This path does not mark the row as manually edited.
        mListView.postDelayed(() -> {
            try {
                readDocumentDetailFromAdapter(newPosition);
                createAndInitDocumentDetailIfEmpty(newPosition);
                initQuanityValueBuilder();

                BigDecimal valueToAddText = Cloner.clone(quantityToAdd);

                BigDecimal totalOnTarget = mQuanityValueBuilder.length() > 0
                        ? new BigDecimal(mQuanityValueBuilder.toString().replace(",", "."))
                        : BigDecimal.ZERO;
                BigDecimal valueAfterAdd = quantityToAdd.add(totalOnTarget);

                String toastMessage = "Dodano: " + targetName + (totalOnTarget.toString().equals("0") ? "" : " + "+valueToAddText.toString()+" =") + " " + valueAfterAdd.toString();
                Toast.makeText(getContext(),toastMessage, Toast.LENGTH_LONG).show();

                BigDecimal newTotal = totalOnTarget.add(quantityToAdd);
                mQuanityValueBuilder.setLength(0);
                mQuanityValueBuilder.append(newTotal.toPlainString());

                updateDocumentDetailQuantityValue(false);
                mAdapter.notifyDataSetChanged();

                View view = getViewByPosition(newPosition, mListView);
                if (view != null) {
                    mAdapter.selectRow(view, newPosition);
                }
                mAdapter.setSelectedPosition(newPosition);

            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }, 250);
    }

    /**
     * Moves a quantity derived from the source row to a related target product. Nothing happens
     * unless the source row has a detail with a positive quantity. Below the repository's minimum,
     * a warning is shown and nothing is transferred.
     */
    public void executeScrollAndTransfer(int sourceAdapterPosition, final int sourceProductId, final int targetProductId, final boolean afterClearFilter) {
        int targetAdapterPosition;
        try {
            DocumentDetailModel sourceModel = getDocumentDetailModel(sourceAdapterPosition);

            if (sourceModel == null || !sourceModel.hasDocumentDetail()) {
                return;
            }

            BigDecimal sourceQty = sourceModel.getDocumentDetail().getUserQuantity();

            if (sourceQty == null || sourceQty.compareTo(BigDecimal.ZERO) <= 0) {
                return;
            }

            ProductRepository productRepository = new ProductRepository(null);

            BigDecimal[] transferParams = productRepository.getAssAmounts(sourceProductId, targetProductId);

            // getAssAmounts returns, in order: source base amount, target amount per base, minimum
            // source quantity, rounding mode flag and target unit id.
            BigDecimal originalAmount = transferParams[0];
            BigDecimal transferAmount = transferParams[1];
            BigDecimal minimum = transferParams[2];

            if (sourceQty.compareTo(minimum) < 0) {
                MessageDialog errorDialog = new MessageDialog();
                errorDialog.createDialog(getContext(), getResources().getString(R.string.WARNING_TEXT), getResources().getString(ZallaTia.Controls.R.string.minAmountNotReached));
                errorDialog.setCancelButtonText(getResources().getString(R.string.OK_TEXT));
                errorDialog.showDialog();
                return;
            }

            BigDecimal minimumRounding = transferParams[3];
            int minimumRoundingInt = minimumRounding != null ? minimumRounding.intValue() : 1;

            BigDecimal unit = transferParams[4];
            int unitInt =  unit!=null ? unit.intValue() : -1;

            UnitRepository unitRepository = new UnitRepository(null);
            boolean isUnitDivisable = unitInt != -1 ? unitRepository.getUnitDivisible(unitInt) : true;

            // The ratio is rounded to 2 decimals HALF_UP before it is multiplied. For example,
            // source 7, base 3 and target 2 give 2.33 × 2 = 4.66. With a non-divisible unit this
            // becomes 5 when the rounding flag is 1 (the default when it is null) and 4 otherwise.
            // A missing unit counts as divisible.
            BigDecimal factor = sourceQty.divide(originalAmount, 2, RoundingMode.HALF_UP);
            BigDecimal rawTransfer = factor.multiply(transferAmount);

            if(!isUnitDivisable)
                rawTransfer = rawTransfer.setScale(0, minimumRoundingInt == 1 ? RoundingMode.CEILING : RoundingMode.FLOOR);

            BigDecimal toTransfer = rawTransfer;

            targetAdapterPosition = findAdapterPositionByProductId(targetProductId);

            String pairKey = getPairKey(sourceProductId, targetProductId);
            // A pair transferred before asks what to do with the earlier amount. If the target was
            // edited by hand since then, the user may reset the whole target first; otherwise only
            // the previous transfer amount may be subtracted. Answering no just adds again.
            if (mTransferPairsCache.containsKey(pairKey)) {
                BigDecimal previousTransferAmount = mTransferPairsCache.get(pairKey);

                if (mManuallyEditedPairs.contains(pairKey)) {

                    QuestionDialog questionDialog1 = new QuestionDialog();
                    questionDialog1.showDialog(mActivity, "Ponowne dodanie", "Pozycja docelowa była edytowana ręcznie. Wyzerować przed dodaniem?",
                            view -> {
                                try {
                                    int replacement = findAdapterPositionByProductId(targetProductId);
                                    if (replacement != -1) {
                                        DocumentDetailModel dtlEntity = getDocumentDetailModel(replacement);
                                        DocumentDetail ddd = dtlEntity.getDocumentDetail();

                                        BigDecimal quanityToReset = ddd.getUserQuantity() != null ? ddd.getUserQuantity() : BigDecimal.ZERO;

                                        if (quanityToReset.compareTo(BigDecimal.ZERO) != 0) {
                                            updateTargetQuantity(targetProductId, quanityToReset.negate());
                                        }
                                    }

                                    execTransfer(targetAdapterPosition, sourceProductId, targetProductId, toTransfer);

                                    // After a full reset, cached transfers from other sources to
                                    // this target are dropped, as are all manual-edit marks for
                                    // it, because the reset zeroed their contributions.
                                    String suffix = "_" + targetProductId;
                                    String currentKey = getPairKey(sourceProductId, targetProductId);
                                    mTransferPairsCache.entrySet().removeIf(e ->
                                            e.getKey().endsWith(suffix) && !e.getKey().equals(currentKey)
                                    );
                                    mManuallyEditedPairs.removeIf(k -> k.endsWith(suffix));

                                } catch (Exception e) {
                                    ExceptionHandler.handleException(e);
                                }
                                return true;
                            },
                            view -> {
                                execTransfer(targetAdapterPosition, sourceProductId, targetProductId, toTransfer);
                                return true;
                            }
                    );
                } else {
                    QuestionDialog questionDialog = new QuestionDialog();
                    questionDialog.showDialog(mActivity, "Ponowne dodanie",
                            "Dla tej pozycji już było dodanie tej pozycji powiązanej, czy usunąć poprzednią wartość przed dodaniem?",
                            view -> {
                                try {
                                    updateTargetQuantity(targetProductId, previousTransferAmount.negate());
                                    execTransfer(targetAdapterPosition, sourceProductId, targetProductId, toTransfer);

                                } catch (Exception e) {
                                    ExceptionHandler.handleException(e);
                                }
                                return true;
                            },
                            view -> {
                                execTransfer(targetAdapterPosition, sourceProductId, targetProductId, toTransfer);
                                return true;
                            }
                    );
                }
            } else {
                execTransfer(targetAdapterPosition, sourceProductId, targetProductId, toTransfer);
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Opens a dialog for the row's packaging-in and packaging-out values as whole numbers. OK
     * makes the row's quantity their difference: for example, in 10 and out 3 give 7. The row is
     * created first if it was an EMPTY placeholder, and the document is then recalculated.
     */
    public void showDialog(int position) throws Exception {
        DocumentDetailModel dtlEntity = getDocumentDetailModel(position);

        DocumentDetail detailEntity = dtlEntity.getDocumentDetail();

        Dialog dialog = new Dialog.Builder(getContext()).create();
        dialog.setWindowTitle(getResources().getString(R.string.Details));
        dialog.setActionButtonText(getResources().getString(R.string.OK));

        Panel dialogPanel = new Panel(getContext());
        dialogPanel.setOrientation(LinearLayout.HORIZONTAL);
        dialogPanel.setGravity(Gravity.CENTER);
        dialogPanel.setPadding(DisplayMeasure.getInstance().scalePixelLength(20),
                               DisplayMeasure.getInstance().scalePixelLength(30),
                               DisplayMeasure.getInstance().scalePixelLength(20),
                               DisplayMeasure.getInstance().scalePixelLength(30));

        Panel leftPanel = new Panel(getContext());
        leftPanel.setOrientation(LinearLayout.VERTICAL);
        leftPanel.setGravity(Gravity.CENTER);
        leftPanel.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        Label inLabel = new Label(getContext());
        inLabel.setText(getResources().getString(R.string.quantityIn));

        NumericTextBox packagingIn = new NumericTextBox(getContext());
        packagingIn.setMinWidth(DisplayMeasure.getInstance().scalePixelLength(100));
        packagingIn.setIsDecimal(true);
        packagingIn.setPrecision(0); // bez 2 cyfr po przecinku!
        packagingIn.setBigDecimalValue(detailEntity.getPackagingIn());

        leftPanel.addView(inLabel);
        leftPanel.addView(packagingIn);

        Panel rightPanel = new Panel(getContext());
        rightPanel.setOrientation(LinearLayout.VERTICAL);
        rightPanel.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams rightPanelParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        rightPanelParams.setMarginStart(DisplayMeasure.getInstance().scalePixelLength(20));
        rightPanel.setLayoutParams(rightPanelParams);

        Label outLabel = new Label(getContext());
        outLabel.setText(getResources().getString(R.string.quantityOut));

        NumericTextBox packagingOut = new NumericTextBox(getContext());
        packagingOut.setMinWidth(DisplayMeasure.getInstance().scalePixelLength(100));
        packagingOut.setIsDecimal(true);
        packagingOut.setPrecision(0);
        packagingOut.setBigDecimalValue(detailEntity.getPackagingOut());

        rightPanel.addView(outLabel);
        rightPanel.addView(packagingOut);

        dialogPanel.addView(leftPanel);
        dialogPanel.addView(rightPanel);

        dialog.setActionButtonListener(view -> {
            readDocumentDetailFromAdapter(position);
            createAndInitDocumentDetailIfEmpty(position);
            mDocumentDetail.setPackagingOut(packagingOut.getBigDecimalValue());
            mDocumentDetail.setPackagingIn(packagingIn.getBigDecimalValue());

            BigDecimal quantity = packagingIn.getBigDecimalValue().subtract(packagingOut.getBigDecimalValue());

            mDocumentDetail.setUserQuantity(quantity);
            mDocumentDetail.setUserQuantityText(quantity.toString());

            mDocument.calculateValue();
            return true;
        });

        dialog.addDialogContent(dialogPanel);
        dialog.show();
    }

    /**
     * When the target row is visible, records the amount for the pair, clears the pair's
     * manual-edit mark and updates the row. When it is hidden by a filter or search, offers to
     * clear both, then looks again after 300 ms. Otherwise it reports that the related product was
     * not found.
     */
    private void execTransfer (int targetAdapterPosition, final int sourceProductId, final int targetProductId, final BigDecimal toTransfer) throws Exception {

        ProductRepository prdRep = new ProductRepository(null);
        String targetProductName = prdRep.getProductName(targetProductId);

        if (targetAdapterPosition != -1) {
            mTransferPairsCache.put(getPairKey(sourceProductId, targetProductId), toTransfer);
            mManuallyEditedPairs.remove(getPairKey(sourceProductId, targetProductId));
            performScrollAndUpdate(targetAdapterPosition, toTransfer, targetProductName);
        } else if (isFilterOrSearchActive()) {

            new QuestionDialog().showDialog(mActivity,
                    getResources().getString(R.string.notFoundRelatedCom),
                    getResources().getString(R.string.clearFilterAsk),
                    v -> {
                        try {
                            clearSearch();
                            clearFilters(true);
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                int foundPosition = findAdapterPositionByProductId(targetProductId);
                                if (foundPosition != -1) {
                                    mTransferPairsCache.put(getPairKey(sourceProductId, targetProductId), toTransfer);
                                    mManuallyEditedPairs.remove(getPairKey(sourceProductId, targetProductId));
                                    performScrollAndUpdate(foundPosition, toTransfer, targetProductName);
                                } else {
                                    Toast.makeText(getContext(), getResources().getString(R.string.notFoundRelatedCom), Toast.LENGTH_LONG).show();
                                }
                            }, 300);
                        } catch (Exception ex) {
                            ExceptionHandler.handleException(ex);
                        }
                        return true;
                    },
                    null
            );
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.notFoundRelatedCom), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * For example, source 15 and target 42 give "15_42". The suffix "_42" then selects every pair
     * for target 42, and the underscore keeps target 142 from matching.
     */
    private String getPairKey(int sourceProductId, int targetProductId) {
        return sourceProductId + "_" + targetProductId;
    }

    /**
     * Called before every manual quantity write. It marks each cached transfer into the current
     * row's product as manually edited, so a repeated transfer asks whether to reset the target.
     */
    private void markCurrentPositionAsManuallyEdited() {
        if (mDocumentDetail != null && !mDocumentDetail.sameAs(DocumentDetail.EMPTY)) {
            int targetProductId = mDocumentDetail.getProductWarehouse().getProduct().getProductId();
            String suffix = "_" + targetProductId;

            for (String key : mTransferPairsCache.keySet()) {
                if (key.endsWith(suffix)) {
                    mManuallyEditedPairs.add(key);
                }
            }
        }
    }

    /**
     * Adds difference to the target row's quantity without going below zero: for example, 3 + (-5)
     * stores 0. Only the numeric quantity is set, and the document is then recalculated.
     */
    private void updateTargetQuantity(int productId, BigDecimal difference) throws Exception {
        int position = findAdapterPositionByProductId(productId);
        if (position != -1) {
            DocumentDetail detail = getDocumentDetailModel(position).getDocumentDetail();

            createAndInitDocumentDetailIfEmpty(position, detail);

            BigDecimal currentQty = detail.getUserQuantity() != null ? detail.getUserQuantity() : BigDecimal.ZERO;

            BigDecimal newQty = currentQty.add(difference);
            detail.setUserQuantity( newQty.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : newQty );

            mDocument.calculateValue();
        }
    }

    private static class TransferHistory {
        int targetProductId;
        BigDecimal transferredQuantity;

        TransferHistory(int targetProductId, BigDecimal quantity) {
            this.targetProductId = targetProductId;
            this.transferredQuantity = quantity;
        }
    }
    /**
     * The last amount transferred for each source_target key; cleared on every loadData.
     */
    private final Map<String, BigDecimal> mTransferPairsCache = new HashMap<>();
    private final Map<Integer, TransferHistory> mTransferCache = new HashMap<>();
    /**
     * Source_target keys whose target row was edited by hand after the last transfer.
     */
    private final Set<String> mManuallyEditedPairs = new HashSet<>();

    private final String activityName = "DocumentDetailListActivity";

    /**
     * Yes to the duplicate-position question turns doubling on, is remembered when the checkbox is
     * ticked, and replays the scan stored in the pending fields.
     */
    private final ZallaTia.Controls.Dialog.OnClickListener _yesClick = new ZallaTia.Controls.Dialog.OnClickListener() {
        @Override
        public boolean onClick(View sender) throws Exception {
            isDubblingOn = true;

            if(isStaticOptionSelected)
                duplicateOption=1;

            mBarcodeFinderMarkItemListener.onMark(_currentItemId,_currentAddValue,_currentBarcode);

            return true;
        }
    };

    /**
     * No turns doubling off, is remembered in the same way, and replays the pending scan.
     */
    private final ZallaTia.Controls.Dialog.OnClickListener _noClick = new ZallaTia.Controls.Dialog.OnClickListener() {
        @Override
        public boolean onClick(View sender) throws Exception {
            isDubblingOn = false;

            if(isStaticOptionSelected)
                duplicateOption=0;

            mBarcodeFinderMarkItemListener.onMark(_currentItemId,_currentAddValue,_currentBarcode);

            return true;
        }
    };

    private final CompoundButton.OnCheckedChangeListener _checkBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            isStaticOptionSelected = isChecked;
        }
    };

    /**
     * The scan waiting for the duplicate-position answer, saved by userSelectOption and replayed
     * by the dialog buttons.
     */
    private int _currentItemId=-1;
    private boolean _currentAddValue = true;
    private String _currentBarcode = "";

    /**
     * Receives barcode panel events: cycling between rows of one product, deciding doubling for a
     * scanned barcode, handling weight codes, and adding the scanned quantity in onMark.
     */
    private final BarcodeFinderMarkItemListener mBarcodeFinderMarkItemListener = new BarcodeFinderMarkItemListener()
    {
        @Override
        public boolean handleSelectedItemChanged(int positionCode, boolean nextCode)
        {
            List<Integer> positions = mAdapter.getProductPositions(positionCode);
            int startPos = mAdapter.getMarkedPosition();
            if(positions.size() > 1)
            {
                //kolejne kodu
                if (nextCode) {
                    //forward
                    for (int i = 0; i < positions.size(); i++) {
                        if (positions.get(i) > startPos) {
                            mAdapter.setMarkedPosition(positions.get(i));
                            mListView.setSelection(positions.get(i));
                            return true;
                        } else {
                            mAdapter.setMarkedPosition(positions.get(0));
                            mListView.setSelection(positions.get(0));
                        }
                    }
                } else {
                    //backward
                    for (int i = positions.size() - 1; i >= 0; i--) {
                        int val = positions.get(i);

                        if (val < startPos) {
                            mAdapter.setMarkedPosition(positions.get(i));
                            mListView.setSelection(positions.get(i));
                            return true;
                        } else {

                            mAdapter.setMarkedPosition(positions.get(positions.size() - 1));
                            mListView.setSelection(positions.get(positions.size() - 1));
                        }
                    }
                }
            }
            return true;
        }

        @Override
        public boolean userSelectOption(int positionCode, boolean addValue, String currentBarcode) throws Exception
        {
            // On documents with status KReceivedForEdit every scan uses doubling, with no
            // question.
            if ((mDocument.getStatus() == DocumentStatus.KReceivedForEdit.getValue())) {
                isDubblingOn = true;
                onMark(positionCode, addValue, currentBarcode);
            }
            else {
                int position = mAdapter.getPosition(positionCode);
                Product pr = mAdapter.getItemAsProduct(position);
                int wId = pr.getWarehouse().getWarehouseId();

                BarcodeRepository barcodeRepository = new BarcodeRepository(null);
                EntityIdentity entIdentyfier = new EntityIdentity("Barcode", currentBarcode); // ustawienie wartości pola klucza dbowego

                entIdentyfier.addValue("WarId", String.valueOf(wId));

                Barcode barcode = (Barcode) barcodeRepository.find(entIdentyfier); // wyszukanie obiektu w repozytorium

                int barccodeUnit = -2;
                if(barcode!=null)
                    barccodeUnit = barcode.getUnitId();

                // A barcode unit of 0, a remembered choice, or a unit equal to the product's base
                // unit marks the scan directly with the current doubling setting. A missing
                // barcode (unit stays -2) or unit -1 turns doubling off. Any other unit asks the
                // question with a remember checkbox and saves the scan for the answer.
                if ((barccodeUnit == 0) || isStaticOptionSelected || barccodeUnit == pr.getUnit().getUnitId()) {
                    onMark(positionCode, addValue, currentBarcode);
                } else {
                    _currentItemId = positionCode;
                    _currentAddValue = addValue;
                    _currentBarcode = currentBarcode;
                    if (barccodeUnit == -1 || barcode==null) { //nieznane lub manual
                        isDubblingOn = false;
                        mBarcodeFinderMarkItemListener.onMark(_currentItemId, _currentAddValue, _currentBarcode);
                    } else {
                        QuestionDialog questionDialog1 = new QuestionDialog();
                        questionDialog1.showDialog(mActivity, getResources().getString(R.string.dublPos), getResources().getString(R.string.BarcodeAskMsg), _yesClick, _noClick);
                        questionDialog1.setCheckBox(getResources().getString(R.string.rememberChoice), _checkBoxListener);
                    }
                }
            }
            return true;
        }

        @Override
        public boolean tryHandleWieghtCode(String inputCode) throws Exception
        {
            if ((mDocument.getStatus() == DocumentStatus.KReceivedForEdit.getValue())) {
                isDubblingOn = true;
            }

            SharedPreferencesManager pManager = new SharedPreferencesManager(getContext(),"logData");
            int plu = pManager.getInt("PLUlen",1);

            String str = inputCode.substring(2, 7);
            int po = Integer.parseInt(str);
            po = (plu == 0) ? Integer.parseInt(inputCode.substring(2, 6)) : po;

            ProductRepository repository = new ProductRepository(null);

            int proId = repository.getProIdByPLU(po);

            onMark(proId, true, inputCode);
            return true;
        }

        @Override
        public boolean onMark(int positionCode, boolean nextCode, String inputCode) throws Exception
        {
            // Clears the selection, finds the scanned product's row, and shows a message when the
            // id has no product.
            mAdapter.setSelectedPosition(-1);

            int position = mAdapter.getPosition(positionCode);

            int priceForm = mAdapter.getmDocumentModel().getDocument().getPriceForm();

            Product product;

            try{
                product = mAdapter.getItemAsProduct(position);
            }
            catch(Exception exc){
                mActivity.showMessageDialog(getResources().getString(R.string.WarningDialogTitle),
                        "Nie znaleziono towaru dla tego kodu wagowego ( id " + positionCode + " ).", null, getResources().getString(R.string.OK), Integer.valueOf(R.drawable.toast_warning_ico));
                return true;
            }

            int wId = product.getWarehouse().getWarehouseId();

            BarcodeRepository barcodeRepository = new BarcodeRepository(null);
            EntityIdentity entIdentyfier = new EntityIdentity("Barcode", inputCode); // ustawienie wartości pola klucza dbowego

            entIdentyfier.addValue("WarId", String.valueOf(wId));

            Barcode barcode = (Barcode) barcodeRepository.find(entIdentyfier); // wyszukanie obiektu w repozytorium

            int barccodeUnit = 0;

            double quantity = 1.0f;
            double packQuantity = 1.0d;
            int priceNet = 0;
            boolean priceSet = false;
            Unit unit = null;
            if(inputCode!=null&&!inputCode.equals("")) {
                try {
                    if (barcode != null)
                        barccodeUnit = barcode.getUnitId();

                    // A missing barcode or a barcode unit of 0 or -1 falls back to the product's
                    // base unit and turns doubling off.
                    if(barccodeUnit == -1 || barccodeUnit == 0 || barcode==null) {
                        if (barcode != null)
                            barcode.setUnitId(product.getUnit().getUnitId());
                        barccodeUnit = product.getUnit().getUnitId();
                        unit = product.getUnit();

                        isDubblingOn = false;
                    }

                    ProductUnitRepository productUnitRepository = new ProductUnitRepository(null);
                    EntityIdentity pu = new EntityIdentity();

                    if(barcode != null)
                        pu.addValue("UnitId", barcode.getUnitId());
                    else
                        pu.addValue("UnitId", "0");

                    ProductUnit productUnit= (ProductUnit)productUnitRepository.find(pu);

                    // The unit's conversion rate multiplies the scanned quantity in the
                    // non-doubling branch; it stays 1 when no product unit is found.
                    if(productUnit!=null)
                        packQuantity=productUnit.getConversionRate().doubleValue();

                    // a failure while reading the quantity keeps the conversion rate found above
                    try {
                        // A known barcode supplies its default quantity. An unknown 13-character
                        // code starting with '2' carries five digits from index 7: a "24" prefix
                        // makes them a price in hundredths (01999 is 19.99), otherwise a quantity
                        // divided by 1000 for a kg unit (01234 is 1.234).
                        if(barcode!=null){
                            quantity = barcode.getDefQuantity();
                        }
                        else if(inputCode.length() == 13 && inputCode.startsWith("2"))
                        {
                            String weightS = inputCode.substring(7, 12);
                            if (inputCode.startsWith("24")){
                                priceNet=Integer.parseInt(weightS);
                                priceSet=true;
                            }else{
                                quantity = Integer.parseInt(weightS);

                                try {
                                    if (unit.getName().equals("kg.") || unit.getName().equals("kg"))
                                        quantity = quantity / 1000;
                                } catch (Exception ex) {
                                    ExceptionHandler.handleException(ex);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        quantity = 1.0f;
                        ExceptionHandler.handleException(ex);
                    }
                } catch (Exception ex) {
                    quantity = 1.0f;
                    packQuantity=1.0f;
                    ExceptionHandler.handleException(ex);
                }
            }

            if (position > -1) {

                clearSelectedItem();

                // A remembered answer overrides the doubling state from the checks above.
                if(duplicateOption == 0)
                    isDubblingOn=false;
                else if(duplicateOption == 1)
                    isDubblingOn=true;

                if(nextCode) {

                    //podwójne
                    if(isDubblingOn) {
                        if (mAdapter.getPosition(positionCode, barccodeUnit,true,barcode) != -1)
                            position = mAdapter.getPosition(positionCode, barccodeUnit,true,barcode);

                        readDocumentDetailFromAdapter(position);

                        if (mDocumentDetail != null) {
                            createAndInitDocumentDetailIfEmpty(position);
                            initQuanityValueBuilder();

                            mAdapter.setTextSelected(false);

                            DocumentDetailModel dtlModel = getDocumentDetailModel(position);
                            DocumentDetail dtl = dtlModel.getDocumentDetail();

                            if (barccodeUnit != dtl.getUnitId() && mDocument.getStatus() != DocumentStatus.KReceivedForEdit.getValue()) {

                                DocumentDetail dtlEntity = (DocumentDetail)dtl.clone();

                                try {

                                    dtlEntity.setUnitId(barccodeUnit);
                                    dtlEntity.setUserQuantity(new BigDecimal(0));
                                    DocumentDetail duplicate = duplicatePositionWithReturn(dtlEntity);

                                    readDocumentDetailFromAdapter(duplicate, dtlModel.getProduct().getUniqueId());

                                    mListView.setSelection(position);

                                } catch (Exception ex) {
                                    ExceptionHandler.handleException(ex);
                                }

                            }else if(barccodeUnit != dtl.getUnitId() && mDocument.getStatus() == DocumentStatus.KReceivedForEdit.getValue() && mDocumentDetail!=null) {
                                isDubblingOn = !isDubblingOn;
                            }

                            if(isDubblingOn && mDocumentDetail!=null){
                                final int unId=barccodeUnit;
                                final double barQ =quantity;

                                // Runs after the list processes the insert. The barcode quantity
                                // is added without the conversion rate: "2" + 1.0 is stored as
                                // "3.0", and an empty buffer becomes "1". The marker then moves to
                                // the row for this unit.
                                mListView.post(() -> {
                                    int pos = mAdapter.getPosition(positionCode, unId, true,barcode);
                                    initQuanityValueBuilder();
                                    mAdapter.setTextSelected(false);
                                    if (mQuanityValueBuilder.length() < 14) {
                                        if (mQuanityValueBuilder.length() > 0) {
                                            double q = Double.parseDouble(mQuanityValueBuilder.toString());
                                            q += (barQ);
                                            mQuanityValueBuilder.setLength(0);
                                            mQuanityValueBuilder.append(q);
                                        } else {
                                            mQuanityValueBuilder.append(1);
                                        }
                                        try {
                                            markCurrentPositionAsManuallyEdited();
                                            updateDocumentDetailQuantityValue(false);
                                        } catch (Exception ex) {
                                            ExceptionHandler.handleException(ex);
                                        }
                                    }

                                    int posR = mAdapter.getPosition(positionCode, unId, true,barcode);

                                    if(posR!=-1)
                                        pos=posR;

                                    if(pos!=-1) {
                                        mAdapter.setMarkedPosition(pos);
                                        mListView.setSelection(pos);
                                    }
                                });
                            }
                        }
                    }

                    //nie podwójne
                    if(!isDubblingOn) {

                        // Without doubling, the scan goes to the product's base-unit row, or to
                        // the barcode-unit row on documents with status KReceivedForEdit.
                        int posToRead = mAdapter.getPosition(positionCode, product.getUnit().getUnitId(), false,barcode);

                        if(mDocument.getStatus() == DocumentStatus.KReceivedForEdit.getValue())
                            posToRead = mAdapter.getPosition(positionCode, barccodeUnit, false,barcode);

                        final int pos1 = posToRead;
                        mListView.post(() -> {
                            mAdapter.setMarkedPosition(pos1);
                            mListView.setSelection(pos1);
                        });

                        readDocumentDetailFromAdapter(pos1);

                        if (mDocumentDetail != null) {

                            createAndInitDocumentDetailIfEmpty(pos1);

                            initQuanityValueBuilder();

                            mAdapter.setTextSelected(false);

                            if (mQuanityValueBuilder.length() < 14) {

                                if (mQuanityValueBuilder.length() > 0) {
                                    double qq = Double.parseDouble(mQuanityValueBuilder.toString());
                                    // Adds quantity × conversion rate: for example, a barcode for
                                    // a unit with rate 12 and default quantity 1 adds 12. An empty
                                    // buffer becomes "1" whatever was scanned. A price from a
                                    // weight code is written as net or gross following the
                                    // document's price form.
                                    qq+=(quantity*packQuantity);

                                    if (priceSet) {
                                        BigDecimal priceForExchange = BigDecimal.valueOf(priceNet).divide(BigDecimal.valueOf(100L), 2, RoundingMode.HALF_UP);

                                        if (priceForm == PriceForm.KNetto.getValue()) {
                                            mDocumentDetail.setNetPrice(priceForExchange);
                                        } else
                                            mDocumentDetail.setGrossPrice(priceForExchange);
                                    }

                                    mQuanityValueBuilder.setLength(0);
                                    mQuanityValueBuilder.append(qq);
                                } else {
                                    mQuanityValueBuilder.append(1);
                                }

                                try {
                                    markCurrentPositionAsManuallyEdited();
                                    updateDocumentDetailQuantityValue(false);
                                } catch (Exception ex) {
                                    ExceptionHandler.handleException(ex);
                                }
                            }
                        }
                    }
                }
            }
            return true;
        }
    };
    
    /**
     * Set to true by the progress dialog's cancel listener. fillItemOnList checks it before each
     * row, and the completion block reads it to decide whether the run was interrupted.
     */
    private boolean stopFillPositionFlag = true;
    private int updatePositionCount = 0;

    /**
     * Keeps the tone generator only while the activity is started, forwards pause and resume to
     * the activity's tasks, and shows the always-on search panel again on resume.
     */
    private final OnActivityStateChanged activityStateChanged = new OnActivityStateChanged() {
        @Override
        public void onStart() {
            if (toneGenerator == null && UseExtendedReader > 0 && _appConfig.getValue("ReaderSoundConfirm", true))
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
        }

        @Override
        public void onStop() {
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
        }

        @Override
        public void onPause() {
            mActivity.onPauseTasks();
        }

        @Override
        public void onResume() {
            onSearchRequestedShow();

            mActivity.onResumeTasks();
        }
    };

    /**
     * Adds 1 to every visible row in the background. The run counts as interrupted only when
     * cancel set the flag before all rows were updated. A stop at the licence limit leaves the
     * flag false and is not reported. Afterwards the document is recalculated, the filter
     * reapplied, the list sorted again if a sort is set, and an interruption reported as "updated
     * of total".
     */
    private void runAutomatFillTask(){
        if(!mActivity.isTaskCanDoWork())
            return;

        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        final CustomExecutorService executor = new CustomExecutorService(singleThreadExecutor, mActivity, getResources().getString(R.string.sorting), 1, new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                stopFillPositionFlag = true;
            }
        });
        executor.execute(
                () -> {
                    stopFillPositionFlag = false;
                    try {
                        fillItemOnList();
                    }catch (Exception ex){
                        ExceptionHandler.handleException(ex);
                    }
                },
                () -> {
                    try {
                        boolean isStopped = stopFillPositionFlag && updatePositionCount < mAdapter.getCount();

                        if(isStopped)
                            mActivity.showToast(getResources().getString(R.string.SortingWaitMsg));

                        mDocument.calculateValue();
                        mAdapter.setSpecification(mAdapter.getSpecification());
                        mAdapter.notifyDataSetChanged();

                        if(mSortFieldId != 0)
                            sortData();

                        if(isStopped)
                        {
                            String text = getResources().getString(R.string.operationInterruptedMsg) + updatePositionCount + getResources().getString(R.string.posFromZ) + mAdapter.getCount()+".";

                            mActivity.showMessageDialog(getResources().getString(R.string.WarningDialogTitle), text, null, getResources().getString(R.string.TAK), Integer.valueOf(R.drawable.toast_warning_ico));
                        }

                        mActivity.setSubtitle("" + mDocument.getDocumentDetailsListCount());
                    }catch (Exception exc){
                        ExceptionHandler.handleException(exc);
                    }
                });
        executor.shutdown();

    }

    /**
     * Works on the visible rows in order. An EMPTY placeholder becomes a new detail with quantity
     * "1", added to the document directly; any other row gets +1. It stops on cancel or at the
     * licence limit, and the model is rebuilt once at the end.
     */
    protected void fillItemOnList() throws Exception {
        mAdapter.clearSelectedPosition();
        Date date = new Date();
        updatePositionCount = 0;

        for (int ii = 0; ii < mAdapter.getCount(); ii++) {
            if (stopFillPositionFlag)
                break;

            readDocumentDetailFromAdapter(ii);

            if (mDocumentDetail != null) {

                if(ProductLimit_NoFullLicense){
                    int s=mDocument.getDocumentDetailsListCount()+CountAllChangePositions;
                    if (s==MaxChangeProducts_NoFullLicence || s>MaxChangeProducts_NoFullLicence) {
                        break;
                    }
                }

                if (mDocumentDetail.sameAs(DocumentDetail.EMPTY)) {

                    mDocumentDetail = createDocumentDetail();
                    mDocumentDetail.initialize(mDocument, date, false);
                    mDocument.addDetail(mDocumentDetail, false);
                    mDocumentDetail.setUserQuantityText("1");

                } else {
                    BigDecimal qq = mDocumentDetail.getUserQuantity().add(new BigDecimal(1));
                    mDocumentDetail.setUserQuantity(qq);
                }

                updatePositionCount++;
            }
        }

        mDocumentModel.refresh();
    }
    //endregion
}
