/*
 * Shows the list of financial documents. onCreate builds the columns and may add a payments
 * button. It then binds the list to the financial document repository and restores the sort and
 * the date and status filters saved under the activity name, dropping those filters if they hide
 * every row. showCard opens the first selected document either for editing or as a read-only card,
 * depending on the document's state. summarize totals the filtered rows by document type and
 * currency into styled text, and the two listeners switch menu items for multi-selection and open
 * the payment list.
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
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.TimeDateFormat;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.ColumnAttributeType;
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
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

public class FinancialDocumentListActivity extends BaseListDocumentActivity {

    /**
     * Shared decoder for the filter choices, which are saved as JSON strings and read back in
     * onCreate.
     */
    private final Gson gson = new Gson();

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWindowTitle(this.getResources().getString(R.string.FinanceDocumentListTitle));

		_activityName = "FinancialDocumentListActivity";
		// The payments button is added only when the parameter equals 1. The default of 0 keeps it
		// hidden when the parameter is not set.
		if(ParameterManager.getInteger(ParameterType.EnablePayments, 0) == 1) {
			MenuItem mi = new MenuItem();
			mi.setImage(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_coins, null));
			mi.setName(getString(R.string.payments_show));
			mi.setEnabled(true);
			mi.setVisible(true);
			mi.setOnClickListener(_paymentsClicked);
			try {
				_listView.addControl(mi, new ControlLayoutInfo(5, 1));
			} catch (LibraryException e) {
				// The checked library exception is rethrown unchecked, so a failure to add the
				// button ends onCreate instead of being passed to ExceptionHandler like the errors
				// below.
				throw new RuntimeException(e);
			}
		}

		try {
			_listView.setTitle(this.getResources().getString(R.string.FinanceDocumentListTitle));

            ColumnAttributes columnAttributes;

			_columnsCreator.addTextColumn("Cash", getResources().getString(R.string.CashHeader), 2, FieldType.String, -2, "Number", false, true, null, (float)8, null, false, false, null, ColumnType.Text);
			// Payer is the only column here built as a choose-from-list column, and its weight of
			// 1.0 lets it share the free width.
			_columnsCreator.addTextColumn("Payer", getResources().getString(R.string.PayerHeader), 3, FieldType.String, -1, "Number", false, false, null, null, 0, false, true, null, ColumnType.ChooseFromTheList).getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));

			columnAttributes = _columnsCreator.addTextColumn("AmountInformation", "Kwota", 2, FieldType.String, -1, "Number", true, false, null, (float)8.6, 1, false, false, "C2").getColumnAttributes();
			columnAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(5)));
			columnAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));

			columnAttributes = _columnsCreator.addTextColumn("CurrencySymbol", "Waluta ", 3, FieldType.String, -1, "Number", true, false, null, (float)8.6, 1, false).getColumnAttributes();
			columnAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));
			columnAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(5)));
			columnAttributes.add(new ColumnAttribute(ColumnAttributeType.VerticalGravity.getValue(), Integer.toString(80)));
			// The header colour and text colour of the currency column both come from the row
			// value mapped by "Color".
			columnAttributes.add(new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextColorMapping.getValue(), "Color"));
			columnAttributes.add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));

			ColumnsData columnsData = _columnsCreator.getColumnsData();

			setDocumentTypeList(getDocumentTypeList(DocumentListType.FinanceList));
            prepareBusinessFilters();

			// The root entity is taken from the application's container data under the
			// FinanceDocument window key and handed to initializeList.
			EntityData rootEntity = (EntityData)((WaproMobileApplication)getApplication()).getContainerData(WindowType.FinanceDocument.getValue());
			enabledMultiSelection(true);
			setOnSelectionModeMenuItemClickListener(_onSelectionModeClick);
			createDocumentsContextMenu(3);
			initializeList(new RepositoryIdentity(RepositoryType.FinancialDocumentList.getValue()), 1, columnsData, rootEntity);

			// These columns get remembered choices, stored under the activity name so they are
			// kept apart from other document lists.
			ArrayList<String> columnDataSource = new ArrayList<String>(Arrays.asList("Number", "IssueDate", "StatusOpis", "CreateDate", "Payer", "CurrencySymbol"));

			_listView.setRememberChoicesOptions(_activityName,columnDataSource);

			// The saved sort keys are the activity name with a fixed suffix. A direction of -1 is
			// treated as "nothing saved", and the list then falls back to CreateDate descending.
			String sortedByColumn = pManager.getString(_activityName + "sortedByColumn");
			int sortedDirection = pManager.getInt(_activityName + "sortedDirection");

			if(sortedDirection != -1){
				sort(sortedByColumn, SortDirection.getType(sortedDirection));
			}
			else
				sort("CreateDate", SortDirection.Descending);

			// Only these three columns have filters that are restored. Each has its own saved key,
			// read below.
			ArrayList<String> columnFilterDataSource = new ArrayList<>(Arrays.asList("IssueDate", "CreateDate", "StatusOpis"));

			_listView.setRememberFilterChoicesOptions(_activityName,columnFilterDataSource);
            // The saved dates are parsed with this fixed English pattern. A string of any other
            // shape throws a ParseException, which the outer catch passes to ExceptionHandler,
            // skipping the rest of this setup, including the final filter call.
            SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss", Locale.ENGLISH);

			String chosenFilterStatusOpis = pManager.getString(_activityName + "chosenFilterStatusOpis");
            String chosenFilterCreateDate = pManager.getString(_activityName + "chosenFilterCreateDate");
            String chosenFilterIssueDate = pManager.getString(_activityName + "chosenFilterIssueDate");

            // An empty string means no status filter was saved. Otherwise the JSON array of status
            // texts becomes an IsContainedIn filter on StatusOpis.
            if (!Objects.equals(chosenFilterStatusOpis, "")) {
				ArrayList<String> filterValues = gson.fromJson(chosenFilterStatusOpis, ArrayList.class);
				FilterValue filterValue = new FilterValue(filterValues);
				FilterOperation filterOperation = FilterOperation.IsContainedIn;

				HashMap<FilterOperation, FilterValue> hashMap = new HashMap<FilterOperation, FilterValue>();
				hashMap.put(filterOperation, filterValue);
				_savedFilterMap.put("StatusOpis", hashMap);
			}

            if(!Objects.equals(chosenFilterCreateDate, "")){
                // When the saved upper bound is marked "actualDate", the range end is replaced by
                // the current time at each start, so the filter always reaches up to now instead
                // of a fixed day.
                boolean takeActualDate = Objects.equals(pManager.getString(_activityName + "chosenFilterDateToCreateDate"), "actualDate");

                // The saved value is a JSON array of two date strings. Index 0 is the range start
                // and index 1 is the range end, and both are turned into Date objects for a
                // Between filter.
                Object[] parsedDates = gson.fromJson(chosenFilterCreateDate, Object[].class);
                parsedDates[0] = format.parse((String)parsedDates[0]);

                if(takeActualDate)
                    parsedDates[1] = new Date();
                else
                    parsedDates[1] = format.parse((String)parsedDates[1]);

                FilterValue filterValueDate = new FilterValue(parsedDates);
                filterValueDate.setTimeDateFormat(TimeDateFormat.Date);

                FilterOperation filterOperation = FilterOperation.Between;

                HashMap<FilterOperation, FilterValue> hashMap = new HashMap<>();
                hashMap.put(filterOperation, filterValueDate);
                _savedFilterMap.put("CreateDate", hashMap);
            }

            // Same restoring as for CreateDate, using the IssueDate keys, including the separate
            // "actualDate" marker.
            if(!Objects.equals(chosenFilterIssueDate, "")){
                boolean takeActualDate = Objects.equals(pManager.getString(_activityName + "chosenFilterDateToIssueDate"), "actualDate");

                Object[] parsedDates = gson.fromJson(chosenFilterIssueDate, Object[].class);
                parsedDates[0] = format.parse((String)parsedDates[0]);

                if(takeActualDate)
                    parsedDates[1] = new Date();
                else
                    parsedDates[1] = format.parse((String)parsedDates[1]);

                FilterValue filterValueDate = new FilterValue(parsedDates);
                filterValueDate.setTimeDateFormat(TimeDateFormat.Date);

                FilterOperation filterOperation = FilterOperation.Between;

                HashMap<FilterOperation, FilterValue> hashMap = new HashMap<>();
                hashMap.put(filterOperation, filterValueDate);
                _savedFilterMap.put("IssueDate", hashMap);
            }

			// All restored filters are handed to the list together, and filter() applies them.
			_listView.setFirstTimeFilterMap(_savedFilterMap);

			_listView.filter();

			// If the restored filters leave no rows, every filter is cleared and the list is
			// filtered again. This keeps old saved choices from showing an empty list.
			if(_listView.getCustomAdapter().getCount() == 0) {
                _listView.clearFilters();
                _listView.filter();
            }

        } catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}

	@Override
	public void showCard() {
		// Only the first selected row is opened, even in multi-selection mode.
		List<DataRow> selectedItems = _listView.getSelectedItems();
		try {
			// cardWasOpened blocks opening a second window while one is already open. It is reset
			// to false here on any exception so the list does not stay locked.
			if (!cardWasOpened && selectedItems.size() > 0) {
				Integer financialDocumentId = selectedItems.get(0).getValueAsInt("FinDocId");
				FinancialDocument financialDocument = FinancialDocument.find(financialDocumentId);
				// A document that cannot be edited is not opened at all. Its message is shown only
				// when it is not empty.
				if (!financialDocument.canDocumentEdit()) {
					if (financialDocument.getMessage().length() > 0) {
						this.showToast(financialDocument.getMessage());
					}
					return;
				}
				cardWasOpened = true;                    
				WaproMobileApplication waproMobileApplication = (WaproMobileApplication) getApplication();
				EntityData entityData = new EntityData();
				// Editable documents go to the edit window by id only, and _isDataChanged is set
				// to 1. Read-only documents are loaded in full and opened as a review card at the
				// summary step, with a result expected back.
				if (!financialDocument.isReadOnly() ) {
					entityData.setValue(new Entity(EntityType.DocumentEdit.getValue()), "DocumentId", financialDocumentId);
					waproMobileApplication.addContainerData(WindowType.FinDocumentEdit.getValue(), entityData);
					waproMobileApplication.startActivity(WindowType.FinDocumentEdit);
					_isDataChanged = 1;
				}
				else {
					Entity documentEntity = new Entity(EntityType.FinancialDocument.getValue());
					FinancialDocument document = FinancialDocument.find(financialDocumentId, DocumentContextType.FinancialDocument);
					entityData.addEntityElement(documentEntity, document);
					entityData.setValue(documentEntity, "IsReview", true);
					entityData.setValue(documentEntity, "StepsCount", _stepsCount);
					entityData.setValue(documentEntity, "CurrentStepIndex", _fakeSummaryStepIndex);
					
					waproMobileApplication.addContainerData(WindowType.DocumentCard.getValue(), entityData);
					waproMobileApplication.startActivityForResult(this, WindowType.DocumentCard, FakeStepType.DOCUMENT_SUMMARY.getValue() );
				}
			}
		} catch (Exception ex) {
			cardWasOpened = false;
			ExceptionHandler.handleException(ex);
		}
	}
	
	@Override
	public CharSequence summarize() throws Exception {
		// The rows of summary are document types: 0 for Kp, 1 for Kw and 2 for every other type.
		// The columns are: 0 the total Amount, 1 Amount of rows with no symbol or PLN, 2
		// CurrencyAmount for EUR, 3 CurrencyAmount for USD.
		double summary [][] = new double[3][4];
		IDataSource dataSource = _listView.getDataSource();
		if (dataSource != null) {
			IData i = dataSource.getItems();
			if (i != null) {
				DataTable table = i.getData();
				if (table != null) {
					DataRowCollection rows = table.getRows();
					if (rows != null) {
						// Only rows that pass the current filter are counted. Null amounts add 0.
						for (DataRow row : rows.filteredIterator()) {
							//business condition
							int documentType = 0;
							DocumentType type = DocumentType.getType( row.getValueAsInt("Type") );
							Double amount = row.getValueAsDouble("Amount");
							Double foreignAmount = row.getValueAsDouble("CurrencyAmount");
							String currencySymbol = row.getValueAsString("CurrencySymbol");							
							if (type == DocumentType.Kp) {
								documentType = 0;
							} else {
								if (type == DocumentType.Kw) {
									documentType = 1;
								} else {
									documentType = 2;
								}
							}
							//summary
							summary[documentType][0] += amount != null ? amount : 0;
							// Rows in a currency other than PLN, EUR or USD count only toward the
							// column 0 total. For example, a Kp row in PLN with amount 100 and a
							// Kw row in EUR with amount 430 and currency amount 100 give row 0 =
							// {100,100,0,0} and row 1 = {430,0,100,0}.
							if (currencySymbol != null && !"PLN".equals(currencySymbol)) {
								if ("EUR".equals(currencySymbol)) {
									summary[documentType][2] += foreignAmount != null ? foreignAmount : 0;
								} else {
									if ("USD".equals(currencySymbol)) {
										summary[documentType][3] += foreignAmount != null ? foreignAmount : 0;
									}
								}
							} else {
								summary[documentType][1] += amount != null ? amount : 0;																
							}
						}
					}
				}
			}
		}
		// If both the Kp and the Kw totals are zero, null is returned. Type 2 rows are summed but
		// never printed.
		if( summary[0][0] != 0 || summary[1][0] != 0 ) {
			SpannableStringBuilder sb = new SpannableStringBuilder();
			
			// Each section is skipped when its total is zero. The balance section below is always
			// added once any text is built.
			if( summary[0][0] != 0 ) {
				sb.append( getSpanString( this.getResources().getString(R.string.kp1), new StyleSpan(Typeface.BOLD) ) );
				sb.append( getSpanString( this.getResources().getString(R.string.all), new StyleSpan(Typeface.BOLD)) );
				sb.append( getSpanString( String.format(" %s %s", ValueFormatter.getStringValue( summary[0][0] , "C"), "zł" ) + "\n", new StyleSpan(Typeface.NORMAL)) );
				
				sb.append( getSpanString( this.getResources().getString(R.string.inDetails), new StyleSpan(Typeface.BOLD)  ) );
				String details = String.format(" %s %s", ValueFormatter.getStringValue( summary[0][1], "C"), "zł" );
				details += String.format("   |    %s %s", "€", ValueFormatter.getStringValue( summary[0][2], "C") );
				details += String.format("   |    %s %s", "$", ValueFormatter.getStringValue( summary[0][3], "C") );
				sb.append( getSpanString( details + "\n\n", new StyleSpan(Typeface.NORMAL) ));							
			}
			
			if( summary[1][0] != 0 ) {
				sb.append( getSpanString( this.getResources().getString(R.string.kw1), new StyleSpan(Typeface.BOLD) ) );
				sb.append( getSpanString( this.getResources().getString(R.string.all), new StyleSpan(Typeface.BOLD) ) );
				sb.append( getSpanString( String.format(" %s %s", ValueFormatter.getStringValue( summary[1][0] , "C"), "zł" ) + "\n", new StyleSpan(Typeface.NORMAL) ) );

				sb.append( getSpanString( this.getResources().getString(R.string.inDetails), new StyleSpan(Typeface.BOLD)  ) );
				String details = String.format(" %s %s", ValueFormatter.getStringValue( summary[1][1], "C"), "zł" );
				details += String.format("   |    %s %s", "€", ValueFormatter.getStringValue( summary[1][2], "C") );
				details += String.format("   |    %s %s", "$", ValueFormatter.getStringValue( summary[1][3], "C") );
				sb.append( getSpanString( details + "\n\n", new StyleSpan(Typeface.NORMAL) ));				
			}
			
			sb.append( getSpanString( this.getResources().getString(R.string.bilans), new StyleSpan(Typeface.BOLD) ) );
			sb.append( getSpanString( this.getResources().getString(R.string.all), new StyleSpan(Typeface.BOLD) ) );
			// The balance is Kp minus Kw in each column. With the example above, that is -330 zł
			// in total and 100 zł, € -100 and $ 0 in the details.
			sb.append( getSpanString( String.format(" %s %s", ValueFormatter.getStringValue( summary[0][0] - summary[1][0], "C"), "zł" ) + "\n", new StyleSpan(Typeface.NORMAL) ) );
			
			sb.append( getSpanString( this.getResources().getString(R.string.inDetails), new StyleSpan(Typeface.BOLD) ) );
			String details = String.format(" %s %s", ValueFormatter.getStringValue( summary[0][1] - summary[1][1], "C"), "zł" );
			details += String.format("   |    %s %s", "€", ValueFormatter.getStringValue( summary[0][2] - summary[1][2], "C") );
			details += String.format("   |    %s %s", "$", ValueFormatter.getStringValue( summary[0][3] - summary[1][3], "C") );
			sb.append( getSpanString( details, new StyleSpan(Typeface.NORMAL) ));	
									
			return sb;
		}
		return null;
	}
	
	/**
	 * Wraps the text in a SpannableString and spans the given style over the whole text, with
	 * flags 0, so the builder keeps each piece's bold or normal style.
	 */
	private SpannableString getSpanString( String text, StyleSpan style ) {
		SpannableString spanString = new SpannableString( text );
		spanString.setSpan( style, 0, spanString.length(), 0 );
		return spanString;
	}

	@Override
	protected String PrepareSrvDocDelQuery(SrvDocDelMode mode){

		// Every mode returns the same statement. It marks for remote deletion each financial
		// document with the KApproved status that is not yet marked.
		return String.format("UPDATE dbo_FinancialDocument SET RemoteDelFlag=1 WHERE Status=%d AND RemoteDelFlag=0",DocumentStatus.KApproved.getValue());
	}

	private View.OnClickListener _onSelectionModeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				handleSelectionMode();
					
				// After handleSelectionMode switches the mode, print and mail are offered only in
				// multi-selection mode, and new and server delete only outside it.
				setVisiblePrintMenuItem(isMultiSelectionMode());
				setVisibleMailMenuItem(isMultiSelectionMode());
				setVisibleNewMenuItem(!isMultiSelectionMode());
				setVisibleDeleteDocServMenuItem(!isMultiSelectionMode());
			} catch (Exception ex) {
				ExceptionHandler.handleException(ex);
			}
		}
	};

	private final View.OnClickListener _paymentsClicked = view -> {
		try {
			WaproMobileApplication waproMobileApplication = (WaproMobileApplication)getApplication();
			EntityData entityData = new EntityData();

			// An empty EntityData is registered under the PaymentEdit key before the payment list
			// window is started.
			waproMobileApplication.addContainerData(WindowType.PaymentEdit.getValue(), entityData);
			waproMobileApplication.startActivity(WindowType.PaymentList);
		} catch (Exception ex) {
		}
	};
}
