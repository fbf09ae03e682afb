/*
 * An Android screen that takes a document's existing detail lines and replaces them with lines
 * derived from per-product conversion figures. loadData reads the products and batch-fetches those
 * figures on a background task, storing them in mPreloadedResults and mUnitOneDivisible. The
 * task's completion step calls initialize, which computes a quantity for each figure, writes it
 * into new detail lines through execTransfer, and then removes the original lines from the
 * document. The user can then adjust quantities with keys routed through dispatchKeyEvent; every
 * editing path shares mDocumentDetail and the text in mQuanityValueBuilder. Back restores the
 * original lines and cancels. Next also restores them, but first publishes the derived product ids
 * and quantities in the two static arrays and finishes with RESULT_OK.
 */
package pl.zallatia.android.opt.presentation.activity;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.EmptyView;
import ZallaTia.Controls.MultiRowList.SlidingDrawerStyle;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.domain.model.DocumentModel;
import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelSelectedPositionsSpecification;
import pl.zallatia.android.opt.presentation.adapter.DocumentDetailsListAdapter;
import pl.zallatia.android.opt.presentation.control.ActionButtonListener;
import pl.zallatia.android.opt.presentation.control.Keyboard;
import pl.zallatia.android.opt.presentation.control.SimpleProductFilterView;
import pl.zallatia.android.opt.presentation.control.SlidingDrawer;
import pl.zallatia.android.opt.presentation.shared.CustomExecutorService;
import pl.zallatia.android.opt.repository.ProductRepository;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.document.DocumentDetailEditActivity;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailFactory;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.product.UnitRepository;

public class AssignmentDetailsListActivity extends BaseActivity {

    private List<Product> productList = new ArrayList<>();
    private List<DocumentDetail> detailsInput;
    private List<DocumentDetail> detailsOutput;
    private ListView listView;
    private DocumentDetailsListAdapter adapter = null;
    private EmptyView emptyView = null;

    private Document _doc = null;
    /**
     * Set from container data in onCreate. A value of 2 selects the related-positions title and
     * the code "T" for getAssAmountsBatch; 1 selects the deposit title, the code "K" and the last
     * ProductRepository flag; any other value keeps 0 and passes a null code.
     */
    private int _assType = 0;

    /**
     * Stops showDocumentDetailCard from opening a second card until detailInfoWindowClosed resets
     * it.
     */
    private boolean mDetailInfoOpen = false;
    private DocumentModel mDocumentModel = null;
    private SlidingDrawer mSlidingDrawer = null;
    private SimpleProductFilterView mFilterView = null;

    private Keyboard mKeyboard = null;

    /**
     * The detail currently being edited, shared by every quantity-editing method.
     * readDocumentDetailFromAdapter sets it, execTransfer may replace it with
     * DocumentDetail.EMPTY, and createAndInitDocumentDetailIfEmpty swaps EMPTY for a newly created
     * detail.
     */
    private DocumentDetail mDocumentDetail = null;
    /**
     * Unique id of the selected row's product, which createDocumentDetail uses to build a new
     * detail; clearSelectedItem resets it to -1.
     */
    private int mSelectedProductUniqueId = -1;
    /**
     * Set by addNewDocumentDetail; once true, the digit and separator key handlers stop calling
     * updateAdapterQuantityView.
     */
    private boolean mRefreshSelection = false;
    /**
     * Request code passed to startActivityForResult when the detail card opens.
     */
    public static final int DOCUMENT_DETAIL_CARD_CODE = 1990;

    /**
     * Field mapping of the only column the filter panel offers, also used as the key in the filter
     * map.
     */
    public static final String SELECTED_POSITION_COLUMN_NAME = "SelectedPosition";

    /**
     * Quantity text being typed, with '.' as the decimal separator. It is created in initialize,
     * so clearSelectedItem returns early while it is still null.
     */
    private StringBuilder mQuanityValueBuilder;
    /**
     * Read from the QuantityDecPlaces parameter in initialize, falling back to 2; below 1,
     * updateAdapterQuantityView shows only the integer part.
     */
    private int mDecimalPlaces = 2;

    /**
     * Keyed by reference rather than equals, so only the exact original detail objects count as
     * originals. execTransfer uses it to avoid writing into an original, and initialize uses it to
     * remove the originals afterwards.
     */
    private final IdentityHashMap<DocumentDetail, Boolean> mSourceDetailsSet = new IdentityHashMap<>();
    /**
     * Ordered copy of the original details that cancelAndFinish and confirmAutoMode put back into
     * the document.
     */
    private final List<DocumentDetail> mSourceDetailsList = new ArrayList<>();

    /**
     * Prekalkulowane wyniki z watku tła.
     * Klucz: "productUniqueId_productId_quantity_index", wartość: [quantityA, amountA, minQuantity, normType, unitId]
     */
    private Map<String, BigDecimal[]> mPreloadedResults = null;

    /** Czy jednostka bazowa (unitId=1) jest dzielna. Ustawiane w loadData. */
    private boolean mUnitOneDivisible = true;

    /**
     * Filled by confirmAutoMode's background step: entry i holds the product unique id of result
     * detail i (or -1 when null), and sPendingQuantities[i] holds its user quantity as plain text
     * (or "0").
     */
    public static int[] sPendingProductUniqueIds = null;
    public static String[] sPendingQuantities = null;

