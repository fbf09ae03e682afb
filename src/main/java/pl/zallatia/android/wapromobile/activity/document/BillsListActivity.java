/*
 * Shows a customer's bills in two tab pages, receivables and liabilities, each holding its own
 * MultiRowList, above a bottom info panel of totals. onCreate reads the customer id from the
 * application's container data and builds the shared column set. It then lays out the tabs and the
 * panel. Selecting a tab calls fillPage: the first visit to a page initializes its list (data
 * source, sort by IssueDate descending, filter Paid equal to "0"), and later visits only refresh
 * it. A multi-selection flag is kept per page, and the sum of the selected rows' WorthToPay feeds
 * the first panel line. The add-account menu item checks access, loads a Bill for each selected
 * row, rejects empty or paid selections and opens FinDocumentEdit. On return, onResume reloads the
 * list and every total.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.BackgroundFactory;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.Events.OnValueChanged;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.List.ListType;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.MultiRowList.Sort.SortParameters;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;
import ZallaTia.Controls.VerticalSpacer;
import ZallaTia.Data.DataRow;
import ZallaTia.DataSource.DataSource;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.Bill;
import pl.zallatia.android.wapromobile.entity.document.BillBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.DataSourceProvider;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.query.RepositoryInfoFactory;
import pl.zallatia.android.wapromobile.utils.BinaryService;

/**
 * State shared by the handlers: the current page and its list, the per-page selection flags, the
 * customer id and the value labels that refreshInfoPanelValue rewrites.
 */
public class BillsListActivity extends BaseActivity {

	/**
	 * Page keys are passed to Tab.addPage and read back by getCurrentPage through isTabSelected,
	 * so the two uses must stay equal.
	 */
	final private String PageReceivablesName = "RECEIVABLES"; //$NON-NLS-1$
	final private String PageLiabilitiesName = "LIABILITIES"; //$NON-NLS-1$

	/**
	 * Styling used only for the three bold caption labels of the info panel.
	 */
	private static final float LabelFontSize = 13f;
	private static final Integer LabelTextColor = Color.BLACK;

	/**
	 * Given both to the info panel's wrapper as its view id and to the Tab, whose layout rule
	 * places it ABOVE that id; changing one side without the other breaks the layout.
	 */
	private static final int _INFOS_ID = 1;

	private Tab _tab;
	private MenuItem _addAccountMenuItem;

	/**
	 * Stay null until createView builds the info panel, which is why refreshInfoPanelValue checks
	 * each one before writing.
	 */
	private Label firstLabelValue = null;
	private Label second1LabelValue = null;
	private Label second2LabelValue = null;
	private Label third1LabelValue = null;
	private Label third2LabelValue = null;

	/**
	 * Loaded lazily by initializeListMenuItems and then reused for the second list.
	 */
	private Drawable FilterIcon = null;
	private Drawable SortIcon = null;
	private Drawable SearchIcon = null;

	/**
	 * Icons of the selection-mode menu item; handleGetName shows LeaveSelectedMode in multi mode
	 * and SetSelectedMode in single mode.
	 */
	private Drawable SetSelectedMode = null;
	private Drawable LeaveSelectedMode = null;

	/**
	 * List of the page last passed to fillPage; null until the first fillPage, and read by
	 * totalSelected, the click handlers, prepareBillsCollection and reloadList.
	 */
	private MultiRowList _currentListView = null;

	private MenuItem _selectionModeItem = null;

	/**
	 * Pages whose list has already been initialized, so fillPage builds each data source once and
	 * only refreshes afterwards.
	 */
	private ArrayList<PageType> _pagesFilled = new ArrayList<PageType>();
	/**
	 * Multi-selection flag per page; onCreate stores true for both, and toggling one page leaves
	 * the other unchanged.
	 */
	private Map<PageType, Boolean> _pageMultiSelection = new HashMap<PageType, Boolean>();

	private PageType _currentPageType;
	private boolean _currentMultiSelectionMode = false;
	/**
	 * Stays null when the container data carries no CustomerId; it is still passed to the list
	 * context and to the BillBL totals.
	 */
	private Integer _customerId = null;
	private ColumnsData _columnsData = null;
	private Drawable icoAccount;
	/**
	 * Set after FinDocumentEdit is started; onResume clears it once it has reloaded the list and
	 * recomputed the totals.
	 */
	private boolean _isDataChanged;

