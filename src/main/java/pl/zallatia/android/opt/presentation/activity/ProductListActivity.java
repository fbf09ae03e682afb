/*
 * Shows the product list screen: loadData reads every product from ProductRepository as a
 * background task, and initialize() then builds the adapter, the filter drawer, the index panel
 * and the starting sort. Filtering and text search both build Specification objects.
 * filterDataSource keeps the filter part as the adapter's temporary spec, and search(text) ANDs
 * its text condition onto it. Filter and sort choices are saved through SharedPreferencesManager,
 * and createFilterPanel and setDefaultSort restore them when the screen is built again. Barcodes
 * from the camera scanner, two broadcast receivers, the Honeywell AIDC reader and key events from
 * a keyboard-style scanner all go to BarcodeFinderPanel, which calls back through the listener
 * fields to mark matching rows. Receivers and the reader are registered or claimed on start or
 * resume, and unregistered or released on stop or pause.
 */
package pl.zallatia.android.opt.presentation.activity;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Logger;
import ZallaTia.Common.OnActivityResult;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxManager;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.EmptyView;
import ZallaTia.Controls.Events.OnApplyFilter;
import ZallaTia.Controls.IApplication;
import ZallaTia.Controls.MultiRowList.Sort.SortDialog;
import ZallaTia.Controls.MultiRowList.Sort.SortParameters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.honeywell.aidc.UnsupportedPropertyException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.domain.service.ProductService;
import pl.zallatia.android.opt.domain.specifications.ProductActivePromotionSpecification;
import pl.zallatia.android.opt.domain.specifications.ProductAvailableSpecification;
import pl.zallatia.android.opt.domain.specifications.ProductBarcodeSearchSpecification;
import pl.zallatia.android.opt.domain.specifications.ProductCatalogIndexSpecification;
import pl.zallatia.android.opt.domain.specifications.ProductCategoryIdSpecification;
import pl.zallatia.android.opt.domain.specifications.ProductCategoryNameSpecification;
import pl.zallatia.android.opt.domain.specifications.ProductCategoryTreeIdSpecification;
import pl.zallatia.android.opt.domain.specifications.ProductName2Specification;
import pl.zallatia.android.opt.domain.specifications.ProductNameSpecification;
import pl.zallatia.android.opt.domain.specifications.ProductProducerIndexSpecification;
import pl.zallatia.android.opt.domain.specifications.ProductTradeIndexSpecification;
import pl.zallatia.android.opt.domain.specifications.ProductTypeIdSpecification;
import pl.zallatia.android.opt.domain.specifications.ProductWarehouseSpecification;
import pl.zallatia.android.opt.presentation.adapter.ProductListAdapter;
import pl.zallatia.android.opt.presentation.control.BarcodeFinderCloseListener;
import pl.zallatia.android.opt.presentation.control.BarcodeFinderGetItemsListener;
import pl.zallatia.android.opt.presentation.control.BarcodeFinderMarkItemListener;
import pl.zallatia.android.opt.presentation.control.BarcodeFinderOpenListener;
import pl.zallatia.android.opt.presentation.control.BarcodeFinderPanel;
import pl.zallatia.android.opt.presentation.control.OnSearchListener;
import pl.zallatia.android.opt.presentation.control.ProductCategoryFilterControl;
import pl.zallatia.android.opt.presentation.control.QuickSearchView;
import pl.zallatia.android.opt.presentation.control.SimpleFilterView;
import pl.zallatia.android.opt.presentation.control.SimpleProductFilterView;
import pl.zallatia.android.opt.presentation.control.SlidingDrawer;
import pl.zallatia.android.opt.presentation.shared.CustomExecutorService;
import pl.zallatia.android.opt.repository.ProductRepository;
import pl.zallatia.android.opt.tools.BoolOperations.BoolOperation;
import pl.zallatia.android.opt.tools.specification.Specification;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.ApplicationVersion;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.Version;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.customer.BarcodeChooseListener;
import pl.zallatia.android.wapromobile.activity.filter.BusinessFilterFactory;
import pl.zallatia.android.wapromobile.barcodescanner.BarcodeBroadcastReceiver;
import pl.zallatia.android.wapromobile.barcodescanner.BarcodeScannerConfiguration;
import pl.zallatia.android.wapromobile.barcodescanner.OnBarcodeScannedListener;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.IndexPanel;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailSortMode;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.utils.CameraFeature;
import pl.zallatia.android.wapromobile.utils.manager.SharedPreferencesManager;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

import static pl.zallatia.android.opt.tools.BoolOperations.addSpecification;

/**
 * Implements both Honeywell listener interfaces so that activeHoneywellReader can register the
 * activity itself with the reader; onDestroy removes both registrations from the shared reader.
 */
public class ProductListActivity extends BaseActivity implements com.honeywell.aidc.BarcodeReader.BarcodeListener, com.honeywell.aidc.BarcodeReader.TriggerListener  {

    /**
     * The full product set. loadData replaces it, and onActivityResult adds, replaces or removes
     * entries in place before calling adapter.updateProductList. It starts as an empty list, so
     * initialize still has a list to hand to the adapter if the load fails.
     */
    private List<Product> productList = new ArrayList<>();

    private ProductListAdapter adapter = null;
    private EmptyView emptyView = null;
    private SlidingDrawer slidingDrawerSearch = null;
    private SlidingDrawer slidingDrawerFilter = null;
    /**
     * The filter drawer's content, created once by createFilterPanel; applyFilters,
     * filterDataSource and the drawer listener all work through it.
     */
    private SimpleFilterView filterView = null;
    /**
     * Set by prepareBusinessFilters; applyFilters calls it to copy the business combo selections
     * into the filter map before filtering.
     */
    private OnApplyFilter onApplyFilter = null;
    /**
     * Created lazily by createQuickSearchView; a null value means no search has been opened yet,
     * and search() then treats the text as empty.
     */
    private QuickSearchView searchView = null;
    /**
     * Spacer layout that holds the search drawer; showSearchView resizes it to the drawer handle
     * height.
     */
    private LinearLayout hideLayout = null;
    /**
     * Column code used by sortData: 1 name, 2 catalog index, 3 trade index, 4 warehouse, 5
     * location, 7 dynamic location, 8 producer index. A value of 0 or any other value leaves the
     * order unchanged. It is set by setDefaultSort and by the sort dialog.
     */
    private int sortFieldId = 0;
    private boolean sortAsc = true;
    /**
     * onActivityResult tells the two windows apart by these codes: 20 returns from the add-product
     * window and 21 from the product card opened by a row tap.
     */
    private static final int AddProductRequestCode = 20;
    private static final int EditProductRequestCode = 21;

    /**
     * Business filter combos made by prepareBusinessFilters. onApplyFilter reads their selections,
     * and the availability and promotion selections are also saved between sessions.
     */
    private ComboBox productTypeFilter = null;
    private ComboBox availableFilter = null;
    private ComboBox activePromotionFilter = null;
    /**
     * Built only when mShowMultiLevelCategories is true; otherwise it stays null, and
     * onApplyFilter skips the category step.
     */
    private ProductCategoryFilterControl productCategoryFilter = null;

    /**
     * Assigned in initialize, so it is null until the products have loaded; showBarcodeFinderPanel
     * checks for this.
     */
    private ListView listView;
    /**
     * initialize reads these paddings after setting the right padding to the index panel width.
     * showBarcodeFinderPanel adds the panel height to the saved bottom value and restores the rest
     * unchanged.
     */
    private int listViewBottomPadding;
    private int listViewLeftPadding;
    private int listViewRightPadding;
    private int listViewTopPadding;

    private BarcodeFinderPanel barcodeFinderPanel;
    /**
     * Receiver for the configurable broadcast action. onResume registers it with the action and
     * extra name from preferences, and onStop unregisters it when the same preference is set.
     */
    private BarcodeBroadcastReceiver barcodeBroadcastReceiver = new BarcodeBroadcastReceiver(new OnBarcodeScannedListener() {
        @Override
        public void onBarcodeScanned(String barcode) {
            searchByBarcode(barcode);
        }
    });
    /**
     * Read once when the instance is created. It decides whether the category tree control is
     * built and whether its selection is sent as the CategoryTreeId filter.
     */
    boolean mShowMultiLevelCategories = ParameterManager.getBoolean(ParameterType.MultiLevelProductCategories, false);