    /**
     * Forwards the base activity's pause and resume callbacks to onPauseTasks and onResumeTasks;
     * start and stop do nothing.
     */
    private final OnActivityStateChanged activityStateChanged = new OnActivityStateChanged() {
        @Override
        public void onPause() {
            onPauseTasks();
        }
        @Override public void onResume() { onResumeTasks(); }
        @Override public void onStart() {}
        @Override public void onStop() {}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		super.setOnActivityStateChanged(activityStateChanged);
        setContentView(R.layout.assignment_details_list_opt);

        Entity entity;

        try {

            WaproMobileApplication app = (WaproMobileApplication) getApplication();
            // Container data is stored per window type. If it is absent or has no "Document"
            // value, _doc stays null and _assType stays 0.
            EntityData entityData = (EntityData) app.getContainerData(WindowType.AssignmentDetailsList.getValue());

            if (entityData != null) {
                entity = new Entity(EntityType.Document.getValue());
                if (entityData.isEntityValueFromDataCollection("Document", entity)) {
                    _doc = (Document) entityData.getValue(entity, "Document");
                    // The cast unboxes the stored value, so a missing "AssType" with a present
                    // "Document" would throw here and be caught below.
                    _assType = (int) entityData.getValue(entity, "AssType");
                }
            }

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

        if (_assType == 2)
        {
            setWindowTitle(getString(R.string.relatedPosTitle));
        }
        else if (_assType == 1)
        {
            setWindowTitle(getString(R.string.depositPosTitle));
        }
        // The empty view must exist before loadData, because initialize ends with
        // showEmptyViewIfNoItem, which uses it.
        createEmptyView();
        setDisplayHomeAsUpEnabled(true);
        setupAutoModeToolbar();

        // Starts the background load; the list, filter panel and keyboard are built only when it
        // completes.
        loadData();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuInflater menuInflater = getMenuInflater();
        // Inflates the menu on each prepare pass and then hides each item named below, so the
        // toolbar shows none of them.
        menuInflater.inflate(R.menu.activity_assignment_list, menu);

        menu.findItem(R.id.menu_add).setVisible(false);

        menu.findItem(R.id.menu_filter).setVisible(false);
        menu.findItem(R.id.menu_sort).setVisible(false);
        menu.findItem(R.id.menu_search).setVisible(false);
        menu.findItem(R.id.menu_selection_mode_on).setVisible(false);
        menu.findItem(R.id.menu_selection_mode_off).setVisible(false);
        menu.findItem(R.id.menu_schedule_visits).setVisible(false);

        return true;
    }

    private void loadData()
    {

        // When the base activity reports it cannot run tasks, nothing is loaded and initialize is
        // never reached.
        if (!isTaskCanDoWork()) {
            return;
        }

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // The first lambda does the loading work; the second runs afterwards and builds the screen
        // through initialize.
        CustomExecutorService mTask = new CustomExecutorService(executorService, this,
                getResources().getString(R.string.loadProductList), 1, null);



        mTask.execute(() ->
        {
            try {
                // The last flag is true only for _assType 1; the result fills productList, which
                // initialize reuses instead of querying again.
                ProductRepository repository = new ProductRepository(_doc.getWarehouseId(), null, null, null, true, _assType == 1);
                productList = repository.getData();

                // Prekalkulowanie wyników w tle
                pl.zallatia.android.wapromobile.repository.product.ProductRepository rawRepo =
                        new pl.zallatia.android.wapromobile.repository.product.ProductRepository(null);
                List<DocumentDetail> docDetails = _doc.getDocumentDetailsList();
                // One entry per detail, duplicates included, so a product appearing on two lines
                // is requested once per line.
                List<Integer> productUniqueIds = new ArrayList<>(docDetails.size());
                for (DocumentDetail dd : docDetails) {
                    productUniqueIds.add(dd.getProductUniqueId());
                }
                // 2 maps to "T", 1 to "K", anything else to null.
                String assTypeStr = _assType == 2 ? "T" : (_assType == 1 ? "K" : null);
                Map<String, BigDecimal[]> results = rawRepo.getAssAmountsBatch(productUniqueIds, assTypeStr);
                mPreloadedResults = new HashMap<>();
                for (DocumentDetail dd : docDetails) {
                    int puid = dd.getProductUniqueId();
                    BigDecimal qty = dd.getQuantity();
                    // The trailing underscore keeps puid 1 from matching a key such as "12_5",
                    // since "12_5" does not start with "1_".
                    String prefix = puid + "_";
                    // Each detail scans all batch results, and every key starting with its puid
                    // yields one cache entry holding that detail's quantity.
                    for (Map.Entry<String, BigDecimal[]> entry : results.entrySet()) {
                        if (entry.getKey().startsWith(prefix)) {
                            // The remainder after the prefix must be a plain integer; otherwise
                            // parseInt throws and the catch below ends the loop, leaving the
                            // entries added so far.
                            int pid = Integer.parseInt(entry.getKey().substring(prefix.length()));
                            // Example: puid 12, pid 5, quantity 3.50 as the first entry gives
                            // "12_5_3.50_0". The trailing index keeps details with the same
                            // product and quantity apart.
                            String cacheKey = puid + "_" + pid + "_" + qty.toPlainString() + "_" + mPreloadedResults.size();
                            mPreloadedResults.put(cacheKey, entry.getValue());
                        }
                    }
                }

                // Pre-fetch unitDivisible dla jednostki bazowej (unitId=1)
                mUnitOneDivisible = new pl.zallatia.android.wapromobile.repository.product.UnitRepository(null)
                        .getUnitDivisible(1);
            }
            catch(Exception e)
            {
                // Handled inside the task so the failure does not escape it; fields assigned
                // before the failure keep their values.
                ExceptionHandler.handleException(e);
            }

        }, () -> {
            try {
                // Runs after the loading work and consumes mPreloadedResults and
                // mUnitOneDivisible.
                initialize();
            }
            catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }

        });

        mTask.shutdown();
    }