	/**
	 * Filled in preapareTabPages with one list per PageType.
	 */
	private Map<PageType, MultiRowList> _lists = new HashMap<PageType, MultiRowList>();

	/**
	 * A missing map entry counts as false. The method also copies the result into
	 * _currentMultiSelectionMode, so calling it re-syncs that field with the current page.
	 */
	public boolean isMultiSelectionMode() {
		Boolean multiSelectionMode = _pageMultiSelection.get(_currentPageType);
		if (multiSelectionMode != null && multiSelectionMode == true)
			_currentMultiSelectionMode = true;
		else
			_currentMultiSelectionMode = false;
		return _currentMultiSelectionMode;
	}

	/**
	 * Stores the flag under the current page only, so _currentPageType must point at the page
	 * being toggled.
	 */
	public void setMultiSelectionMode(boolean value) {
		_currentMultiSelectionMode = value;
		_pageMultiSelection.put(_currentPageType, value);
	}

	/**
	 * onClick cannot throw checked exceptions, so failures of the toggle go to ExceptionHandler.
	 */
	private View.OnClickListener _selectionModeItemClick = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				handleSelectionMode();

			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};

	/**
	 * Passed to the selection-mode item through setOnGetName; it refreshes the item's name and
	 * icon and the add-account item's visibility via handleGetName.
	 */
	protected OnValueChanged _onGetName = new OnValueChanged() {
		@Override
		public void valueChanged() {
			handleGetName();
		}
	};

	/**
	 * getCurrentPage returns null when neither known tab is selected, and then nothing is filled.
	 */
	private OnSelectedChanged _selectedTabChanged = new OnSelectedChanged() {
		@Override
		public void selectedChanged() throws Exception {
			PageType currentPageType = getCurrentPage();
			if (currentPageType != null)
				fillPage(currentPageType);
		}
	};

	public BillsListActivity() {
		super();
	}

	/**
	 * The per-page flags and _currentPageType are set before createView because
	 * addAccountMenuItem, reached from there, reads isMultiSelectionMode for the current page.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDisplayHomeAsUpEnabled(true);

		_pageMultiSelection.put(PageType.RECEIVABLES_PAGE, true);
		_pageMultiSelection.put(PageType.LIABILITIES_PAGE, true);

		_currentPageType = PageType.RECEIVABLES_PAGE;
		_currentMultiSelectionMode = true;

		_isDataChanged = false;

		// Container data registered under the Bills window type; it may be null, and then
		// _customerId keeps its null value.
		EntityData contextData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.Bills.getValue());

		if (contextData != null) {
			Entity entityCustomerId = new Entity(EntityType.DocumentList.getValue());
			// CustomerId is read only when it is present for the DocumentList entity. A
			// LibraryException is handled and leaves _customerId null.
			if (contextData.isEntityValueFromDataCollection("CustomerId", entityCustomerId)) {
				try {
					_customerId = (Integer) contextData.getValue(entityCustomerId, "CustomerId");
				} catch (LibraryException e) {
					ExceptionHandler.handleException(e);
				}
			}
		}

		try {
			Resources resources = getResources();
			String dirName = resources.getString(R.string.BillstListTitle);
			setWindowTitle(dirName);

			// Columns are built once here and shared by both lists; this must run before any
			// fillPage calls initializeList.
			ColumnsDataFactory columnsDataFactory = new ColumnsDataFactory();
			columnsDataFactory.createColumnsData(RepositoryType.BillsList);
			_columnsData = columnsDataFactory.getColumnsData();

			// The view has to exist before the refresh so the value labels are non-null. The first
			// line shows zero here because no list is current yet.
			createView();
			refreshInfoPanelValue(true, true);
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * The tab is added first and the info panel second; the tab's ABOVE rule, keyed by _INFOS_ID,
	 * keeps the lists from overlapping the panel.
	 */
	private void createView() throws Exception {

		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		layout.addView(preapareTabPages());
		layout.addView(createInfoPanel());

		setContentView(layout);
	}

	/**
	 * Rows in order: selected total, a spacer, the receivables totals and the liabilities totals.
	 * They are wrapped in a LinearLayout pinned to the parent's bottom and centred, carrying the
	 * _INFOS_ID id.
	 */
	private View createInfoPanel() throws Exception {

		Panel mainPanel = new Panel(this);
		mainPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mainPanel.setOrientation(Panel.VERTICAL);
		Drawable background = BackgroundFactory.createBackgroundDrawable(this, BackgroundStyle.GradientBrightBackground, 0);
		mainPanel.setBackground(background);

		Panel firstLine = createFirstLineInfoPanel();
		mainPanel.addControl(firstLine, new ControlLayoutInfo(0, null));

		VerticalSpacer spacer = new VerticalSpacer(this);
		mainPanel.addControl(spacer, new ControlLayoutInfo(1, null));

		Panel secondLine = createSecondLineInfoPanel();
		mainPanel.addControl(secondLine, new ControlLayoutInfo(2, null));

		Panel thirdLine = createThirdLineInfoPanel();
		mainPanel.addControl(thirdLine, new ControlLayoutInfo(3, null));

		LinearLayout linearLayout = new LinearLayout(this);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		linearLayout.setLayoutParams(layoutParams);
		// Scaled top padding of 5 units separates the panel from the tab area above it.
		linearLayout.setPadding(0, DisplayMeasure.getInstance().scalePixelLength(5), 0, 0);
		linearLayout.setId(_INFOS_ID);

		linearLayout.addView(mainPanel);

		return linearLayout;

	}

	/**
	 * Result is the ValueFormatter output for format "C", one space, then "zł".
	 */
	private String prepareValueWithCurrencyValue(BigDecimal value) throws Exception {
		return String.format("%s %s", ValueFormatter.getStringValue(value, "C"), "zł");
	}

	/**
	 * Caption weight 0.34 plus two value weights of 0.33 fills the row (sum 1.0). The blue and red
	 * labels receive elements 0 and 1 of BillBL.totalLiabilities.
	 */
	private Panel createThirdLineInfoPanel() throws Exception {
		Panel thirdLine = new Panel(this);
		thirdLine.setOrientation(LinearLayout.HORIZONTAL);
		thirdLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		thirdLine.setPadding(0, 0, DisplayMeasure.getInstance().scalePixelLength(5), DisplayMeasure.getInstance().scalePixelLength(5));
		thirdLine.setGravity(Gravity.BOTTOM);

		Label labelInfoText = new Label(this);
		labelInfoText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.34f));
		labelInfoText.setPadding(DisplayMeasure.getInstance().scalePixelLength(5), 0, DisplayMeasure.getInstance().scalePixelLength(5), 0);
		labelInfoText.setTextColor(LabelTextColor);
		labelInfoText.setGravity(Gravity.START);
		labelInfoText.setTextSize(LabelFontSize);

		String value = getResources().getString(R.string.InfoThirdLineText);
		SpannableString spannableString = new SpannableString(value);
		StyleSpan bold = new StyleSpan(Typeface.BOLD);
		// The bold span covers the whole caption, from index 0 to its length.
		spannableString.setSpan(bold, 0, spannableString.length(), 0);

		labelInfoText.setText(spannableString);
		labelInfoText.setBackgroundDrawable(null);

		// Kept in a field so refreshInfoPanelValue can rewrite it when the liabilities totals are
		// refreshed.
		third1LabelValue = new Label(this);
		third1LabelValue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.33f));
		third1LabelValue.setGravity(Gravity.END);
		third1LabelValue.setBackgroundDrawable(null);
		third1LabelValue.setTextColor(Color.rgb(68, 112, 161));

		third2LabelValue = new Label(this);
		third2LabelValue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.33f));
		third2LabelValue.setGravity(Gravity.END);
		third2LabelValue.setBackgroundDrawable(null);
		third2LabelValue.setTextColor(Color.RED);

		thirdLine.addControl(labelInfoText, new ControlLayoutInfo(0, null));
		thirdLine.addControl(third1LabelValue, new ControlLayoutInfo(1, null));
		thirdLine.addControl(third2LabelValue, new ControlLayoutInfo(2, null));

		return thirdLine;
	}

	/**
	 * Same weighting as the third line (0.34 / 0.33 / 0.33). The values come from elements 0 and 1
	 * of BillBL.totalReceivables.
	 */
	private Panel createSecondLineInfoPanel() throws Exception {
		Panel secondLine = new Panel(this);
		secondLine.setOrientation(LinearLayout.HORIZONTAL);
		secondLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		secondLine.setPadding(0, DisplayMeasure.getInstance().scalePixelLength(5), DisplayMeasure.getInstance().scalePixelLength(5), DisplayMeasure.getInstance()
				.scalePixelLength(5));
		secondLine.setGravity(Gravity.BOTTOM);

		Label labelInfoText = new Label(this);
		labelInfoText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.34f));
		labelInfoText.setPadding(DisplayMeasure.getInstance().scalePixelLength(5), 0, DisplayMeasure.getInstance().scalePixelLength(5), 0);
		labelInfoText.setTextColor(LabelTextColor);
		labelInfoText.setGravity(Gravity.START);
		labelInfoText.setTextSize(LabelFontSize);
		String value = getResources().getString(R.string.InfoSecondLineText);
		SpannableString spannableString = new SpannableString(value);
		StyleSpan bold = new StyleSpan(Typeface.BOLD);
		spannableString.setSpan(bold, 0, spannableString.length(), 0);
		labelInfoText.setText(spannableString);
		labelInfoText.setBackgroundDrawable(null);

		second1LabelValue = new Label(this);
		second1LabelValue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.33f));
		second1LabelValue.setGravity(Gravity.END);
		second1LabelValue.setBackgroundDrawable(null);
		second1LabelValue.setTextColor(Color.rgb(68, 112, 161));

		second2LabelValue = new Label(this);
		second2LabelValue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.33f));
		second2LabelValue.setGravity(Gravity.END);
		second2LabelValue.setBackgroundDrawable(null);
		second2LabelValue.setTextColor(Color.RED);

		secondLine.addControl(labelInfoText, new ControlLayoutInfo(0, null));
		secondLine.addControl(second1LabelValue, new ControlLayoutInfo(1, null));
		secondLine.addControl(second2LabelValue, new ControlLayoutInfo(2, null));

		return secondLine;
	}

	/**
	 * Two columns only, caption 0.35 and value 0.65, for the single total of the selected rows.
	 */
	private Panel createFirstLineInfoPanel() throws Exception {
		Panel firstLine = new Panel(this);
		firstLine.setOrientation(LinearLayout.HORIZONTAL);
		firstLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		firstLine.setPadding(0, DisplayMeasure.getInstance().scalePixelLength(5), DisplayMeasure.getInstance().scalePixelLength(5), DisplayMeasure.getInstance()
				.scalePixelLength(5));
		firstLine.setGravity(Gravity.BOTTOM);

		Label labelInfoText = new Label(this);
		labelInfoText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.35f));
		labelInfoText.setPadding(DisplayMeasure.getInstance().scalePixelLength(5), 0, DisplayMeasure.getInstance().scalePixelLength(5), 0);
		labelInfoText.setTextColor(LabelTextColor);
		labelInfoText.setGravity(Gravity.START);
		labelInfoText.setTextSize(LabelFontSize);
		String value = getResources().getString(R.string.InfoFirstLineText);
		SpannableString spannableString = new SpannableString(value);
		StyleSpan bold = new StyleSpan(Typeface.BOLD);
		spannableString.setSpan(bold, 0, spannableString.length(), 0);
		labelInfoText.setText(spannableString);
		labelInfoText.setBackgroundDrawable(null);

		firstLabelValue = new Label(this);
		firstLabelValue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.65f));
		firstLabelValue.setTextColor(Color.BLACK);
		firstLabelValue.setGravity(Gravity.END);
		firstLabelValue.setBackgroundDrawable(null);

		firstLine.addControl(labelInfoText, new ControlLayoutInfo(0, null));
		firstLine.addControl(firstLabelValue, new ControlLayoutInfo(1, null));

		return firstLine;
	}

	/**
	 * The first line is recomputed on every call. The flags choose whether the receivables (second
	 * line) and liabilities (third line) totals are queried again. Selection changes pass (false,
	 * false), while startup and a return with changed data pass (true, true).
	 */
	private void refreshInfoPanelValue(boolean refreshCustomerPositionValues, boolean refreshDeliveryPositionValues) throws Exception {
		if (firstLabelValue != null) {
			// Built from the double sum, so e.g. selected WorthToPay values 10.0 and 20.5 give
			// 30.5 before formatting.
			BigDecimal value = new BigDecimal(totalSelected());
			SpannableString spannableString = new SpannableString(prepareValueWithCurrencyValue(value));
			StyleSpan bold = new StyleSpan(Typeface.BOLD);
			spannableString.setSpan(bold, 0, spannableString.length(), 0);

			firstLabelValue.setText(spannableString);
		}
		if (refreshCustomerPositionValues) {
			// Queried even if the labels are null; element 0 goes to the blue label and element 1
			// to the red one, so the array needs at least two entries.
			BigDecimal[] values = BillBL.totalReceivables(_customerId);
			if (second1LabelValue != null) {
				SpannableString spannableString = new SpannableString(prepareValueWithCurrencyValue(values[0]));
				StyleSpan bold = new StyleSpan(Typeface.BOLD);
				spannableString.setSpan(bold, 0, spannableString.length(), 0);

				second1LabelValue.setText(spannableString);
			}
			if (second2LabelValue != null) {
				SpannableString spannableString = new SpannableString(prepareValueWithCurrencyValue(values[1]));
				StyleSpan bold = new StyleSpan(Typeface.BOLD);
				spannableString.setSpan(bold, 0, spannableString.length(), 0);

				second2LabelValue.setText(spannableString);
			}
		}

		if (refreshDeliveryPositionValues) {
			// Same handling as the receivables branch, using the liabilities totals for the third
			// line.
			BigDecimal[] values = BillBL.totalLiabilities(_customerId);
			if (third1LabelValue != null) {
				SpannableString spannableString = new SpannableString(prepareValueWithCurrencyValue(values[0]));
				StyleSpan bold = new StyleSpan(Typeface.BOLD);
				spannableString.setSpan(bold, 0, spannableString.length(), 0);

				third1LabelValue.setText(spannableString);
			}
			if (third2LabelValue != null) {
				SpannableString spannableString = new SpannableString(prepareValueWithCurrencyValue(values[1]));
				StyleSpan bold = new StyleSpan(Typeface.BOLD);
				spannableString.setSpan(bold, 0, spannableString.length(), 0);

				third2LabelValue.setText(spannableString);
			}
		}
	}

	/**
	 * Sums WorthToPay over the current list's selected rows. It returns 0 when no page has been
	 * filled yet or nothing is selected.
	 */
	private double totalSelected() throws NumberFormatException, LibraryException {
		double total = 0;

		if (_currentListView != null) {
			for (DataRow row : _currentListView.getSelectedItems())
				total += row.getValueAsDouble("WorthToPay");
		}

		return total;
	}

	/**
	 * The checkbox mode follows the current page's flag. If reading primary keys fails, keyColumns
	 * stays null and the data source is still built. Icons are loaded before they are assigned,
	 * and columns are added before the data source.
	 */
	public void initializeList(MultiRowList listView, RepositoryIdentity repositoryIdentity, int repositorySource, ColumnsData columnsData,
			EntityData contextData) {
		listView.setMultiChoiceCheckBoxEnabled(isMultiSelectionMode(), false);
		List<String> keyColumns = null;

		RepositoryInfoFactory repositoryInfoFactory = new RepositoryInfoFactory();

		try {
			keyColumns = repositoryInfoFactory.getPrimaryKeys(repositoryIdentity);
		} catch (LibraryException e) {
			ExceptionHandler.handleException(e);
		}

		DataSourceProvider dataSourceProvider = new DataSourceProvider();
		// repositorySource is passed through unchanged; fillPage supplies 1.
		DataSource dataSource = new DataSource(repositoryIdentity, repositorySource, dataSourceProvider, keyColumns, null);

		// Must run before the setters below so the icons are non-null on first use.
		initializeListMenuItems();
		listView.setFilterIcon(FilterIcon);
		listView.setSortIcon(SortIcon);
		listView.setSearchIcon(SearchIcon);
		listView.showHeader(true);
		try {
			listView.addColumnCollection(columnsData);
			listView.setDataSource(dataSource);
			listView.refresh(contextData);
			// Sorting and filtering come after refresh so they apply to the loaded rows. Their
			// errors are handled inside sort and filter, so the filter still runs if the sort
			// fails.
			sort(listView, "IssueDate", SortDirection.Descending);
			filter(listView, "Paid", FilterOperation.IsEqualTo, "0");
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * Requires both menu items, which preapareTabPages creates. The add-account item is visible
	 * only in multi mode, matching the rule that documents are built from a multi-row selection.
	 */
	protected void handleGetName() {
		String name = "";
		Drawable image;
		if (isMultiSelectionMode()) {
			name = getResources().getString(R.string.MultiSelectionMode);
			image = LeaveSelectedMode;
		} else {
			name = getResources().getString(R.string.SingleSelectionMode);
			image = SetSelectedMode;
		}
		_selectionModeItem.setName(name);
		_selectionModeItem.setImage(image);
		_addAccountMenuItem.setVisible(isMultiSelectionMode());
	}

	/**
	 * Flips the current page's flag and clears the selection list. It updates the checkboxes,
	 * redraws, then recomputes the first line from the selected items. It needs a filled page,
	 * since it dereferences _currentListView.
	 */
	public void handleSelectionMode() throws Exception {
		setMultiSelectionMode(!isMultiSelectionMode());
		_currentListView.getSelectedItems().clear();
		_currentListView.setMultiChoiceCheckBoxEnabled(isMultiSelectionMode(), false);
		_currentListView.refreshAdapter(true, true);
		refreshInfoPanelValue(false, false);
	}

	/**
	 * Adds nothing when view is false. The item starts with the MultiSelectionMode text and
	 * SetSelectedMode icon until handleGetName updates them. Layout index 11 sets its place among
	 * the tab's controls.
	 */
	public void enabledMultiSelection(boolean view) throws Exception {
		if (view) {
			SetSelectedMode = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_check_on, null);
			LeaveSelectedMode = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_check_off, null);

			_selectionModeItem = new MenuItem();

			_selectionModeItem.setName(getResources().getString(R.string.MultiSelectionMode));
			_selectionModeItem.setImage(SetSelectedMode);
			_selectionModeItem.setOnClickListener(_selectionModeItemClick);
			_selectionModeItem.setOnGetName(_onGetName);
			_tab.addControl(_selectionModeItem, new ControlLayoutInfo(11, LinearLayout.VERTICAL));
		}
	}

	/**
	 * The menu items are created before the pages, and addAccountMenuItem needs _tab to exist.
	 * Each page wraps its own MultiRowList in a LinearLayout and registers it in _lists, and both
	 * lists share itemClicked.
	 */
	private Tab preapareTabPages() throws Exception {
		_tab = new Tab(this, _INFOS_ID);
		_tab.addOnSelectedChanged(_selectedTabChanged);

		_tab.setTabsStyle(TabsStyle.Normal);

		RelativeLayout.LayoutParams tabLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		tabLayoutParams.addRule(RelativeLayout.ABOVE, _INFOS_ID);
		_tab.setLayoutParams(tabLayoutParams);
		_tab.setTabPageWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		_tab.setHorizontalScrollBarEnabled(false);

		// Creates the selection-mode icons and menu item on the tab.
		enabledMultiSelection(true);

		addAccountMenuItem();

		TabPage tabPageReceivables = new TabPage(this);
		tabPageReceivables.setTitle(getResources().getString(R.string.BillstListTitle));
		// The indicators reuse the captions of the second and third info lines, so each tab and
		// its totals row carry the same label.
		tabPageReceivables.setIndicator(getResources().getString(R.string.InfoSecondLineText));
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		MultiRowList listView = new MultiRowList(this, BinaryService.getInstance(), ListType.Normal, false);
		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		listView.setOnItemClicked(itemClicked);

		_lists.put(PageType.RECEIVABLES_PAGE, listView);

		linearLayout.addView(listView);
		tabPageReceivables.addView(linearLayout);

		TabPage tabPageDeliveries = new TabPage(this);
		tabPageDeliveries.setIndicator(getResources().getString(R.string.InfoThirdLineText));
		LinearLayout linearLayout2 = new LinearLayout(this);
		linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		MultiRowList listView2 = new MultiRowList(this, BinaryService.getInstance(), ListType.Normal, false);
		listView2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		listView2.setOnItemClicked(itemClicked);
		_lists.put(PageType.LIABILITIES_PAGE, listView2);
		linearLayout2.addView(listView2);
		tabPageDeliveries.addView(linearLayout2);

		try {
			// Pages are registered under the names getCurrentPage later tests; a failure is
			// handled and the tab is still returned.
			_tab.addPage(PageReceivablesName, tabPageReceivables);
			_tab.addPage(PageLiabilitiesName, tabPageDeliveries);
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}

		return _tab;

	}

	/**
	 * Acts only in multi mode: the row's check state changes the selection, so the adapter is
	 * redrawn and the first-line total recomputed. In single mode a click does nothing here.
	 */
	private OnItemClicked itemClicked = new OnItemClicked() {

		@Override
		public void itemClicked(int position) throws Exception {
			if (isMultiSelectionMode()) {
				_currentListView.refreshAdapter();
				refreshInfoPanelValue(false, false);
			}
		}
	};

	/**
	 * Returns null for a page with no list, in which case fillPage leaves everything else
	 * unchanged.
	 */
	private MultiRowList getListView(PageType pageType) {
		return (_lists.containsKey(pageType)) ? _lists.get(pageType) : null;
	}

	/**
	 * Receivables are tested first; null results when neither page name is selected.
	 */
	private PageType getCurrentPage() {
		return _tab.isTabSelected(PageReceivablesName) ? PageType.RECEIVABLES_PAGE : _tab.isTabSelected(PageLiabilitiesName) ? PageType.LIABILITIES_PAGE : null;
	}

	/**
	 * Makes pageType current and builds a context with CustomerId and Type. The filter and sort
	 * are reapplied after every fill, initial or repeat.
	 */
	private void fillPage(PageType pageType) throws Exception {

		_currentPageType = pageType;
		_currentListView = getListView(pageType);
		if (_currentListView != null) {

			EntityData contextData = new EntityData();

			Entity entityDocumentList = new Entity(EntityType.DocumentList.getValue());

			contextData.setValue(entityDocumentList, "CustomerId", _customerId);
			switch (pageType) {
			case RECEIVABLES_PAGE:
				// Type 1 selects the receivables rows and Type 2, below, the liabilities rows for
				// the same customer.
				contextData.setValue(entityDocumentList, "Type", Integer.valueOf(1));
				break;
			case LIABILITIES_PAGE:
				contextData.setValue(entityDocumentList, "Type", Integer.valueOf(2));
				break;
			}

			// Later visits reuse the context stored at initialization through
			// refreshWithOldContextData. The page is marked filled even when initializeList
			// handled an internal error.
			if (_pagesFilled.contains(pageType)) {
				_currentListView.refreshWithOldContextData();
			} else {
				initializeList(_currentListView, new RepositoryIdentity(RepositoryType.BillsList.getValue()), 1, _columnsData,
						contextData);
				_pagesFilled.add(pageType);
			}
			// Only the selected-rows total is updated here; the per-page totals are left as they
			// are.
			refreshInfoPanelValue(false, false);

			_currentListView.filter();
			_currentListView.sort();
		}
	}

	/**
	 * Errors are handled, not rethrown, so callers continue after a failed sort.
	 */
	public void sort(MultiRowList listView, String column, SortDirection sortDirection) {
		try {
			listView.setSortParameters(new SortParameters(column, sortDirection));
			listView.sort();
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * The raw value is wrapped in FilterValue; initializeList passes the string "0" for Paid.
	 */
	public void filter(MultiRowList listView, String column, FilterOperation filterOperation, Object value) {
		try {
			listView.setFilterValue(column, filterOperation, new FilterValue(value));
			listView.filter();
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * Each icon is loaded at most once per activity instance and then shared by both lists.
	 */
	private void initializeListMenuItems() {
		if (FilterIcon == null) {
			FilterIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_filter, null);
		}
		if (SortIcon == null) {
			SortIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_sort, null);
		}
		if (SearchIcon == null) {
			SearchIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_search, null);
		}
	}

	/**
	 * Reads isMultiSelectionMode, so _currentPageType must already be set, which onCreate does.
	 * The item is placed at layout index 5 on the tab.
	 */
	private void addAccountMenuItem() throws Exception {
		_addAccountMenuItem = new MenuItem();
		if (icoAccount == null) {
			icoAccount = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_calculator, null);
		}
		_addAccountMenuItem.setImage(icoAccount);
		_addAccountMenuItem.setName(getResources().getString(R.string.AddAccountMenuItem));
		_addAccountMenuItem.setEnabled(true);
		_addAccountMenuItem.setVisible(isMultiSelectionMode());
		_addAccountMenuItem.setOnClickListener(_accountOnClickListener);
		_tab.addControl(_addAccountMenuItem, new ControlLayoutInfo(5, LinearLayout.VERTICAL));
	}

	/**
	 * Needs the KModyfikacja range for KRozrachunki. When it is missing, the message that
	 * CheckAccessDefinition wrote into infoToUser is shown as a toast.
	 */
	private View.OnClickListener _accountOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				AccessDefinitionRepository repo = new AccessDefinitionRepository(null);
				StringBuffer infoToUser = new StringBuffer();
				if (repo.CheckAccessDefinition(AccessCode.KRozrachunki, AccessRange.KModyfikacja, null, infoToUser))
					prepareBillsCollection();
				else
					showToast(infoToUser.toString());
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};

	/**
	 * Each selected row is turned into a Bill found by its BillId in the FinancialDocument
	 * context. On success the financial document is created and the selection list is cleared. On
	 * failure a dialog shows the validation reason.
	 */
	protected void prepareBillsCollection() throws Exception {
		List<DataRow> rows = _currentListView.getSelectedItems();
		List<Bill> budivelles = new ArrayList<Bill>();
		for (DataRow row : rows) {
			Bill budiville = Bill.find(row.getValueAsInt("BillId"), DocumentContextType.FinancialDocument);
			budivelles.add(budiville);
		}

		StringBuffer infoToUser = new StringBuffer();
		boolean validationResult = validateBillsCollection(budivelles, infoToUser);

		if (validationResult) {
			createFinancialDocument(budivelles, getCurrentPage(), _customerId);
			rows.clear();
		} else {
			showMessageDialog(getResources().getString(R.string.ErrorDialogTitle), infoToUser.toString(), null, getResources().getString(R.string.CloseButtonText),
					null);
		}
	}

	/**
	 * An empty collection fails with ErrorTextNoBills. Otherwise the loop stops at the first paid
	 * bill; e.g. with three bills where the second is paid, it returns false after two checks and
	 * appends ErrorTextBillPaid once.
	 */
	private boolean validateBillsCollection(List<Bill> billsCollection, StringBuffer infoToUser) {
		boolean result = true;
		if (billsCollection.size() > 0) {
			for (Bill budiville : billsCollection) {
				result = budiville.isPaid() == false;
				if (result == false)
					break;
			}
			if (result == false) {
				infoToUser.append(getResources().getString(R.string.ErrorTextBillPaid));
			}
		} else {
			infoToUser.append(getResources().getString(R.string.ErrorTextNoBills));
			result = false;
		}
		return result;
	}

	/**
	 * Receivables map to DocumentType Kp and liabilities to Kw. The context carries the document
	 * type, the customer id and the Bill list, stored under FinDocumentEdit before that window
	 * starts. _isDataChanged makes onResume reload. An empty list does nothing.
	 */
	private void createFinancialDocument(List<Bill> billsCollection, PageType pageType, Integer customerId) {
		if (billsCollection.size() > 0) {
			WaproMobileApplication application = (WaproMobileApplication) getApplication();
			EntityData contextData = new EntityData();
			Entity entityDocumentCreate = new Entity(EntityType.DocumentCreate.getValue());
			Entity entityCustomer = new Entity(EntityType.Customer.getValue());
			DocumentType documentType = null;
			switch (pageType) {
			case RECEIVABLES_PAGE:
				documentType = DocumentType.Kp;
				break;
			case LIABILITIES_PAGE:
				documentType = DocumentType.Kw;
				break;

			}
			// DocumentCreate is a two-element string array: the document type value as text and an
			// empty string.
			contextData.setValue(entityDocumentCreate, "DocumentCreate", new String[] { ((Integer) documentType.getValue()).toString(), "" });
			contextData.setValue(entityCustomer, "CustomerId", customerId);
			contextData.setValue(entityDocumentCreate, "BillDocuments", billsCollection);
			application.addContainerData(WindowType.FinDocumentEdit.getValue(), contextData);
			application.startActivity(WindowType.FinDocumentEdit);
			_isDataChanged = true;
		}
	}

	/**
	 * Keys for _lists, _pagesFilled and _pageMultiSelection, and the switch cases in fillPage and
	 * createFinancialDocument.
	 */
	enum PageType {
		RECEIVABLES_PAGE, LIABILITIES_PAGE;
	}

	/**
	 * Waits 200 ms on the calling thread, then refills the selected page and redraws it. Failures
	 * here are rethrown as RuntimeException rather than handled. After a document was created, the
	 * list and all three totals are reloaded as well.
	 */
	@Override
	public void onResume() {// Fires after onStart when the activity is
							// exposed
		super.onResume();
		try {
			Thread.sleep(200);
			fillPage(getCurrentPage());
			_currentListView.refreshAdapter(true, true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (_isDataChanged) {
			_isDataChanged = false;
			try {
				reloadList();
				refreshInfoPanelValue(true, true);
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	}

	/**
	 * Repeats fillPage's later-visit path for the current list: refresh with the stored context,
	 * then filter and sort again.
	 */
	private void reloadList() throws Exception {
		_currentListView.refreshWithOldContextData();
		_currentListView.filter();
		_currentListView.sort();
	}
}
