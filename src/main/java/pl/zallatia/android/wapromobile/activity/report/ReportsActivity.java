/*
 * Shows a two-tab screen with a targets list and a reports list, both fed from the same container
 * data stored in the application under the Reports window key. prepareTabPages builds the Tab,
 * then builds each page by creating a list in the inherited _listView field, initializing it
 * through base-class helpers and keeping it in its own field. Switching tabs refreshes only the
 * list on the newly selected tab. Tapping a row stores an EntityData for the detail window in the
 * application and starts that window. Opening a report sets a flag so that onResume reloads the
 * report list once.
 */
package pl.zallatia.android.wapromobile.activity.report;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;
import ZallaTia.Data.DataRow;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseListActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.target.Target;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

public class ReportsActivity extends BaseListActivity
{
    /**
     * Each page keeps its own list here because the inherited _listView is overwritten when the
     * second page is built.
     */
    private MultiRowList _targetList = null;
    private MultiRowList _reportList = null;
    
    /**
     * Set when a report detail window is opened; onResume clears it and reloads the report list
     * once.
     */
    protected boolean _isDataChanged = false;
    
    private Tab _tab = null;
    /**
     * Filled by getMetrics in prepareTabPages; only widthPixels is read from it.
     */
    private final DisplayMetrics displayMetrics = new DisplayMetrics();
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        this.setWindowTitle(this.getResources().getString(R.string.reports));
        this.prepareTabPages();
    }
    
    private void prepareTabPages()
    {
        _tab = new Tab( this );
        _tab.setBackgroundColor( this.getColor(R.color.tabHeadersBackground) );
        _tab.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT ) );
        _tab.setTabsStyle( TabsStyle.Normal );
        
        this.getWindowManager().getDefaultDisplay().getMetrics( displayMetrics );
        int orientation = this.getResources().getConfiguration().orientation;
        
        // In both portrait and landscape each tab page gets half the display width; for example, a
        // 1080 px wide display gives 540 px pages. Other orientation values leave the page width
        // unset.
        if ( orientation == Configuration.ORIENTATION_PORTRAIT )
        {
            _tab.setTabPageWidth( displayMetrics.widthPixels / 2 );
        }
        
        if ( orientation == Configuration.ORIENTATION_LANDSCAPE )
        {
            _tab.setTabPageWidth( displayMetrics.widthPixels / 2 );
        }
        
        try
        {
            // _tab must already exist because each page builder calls _tab.addPage; the targets
            // page is added first, then the reports page.
            prepareTargetsPage();
            prepareReportsPage();
            
            EntityData entityData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.Reports.getValue());
            // Only the targets list is filled at start; the reports list is refreshed when its tab
            // is selected.
            _targetList.refresh(entityData);
            
            _tab.addOnSelectedChanged(_onTabSelected);
            _tab.setTabWidthForText();
            // This runs only if every earlier step succeeds; otherwise the exception goes to
            // ExceptionHandler and the tab is not set as the content view.
            setContentView( _tab );
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    }
    
    /**
     * Refreshes only the list on the selected tab from the current Reports container data; any tab
     * other than the targets tab is treated as the reports tab.
     */
    private final OnSelectedChanged _onTabSelected = new OnSelectedChanged()
    {
        @Override
        public void selectedChanged()
        {
            try
            {
                EntityData entityData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.Reports.getValue());
                String targets = getResources().getString(R.string.targets);
                
                // The tab is identified by its title string, which is the same resource string
                // passed to addPage in prepareTargetsPage.
                if (_tab.isTabSelected(targets))
                    _targetList.refresh(entityData);
                else
                    _reportList.refresh(entityData);
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }
        }
    };
    
    /**
     * Builds the targets tab. The new list is placed in the inherited _listView so that
     * initializeList, sort and filter act on it, and it is then saved in _targetList before the
     * reports page reuses _listView.
     */
    private void prepareTargetsPage() throws Exception
    {
        TabPage tabPage = new TabPage(this);
        String labelTargets = this.getResources().getString(R.string.targets);
        tabPage.setTitle( labelTargets );
        tabPage.setIndicator( labelTargets );
        
        //Create MultiRowList
        _listView = new MultiRowList(this, null);
        _listView.setTitle(labelTargets);
        
        //Create columns
        ColumnsDataFactory factory = new ColumnsDataFactory();
        factory.createColumnsData(RepositoryType.TargetList);
        ColumnsData columnsData = factory.getColumnsData();
        
        //Set events
        _listView.setOnItemClicked(_onTargetClicked);
        
        //Initialize list
        EntityData entityData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.Reports.getValue());
        RepositoryIdentity repositoryIdentity = new RepositoryIdentity(RepositoryType.TargetList.getValue());
        // The list must be initialized with its columns and data before the sort and filter calls
        // that follow. Targets are shown by Name ascending, and only rows whose IsArchived equals
        // 0 are kept.
        initializeList(repositoryIdentity, 1, columnsData, entityData);
        
        //Sort collection
        sort("Name", SortDirection.Ascending);
        
        //Filter collection
        filter("IsArchived", FilterOperation.IsEqualTo, String.valueOf(0));
        
        // Must be captured now, because prepareReportsPage replaces _listView with the reports
        // list.
        _targetList = _listView;
        tabPage.addView( _listView, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT ) );
        _tab.addPage( labelTargets, tabPage );
    }
    
    /**
     * Builds the reports tab the same way as the targets tab, using ReportList columns, a Name
     * ascending sort and no archive filter, and gives it the zestawienia title.
     */
    private void prepareReportsPage() throws Exception
    {
        TabPage tabPage = new TabPage(this);
        String labelZestawienia = this.getResources().getString(R.string.zestawienia);
        tabPage.setTitle( labelZestawienia );
        tabPage.setIndicator( labelZestawienia );
        
        //Create MultiRowList
        _listView = new MultiRowList(this, null);
        _listView.setTitle(labelZestawienia);
        
        //Create columns
        ColumnsDataFactory factory = new ColumnsDataFactory();
        factory.createColumnsData(RepositoryType.ReportList);
        ColumnsData columnsData = factory.getColumnsData();
        
        //Set events
        _listView.setOnItemClicked(_onReportClicked);
        
        //Initialize list
        EntityData entityData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.Reports.getValue());
        RepositoryIdentity repositoryIdentity = new RepositoryIdentity(RepositoryType.ReportList.getValue());
        initializeList(repositoryIdentity, 1, columnsData, entityData);
        
        //Sort collection
        sort("Name", SortDirection.Ascending);
        
        _reportList = _listView;
        tabPage.addView( _listView, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT ) );
        _tab.addPage( labelZestawienia, tabPage );
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Reloads only after a report detail window was opened. The flag is cleared before the
        // reload, so a failed reload is not attempted again on the next resume.
        if (_isDataChanged)
        {
            _isDataChanged = false;
            try
            {
                reloadList();
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }
        }
    }
    
    /**
     * Refreshes only the report list from the current Reports container data and then calls its
     * sort; the targets list is left unchanged.
     */
    private void reloadList() throws Exception
    {
        EntityData entityData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.Reports.getValue());
        _reportList.refresh(entityData);
        _reportList.sort();
    }
    
    /**
     * Looks up the Target by the TargetId of the first selected row, places it as the Target
     * entity element of a new EntityData and starts TargetDetail with it. Unlike a report click,
     * this does not set _isDataChanged.
     */
    private final OnItemClicked _onTargetClicked = new OnItemClicked()
    {
        
        @Override
        public void itemClicked(int listId)
        {
            List<DataRow> rows = _targetList.getSelectedItems();
            try
            {
                // An empty selection does nothing; if several rows are selected, only the first is
                // used.
                if (rows.size() > 0)
                {
                    Target target = Target.find(rows.get(0).getValueAsInt("TargetId"));
                    
                    WaproMobileApplication application = (WaproMobileApplication) getApplication();
                    EntityData entityData = new EntityData();
                    entityData.addEntityElement(new Entity(EntityType.Target.getValue()), target);
                    application.addContainerData(WindowType.TargetDetail.getValue(), entityData);
                    application.startActivity(WindowType.TargetDetail);
                }
            }
            
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }
        }
    };
    
    /**
     * Passes only the ReportId of the first selected row, as a value of a ReportValues entity, to
     * ReportDetail.
     */
    private final OnItemClicked _onReportClicked = new OnItemClicked()
    {
        
        @Override
        public void itemClicked(int listId)
        {
            List<DataRow> rows = _reportList.getSelectedItems();
            try
            {
                if (rows.size() > 0)
                {
                    Integer reportId = rows.get(0).getValueAsInt("ReportId");
                    
                    WaproMobileApplication application = (WaproMobileApplication) getApplication();

                    EntityData entityData = new EntityData();
                    entityData.setValue( new Entity( EntityType.ReportValues.getValue() ), "ReportId", reportId );
                    application.addContainerData(WindowType.ReportDetail.getValue(), entityData);
                    application.startActivity(WindowType.ReportDetail);
                    // Read in onResume, so the report list is reloaded when the user returns from
                    // the detail window.
                    _isDataChanged = true;
                }
            }
            
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }
        }
    };
    
}