    private void createEmptyView() {
        DisplayMeasure displayMeasure = DisplayMeasure.getInstance();
        final int SPACE_SIZE = 15;

        emptyView = new EmptyView(this);
        // A 15-unit gap scaled for the display, used as top and bottom padding.
        int value = displayMeasure.scalePixelLength(SPACE_SIZE);
        emptyView.setPadding(0, value, 0, value);
        emptyView.setVisibility(View.GONE);
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.MATCH_PARENT, 1);
        // Added on top of the inflated layout; it stays hidden until showEmptyViewIfNoItem finds
        // no rows.
        this.addContentView(emptyView, params);
    }

    private void setupAutoModeToolbar() {
        Toolbar toolbar = findViewById(R.id.wizard_toolbar);
        // Both the toolbar and the two buttons are optional in the layout, and each is wired only
        // when found.
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            setSupportActionBar(toolbar);
        }

        AppCompatImageButton btnBack = findViewById(R.id.btn_back);
        AppCompatImageButton btnNext = findViewById(R.id.btn_next);

        if (btnBack != null) {
            // Back discards all derived lines.
            btnBack.setOnClickListener(v -> cancelAndFinish());
        }

        if (btnNext != null) {
            btnNext.setOnClickListener(v -> confirmAutoMode());
        }
    }

    private void cancelAndFinish() {
        try {
            // Clearing and refilling the same list object puts back the originals captured in
            // initialize and drops every derived line, then calculateValue recomputes the document
            // total. If initialize has not run yet, the snapshot is empty and the document's list
            // ends up empty.
            _doc.getDocumentDetailsList().clear();
            _doc.getDocumentDetailsList().addAll(mSourceDetailsList);
            _doc.calculateValue();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The system back action takes the same cancel path as the toolbar back button.
     */
    @Override
    public void onBackPressed() {
        cancelAndFinish();
    }

    private void confirmAutoMode() {
        // 1. Snapshot wynikow przed przywroceniem oryginalnych pozycji
        final List<DocumentDetail> resultsSnapshot = new ArrayList<>(_doc.getDocumentDetailsList());

        // 2. Przywroc oryginalne pozycje dokumentu i przelicz wartosc
        try {
            _doc.getDocumentDetailsList().clear();
            _doc.getDocumentDetailsList().addAll(mSourceDetailsList);
            _doc.calculateValue();
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

        // 3. W tle: pakuj dane do pol statycznych
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // The empty message and the count of 0 are passed to the executor wrapper, unlike the
        // loading task in loadData.
        CustomExecutorService task = new CustomExecutorService(executorService, this,
                "", 0, null);
        task.execute(() -> {
            // Builds two parallel arrays of the same length, one slot per result detail, in list
            // order.
            int[] ids = new int[resultsSnapshot.size()];
            String[] qtys = new String[resultsSnapshot.size()];
            for (int i = 0; i < resultsSnapshot.size(); i++) {
                DocumentDetail dd = resultsSnapshot.get(i);
                // Integer unboxing is guarded, so a detail without a product unique id is
                // published as -1.
                ids[i] = dd.getProductUniqueId() != null ? dd.getProductUniqueId() : -1;
                BigDecimal qty = dd.getUserQuantity();
                qtys[i] = qty != null ? qty.toPlainString() : "0";
            }
            // Published before the completion step, so whoever receives RESULT_OK finds both
            // arrays already assigned.
            sPendingProductUniqueIds = ids;
            sPendingQuantities = qtys;
        }, () -> {
            // Runs after the packing step, so the result is set only once the arrays are filled.
            setResult(RESULT_OK);
            finish();
        });
        task.shutdown();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    private void showEmptyViewIfNoItem() {
        // Treats a missing adapter as zero rows, which shows the empty view.
        int count = adapter == null == true ? 0 : adapter.getCount();

        emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the list from the document, turns each preloaded figure into a derived quantity
     * written through execTransfer, removes the original lines, and then wires the filter drawer,
     * the filter, the keyboard and the counters, in that order.
     */
    protected void initialize() throws LibraryException, Exception {

        ListView listView = findViewById(R.id.listViewAssignments);
        listView.setClickable(true);

        this.listView = listView;
        Integer decPlace;

        listView.setPadding(0, 0, 0, 0);

        // Wraps the document; the adapter below reads its rows from this model.
        mDocumentModel = new DocumentModel(_doc);

		List<DocumentDetail> documentDetailsList = _doc.getDocumentDetailsList();;

		// When the model has no products, it uses productList from the background load, or, if
		// that is null or empty, queries the repository again on this thread.
		if(mDocumentModel.getProducts() == null)
		{
		    List<Product> products = productList != null && !productList.isEmpty() ? productList :
                    new ProductRepository(_doc.getWarehouseId(), null, null, null, true, _assType == 1).getData();

			mDocumentModel.setLists(products, documentDetailsList);
		}
		else
		{
			mDocumentModel.setDetailsList(documentDetailsList);
		}

		DocumentDetailsListAdapter adapter = new DocumentDetailsListAdapter(this, mDocumentModel, null, true);

		this.adapter = adapter;

		// Row action buttons are given a listener that does nothing.
		adapter.setActionButtonListener(new ActionButtonListener() {
			public void onClick(int position) {
			}
		});

		// Keeps an adapter already attached to the list; only a list without one gets the new
		// adapter.
		if(listView.getAdapter() == null) {
			listView.setAdapter(adapter);
		}

		try {
			// A null parameter or any exception falls back to 2 decimal places.
			decPlace = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
			mDecimalPlaces = decPlace != null ? decPlace : 2;
		} catch (Exception ex) {
			mDecimalPlaces = 2;
		}

		mQuanityValueBuilder = new StringBuilder();

        // Produkty juz przeliczone w tle — przenies wyniki do aktualnego dokumentu
        Map<String, BigDecimal[]> preloaded = mPreloadedResults != null
                ? mPreloadedResults : new java.util.HashMap<>();

        // Snapshot oryginalnych detali
        mSourceDetailsSet.clear();
        mSourceDetailsList.clear();
        for (DocumentDetail dd : documentDetailsList) {
            mSourceDetailsSet.put(dd, Boolean.TRUE);
            mSourceDetailsList.add(dd);
        }

        // Mapa productId → indeks w adapterze
        Map<Integer, Integer> productIdToIndex = new HashMap<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            DocumentDetailModel item = (DocumentDetailModel) adapter.getItem(i);
            if (item != null && item.getProduct() != null) {
                productIdToIndex.put(item.getProduct().getProductId(), i);
            }
        }

        // Wykonaj wyniki prekalkulacji z tła
        for (Map.Entry<String, BigDecimal[]> entry : preloaded.entrySet()) {
            String cacheKey = entry.getKey();   // "puid_pid_quantity_index"
            BigDecimal[] vals = entry.getValue(); // [qtyA, amountA, minQty, normaType, unitId]
            // With limit 4, "12_5_3.50_0" splits into "12", "5", "3.50" and "0".
            String[] keyParts = cacheKey.split("_", 4);
            int productUniqueId = Integer.parseInt(keyParts[0]);
            int productId = Integer.parseInt(keyParts[1]);
            // The third key part is the original detail's quantity, written with toPlainString in
            // loadData.
            BigDecimal matQty = new BigDecimal(keyParts[2]);

            BigDecimal qtyA = vals[0];
            BigDecimal amountA = vals[1];
            BigDecimal minQty = vals[2];

            // A figure is used only when the original quantity reaches its minimum; for example,
            // 3.50 against a minimum of 5 is skipped.
            if (matQty.compareTo(minQty) >= 0) {
                // A missing norm type counts as 1, which rounds up, and a missing unit counts as
                // -1, which is treated as divisible.
                int normType = vals[3] != null ? vals[3].intValue() : 1;
                int unitId = vals[4] != null ? vals[4].intValue() : -1;

                boolean unitDivisible = true;
                if (unitId != -1) {
                    if (unitId == 1) {
                        unitDivisible = mUnitOneDivisible;
                    } else {
                        try {
                            // Any unit other than 1 is looked up on this thread, and a failed
                            // lookup treats the unit as divisible.
                            unitDivisible = new pl.zallatia.android.wapromobile.repository.product.UnitRepository(null)
                                    .getUnitDivisible(unitId);
                        } catch (Exception e) {
                            unitDivisible = true;
                        }
                    }
                }

                // Przelicz ilość
                BigDecimal quantity = matQty.multiply(amountA).divide(qtyA, 2, java.math.RoundingMode.HALF_UP);
                // Example: quantity 10, qtyA 3, amountA 2 gives 10*2 = 20, divided by 3 = 6.67
                // (rounded to 2 places). For a non-divisible unit that becomes 7
                // with CEILING or 6 with FLOOR. A zero qtyA throws ArithmeticException out of
                // initialize.
                if (!unitDivisible) {
                    // normType == 1 → zaokrąglij w górę, w przeciwnym razie zaokrąglij w dół
                    RoundingMode rm = (normType == 1) ? RoundingMode.CEILING : RoundingMode.FLOOR;
                    // Scale 0 drops the decimals using the rounding mode chosen above.
                    quantity = quantity.setScale(0, rm);
                }

                // A product not shown in the adapter gives -1, and execTransfer then returns
                // without creating a line.
                int pos = productIdToIndex.getOrDefault(productId, -1);
                // Several figures for the same product reach the same row, and execTransfer adds
                // their quantities together into one derived line.
                execTransfer(pos, productUniqueId, productId, quantity);
            }
        }

        // Wyczyść referencje
        mPreloadedResults = null;

        // Usun z dokumentu oryginalne pozycje — zostaja tylko nowo utworzone
        _doc.getDocumentDetailsList().removeIf(detail -> mSourceDetailsSet.containsKey(detail));

        // The model, the adapter and the list are refreshed after the originals are removed, so
        // that only derived lines are displayed.
        mDocumentModel.refresh();
        adapter.refresh();
        adapter.notifyDataSetChanged();

		// The drawer must exist before createFilterPanel adds the filter view to it, and the
		// filter view must exist before applySelectedPositionFilter uses it.
		setupSlidingDrawer();
		createFilterPanel();
		applySelectedPositionFilter();

		// setupKeyboard also attaches the row click listener, so rows cannot be selected until
		// this point.
		setupKeyboard();
        showEmptyViewIfNoItem();
		setItemsCountText();
	}
	
    /**
     * Linear scan that returns the first row whose product has this id, or -1 when there is no
     * adapter or no match.
     */
    public int findAdapterPositionByProductId(int productId) {
        if (adapter == null) {
            return -1;
        }

        for (int index = 0; index < adapter.getCount(); index++) {
            DocumentDetailModel item = (DocumentDetailModel) adapter.getItem(index);

            if (item != null
                    && item.getProduct() != null
                    && item.getProduct().getProductId() == productId) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Adds a computed quantity to the line at the given row. When that row still holds an original
     * detail, it is replaced with EMPTY, so a new detail is created and added to the model; the
     * new quantity is the current text plus the given amount. For example, a current "6.67" plus 7
     * becomes 13.67.
     */
    private void execTransfer(int position,int productUniqueId,int productId, BigDecimal quantity) throws Exception {

        if (position == -1) {
            return;
        }

        readDocumentDetailFromAdapter(position);

        // Prevents derived quantities from being written into originals, which the removeIf in
        // initialize deletes afterwards.
        if (mDocumentDetail != null && mSourceDetailsSet.containsKey(mDocumentDetail)) {
            mDocumentDetail = DocumentDetail.EMPTY;
        }

        createAndInitDocumentDetailIfEmpty(position);

        initQuanityValueBuilder();

        // An empty text counts as zero, and a comma is turned into a point so BigDecimal can parse
        // it.
        BigDecimal currentQuantity = mQuanityValueBuilder.length() > 0
                ? new BigDecimal(mQuanityValueBuilder.toString().replace(",", "."))
                : BigDecimal.ZERO;

        currentQuantity = currentQuantity.add(quantity);

        mQuanityValueBuilder.setLength(0);
        // For example, 7.00 is stored as "7" and 13.50 as "13.5".
        mQuanityValueBuilder.append(currentQuantity.stripTrailingZeros().toPlainString());

        // Passing false means no product warning is shown during the automatic transfer.
        updateDocumentDetailQuantityValue(false);
    }

	private void setupSlidingDrawer() {

		LinearLayout infoPanel = findViewById(R.id.assignmentsDetailsLayout);

		mSlidingDrawer = new SlidingDrawer(this, null);
		LinearLayout.LayoutParams infoPanelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		mSlidingDrawer.setLayoutParams(infoPanelParams);
		// Inserted as the third child of the details layout.
		infoPanel.addView(mSlidingDrawer, 2);

		mSlidingDrawer.setOnSlidingDrawerListener(new SlidingDrawer.OnSlidingDrawerListener() {
			@Override
			public void onSlidingDrawerOpened(SlidingDrawer view) {
			}

			@Override
			public void onSlidingDrawerClosed(SlidingDrawer view) throws Exception {
				// Closing the drawer applies whatever filters the user changed in the panel.
				applyFilters();
			}
			
			@Override
			public void onSlidingDrawerBeforeOpen(SlidingDrawer view) {
				if (mFilterView != null) {
					mFilterView.onOpenView();
				}
			}
		});
    }

	private void createFilterPanel() {
		ColumnsDataFactory factory = new ColumnsDataFactory();
		factory.createColumnsData(RepositoryType.DocumentDetailList);
		ColumnsData columnsData = factory.getColumnsData();

		// A copy of the column list, so filtering it does not touch the factory's list.
		List<? extends IColumnInfo> allColumns = new ArrayList<IColumnInfo>(columnsData.getColumnColumnInfoList());
		List<IColumnInfo> filterColumns = new ArrayList<IColumnInfo>();

		// Udostępnij tylko filtr po zaznaczonych pozycjach
		for (IColumnInfo col : allColumns) {
			if (SELECTED_POSITION_COLUMN_NAME.equals(col.getFieldMapping())) {
				filterColumns.add(col);
			}
		}


		try {
			mFilterView = new SimpleProductFilterView(this, filterColumns, mDocumentModel.getProducts(), mSlidingDrawer, null);
		}
		catch(Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}

		// Adds the filter view to the drawer even when its constructor failed above.
		mSlidingDrawer.addContentView(mFilterView);
	}

	private void applySelectedPositionFilter() {
		if (mFilterView == null) {
			return;
		}

		try {
			// Pokaż tylko pozycje, które mają zaznaczone (SelectedPosition = 1)
			FilterValue filterValue = new FilterValue("1");
			filterValue.setIsStatic(true);

			mFilterView.setFilterValue(SELECTED_POSITION_COLUMN_NAME,
					FilterOperation.IsEqualTo,
					filterValue);

			mFilterView.refreshFilters();
			// Filters immediately instead of waiting for the drawer to close, so the first display
			// already shows only selected rows.
			filterDataSource(mFilterView.getFilterMap());
			updateFilterInfo();
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}

	private void applyFilters() throws Exception {

		if (mFilterView != null) {
			filterDataSource(mFilterView.getFilterMap());
			updateFilterInfo();
        }
    }

	/**
	 * Turns the SelectedPosition filter into an adapter specification. When several operations are
	 * present, the last one iterated wins; without a matching filter, the specification is null.
	 */
	private void filterDataSource(Map<String, Map<FilterOperation, FilterValue>> filters) throws Exception {
		DocumentDetailModelSelectedPositionsSpecification specification = null;

		if (filters != null && filters.containsKey(SELECTED_POSITION_COLUMN_NAME)) {
			Map<FilterOperation, FilterValue> selectedPositionFilterItem = filters.get(SELECTED_POSITION_COLUMN_NAME);

			if (selectedPositionFilterItem != null) {
				for (Map.Entry<FilterOperation, FilterValue> filterItem : selectedPositionFilterItem.entrySet()) {
					// The filter value is expected to hold a String; the cast fails for any other
					// type.
					specification = new DocumentDetailModelSelectedPositionsSpecification((String) filterItem.getValue().getValue());
				}
			}
		}

		// Setting a null specification removes row filtering in the adapter.
		adapter.setSpecification(specification);
		adapter.notifyDataSetChanged();

		showEmptyViewIfNoItem();
	}

	private void updateFilterInfo() {
		if (mFilterView != null && mSlidingDrawer != null) {
			int filtersCount = mFilterView.getActriveFilterCount();
			// Shows the drawer handle in yellow while any filter is active and in blue otherwise.
			mSlidingDrawer.setStyle((filtersCount > 0 ? SlidingDrawerStyle.Yellow : SlidingDrawerStyle.Blue));
		}
	}

	/**
	 * Drops the current detail, the selected product and the typed text, and clears the adapter's
	 * selected row.
	 */
	private void clearSelectedItem() {
		
		if (mQuanityValueBuilder == null) {
			return;
		}
		mDocumentDetail = null;
		mSelectedProductUniqueId = -1;
		mQuanityValueBuilder.setLength(0);
		if(adapter != null)
		{
			adapter.clearSelectedPosition();
		}
	}

	public void detailInfoWindowClosed() {
		mDetailInfoOpen = false;
	}

	private DocumentDetailModel getDocumentDetailModel(int position) {
		return (DocumentDetailModel)adapter.getItem(position);
	}

	/**
	 * Opens the detail edit screen at most once at a time. It passes the row's detail, the
	 * document and the product unique id through container data keyed by the edit window type,
	 * then clears the local selection.
	 */
	private void showDocumentDetailCard(int position) {

		if (!mDetailInfoOpen) {
			mDetailInfoOpen = true;

			clearSelectedItem();
			DocumentDetailModel detailModel = getDocumentDetailModel(position);
			DocumentDetail docDetail = detailModel.getDocumentDetail();
			
			final WaproMobileApplication app = (WaproMobileApplication)this.getApplication();
			EntityData entityData = new EntityData();
			Entity docEntity = new Entity(EntityType.Document.getValue());
			Entity docDetailEntity = new Entity(EntityType.DocumentDetail.getValue());
			entityData.addEntityElement(docDetailEntity, docDetail);
			entityData.addEntityElement(docEntity, this._doc);
			entityData.setValue(docDetailEntity, "ProductUniqueId", detailModel.getProduct().getUniqueId());
			app.addContainerData(WindowType.DocumentDetailEdit.getValue(),entityData);

			Intent i = new Intent(app, DocumentDetailEditActivity.class);
			i.putExtra("notDialog", true);
			i.putExtra("Position", position);
			this.startActivityForResult(i, DOCUMENT_DETAIL_CARD_CODE);
		}
	}

	/**
	 * The subtitle shows the number of rows in the adapter.
	 */
	protected void setItemsCountText() {
		setSubtitle("" + adapter.getCount());
	}

	private void setupKeyboard() {
		FrameLayout infoPanel = findViewById(R.id.assignmentsFrameLayout);
		mKeyboard = new Keyboard(this);
		mKeyboard.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams infoPanelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		infoPanelParams.gravity = Gravity.BOTTOM;

		mKeyboard.setLayoutParams(infoPanelParams);
		infoPanel.addView(mKeyboard);
		mKeyboard.setVisibility(View.GONE);

		// A hidden view that the on-screen Keyboard sends its key events to; this view passes them
		// on to this activity's dispatchKeyEvent, so on-screen and hardware keys share one path.
		View actView = new View(this) {
			public boolean dispatchKeyEvent(KeyEvent event) {
				return AssignmentDetailsListActivity.this.dispatchKeyEvent(event);
			};
		};

		mKeyboard.setCurrentView(actView);
        
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				handleSelectedItem(view, position);
			}
		});
	}

	public int getKeyboardHeight() {

		//Measure keyboard view if wasn't measured to get it's current height
		mKeyboard.measure(0,0);
		return mKeyboard.getMeasuredHeight();
	}

	@Override
	public void showKeyboard(boolean show) {

		// Does nothing when the keyboard already has the requested visibility.
		if ((show && mKeyboard.getVisibility() == View.VISIBLE) || (!show && mKeyboard.getVisibility() == View.GONE)) {
			return;
		}

		mKeyboard.setVisibility(show ? View.VISIBLE : View.GONE);
		int drawerHeight = mSlidingDrawer.getHandlerHeight();
		int bottomPadding = show ? getKeyboardHeight() : 0;

		// The top padding leaves room for the drawer handle, and the bottom padding keeps rows
		// above the keyboard while it is visible.
		listView.setPadding(0, drawerHeight, 0, bottomPadding);
	}

	private void handleSelectedItem(View rowView, int selectedPosition) {

		// Highlights the row and shows the keyboard, then loads the row's detail and its quantity
		// text into the shared editing state.
		adapter.selectRow(rowView, selectedPosition);
		showKeyboard(true);
		readDocumentDetailFromAdapter(selectedPosition);
		initQuanityValueBuilder();
	}

	private void SelectItem(int position) {
		// Out-of-range positions are ignored, so PAGE_UP on the first row or PAGE_DOWN on the last
		// does nothing.
		if (position > -1 && position < adapter.getCount()) {
			listView.setSelection(position);
			handleSelectedItem(getViewByPosition(position, listView), position);
		}
	}

	private void readDocumentDetailFromAdapter(int position) {
		
		// A position of -1 leaves the previous detail and product id unchanged.
		if (position > -1) {
	        DocumentDetailModel itemModel = getDocumentDetailModel(position);
	        mDocumentDetail = itemModel.getDocumentDetail();
	        mSelectedProductUniqueId = itemModel.getProduct().getUniqueId();
		}
    }

	private DocumentDetail createDocumentDetail() throws Exception {
		// Builds a detail for the document type and the selected product; mSelectedProductUniqueId
		// must already be set by readDocumentDetailFromAdapter.
		return new DocumentDetailFactory().createDocumentDetail(_doc.getType(), Integer.valueOf(mSelectedProductUniqueId), null);
	}

	private void createAndInitDocumentDetailIfEmpty(int position) {
		// Only the EMPTY placeholder is replaced; if creating the new detail fails, the field may
		// be left at EMPTY or hold a detail that was not added.
		if (mDocumentDetail.sameAs(DocumentDetail.EMPTY)) {
			try {
				mDocumentDetail = createDocumentDetail();
				mDocumentDetail.initialize(_doc, new Date(), false);
				addNewDocumentDetail(mDocumentDetail, position);
			} catch (Exception ex) {
				ExceptionHandler.handleException(ex);
			}
		}
	}

	private void addNewDocumentDetail(DocumentDetail detail, int position) {

		adapter.clearSelectedPosition();
		mRefreshSelection = true;

		// The model returns the new detail's adapter index, and updateDataSourcePosition ties that
		// index to the row that was edited.
		int adapterIndex = mDocumentModel.addDocumentDetail(detail, true);
		adapter.updateDataSourcePosition(adapterIndex, position);
	}

    private void initQuanityValueBuilder() {

		mQuanityValueBuilder.setLength(0);
		
		if (!mDocumentDetail.sameAs(DocumentDetail.EMPTY)) {
			// The quantity text from the detail is loaded with '.' as the separator; the text
			// stays empty for an EMPTY detail.
			mQuanityValueBuilder.append(mDocumentDetail.getUserQuantityText().replace(",", "."));
		}
	}

	/**
	 * Steps the row's quantity by value. The current text is truncated to an integer first, so
	 * "3.75" plus 1 gives 4. A negative step on an EMPTY row does nothing unless the document is
	 * RO, and only RO documents allow a result below zero.
	 */
	public void setDocumentDetailValue(int position, int value) {
		
		try {
			readDocumentDetailFromAdapter(position);
			
			if (mDocumentDetail == null) {
				return;
			}
			
			if (mDocumentDetail.sameAs(DocumentDetail.EMPTY) && value < 0) {
				
				if (_doc.getType() != DocumentType.RO.getValue()) {
					return;
				}
			}

			createAndInitDocumentDetailIfEmpty(position);
			initQuanityValueBuilder();

			if (mQuanityValueBuilder.length() > 0) {
				// The cast truncates toward zero, so -2.5 becomes -2.
				int currentVal = (int)Double.parseDouble(mQuanityValueBuilder.toString());
				int newDetailVal = currentVal + value;

				if(newDetailVal >= 0) {
					
					mQuanityValueBuilder.setLength(0);
					mQuanityValueBuilder.append(newDetailVal);
				} else {
					
					if (_doc.getType() == DocumentType.RO.getValue()) {
						mQuanityValueBuilder.setLength(0);
						mQuanityValueBuilder.append(newDetailVal);
					}
				}
				
			} else {
				// An empty text becomes the step value when it is positive, and "0" otherwise.
				if (value > 0) {
					mQuanityValueBuilder.append(value);
				} else {
					mQuanityValueBuilder.append(0);
				}
			}
			
			updateDocumentDetailQuantityValue(true);
			updateAdapterQuantityView();
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}

	/**
	 * Empties the quantity text of an existing detail and pushes it into the detail and the row;
	 * EMPTY rows are left as they are.
	 */
	private void clearDocumentDetailValue(int position) {
		
		try {
			readDocumentDetailFromAdapter(position);
			
			if (mDocumentDetail == null) {
				return;
			}
			
			if (!mDocumentDetail.sameAs(DocumentDetail.EMPTY)) {
				mQuanityValueBuilder.setLength(0);
				updateDocumentDetailQuantityValue(true);
				updateAdapterQuantityView();
			}
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}

	/**
	 * Applies the typed text to the detail. Only when the detail accepts it is the warning
	 * considered (once per detail) and the document total and subtitle count recomputed.
	 */
	private void updateDocumentDetailQuantityValue(boolean showWarrning) throws Exception {
		
		if (mDocumentDetail.setUserQuantityText(mQuanityValueBuilder.toString())) {
			// Ostrzezenie o produkcie pokazywane tylko raz dla pozycji
			if (!mDocumentDetail.isWarningShown()) {
				if (showWarrning) {
					showWarrning(mQuanityValueBuilder.toString());
				}
				mDocumentDetail.setIsWarningShown(true);
			}

			_doc.calculateValue();
			// The subtitle shows the document's detail count, which can differ from the adapter
			// row count set by setItemsCountText.
			setSubtitle("" + _doc.getDocumentDetailsListCount());
		}
	}
	
	private void updateAdapterQuantityView() {
		
		TextView mCurrentQuantityValue = adapter.getSelectedQuantityView();

		if (mCurrentQuantityValue != null) {
			// Displays the text with a comma. With fewer than 1 decimal place, "12.5" shows as
			// "12"; otherwise it shows as "12,5".
			String value = mQuanityValueBuilder.toString().replace(".", ",");
			String[] values = value.split(",");
			mCurrentQuantityValue.setText(mDecimalPlaces < 1 ? values[0] : value);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Shows the product's warning only when the previous quantity was zero, the new value is
	 * non-zero and numeric, the product has warnings enabled, and its trimmed warning text is not
	 * empty.
	 */
	private void showWarrning(String value) {
		
		String newValue = value.trim().replace(',', '.');
	
		if (newValue.length() > 0 && SysUtils.isNumeric(newValue)) {
		
			float val = Float.parseFloat(newValue);
			BigDecimal prevQuantity = mDocumentDetail.getPreviousQuantity();
			
			if (prevQuantity != null && prevQuantity.floatValue() == 0f && val != 0) {
				Product product = mDocumentDetail.getProductOpt();
			
				if (product.isShowWarning()) {

					String warning = product.getWarning().trim();
			
					if (warning.length() > 0) {
						try {
							showMessageDialog(getResources().getString(R.string.WarningDialogTitle), warning, new ZallaTia.Controls.Dialog.OnClickListener() {
								@Override
								public boolean onClick(View view) {
									return true;
								}
							}, getResources().getString(R.string.TAK), R.drawable.ico_warning);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the on-screen row view when the position is visible; otherwise it asks the adapter
	 * for a newly created view that is not attached to the list.
	 */
	public View getViewByPosition(int pos, ListView view) {
	
		    final int firstListItemPosition = view.getFirstVisiblePosition();
            final int lastListItemPosition = firstListItemPosition + view.getChildCount() - 1;

            if (pos < firstListItemPosition || pos > lastListItemPosition )
            {
            	 return view.getAdapter().getView(pos, null, view);
            }
            else
            {
            	final int childIndex = pos - firstListItemPosition;
                return view.getChildAt(childIndex);
            }
	}

	 /**
	  * Acts on key-down events (and on MENU in any action). Up events for other keys are consumed
	  * without any action, keeping result true.
	  */
	 @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	boolean result = true;

    	if (event != null) {
    		int iKeyCode = event.getKeyCode();
    		boolean isActionUp = event.getAction() == KeyEvent.ACTION_UP;
    		int currentPosition;
    		
    		if (iKeyCode == KeyEvent.KEYCODE_MENU || !isActionUp) {
	    		switch (iKeyCode) {
	    			case KeyEvent.KEYCODE_7:
					case KeyEvent.KEYCODE_8:
					case KeyEvent.KEYCODE_9:
					case KeyEvent.KEYCODE_0:
					case KeyEvent.KEYCODE_1:
					case KeyEvent.KEYCODE_2:
					case KeyEvent.KEYCODE_3:
					case KeyEvent.KEYCODE_4:
					case KeyEvent.KEYCODE_5:
					case KeyEvent.KEYCODE_6:
						// Digits act only when a row is selected and a detail has been read; for
						// example, KEYCODE_7 minus KEYCODE_0 appends 7, because the digit key
						// codes are consecutive.
						currentPosition = adapter != null ? adapter.getSelectedPosition() : -1;
						if (currentPosition > -1 && mDocumentDetail != null) {
							createAndInitDocumentDetailIfEmpty(currentPosition);
							
								// When the whole quantity text is highlighted, the first digit
								// replaces it instead of being appended.
								if (adapter.isCurrentQuantityTextSelected()) {
									mQuanityValueBuilder.setLength(0);
								}
								
								adapter.setTextSelected(false);
								
								// Input stops at 14 characters.
								if (mQuanityValueBuilder.length() < 14) {
									mQuanityValueBuilder.append(iKeyCode - KeyEvent.KEYCODE_0);
									try {
										updateDocumentDetailQuantityValue(true);
										
										if (!mRefreshSelection) {
											updateAdapterQuantityView();
										}
									} catch (Exception ex) {
										ExceptionHandler.handleException(ex);
									}
								}

						}
						break;
					case KeyEvent.KEYCODE_COMMA:
					case KeyEvent.KEYCODE_PERIOD:
						currentPosition = adapter != null ? adapter.getSelectedPosition() : -1;
						if (currentPosition > -1 && mDocumentDetail != null) {

							createAndInitDocumentDetailIfEmpty(currentPosition);

							if (adapter.isCurrentQuantityTextSelected()) {
								mQuanityValueBuilder.setLength(0);
							}
							if (mQuanityValueBuilder.length() < 14) {
								adapter.setTextSelected(false);
								// Allows one decimal point at most; for an empty text, the result
								// is just ".".
								if (mQuanityValueBuilder.indexOf(".") == -1)
									mQuanityValueBuilder.append(".");
								try {
									updateDocumentDetailQuantityValue(false);
									
									if (!mRefreshSelection) {
									updateAdapterQuantityView();
									}
								} catch (Exception ex) {
									ExceptionHandler.handleException(ex);
								}
							}
						}
						break;
					case KeyEvent.KEYCODE_DEL:
						currentPosition = adapter != null ? adapter.getSelectedPosition() : -1;
						// Delete acts only on an existing detail. It removes the last character,
						// or resets the text to "0" when the whole text is highlighted.
						if (currentPosition > -1 && mDocumentDetail != null && !mDocumentDetail.sameAs(DocumentDetail.EMPTY)) {
							if (!adapter.isCurrentQuantityTextSelected()) {
								if (mQuanityValueBuilder.length() > 0) {
									mQuanityValueBuilder.deleteCharAt(mQuanityValueBuilder.length() - 1);
								}
							} else {
								mQuanityValueBuilder.setLength(0);
								mQuanityValueBuilder.append(0);
							}
							try {
								updateDocumentDetailQuantityValue(false);
								updateAdapterQuantityView();
							} catch (Exception ex) {
								ExceptionHandler.handleException(ex);
							}
						}
						break;
					// The numpad plus and minus keys step the selected row by 1 through
					// setDocumentDetailValue.
					case KeyEvent.KEYCODE_NUMPAD_ADD:
						currentPosition = adapter != null ? adapter.getSelectedPosition() : -1;
						setDocumentDetailValue(currentPosition, 1);
						break;
					case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
						currentPosition = adapter != null ? adapter.getSelectedPosition() : -1;
						setDocumentDetailValue(currentPosition, -1);
						break;
					// Moves the selection one row up or down; SelectItem ignores positions outside
					// the list.
					case KeyEvent.KEYCODE_PAGE_UP:
						currentPosition = adapter != null ? adapter.getSelectedPosition() : -1;
						SelectItem(currentPosition - 1);
						break;
					case KeyEvent.KEYCODE_PAGE_DOWN:
						currentPosition = adapter != null ? adapter.getSelectedPosition() : -1;
						SelectItem(currentPosition + 1);
						break;
					// The E key clears the selected row's quantity.
					case KeyEvent.KEYCODE_E :
						currentPosition = adapter != null ? adapter.getSelectedPosition() : -1;
						clearDocumentDetailValue(currentPosition);
						break;
					// Hides the keyboard and resets the list's bottom padding.
					case KeyEvent.KEYCODE_MEDIA_CLOSE :
						showKeyboard(false);
						break;
					default:
						result = super.dispatchKeyEvent(event);
						break;
	    		}
    		}
    	}
    	else {
    		// A null event is passed straight to the base implementation.
    		result = super.dispatchKeyEvent(event);
    	}
    	
    	return result;
    }
}
