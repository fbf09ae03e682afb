/*
 * Shows one report's result rows and the actions on its report request: order, cancel and chart.
 * onCreate takes a report id that the caller left in the application's container data, loads the
 * report and its request, and builds a new not-requested request when none is found. The list is
 * filled only when the request status is ready. The order action hands the request to the
 * parameter window and sets _isDataChanged, so onResume re-checks which menu items are enabled.
 * The chart action turns the loaded rows into chart items for the chart window.
 */
package pl.zallatia.android.wapromobile.activity.report;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.ColumnType;
import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FieldType;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;
import ZallaTia.DataSource.DataSource;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseListActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.charts.controls.ChartDetailsItem;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.report.Report;
import pl.zallatia.android.wapromobile.entity.report.ReportRequest;
import pl.zallatia.android.wapromobile.repository.ColumnsDataCreator;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.report.RepRequestStatus;

public class ReportDetailActivity extends BaseListActivity
{
	private Report _report;
	private ReportRequest _repReq;

	private MenuItem _zamowMenuItem;
	private MenuItem _anulujMenuItem;
	private MenuItem _chartMenuItem;
	/**
	 * Set when the parameter window is opened, so that coming back here refreshes which menu items
	 * are enabled.
	 */
	private boolean _isDataChanged = false;

