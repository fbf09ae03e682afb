/*
 * Lists the available surveys in a MultiRowList sorted by name and opens the selected survey in
 * the Survey window. The card and source ids come from container data stored under the SurveyList
 * window type. A click passes them on, together with the chosen survey id, through fresh container
 * data. A survey opens only when a route exists for the application's current date; if none
 * exists, one is created and persisted first. Opening a survey sets a flag, so the next onResume
 * refreshes and re-sorts the list once.
 */
package pl.zallatia.android.wapromobile.activity.survey;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseListActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteContext;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

public class SurveyListActivity extends BaseListActivity {

    private Integer appCardId;
    private Integer sourceId;
    /**
     * Set when a survey is opened and cleared in onResume, so each opened survey causes exactly
     * one reload.
     */
    protected boolean _isDataChanged = false;
    /**
     * Kept so reloadList can refresh with the same data; when it is null, no reload happens at
     * all.
     */
    private EntityData entityData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowTitle(getResources().getString(R.string.TileSurveyDescription));

        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(layoutInflater.inflate(R.layout.document_list, null));
        _listView = (MultiRowList) findViewById(R.id.documentListView);
        _listView.setTitle(getResources().getString(R.string.TileSurveyDescription));

        ColumnsData columnsData;
        ColumnsDataFactory columnsDataFactory = new ColumnsDataFactory();
        columnsDataFactory.createColumnsData(RepositoryType.SurveyList);
        // getColumnsData returns the columns built by the createColumnsData call before it, so the
        // two calls must stay in that order.
        columnsData = columnsDataFactory.getColumnsData();

        entityData = (EntityData) ((WaproMobileApplication) getApplication())
				.getContainerData(WindowType.SurveyList.getValue());
		_listView.setOnItemClicked(_onItemClicked);
		initializeList(new RepositoryIdentity(RepositoryType.SurveyList
				.getValue()), 1, columnsData, entityData);
		// Sets the initial order. reloadList calls sort() without arguments after each refresh to
		// apply the order again.
		sort("Name", SortDirection.Ascending);

        try {
            // The ids are only needed when a survey is opened, so reading them after the list is
            // set up is enough.
            if (entityData != null) {
                Entity e = new Entity(EntityType.Survey.getValue());
                if (entityData.isEntityValueFromDataCollection("AppCardId", e))
                    appCardId = (Integer) entityData.getValue(e, "AppCardId");

                if (entityData.isEntityValueFromDataCollection("SourceId", e))
                    sourceId = (Integer) entityData.getValue(e, "SourceId");
            }
        } catch (LibraryException e) {
            ExceptionHandler.handleException(e);
        }
    }

    private void showSurvey() {
		List<DataRow> selectedItems = _listView.getSelectedItems();
		try {
			// Only the first selected row is used. Because of short-circuit evaluation,
			// canDoSurvey (which may create and persist a route) runs only when something is
			// selected.
			if (selectedItems.size() > 0 && canDoSurvey()) {
				Integer id = selectedItems.get(0).getValueAsInt("SurveyId");
				WaproMobileApplication application = (WaproMobileApplication) getApplication();
				// A new EntityData keyed by the Survey entity type, matching what SurveyActivity
				// reads. Null card or source ids are written as they are.
				EntityData data = new EntityData();
				Entity e = new Entity(EntityType.Survey.getValue());
				data.setValue(e, "SurveyId", id);
                data.setValue(e, "AppCardId", appCardId);
                data.setValue(e, "SourceId", sourceId);
				// The data has to be registered before the window starts so that
				// SurveyActivity.onCreate can find it.
				application.addContainerData(WindowType.Survey.getValue(), data);
				application.startActivity(WindowType.Survey);
				// Set only after the start call returns; if any earlier step throws, no reload is
				// scheduled.
				_isDataChanged = true;
			}
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}

	private OnItemClicked _onItemClicked = new OnItemClicked() {

		@Override
		public void itemClicked(final int index) throws Exception {
			showSurvey();
		}
	};

	/**
	 * Makes sure a route exists for the current date. It first looks one up with no context; if
	 * none is found, it asks createRoute for one and persists it. It returns false when no route
	 * can be found or created, or when the lookup or creation throws.
	 */
	private boolean canDoSurvey() {
		Date currentDate = Application.getInstance().getApplication().getCurrentDate();
		boolean isRouteCreated = false;

		try {
			Route route = Route.find(currentDate, RouteContext.NoContext);

			isRouteCreated = route != null;

			if (!isRouteCreated) {
				route = createRoute(currentDate);
				isRouteCreated = route != null;

				if (isRouteCreated)
					route.persist();
			}
		} catch (LibraryException e) {
			ExceptionHandler.handleException(e);
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}

		return isRouteCreated;
	}

	/**
	 * Returns whatever RouteDetail.findRoute gives for the date. A null result is treated by
	 * canDoSurvey as no route.
	 */
	private Route createRoute(Date date) throws Exception {
		return RouteDetail.findRoute(date, true);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The flag is cleared before reloading, so a reload that fails is not tried again on the
		// next resume.
		if (_isDataChanged) {
			_isDataChanged = false;
			try {
				reloadList();
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	}

	private void reloadList() throws LibraryException, Exception {
        if (entityData != null) {
            // refresh reloads the rows with the same entity data given to initializeList, and sort
            // then reapplies the current order.
            _listView.refresh(entityData);
            _listView.sort();
        }
	}
}
