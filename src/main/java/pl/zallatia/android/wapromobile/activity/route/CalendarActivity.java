/*
 * Shows route visits in a CalendarView whose events come from a DataSource on the
 * DataCalendarRoutesList repository. Calendar callbacks open other windows by storing an
 * EntityData in the application under a window key and then starting that window. Selecting an
 * event opens the visit card with the route and customer ids; adding an event opens the edit
 * window with the selected date; copy/move opens RouteDetailCopyMove with the selected date. On
 * every resume the calendar refreshes with its previous context, so changes made in those windows
 * appear on return.
 */
package pl.zallatia.android.wapromobile.activity.route;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.Calendar.Listeners.OnCopyMoveEvent;
import ZallaTia.Controls.Calendar.Listeners.OnNewEvent;
import ZallaTia.Controls.Calendar.Listeners.OnSelectedEvent;
import ZallaTia.Controls.Calendar.Views.CalendarView;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Data.DataRow;
import ZallaTia.DataSource.DataSource;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.DataSourceProvider;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.utils.BinaryService;

public class CalendarActivity extends BaseActivity
{
    private CalendarView _calendar = null;
    /**
     * Set before a detail or edit window is opened and cleared in onResume.
     */
    private boolean _isDataChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setWindowTitle(this.getResources().getString(R.string.Calendar));

        // The calendar is wrapped in this layout, which is set as the content view after the try
        // block even if calendar setup threw.
        RelativeLayout calendarLayuut = new RelativeLayout(this);
        calendarLayuut.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setDisplayHomeAsUpEnabled(true);

        try
        {
            Application application = pl.zallatia.android.wapromobile.Application.getInstance();
            WaproMobileApplication waproMobileApplication = application.getApplication();

            // The calendar opens on the application's current date-time and draws images through
            // BinaryService.
            _calendar = new CalendarView(this, BinaryService.getInstance(), waproMobileApplication.getCurrentDateTime(true), true);
            _calendar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            calendarLayuut.addView(_calendar);

            _calendar.setIconAdd(ContextCompat.getDrawable(this, R.drawable.ico_add_circle));
            _calendar.setIconGoto(ContextCompat.getDrawable(this, R.drawable.ico_clock));
            _calendar.setIconSearch(ContextCompat.getDrawable(this, R.drawable.ico_search));
            _calendar.setIconCopyMove(ContextCompat.getDrawable(this, R.drawable.ico_copy_move));

            DataSourceProvider dataSourceProvider = new DataSourceProvider();
            // The calendar reads its events from this DataSource, which is bound to the routes
            // calendar repository through a DataSourceProvider.
            DataSource dataSource = new DataSource(new RepositoryIdentity(RepositoryType.DataCalendarRoutesList.getValue()), 1, dataSourceProvider);
            _calendar.setDataSource(dataSource);

            _calendar.setOnSelectedEvent(new OnSelectedEvent(){
                @Override
                public void selectedEvent() throws Exception
                {
                    showVisitCard();
                }
            });

            _calendar.setOnNewEvent(new OnNewEvent()
            {
                @Override
                public void createEvent()
                {
                    addRouteDetail();
                }
            });

            _calendar.setOnCopyMoveEvent(new OnCopyMoveEvent()
            {
                @Override
                public void copyMoveEvent()
                {
                    copyMoveRouteDetail();
                }
            });

            // Menu items are renamed only after the calendar exists; refresh(null) then loads the
            // first set of events.
            initializeMenu();
            _calendar.refresh(null);

        } catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }

        setContentView(calendarLayuut);
    }

    /**
     * Renames the first and fourth calendar menu items to the new-visit and copy strings, and does
     * so only when the calendar reports any menu items.
     */
    private void initializeMenu()
    {
        List<MenuItem> menuItems = _calendar.getMenuItems();

        if (menuItems.size() > 0)
        {
            menuItems.get(0).setName(getResources().getString(R.string.newVisit));
            menuItems.get(3).setName(getResources().getString(R.string.copy));
        }
    }

    /**
     * Reads Id and CustomerId from the first selected event, stores them as RouteId and CustomerId
     * of a RouteDetail entity and opens RouteDetailCard. With no selection, nothing happens.
     */
    private void showVisitCard() throws NumberFormatException, LibraryException
    {
        List<DataRow> selectedRow = this._calendar.getSelectedItems();

        if (selectedRow.size() > 0)
        {

            _isDataChanged = true;
            Integer routeId = selectedRow.get(0).getValueAsInt( "Id" );
            Integer customerId = selectedRow.get(0).getValueAsInt( "CustomerId" );

            EntityData entityData = new EntityData();
            Entity routeDetailEntity = new Entity(EntityType.RouteDetail.getValue());
            entityData.setValue(routeDetailEntity, "RouteId", routeId);
            entityData.setValue(routeDetailEntity, "CustomerId", customerId);

            WaproMobileApplication application = (WaproMobileApplication) getApplication();

            application.addContainerData(WindowType.RouteDetailCard.getValue(), entityData);
            application.startActivity(WindowType.RouteDetailCard);


        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        try
        {
            // Waits 100 ms before refreshing; if the sleep is interrupted, the stack trace is
            // printed and the refresh still runs.
            Thread.sleep(100);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        _isDataChanged = false;
        try
        {
            // Runs on every resume, including the first one after onCreate, whether or not
            // _isDataChanged was set.
            _calendar.refreshWithOldContextData();

        } catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Opens RouteDetailEdit with the calendar's selected date as the Date of a new RouteDetail
     * entity.
     */
    private void addRouteDetail()
    {
        EntityData entityData = new EntityData();
        Entity routeDetailEntity = new Entity(EntityType.RouteDetail.getValue());
        entityData.setValue(routeDetailEntity, "Date", _calendar.getSelectedDate());

        WaproMobileApplication application = (WaproMobileApplication) getApplication();
        application.addContainerData(WindowType.RouteDetailEdit.getValue(), entityData);
        application.startActivity(WindowType.RouteDetailEdit);
        _isDataChanged = true;
    }

    /**
     * The selected date is stored under the RouteDetailEdit key while RouteDetailCopyMove is
     * started; RouteDetailCopyMoveActivity reads that key in onCreate to fill its source date.
     */
    private void copyMoveRouteDetail()
    {
        EntityData entityData = new EntityData();
        Entity routeDetailEntity = new Entity(EntityType.RouteDetail.getValue());
        entityData.setValue(routeDetailEntity, "Date", _calendar.getSelectedDate());

        WaproMobileApplication application = (WaproMobileApplication) getApplication();
        application.addContainerData(WindowType.RouteDetailEdit.getValue(), entityData);
        application.startActivity(WindowType.RouteDetailCopyMove);
        _isDataChanged = true;
    }
}
