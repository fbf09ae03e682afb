/*
 * Shows a filterable, sortable list of trade documents and acts on the rows the user selects.
 * onCreate defines the columns and restores the sort and filters saved in pManager under keys
 * prefixed with _activityName. It then filters the list, and clears the filters if they leave no
 * rows. The create-invoice context item runs prepareOrderDocumentsCollection,
 * validateOrderDocumentsCollection and createTradeDocument in that order, passing the result to
 * the edit window through application container data. showCard opens one document as a read-only
 * card or for editing, summarize totals Faktura and Paragon rows, and PrepareSrvDocDelQuery builds
 * the SQL that flags documents for remote deletion.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ColumnAttribute;
import ZallaTia.Common.ColumnAttributes;
import ZallaTia.Common.ColumnType;
import ZallaTia.Common.ColumnsData;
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
import ZallaTia.Controls.ContextMenu.ContextMenuItem;
import ZallaTia.Controls.Events.OnItemClicked;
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

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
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
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentTradeBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

/**
 * List screen for trade documents, built on the list, filter, context-menu and selection machinery
 * inherited from BaseListDocumentActivity.
 */
public class TradeDocumentListActivity extends BaseListDocumentActivity {
    /**
     * Shared parser for the JSON strings that hold saved filter choices, read back in onCreate.
     */
    private final Gson gson = new Gson();
    /**
     * Runs when the selection-mode menu item is clicked; handleSelectionMode switches the mode
     * first, so each visibility call below reads the new mode.
     */
    private View.OnClickListener _onSelectionModeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                handleSelectionMode();

                // Print, copy and mail act on several rows, so they are shown only in
                // multi-selection mode; new, delete and summarise are shown only outside it.
                setVisiblePrintMenuItem(isMultiSelectionMode());
                setVisibleCopyMenuItem(isMultiSelectionMode());
                setVisibleMailMenuItem(isMultiSelectionMode());
                setVisibleNewMenuItem(!isMultiSelectionMode());

                // Under the MobileStocktakingSoftlab variant the server-delete item stays hidden
                // in both modes.
                if (Variant.getVariant() != ApplicationVariant.MobileStocktakingSoftlab) {
                    setVisibleDeleteDocServMenuItem(!isMultiSelectionMode());
                } else {
                    setVisibleDeleteDocServMenuItem(false);
                }

