/*
 * Shows the list of warehouse documents and turns selected rows into follow-up documents. onCreate
 * builds the columns for the running variant and reads the list's entity data from the application
 * container. It then restores the saved sorting and filters from stored preferences before the
 * first filter runs. Toolbar and context-menu actions collect the selected rows, look each one up
 * as a Document, validate the set, and hand an EntityData package to the application, which opens
 * the editor or a chooser window. The _document field carries one document from the delete
 * question through the related-document dialog to its two buttons. summarize totals the net and
 * gross values of the filtered rows per document type.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ColumnAttribute;
import ZallaTia.Common.ColumnAttributes;
import ZallaTia.Common.ColumnType;
import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FieldType;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.Logger;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.TimeDateFormat;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.ColumnAttributeType;
import ZallaTia.Controls.ContextMenu.ContextMenuItem;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;
import ZallaTia.DataSource.IDataSource;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentTradeBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

public class WarehouseDocumentListActivity extends BaseListDocumentActivity {
	/**
	 * Toolbar item that builds a trade document from the selection. It is created hidden in
	 * onCreate and is made visible only by _onSelectionModeClick, and only outside
	 * MobileStorekeeper.
	 */
	private MenuItem _createTradeDocumentMenuItem = null;	
	/**
	 * Column definitions taken from _columnsCreator in onCreate, once all variant-specific columns
	 * are added, and passed to initializeList.
	 */
	private ColumnsData cData = null;
	/**
	 * Entity data read from the application container for the warehouse-document window. It is
	 * passed to initializeList, and the delete handlers pass it to _listView.refresh after
	 * removing a document. The create methods declare their own local eData and do not touch this
	 * field.
	 */
	private EntityData eData = null;

	/**
	 * Parses the filter choices that onCreate reads from preferences as JSON strings.
	 */
	private final Gson gson = new Gson();

	/**
	 * Toggles selection mode, then flips the menu items to match. Print, copy and mail appear only
	 * in multi-selection mode. New, delete-service and summarise appear only outside it.
	 */
	private View.OnClickListener _onSelectionModeClick = new View.OnClickListener() {
		public void onClick(View view) {
			try {
				handleSelectionMode();

				setVisiblePrintMenuItem(isMultiSelectionMode());
				setVisibleCopyMenuItem(isMultiSelectionMode());
				setVisibleMailMenuItem(isMultiSelectionMode());
				// In MobileStorekeeper this item is never made visible, so it stays hidden as
				// created.
				if (Variant.getVariant() != ApplicationVariant.MobileStorekeeper) {
					_createTradeDocumentMenuItem.setVisible(isMultiSelectionMode());
				}
				setVisibleNewMenuItem(!isMultiSelectionMode());
				setVisibleDeleteDocServMenuItem(!isMultiSelectionMode());
				setVisibleSummariseMenuItem(!isMultiSelectionMode());
			} catch (Exception ex) {
				ExceptionHandler.handleException(ex);
			}

		}
	};

	/**
	 * Toolbar entry point. The context-menu item below calls the same method, so both paths
	 * validate and build in the same way.
	 */
	private View.OnClickListener _createTradeClicked = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				prepareWarehouseDocumentsCollection();
			} catch (Exception ex) {
				ExceptionHandler.handleException(ex);
			}
		}
	};

	/**
	 * Context-menu counterpart of _createTradeClicked. The clicked position is ignored and the
	 * current selection is used.
	 */
	private OnItemClicked _onContextMenuCreateTradeDocClicked = new OnItemClicked() {
		public void itemClicked(int position) throws Exception {
			prepareWarehouseDocumentsCollection();
		}
	};

	//region Variables

	private Document _document;	

	/**
	 * Runs when the delete question is confirmed. Each selected row is looked up in the warehouse
	 * context in turn, so _document ends up holding the last selected row's document. The
	 * related-document dialog buttons later work on that same field.
	 */
	private final OnClickListener _deleteCustomerYesClick = new OnClickListener() {
		@Override
		public boolean onClick(View view) throws Exception {
			Integer previousCustomerId = null;
			for(DataRow dr : _listView.getSelectedItems()){
				Integer documentId = dr.getValueAsInt("DocumentId");
				if (previousCustomerId == null)
					previousCustomerId = dr.getValueAsInt("CustomerId");
				_document = Document.find(documentId, DocumentContextType.WarehouseDocument);
			}

			try {
				// When no document was found, nothing is deleted and the listener still returns
				// true.
				if (_document != null) {
					if (_document.checkIfCanBeDeleted()) {
						// A trade document whose linked warehouse documents can be removed gets a
						// second question, and the answer is handled by the dialog listeners
						// below. Every other deletable document has its warehouse links broken and
						// is deleted at once, then the list is refreshed.
						if (_document instanceof DocumentTradeBL) {
							if (_document.isWarehouseDocumentsPossibleToRemove())
								showDeleteWarehouseDocumentDialog();
							else {
								_document.disconnectWarehouseDocuments();
								deleteDocument(_document);
								_listView.refresh(eData);
							}
						} else {
							_document.disconnectWarehouseDocuments();
							deleteDocument(_document);
							_listView.refresh(eData);
						}
					} else {
						// A document that may not be deleted explains why through getMessage.
						// showWarning displays that text only when it is non-empty.
						showWarning(null, getResources().getString(R.string.BackText));
					}
				}
			} catch (Exception e) {
				// The error text is the resource prefix followed by the exception message. It is
				// logged before the shared handler runs.
				String errMsg = getResources().getString(R.string.ErrAskDelete) + e.getMessage();
				Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/askForDelete " + errMsg);
				ExceptionHandler.handleException(e);
			}
			return true;
		}
	};
	/**
	 * Created on first use by showDeleteWarehouseDocumentDialog and reused afterwards. Both button
	 * listeners close it before they act.
	 */
	private MessageDialog _dialogDeleteWarehouseDocument = null;

	/**
	 * Yes button of the related-document question. It deletes _document without calling
	 * disconnectWarehouseDocuments first, unlike the No button below.
	 */
	private OnClickListener _confirmDeleteWarehouseDocumentButtonListener = new OnClickListener() {

		@Override
		public boolean onClick(View v) {
			try {
				_dialogDeleteWarehouseDocument.closeDialog();
				deleteDocument(_document);
				_listView.refresh(eData);
			} catch (Exception e) 
			{
				String errMsg = getResources().getString(R.string.AskDeleteRelatedDocs) + e.getMessage();
				Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/_confirmDeleteWarehouseDocumentButtonListener " + errMsg);
				ExceptionHandler.handleException(e);
			}
			return true;
		}

	};

	/**
	 * Intentionally empty for this list screen.
	 */
	protected void stopSpeechService() {

	}

	/**
	 * No button of the related-document question. It breaks the links to warehouse documents and
	 * then deletes _document, so the document itself is deleted whichever answer is given.
	 */
	private OnClickListener _dontDeleteWarehouseDocumentButtonListener = new OnClickListener() {

		@Override
		public boolean onClick(View v) {
			try {
				_dialogDeleteWarehouseDocument.closeDialog();			
				if (_document != null) {
					_document.disconnectWarehouseDocuments();					
				}
				deleteDocument(_document);
				_listView.refresh(eData);

			} catch (Exception e) {
				String errMsg = getResources().getString(R.string.DeleteWhareHouseErr) + e.getMessage();
				Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/_dontDeleteWarehouseDocumentButtonListener " + errMsg);
				ExceptionHandler.handleException(e);
			}
			return true;
		}

	};

	//endregion	

	protected boolean isPickingMode() {
		// This list is never in picking mode.
		return false;
	}

	//region Initialization	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityName();

		// Default title; the same text also becomes the list title further down.
		String documentDescription = getResources().getString(R.string.TileDocumentWarehouseDescription);
		ApplicationVariant av = Variant.getVariant();
		// The two stocktaking variants use a different description for both the window and the
		// list title.
		if (av == ApplicationVariant.MobileStocktakingBest  ||
				av == ApplicationVariant.MobileStocktakingSoftlab) {
			documentDescription = getResources().getString(R.string.STDOCS);
		}
		setWindowTitle(documentDescription);

		try {
			// Added hidden; only _onSelectionModeClick shows it.
			_createTradeDocumentMenuItem = new MenuItem();
			_createTradeDocumentMenuItem.setImage(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_add_document, null));
			_createTradeDocumentMenuItem.setName(getResources().getString(R.string.WDLCreateTradeDocument));
			_createTradeDocumentMenuItem.setEnabled(true);
			_createTradeDocumentMenuItem.setVisible(false);
			_createTradeDocumentMenuItem.setOnClickListener(_createTradeClicked);
			this._listView.addControl(_createTradeDocumentMenuItem, new ControlLayoutInfo(9, 1));

			_listView.setTitle(documentDescription);			

			// Reads the price-view parameter. A missing value and a failed read both fall back to
			// 0, so only an explicit 4 turns on the specific view. Example: parameter 4 gives
			// isSpecificView true and no WorthNet or WorthGross columns; parameter 2, or no value,
			// gives both columns.
			Integer value1 = null;
			try {
				value1 = ParameterManager.getInteger(ParameterType.ShowPriceViewOnDocumentDetail);				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (value1 == null) {
					value1 = new Integer(0);
				}
			}
			Boolean isSpecificView = ((value1.equals(4))? true: false);

			// The extra columns are added only for MobileTrader and MobileStorekeeper; other
			// variants add none here.
			if (Variant.getVariant() == ApplicationVariant.MobileTrader || Variant.getVariant() == ApplicationVariant.MobileStorekeeper) {
				ColumnAttributes attributes; 

				_columnsCreator.addTextColumn(
						"SysStatus",
						getResources().getString(R.string.statusSysD),
						2,
						FieldType.String,
						-2,
						"Number",
						false,
						true,
						null,
						8F,
						0,
						false,
						false,
						null,
						ColumnType.Text);

				// The customer name column uses the choose-from-list column type and gets a weight
				// attribute of 1.0.
				String headerText = getResources().getString(R.string.DocFieldCustomerLabel);
				String columnName = "Name";
				_columnsCreator.addTextColumn(columnName,
						headerText,
						3,
						FieldType.String,
						-1, "Number",
						false,
						false,
						null,
						null,
						0,
						false,
						true,
						null,
						ColumnType.ChooseFromTheList)
						.getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));

				// The net and gross amount columns are left out in the specific price view.
				if (!isSpecificView) {
					headerText = getResources().getString(R.string.TDNettoHeader);
					attributes = _columnsCreator.addTextColumn(
							"WorthNet",
							headerText,
							2,
							FieldType.Decimal,
							-1,
							"Number",
							true,
							false,
							null,
							8F,
							1,
							false,
							false,
							"C")
							.getColumnAttributes();
					// Amount columns align to Gravity.END and carry the same 1.0 weight as the
					// name column.
					attributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.END)));
					attributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));

					headerText = getResources().getString(R.string.TDBruttoHeader);
					attributes = _columnsCreator.addTextColumn(
							"WorthGross",
							headerText,
							3,
							FieldType.Decimal,
							-1,
							"Number",
							true,
							false,
							null,
							8F,
							1,
							false,
							false,
							"C")
							.getColumnAttributes();
					attributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.END)));
					attributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));
				}

				// The source document number column is skipped for MobileStorekeeper. Where it is
				// added, it is marked HideIfEmpty with value 1.
				if (Variant.getVariant() != ApplicationVariant.MobileStorekeeper) {
					attributes = _columnsCreator.addTextColumn(
							"SourceDocNumber",
							getResources().getString(R.string.FakturaD),
							4,
							FieldType.String,
							-1,
							"Number",
							true,
							true,
							null,
							8F,
							null,
							false,
							false,
							null,
							ColumnType.Text).getColumnAttributes();

					attributes.add(new ColumnAttribute(ColumnAttributeType.HideIfEmpty.getValue(), "1"));
				}
			}			

			// Taken after every addTextColumn call, so each column added above is included in what
			// initializeList receives.
			cData = _columnsCreator.getColumnsData();

			this.setDocumentTypeList(getDocumentTypeList(DocumentListType.WarehouseList));		

			prepareBusinessFilters();

			WaproMobileApplication app = (WaproMobileApplication) getApplication();
			// The list's entity data is whatever the application container holds under the
			// warehouse-document window key.
			eData = (EntityData) app.getContainerData(WindowType.WarehouseDocument.getValue());
			// Multi-selection is offered only for MobileTrader and MobileStorekeeper, the same
			// variants that get the extra columns.
			enabledMultiSelection((av == ApplicationVariant.MobileTrader ||
					av == ApplicationVariant.MobileStorekeeper)?true:false);
			setOnSelectionModeMenuItemClickListener(_onSelectionModeClick);

			// Calls the override below, which adds the base items first and then the create and
			// delete items.
			createDocumentsContextMenu(7);

			RepositoryIdentity rep = new RepositoryIdentity(RepositoryType.WarehouseDocumentList.getValue());

			// Sorting and filtering in the rest of onCreate run after this call has set up the
			// list.
			initializeList(rep,
					1,
					cData,
					eData);



			// Column choices for these five columns are remembered under the activity name.
			ArrayList<String> keepColumns = new ArrayList<>(Arrays.asList(
					"Number",
					"IssueDate",
					"StatusOpis",
					"CreateDate",
					"Name"
			));

			_listView.setRememberChoicesOptions(_activityName, keepColumns);
			// restore the saved sorting column and direction
			String currentSortColumn = pManager.getString(_activityName + "sortedByColumn");
			// The sort column and direction are stored under keys prefixed by _activityName. A
			// stored direction of -1 falls back to CreateDate descending, so the newest documents
			// come first.
			Integer currentSortDirection = pManager.getInt(_activityName + "sortedDirection");
			if(currentSortDirection != -1) {
				sort(currentSortColumn, SortDirection.getType(currentSortDirection));
			} else {
				sort("CreateDate", SortDirection.Descending);
			}

			// keep filters on changing activity
			ArrayList<String> keepFilters = new ArrayList<>(Arrays.asList(
					"IssueDate",
					"CreateDate",
					"StatusOpis"
					));
			// Filter choices for these three columns are remembered under the activity name, so
			// they survive leaving and returning to the screen.
			_listView.setRememberFilterChoicesOptions(_activityName, keepFilters);
			// add filter default where clause for "StatusOpisField" on MobileStorekeeper Application Variant
			if (Variant.getVariant() == ApplicationVariant.MobileStorekeeper && Objects.equals(pManager.getString("defaultFilterValuesBinded"), "")) {
				// The flag is set before the default filter is stored, so the default StatusOpis
				// filter is placed only while the key is still empty. Once set, later openings
				// skip this block.
				pManager.putString("defaultFilterValuesBinded", "true");
				ArrayList<Object> filterValues = new ArrayList<>();
				// The default keeps rows whose status is one of these two resource texts, using
				// IsContainedIn.
				filterValues.add(getResources().getString(R.string.WerifyStatusTxt));
				filterValues.add(getResources().getString(R.string.Nowy));
				FilterValue fv = new FilterValue(filterValues);
				FilterOperation fo = FilterOperation.IsContainedIn;
				HashMap<FilterOperation, FilterValue> dict = new HashMap<>();
				dict.put(fo, fv);
				_savedFilterMap.put("StatusOpis", dict);
			}

			// Saved dates are parsed with an English pattern: three-letter month, day, year and
			// hh:mm:ss. A stored string that does not match makes sdf.parse throw, and the outer
			// catch then skips the remaining set-up steps.
			String dateFormat = "MMM dd, yyyy hh:mm:ss";
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.ENGLISH);

			// An empty stored string means no saved choice for that column.
			String chosenFilterStatusOpis = pManager.getString(_activityName + "chosenFilterStatusOpis");
			String chosenFilterCreateDate = pManager.getString(_activityName + "chosenFilterCreateDate");
			String chosenFilterIssueDate = pManager.getString(_activityName + "chosenFilterIssueDate");

			// A saved status list replaces the MobileStorekeeper default, because both are stored
			// under the same StatusOpis key.
			if (!Objects.equals(chosenFilterStatusOpis, "")) {
				ArrayList savedStatusOpis = gson.fromJson(chosenFilterStatusOpis, ArrayList.class);
				FilterValue fv = new FilterValue(savedStatusOpis);
				FilterOperation fo = FilterOperation.IsContainedIn;
				HashMap<FilterOperation, FilterValue> dict = new HashMap<>();
				dict.put(fo, fv);
				_savedFilterMap.put("StatusOpis", dict);
			}

			if (!Objects.equals(chosenFilterCreateDate, "")) {
				// When the stored marker is "actualDate", the saved upper bound is replaced by the
				// current moment. A range that ran up to today therefore keeps ending today on
				// later openings.
				boolean dateToActualDate = Objects.equals(pManager.getString(_activityName + "chosenFilterDateToCreateDate"), "actualDate");
				// The JSON array holds two date strings, index 0 as the lower bound and index 1 as
				// the upper. Both become Date objects for a Between filter.
				Object[] savedCreateDate = gson.fromJson(chosenFilterCreateDate, Object[].class);
				savedCreateDate[0] = sdf.parse((String) savedCreateDate[0]);
				savedCreateDate[1] = (dateToActualDate) ? new Date() : sdf.parse((String) savedCreateDate[1]);
				FilterValue fv = new FilterValue(savedCreateDate);
				fv.setTimeDateFormat(TimeDateFormat.Date);
				FilterOperation fo = FilterOperation.Between;
				HashMap<FilterOperation, FilterValue> dict = new HashMap<>();
				dict.put(fo, fv);
				_savedFilterMap.put("CreateDate", dict);
			}

			if (!Objects.equals(chosenFilterIssueDate, "")) {
				// Same handling as for CreateDate, with its own actualDate marker key.
				boolean dateToActualDate = Objects.equals(pManager.getString(_activityName + "chosenFilterDateToIssueDate"), "actualDate");
				Object[] savedIssueDate = gson.fromJson(chosenFilterIssueDate, Object[].class);
				savedIssueDate[0] = sdf.parse((String) savedIssueDate[0]);
				savedIssueDate[1] = (dateToActualDate) ? new Date() : sdf.parse((String) savedIssueDate[1]);
				FilterValue fv = new FilterValue(savedIssueDate);
				fv.setTimeDateFormat(TimeDateFormat.Date);
				FilterOperation fo = FilterOperation.Between;
				HashMap<FilterOperation, FilterValue> dict = new HashMap<>();
				dict.put(fo, fv);
				_savedFilterMap.put("IssueDate", dict);
			}

			// apply the remembered filters
			_listView.setFirstTimeFilterMap(_savedFilterMap);
			// Applies the filter map assembled above, including any MobileStorekeeper default.
			_listView.filter();

			// when the filtered list is empty, clear the filters and filter again
			if (_listView.getCustomAdapter().getCount() == 0) {
				_listView.clearFilters();
				_listView.filter();
			}

		} catch (Exception ex) {
			// Any set-up failure, such as a bad saved date, reaches the shared handler, and the
			// steps after it do not run.
			ExceptionHandler.handleException(ex);
		}
	}

	@Override
	protected void createDocumentsContextMenu(int menuVersionId) throws Exception {
		super.createDocumentsContextMenu(menuVersionId);
		// Runs prepareWarehouseDocumentsCollection, the same action as the toolbar item.
		ContextMenuItem menuItem = new ContextMenuItem(this);
		menuItem.setText(getResources().getString(R.string.WDLCreateTradeDocument));
		menuItem.setTextSize(24F);
		menuItem.setOnItemClicked(_onContextMenuCreateTradeDocClicked);
		this.addContextMenuItem(menuItem);

		// The PZ item runs prepareZoForPzDocumentsCollection, which requires ZD-type rows. The WZ,
		// RW and MW items below require ZO-type rows.
		ContextMenuItem createPzItem = new ContextMenuItem(this);
		createPzItem.setText(getResources().getString(R.string.createPZ));
		createPzItem.setTextSize(24F);
		createPzItem.setOnItemClicked(new OnItemClicked() {
			public void itemClicked(int position) throws Exception {
				prepareZoForPzDocumentsCollection();
			}
		});
		this.addContextMenuItem(createPzItem);

		ContextMenuItem createWzItem = new ContextMenuItem(this);
		createWzItem.setText(getResources().getString(R.string.createWZ));
		createWzItem.setTextSize(24F);
		createWzItem.setOnItemClicked(new OnItemClicked() {
			public void itemClicked(int position) throws Exception {
				prepareZoForWzDocumentsCollection();
			}
		});
		this.addContextMenuItem(createWzItem);

		ContextMenuItem createRwItem = new ContextMenuItem(this);
		createRwItem.setText(getResources().getString(R.string.CreateRW));
		createRwItem.setTextSize(24F);
		// RW and MW use lambdas. They behave the same as the anonymous listeners above.
		createRwItem.setOnItemClicked(position -> prepareZoForRwDocumentsCollection());
		this.addContextMenuItem(createRwItem);

		ContextMenuItem createMwItem = new ContextMenuItem(this);
		createMwItem.setText(getResources().getString(R.string.CreateMW));
		createMwItem.setTextSize(24F);
		createMwItem.setOnItemClicked(position -> prepareZoForMwDocumentsCollection());
		this.addContextMenuItem(createMwItem);

		// Deletion from the list is offered only in MobileStorekeeper. Errors are logged and
		// handled inside the callback instead of being thrown to the menu.
		if (Variant.getVariant() == ApplicationVariant.MobileStorekeeper) {
			ContextMenuItem deleteDocument = new ContextMenuItem(this);
			deleteDocument.setText(getResources().getString(R.string.MenuDocumentDeleteLabel));
			deleteDocument.setTextSize(24F);
			deleteDocument.setOnItemClicked(new OnItemClicked() {
				public void itemClicked(int position) throws Exception {
					try {
						askForDeleteDoc();
					} catch (Exception e) {
						String errMsg = getResources().getString(R.string.DeleteErrorMsg) + e.getMessage();
						Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/_deleteClick " + errMsg);
						ExceptionHandler.handleException(e);
					}
				}
			});
			this.addContextMenuItem(deleteDocument);
		}
	}

	private void askForDeleteDoc() throws Exception {
		// Only the yes button has a listener, _deleteCustomerYesClick. The cancel button gets
		// null.
		QuestionDialog QuestionDlg = new QuestionDialog(WaproDictionary.YesDeleteButtonText, getResources().getString(R.string.NIE));
		QuestionDlg.showDialog(this, 
				getResources().getString(R.string.DeleteCustomerTitle),
				getResources().getString(R.string.FDEDocumentDeleteMessage),
				_deleteCustomerYesClick,
				null);
	}


	private void showWarning(OnClickListener listener, String buttonText) throws Exception {
		// Shows _document's own message in a warning dialog with the given button text. Nothing
		// appears when there is no document or its message is empty.
		if (_document != null && _document.getMessage().length() > 0) {
			showMessageDialog(WaproDictionary.WarningDialogTitle, _document.getMessage(), listener, buttonText, R.drawable.toast_warning_ico);
		}
	}

	private void deleteDocument(Document document) throws Exception {
		// A null document is skipped. Otherwise deleteDocument is called first and persist second.
		if (document != null) {
			document.deleteDocument();
			document.persist();
		}
	}

	private void showDeleteWarehouseDocumentDialog() throws Exception {
		// The dialog object is built once and reused, but its content, button texts and listeners
		// are set again on every call before it is shown.
		if (_dialogDeleteWarehouseDocument == null) {
			_dialogDeleteWarehouseDocument = new MessageDialog();
		}

		String message = getResources().getString(R.string.AskDeleteRelatedDocs);		
		_dialogDeleteWarehouseDocument.createDialog(this, WaproDictionary.WarningDialogTitle, message);		
		_dialogDeleteWarehouseDocument.setCancelButtonText(getResources().getString(R.string.NIE));
		_dialogDeleteWarehouseDocument.setActionButtonText(WaproDictionary.YesButtonText);
		_dialogDeleteWarehouseDocument.setActionButtonListener(_confirmDeleteWarehouseDocumentButtonListener);
		_dialogDeleteWarehouseDocument.setCancelButtonListener(_dontDeleteWarehouseDocumentButtonListener);
		_dialogDeleteWarehouseDocument.showDialog();		
	}

	//endregion

	//region Tools
	protected void prepareWarehouseDocumentsCollection() throws Exception{
		// Builds a trade document from the selected warehouse documents, looking each row up in
		// the TradeDocument context. The first row supplies the customer id. The selection list is
		// cleared only after a valid set has been handed on.
		List<DataRow> list = _listView.getSelectedItems();
		List<Document> warehouseDocumentsList = new ArrayList<Document>();
		Integer previousCustomerId = null;
		for (DataRow dr : list) {
			Integer documentId = dr.getValueAsInt("DocumentId");
			// Only the first row sets the customer. Validation later rejects any set that spans
			// more than one customer.
			if (previousCustomerId == null)
				previousCustomerId = dr.getValueAsInt("CustomerId");

			warehouseDocumentsList.add(Document.find(documentId, DocumentContextType.TradeDocument));
		}

		// The validator appends at most one message here, from the check that failed.
		StringBuffer errorMessage = new StringBuffer();
		if (validateWarehouseDocumentsCollection(warehouseDocumentsList, errorMessage)) {			
			createTradeDocument(warehouseDocumentsList, previousCustomerId);
			// On a failed validation this list is left unchanged and only the warning is shown.
			list.clear();
		} else {
			showWarningDialog(errorMessage.toString());
		}
	}	

	private void prepareZoForWzDocumentsCollection() throws Exception{
		// WZ creation from ZO orders. In multi-selection mode every row must be ZO type, otherwise
		// a warning is shown and nothing is looked up. Outside that mode the type check is skipped
		// and only the validator decides.
		List<DataRow> list = _listView.getSelectedItems();

		if (isMultiSelectionMode() && !getOnlyZoTypeOfDocuments(list)) {
			showWarningDialog(getResources().getString(R.string.WDLMsgWarningOnlyZO));
			return;
		}
		List<Document> zoDocumentsList = new ArrayList<Document>();

		Integer previousCustomerId = null;
		for (DataRow dr : list) {
			Integer documentId = dr.getValueAsInt("DocumentId");
			if (previousCustomerId == null)
				previousCustomerId = dr.getValueAsInt("CustomerId");

			// Each order is loaded in the warehouse-document context before validation.
			zoDocumentsList.add(Document.find(documentId, DocumentContextType.WarehouseDocument));
		}

		StringBuffer errorMessage = new StringBuffer();
		// On success the orders and the first row's customer go to createWZDocument, then the
		// selection list is cleared.
		if (validateOrderForWzDocumentsCollection(zoDocumentsList, errorMessage)) {			
			createWZDocument(zoDocumentsList, previousCustomerId);
			list.clear();
		} else {
			showWarningDialog(errorMessage.toString());
		}
	}

	private void prepareZoForPzDocumentsCollection() throws Exception {
		// PZ creation. It has the same shape as the WZ path, but rows must be ZD type and the PZ
		// validator is used.
		List<DataRow> list = _listView.getSelectedItems();

		if (isMultiSelectionMode() && !getOnlyZdTypeOfDocuments(list)) {
			showWarningDialog(getResources().getString(R.string.WDLMsgWarningOnlyZD));
			return;
		}
		List<Document> zoDocumentsList = new ArrayList<Document>();

		Integer previousCustomerId = null;
		for (DataRow dr : list) {
			Integer documentId = dr.getValueAsInt("DocumentId");
			if (previousCustomerId == null)
				previousCustomerId = dr.getValueAsInt("CustomerId");

			zoDocumentsList.add(Document.find(documentId, DocumentContextType.WarehouseDocument));
		}

		StringBuffer errorMessage = new StringBuffer();
		if (validateOrderForPzDocumentsCollection(zoDocumentsList, errorMessage)) {
			createPZDocument(zoDocumentsList, previousCustomerId);
			list.clear();
		} else {
			showWarningDialog(errorMessage.toString());
		}
	}

	private void prepareZoForRwDocumentsCollection() throws Exception {
		// RW creation. It uses the ZO type check and the same validator as the WZ path; only the
		// final create call differs.
		List<DataRow> list = _listView.getSelectedItems();

		if (isMultiSelectionMode() && !getOnlyZoTypeOfDocuments(list)) {
			showWarningDialog(getResources().getString(R.string.MsgWarningOnlyZO));
			return;
		}
		List<Document> zoDocumentsList = new ArrayList<Document>();

		Integer previousCustomerId = null;
		for (DataRow dr : list) {
			Integer documentId = dr.getValueAsInt("DocumentId");
			if (previousCustomerId == null)
				previousCustomerId = dr.getValueAsInt("CustomerId");

			zoDocumentsList.add(Document.find(documentId, DocumentContextType.WarehouseDocument));
		}

		StringBuffer errorMessage = new StringBuffer();
		if (validateOrderForWzDocumentsCollection(zoDocumentsList, errorMessage)) {
			createRWDocument(zoDocumentsList, previousCustomerId);
			list.clear();
		} else {
			showWarningDialog(errorMessage.toString());
		}
	}

	private void prepareZoForMwDocumentsCollection() throws Exception {
		// MW creation. It is identical to the RW path except that it calls createMWDocument.
		List<DataRow> list = _listView.getSelectedItems();
		if (isMultiSelectionMode() && !getOnlyZoTypeOfDocuments(list)) {
			showWarningDialog(getResources().getString(R.string.MsgWarningOnlyZO));
			return;
		}
		List<Document> zoDocumentsList = new ArrayList<Document>();

		Integer previousCustomerId = null;
		for (DataRow dr : list) {
			Integer documentId = dr.getValueAsInt("DocumentId");
			if (previousCustomerId == null)
				previousCustomerId = dr.getValueAsInt("CustomerId");

			zoDocumentsList.add(Document.find(documentId, DocumentContextType.WarehouseDocument));
		}

		StringBuffer errorMessage = new StringBuffer();
		if (validateOrderForWzDocumentsCollection(zoDocumentsList, errorMessage)) {
			createMWDocument(zoDocumentsList, previousCustomerId);
			list.clear();
		} else {
			showWarningDialog(errorMessage.toString());
		}
	}

	/**
	 * Returns true only when every row is a ZO order. An empty
	 * list gives false. In multi-selection mode, the callers then show the "only ZO" warning.
	 */
	private boolean getOnlyZoTypeOfDocuments(List<DataRow> list) throws NumberFormatException, LibraryException {
		// A row whose Type is not the ZO value ends the scan at once.
		Iterator<DataRow> i = list.iterator();
		while (i.hasNext()) {
			DataRow dr = i.next();
			if (!dr.getValueAsInt("Type").equals(DocumentType.ZamowienieOdb.getValue())) {
				return false;
			}
		}
		return !list.isEmpty();
	}

	/**
	 * Like getOnlyZoTypeOfDocuments, this checks every row and returns false for an
	 * empty list.
	 */
	private boolean getOnlyZdTypeOfDocuments(List<DataRow> list) throws NumberFormatException, LibraryException {
		// A row whose Type is not the ZD value ends the scan at once.
		Iterator<DataRow> i = list.iterator();
		while (i.hasNext()) {
			DataRow dr = i.next();
			if (!dr.getValueAsInt("Type").equals(DocumentType.ZamowienieDost.getValue())) {
				return false;
			}
		}
		return !list.isEmpty();
	}

	/**
	 * Checks orders before a WZ, RW or MW is built. Each document must pass five checks in order:
	 * an allowed status, a status other than KReceivedForEdit, no related warehouse document yet,
	 * ifCorrectDocStatusExtId true, and the first document's customer. The first failed check
	 * appends one message and breaks, and isValid keeps the last result. Example: customers 5, 5,
	 * 7 stop at the third document with the different-customers message and return false.
	 */
	private boolean validateOrderForWzDocumentsCollection(List<Document> documents, StringBuffer errorMessage) throws Exception{
		boolean isValid = false;

		if (documents.size() > 0) {		
			isValid = true;
			Integer customerId = null;
			// Read once, before the loop. When true, the first status test passes whatever the
			// status.
			boolean canRealizeReplicatedOrdersToWarehouse = ParameterManager.getBoolean(ParameterType.CanRealizeReplicatedOrderDocumentToWarehouse, false);

			for(Document doc: documents) {
				if (DocumentStatus.getType(doc.getStatus()) == DocumentStatus.KNew ||
						DocumentStatus.getType(doc.getStatus()) == DocumentStatus.KRVerified ||
						DocumentStatus.getType(doc.getStatus()) == DocumentStatus.KReceivedForEdit || canRealizeReplicatedOrdersToWarehouse) {
					isValid = true;
				} else {
					isValid = false;
				}
				if (!isValid) {
					errorMessage.append(getResources().getString(R.string.WDLErrorTextWrongStatus));
					break;
				} else{
					// A KReceivedForEdit order passes the first test but fails here, with its own
					// message.
					if (DocumentStatus.getType(doc.getStatus()) != DocumentStatus.KReceivedForEdit) {
						isValid = true;
					} else {
						isValid = false;
					}
					if (!isValid) {
						errorMessage.append(getResources().getString(R.string.weifyAskBefore));
						break;
					} else {
						isValid = !doc.ifExistsRelatedWarehouseDocument();
						if (!isValid) {
							errorMessage.append(getResources().getString(R.string.ErrAlreadyExists));
							break;
						} else {
							isValid = doc.ifCorrectDocStatusExtId();
							if (isValid) {
								// The first document that reaches this point fixes the customer,
								// and later ones are compared with it. Integer.compareTo needs a
								// non-null argument.
								if (customerId == null) {
									customerId = doc.getCustomerId();
								} else {
									if (customerId.compareTo(doc.getCustomerId()) == 0) {
										isValid = true;
									} else {
										isValid = false;
									}
									if (!isValid) {
										errorMessage.append(getResources().getString(R.string.WDLErrorTextDifferentCustomers));
										break;
									}
								}
							} else {
								errorMessage.append(getResources().getString(R.string.ordersrealisedCentral));
								break;
							}
						}
					}
				}
			}
		} else {
			// An empty list is invalid and gets the no-documents message.
			errorMessage.append(getResources().getString(R.string.WDLErrorTextNoDocuments));
		}

		return isValid;
	}


	/**
	 * Runs the same checks, in the same order and with the same messages, as
	 * validateOrderForWzDocumentsCollection. The only difference is that a KReceivedForEdit order
	 * gets the PZ-specific message.
	 */
	private boolean validateOrderForPzDocumentsCollection(List<Document> documents, StringBuffer errorMessage) throws Exception {
		boolean isValid = false;

		if (documents.size() > 0) {
			isValid = true;
			Integer customerId = null;
			boolean canRealizeReplicatedOrdersToWarehouse = ParameterManager.getBoolean(ParameterType.CanRealizeReplicatedOrderDocumentToWarehouse, false);

			for(Document doc: documents) {
				if (DocumentStatus.getType(doc.getStatus()) == DocumentStatus.KNew ||
						DocumentStatus.getType(doc.getStatus()) == DocumentStatus.KRVerified ||
						DocumentStatus.getType(doc.getStatus()) == DocumentStatus.KReceivedForEdit || canRealizeReplicatedOrdersToWarehouse) {
					isValid = true;
				} else {
					isValid = false;
				}
				if (!isValid) {
					errorMessage.append(getResources().getString(R.string.WDLErrorTextWrongStatus));
					break;
				} else {
					if (DocumentStatus.getType(doc.getStatus()) != DocumentStatus.KReceivedForEdit) {
						isValid = true;
					} else {
						isValid = false;
					}
					if (!isValid) {
						errorMessage.append(getResources().getString(R.string.PZwerifyBefore));
						break;
					} else {
						isValid = !doc.ifExistsRelatedWarehouseDocument();
						if (!isValid) {
							errorMessage.append(getResources().getString(R.string.ErrAlreadyExists));
							break;
						} else {
							isValid = doc.ifCorrectDocStatusExtId();
							if (isValid) {
								if (customerId == null) {
									customerId = doc.getCustomerId();
								} else {
									if (customerId.compareTo(doc.getCustomerId()) == 0) {
										isValid = true;
									} else {
										isValid = false;
									}
									if (!isValid) {
										errorMessage.append(getResources().getString(R.string.WDLErrorTextDifferentCustomers));
										break;
									}
								}
							} else {
								errorMessage.append(getResources().getString(R.string.ordersrealisedCentral));
								break;
							}
						}
					}
				}
			}
		} else {
			errorMessage.append(getResources().getString(R.string.WDLErrorTextNoDocuments));
		}

		return isValid;
	}

	/**
	 * Packages the validated orders for the document editor. DocumentCreate holds a two-string
	 * array of the WZ type number and its dictionary code. The customer goes on a Customer entity
	 * and OnlyHeader is true. The editor opens only if DocumentAccess allows the type; otherwise
	 * the returned reason is shown as a toast.
	 */
	private void createWZDocument(List<Document> warehouseDocumentsList, Integer previousCustomerId) {
		if (warehouseDocumentsList.size() > 0) {
			WaproMobileApplication app = (WaproMobileApplication) getApplication();
			// A new local EntityData, separate from the eData field used by the list.
			EntityData eData = new EntityData();
			Entity eDocumentCreate = new Entity(EntityType.DocumentCreate.getValue());
			Entity eCustomer = new Entity(EntityType.Customer.getValue());
			eData.setValue(eDocumentCreate, "DocumentCreate", new String[]{Integer.toString(DocumentType.Wz.getValue()), WaproDictionary.DocTypeKWz});
			eData.setValue(eCustomer, "CustomerId", previousCustomerId);
			eData.setValue(eDocumentCreate, "RelatedDocumentsList", warehouseDocumentsList);
			eData.setValue(eDocumentCreate, "OnlyHeader", true);

			try {
				StringBuffer errorMessage = new StringBuffer();
				boolean canCreateDocument  = DocumentAccess.canCreateNewDocument(DocumentType.Wz.getValue(), errorMessage);
				if(canCreateDocument){
					// The package is stored under the DocumentEdit key before that window is
					// started.
					app.addContainerData(WindowType.DocumentEdit.getValue(), eData);
					app.startActivity(WindowType.DocumentEdit);
				}else{
					String msg = errorMessage.toString();
					showToast(msg);
				}
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}

			// _isDataChanged is set to 1 whether the editor opened, access was refused, or an
			// exception was handled.
			this._isDataChanged = 1;
		}
	}

	/**
	 * Same as createWZDocument, with the PZ type number and code.
	 */
	private void createPZDocument(List<Document> warehouseDocumentsList, Integer previousCustomerId) {
		if (warehouseDocumentsList.size() > 0) {
			WaproMobileApplication app = (WaproMobileApplication) getApplication();
			EntityData eData = new EntityData();
			Entity eDocumentCreate = new Entity(EntityType.DocumentCreate.getValue());
			Entity eCustomer = new Entity(EntityType.Customer.getValue());
			eData.setValue(eDocumentCreate, "DocumentCreate", new String[]{Integer.toString(DocumentType.PZ.getValue()), WaproDictionary.DocTypePZ});
			eData.setValue(eCustomer, "CustomerId", previousCustomerId);
			eData.setValue(eDocumentCreate, "RelatedDocumentsList", warehouseDocumentsList);
			eData.setValue(eDocumentCreate, "OnlyHeader", true);

			try {
				StringBuffer errorMessage = new StringBuffer();
				boolean canCreateDocument  = DocumentAccess.canCreateNewDocument(DocumentType.PZ.getValue(), errorMessage);
				if(canCreateDocument){
					app.addContainerData(WindowType.DocumentEdit.getValue(), eData);
					app.startActivity(WindowType.DocumentEdit);
				}else{
					String msg = errorMessage.toString();
					showToast(msg);
				}
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}

			this._isDataChanged = 1;
		}
	}

	/**
	 * Same pattern for RW. The isEmpty guard is equivalent to the size check in the WZ and PZ
	 * methods.
	 */
	private void createRWDocument(List<Document> warehouseDocumentsList, Integer previousCustomerId) {
		if (!warehouseDocumentsList.isEmpty()) {
			WaproMobileApplication app = (WaproMobileApplication) getApplication();
			EntityData eData = new EntityData();
			Entity eDocumentCreate = new Entity(EntityType.DocumentCreate.getValue());
			Entity eCustomer = new Entity(EntityType.Customer.getValue());
			eData.setValue(eDocumentCreate, "DocumentCreate", new String[]{Integer.toString(DocumentType.RW.getValue()), WaproDictionary.DocTypeRW});
			eData.setValue(eCustomer, "CustomerId", previousCustomerId);
			eData.setValue(eDocumentCreate, "RelatedDocumentsList", warehouseDocumentsList);
			eData.setValue(eDocumentCreate, "OnlyHeader", true);

			try {
				StringBuffer errorMessage = new StringBuffer();
				boolean canCreateDocument = DocumentAccess.canCreateNewDocument(DocumentType.RW.getValue(), errorMessage);
				if (canCreateDocument) {
					app.addContainerData(WindowType.DocumentEdit.getValue(), eData);
					app.startActivity(WindowType.DocumentEdit);
				} else {
					String msg = errorMessage.toString();
					showToast(msg);
				}
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}

			this._isDataChanged = 1;
		}
	}

	/**
	 * Same pattern for MW, except that OnlyHeader is false.
	 */
	private void createMWDocument(List<Document> warehouseDocumentsList, Integer previousCustomerId) {
		if (!warehouseDocumentsList.isEmpty()) {
			WaproMobileApplication app = (WaproMobileApplication) getApplication();
			EntityData eData = new EntityData();
			Entity eDocumentCreate = new Entity(EntityType.DocumentCreate.getValue());
			Entity eCustomer = new Entity(EntityType.Customer.getValue());
			eData.setValue(eDocumentCreate, "DocumentCreate", new String[]{Integer.toString(DocumentType.Mw.getValue()), WaproDictionary.DocTypeKWm});
			eData.setValue(eCustomer, "CustomerId", previousCustomerId);
			eData.setValue(eDocumentCreate, "RelatedDocumentsList", warehouseDocumentsList);
			eData.setValue(eDocumentCreate, "OnlyHeader", false);

			try {
				StringBuffer errorMessage = new StringBuffer();
				boolean canCreateDocument  = DocumentAccess.canCreateNewDocument(DocumentType.Mw.getValue(), errorMessage);
				if(canCreateDocument){
					app.addContainerData(WindowType.DocumentEdit.getValue(), eData);
					app.startActivity(WindowType.DocumentEdit);
				}else{
					String msg = errorMessage.toString();
					showToast(msg);
				}
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}

			this._isDataChanged = 1;
		}
	}

	/**
	 * Checks warehouse documents before a trade document is built. Each document must be neither
	 * MW nor PW type, and must have status KNew, or any status when the replicated-documents
	 * parameter is on. It must also not be connected to a trade document yet and must share the
	 * first document's customer. The first failing check appends its message and stops the loop;
	 * an empty list fails with the no-documents message.
	 */
	private boolean validateWarehouseDocumentsCollection (List<Document> documents, StringBuffer errorMessage) {
		boolean isValid = false;

		if (documents.size() > 0) {
			isValid = true;
			Integer customerId = null;
			// Read once for the whole loop.
			boolean canRealizeReplicatedWarehouseDocumentsToTrade = ParameterManager.getBoolean(ParameterType.CanRealizeReplicatedWarehouseDocumentToTrade, false);

			for(Document doc: documents) {
				if (doc.getType() != DocumentType.Mw.getValue()) {
					isValid = true;
				} else {
					isValid = false;
				}
				if (!isValid) {
					errorMessage.append(getResources().getString(R.string.WDLErrorCannotCreateINvoiceDocument));
					break;
				} else {
					if (doc.getType() != DocumentType.PW.getValue()) {
						isValid = true;
					} else {
						isValid = false;
					}
					if (!isValid) {
						errorMessage.append(getResources().getString(R.string.WDLErrorCannotCreateINvoiceDocumentFromPW));
						break;
					} else {
						if (DocumentStatus.getType(doc.getStatus()) == DocumentStatus.KNew || canRealizeReplicatedWarehouseDocumentsToTrade) {
							isValid = true;
						} else {
							isValid = false;
						}
						if (!isValid) {
							errorMessage.append(getResources().getString(R.string.WDLErrorTextWrongStatus));
							break;
						} else {
							// A document already connected to a trade document fails with the
							// has-trade-document message.
							isValid = !doc.isConnectedToTradeDocument();
							if (isValid) {
								if (customerId == null) {
									customerId = doc.getCustomerId();
								} else {
									if (customerId.compareTo(doc.getCustomerId()) == 0) {
										isValid = true;
									} else {
										isValid = false;
									}
									if (!isValid) {
										errorMessage.append(getResources().getString(R.string.WDLErrorTextDifferentCustomers));
										break;
									}
								}
							} else {
								errorMessage.append(getResources().getString(R.string.WDLErrorTextHasTradeDocument));
								break;
							}
						}
					}
				}
			}
		} else {
			errorMessage.append(getResources().getString(R.string.WDLErrorTextNoDocuments));
		}

		return isValid;
	}

	/**
	 * Unlike the create methods above, this opens the container dialog window with the list of
	 * trade document types to choose from. It runs no access check, and it stores the related
	 * documents and OnlyHeader on a DocumentType entity.
	 */
	private void createTradeDocument(List<Document> warehouseDocumentsList, Integer previousCustomerId) {
		if (warehouseDocumentsList.size() > 0) {
			WaproMobileApplication app = (WaproMobileApplication) getApplication();
			EntityData eData = new EntityData();
			Entity eDocumentType = new Entity(EntityType.DocumentType.getValue());
			Entity eCustomer = new Entity(EntityType.Customer.getValue());
			eData.setValue(eDocumentType, "DocumentType", getDocumentTypeList(DocumentListType.TradeList));
			eData.setValue(eCustomer, "CustomerId", previousCustomerId);
			eData.setValue(eDocumentType, "OnlyHeader", true);
			eData.setValue(eDocumentType, "RelatedDocumentsList", warehouseDocumentsList);
			app.addContainerData(WindowType.ContainerDialog.getValue(), eData);
			app.startActivity(WindowType.ContainerDialog);
			this._isDataChanged = 1;
		}
	}	

	@Override
	public void showCard() 
	{
		// Opens only the first selected row. cardWasOpened blocks a second opening until it is
		// reset.
		List<DataRow> selectedItems = _listView.getSelectedItems();
		DocumentContextType dct = DocumentContextType.WarehouseDocument;
		try 
		{
			if(!cardWasOpened && selectedItems.size() > 0){
				DataRow dr = selectedItems.get(0);
				Integer documentId = dr.getValueAsInt("DocumentId");
				// Looked up without a context only to check editability and read-only state. The
				// read-only branch looks the document up again in the warehouse context.
				Document tmpDocument = Document.find(documentId);
				if (tmpDocument.canDocumentEdit()) {
					cardWasOpened = true;
					WaproMobileApplication app = (WaproMobileApplication) getApplication();
					EntityData eData = new EntityData();
					// A read-only document opens the card in review mode at the summary step,
					// started for a result with the DOCUMENT_SUMMARY value as request code. An
					// editable document opens the editor by id and context instead.
					if (tmpDocument.isReadOnly()) {
						Entity eDocument = new Entity(EntityType.Document.getValue());
						Document document = Document.find(documentId, dct);
						eData.addEntityElement(eDocument, document);
						eData.setValue(eDocument, "IsReview", true);
						eData.setValue(eDocument, "StepsCount", _stepsCount);
						eData.setValue(eDocument, "CurrentStepIndex", _fakeSummaryStepIndex);
						// Replication is flagged as blocked before either window starts.
						WaproMobileApplication.isReplicationBlocked().postValue(true);
						app.addContainerData(WindowType.DocumentCard.getValue(), eData);
						app.startActivityForResult(this, WindowType.DocumentCard, FakeStepType.DOCUMENT_SUMMARY.getValue());
					}
					else {
						Entity eDocument = new Entity(EntityType.DocumentEdit.getValue());
						eData.setValue(eDocument, "DocumentId", documentId);
						eData.setValue(eDocument, "DocumentContext", dct.getValue());
						WaproMobileApplication.isReplicationBlocked().postValue(true);
						app.addContainerData(WindowType.DocumentEdit.getValue(), eData);
						app.startActivity(WindowType.DocumentEdit);
						this._isDataChanged = 1;
					}
				} else {
					// When the document cannot be edited, its message is shown as a toast if there
					// is one. cardWasOpened stays false, so the user can try again.
					if (tmpDocument.getMessage().length() > 0) {
						showToast(tmpDocument.getMessage());
					}
				}
			}
		} catch (Exception ex) {
			// Cleared so that a failed opening does not block the next one.
			cardWasOpened = false;
			ExceptionHandler.handleException(ex);
		}
	}

	//endregion	


	@Override
	public CharSequence summarize() throws Exception {
		// Any link in this chain may be null. A null anywhere leaves rows null, and every total
		// stays zero.
		IDataSource ds = _listView.getDataSource();
		IData input = (ds != null)?ds.getItems():null;
		DataTable data = (input != null)?input.getData():null;
		DataRowCollection rows = (data != null)?data.getRows():null;

		DocumentType type;

		// Nine net and gross pairs, one pair per document type summed below.
		Double zNetto = new Double(0), zBrutto = new Double(0),
				rwNetto = new Double(0), rwBrutto = new Double(0),
				odbNetto = new Double(0), odbBrutto = new Double(0),
				dosNetto = new Double(0), dosBrutto = new Double(0),
				ofNetto = new Double(0), ofBrutto = new Double(0),
				pwNetto = new Double(0), pwBrutto = new Double(0),
				pzNetto = new Double(0), pzBrutto = new Double(0),
				suNetto = new Double(0), suBrutto = new Double(0),
				mwNetto = new Double(0), mwBrutto = new Double(0);

		if (rows != null) {
			// Only rows that pass the current filter are summed. A null amount counts as 0, and
			// document types not listed here are ignored. Example: two Wz rows with WorthNet 100.0
			// and null give zNetto 100.0.
			for (DataRow row : rows.filteredIterator()) {
				type = DocumentType.getType(row.getValueAsInt("Type"));
				Double worthNet = row.getValueAsDouble("WorthNet");
				Double worthGross = row.getValueAsDouble("WorthGross");
				if (type == DocumentType.Wz) {
					zNetto += (worthNet != null)?worthNet:0;
					zBrutto += (worthGross != null)?worthGross:0;
				} else if (type == DocumentType.RW) {
					rwNetto += (worthNet != null)?worthNet:0;
					rwBrutto += (worthGross != null)?worthGross:0;
				} else if (type == DocumentType.PW) {
					pwNetto += (worthNet != null)?worthNet:0;
					pwBrutto += (worthGross != null)?worthGross:0;
				} else if (type == DocumentType.PZ) {
					pzNetto += (worthNet != null)?worthNet:0;
					pzBrutto += (worthGross != null)?worthGross:0;
				} else if (type == DocumentType.Su) {
					suNetto += (worthNet != null)?worthNet:0;
					suBrutto += (worthGross != null)?worthGross:0;
				} else if (type == DocumentType.Mw) {
					mwNetto += (worthNet != null)?worthNet:0;
					mwBrutto += (worthGross != null)?worthGross:0;
				} else if (type == DocumentType.ZamowienieOdb) {
					odbNetto += (worthNet != null)?worthNet:0;
					odbBrutto += (worthGross != null)?worthGross:0;
				} else if (type == DocumentType.ZamowienieDost) {
					dosNetto += (worthNet != null)?worthNet:0;
					dosBrutto += (worthGross != null)?worthGross:0;
				} else if (type == DocumentType.Offer) {
					ofNetto += (worthNet != null)?worthNet:0;
					ofBrutto += (worthGross != null)?worthGross:0;
				}
			}
		}

		// Null is returned only outside MobileStorekeeper, and only when all eighteen totals are
		// zero.
		if (zNetto == 0 &&
				zBrutto == 0 &&
				rwNetto == 0 &&
				rwBrutto == 0 &&
				odbNetto == 0 &&
				odbBrutto == 0 &&
				dosNetto == 0 &&
				dosBrutto == 0 &&
				ofNetto == 0 &&
				ofBrutto == 0 &&
				pwNetto == 0 &&
				pwBrutto == 0 &&
				pzNetto == 0 &&
				pzBrutto == 0 &&
				(Variant.getVariant() != ApplicationVariant.MobileStorekeeper &&
						suNetto == 0 &&
						suBrutto == 0 &&
						mwNetto == 0 &&
						mwBrutto == 0)) {
			return null;
		}

		// Each non-zero group adds a bold header, then a normal-style block of two indented lines
		// (net, then gross) formatted with the "C" pattern, then a blank line.
		SpannableStringBuilder builder = new SpannableStringBuilder();

		if (zNetto != 0 || zBrutto != 0) {
			SpannableString header = new SpannableString(getResources().getString(R.string.WydaniezewnętrzneD));
			header.setSpan(new StyleSpan(Typeface.BOLD), 0, header.length(), 0);
			builder.append(header);

			// The groups up to PZ use the literal labels "netto", "brutto" and "zł". The order and
			// offer groups further down take their labels from resources.
			String statGrupString = String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s",
					"netto",
					ValueFormatter.getStringValue(zNetto, "C"),
					"zł",
					"brutto",
					ValueFormatter.getStringValue(zBrutto, "C"),
					"zł") + "\n\n";
			SpannableString textString = new SpannableString(statGrupString);					
			textString.setSpan(new StyleSpan(Typeface.NORMAL), 0, textString.length(), 0);
			builder.append(textString);
		}

		// The Su group is left out for MobileStorekeeper even when its totals are non-zero.
		if (Variant.getVariant() != ApplicationVariant.MobileStorekeeper && (suNetto != 0 || suBrutto != 0)) {
			SpannableString header = new SpannableString(getResources().getString(R.string.sellUslug));
			header.setSpan(new StyleSpan(Typeface.BOLD), 0, header.length(), 0);
			builder.append(header);

			String statGrupString = String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s",
					"netto",
					ValueFormatter.getStringValue(suNetto, "C"),
					"zł",
					"brutto",
					ValueFormatter.getStringValue(suBrutto, "C"),
					"zł") + "\n\n";
			SpannableString textString = new SpannableString(statGrupString);
			textString.setSpan(new StyleSpan(Typeface.NORMAL), 0, textString.length(), 0);
			builder.append(textString);
		}

		if (mwNetto != 0 || mwBrutto != 0) {
			SpannableString header = new SpannableString(getResources().getString(R.string.magWydal));
			header.setSpan(new StyleSpan(Typeface.BOLD), 0, header.length(), 0);
			builder.append(header);

			String statGrupString = String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s",
					"netto",
					ValueFormatter.getStringValue(mwNetto, "C"),
					"zł",
					"brutto",
					ValueFormatter.getStringValue(mwBrutto, "C"),
					"zł") + "\n\n";
			SpannableString textString = new SpannableString(statGrupString);
			textString.setSpan(new StyleSpan(Typeface.NORMAL), 0, textString.length(), 0);
			builder.append(textString);
		}

		if (rwNetto != 0 || rwBrutto != 0) {
			SpannableString header = new SpannableString(getResources().getString(R.string.rozchodWewn));
			header.setSpan(new StyleSpan(Typeface.BOLD), 0, header.length(), 0);
			builder.append(header);

			String statGrupString = String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s",
					"netto",
					ValueFormatter.getStringValue(rwNetto, "C"),
					"zł",
					"brutto",
					ValueFormatter.getStringValue(rwBrutto, "C"),
					"zł") + "\n\n";
			SpannableString textString = new SpannableString(statGrupString);
			textString.setSpan(new StyleSpan(Typeface.NORMAL), 0, textString.length(), 0);
			builder.append(textString);
		}

		if (pwNetto != 0 || pwBrutto != 0) {
			SpannableString header = new SpannableString(getResources().getString(R.string.przychWewn));
			header.setSpan(new StyleSpan(Typeface.BOLD), 0, header.length(), 0);
			builder.append(header);

			String statGrupString = String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s",
					"netto",
					ValueFormatter.getStringValue(pwNetto, "C"),
					"zł",
					"brutto",
					ValueFormatter.getStringValue(pwBrutto, "C"),
					"zł") + "\n\n";
			SpannableString textString = new SpannableString(statGrupString);
			textString.setSpan(new StyleSpan(Typeface.NORMAL), 0, textString.length(), 0);
			builder.append(textString);
		}

		if (pzNetto != 0 || pzBrutto != 0) {
			SpannableString header = new SpannableString(getResources().getString(R.string.przyjZewn));
			header.setSpan(new StyleSpan(Typeface.BOLD), 0, header.length(), 0);
			builder.append(header);

			String statGrupString = String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s",
					"netto",
					ValueFormatter.getStringValue(pzNetto, "C"),
					"zł",
					"brutto",
					ValueFormatter.getStringValue(pzBrutto, "C"),
					"zł") + "\n\n";
			SpannableString textString = new SpannableString(statGrupString);
			textString.setSpan(new StyleSpan(Typeface.NORMAL), 0, textString.length(), 0);
			builder.append(textString);
		}

		if (odbNetto != 0 || odbBrutto != 0) {
			SpannableString header = new SpannableString(getResources().getString(R.string.fromRecipientsText));
			header.setSpan(new StyleSpan(Typeface.BOLD), 0, header.length(), 0);
			builder.append(header);

			String statGrupString = String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s",
					getResources().getString(R.string.strNetto),
					ValueFormatter.getStringValue(odbNetto, "C"),
					getResources().getString(R.string.CurrencyLabel),
					getResources().getString(R.string.strBrutto),
					ValueFormatter.getStringValue(odbBrutto, "C"),
					getResources().getString(R.string.CurrencyLabel)) + "\n\n";
			SpannableString textString = new SpannableString(statGrupString);
			textString.setSpan(new StyleSpan(Typeface.NORMAL), 0, textString.length(), 0);
			builder.append(textString);
		}

		if (dosNetto != 0 || dosBrutto != 0) {
			SpannableString header = new SpannableString(getResources().getString(R.string.toDealersText));
			header.setSpan(new StyleSpan(Typeface.BOLD), 0, header.length(), 0);
			builder.append(header);

			String statGrupString = String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s",
					getResources().getString(R.string.strNetto),
					ValueFormatter.getStringValue(dosNetto, "C"),
					getResources().getString(R.string.CurrencyLabel),
					getResources().getString(R.string.strBrutto),
					ValueFormatter.getStringValue(dosBrutto, "C"),
					getResources().getString(R.string.CurrencyLabel)) + "\n\n";
			SpannableString textString = new SpannableString(statGrupString);
			textString.setSpan(new StyleSpan(Typeface.NORMAL), 0, textString.length(), 0);
			builder.append(textString);
		}

		if (ofNetto != 0 || ofBrutto != 0) {
			SpannableString header = new SpannableString(getResources().getString(R.string.OffersD));
			header.setSpan(new StyleSpan(Typeface.BOLD), 0, header.length(), 0);
			builder.append(header);

			// The offers group is last and adds no trailing blank line.
			String statGrupString = String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s",
					getResources().getString(R.string.strNetto),
					ValueFormatter.getStringValue(ofNetto, "C"),
					getResources().getString(R.string.CurrencyLabel),
					getResources().getString(R.string.strBrutto),
					ValueFormatter.getStringValue(ofBrutto, "C"),
					getResources().getString(R.string.CurrencyLabel));
			SpannableString textString = new SpannableString(statGrupString);
			textString.setSpan(new StyleSpan(Typeface.NORMAL), 0, textString.length(), 0);
			builder.append(textString);
		}

		return builder;
	}

	/**
	 * The SQL text is built only from enum getValue numbers. The RemoteDelFlag=0 condition limits
	 * the update to rows not yet marked, so running it again leaves already marked rows as they
	 * are.
	 */
	@Override
	protected String PrepareSrvDocDelQuery(SrvDocDelMode delForced) {
		// Mark approved and KSeF-related warehouse documents (WZ, Su, RW, PW, REM, MW) for remote deletion
		return "UPDATE dbo_Document SET RemoteDelFlag=1 WHERE Status in (" + DocumentStatus.KApproved.getValue() + ", " +
				DocumentStatus.KConfirmedInKSeF.getValue() + ", " + DocumentStatus.KSentToKSeF.getValue() + ", " +
				DocumentStatus.KErrorInKSeF.getValue() + ") AND " + "RemoteDelFlag=0 AND Type IN (" + DocumentType.Wz.getValue() +
				", " + DocumentType.Su.getValue() + ", " + DocumentType.RW.getValue() + ", " + DocumentType.PW.getValue() + ", " +
				DocumentType.REM.getValue() + ", " + DocumentType.Mw.getValue() + ")";
	}
}
