/*
 * Shows the products that ProductRepository returns for a source product id taken from the
 * application's shared container data. In choose mode, it returns the tapped product to the
 * activity that started it. onCreate reads the mode flag and PrId, adds a hidden empty view and
 * calls loadData. loadData fetches the list through a single-thread executor and then calls
 * initialize, which binds the adapter, the click handling, the empty view and the item-count
 * subtitle. The options menu hides most actions in choose mode, and pause and resume are forwarded
 * to the base activity's task hooks.
 */
package pl.zallatia.android.opt.presentation.activity;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.EmptyView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.domain.service.ProductService;
import pl.zallatia.android.opt.presentation.adapter.ProductListAdapter;
import pl.zallatia.android.opt.presentation.shared.CustomExecutorService;
import pl.zallatia.android.opt.repository.ProductRepository;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.control.IndexPanel;
import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * Actywność zawiera listę powiązań produktów.
 */
public class AssignmentListActivity extends BaseActivity {

    private ListView listView;

    /**
     * Stays null unless the container data supplies a PrId. The value goes to the repository and
     * back in the result intent.
     */
    private Integer sourcePrId;

    /**
     * The repository result replaces this list, and initialize wraps whatever list the field holds
     * when it runs.
     */
    private List<Product> productList = new ArrayList<>();
    /**
     * Null until initialize runs, which is why showEmptyViewIfNoItem counts a null adapter as zero
     * items.
     */
    private ProductListAdapter adapter = null;
    private EmptyView emptyView = null;

    /**
     * True only when the container data holds a ChooseAssignmentMode value of Boolean true. It
     * hides menu actions and makes taps return a result.
     */
    private boolean chooseAssignmentMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is a field initialised with the instance, so it is already non-null when
        // registered here.
        super.setOnActivityStateChanged(activityStateChanged);

        setWindowTitle(getString(R.string.relatedPosTitle));

        setContentView(R.layout.assignment_list_opt);

        try {
            // The data is looked up by the AssignmentList window value and may be null. In that
            // case choose mode stays off and sourcePrId stays null.
            EntityData data = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.AssignmentList.getValue());

            if (data != null) {
                Entity productAssignment = new Entity(EntityType.ProductAssignment.getValue());

                // The null check must come first, because unboxing a null Boolean would throw.
                chooseAssignmentMode = data.getValue(productAssignment, "ChooseAssignmentMode") != null && (Boolean) data.getValue(productAssignment, "ChooseAssignmentMode");

                if (data.isEntityValueFromDataCollection("PrId", productAssignment)) {
                    sourcePrId = ((Integer) data.getValue(productAssignment, "PrId")).intValue();
                }
            }
        } catch (Exception ex) {
            // Failures are reported, and onCreate goes on with whatever values were already set,
            // so the list still loads.
            ExceptionHandler.handleException(ex);
        }

        // The empty view must exist before loadData, since initialize ends with
        // showEmptyViewIfNoItem, which dereferences it.
        createEmptyView();

        setDisplayHomeAsUpEnabled(true);

        loadData();
    }

    private void loadData()
    {
        // When the base activity reports that tasks cannot run, no adapter is created and the list
        // stays empty.
        if (!isTaskCanDoWork())
            return;

        ExecutorService exServ = Executors.newSingleThreadExecutor();
        CustomExecutorService delayedExecutor1 = new CustomExecutorService(exServ,
                this, getResources()
                .getString(R.string.loadProductList),
                1,
                null);

        // The first task fetches the products, and the second builds the UI from them. Errors from
        // initialize go to ExceptionHandler, and a failure inside the handler is swallowed so it
        // does not escape the callback.
        delayedExecutor1.execute(
                () -> productList = new ProductRepository(sourcePrId, true).getData(),
                () ->
                {
                    try
                    {
                        initialize();
                    }
                    catch (Exception ex2)
                    {
                        try
                        {
                            ExceptionHandler.handleException(ex2);
                        }
                        catch (Exception ex3){}
                    }
                });

        delayedExecutor1.shutdown();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_assignment_list, menu);

        // Each item named below must exist in activity_assignment_list, because a null from
        // findItem would make setVisible throw.
        if (chooseAssignmentMode) {
            menu.findItem(R.id.menu_add).setVisible(false);
            menu.findItem(R.id.menu_filter).setVisible(false);
            menu.findItem(R.id.menu_sort).setVisible(false);
            menu.findItem(R.id.menu_search).setVisible(false);
            menu.findItem(R.id.menu_selection_mode_on).setVisible(false);
            menu.findItem(R.id.menu_selection_mode_off).setVisible(false);
            menu.findItem(R.id.menu_schedule_visits).setVisible(false);
        }

        return true;
    }

    private void createEmptyView() {
        DisplayMeasure scaleUtils = DisplayMeasure.getInstance();
        // The 15 is scaled by DisplayMeasure to device pixels and used as top and bottom padding.
        int labelPadding = scaleUtils.scalePixelLength(15);

        emptyView = new EmptyView(this);
        emptyView.setPadding(0, labelPadding, 0, labelPadding);
        emptyView.setVisibility(View.GONE);
        // The view is added as an extra content view that fills the parent, so when visible it
        // lies over the list.
        addContentView(emptyView, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.MATCH_PARENT, 1.0f));
    }

    private void showEmptyViewIfNoItem() {
        // Example: before initialize the adapter is null, the count is 0, and the empty view is
        // shown.
        int itemsCount = adapter == null ? 0 : adapter.getCount();

        emptyView.setVisibility((itemsCount == 0) ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs listViewAssignments in the layout set in onCreate; if findViewById returns null, the
     * next line throws.
     */
    protected void initialize() throws LibraryException, Exception {
        listView = (ListView) this.findViewById(R.id.listViewAssignments);
        listView.setClickable(true);
        listView.setPadding(0, 0, IndexPanel.IndexPanelWidth, 0);
        adapter = new ProductListAdapter(this, productList, new ProductService());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Outside choose mode, a tap does nothing.
                    if (chooseAssignmentMode) {
                        Product p = (Product) adapter.getItem(position);

                        Intent intent = new Intent();
                        intent.putExtra("SelectedProductId", p.getProductId());
                        // Because sourcePrId is an Integer, this call resolves to the Serializable
                        // overload, so a null id is stored without unboxing.
                        intent.putExtra("SourceProductId", sourcePrId);
                        // The caller receives RESULT_OK with both ids, and finish then closes the
                        // list.
                        setResult(Activity.RESULT_OK, intent);

                        finish();
                    }
                }
                catch (Exception e)
                {
                    ExceptionHandler.handleException(e);
                }
            }
        });

        // setItemsCountText needs a non-null adapter, so both calls must stay after the adapter is
        // set.
        showEmptyViewIfNoItem();
        setItemsCountText();
    }

    protected void setItemsCountText() {
        // The subtitle is just the item count in digits, for example "0" when the repository
        // returned nothing.
        setSubtitle(Integer.toString(adapter.getCount()));
    }

    /**
     * Only pause and resume do any work here; start and stop are no-ops.
     */
    private final OnActivityStateChanged activityStateChanged = new OnActivityStateChanged() {
        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onPause() {
            onPauseTasks();
        }

        @Override
        public void onResume() {
            onResumeTasks();
        }
    };
}