	private View.OnClickListener _anulujClicked = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try{
				askForDelete();
			}catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};

	/**
	 * Yes handler of the delete question: marks the request Deleted, persists it and closes this
	 * window. It returns true to the dialog even when persisting fails.
	 */
	private OnClickListener _deleteYesClick = new OnClickListener()
	{
		@Override
		public boolean onClick(View view)
		{
			try
			{
				_repReq.setState(EntityState.Deleted);
				_repReq.persist();
				finish();
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
			return true;
		}

	};

	private View.OnClickListener _zamowClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try
			{
				WaproMobileApplication waproApplication = (WaproMobileApplication) getApplication();
				// The request object itself, not its id, goes to the parameter window, under key
				// ReportRequest of a ReportValues entity, which is where ReportParameterActivity
				// reads it.
				EntityData containerData = new EntityData();
				Entity reportValuesEntity = new Entity(EntityType.ReportValues.getValue());
				containerData.setValue(reportValuesEntity, "ReportRequest", _repReq);

				// The data is registered for the window type before the window starts, because the
				// parameter window's onCreate reads it from there.
				waproApplication.addContainerData(WindowType.ReportParameter.getValue(), containerData);
				waproApplication.startActivity(WindowType.ReportParameter);
				_isDataChanged = true;
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	};

	/**
	 * Created on the first delete request and reused after that.
	 */
	private QuestionDialog _closeQuestionDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setWindowTitle(getResources().getString(R.string.ReportListTitle));
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(inflater.inflate(R.layout.document_list, null));

		_listView = (MultiRowList) findViewById(R.id.documentListView);

		WaproMobileApplication waproApplication = (WaproMobileApplication) getApplication();
		EntityData containerData = (EntityData) waproApplication.getContainerData(WindowType.ReportDetail.getValue());

		// Without container data nothing is loaded, and the method ends with the list hidden.
		if (containerData != null)
		{
			Entity reportValuesEntity = new Entity(EntityType.ReportValues.getValue());
			try
			{
				Integer reportId = (Integer) containerData.getValue(reportValuesEntity, "ReportId");
				_report = Report.find(reportId);

				// When no stored request exists, a fresh one is built for the current user with
				// both dates set to now and status not requested. Of the three actions, only
				// ordering is then enabled.
				if ((_repReq = ReportRequest.find(reportId)) == null)
				{
					ApplicationInfo appInfo = ApplicationContext.getInstance()
							.getApplicationInfo();

					Date currDate = new Date();
					_repReq = new ReportRequest(appInfo.getUserId(), reportId,
							currDate, currDate, RepRequestStatus.KNotRequested.getValue());
				}

				// Rows are loaded only for a ready request; any other status leaves the list
				// without a data source.
				if ((_repReq != null) && (_repReq.getStatus() == RepRequestStatus.KReady.getValue()))
				{
					ColumnsData columnsData = getReportDetailListColumnsData();
					EntityData parameters = new EntityData();
					reportValuesEntity = new Entity(EntityType.ReportValues.getValue());
					// The report id is the parameter the ReportDetailList repository is
					// initialized with.
					parameters.setValue(reportValuesEntity, "ReportId", reportId);

					initializeList(new RepositoryIdentity(RepositoryType.ReportDetailList.getValue()), 1, columnsData, parameters);
					// Sorts by the Value1 column, largest first. A failure here is ignored, so the
					// menu and title are still set up.
					try
					{
						String sortParam = "Value1";
						sort(sortParam, SortDirection.Descending);
					}
					catch (Exception ex)
					{

					}
				}

				initializeMenu();
				setWindowTitle(_report.getName());
			}
			catch (LibraryException e)
			{
				ExceptionHandler.handleException(e);
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}

		// True when the report was not ready or loading failed; the empty list and its sort/filter
		// menu are then hidden.
		if (_listView.getDataSource() == null)
		{
			_listView.hideSortFilterMenu(true);
			_listView.setVisibility(View.GONE);
		}
	}
	/**
	 * Only a yes answer has a handler; no is passed as null, so declining does nothing here.
	 */
	protected void askForDelete() throws Exception {
		if (_closeQuestionDialog == null)
			_closeQuestionDialog = new QuestionDialog();

		_closeQuestionDialog.showDialog(
				this,
				getResources().getString(R.string.DeleteRaportTitle),
				getResources().getString(R.string.DeleteRaportMessage),
				_deleteYesClick,
				null);
	}
	/**
	 * Adds the three actions to the list control at positions 5, 6 and 7. Their starting
	 * enablement comes from the request status and the list content, and reloadMenu applies the
	 * same rules later.
	 */
	private void initializeMenu() throws LibraryException
	{
		_zamowMenuItem = new MenuItem();
		_zamowMenuItem.setImage(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_shopping_cart_play, null));
		_zamowMenuItem.setName(getResources().getString(R.string.ZamowMenuItem));
		// Ordering is allowed when the request is not yet requested or already ready. Cancelling
		// is allowed only while it is requested, so the two are never enabled together.
		boolean enableZamowienie = false;
		if (_repReq != null)
		{
			if ((_repReq.getStatus() == RepRequestStatus.KNotRequested.getValue())
					|| ((_repReq.getStatus() == RepRequestStatus.KReady.getValue())))
				enableZamowienie = true;
		}

		_zamowMenuItem.setEnabled(enableZamowienie);
		_zamowMenuItem.setVisible(true);
		_zamowMenuItem.setOnClickListener(_zamowClicked);

		_listView.addControl(_zamowMenuItem, new ControlLayoutInfo(5, 1));

		_anulujMenuItem = new MenuItem();
		_anulujMenuItem.setImage(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_shopping_cart_remove, null));
		_anulujMenuItem.setName(getResources().getString(R.string.AnulujMenuItem));
		boolean enableAnulujowanie = false;
		if (_repReq != null)
		{
			if (_repReq.getStatus() == RepRequestStatus.KRequested.getValue())
				enableAnulujowanie = true;
		}

		_anulujMenuItem.setEnabled(enableAnulujowanie);
		_anulujMenuItem.setVisible(true);
		_anulujMenuItem.setOnClickListener(_anulujClicked);

		_listView.addControl(_anulujMenuItem, new ControlLayoutInfo(6, 1));

		_chartMenuItem = new MenuItem();
		_chartMenuItem.setImage(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_chart_line, null));
		_chartMenuItem.setEnabled(!listIsEmpty());
		_chartMenuItem.setName(getResources().getString(R.string.WYKRES));
		_chartMenuItem.setOnClickListener(_drawClicked);
		_listView.addControl(_chartMenuItem, new ControlLayoutInfo(7, 1));

		// A report whose first value name contains the billSum text never gets a chart, even with
		// rows. The same text also drops the percent column in getReportDetailListColumnsData.
		if (_report.getNameValue1() != null)
		{
			if (_report.getNameValue1().contains((getResources().getString(R.string.billSum))))
				_chartMenuItem.setEnabled(false);
		}
	}
	/**
	 * Opens the chart window with the report name as title and the loaded rows as chart details.
	 */
	private View.OnClickListener _drawClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			WaproMobileApplication waproApplication = (WaproMobileApplication) getApplication();
			EntityData containerData = new EntityData();


			Entity chartEntity = new Entity(EntityType.Chart.getValue());
			containerData.setValue(chartEntity, "Title", _report.getName());

			// If a row's Percent can't be parsed, the error is reported and the chart window still
			// opens, with no ChartDetails value set.
			try {
				containerData.setValue(chartEntity, "ChartDetails", prepareDateToChart());
			}catch (NumberFormatException e){
				ExceptionHandler.handleException(e);
			} catch (LibraryException e) {
				ExceptionHandler.handleException(e);
			}
			waproApplication.addContainerData(WindowType.Chart.getValue(), containerData);
			waproApplication.startActivity(WindowType.Chart);
		}
	};



	/**
	 * Builds one chart item per loaded row, in row order. With no data source or no row collection
	 * it returns an empty list.
	 */
	private List<ChartDetailsItem> prepareDateToChart() throws NumberFormatException, LibraryException {
		List<ChartDetailsItem>  chartDetails = new ArrayList<>();
		DataSource dataSource = (DataSource) _listView.getDataSource();

		if (dataSource != null)
		{
			DataRowCollection dataRowCollection = dataSource.getDataRowCollection();
			if (dataRowCollection != null)
			{
				for (DataRow dataRow : dataRowCollection) {
					ChartDetailsItem chartDetailsItem = new ChartDetailsItem();
					// Percent is read as text and then parsed. A non-numeric value throws
					// NumberFormatException out of this method, and any items already built are
					// dropped.
					Double percent = Double.valueOf(dataRow.getValueAsString("Percent"));
					percent = percent != null ? percent : 1;

					// Count is the absolute percent times 100, truncated: a Percent of -0.256
					// gives 25.
					chartDetailsItem.Count = (int) (Math.abs(percent) * 100);
					chartDetailsItem.Label = dataRow.getValueAsString("Name");
					chartDetailsItem.Color = 0;
					chartDetailsItem.Percent = percent;

					chartDetails.add(chartDetailsItem);
				}
			}
		}

		return chartDetails;
	}

	/**
	 * Name always takes index 1. Value1, Value2 and the percent column are each added only when
	 * their condition holds, and take the following indexes tracked by wiersz. With both value
	 * names and no billSum text the indexes are 1, 2, 3 and 4; with only NameValue2 set, Value2
	 * takes 2 and no percent column is added.
	 */
	private ColumnsData getReportDetailListColumnsData()
	{
		Integer pozycja = 0;
		Integer wiersz = 2;

		ColumnsDataCreator columnsDataCreator = new ColumnsDataCreator();

		columnsDataCreator.addTextColumn(
				"Name",
				getResources().getString(R.string.ColumnReportDetailListName),
				1,
				FieldType.String,
				-1,
				null,
				false,
				false,
				null,
				9.8f,
				1,
				false,
				true,
				null,
					ColumnType.Text);

		if (_report.getNameValue1() != null)
		{
			columnsDataCreator.addTextColumn(
				"Value1",
					_report.getNameValue1(),
					2,
					FieldType.Decimal,
					-1,
					"Name",
					true,
					false,
					null,
					9.0f,
					pozycja,
					false,
					false,
					null,
						ColumnType.Number).setCanUserSort(true);
				// Value1 took index 2, so the next column starts at 3.
				wiersz ++;
		}

		if (_report.getNameValue2() != null)
		{
			columnsDataCreator.addTextColumn(
				"Value2",
					_report.getNameValue2(),
					wiersz++,
					FieldType.Decimal,
					-1,
					"Name",
					true,
					false,
					null,
					9.0f,
					pozycja,
					false,
					false,
					null,
						ColumnType.Number);
		}

		// The percent column needs a first value name that doesn't contain the billSum text. It
		// takes whatever index wiersz has reached.
		if (_report.getNameValue1() != null)
		{
			if (!_report.getNameValue1().contains(getResources().getString(R.string.billSum)))
			
			columnsDataCreator.addTextColumn(
				"Percent2",
				getResources().getString(R.string.ColumnReportDetailListPercent),
				wiersz,
				FieldType.String,
				-1,
				"Name",
				true,
				false,
				null,
				9.0f,
				pozycja,
				false,
				false,
				"P",
				ColumnType.Number);
		}

		return columnsDataCreator.getColumnsData();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The menu is refreshed only after returning from the parameter window, and the flag is
		// cleared first so this happens once per visit.
		if (_isDataChanged)
		{
			_isDataChanged = false;

			try
			{
				reloadMenu();
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	}

	private void reloadMenu()
	{
		boolean enableZamowienie = false;

		if (_zamowMenuItem != null)
		{
			enableZamowienie = (_repReq != null) && ((_repReq.getStatus() == RepRequestStatus.KNotRequested.getValue())
					|| ((_repReq.getStatus() == RepRequestStatus.KReady.getValue())));

			_zamowMenuItem.setEnabled(enableZamowienie);
		}

		if (_anulujMenuItem != null)
		{
			// With no request, enableZamowienie is already false, so cancelling is disabled,
			// matching initializeMenu.
			boolean enableAnulujowanie = (_repReq == null) ? enableZamowienie : _repReq.getStatus() == RepRequestStatus.KRequested.getValue();
			_anulujMenuItem.setEnabled(enableAnulujowanie);
		}

		if (_chartMenuItem != null)
		{
			_chartMenuItem.setEnabled(!listIsEmpty());
			if ((_report.getNameValue1() != null)
					&& _report.getNameValue1().contains(getResources().getString(R.string.billSum)))
				_chartMenuItem.setEnabled(false);
		}
	}

	/**
	 * A missing data source or row collection counts as empty, so the chart action stays disabled
	 * for reports that aren't ready.
	 */
	private boolean listIsEmpty()
	{
		DataSource dataSource = (DataSource) _listView.getDataSource();
		if (dataSource != null)
		{
			DataRowCollection dataRowCollection = dataSource.getDataRowCollection();
			if (dataRowCollection != null)
				return dataRowCollection.isEmpty();
		}

		return true;
	}
}