    /**
     * Scanner configuration read in onCreate; a reader value of -6 starts the Honeywell reader.
     */
    private BarcodeScannerConfiguration _barcodeScannerConf = null;
    private BarcodeFinderMarkItemListener barcodeFinderMarkItemListener = new BarcodeFinderMarkItemListener() {
        @Override
        public boolean handleSelectedItemChanged(int index, boolean next) throws Exception {
            List<Integer> indexes = adapter.getProductPositions(index);
            int select = adapter.getMarkedPosition();

            if (indexes.size() > 1) {

                if (next) {
                    for (int marked = 0; marked < indexes.size(); marked++) {
                        if (indexes.get(marked) > select) {
                            adapter.setMarkedPosition(indexes.get(marked));
                            listView.setSelection(indexes.get(marked));
                            return true;
                        } else {
                            adapter.setMarkedPosition(indexes.get(0));
                            listView.setSelection(indexes.get(0));
                        }

                    }
                    return true;
                } else {
                    // Backward mirrors forward, scanning from the end. With [3, 7, 12] and row 7
                    // marked, 12 and 7 are not below 7, so the last row is marked for the moment;
                    // then 3 is below 7, so row 3 is marked. With row 3 marked, no row is below
                    // it, so the mark wraps to 12.
                    for (int marked = indexes.size() - 1; marked >= 0; marked--) {
                        if (indexes.get(marked) < select) {
                            adapter.setMarkedPosition(indexes.get(marked));
                            listView.setSelection(indexes.get(marked));
                            return true;
                        } else {
                            adapter.setMarkedPosition(indexes.get(indexes.size() - 1));
                            listView.setSelection(indexes.get(indexes.size() - 1));
                        }
                    }
                    return true;
                }
            }
            return true;
        }

        @Override
        public boolean userSelectOption(int position, boolean singleItem, String barcode) {
            // Both the user's choice in the panel and a direct mark go through onMark, so they
            // behave the same way.
            return onMark(position, singleItem, barcode);
        }

        @Override
        public boolean onMark(int position, boolean marked, String barcode) {
            // Turns the panel's position into a list row; -1 means no row, and nothing is marked.
            // The mark and the scroll are posted to the list view, so they run later on its UI
            // message queue rather than at once.
            final int index = adapter.getPosition(position);
            if (index > -1) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setMarkedPosition(index);
                        listView.setSelection(index);
                    }
                });
            }
            return true;
        }

        @Override
        public boolean tryHandleWieghtCode(String barcode) throws Exception {
            // Returns true without looking at the barcode.
            return true;
        }
    };
    private BarcodeFinderGetItemsListener barcodeFinderGetItemsListener = new BarcodeFinderGetItemsListener() {
        @Override
        public void getItems(String barcode, List<Integer> selectList) {
            // Fills selectList with the positions of the adapter's products that match the
            // barcode; the panel uses this list to drive marking and next/previous moves.
            adapter.findProductsByBarcode(barcode, selectList);
        }
    };
    private BarcodeFinderOpenListener barcodeFinderOpenListener = new BarcodeFinderOpenListener() {
        @Override
        public void onOpen() {
            showBarcodeFinderPanel(true);
        }
    };
    private BarcodeFinderCloseListener barcodeFinderCloseListener = new BarcodeFinderCloseListener() {
        @Override
        public void onClose() {
            // Removes the extra bottom padding and clears the mark; notifyDataSetChanged redraws
            // the rows so the highlight goes away.
            showBarcodeFinderPanel(false);
            adapter.setMarkedPosition(-1);
            adapter.notifyDataSetChanged();
        }
    };

    private OnActivityResult _barcodeScannerClosed = new OnActivityResult() {
        @Override
        public void closed(int requestCode, int resultCode, Intent data) throws Exception {
            // Runs when the camera scanner window closes. When the panel reports that scanning
            // should go on, handleBarcodeScannerClicked opens the scanner again and puts this
            // callback back in place, so scanning repeats until the panel returns false.
            if (barcodeFinderPanel.handleBarcodeScannerClosed(resultCode, data)) {
                handleBarcodeScannerClicked();
            }
        }
    };
    /**
     * Passed to setOnActivityStateChanged in onCreate. onStart registers the fixed scanner
     * receiver, and resume and pause delegate to onResumeTasks and onPauseTasks.
     */
    private final OnActivityStateChanged activityStateChanged = new OnActivityStateChanged() {
        @Override
        public void onStart() {
            registerSReceiver();
        }

        @Override
        public void onStop() {

        }

        @Override
        public void onResume() {
            onResumeTasks();
        }

        @Override
        public void onPause() {
            onPauseTasks();
        }

    };

    // Honeywell
    private AidcManager managerAidc;

    /**
     * Registered on every start (activityStateChanged.onStart, the first start too), and onStop
     * unregisters it, so each stop undoes the registration of the start before it.
     */
    private  void registerSReceiver(){
        IntentFilter _intentFilter = new IntentFilter();
        _intentFilter.addAction(ACTION_DATA_CODE_RECEIVED);
        // Both actions feed the same receiver, and onReceive tries either extra name, so both
        // broadcasts are handled the same way.
        _intentFilter.addAction("shmaker.android.intent.action.SCANER_DECODE_DATA");
        registerReceiver(receiver, _intentFilter);
    };

    private static final String ACTION_DATA_CODE_RECEIVED = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";

    /**
     * Translated once, when the class is loaded. The sort dialog shows them as two toasts when the
     * index side bar preference is on and the sort field is not Name.
     */
    private static final String FirstSideBarInfo = Dictionary.getInstance().translate("3bcb3ea6-c124-4a06-a2f2-93cdcae8090c", "Boczny pasek nawigacji uwzględnia kryterium sortowania.", ContextType.UserMessage);
    private static final String SecondSideBarInfo = Dictionary.getInstance().translate("a1a36a7a-d685-4a64-b976-27ec0c6a5de1", "Zalecamy sortowanie po nazwie", ContextType.UserMessage);
    /**
     * Extra names tried in this order by onReceive: DATA_SUNMI first, then DATA_BULBAKI when the
     * first is missing or empty.
     */
    private static final String DATA_SUNMI = "data";
    private static final String DATA_BULBAKI = "extra_decode_data";

    /**
     * Static, so one Honeywell reader is shared by all instances of this activity.
     * activeHoneywellReader sets it, onPause releases it and onResume claims it.
     */
    public static com.honeywell.aidc.BarcodeReader barcodeReader;

    private SharedPreferencesManager pManager;

    /**
     * Application preferences. loadData or onResume reads them when they are still null, and
     * onStop, search(text) and the sort dialog read them without a check.
     */
    private AppConfigurationPref pref = null;
    /**
     * Created in loadData only when sound confirmation is on. A null value means scans give a
     * toast without a tone.
     */
    private ToneGenerator toneGenerator = null;

    /**
     * Scanner mode for dispatchKeyEvent. -1 means not read yet, and loadData reads it once. 0
     * turns the key path off, and 0 is forced when the broadcast API is used. Values above 0 turn
     * the key path on, and 2 adds the key-sequence checks.
     */
    private Integer UseExtendedReader = -1;
    /**
     * 0 when no special pattern was seen in the current event, 1 or 2 when one of the two
     * recognised source, key and flag combinations matched. It is reset to 0 before an event is
     * handled and again before the method returns on the scanner path.
     */
    private Integer ZebraReading= 0;
    /**
     * Counts key events other than ACTION_UP in a row while UseExtendedReader is 2; an ACTION_UP
     * resets it to 0.
     */
    private Integer CountGetActionAction_DOWN = 0;

    /**
     * Written by the loader task and read in the completion step and in initialize; volatile makes
     * the write visible across threads.
     */
    private volatile Exception productLoadException = null;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Reads the first extra and falls back to the second when the first is missing or
            // empty. The result can still be null, and the panel then receives null.
            String scanResult_1 = intent.getStringExtra(DATA_SUNMI);

            if((scanResult_1 == null) || (scanResult_1.length() == 0)) {
                scanResult_1 = intent.getStringExtra(DATA_BULBAKI);
            }

            // The bottom padding is added before the lookup, so the list can scroll its last rows
            // above the panel while a match is marked.
            showBarcodeFinderPanel(true);

            boolean audioResult = false;
            try {
                if(barcodeFinderPanel != null){
                    audioResult = barcodeFinderPanel.handleBarcodeScanned(false, scanResult_1, null);
                }
            }
            catch (Exception e){
                // A lookup error is reported and the method returns, so no toast or tone is given
                // for that scan.
                e.printStackTrace();
                ExceptionHandler.handleException(e);
                return;
            }

            // Feedback is given only for a non-empty code. Any earlier toast is cancelled so that
            // results do not queue up, and the message shows found or not found with the code. The
            // tone is 41 on a match and 93 otherwise, played for 200 ms.
            if((scanResult_1 != null) && (scanResult_1.length() > 0)) {
                if(toast != null) {
                    toast.cancel();
                }

                toast = Toast.makeText(getApplicationContext(), getResources().getString(audioResult ? R.string.FOUND : R.string.NOTFOUND) + "\n" + scanResult_1, Toast.LENGTH_SHORT);
                toast.show();

                int tone = 93;

                if(audioResult) {
                    tone = 41;
                }

                if(toneGenerator != null) {
                    toneGenerator.startTone(tone, 200);
                }
            }
        }
    };

    /**
     * One listener shared by both drawers, so opening either one hides the finder panel and
     * closing either one applies filters.
     */
    private final SlidingDrawer.OnSlidingDrawerListener osdl = new SlidingDrawer.OnSlidingDrawerListener() {
        @Override
        public void onSlidingDrawerOpened(SlidingDrawer slidingDrawer) {
            if(barcodeFinderPanel != null){
                barcodeFinderPanel.hide();
            }
        }

        @Override
        public void onSlidingDrawerClosed(SlidingDrawer slidingDrawer) throws Exception {
            // applyFilters does nothing unless a filter changed. A visible search text is then
            // searched again, so its text specification is rebuilt on top of the new filter
            // specification.
            applyFilters();
            if (searchView != null && searchView.isShown() && !searchView.getText().isEmpty()) {
                searchView.searchAgain();
            }
        }

        @Override
        public void onSlidingDrawerBeforeOpen(SlidingDrawer slidingDrawer) {
            // Lets the filter view prepare its content before the drawer shows it; applyFilters
            // removes that content each time the drawer closes.
            if (filterView != null) {
                filterView.onOpenView();
            }
        }
    };

    /**
     * Panel height in pixels, 44 scaled by DisplayMeasure, computed once when the class is loaded;
     * showBarcodeFinderPanel adds it to the list's bottom padding.
     */
    private static final int BARCODE_FINDER_PANEL_HEIGHT = ZallaTia.Controls.DisplayMeasure.getInstance().scalePixelLength(44);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters. The state listener is set before the activity starts, so its onStart
        // registers the fixed receiver. pManager, the finder panel and both drawers are created
        // before loadData, because its completion step, initialize, uses all of them.
        super.onCreate(savedInstanceState);
        setOnActivityStateChanged(activityStateChanged);
        _barcodeScannerConf = new BarcodeScannerConfiguration(Application.getInstance().getApplication().getApplicationContext());

        // A configured reader value of -6 selects the Honeywell AIDC reader; the manager is
        // created asynchronously and the reader becomes ready in its callback.
        if (_barcodeScannerConf.getUseReader() == -6) {
            activeHoneywellReader();
        }

        // The two listed variants use the products title, and all other variants use the SrTrwale
        // string.
        if(Variant.getVariant() == ApplicationVariant.MobileTrader || Variant.getVariant()==ApplicationVariant.MobileStorekeeper) {
            setWindowTitle(getResources().getString(R.string.products)); // Towary
        }else{
            setWindowTitle(getResources().getString(R.string.SrTrwale)); // SrTrwale
        }

        setContentView(R.layout.product_list_opt);
        pManager = new SharedPreferencesManager(getApplicationContext());
        createEmptyView();

        setDisplayHomeAsUpEnabled(true);

        // The panel reports back through the four listener fields: getting matching positions,
        // moving the mark, opening and closing.
        barcodeFinderPanel = new BarcodeFinderPanel(ProductListActivity.this);
        barcodeFinderPanel.setGetItemsListener(barcodeFinderGetItemsListener);
        barcodeFinderPanel.setSelectedListener(barcodeFinderMarkItemListener);
        barcodeFinderPanel.setOpenListener(barcodeFinderOpenListener);
        barcodeFinderPanel.setCloseListener(barcodeFinderCloseListener);

        // BarcodeFinderPanel at the bottom of the product list frame
        barcodeFinderPanel.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        FrameLayout productListFrameLayout = findViewById(R.id.productsFrameLayout);
        productListFrameLayout.addView(barcodeFinderPanel);

        if (hideLayout == null)
            hideLayout = findViewById(R.id.emptyLayout);

        slidingDrawerSearch = new SlidingDrawer(this, null);
        slidingDrawerFilter = new SlidingDrawer(this, null);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Index 0 places the filter drawer under the frame's later children; displayIndex brings
        // both drawers to the front again once the index panel is added.
        productListFrameLayout.addView(slidingDrawerFilter, 0, param);
        hideLayout.addView(slidingDrawerSearch);

        loadData();

        // The listeners are attached after loadData has been started; loadData does not wait for
        // the load before returning.
        slidingDrawerSearch.setOnSlidingDrawerListener(osdl);
        slidingDrawerFilter.setOnSlidingDrawerListener(osdl);
    }

    private void registerBarcodeBroadcastReceiver(String action, String extraString) {
        // The extra name is set before registration, so the receiver reads the code from the extra
        // named in the preferences.
        barcodeBroadcastReceiver.setExtraString(extraString);
        registerReceiver(barcodeBroadcastReceiver, new IntentFilter(action));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Inflates the menu each time it is prepared. The barcode scanner item is enabled only
        // when the device has a camera.
        super.onPrepareOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_product_list, menu);
        MenuItem menuItemBarcodeScanner = menu.findItem(R.id.menu_barcode_scanner);
        menuItemBarcodeScanner.setEnabled(CameraFeature.isCamera(getApplicationContext()));
        // The CanAddAndEditProduct parameter decides whether menu_add is shown; when the parameter
        // is absent, the default is true only in the Start version.
        boolean hideAddEditAndDeleteValue = ParameterManager.getBoolean(ParameterType.CanAddAndEditProduct, Version.getVersion() == ApplicationVersion.Start);
        // Ukryj dodawanie produktu
        MenuItem menuItemAdd = menu.findItem(R.id.menu_add);
        menuItemAdd.setVisible(hideAddEditAndDeleteValue);

        MenuItem menuItemAddProduct = menu.findItem(R.id.menu_add_product);
        // menu_add_product is shown according to the access check for KProdukty and KDodawanie. If
        // the check throws, the error is reported and the item keeps its inflated visibility.
        try {
            menuItemAddProduct.setVisible(new AccessDefinitionRepository(null).CheckAccessDefinition(AccessCode.KProdukty, AccessRange.KDodawanie, null, null));
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add_product:
                onAddProduct();
                return true;
            case R.id.menu_sort:
                onSortRequested();
                return true;
            case R.id.menu_filter:
                onFilterRequested();
                return true;
            case R.id.menu_search:
                onSearchRequested();
                return true;
            case R.id.menu_barcode_scanner:
                onBarcodeScannerRequested();
                return true;
        }

        // Ids not handled above go to super, but this method returns true in either case.
        super.onOptionsItemSelected(item);
        return true;
    }


    /**
     * Does nothing when isTaskCanDoWork() is false. The load is the first task given to
     * CustomExecutorService over a new single-thread executor, with a progress text. initialize is
     * given as the second step, and a stored load error is reported only after initialize has
     * built the screen.
     */
    private void loadData() {
        if (!isTaskCanDoWork())
            return;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        CustomExecutorService customExecutorService = new CustomExecutorService(executor, this, getResources().getString(R.string.loadProductList), 1, null);
        customExecutorService.execute(()->
                {
                    try {
                        // A failed load is kept for reporting, and productList keeps its previous
                        // contents: the empty list at first start.
                        productLoadException = null;
                        productList = new ProductRepository().getData();
                    }
                    catch (Exception ex) {
                        productLoadException = ex;
                    }
                },
                ()-> {
                    try {
                        initialize();
                        if (productLoadException != null)
                            ExceptionHandler.handleException(productLoadException);
                    }
                    catch (Exception ex) {
                        try {
                            ExceptionHandler.handleException(ex);
                        }
                        catch (Exception e) {}
                    }
                });
        customExecutorService.shutdown();
        // pref is read here when not yet set. These reader and sound settings apply only when pref
        // is available at this point, and the reader mode is read just once while it is still
        // -1.
        if (pref == null) {
            pref = Application.getInstance().getApplication().getAppConfigurationPrefs();
        }
        if (pref != null) {
            if (UseExtendedReader == -1) {
                // With the broadcast API the mode becomes 0, which turns the key path off;
                // otherwise the UseReader text is parsed, so "2" gives 2. A non-numeric text makes
                // Integer.parseInt throw.
                UseExtendedReader = pref.getValue("ReaderUsesBroadcastReceiverAPI", false) ? 0 : Integer.parseInt(pref.getValue("UseReader", "0"));
            }
            if (pref.getValue("ReaderSoundConfirm", true)) {
                // A new ToneGenerator on the notification stream at volume 100 is created each
                // time loadData runs with sound confirmation on.
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
            }
        }
    }

    /**
     * Does nothing when isTaskCanDoWork() is false. The sort in the adapter is the first task, and
     * notifyDataSetChanged follows as the second step. state goes to CustomExecutorService
     * unchanged: 1 from the filter, load, add and plain-search paths, 0 from text search. Example:
     * sortFieldId 3 with sortAsc false calls sortByTradeIndex(false).
     */
    protected void sortData(int state) {
        if (!isTaskCanDoWork())
            return;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        CustomExecutorService customExecutorService = new CustomExecutorService(executor, this, getResources().getString(R.string.sorting), state, null);
        customExecutorService.execute(()->
                {
                    switch (sortFieldId) {
                        case 1:
                            adapter.sortByName(sortAsc);
                            break;
                        case 2:
                            adapter.sortByCatalogIndex(sortAsc);
                            break;
                        case 3:
                            adapter.sortByTradeIndex(sortAsc);
                            break;
                        case 4:
                            adapter.sortByWarehouse(sortAsc);
                            break;
                        case 5:
                            adapter.sortByLocation(sortAsc);
                            break;
                        case 7:
                            adapter.sortByDynamicLocation(sortAsc);
                            break;
                        case 8:
                            adapter.sortByProducerIndex(sortAsc);
                            break;
                        default:
                            break;
                    }
                },
                ()-> {
                    try {
                        // Errors raised while redrawing after the sort are ignored.
                        adapter.notifyDataSetChanged();
                    }
                    catch (Exception ex) {}
                });
        customExecutorService.shutdown();
    }

    private void createEmptyView() {
        // Added as an extra full-size content view with 15 scaled pixels of top and bottom
        // padding. It starts hidden, and showEmptyViewIfNoItem switches it on when the adapter is
        // empty.
        DisplayMeasure displayMeasure = DisplayMeasure.getInstance();
        int paddingValue = displayMeasure.scalePixelLength(15);
        emptyView = new EmptyView(this);
        emptyView.setPadding(0, paddingValue, 0, paddingValue);
        emptyView.setVisibility(View.GONE);

        addContentView(emptyView, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1.0f));
    }

    public void applyFilters() throws Exception {
        // Filters again only when the column filters or the business filters changed. Business
        // combos are first copied into the filter map by onApplyFilter, so filterDataSource sees
        // their values.
        if (filterView != null && (filterView.isFilterChanged() || filterView.isBusinessFilterChanged())) {
            if (filterView.isBusinessFilterChanged() && onApplyFilter != null) {
                onApplyFilter.applyFilter();
            }

            filterDataSource(filterView.getFilterMap());
            setItemsCountText();
        }
        // The filter view's children are removed whenever the view exists, whether or not anything
        // changed; onSlidingDrawerBeforeOpen calls onOpenView before the drawer shows it again.
        if (filterView != null) {
            filterView.removeAllViews();
        }
    }

    /**
     * Builds one Specification from the filter map. Conditions for different columns are ANDed,
     * and list-valued columns OR their items first. Example: WarehouseName [A, B] with Available 1
     * gives (warehouse A OR warehouse B) AND available 1. Keys that the switch does not list add
     * nothing. The result is stored as the temporary spec, which search(text) later ANDs with its
     * text condition, and as the active spec; with an empty map it is null, so no filter applies.
     */
    public void filterDataSource(Map<String, Map<FilterOperation, FilterValue>> filterMap) throws Exception{
        Specification spec = null;
        List<String> pList = new ArrayList<>();
        Gson gson = new Gson();

        if (filterMap == null) {
            // A null map is rejected with a LibraryException whose message comes from Dictionary.
            throw new LibraryException(Dictionary.getInstance().translate("8f0ee7fb-6cbb-4953-b42f-2b8749386b9c", getResources().getString(R.string.msgSortNull), ContextType.Error));
        }
        if (filterMap.size() > 0) {
            for (Map.Entry<String, Map<FilterOperation, FilterValue>> entryFilterMap : filterMap.entrySet()) {
                for (Map.Entry<FilterOperation, FilterValue> entryValue : entryFilterMap.getValue().entrySet()) {
                    switch (entryFilterMap.getKey()) {
                        case "ProductTypeId":
                            spec = addSpecification(spec, new ProductTypeIdSpecification((Integer) entryValue.getValue().getValue()), BoolOperation.AND);
                            break;

                        case "Available":
                            spec = addSpecification(spec, new ProductAvailableSpecification((Integer) entryValue.getValue().getValue()), BoolOperation.AND);
                            break;

                        case "ActivePromotion":
                            spec = addSpecification(spec, new ProductActivePromotionSpecification((Integer) entryValue.getValue().getValue()), BoolOperation.AND);
                            break;

                        case "WarehouseName":
                            // Warehouse names are also written back into the filter view and saved
                            // as a JSON array, so createFilterPanel can restore them next time;
                            // pList records that the key was present.
                            pList.add("WarehouseName");
                            Specification specWarehouse = null;
                            for (String warehouseName : (ArrayList<String>) entryValue.getValue().getValue()) {
                                specWarehouse = addSpecification(specWarehouse, new ProductWarehouseSpecification(warehouseName), BoolOperation.OR);
                            }
                            spec = addSpecification(spec, specWarehouse, BoolOperation.AND);
                            this.filterProducts("WarehouseName", entryValue.getValue().getValue(), FilterOperation.IsEqualTo);
                            String chosenWarehouseFilterValues = gson.toJson(((ArrayList<String>) entryValue.getValue().getValue()));
                            pManager.putString("chosenWarehouseFilterValues", chosenWarehouseFilterValues);
                            break;

                        case "CategoryTreeId":
                            Specification specQuery = null;
                            for (String productCategoryTreeId : (ArrayList<String>) entryValue.getValue().getValue()) {
                                // Category tree ids arrive as strings and are parsed with
                                // Integer.valueOf; a non-numeric id throws NumberFormatException.
                                specQuery = addSpecification(specQuery, new ProductCategoryTreeIdSpecification(Integer.valueOf(productCategoryTreeId)), BoolOperation.OR);
                            }
                            spec = addSpecification(spec, specQuery, BoolOperation.AND);
                            break;

                        case "ProductCategoryName":
                            // Category names are handled like warehouses: ORed, written back into
                            // the filter view and saved as JSON for the next session.
                            pList.add("ProductCategoryName");
                            Specification specCategoryName = null;
                            for (String categoryName : (ArrayList<String>) entryValue.getValue().getValue()) {
                                specCategoryName = addSpecification(specCategoryName, new ProductCategoryNameSpecification(categoryName), BoolOperation.OR);
                            }
                            spec = addSpecification(spec, specCategoryName, BoolOperation.AND);
                            this.filterProducts("ProductCategoryName", entryValue.getValue().getValue(), FilterOperation.IsEqualTo);
                            String ChosedCategoryFilterValues = gson.toJson(((ArrayList<String>) entryValue.getValue().getValue()));
                            pManager.putString("ChosedCategoryFilterValues", ChosedCategoryFilterValues);
                            break;

                        case "CategoryId":
                            Specification specQuery1 = null;
                            for (String productCategoryTreeId : (ArrayList<String>) entryValue.getValue().getValue()) {
                                specQuery1 = addSpecification(specQuery1, new ProductCategoryIdSpecification(Integer.valueOf(productCategoryTreeId)), BoolOperation.OR);
                            }
                            spec = addSpecification(spec, specQuery1, BoolOperation.AND);
                            break;

                        case "Name":
                            spec = addSpecification(spec, new ProductNameSpecification((String) entryValue.getValue().getValue()), BoolOperation.AND);
                            break;

                        case "CatalogIndex":
                            spec = addSpecification(spec, new ProductCatalogIndexSpecification((String) entryValue.getValue().getValue()), BoolOperation.AND);
                            break;

                        case "TradeIndex":
                            spec = addSpecification(spec, new ProductTradeIndexSpecification((String) entryValue.getValue().getValue()), BoolOperation.AND);
                            break;

                        case "IndexProducer":
                            spec = addSpecification(spec, new ProductProducerIndexSpecification((String) entryValue.getValue().getValue()), BoolOperation.AND);
                            break;
                    }
                    // This runs after every entry. A saved choice is emptied while its key has not
                    // yet come up, and written again when it does, so once the loop ends only keys
                    // present in the map keep a saved value.
                    if (!pList.contains("WarehouseName")) {
                        pManager.putString("chosenWarehouseFilterValues", "");
                    }
                    if (!pList.contains("ProductCategoryName")) {
                        pManager.putString("ChosedCategoryFilterValues", "");
                    }
                }
            }
        }else {
            // An empty map clears both saved choices, so the next session starts with no warehouse
            // or category filter.
            pManager.putString("chosenWarehouseFilterValues", "");
            pManager.putString("ChosedCategoryFilterValues", "");
        }
        // The same spec becomes both the base for later text searches and the spec shown now; the
        // count and then a sort with state 1 follow.
        adapter.setSpecTemporary(spec);
        adapter.setSpecification(spec);
        setItemsCountText();
        sortData(1);
    }

    /**
     * Updates TextView with products count
     */
    protected void setItemsCountText() {
        setSubtitle("" + adapter.getCount());
    }

    protected void displayIndex(final LinearLayout layoutIndex) {
        // Pins the index panel to the right edge at IndexPanel.IndexPanelWidth, full height, with
        // a light grey background. Clipping is turned off on the frame so that children may draw
        // outside their bounds. Both drawers are then brought to the front so they stay above the
        // panel.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(IndexPanel.IndexPanelWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END;

        layoutIndex.setLayoutParams(params);
        layoutIndex.setBackgroundColor(Color.rgb(242, 243, 244));
        layoutIndex.setGravity(Gravity.CENTER_HORIZONTAL);
        layoutIndex.setOrientation(LinearLayout.VERTICAL);
        layoutIndex.setOnClickListener(null);

        FrameLayout productListFrameLayout = findViewById(R.id.productsFrameLayout);
        productListFrameLayout.setClipChildren(false);

        productListFrameLayout.addView(layoutIndex);
        slidingDrawerSearch.bringToFront();
        slidingDrawerFilter.bringToFront();
    }

    protected void initialize() throws Exception {
        // Builds the list from productList once the load step has finished. The right padding
        // equals the index panel width so the panel does not cover rows, and the four paddings are
        // saved after that for showBarcodeFinderPanel.
        listView = findViewById(R.id.listViewProducts);

        listView.setClickable(true);
        listView.setPadding(0, 0, IndexPanel.IndexPanelWidth, 0);
        listViewLeftPadding = listView.getPaddingLeft();
        listViewTopPadding = listView.getPaddingTop();
        listViewRightPadding = listView.getPaddingRight();
        listViewBottomPadding = listView.getPaddingBottom();

        adapter = new ProductListAdapter(ProductListActivity.this, productList, new ProductService());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A tap while a drawer is open only closes that drawer; otherwise it opens the
                // product card for the tapped row. If closing a drawer throws, the error is
                // reported and the card still opens.
                try {
                    if (slidingDrawerSearch.isOpen()) {
                        slidingDrawerSearch.setOpen(false, false);
                        return;
                    }
                    if (slidingDrawerFilter.isOpen()) {
                        slidingDrawerFilter.setOpen(false, true);
                        return;
                    }
                } catch (Exception ex) {
                    ExceptionHandler.handleException(ex);
                }
                Product product = (Product) adapter.getItem(position);
                showProductCard(product);
            }
        });

        showEmptyViewIfNoItem();

        // The filter panel is built only once. createFilterPanel restores and applies saved
        // filters, so the adapter may already be filtered when the default sort is chosen.
        if (filterView == null) {
            createFilterPanel();
        }
        // setDefaultSort needs the adapter, which is created above. The sortData pass that
        // follows, run only when rows exist, applies the chosen field.
        setDefaultSort();
        setItemsCountText();
        // The index panel is given the list view so it can work on the list's rows.
        IndexPanel indexPanel = new IndexPanel(ProductListActivity.this, listView);
        displayIndex(indexPanel);

        if(adapter.getCount() > 0){
            sortData(1);
        }

        // When nothing is shown after a successful load, either because there are no products or
        // because the restored filters match nothing, the stored warehouse and category choices
        // are dropped and all filters are cleared and applied again.
        if(adapter.getCount() == 0 && productLoadException == null){
            pManager.putString("chosenWarehouseFilterValues", "");
            pManager.putString("ChosedCategoryFilterValues", "");
            filterView.clearAllFilters();
            filterView.refreshFilters();
            applyFilters();
        }
    }

    /**
     * Chooses the starting sort. With no saved mapping (an empty string), the ProductsSortMode
     * parameter picks the field in ascending order; without the parameter the mode stays Entry,
     * which falls to the default branch, gives field 0 and leaves sortAsc as it was. With a saved
     * mapping, the saved direction sets sortAsc and the adapter is sorted at once. An unknown
     * mapping gives field 0 and sets sortAsc to false.
     */
    private void setDefaultSort() {
        try {
            DocumentDetailSortMode mode = DocumentDetailSortMode.Entry;
            // The preference key is the runtime class's simple name; for this class it is the same
            // ProductListActivity key that the sort dialog writes.
            String classNameForPref = this.getClass().getSimpleName();
            String descSort = pManager.getSelectedSortMapping(classNameForPref);
            int direction = pManager.getSortDocumentListVector(classNameForPref);
            // -1 means no direction was saved, and 1 is then passed to SortDirection.getType
            // instead.
            int sortDirectionInt = (direction == -1) ? 1 : direction;
            _sortDirection = SortDirection.getType(sortDirectionInt);
            Integer defaultModeFromAdv = null;
            try {
                defaultModeFromAdv = ParameterManager.getInteger(ParameterType.ProductsSortMode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (defaultModeFromAdv != null) {
                mode = DocumentDetailSortMode.getSortMode(defaultModeFromAdv);
            }
            if (Objects.equals(descSort, "")) {
                switch (mode) {
                    case Alphabetically:
                        sortFieldId = 1;
                        sortAsc = true;
                        break;
                    case TradeIndex:
                        sortFieldId = 3;
                        sortAsc = true;
                        break;
                    case CatalogIndex:
                        sortFieldId = 2;
                        sortAsc = true;
                        break;
                    case IndexProducer:
                        sortFieldId = 8;
                        sortAsc = true;
                        break;
                    case Location:
                        sortFieldId = 5;
                        sortAsc = true;
                        break;
                    case DynamicLocation:
                        sortFieldId = 7;
                        sortAsc = true;
                        break;
                    default:
                        sortFieldId = 0;
                        break;
                }
            } else {
                sortAsc = _sortDirection == SortDirection.Ascending ;
                switch (descSort) {
                    case "Name":
                        sortFieldId = 1;
                        adapter.sortByName(sortAsc);
                        break;
                    case "CatalogIndex":
                        sortFieldId = 2;
                        adapter.sortByCatalogIndex(sortAsc);
                        break;
                    case "TradeIndex":
                        sortFieldId = 3;
                        adapter.sortByTradeIndex(sortAsc);
                        break;
                    case "IndexProducer":
                        sortFieldId = 8;
                        adapter.sortByProducerIndex(sortAsc);
                        break;
                    case "WarehouseName":
                        sortFieldId = 4;
                        adapter.sortByWarehouse(sortAsc);
                        break;
                    case "Localisation":
                        sortFieldId = 5;
                        adapter.sortByLocation(sortAsc);
                        break;
                    case "ProductDynamicLocalisation":
                        sortFieldId = 7;
                        adapter.sortByDynamicLocation(sortAsc);
                        break;
                    default:
                        sortFieldId = 0;
                        sortAsc = false;
                        break;
                }
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    private void createFilterPanel() {
        // Filter columns come from the ProductWarehouseList column set. The business combos are
        // built first because the filter view takes them in its constructor, together with
        // productList.
        List<IColumnInfo> columns = new ArrayList<>();

        ColumnsDataFactory columnsDataFactory = new ColumnsDataFactory();
        columnsDataFactory.createColumnsData(RepositoryType.ProductWarehouseList);
        ColumnsData pwhColumns = columnsDataFactory.getColumnsData();

        for (IColumnInfo column : pwhColumns.getColumnColumnInfoList()) {
            columns.add(column);
        }

        try {
            ArrayList<IControl> businessFilter = prepareBusinessFilters();
            filterView = new SimpleProductFilterView(ProductListActivity.this, columns, productList, slidingDrawerFilter, businessFilter);
            // Saved values are put back into the filter view. -1 marks an unsaved combo value and
            // an empty string an unsaved list, so only real choices are restored. Example: a saved
            // JSON array of two category names becomes a two-item ArrayList through Gson and a
            // ProductCategoryName equality filter.
            if (pManager.getInt("ProductListActivityAvailableFilterValue") != -1) {
                this.filterProducts("Available", pManager.getInt("ProductListActivityAvailableFilterValue"), FilterOperation.IsEqualTo);
            }
            if (pManager.getInt("ProductListActivityActivePromotionValue") != -1) {
                this.filterProducts("ActivePromotion", pManager.getInt("ProductListActivityActivePromotionValue"), FilterOperation.IsEqualTo);
            }
            String ChosedCategoryFilterValues = pManager.getString("ChosedCategoryFilterValues");
            if (!Objects.equals(ChosedCategoryFilterValues, "")) {
                Gson gson = new Gson();
                this.filterProducts("ProductCategoryName", gson.fromJson(ChosedCategoryFilterValues, ArrayList.class), FilterOperation.IsEqualTo);

            }
            String chosenWarehouseFilterValues = pManager.getString("chosenWarehouseFilterValues");
            if (!Objects.equals(chosenWarehouseFilterValues, "")) {
                Gson gson = new Gson();
                this.filterProducts("WarehouseName", gson.fromJson(chosenWarehouseFilterValues, ArrayList.class), FilterOperation.IsEqualTo);

            }
            // Applying at once makes the restored filters take effect on the first display;
            // applyFilters skips the work if the filter view reports no change.
            this.applyFilters();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        // The filter view goes into the filter drawer even when restoring threw and the error was
        // reported.
        slidingDrawerFilter.addContentView(filterView);
    }

    /**
     * Sets one column filter on the filter view only; the adapter does not change until
     * applyFilters runs filterDataSource.
     */
    private void filterProducts(String columnId, Object value, FilterOperation filterOperation) throws Exception {
        FilterValue filterValue = new FilterValue(value);
        filterView.setFilterValue(columnId, filterOperation, filterValue);
    }

    /**
     * Creates the product type, availability and promotion combos through BusinessFilterFactory,
     * restores the two saved combo selections, and adds the category tree control only when
     * multi-level categories are on. The OnApplyFilter set here is what applyFilters calls when
     * business filters change.
     */
    private ArrayList<IControl> prepareBusinessFilters() throws LibraryException {
        ArrayList<IControl> businessFilters = new ArrayList<>();

        try {
            String titleForProductType = getResources().getString(pl.zallatia.android.wapromobile.R.string.ProductType);
            String titleForAvailable = getResources().getString(pl.zallatia.android.wapromobile.R.string.stany_magazyn);
            String titleForActivePromotion = getResources().getString(pl.zallatia.android.wapromobile.R.string.PromoProducts);
            String keyForProductType =  "ProductTypeId";
            String keyForAvailable =  "Available";
            String keyForActivePromotion = "ActivePromotion";

            productTypeFilter = BusinessFilterFactory.createProductTypeFilter(this, titleForProductType, "Name", keyForProductType);
            businessFilters.add(productTypeFilter);
            availableFilter = BusinessFilterFactory.createAvailableFilter(this, titleForAvailable, "Name", keyForAvailable);
            businessFilters.add(availableFilter);
            activePromotionFilter = BusinessFilterFactory.createActivePromotionFilter(this, titleForActivePromotion, "Name", keyForActivePromotion);
            businessFilters.add(activePromotionFilter);

            // -1 is what onApplyFilter saves when nothing is selected, so only a real earlier
            // selection is restored.
            if (pManager.getInt("ProductListActivityAvailableFilterValue") != -1) {
                availableFilter.getManager().setSelectedValue(pManager.getInt("ProductListActivityAvailableFilterValue"));
            }
            if (pManager.getInt("ProductListActivityActivePromotionValue") != -1) {
                activePromotionFilter.getManager().setSelectedValue(pManager.getInt("ProductListActivityActivePromotionValue"));
            }

            if (mShowMultiLevelCategories) {
                productCategoryFilter = new ProductCategoryFilterControl(this);
                productCategoryFilter.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                productCategoryFilter.loadData(-1);
                businessFilters.add(productCategoryFilter);
            }

        } catch (LibraryException e) {
            e.printStackTrace();
            ExceptionHandler.handleException(e);
        } catch (Exception e) {
            e.printStackTrace();

            ExceptionHandler.handleException(e);
        }

        setOnApplyFilter(new OnApplyFilter() {
            @Override
            public void applyFilter() throws Exception {
                // Copies each combo selection into the business filter map under the combo's value
                // mapping as a Contains condition, passing null when nothing is selected. The
                // availability and promotion selections are also saved as Integer values, or -1
                // when unselected, for the next session to restore.
                HashMap<FilterOperation, FilterValue> arrayListFilterValue = null;

                ComboBoxManager productTypeFilterManager = productTypeFilter.getManager();
                Object selectedProductType = productTypeFilterManager.getSelectedObject();

                if (selectedProductType != null) {
                    arrayListFilterValue = new HashMap<>();
                    arrayListFilterValue.put(FilterOperation.Contains, new FilterValue(selectedProductType));
                }

                filterView.addOrUpdateBusinesFilterMap(productTypeFilterManager.getValueMapping(), arrayListFilterValue);
                arrayListFilterValue = null;

                ComboBoxManager availableFilterManager = availableFilter.getManager();
                Object selectedAvailable = availableFilterManager.getSelectedObject();

                if (selectedAvailable != null) {
                    arrayListFilterValue = new HashMap<>();
                    arrayListFilterValue.put(FilterOperation.Contains, new FilterValue(selectedAvailable));
                    pManager.putInt("ProductListActivityAvailableFilterValue", (Integer) selectedAvailable);
                } else {  pManager.putInt("ProductListActivityAvailableFilterValue", -1); }

                filterView.addOrUpdateBusinesFilterMap(availableFilterManager.getValueMapping(), arrayListFilterValue);
                arrayListFilterValue = null;

                ComboBoxManager activePromotionFilterManager = activePromotionFilter.getManager();
                Object selectedActivePromotion = activePromotionFilterManager.getSelectedObject();

                if (selectedActivePromotion != null) {
                    arrayListFilterValue = new HashMap<>();
                    arrayListFilterValue.put(FilterOperation.Contains, new FilterValue(selectedActivePromotion));
                    pManager.putInt("ProductListActivityActivePromotionValue", (Integer) selectedActivePromotion);
                } else {  pManager.putInt("ProductListActivityActivePromotionValue", -1); }
                filterView.addOrUpdateBusinesFilterMap(activePromotionFilterManager.getValueMapping(), arrayListFilterValue);
                arrayListFilterValue = null;
                // The category tree selection is stored under CategoryTreeId, which
                // filterDataSource turns into ORed tree-id conditions.
                if(mShowMultiLevelCategories) {
                    Object triticateCategoryFilter = productCategoryFilter.getSelectedItems();

                    if (triticateCategoryFilter != null) {
                        arrayListFilterValue = new HashMap<>();
                        arrayListFilterValue.put(FilterOperation.Contains, new FilterValue(triticateCategoryFilter));
                    }
                    filterView.addOrUpdateBusinesFilterMap("CategoryTreeId", arrayListFilterValue);
                }
            }
        });

        return businessFilters;
    }

    @Override
    protected void onDestroy() {
        // Frees the adapter and the filter view's filtered list before super.onDestroy. The
        // Honeywell listeners are removed afterwards from the shared static reader.
        onDestroyTasks();

        if (adapter != null) {
            adapter.free();
        }

        if (filterView != null) {
            filterView.clearFilteredProductListCollection();
        }
        super.onDestroy();

        if (barcodeReader != null) {
            // unregister barcode event listener
            barcodeReader.removeBarcodeListener((com.honeywell.aidc.BarcodeReader.BarcodeListener) this);

            // unregister trigger state change listener
            barcodeReader.removeTriggerListener((com.honeywell.aidc.BarcodeReader.TriggerListener) this);
        }
    }

    @Override
    protected void onStop() {
        // Unregisters the configurable receiver only when the broadcast preference is set, the
        // same condition under which onResume registered it.
        if (pref.getValue("ReaderUsesBroadcastReceiverAPI", false)) {
            unregisterReceiver(barcodeBroadcastReceiver);
        }
        // Pairs with the registration on every start (activityStateChanged.onStart).
        try {
            unregisterReceiver(receiver);
        }catch (Exception ex){
            // Receiver not registered
        }

        super.onStop();
    }

    /**
     * Called from prepareBusinessFilters; applyFilters reads the stored callback.
     */
    public void setOnApplyFilter(OnApplyFilter onApplyFilter) {
        this.onApplyFilter = onApplyFilter;
    }

    private void showEmptyViewIfNoItem() {
        // A missing adapter counts as zero items, so the empty view can be shown before initialize
        // has run.
        int itemCount = adapter == null ? 0 : adapter.getCount();
        int visibility = itemCount == 0 ? View.VISIBLE : View.GONE;

        emptyView.setVisibility(visibility);
    }

    public void onSortRequested() {
        // Prepares the sort dialog from saved preferences. A saved direction other than -1
        // replaces _sortDirection, and a known saved mapping replaces _sortFieldMapping. An
        // unknown or empty mapping keeps the current value, which starts as Name.
        int desc = pManager.getSortDocumentListVector("ProductListActivity");
        if (desc != -1) {
            _sortDirection = SortDirection.getType(desc);
        }
        String descSort = pManager.getSelectedSortMapping("ProductListActivity");
        switch (descSort) {
            case "Name": {
                _sortFieldMapping = "Name";
                break;
            }
            case "CatalogIndex": {
                _sortFieldMapping = "CatalogIndex";
                break;
            }
            case "TradeIndex": {
                _sortFieldMapping = "TradeIndex";
                break;
            }
            case "IndexProducer": {
                _sortFieldMapping = "IndexProducer";
                break;
            }
            case "WarehouseName": {
                _sortFieldMapping = "WarehouseName";
                break;
            }
            case "Localisation": {
                _sortFieldMapping = "Localisation";
                break;
            }
            case "ProductDynamicLocalisation": {
                _sortFieldMapping = "ProductDynamicLocalisation";
                break;
            }

            default:
                break;
        }
        try {
            // The dialog is created once, with the Product column set and _sortDialogClose as its
            // listener, and is reused on later requests.
            if (_sortDialog == null) {
                ColumnsDataFactory columnsDataFactory = new ColumnsDataFactory();
                columnsDataFactory.createColumnsData(RepositoryType.Product);
                ColumnsData columnsData = columnsDataFactory.getColumnsData();
                List<IColumnInfo> columns = new ArrayList<>();
                for (IColumnInfo column : columnsData.getColumnColumnInfoList()) {
                    columns.add(column);
                }
                _sortDialog = new SortDialog(this, columns);
                _sortDialog.setOnClickListener(_sortDialogClose);
            }
            SortParameters params = new SortParameters(_sortFieldMapping, _sortDirection);
            _sortDialog.show(params);
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Dialog state shared by onSortRequested, which fills it from preferences, and
     * _sortDialogClose, which reads it back from the dialog.
     */
    SortDialog _sortDialog = null;
    String _sortFieldMapping = "Name";
    SortDirection _sortDirection = SortDirection.Ascending;

    private OnClickListener _sortDialogClose = new OnClickListener() {
        @Override
        public boolean onClick(View view) {
            // Reads the field and direction from the dialog, saves the direction, and for known
            // fields saves the mapping and sets sortFieldId. An unknown field gives 0 and leaves
            // the saved mapping unchanged. Example: CatalogIndex with descending order gives
            // sortFieldId 2 and sortAsc false.
            try {
                _sortDirection = _sortDialog.getDirection();
                sortAsc = _sortDialog.getDirection() == SortDirection.Ascending;
                _sortFieldMapping = _sortDialog.getSortMapping();
                pManager.setSortDocumentListVector("ProductListActivity", _sortDirection.getValue());

                // With the index side bar on, any field other than Name shows the two advisory
                // toasts.
                if (pref.getValue("UseIndexPanelOnDocumentPositions", false)) {
                    if (!_sortFieldMapping.equals("Name")) {
                        Toast.makeText(getApplicationContext(), FirstSideBarInfo, Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(), SecondSideBarInfo, Toast.LENGTH_SHORT).show();
                    }
                }

                switch (_sortFieldMapping) {
                    case "Name":
                        sortFieldId = 1;
                        pManager.setSelectedSortMapping("ProductListActivity", "Name");
                        break;
                    case "CatalogIndex":
                        sortFieldId = 2;
                        pManager.setSelectedSortMapping("ProductListActivity", "CatalogIndex");
                        break;
                    case "TradeIndex":
                        sortFieldId = 3;
                        pManager.setSelectedSortMapping("ProductListActivity", "TradeIndex");
                        break;
                    case "IndexProducer":
                        sortFieldId = 8;
                        pManager.setSelectedSortMapping("ProductListActivity", "IndexProducer");
                        break;
                    case "WarehouseName":
                        sortFieldId = 4;
                        pManager.setSelectedSortMapping("ProductListActivity", "WarehouseName");
                        break;
                    case "Localisation":
                        sortFieldId = 5;
                        pManager.setSelectedSortMapping("ProductListActivity", "Localisation");
                        break;
                    case "ProductDynamicLocalisation":
                        sortFieldId = 7;
                        pManager.setSelectedSortMapping("ProductListActivity", "ProductDynamicLocalisation");
                        break;
                    default:
                        sortFieldId = 0;
                        break;
                }

                _sortDialog.cancel();
                // search() sorts with the new field and applies any search text again.
                search();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
            return true;
        }
    };

    /**
     * Searches again with the current text if there is any, which also sorts; with no text, or no
     * search view yet, only the sort runs.
     */
    protected void search() {
        String searchText = "";
        if (searchView != null)
            searchText = searchView.getText();
        if (searchText.length() > 0) {
            search(searchText);
        } else {
            sortData(1);
        }
    }

    protected void search(String text) {
        // ORs the name, name2, trade index, catalog index, warehouse and producer index
        // specifications for the text, and the barcode one when SearchFilterBarcode is on. The
        // result is ANDed with the filter spec kept by filterDataSource, so a text search never
        // widens the active filters. Example: "abc" with a warehouse filter keeps only that
        // warehouse's products that match "abc" in one of those fields.
        Specification spec = (new ProductNameSpecification(text))
                .or(new ProductName2Specification(text))
                .or(new ProductTradeIndexSpecification(text))
                .or(new ProductCatalogIndexSpecification(text))
                .or(new ProductWarehouseSpecification(text))
                .or(new ProductProducerIndexSpecification(text));

        if (pref.getValue("SearchFilterBarcode", false)) {
            spec = spec.or(new ProductBarcodeSearchSpecification(text));
        }

        Specification<Product> loadSpec = adapter.getSpecTemporary();
        if (loadSpec != null) {
            spec = addSpecification(loadSpec, spec, BoolOperation.AND);
        }


        adapter.setSpecification(spec);
        setItemsCountText();
        // Sortowanie poza wątkiem
        sortData(0);
    }


    @Override
    public boolean onSearchRequested() {
        // Toggles the quick search bar. The filter drawer is closed and the finder panel hidden
        // first, and the search view is created on first use. A failure while closing the drawer
        // is only printed.
        try {
            slidingDrawerFilter.setOpen(false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(barcodeFinderPanel != null){
            barcodeFinderPanel.hide();
        }

        if (searchView == null) {
            createQuickSearchView();
        }
        if (!searchView.isShown()) {
            showSearchView(true);
        } else {
            showSearchView(false);
        }
        return true;
    }

    private void createQuickSearchView() {
        // The search listener runs search(text) on each search. The cancel button only hides the
        // bar, and clearSearch empties the text.
        searchView = new QuickSearchView(this);
        searchView.setOnSearchListener(new OnSearchListener() {
            @Override
            public void onSearch(String text) {
                search(text);
            }
        });
        searchView.setCancelButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchView(false);
            }
        });

        slidingDrawerSearch.setSearchPanelView(searchView);
    }

    public boolean onBarcodeScannerRequested() {
        // The panel is hidden before the camera scanner opens. A failure to open it is reported,
        // and the menu action still counts as handled.
        if(barcodeFinderPanel != null){
            barcodeFinderPanel.hide();
        }

        try {
            handleBarcodeScannerClicked();
        }
        catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
        return true;

    }

    protected void showSearchView(boolean visible) {
        try {
            // Besides the panel visibility, the spacer hideLayout is resized to the drawer handle
            // height plus 15 pixels.
            slidingDrawerSearch.setSearchPanelVisibility(visible ? View.VISIBLE : View.GONE);
            if (hideLayout == null)
                hideLayout = findViewById(R.id.emptyLayout);
            TableLayout.LayoutParams emptyParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, slidingDrawerSearch.getHandlerHeight() + 15);
            hideLayout.setLayoutParams(emptyParams);
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    private void onFilterRequested() {

        if(barcodeFinderPanel != null){
            barcodeFinderPanel.hide();
        }

        try {
            if(slidingDrawerFilter != null) {
                slidingDrawerFilter.setOpen(true, true);

                if (searchView != null  && searchView.isShown()) {
                    if (searchView.getText().isEmpty()) {
                        clearSearch();
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    private void showProductCard(Product product) {
        // Passes the product's unique id and its id to the card window through the application
        // container under the ProductCard key. The card's answer returns to onActivityResult with
        // EditProductRequestCode and is read from the ProductsList key.
        WaproMobileApplication wamoApplication = (WaproMobileApplication) getApplication();
        EntityData productEntityData = new EntityData();
        Entity productEntity = new Entity(EntityType.ProductWarehouse.getValue());
        productEntityData.setValue(productEntity, "ProductUniqueId", product.getUniqueId());
        productEntityData.setValue(productEntity, "ProductId", product.getProductId());
        wamoApplication.addContainerData(WindowType.ProductCard.getValue(), productEntityData);

        wamoApplication.startActivityForResult(this, WindowType.ProductCard, EditProductRequestCode);
    }

    /**
     * Handles Add Product button
     */
    private void onAddProduct() {
        // The new product's unique id comes back in the result intent under AddProductRequestCode.
        WaproMobileApplication waproMobileApplication = (WaproMobileApplication) getApplication();
        waproMobileApplication.startActivityForResult(this, WindowType.AddProductActivity, AddProductRequestCode);
    }

    protected void handleBarcodeScannerClicked() {
        // Clears any text search and installs _barcodeScannerClosed as the result callback. It
        // then opens the camera scanner, or asks for camera permission with REQUEST_CAMERA when it
        // is not yet granted.
        clearSearch();
        setOnActivityResult(_barcodeScannerClosed);


        if (ContextCompat.checkSelfPermission(ProductListActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            ((IApplication) getApplicationContext()).showBarcodeScanner(ProductListActivity.this);
        }
    }

    private void showBarcodeFinderPanel(boolean showPanel) {
        // Does nothing before initialize has set listView. Example: with a saved bottom padding of
        // 0, showing the panel sets it to BARCODE_FINDER_PANEL_HEIGHT and hiding sets it back to
        // 0; the other three sides get their saved values.
        if (listView == null) {
            return;
        }
        int scrollBottomHeight = listViewBottomPadding + (showPanel ? BARCODE_FINDER_PANEL_HEIGHT : 0);
        listView.setPadding(listViewLeftPadding, listViewTopPadding, listViewRightPadding, scrollBottomHeight);
    }

    private void clearSearch() {
        // Empties the search text and hides the bar only if it was visible; with no search view
        // there is nothing to clear.
        if (searchView != null) {
            boolean needRestore = searchView.isShown();
            searchView.clear();
            if (needRestore) {
                showSearchView(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == BarcodeChooseListener.BarcodeChooseCode) {
            if (resultCode == RESULT_OK) {
                String dataText;
                // With no intent the barcode is taken as "0", and an empty string skips the
                // lookup. A lookup error is rethrown as a RuntimeException.
                if (data != null) {
                    dataText = data.getStringExtra("Barcode");
                }
                else {
                    dataText = "0";
                }

                if(!Objects.equals(dataText, "")) {
                    if(barcodeFinderPanel != null){
                        try {
                            barcodeFinderPanel.handleBarcodeScanned(dataText, null, true);
                        }
                        catch (Exception ex){
                            throw new RuntimeException(ex);
                        }
                    }
                }
            }
        }
        else {
            // The new product is loaded by its unique id (0 when the extra is missing), appended
            // to productList and handed to the adapter. The count, the empty view and the sort are
            // then refreshed. Errors are logged and reported.
            if (requestCode == AddProductRequestCode && resultCode == RESULT_OK) {
                if (data != null) {
                    try {
                        List<Product> productUniqueId;
                        Integer productUnique;
                        productUnique = data.getIntExtra("ProductUniqueId", 0);
                        productUniqueId = new ProductRepository(productUnique).getData();
                        productList.addAll(productUniqueId);
                        adapter.updateProductList(productList);
                        setItemsCountText();
                        showEmptyViewIfNoItem();
                        if(adapter.getCount() > 0){
                            sortData(1);
                        }
                    } catch (Exception e) {
                        Logger.logMessage(Logger.LogType.Error, "ProductListActivity/onActivityResult/EntityData... " + e.getMessage());
                        ExceptionHandler.handleException(e);
                    }
                }
                adapter.notifyDataSetChanged();
            } else if (requestCode == EditProductRequestCode) {
                // The card reports through the ProductsList container. When IsDelete is true, the
                // first product with that unique id is removed; otherwise the product is reloaded
                // and replaces the first match. index counts positions up to the match, so remove
                // and set act on that row.
                WaproMobileApplication wamoApplication = (WaproMobileApplication) getApplication();
                EntityData productEntityData = (EntityData) wamoApplication.getContainerData(WindowType.ProductsList.getValue());

                if (productEntityData != null) {
                    try {
                        List<Product> productUniqueId;
                        int index = 0;
                        Entity productEtity = new Entity(EntityType.ProductWarehouse.getValue());
                        Integer productUinque = (Integer) productEntityData.getValue(productEtity, "ProductUniqueId");
                        Boolean isDeleteProduct = (Boolean) productEntityData.getValue(productEtity, "IsDelete");
                        if(isDeleteProduct != null && isDeleteProduct == true && productList != null && productUinque != null) {
                            for (Product product: productList) {
                                if (product.getUniqueId() == productUinque) {
                                    productList.remove(index);
                                    break;
                                }
                                index++;
                            }
                            setItemsCountText();
                            showEmptyViewIfNoItem();
                        }
                        else {
                            productUniqueId = new ProductRepository(productUinque).getData();
                            // An empty reload result, or a null list or id, leaves productList
                            // unchanged.
                            if (productList != null && productUinque != null && !productUniqueId.isEmpty()) {
                                for (Product product: productList) {
                                    if (product.getUniqueId() == productUinque) {
                                        productList.set(index, productUniqueId.get(0));
                                        break;
                                    }
                                    index++;
                                }
                            }
                        }
                        if (adapter != null && productList != null) {
                            adapter.updateProductList(productList);
                        }
                    }
                    catch (LibraryException libEx) {
                        ExceptionHandler.handleException(libEx);
                    }
                    catch (Exception e) {
                        Logger.logMessage(Logger.LogType.Error, "ProductListActivity/onActivityResult/EntityData... " + e.getMessage());
                        ExceptionHandler.handleException(e);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void searchByBarcode(String barcode) {
        // Called by the configurable broadcast receiver. Like onReceive it adds the panel padding
        // first, but errors are only printed and no toast or tone follows.
        showBarcodeFinderPanel(true);

        if(barcodeFinderPanel != null){
            try {
                barcodeFinderPanel.handleBarcodeScanned(false, barcode, null);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private String barCode = null;
    private Toast toast = null;

    @Override
    public void onBarcodeEvent(final BarcodeReadEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String barCode = event.getBarcodeData();
                try {
                    barcodeFinderPanel.handleBarcodeScanned(false, barCode, null);
                }
                catch (Exception e){
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public void onFailureEvent(BarcodeFailureEvent barcodeFailureEvent) {
    }

    //Trigger listener for honeywell scaner
    @Override
    public void onTriggerEvent(TriggerStateChangeEvent event) {

    }

    /**
     * When UseExtendedReader is above 0, keys other than DEL, BACK and MENU are checked as
     * possible scanner input. A key counts as scanner input when its flags are 8, 0 or 40 and its
     * source is 257, or when ZebraReading or DestroyingOfBarCode is set; by Java precedence the &&
     * binds before the ||.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if(UseExtendedReader > 0) {
            Boolean DestroyingOfBarCode = false;
            if(((event.getKeyCode() == KeyEvent.KEYCODE_DEL) || (event.getKeyCode() == KeyEvent.KEYCODE_BACK) || (event.getKeyCode() == KeyEvent.KEYCODE_MENU))){
                ZebraReading=0;
            }
            else {
                ZebraReading=0;

                // Mode 2: while a partial code is buffered, a second or later non-UP event in a
                // row sets DestroyingOfBarCode and resets the counter. Example: with "12"
                // buffered, two ACTION_DOWN events without an ACTION_UP bring the count to 2, and
                // ReadDigitFromBarCode is called at once.
                if(UseExtendedReader == 2) {
                    if(event.getAction() == KeyEvent.ACTION_UP) {
                        CountGetActionAction_DOWN = 0;
                    }
                    else {
                        CountGetActionAction_DOWN++;
                    }
                    if((event.getSource() == 1281) && (event.getKeyCode() == 103) && ((event.getFlags() == 40) || (event.getFlags() == 8 + 32 + 128))) {
                        ZebraReading=1;
                    } else if((event.getSource() == 0) && (event.getKeyCode() == 66) && (event.getFlags() == 2 + 4)) {
                        ZebraReading=2;
                    }
                    if((barCode != null) && (barCode.length() > 0) && (CountGetActionAction_DOWN >= 2)) {
                        DestroyingOfBarCode = true;
                        CountGetActionAction_DOWN = 0;
                    }
                }
                if(((event.getFlags() == 8) || (event.getFlags() == 0) ||(event.getFlags() == 8 + 32)) && (event.getSource() == 257) || (ZebraReading > 0) || DestroyingOfBarCode) {
                    try {
                        // Scanner keys are passed on ACTION_UP, or at once when
                        // DestroyingOfBarCode is set. A read error is shown as a toast and the
                        // event is still dispatched.
                        if((event.getAction() == KeyEvent.ACTION_UP) || DestroyingOfBarCode) {
                            ReadDigitFromBarCode(event,DestroyingOfBarCode);
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    // When ZebraReading is 2 and the key is 66, the method returns false and the
                    // event is not passed to super.
                    if((ZebraReading == 2) && (event.getKeyCode() == 66)) {
                        ZebraReading=0;
                        return false;
                    }
                    ZebraReading=0;
                    return super.dispatchKeyEvent(event);
                }
            }
        }
        // Outside the scanner path, every key except BACK is dispatched normally. BACK acts on
        // release.
        if(event.getKeyCode() != KeyEvent.KEYCODE_BACK){
            return super.dispatchKeyEvent(event);
        }

        if((event.getAction() == KeyEvent.ACTION_UP)){
            if(event.getKeyCode() ==  KeyEvent.KEYCODE_BACK){
                super.onBackPressed();
            }
        }
        return true;
    }

    /**
     * Builds the code in the barCode field one digit key at a time across events. Keys 56, ENTER
     * and 103 end the code: it is looked up in the finder panel with the same toast and tone
     * feedback as onReceive, and the buffer is reset to null. Any other key drops the buffer when
     * IsEan, IsCode128 or DestroyingOfBarCode holds, and keeps it otherwise.
     */
    private void ReadDigitFromBarCode(KeyEvent event, Boolean DestroyingOfBarCode) throws Exception {
        Boolean IsEan = false;
        if(barCode == null){
            barCode = "";
        }
        // flags = 6, kod w EAN
        // flags = 8, kod bez kodu kontrolnego
        // flags = 0, wykrywalność "ON", zwiększony timeout
        if(((event.getFlags() == 6) || ((event.getFlags() == 40) && (event.getKeyCode() == 103)))){
            IsEan = true;
        }
        Boolean IsCode128 = (event.getFlags() == 8);
        Boolean IsVariable = (event.getFlags() == 0);

        switch(event.getKeyCode()) {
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
                // getUnicodeChar gives the digit character, so KEYCODE_4 followed by KEYCODE_2
                // builds "42".
                barCode += (char)event.getUnicodeChar();
                break;
            case 56:
            case KeyEvent.KEYCODE_ENTER:
            case 103:
                if(IsVariable){
                    // With flags 0 the markers are removed: "12!034" becomes "1234" once "!0" is
                    // dropped, and any "!" left over is removed next.
                    barCode = barCode.replace("!0","").replace("!","");
                }
                Boolean audioResult = false;
                showBarcodeFinderPanel(true);
                if(barcodeFinderPanel != null){
                    audioResult = barcodeFinderPanel.handleBarcodeScanned(false, barCode, null);
                }

                if((barCode != null) && (barCode.length() > 0)) {
                    if(toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(getApplicationContext(), getResources().getString(audioResult ? R.string.FOUND : R.string.NOTFOUND) + "\n" + barCode, Toast.LENGTH_SHORT);
                    toast.show();

                    int tone = 93;

                    if(audioResult) {
                        tone = 41;
                    }

                    if(toneGenerator != null) {
                        toneGenerator.startTone(tone, 200);
                    }
                }
                barCode = null;
                break;
            default:
                // Key 103 never reaches this branch, so IsEan here holds only for flags 6.
                if(IsEan || IsCode128 || DestroyingOfBarCode){
                    barCode = null;
                }
                break;
        }
    }

    @Override
    protected void onPause() {

        // Releases the shared Honeywell reader when the screen pauses; onResume claims it again.
        if (barcodeReader != null) {
            barcodeReader.release();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Registers the configurable receiver when the broadcast API is on, and moves both drawers
        // in by the index panel width when the index side bar is on. It also claims the Honeywell
        // reader if one exists; a busy scanner is only printed.
        super.onResume();
        // pref is normally set by loadData already. It is read here if still missing.
        if (pref == null) {
            pref = Application.getInstance().getApplication().getAppConfigurationPrefs();
        }
        if(pref.getValue("ReaderUsesBroadcastReceiverAPI", false)) {
            registerBarcodeBroadcastReceiver(pref.getValue("ReaderBroadcastAction", ""),pref.getValue("ReaderBroadcastExtras", ""));
        }
        if(pref.getValue("UseIndexPanelOnDocumentPositions", false)) {
            slidingDrawerFilter.setPadding(0, 0, IndexPanel.IndexPanelWidth, 0);
            slidingDrawerSearch.setPadding(0, 0, IndexPanel.IndexPanelWidth, 0);
        }
        if (barcodeReader != null) {
            try {
                barcodeReader.claim();
            } catch (ScannerUnavailableException e) {
                e.printStackTrace();
            }
        }
        // After 100 ms the options menu opens by itself when
        // Open_ConsumerAndProduct_List_Options_Menu is set; pref is checked again inside the
        // delayed task.
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                  if (pref == null) {
                      pref = Application.getInstance().getApplication().getAppConfigurationPrefs();
                   }
                  if ((pref != null) && pref.getValue("Open_ConsumerAndProduct_List_Options_Menu", false)){
                      ProductListActivity.this.openOptionsMenu();
                  }
            }
        }, 100);
    }

    /**
     * AidcManager.create answers through a callback. The reader created there is stored in the
     * static field, gets this activity as barcode and trigger listener, is set to automatic
     * trigger control (the setting is skipped when unsupported), receives
     * getHoneywellScannerProperties, and is claimed. If createBarcodeReader throws, the field
     * keeps its earlier value.
     */
    @Override
    public void activeHoneywellReader(){
        // Get the object of AidcManager to create a barcode reader
        AidcManager.create(ProductListActivity.this, new AidcManager.CreatedCallback() {

            @Override
            public void onCreated(AidcManager aidcManager) {
                managerAidc = aidcManager;
                try{
                    barcodeReader = managerAidc.createBarcodeReader();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                if (barcodeReader != null) {
                    // register bar code event listener
                    barcodeReader.addBarcodeListener(ProductListActivity.this);

                    // set the trigger mode to auto control
                    try {
                        barcodeReader.setProperty(BarcodeReader.PROPERTY_TRIGGER_CONTROL_MODE,
                                BarcodeReader.TRIGGER_CONTROL_MODE_AUTO_CONTROL);
                    } catch (UnsupportedPropertyException e) {
                    }
                    // register trigger state change listener
                    barcodeReader.addTriggerListener(ProductListActivity.this);

                    Map<String, Object> properties = getHoneywellScannerProperties();
                    barcodeReader.setProperties(properties);
                }
                if (barcodeReader != null) {
                    try {
                        barcodeReader.claim();
                    } catch (com.honeywell.aidc.ScannerUnavailableException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