                setVisibleSummariseMenuItem(!isMultiSelectionMode());
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    };

    /**
     * Sets up the columns, data source, context menu, saved sort and saved filters, then runs the
     * first filter pass.
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        this.setWindowTitle(this.getResources().getString(R.string.TDTradeDocumentListTitle));
        // The name becomes the prefix of every preference key read below and is passed to the
        // list's remember-choices options, so changing it drops all saved sort and filter choices.
        _activityName = "TradeDocumentListActivity";

        try {
            // Column positions, widths and flags are decoded by _columnsCreator; the three money
            // columns share the "C" format code that summarize also passes to ValueFormatter.
            _columnsCreator.addTextColumn("TypeDescription", getResources().getString(R.string.TDTypeDescription), 2, FieldType.String, -2, "Number", false, true, null, 8.0f, null, false, false, null, ColumnType.Text);
            _columnsCreator.addTextColumn("Name", getResources().getString(R.string.TDContractorHeader), 3, FieldType.String, -1, "Number", false, false, null, null, 0, false, true, null, ColumnType.ChooseFromTheList).getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));
            ColumnAttributes columnAttributes = _columnsCreator.addTextColumn("WorthNet", getResources().getString(R.string.TDNettoHeader), 2, FieldType.Decimal, -1, "Number", true, false, null, 8.0f, 1, false, false, "C").getColumnAttributes();
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.RIGHT)));
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));
            columnAttributes = _columnsCreator.addTextColumn("WorthGross", getResources().getString(R.string.TDBruttoHeader), 3, FieldType.Decimal, -1, "Number", true, false, null, 8.0f, 1, false, false, "C").getColumnAttributes();
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.RIGHT)));
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));
            columnAttributes = this._columnsCreator.addTextColumn("WorthPayments", getResources().getString(R.string.TDPaidHeader), 4, FieldType.Decimal, -1, "Number", true, false, null, null, 1, false, false, "C").getColumnAttributes();
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.RIGHT)));

            // The paid column is colored from the PaidColor value only when the EnablePayments
            // parameter equals 1; a missing parameter defaults to 0 and leaves it uncolored.
            if (ParameterManager.getInteger(ParameterType.EnablePayments, 0) == 1) {
                columnAttributes.add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "PaidColor"));
                columnAttributes.add(new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextColorMapping.getValue(), "PaidColor"));
            }

            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));
            _columnsCreator.addTextColumn("PriceForm", getResources().getString(R.string.TDNettoHeader), 3, FieldType.Int, -1, "Number", false, false, null, 8.0f, 1, true, false, null);

            // The column set is read here, after every column has been added, and passed to
            // initializeList below.
            ColumnsData columnsData = _columnsCreator.getColumnsData();

            // The document types are narrowed to the trade list before prepareBusinessFilters
            // runs.
            super.setDocumentTypeList(super.getDocumentTypeList(DocumentListType.TradeList));
            prepareBusinessFilters();

            // Data left by the caller for the TradeDocument window is passed to initializeList
            // with the repository identity.
            EntityData containerData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.TradeDocument.getValue());
            enabledMultiSelection(true);
            this.setOnSelectionModeMenuItemClickListener(_onSelectionModeClick);
            this.createDocumentsContextMenu(7);
            this.initializeList(new RepositoryIdentity(RepositoryType.TradeDocumentList.getValue()), 1, columnsData, containerData);
            this._listView.setTitle(this.getResources().getString(R.string.TDTradeDocumentListTitle));

            // Adds a menu item that turns the selected rows into a new invoice through
            // prepareOrderDocumentsCollection.
            ContextMenuItem menuItem = new ContextMenuItem(this);
            menuItem.setText(getResources().getString(R.string.createFV));
            menuItem.setTextSize(24);
            menuItem.setOnItemClicked(new OnItemClicked() {
                @Override
                public void itemClicked(int which) throws Exception {
                    prepareOrderDocumentsCollection();
                }
            });
            this.addContextMenuItem(menuItem);

            // Columns shown by default; the list's remember-choices options can replace them with
            // choices saved under _activityName.
            ArrayList<String> visibleColumns = new ArrayList<>(Arrays.asList("Number", "IssueDate", "StatusOpis", "CreateDate", "Name"));
            _listView.setRememberChoicesOptions(_activityName, visibleColumns);

            String sortedByColumn = pManager.getString(_activityName + "sortedByColumn");
            int sortedDirection = pManager.getInt(_activityName + "sortedDirection");

            // A saved direction of -1 counts as no saved sort, and the list falls back to newest
            // CreateDate first.
            if (sortedDirection != -1)
                sort(sortedByColumn, SortDirection.getType(sortedDirection));
            else
                sort("CreateDate", SortDirection.Descending);

            ArrayList<String> visibleFilterColumns = new ArrayList<>(Arrays.asList("IssueDate", "CreateDate", "StatusOpis"));
            _listView.setRememberFilterChoicesOptions(_activityName, visibleFilterColumns);

            // The saved date-filter bounds are stored as text, and this pattern turns them back
            // into Date objects for the Between filters below.
            SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss", Locale.ENGLISH);

            String chosenFilterStatusOpis = pManager.getString(_activityName + "chosenFilterStatusOpis");
            String chosenFilterCreateDate = pManager.getString(_activityName + "chosenFilterCreateDate");
            String chosenFilterIssueDate = pManager.getString(_activityName + "chosenFilterIssueDate");
            // An empty string means no saved status filter; otherwise the JSON array becomes the
            // set of StatusOpis values for an IsContainedIn filter.
            if (!Objects.equals(chosenFilterStatusOpis, "")) {
                ArrayList tempList = gson.fromJson(chosenFilterStatusOpis, ArrayList.class);
                FilterValue filterValueClass = new FilterValue(tempList);
                FilterOperation operation = FilterOperation.IsContainedIn;
                HashMap<FilterOperation, FilterValue> operationAndFilterValue = new HashMap<>();
                operationAndFilterValue.put(operation, filterValueClass);
                _savedFilterMap.put("StatusOpis", operationAndFilterValue);
            }

            // The saved CreateDate filter is a two-element JSON array: from-date, then to-date.
            if (!Objects.equals(chosenFilterCreateDate, "")) {

                // When the to-date choice was saved as "actualDate", the upper bound is not taken
                // from storage but set to the current moment at each start.
                boolean useActualDate = Objects.equals(pManager.getString(_activityName + "chosenFilterDateToCreateDate"), "actualDate");

                Object[] tempTable = gson.fromJson(chosenFilterCreateDate, Object[].class);

                // Both bounds must parse with the pattern above; a ParseException skips all later
                // setup through the catch at the end.
                tempTable[0] = format.parse((String) tempTable[0]);

                // Example: a range saved as from the 1st of the month to "actualDate" opened two
                // weeks later becomes the 1st up to today, not up to the day it was saved.
                if (useActualDate)
                    tempTable[1] = new Date();
                else
                    tempTable[1] = format.parse((String) tempTable[1]);

                FilterValue filterValueClass = new FilterValue(tempTable);
                // Marks the bounds as dates for the Between comparison.
                filterValueClass.setTimeDateFormat(TimeDateFormat.Date);
                FilterOperation operation = FilterOperation.Between;
                HashMap<FilterOperation, FilterValue> operationAndFilterValue = new HashMap<>();
                operationAndFilterValue.put(operation, filterValueClass);
                _savedFilterMap.put("CreateDate", operationAndFilterValue);

            }
            // Same rebuilding as for CreateDate, using the IssueDate keys and a separate
            // "actualDate" flag.
            if (!Objects.equals(chosenFilterIssueDate, "")) {

                boolean useActualDate = Objects.equals(pManager.getString(_activityName + "chosenFilterDateToIssueDate"), "actualDate");

                Object[] tempTable = gson.fromJson(chosenFilterIssueDate, Object[].class);

                tempTable[0] = format.parse((String) tempTable[0]);

                if (useActualDate)
                    tempTable[1] = new Date();
                else
                    tempTable[1] = format.parse((String) tempTable[1]);

                FilterValue filterValueClass = new FilterValue(tempTable);
                filterValueClass.setTimeDateFormat(TimeDateFormat.Date);
                FilterOperation operation = FilterOperation.Between;
                HashMap<FilterOperation, FilterValue> operationAndFilterValue = new HashMap<>();
                operationAndFilterValue.put(operation, filterValueClass);
                _savedFilterMap.put("IssueDate", operationAndFilterValue);
            }
            // The restored map is handed to the list before the first filter pass, so saved
            // choices apply to the first data shown.
            this._listView.setFirstTimeFilterMap(_savedFilterMap);
            this._listView.filter();
            // If the saved filters match nothing, they are cleared and the list filtered again so
            // it does not open empty.
            if (_listView.getCustomAdapter().getCount() == 0) {
                _listView.clearFilters();
                _listView.filter();
            }
        } catch (Exception e) {
            // Any setup error ends onCreate here, so steps after the failing one, such as sorting
            // or filtering, do not run.
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Collects the selected rows as Document objects and, if they pass validation, opens a new
     * invoice built from them; otherwise shows the reason in a warning.
     */
    protected void prepareOrderDocumentsCollection() throws Exception {
        List<DataRow> selectedItems = _listView.getSelectedItems();
        // In multi-selection mode the rows must share one Type; getOnlyOneTypeOfDocuments returns
        // -1 for a mix or for an empty selection.
        if (this.isMultiSelectionMode() && this.getOnlyOneTypeOfDocuments(selectedItems) == -1) {
            showWarningDialog(getResources().getString(R.string.TDMsgWarningSameDocType));
            return;
        }
        // Filled by validateOrderDocumentsCollection with the first failure message.
        StringBuffer message = new StringBuffer();
        List<Document> selectedDocList = new ArrayList<Document>();
        Integer customerId = null;
        Integer docId;

        for (DataRow dataRow : selectedItems) {

            docId = dataRow.getValueAsInt("DocumentId");
            // The customer is taken from the first row only; validateOrderDocumentsCollection then
            // requires every document to carry the same customer id.
            if (customerId == null) {
                customerId = dataRow.getValueAsInt("CustomerId");
            }
            // Each row is loaded again in the TradeDocument context, so the checks see the
            // document's own status, customer and relations, not the list columns.
            selectedDocList.add(Document.find(docId, DocumentContextType.TradeDocument));
        }

        if (validateOrderDocumentsCollection(selectedDocList, message)) {
            this.createTradeDocument(selectedDocList, customerId);
            // The selection is cleared only after a successful hand-off; on failure it stays so
            // the user can adjust it.
            selectedItems.clear();
        } else {
            showWarningDialog(message.toString());
        }
    }

    /**
     * Packs the invoice request into EntityData and starts the edit window if the user may create
     * a Faktura; an empty list does nothing.
     */
    private void createTradeDocument(List<Document> relatedDocumentsList, Integer customerId) {
        if (relatedDocumentsList.size() > 0) {
            WaproMobileApplication waproMobileApplication = ((WaproMobileApplication) getApplication());
            EntityData entityData = new EntityData();
            Entity documentCreate = new Entity(EntityType.DocumentCreate.getValue());
            Entity customer = new Entity(EntityType.Customer.getValue());
            // The create request carries the Faktura type both as its number and as a dictionary
            // text.
            entityData.setValue(documentCreate, "DocumentCreate", new String[]{Integer.toString(DocumentType.Faktura.getValue()), WaproDictionary.DocTypeFaktura});
            entityData.setValue(customer, "CustomerId", customerId);
            entityData.setValue(documentCreate, "RelatedDocumentsList", relatedDocumentsList);
            // OnlyHeader is set to TRUE on the create request.
            entityData.setValue(documentCreate, "OnlyHeader", Boolean.TRUE);

            try {
                StringBuffer accessMessage = new StringBuffer();
                // The container data is stored before startActivity so the edit window finds it;
                // when access is refused the reason filled in accessMessage is shown as a toast.
                if (DocumentAccess.canCreateNewDocument(DocumentType.Faktura.getValue(), accessMessage)) {
                    waproMobileApplication.addContainerData(WindowType.DocumentEdit.getValue(), entityData);
                    waproMobileApplication.startActivity(WindowType.DocumentEdit);
                } else {
                    showToast(accessMessage.toString());
                }
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }

            // Set for any non-empty list, whether or not the edit window was started.
            super._isDataChanged = 1;
        }
    }

    /**
     * Checks each document in order and stops at the first failure, appending one message and
     * returning false; an empty list fails with the no-documents message.
     */
    private boolean validateOrderDocumentsCollection(List<Document> orderDocumentCollection, StringBuffer message) throws Exception {
        boolean isConform = false;
        Integer currentCustomerId = null;
        Customer customer;
        int collectionSize = orderDocumentCollection.size();

        if (collectionSize > 0) {
            // When this parameter is true, documents in any status pass the status check;
            // otherwise only KNew documents pass.
            boolean canRealizeReplicatedOrderDocumentToTrade = ParameterManager.getBoolean(ParameterType.CanRealizeReplicatedOrderDocumentToTrade, false);
            isConform = true;

            for (Document orderDoc : orderDocumentCollection) {
                if ((DocumentStatus.getType(orderDoc.getStatus()) == DocumentStatus.KNew) ||
                        canRealizeReplicatedOrderDocumentToTrade)
                    isConform = true;
                else
                    isConform = false;

                if (!isConform) {
                    message.append(getResources().getString(R.string.TDErrorTextWrongStatus));
                    break;
                }

                // A document that already has a related trade document fails, so an order cannot
                // be turned into a second invoice.
                isConform = !orderDoc.ifExistsRelatedTradeDocument();
                if (!isConform) {
                    message.append(getResources().getString(R.string.msgFVAlreadyExists));
                    break;
                }

                //zamowienia rozliczone w C nie mogą byc rozliczane w mobile
                isConform = orderDoc.ifCorrectDocStatusExtId();
                if (!isConform) {
                    message.append(getResources().getString(R.string.ordersrealisedCentral));
                    break;
                }

                // The first document fixes the customer; each later one must match it. Example:
                // customer ids 5, 5, 7 fail on the third document with the different-customers
                // message.
                if (currentCustomerId == null) {
                    currentCustomerId = orderDoc.getCustomerId();
                } else if (currentCustomerId.compareTo(orderDoc.getCustomerId()) == 0) {
                    isConform = true;
                } else {
                    isConform = false;
                }

                if (!isConform) {
                    message.append(getResources().getString(R.string.TDErrorTextDifferentCustomers));
                    break;
                }

                if (isConform) {
                    // A document whose customer has a null or empty NIP fails, and the message
                    // names the document number and customer; when getCustomer returns null this
                    // check is skipped.
                    customer = orderDoc.getCustomer();
                    if (customer != null) {
                        if (customer.getNip() == null || customer.getNip().length() == 0) {
                            isConform = false;
                        }
                        if (!isConform) {
                            message.append(String.format(getResources().getString(R.string.TDErrorTextNoNIPCustomers), orderDoc.getNumber(), customer.getName()));
                            break;
                        }
                    }
                }
            }

        } else {
            message.append(getResources().getString(R.string.ErrorTextNoDocuments));
            return isConform;
        }

        return isConform;
    }

    /**
     * Returns the Type shared by all selected rows, or -1 when types differ or there are no rows.
     * Example: types 3, 3 give 3; types 3, 3, 8 give -1 at the third row.
     */
    private Integer getOnlyOneTypeOfDocuments(List<DataRow> selectedItems) throws NumberFormatException, LibraryException {
        Integer newDocType;
        Integer currDocType = -1;
        for (DataRow dataRow : selectedItems) {
            newDocType = dataRow.getValueAsInt("Type");
            // -1 also marks that no row has been read yet, so the first row always takes the else
            // branch and sets the type.
            if (currDocType != -1 && !currDocType.equals(newDocType)) {
                currDocType = -1;
                break;
            } else {
                currDocType = newDocType;
            }
        }

        return currDocType;
    }

    /**
     * Opens the first selected document, as a read-only card or in the edit window, unless a card
     * is already open.
     */
    @Override
    public void showCard() throws NumberFormatException {

        List<DataRow> selectedItems = _listView.getSelectedItems();
        boolean canDocumentEdit;
        try {
            // cardWasOpened blocks a second opening, for example from a repeated tap, until it is
            // reset.
            if ((!cardWasOpened) && selectedItems.size() > 0) {
                Integer documentId = selectedItems.get(0).getValueAsInt("DocumentId");
                Document document = Document.find(documentId);
                canDocumentEdit = document.canDocumentEdit();

                // When editing is refused, the document's own message is shown if it has one and
                // the flag stays false, so the user can try again.
                if(!canDocumentEdit){
                    if (document.getMessage().length() > 0) {
                        showToast(document.getMessage());
                    }
                    return;
				}

                cardWasOpened = true;
                WaproMobileApplication waproMobileApplication = ((WaproMobileApplication) getApplication());
                EntityData entityData = new EntityData();
                // Read-only documents, and documents for which ufiskalniono() returns true, go to
                // the review card; all others go to the edit window.
                if (document.isReadOnly() || ((DocumentTradeBL) document).ufiskalniono()) {
                    Entity documentEntity = new Entity(EntityType.Document.getValue());
                    entityData.addEntityElement(documentEntity, Document.find(documentId, DocumentContextType.TradeDocument));
                    // The card is opened in review mode at the summary step, given the step count
                    // and summary step index.
                    entityData.setValue(documentEntity, "IsReview", true);
                    entityData.setValue(documentEntity, "StepsCount", _stepsCount);
                    entityData.setValue(documentEntity, "CurrentStepIndex", _fakeSummaryStepIndex);
                    // Replication is blocked before either window opens.
                    WaproMobileApplication.isReplicationBlocked().postValue(true);
                    waproMobileApplication.addContainerData(WindowType.DocumentCard.getValue(), entityData);
                    // The card is started for a result, with the summary step value as the request
                    // code.
                    waproMobileApplication.startActivityForResult(this, WindowType.DocumentCard, FakeStepType.DOCUMENT_SUMMARY.getValue());
                } else {
                    // The edit window receives only the id and the TradeDocument context and loads
                    // the document itself.
                    Entity documentEdit = new Entity(EntityType.DocumentEdit.getValue());
                    entityData.setValue(documentEdit, "DocumentId", documentId);
                    entityData.setValue(documentEdit, "DocumentContext", Integer.valueOf(DocumentContextType.TradeDocument.getValue()));
                    WaproMobileApplication.isReplicationBlocked().postValue(true);
                    waproMobileApplication.addContainerData(WindowType.DocumentEdit.getValue(), entityData);
                    waproMobileApplication.startActivity(WindowType.DocumentEdit);
                    super._isDataChanged = 1;
                }
            }
        } catch (Exception e) {
            // The flag is reset on failure so a later tap can open the card again.
            cardWasOpened = false;
            ExceptionHandler.handleException(e);
        }

    }

    /**
     * Totals net and gross values over the rows that pass the current filter, separately for
     * Faktura and Paragon, and returns bold-headed text or null when all four totals are zero.
     */
    @Override
    public CharSequence summarize() throws Exception {

        Double newWorthNet, newWorthGross;

        double worthNetFaktury = 0.00, worthGrossFaktury = 0.00, worthNetParagony = 0.00, worthGrossParagony = 0.00;
        IDataSource dataSource = _listView.getDataSource();

        // Each level of the data source can be null; a missing level leaves the totals at zero and
        // the method returns null.
        if (dataSource != null) {
            IData iData = dataSource.getItems();
            if (iData != null) {
                DataTable dataTable = iData.getData();
                if (dataTable != null) {
                    DataRowCollection rows = dataTable.getRows();
                    if (rows != null) {
                        // Rows of other types are skipped and null values add 0. Example: two
                        // Faktura rows of 100/123 and 50/61.50 give net 150 and gross 184.50.
                        for (DataRow dr : rows.filteredIterator()) {
                            DocumentType documentType = DocumentType.getType(dr.getValueAsInt("Type"));
                            newWorthNet = dr.getValueAsDouble("WorthNet");
                            newWorthGross = dr.getValueAsDouble("WorthGross");

                            if (documentType == DocumentType.Faktura) {
                                worthNetFaktury += (newWorthNet != null) ? newWorthNet : 0.00;
                                worthGrossFaktury += (newWorthGross != null) ? newWorthGross : 0.00;
                            } else if (documentType == DocumentType.Paragon) {
                                worthNetParagony += (newWorthNet != null) ? newWorthNet : 0.00;
                                worthGrossParagony += (newWorthGross != null) ? newWorthGross : 0.00;
                            }
                        }
                    }
                }
            }
        }

        if (worthNetFaktury != 0.00 || worthGrossFaktury != 0.00 || worthNetParagony != 0.00 || worthGrossParagony != 0.00) {
            SpannableStringBuilder summary = new SpannableStringBuilder();
            // A section is added only when its net or gross total is non-zero, so a list with
            // receipts only shows just the Paragon section.
            if (worthNetFaktury != 0.00 || worthGrossFaktury != 0.00) {
                SpannableString s = new SpannableString(this.getResources().getString(R.string.TDstrFaktury));
                s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), 0);
                summary.append(s);
                // Each section is a bold title and then indented net and gross lines with the
                // currency label; the Faktura text ends with a blank line to separate it from the
                // Paragon section.
                String summaryStatement = String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s",
                        this.getResources().getString(R.string.strNetto),
                        ValueFormatter.getStringValue(worthNetFaktury, "C"),
                        this.getResources().getString(R.string.CurrencyLabel),
                        this.getResources().getString(R.string.strBrutto),
                        ValueFormatter.getStringValue(worthGrossFaktury, "C"),
                        this.getResources().getString(R.string.CurrencyLabel)) + "\n\n";

                s = new SpannableString(summaryStatement);
                s.setSpan(new StyleSpan(Typeface.NORMAL), 0, s.length(), 0);
                summary.append(s);
            }

            if (worthNetParagony != 0.00 || worthGrossParagony != 0.00) {
                SpannableString s = new SpannableString(this.getResources().getString(R.string.TDstrParagony));
                s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), 0);
                summary.append(s);
                String summaryStatement = String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s",
                        this.getResources().getString(R.string.strNetto),
                        ValueFormatter.getStringValue(worthNetParagony, "C"),
                        this.getResources().getString(R.string.CurrencyLabel),
                        this.getResources().getString(R.string.strBrutto),
                        ValueFormatter.getStringValue(worthGrossParagony, "C"),
                        this.getResources().getString(R.string.CurrencyLabel));
                s = new SpannableString(summaryStatement);
                s.setSpan(new StyleSpan(Typeface.NORMAL), 0, s.length(), 0);
                summary.append(s);
            }

            return summary;
        } else {
            return null;
        }
    }

    /**
     * Builds an UPDATE that sets RemoteDelFlag to 1 on Faktura and Paragon documents whose status
     * is approved, sent to, confirmed in or failed in KSeF and whose flag is still 0.
     */
    @Override
    protected String PrepareSrvDocDelQuery(SrvDocDelMode srvDocMode) {
        // The status and type numbers come from enum values, so the query text is fixed by the
        // code.
        String query = "UPDATE dbo_Document " +
                "SET RemoteDelFlag=1 " +
                "WHERE Status IN ("
                + DocumentStatus.KApproved.getValue()
                + ", " + DocumentStatus.KConfirmedInKSeF.getValue()
                + ", " + DocumentStatus.KSentToKSeF.getValue()
                + ", " + DocumentStatus.KErrorInKSeF.getValue()
                + ") " +
                "AND RemoteDelFlag=0 " +
                "AND Type IN ";

        // The type list is closed by the same format call that fills in the two type numbers.
        query += String.format("(%d,%d)", DocumentType.Faktura.getValue(), DocumentType.Paragon.getValue());

        return query;
    }
}
