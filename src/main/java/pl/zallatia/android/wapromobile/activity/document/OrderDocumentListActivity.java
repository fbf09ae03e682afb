/*
 * Drives a list screen of order and offer documents, and turns the selected rows into follow-up
 * documents. Its constructor-time setup builds the columns, restores the saved sort and filters,
 * and decides from add permissions which document types may be created. Each context action
 * follows the same path: read the selected rows, check their types, load the Document objects,
 * validate them, then pass an EntityData bundle to the document editor through the application
 * container. Several overrides route offers to the base class's print, e-mail and copy handling
 * and show a sub-menu for the other types. The print and send sub-menus and the offer sub-menu
 * must exist before those overrides use them; createDocumentsContextMenu builds them.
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
import ZallaTia.Controls.ContextMenu.ContextMenu;
import ZallaTia.Controls.ContextMenu.ContextMenuItem;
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
import java.util.List;
import java.util.Objects;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.printing.AdditionalPrintDocumentType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;

/**
 * Extends the shared document list with order-specific columns, context actions, summaries and
 * menu routing. The fields _listView, _columnsCreator, _customerId, _isDataChanged,
 * _savedFilterMap, _isOfferContinue, pManager and cardWasOpened come from the base class and are
 * read and written here.
 */
public class OrderDocumentListActivity extends BaseListDocumentActivity {

    /**
     * Holds the sub-menus that offer plain or ProformaInvoice variants for printing and sending,
     * and the offer-copy choices. Each stays null until createDocumentsContextMenu runs, and the
     * overrides below fall back to the base behaviour while it is null.
     */
    private ContextMenu _subContextMenuPrint;
    private ContextMenu _subContextMenuSend;
    private ContextMenu _subContextMenuOffer;

    /**
     * Toolbar entry that turns the selected rows into a Faktura document. onCreate adds it hidden,
     * and the selection-mode listener shows it only while multi-selection is on.
     */
    private MenuItem _createTradeDocumentMenuItem = null;
    /**
     * Reads the saved filters in onCreate; they are stored as JSON strings in the parameter
     * manager.
     */
    private final Gson gson = new Gson();

    /**
     * Created on the first context-menu build and kept afterwards, so later rebuilds reuse the
     * same manager and only replace its sub-menu and click handlers.
     */
    private ChooseOfferCopyManager _chooseOfferCopyManager;

    /**
     * Runs when the user confirms the question about orders that already have a trade document. It
     * repeats the Faktura flow with fvAfterZD set to true, which skips the question and goes
     * straight to validation.
     */
    private final OnClickListener _yesClick = new OnClickListener() {
        @Override
        public boolean onClick(View clickedElement) throws Exception {
            prepareOrderDocumentsCollection(true);
            return true;
        }
    };
    /**
     * Runs when the user declines the question; it does nothing beyond returning true, so no
     * document is created.
     */
    private OnClickListener _noClick = new OnClickListener() {
        @Override
        public boolean onClick(View clickedElement) throws Exception {
            return true;
        }
    };

    /**
     * Calls the base class's copy directly, because this class overrides copySelectedDocument to
     * show the offer sub-menu. Calling the override here would open that menu again instead of
     * copying.
     */
    private void copyOfert() {
        super.copySelectedDocument();
    }

    @Override
    protected void createDocumentsContextMenu(int number) throws Exception {
        // The base items are added first, so the order-specific entries below come after them in
        // the menu.
        super.createDocumentsContextMenu(number);

        // Rebuilding the sub-menus clears their old entries when they already exist, so building
        // the context menu again does not duplicate print or send choices.
        createSubContextMenuPrint();
        createSubContextMenuSend();

        if (_chooseOfferCopyManager == null) {
            _chooseOfferCopyManager = new ChooseOfferCopyManager();
        }

        // The offer sub-menu is created again on each build. The two handlers below set
        // _isOfferContinue before copying, so the base copy logic can tell whether to continue the
        // chosen offer or start a new one from it.
        _subContextMenuOffer = _chooseOfferCopyManager.createSubContextMenu(this);

        _chooseOfferCopyManager.setOnContinueOfferClick(new OnItemClicked() {
            @Override
            public void itemClicked(int position) {
                _isOfferContinue = true;
                copyOfert();
            }
        });

        _chooseOfferCopyManager.setOnNewOfferClick(new OnItemClicked() {
            @Override
            public void itemClicked(int position) {
                _isOfferContinue = false;
                copyOfert();
            }
        });

        // Entry that creates a Faktura document from the selected orders. It passes false, so the
        // check for orders that are already realised still runs.
        ContextMenuItem subMenu = new ContextMenuItem(this);
        subMenu.setText(getResources().getString(R.string.createFV));
        subMenu.setTextSize(24);
        subMenu.setOnItemClicked(new OnItemClicked() {
            @Override
            public void itemClicked(int itemId) throws Exception {
                prepareOrderDocumentsCollection(false);
            }
        });
        this.addContextMenuItem(subMenu);

        // Entry that creates a DocumentType.ZamowienieOdb document from the selected offers.
        ContextMenuItem itemCreateZo = new ContextMenuItem(this);
        itemCreateZo.setText(getResources().getString(R.string.createZO));
        itemCreateZo.setTextSize(24);
        itemCreateZo.setOnItemClicked(new OnItemClicked() {
            @Override
            public void itemClicked(int itemId) throws Exception {
                prepareOfferDocumentsCollection();
            }
        });
        this.addContextMenuItem(itemCreateZo);

        // Entry that marks a single selected offer as accepted.
        ContextMenuItem itemAcceptOffer = new ContextMenuItem(this);
        itemAcceptOffer.setText(getResources().getString(R.string.acceptOffer));
        itemAcceptOffer.setTextSize(24);
        itemAcceptOffer.setOnItemClicked(new OnItemClicked() {
            @Override
            public void itemClicked(int itemId) throws Exception {
                acceptOffer();
            }
        });

        this.addContextMenuItem(itemAcceptOffer);
        // Entry that creates a DocumentType.Wz document from the selected ZamowienieOdb orders.
        ContextMenuItem itemCreateMmz = new ContextMenuItem(this);
        itemCreateMmz.setText(getResources().getString(R.string.createWZ));
        itemCreateMmz.setTextSize(24);
        itemCreateMmz.setOnItemClicked(new OnItemClicked() {
            @Override
            public void itemClicked(int itemId) throws Exception {
                prepareZoForWzDocumentsCollection();

            }
        });
        this.addContextMenuItem(itemCreateMmz);

        // Entry that creates a DocumentType.PZ document from the selected ZamowienieDost orders.
        ContextMenuItem itemCreatePz = new ContextMenuItem(this);
        itemCreatePz.setText(getResources().getString(R.string.createPZ));
        itemCreatePz.setTextSize(24);
        itemCreatePz.setOnItemClicked(new OnItemClicked() {
            @Override
            public void itemClicked(int itemId) throws Exception {
                prepareZdForPzDocumentsCollection();

            }
        });
        this.addContextMenuItem(itemCreatePz);

        // The RW and MW entries take the same ZamowienieOdb-only selection check and the same
        // validation as the Wz entry; they differ only in the target document type.
        ContextMenuItem itemCreateRw = new ContextMenuItem(this);
        itemCreateRw.setText(getResources().getString(R.string.CreateRW));
        itemCreateRw.setTextSize(24);
        itemCreateRw.setOnItemClicked(itemId -> prepareZoForRwDocumentsCollection());
        this.addContextMenuItem(itemCreateRw);

        ContextMenuItem itemCreateMw = new ContextMenuItem(this);
        itemCreateMw.setText(getResources().getString(R.string.CreateMW));
        itemCreateMw.setTextSize(24);
        itemCreateMw.setOnItemClicked(itemId -> prepareZoForMwDocumentsCollection());
        this.addContextMenuItem(itemCreateMw);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate has to run first because it sets up _listView, _columnsCreator and the
        // other inherited fields used below.
        super.onCreate(savedInstanceState);
        setWindowTitle(getResources().getString(R.string.ordersTitle));

        // The activity name is used as the key prefix for every sort and filter preference that is
        // read further down, so changing it loses the saved settings.
        _activityName = "OrderDocumentListActivity";
        try {

            // The item starts hidden and enabled. Its visibility is switched only by the
            // selection-mode listener registered below.
            _createTradeDocumentMenuItem = new MenuItem();
            _createTradeDocumentMenuItem.setImage(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_add_document, null));
            _createTradeDocumentMenuItem.setName(getResources().getString(R.string.createFV));
            _createTradeDocumentMenuItem.setEnabled(true);
            _createTradeDocumentMenuItem.setVisible(false);
            // Holds the activity so the anonymous listener can call
            // prepareOrderDocumentsCollection on it. Any exception is passed to ExceptionHandler
            // rather than thrown out of the click callback.
            final OrderDocumentListActivity finalSelf = this;
            _createTradeDocumentMenuItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        finalSelf.prepareOrderDocumentsCollection(false);
                    } catch (Exception ex) {
                        ExceptionHandler.handleException(ex);
                    }
                }
            });
            _listView.addControl(_createTradeDocumentMenuItem, new ControlLayoutInfo(9, 1));

            // Each addTextColumn call binds a data field to a localised header. The calls that
            // return attributes get extra layout attributes added afterwards.
            _columnsCreator.addTextColumn("SysStatus", getResources().getString(R.string.statusSysD), 2, FieldType.String, -2, "Number" ,false, true, null, 8f,0,false, false, null, ColumnType.Text);

            ColumnAttribute attrWeight = new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0");

            // The customer name column gets a weight of 1.0, so it shares the remaining row width
            // with the money columns that carry the same weight.
            _columnsCreator.addTextColumn("Name", getResources().getString(R.string.CustomerLabel), 3, FieldType.String, -1, "Number", false, false, null, null,0,false, true, null, ColumnType.ChooseFromTheList).getColumnAttributes().add(attrWeight);

            // Net and gross worths are decimals formatted with the "C" format string, aligned to
            // Gravity.END, and weighted like the name column.
            ColumnAttributes attrsWorthNet = _columnsCreator.addTextColumn("WorthNet", getResources().getString(R.string.ColumnWorthNetName), 2, FieldType.Decimal, -1,"Number", true, false, null, 8f, 1, false, false, "C").getColumnAttributes();
            attrsWorthNet.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.END)));
            attrsWorthNet.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));

            ColumnAttributes attrsWorthGross = _columnsCreator.addTextColumn("WorthGross", getResources().getString(R.string.ColumnWorthGrossName), 3, FieldType.Decimal, -1, "Number", true, false, null, 8f, 1, false, false, "C").getColumnAttributes();
            attrsWorthGross.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.END)));
            attrsWorthGross.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));

            // The realised-on column is hidden whenever its value is empty, so rows without a
            // follow-up document do not show a blank label.
            _columnsCreator.addTextColumn("ChildDocNumber", getResources().getString(R.string.realizedOn), 4, FieldType.String, -1,"Number", true, true, null, 8f, null, false, false, null, ColumnType.Text)
                    .getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.HideIfEmpty.getValue(), "1"));


            // The payments column is right-aligned, weighted 1.0, and hidden when empty, like the
            // realised-on column.
            ColumnAttributes attrsWorthAw = _columnsCreator.addTextColumn("WorthPayments",getResources().getString(R.string.awans), 4, FieldType.Decimal, -1, "Number", true,false, null, null, 1, false, false, "C").getColumnAttributes();
            attrsWorthAw.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.END)));
            attrsWorthAw.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));
            attrsWorthAw.add(new ColumnAttribute(ColumnAttributeType.HideIfEmpty.getValue(), "1"));

            // The column data is taken only after every column has been added, because
            // initializeList below receives this snapshot.
            ColumnsData columns = _columnsCreator.getColumnsData();

            // The type list is set here from the order list definition and then set again near the
            // end of setup with the permission-filtered list.
            setDocumentTypeList(getDocumentTypeList(DocumentListType.OrderList));

            prepareBusinessFilters();

            // Container data stored for the OrderDocument window is handed to initializeList
            // below, so whatever opened this screen can pass its parameters in.
            EntityData entityData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.OrderDocument.getValue());

            this.enabledMultiSelection(true);
            // When the selection mode changes, print, copy, mail and the Faktura button are shown
            // only while multi-selecting. The new, server-delete and summarise items are shown
            // only in single selection.
            setOnSelectionModeMenuItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        handleSelectionMode();
                        setVisiblePrintMenuItem(isMultiSelectionMode());
                        setVisibleCopyMenuItem(isMultiSelectionMode());
                        setVisibleMailMenuItem(isMultiSelectionMode());
                        _createTradeDocumentMenuItem.setVisible(isMultiSelectionMode());
                        setVisibleNewMenuItem(!isMultiSelectionMode());
                        setVisibleDeleteDocServMenuItem(!isMultiSelectionMode());
                        setVisibleSummariseMenuItem(!isMultiSelectionMode());

                    } catch (Exception ex) {
                        ExceptionHandler.handleException(ex);
                    }
                }
            });

            // The context menu has to be built before any overrides run, because the print, send
            // and copy overrides check their sub-menus for null and fall back to the base class
            // when they are missing.
            this.createDocumentsContextMenu(7);

            this.initializeList(new RepositoryIdentity(RepositoryType.OrderDocumentList.getValue()), 1, columns, entityData);
            _listView.setTitle(getResources().getString(R.string.ordersTitle));

            // Each entry is a pair of the DocumentType value as a string and its display name, for
            // the types the user may create from this list.
            List<String[]> docTypes = new ArrayList<>();
            // jeśli jest sfiltrowanie po kliencie
            if (_customerId != null) {
                // With a customer filter, a ZamowienieOdb entry is offered only when the customer
                // is a recipient and a ZamowienieDost entry only when it is a supplier. Each also
                // needs the matching add permission. A customer id that finds no customer adds
                // neither.
                Customer cl = Customer.find(_customerId);
                if (cl != null) {
                    if (cl.isRecipient()) {
                        if (new AccessDefinitionRepository(null).CheckAccessDefinition(AccessCode.KAccZamOdb, AccessRange.KDodawanie, null, null)) {
                            docTypes.add(new String[]{Integer.toString(DocumentType.ZamowienieOdb.getValue()), getResources().getString(R.string.ZOName)});
                        }
                    }
                    if (cl.isSupplier()) {
                        if (new AccessDefinitionRepository(null).CheckAccessDefinition(AccessCode.KAccZamDost, AccessRange.KDodawanie, null, null)) {
                            docTypes.add(new String[]{Integer.toString(DocumentType.ZamowienieDost.getValue()), getResources().getString(R.string.ZDName)});
                        }
                    }
                }
            } else {
                // Without a customer filter, both order types are offered when permitted,
                // ZamowienieDost first and then ZamowienieOdb.
                if (new AccessDefinitionRepository(null).CheckAccessDefinition(AccessCode.KAccZamDost, AccessRange.KDodawanie, null, null)) {
                    docTypes.add(new String[]{Integer.toString(DocumentType.ZamowienieDost.getValue()), getResources().getString(R.string.ZDName)});
                }
                if (new AccessDefinitionRepository(null).CheckAccessDefinition(AccessCode.KAccZamOdb, AccessRange.KDodawanie, null, null)) {
                    docTypes.add(new String[]{Integer.toString(DocumentType.ZamowienieOdb.getValue()), getResources().getString(R.string.ZOName)});
                }
            }
            // Offers are added whenever the add permission allows, with or without the customer
            // filter.
            AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
            if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KAccOffer, AccessRange.KDodawanie, null, null)) {
                docTypes.add(new String[]{Integer.toString(DocumentType.Offer.getValue()), getResources().getString(R.string.OfferName)});
            }
            setDocumentTypeList(docTypes);

            // These columns are the ones whose sort and display choices the list view saves under
            // the activity name.
            ArrayList<String> columnNames = new ArrayList<>(Arrays.asList(
                    "Number",
                    "IssueDate",
                    "StatusOpis",
                    "CreateDate",
                    "Name"));
            _listView.setRememberChoicesOptions(_activityName, columnNames);

            // A stored direction of -1 makes the list fall back to sorting by CreateDate in
            // descending order, so the newest documents come first.
            String sortedByColumn = pManager.getString(_activityName + "sortedByColumn");
            int sortDirection = pManager.getInt(_activityName + "sortedDirection");
            if (sortDirection != -1) {
                sort(sortedByColumn, SortDirection.getType(sortDirection));
            } else {
                sort("CreateDate", SortDirection.Descending);
            }

            // Only these columns have their filter choices saved. The branches below rebuild the
            // StatusOpis, CreateDate and IssueDate filters from their stored JSON.
            ArrayList<String> columnNamesFilter = new ArrayList<>(Arrays.asList(
                    "IssueDate",
                    "CreateDate",
                    "StatusOpis",
                    "DocumentId"));
            _listView.setRememberFilterChoicesOptions(_activityName, columnNamesFilter);

            // Saved date bounds are parsed with this fixed pattern and English month names, so
            // they must be written back in exactly this form.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss", java.util.Locale.ENGLISH);
            String jsonFilterStatusOpis = pManager.getString(_activityName + "chosenFilterStatusOpis");
            String jsonFilterCreateDate = pManager.getString(_activityName + "chosenFilterCreateDate");
            String jsonFilterIssueDate = pManager.getString(_activityName + "chosenFilterIssueDate");
            // An empty stored string means no filter was saved for that column, and that column's
            // restore branch is skipped.
            boolean filterSetStatusOpis = ! Objects.equals(jsonFilterStatusOpis, "");
            boolean filterSetCreateDate = ! Objects.equals(jsonFilterCreateDate, "");
            boolean filterSetIssueDate = ! Objects.equals(jsonFilterIssueDate, "");
            if(filterSetStatusOpis) {
                // The status filter is restored as a list of chosen status values, matched with
                // IsContainedIn, so a row passes when its StatusOpis is one of them.
                ArrayList<String> chosenStatus = gson.fromJson(jsonFilterStatusOpis, ArrayList.class);
                FilterValue fv = new FilterValue(chosenStatus);
                FilterOperation opp = FilterOperation.IsContainedIn;
                HashMap<FilterOperation, FilterValue> map = new HashMap<>();
                map.put(opp, fv);
                _savedFilterMap.put("StatusOpis", map);
            }
            if(filterSetCreateDate) {
                // When the upper bound was saved as "actualDate", it is replaced with the current
                // moment below instead of the saved value. A range saved last week then still
                // reaches today.
                boolean chosenToActualDate = Objects.equals(pManager.getString(_activityName + "chosenFilterDateToCreateDate"), "actualDate");
                // The JSON holds a two-element array: index 0 is the start string and index 1 is
                // the end string. Both are parsed into Date objects before the Between filter is
                // built.
                Object[] chosenCreateDate = gson.fromJson(jsonFilterCreateDate, Object[].class);
                chosenCreateDate[0] = dateFormat.parse((String)chosenCreateDate[0]);
                if(chosenToActualDate) {
                    chosenCreateDate[1] = new Date(); // aktualna data o ile nie zapamietano jakies innej
                } else {
                    chosenCreateDate[1] = dateFormat.parse((String)chosenCreateDate[1]);
                }

                FilterValue fv = new FilterValue(chosenCreateDate);
                // TimeDateFormat.Date is set on the value so the Between filter works on the date
                // part.
                fv.setTimeDateFormat(TimeDateFormat.Date);
                FilterOperation opp = FilterOperation.Between;
                HashMap<FilterOperation, FilterValue> map = new HashMap<>();
                map.put(opp, fv);
                _savedFilterMap.put("CreateDate", map);
            }
            if(filterSetIssueDate) {
                // Mirrors the CreateDate restore for IssueDate, with its own "actualDate" flag
                // key.
                boolean chosenToActualDate = Objects.equals(pManager.getString(_activityName + "chosenFilterDateToIssueDate"), "actualDate");
                Object[] chosenIssueDate = gson.fromJson(jsonFilterIssueDate, Object[].class);
                chosenIssueDate[0] = dateFormat.parse((String)chosenIssueDate[0]);
                if(chosenToActualDate) {
                    chosenIssueDate[1] = new Date(); // aktualna data o ile nie zapamietano jakies innej
                } else {
                    chosenIssueDate[1] = dateFormat.parse((String)chosenIssueDate[1]);
                }
                FilterValue fv2 = new FilterValue(chosenIssueDate);
                fv2.setTimeDateFormat(TimeDateFormat.Date);
                FilterOperation opp2 = FilterOperation.Between;
                HashMap<FilterOperation, FilterValue> map2 = new HashMap<>();
                map2.put(opp2, fv2);
                _savedFilterMap.put("IssueDate", map2);
            }
            // The restored map is applied as the first-time filter, and the call below runs it.
            _listView.setFirstTimeFilterMap(_savedFilterMap);

            _listView.filter();
            // If the restored filters hide every row, they are cleared and the list is filtered
            // again, so the screen does not open empty because of stale saved filters.
            if (_listView.getCustomAdapter().getCount() == 0) {
                _listView.clearFilters();
                _listView.filter();
            }
        } catch (Exception ex) {
            // Any failure during setup, including a date that does not parse, goes to
            // ExceptionHandler and the rest of the setup is skipped.
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Accepts exactly one selected document by setting its external status id to 5 and saving it.
     * A value of 5 already stored, a KWaiting status or a KIncorrect status stops it with a
     * warning.
     */
    private void acceptOffer() {
        try {
            List<DataRow> dataRowCollection = _listView.getSelectedItems();

            // With no selection list nothing happens. Two or more rows get the select-only-one
            // warning in the else branch.
            if (dataRowCollection == null) {
                return;
            }
            if (dataRowCollection.size() == 1) {
                DataRow dr = dataRowCollection.get(0);
                Integer docId = dr.getValueAsInt("DocumentId");
                // The document is looked up through DocumentRepository.findBySourceDocId using the
                // row's DocumentId.
                Document doc = (Document) new DocumentRepository(null).findBySourceDocId(docId);
                // A null external status id passes this check and the offer is accepted.
                if (doc.getDocStatusExtId() != null) {
                    if (doc.getDocStatusExtId() == 5) {
                        showWarningDialog(getResources().getString(R.string.offerAlreadyAccepted));
                        return;
                    }
                }
                if (doc.getStatus() == DocumentStatus.KWaiting.getValue()) {
                    showWarningDialog(getResources().getString(R.string.offerAwaiting));
                    return;
                }
                if (doc.getStatus() == DocumentStatus.KIncorrect.getValue()) {
                    showWarningDialog(getResources().getString(R.string.offerAcceptError));
                    return;
                }
                // Once the value 5 is saved, a second attempt on the same offer hits the
                // already-accepted warning above.
                doc.setDocStatusExtId(5);
                doc.persist();
                // Flagging the data as changed and calling onResume runs the resume logic again,
                // so the list reloads with the accepted offer.
                _isDataChanged = 1;
                Thread.sleep(50);
                onResume();
            } else {
                showWarningDialog(getResources().getString(R.string.selectOnly1DocMsg));
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Builds a DocumentType.ZamowienieOdb document from the selected offers. In multi-selection
     * mode, rows of mixed types are refused before any document is loaded.
     */
    private void prepareOfferDocumentsCollection() throws Exception {
        List<DataRow> rows = _listView.getSelectedItems();

        if (this.isMultiSelectionMode() && getOnlyOneTypeOfDocuments(rows) == -1) {
            showWarningDialog(getResources().getString(R.string.msgOnlyOffers));
            return;
        }
        List<Document> documents = new ArrayList<Document>();
        // The customer id comes from the first row's CustomerId column. The validation then
        // requires every loaded document to share one customer id.
        Integer customerId = null;
        for (DataRow dataRow : rows) {
            Integer documentId = dataRow.getValueAsInt("DocumentId");
            if (customerId == null) {
                customerId = dataRow.getValueAsInt("CustomerId");
            }
            // Each selected row is loaded in the TradeDocument context.
            documents.add(Document.find(documentId, DocumentContextType.TradeDocument));
        }

        StringBuffer errors = new StringBuffer();
        // On success the returned selection list is cleared after the editor is launched. On
        // failure the collected error text is shown as a warning.
        if (validateOfferDocumentsCollection(documents, errors)) {
            createOrderDocument(documents, customerId);
            rows.clear();				}
        else
        {
            showWarningDialog(errors.toString());
        }
    }

    /**
     * Packs the offers into EntityData for the document editor. The target type is sent as a
     * value-and-code pair, the customer id as a Customer entity value, the offers as
     * RelatedDocumentsList, and OnlyHeader is set to true.
     */
    private void createOrderDocument(List<Document> zamowienieDocuments, Integer customerId) {
        if (zamowienieDocuments.size() > 0) {
            WaproMobileApplication MobileApp = (WaproMobileApplication) this.getApplication();
            EntityData entityData = new EntityData();
            Entity entityZO = new Entity(EntityType.DocumentCreate.getValue());
            Entity entityCustomer = new Entity(EntityType.Customer.getValue());
            entityData.setValue(entityZO, "DocumentCreate",
                    new String[]{Integer.toString(DocumentType.ZamowienieOdb.getValue()),
                            WaproDictionary.DocTypeZamOdb});
            entityData.setValue(entityCustomer, "CustomerId", customerId);
            entityData.setValue(entityZO, "RelatedDocumentsList", zamowienieDocuments);
            entityData.setValue(entityZO, "OnlyHeader", true);

            try {
                StringBuffer msg = new StringBuffer();
                // canCreateNewDocument fills msg when creation is refused. In that case only a
                // toast is shown and the editor is not started.
                if (DocumentAccess.canCreateNewDocument(DocumentType.ZamowienieOdb.getValue(), msg)) {
                    // The data has to be registered under the DocumentEdit window before that
                    // window starts, because the editor reads it from the application container.
                    MobileApp.addContainerData(WindowType.DocumentEdit.getValue(),
                            entityData);
                    MobileApp.startActivity(WindowType.DocumentEdit);
                } else {
                    this.showToast(msg.toString());
                }
            } catch (Exception exc) {
                ExceptionHandler.handleException(exc);
            }

            // The list is marked as changed whether or not the editor opened.
            _isDataChanged = 1;
        }
    }

    /**
     * Returns true only when the list is non-empty and every document has status KNew, is of type
     * Offer, and has the same customer id as the first one. Otherwise the first failing reason is
     * appended to errorDescription.
     */
    private boolean validateOfferDocumentsCollection(
            List<Document> documents, StringBuffer errorDescription)
    {
        // An empty list leaves this false and appends ErrorTextNoDocuments in the else branch at
        // the end.
        boolean returnValue = false;
        int count = documents.size();
        if(count > 0)
        {
            returnValue = true;
            Integer customerIdToValidate = null;

            for(Document document: documents)
            {
                // A document that is not KNew stops the loop at once with the wrong-status
                // message.
                if( DocumentStatus.getType(document.getStatus()) == DocumentStatus.KNew){
                    returnValue = true;} else  {returnValue = false;}

                if (!returnValue) {
                    errorDescription.append(getResources().getString(R.string.ErrorTextWrongStatus));
                    return returnValue;
                }
                // A document that is not an Offer stops the loop with the offers-only message.
                if (document.getType() == DocumentType.Offer.getValue())
                {
                    returnValue = true;
                } else {
                    returnValue = false;
                }
                if (returnValue)
                {
                    // The first document sets the reference customer. For example, with customer
                    // ids 12, 12 and 15, the third comparison fails, ErrorTextDifferentCustomers
                    // is appended, and false is returned.
                    if(customerIdToValidate == null)
                    {
                        customerIdToValidate = document.getCustomerId();
                    }
                    else if(customerIdToValidate.compareTo(document.getCustomerId()) == 0)
                    {
                        returnValue = true;
                    }
                    else
                    {
                        returnValue = false;
                    }

                    if(!returnValue)
                    {
                        errorDescription.append(getResources().getString(R.string.ErrorTextDifferentCustomers));
                        break;
                    }
                }
                else
                {
                    errorDescription.append(getResources().getString(R.string.MshOnlyOfferZo));
                    return returnValue;
                }
            }
        }
        else
        {
            errorDescription.append(getResources().getString(R.string.ErrorTextNoDocuments));
        }
        return returnValue;
    }

    /**
     * Creates a Faktura document from the selected orders. With fvAfterZD false, it first asks
     * whether to go on when any order already has a trade document; _yesClick then calls it again
     * with true.
     */
    protected void prepareOrderDocumentsCollection(boolean fvAfterZD) throws Exception {
        List<DataRow> rows = _listView.getSelectedItems();

        // In multi-selection mode, rows must all share one document type, otherwise the same-type
        // warning is shown and nothing is loaded.
        if (this.isMultiSelectionMode()
                && getOnlyOneTypeOfDocuments(rows) == -1) {
            showWarningDialog(getResources().getString(
                    R.string.MsgWarningSameDocType));
            return;
        }
        List<Document> documents = new ArrayList<Document>();
        Integer customerId = null;
        // Set when any selected order's number is found as the source number of another document.
        // This flag drives the confirmation question below.
        boolean isAnyDocumentAlreadyExists = false;
        for (DataRow dataRow : rows) {
            Integer documentId = dataRow.getValueAsInt("DocumentId");
            if (customerId == null) {
                customerId = dataRow.getValueAsInt("CustomerId");
            }
            Document doc = Document.find(documentId, DocumentContextType.TradeDocument);
            documents.add(doc);
            // The lookup matches on the order's document number, not its id, so it finds documents
            // created from that number.
            Document tradeDocument2 = Document.findBySourceDocNumber(doc.getNumber());
            if (tradeDocument2 != null) {
                isAnyDocumentAlreadyExists = true;
            }
        }
        // The question is asked only on the first pass. Confirming re-enters with fvAfterZD true,
        // and all selected documents are then validated normally.
        if (isAnyDocumentAlreadyExists && fvAfterZD == false) {
            QuestionDialog questionDialog = new QuestionDialog();
            questionDialog.showDialog(this,
                    getResources().getString(R.string.createFV),
                    getResources().getString(R.string.alreadyrealisedMsg),
                    _yesClick, _noClick);
        } else {
            StringBuffer errors = new StringBuffer();
            // Validation can still refuse the orders after the user confirms, for example through
            // the related-trade-document check, and then the warning lists why.
            if (validateOrderDocumentsCollection(documents, errors)) {
                createTradeDocument(documents, customerId);
                rows.clear();
            }
            else
            {
                showWarningDialog(errors.toString());
            }
        }
    }

    /**
     * Creates a DocumentType.Wz document from ZamowienieOdb orders loaded in the WarehouseDocument
     * context. In multi-selection mode, any row of another type stops it with the ZO-only warning.
     */
    private void prepareZoForWzDocumentsCollection() throws Exception {
        List<DataRow> rows = _listView.getSelectedItems();

        if (this.isMultiSelectionMode()
                && getOnlyZoTypeOfDocuments(rows) == false) {
            showWarningDialog(getResources().getString(
                    R.string.MsgWarningOnlyZO));
            return;
        }

        List<Document> documents = new ArrayList<>();
        Integer customerId = null;

        for (DataRow dataRow : rows) {
            Integer documentId = dataRow.getValueAsInt("DocumentId");
            if (customerId == null) {
                customerId = dataRow.getValueAsInt("CustomerId");
            }
            documents.add(Document.find(documentId,
                    DocumentContextType.WarehouseDocument));
        }

        StringBuffer errors = new StringBuffer();
        // The Wz validation refuses ZamowienieDost orders and offers, so a single non-ZO row
        // selected outside multi-selection mode is still rejected here.
        if (validateOrderForWzDocumentsCollection(documents, errors)) {
            createWZDocument(documents, customerId);
            rows.clear();
        } else {
            showWarningDialog(errors.toString());
        }
    }

    /**
     * Creates a DocumentType.PZ document from ZamowienieDost orders. In multi-selection mode, any
     * row of another type stops it with the ZD-only warning.
     */
    private void prepareZdForPzDocumentsCollection() throws Exception {
        List<DataRow> rows = _listView.getSelectedItems();

        if (this.isMultiSelectionMode()
                && getOnlyZdTypeOfDocuments(rows) == false) {
            showWarningDialog(getResources().getString(
                    R.string.MsgWarningOnlyZD));
            return;
        }

        List<Document> documents = new ArrayList<Document>();
        Integer customerId = null;

        for (DataRow dataRow : rows) {
            Integer documentId = dataRow.getValueAsInt("DocumentId");
            if (customerId == null) {
                customerId = dataRow.getValueAsInt("CustomerId");
            }
            documents.add(Document.find(documentId,
                    DocumentContextType.WarehouseDocument));
        }

        StringBuffer errors = new StringBuffer();
        // The PZ validation refuses ZamowienieOdb orders and offers, which covers single-selection
        // mode where the type check above is skipped.
        if (validateOrderForPzDocumentsCollection(documents, errors)) {
            createPZDocument(documents, customerId);
            rows.clear();
        } else {
            showWarningDialog(errors.toString());
        }
    }

    /**
     * Same flow as the Wz action, including the Wz validation, but it opens the editor for a
     * DocumentType.RW document.
     */
    private void prepareZoForRwDocumentsCollection() throws Exception {
        List<DataRow> rows = _listView.getSelectedItems();

        if (this.isMultiSelectionMode()
                && getOnlyZoTypeOfDocuments(rows) == false) {
            showWarningDialog(getResources().getString(
                    R.string.MsgWarningOnlyZO));
            return;
        }

        List<Document> documents = new ArrayList<Document>();
        Integer customerId = null;

        for (DataRow dataRow : rows) {
            Integer documentId = dataRow.getValueAsInt("DocumentId");
            if (customerId == null) {
                customerId = dataRow.getValueAsInt("CustomerId");
            }
            documents.add(Document.find(documentId,
                    DocumentContextType.WarehouseDocument));
        }

        StringBuffer errors = new StringBuffer();
        if (validateOrderForWzDocumentsCollection(documents, errors)) {
            createRWDocument(documents, customerId);
            rows.clear();
        } else {
            showWarningDialog(errors.toString());
        }
    }

    /**
     * Same flow as the Wz action, including the Wz validation, but it opens the editor for a
     * DocumentType.Mw document.
     */
    private void prepareZoForMwDocumentsCollection() throws Exception {
        List<DataRow> rows = _listView.getSelectedItems();

        if (this.isMultiSelectionMode()
                && getOnlyZoTypeOfDocuments(rows) == false) {
            showWarningDialog(getResources().getString(
                    R.string.MsgWarningOnlyZO));
            return;
        }

        List<Document> documents = new ArrayList<Document>();
        Integer customerId = null;

        for (DataRow dataRow : rows) {
            Integer documentId = dataRow.getValueAsInt("DocumentId");
            if (customerId == null) {
                customerId = dataRow.getValueAsInt("CustomerId");
            }
            documents.add(Document.find(documentId,
                    DocumentContextType.WarehouseDocument));
        }

        StringBuffer errors = new StringBuffer();
        if (validateOrderForWzDocumentsCollection(documents, errors)) {
            createMWDocument(documents, customerId);
            rows.clear();
        } else {
            showWarningDialog(errors.toString());
        }
    }

    /**
     * Checks orders before a Faktura is created from them. Each document must pass, in order:
     * status KNew or the replicated-order parameter set, no related trade document, a correct
     * external status id, not a ZamowienieDost, and the shared customer. The first failure returns
     * false with its message.
     */
    private boolean validateOrderDocumentsCollection(
            List<Document> documents, StringBuffer errorDescription)
            throws Exception {
        boolean returnValue = false;
        int count = documents.size();
        if (count > 0) {
            // When this parameter is true (it defaults to false), only the status check is
            // bypassed. The other checks still run.
            boolean canRealizeOwnOrder = ParameterManager.getBoolean(ParameterType.CanRealizeReplicatedOrderDocumentToTrade, false);
            returnValue = true;
            Integer customerIdToValidate = null;

            for (Document document : documents) {
                if (DocumentStatus.getType(document.getStatus()) == DocumentStatus.KNew|| canRealizeOwnOrder) {
                    returnValue = true;
                } else {
                    returnValue = false;
                }

                if (!returnValue) {
                    errorDescription
                            .append(getResources().getString(R.string.ErrorTextWrongStatus));
                    return returnValue;
                }
                // An order that already has a related trade document is refused, even when it was
                // confirmed through the question dialog.
                returnValue = !document.ifExistsRelatedTradeDocument();
                if (!returnValue) {
                    errorDescription
                            .append(getResources().getString(R.string.msgFVAlreadyExists));
                    return returnValue;
                }
                // ifCorrectDocStatusExtId decides this check. When it returns false, the
                // ordersrealisedCentral message is used.
                returnValue = document.ifCorrectDocStatusExtId();
                if (!returnValue) {
                    errorDescription
                            .append(getResources().getString(R.string.ordersrealisedCentral));
                    return returnValue;
                }
                // ZamowienieDost orders cannot be turned into a Faktura, so they end the loop with
                // msgNotFromZD.
                if (document.getType() != DocumentType.ZamowienieDost.getValue()) {
                    returnValue = true;
                } else {
                    returnValue = false;
                }
                // Here returnValue is true only because the document passed the type check. The
                // block then compares its customer with the first document's.
                if (returnValue) {
                    if (customerIdToValidate == null) {
                        customerIdToValidate = document.getCustomerId();
                    } else if (customerIdToValidate.compareTo(document
                            .getCustomerId()) == 0) {
                        returnValue = true;
                    } else {
                        returnValue = false;
                    }

                    if (!returnValue) {
                        errorDescription
                                .append(getResources()
                                        .getString(R.string.ErrorTextDifferentCustomers));
                        break;
                    }
                } else {
                    errorDescription
                            .append(getResources()
                                    .getString(R.string.msgNotFromZD));
                    return returnValue;
                }
            }
        } else {
            // An empty selection returns false with the WDL no-documents message.
            errorDescription
                    .append(getResources()
                            .getString(R.string.WDLErrorTextNoDocuments));
        }
        return returnValue;
    }

    /**
     * Checks orders before a PZ is created. After the common checks for status, related warehouse
     * document and external status id, it refuses ZamowienieOdb orders and offers, then requires a
     * shared customer.
     */
    private boolean validateOrderForPzDocumentsCollection(
            List<Document> documents, StringBuffer errorDescription)
            throws Exception {
        boolean returnValue = false;
        int count = documents.size();
        if (count > 0) {
            // The warehouse variant of the replicated-order parameter is used here. As in the
            // trade validation, it relaxes only the KNew status check.
            boolean canRealizeOwnOrder = ParameterManager.getBoolean(ParameterType.CanRealizeReplicatedOrderDocumentToWarehouse, false);
            returnValue = true;
            Integer customerIdToValidate = null;

            for (Document document : documents) {
                if (DocumentStatus.getType(document.getStatus()) == DocumentStatus.KNew|| canRealizeOwnOrder) {
                    returnValue = true;
                } else {
                    returnValue = false;
                }

                if (!returnValue) {
                    errorDescription.append(getResources().getString(
                            R.string.ErrorTextWrongStatus));
                    return returnValue;
                }
                // An order that already has a related warehouse document is refused.
                returnValue = !document.ifExistsRelatedWarehouseDocument();
                if (!returnValue) {
                    errorDescription
                            .append(getResources()
                                    .getString(
                                            R.string.wharehouseDocAlreadyCreatedMsg));
                    return returnValue;
                }
                returnValue = document.ifCorrectDocStatusExtId();
                if (!returnValue) {
                    errorDescription.append(getResources().getString(
                            R.string.ordersrealisedCentral));
                    return returnValue;
                }
                // ZamowienieOdb orders cannot feed a PZ and end the loop with NoPZfromZO.
                if (document.getType() != DocumentType.ZamowienieOdb.getValue()) {
                    returnValue = true;
                } else {
                    returnValue = false;
                }
                if (!returnValue) {
                    errorDescription.append(getResources().getString(
                            R.string.NoPZfromZO));
                    return returnValue;
                }
                // Offers are refused through the else branch below, with NoPZfromOffer.
                if (document.getType() != DocumentType.Offer.getValue()) {
                    returnValue = true;
                } else {
                    returnValue = false;
                }
                if (returnValue) {
                    if (customerIdToValidate == null) {
                        customerIdToValidate = document.getCustomerId();
                    } else if (customerIdToValidate.compareTo(document
                            .getCustomerId()) == 0) {
                        returnValue = true;
                    } else {
                        returnValue = false;
                    }

                    if (!returnValue) {
                        errorDescription
                                .append(getResources()
                                        .getString(R.string.ErrorTextDifferentCustomers));
                        break;
                    }
                } else {
                    errorDescription
                            .append(getResources().getString(R.string.NoPZfromOffer));
                    return returnValue;
                }
            }
        } else {
            errorDescription
                    .append(getResources()
                            .getString(R.string.WDLErrorTextNoDocuments));
        }
        return returnValue;
    }

    /**
     * Checks orders before a Wz, RW or Mw document is created. It mirrors the PZ check but refuses
     * ZamowienieDost orders and offers, so in practice only ZamowienieOdb orders pass.
     */
    private boolean validateOrderForWzDocumentsCollection(
            List<Document> documents, StringBuffer errorDescription)
            throws Exception {
        boolean returnValue = false;
        int count = documents.size();
        if (count > 0) {
            // The same warehouse parameter as the PZ check relaxes the KNew status requirement.
            boolean canRealizeOwnOrder = ParameterManager.getBoolean(ParameterType.CanRealizeReplicatedOrderDocumentToWarehouse, false);
            returnValue = true;
            Integer customerIdToValidate = null;

            for (Document document : documents) {
                if (DocumentStatus.getType(document.getStatus()) == DocumentStatus.KNew|| canRealizeOwnOrder) {
                    returnValue = true;
                } else {
                    returnValue = false;
                }

                if (!returnValue) {
                    errorDescription.append(getResources().getString(
                            R.string.ErrorTextWrongStatus));
                    return returnValue;
                }
                returnValue = !document.ifExistsRelatedWarehouseDocument();
                if (!returnValue) {
                    errorDescription
                            .append(getResources()
                                    .getString(
                                            R.string.wharehouseDocAlreadyCreatedMsg));
                    return returnValue;
                }
                returnValue = document.ifCorrectDocStatusExtId();
                if (!returnValue) {
                    errorDescription.append(getResources().getString(
                            R.string.ordersrealisedCentral));
                    return returnValue;
                }
                // ZamowienieDost orders end the loop with noWZfromZD.
                if (document.getType() != DocumentType.ZamowienieDost.getValue()) {
                    returnValue = true;
                } else {
                    returnValue = false;
                }
                if (!returnValue) {
                    errorDescription.append(getResources().getString(
                            R.string.noWZfromZD));
                    return returnValue;
                }
                // Offers are refused through the else branch below, with noWZfromOffer.
                if (document.getType() != DocumentType.Offer.getValue()) {
                    returnValue = true;
                } else {
                    returnValue = false;
                }
                if (returnValue) {
                    if (customerIdToValidate == null) {
                        customerIdToValidate = document.getCustomerId();
                    } else if (customerIdToValidate.compareTo(document
                            .getCustomerId()) == 0) {
                        returnValue = true;
                    } else {
                        returnValue = false;
                    }

                    if (!returnValue) {
                        errorDescription
                                .append(getResources()
                                        .getString(R.string.ErrorTextDifferentCustomers));
                        break;
                    }
                } else {
                    errorDescription
                            .append(getResources().getString(R.string.noWZfromOffer));
                    return returnValue;
                }
            }
        } else {
            // An empty selection here uses ErrorTextNoDocuments rather than the WDL variant used
            // by the other two order checks.
            errorDescription.append(getResources().getString(
                    R.string.ErrorTextNoDocuments));
        }
        return returnValue;
    }

    /**
     * Builds the editor input for a Faktura document, linked to the validated orders, with
     * OnlyHeader set to true. Like the other create methods, it shows a toast when the access
     * check refuses creation.
     */
    private void createTradeDocument(List<Document> zamowienieDocuments,
                                     Integer customerId) {
        if (zamowienieDocuments.size() > 0) {
            WaproMobileApplication MobileApp = (WaproMobileApplication) this.getApplication();
            EntityData entityData = new EntityData();
            Entity entityFv = new Entity(EntityType.DocumentCreate.getValue());
            Entity entityCustomer = new Entity(EntityType.Customer.getValue());
            // The first element is the numeric DocumentType value as a string and the second is
            // the dictionary code for that type. The editor receives them together as the
            // DocumentCreate value.
            entityData.setValue(entityFv, "DocumentCreate",
                    new String[]{Integer.toString(DocumentType.Faktura.getValue()),
                            WaproDictionary.DocTypeFaktura});
            entityData.setValue(entityCustomer, "CustomerId", customerId);
            entityData.setValue(entityFv, "RelatedDocumentsList",
                    zamowienieDocuments);
            entityData.setValue(entityFv, "OnlyHeader", true);

            try {
                StringBuffer msg = new StringBuffer();
                if (DocumentAccess.canCreateNewDocument(DocumentType.Faktura.getValue(), msg)) {
                    MobileApp.addContainerData(WindowType.DocumentEdit.getValue(), entityData);
                    MobileApp.startActivity(WindowType.DocumentEdit);
                } else {
                    this.showToast(msg.toString());
                }
            } catch (Exception exc) {
                ExceptionHandler.handleException(exc);
            }

            // Set even when creation was refused or failed.
            _isDataChanged = 1;
        }
    }

    /**
     * Same bundle as createTradeDocument, but with the Wz type and its dictionary code.
     */
    private void createWZDocument(List<Document> zamowienieDocuments,
                                  Integer customerId) {
        if (zamowienieDocuments.size() > 0) {
            WaproMobileApplication MobileApp = (WaproMobileApplication) this
                    .getApplication();
            EntityData entityData = new EntityData();
            Entity entityFv = new Entity(EntityType.DocumentCreate.getValue());
            Entity entityCustomer = new Entity(EntityType.Customer.getValue());
            entityData.setValue(entityFv, "DocumentCreate",
                    new String[] { Integer.toString(DocumentType.Wz.getValue()),
                            WaproDictionary.DocTypeKWz });
            entityData.setValue(entityCustomer, "CustomerId", customerId);
            entityData.setValue(entityFv, "RelatedDocumentsList",
                    zamowienieDocuments);
            entityData.setValue(entityFv, "OnlyHeader", true);

            try {
                StringBuffer msg = new StringBuffer();
                if (DocumentAccess.canCreateNewDocument(DocumentType.Wz.getValue(), msg)) {
                    MobileApp.addContainerData(WindowType.DocumentEdit.getValue(),
                            entityData);
                    MobileApp.startActivity(WindowType.DocumentEdit);
                } else {
                    this.showToast(msg.toString());
                }
            } catch (Exception exc) {
                ExceptionHandler.handleException(exc);
            }

            _isDataChanged = 1;
        }
    }

    /**
     * Same bundle as createTradeDocument, but with the PZ type and its dictionary code.
     */
    private void createPZDocument(List<Document> zamowienieDocuments,
                                  Integer customerId) {
        if (zamowienieDocuments.size() > 0) {
            WaproMobileApplication MobileApp = (WaproMobileApplication) this
                    .getApplication();
            EntityData entityData = new EntityData();
            Entity entityFv = new Entity(EntityType.DocumentCreate.getValue());
            Entity entityCustomer = new Entity(EntityType.Customer.getValue());
            entityData.setValue(entityFv, "DocumentCreate",
                    new String[]{Integer.toString(DocumentType.PZ.getValue()),
                            WaproDictionary.DocTypePZ});
            entityData.setValue(entityCustomer, "CustomerId", customerId);
            entityData.setValue(entityFv, "RelatedDocumentsList",
                    zamowienieDocuments);
            entityData.setValue(entityFv, "OnlyHeader", true);

            try {
                StringBuffer msg = new StringBuffer();
                if (DocumentAccess.canCreateNewDocument(DocumentType.PZ.getValue(), msg)) {
                    MobileApp.addContainerData(WindowType.DocumentEdit.getValue(),
                            entityData);
                    MobileApp.startActivity(WindowType.DocumentEdit);
                } else {
                    this.showToast(msg.toString());
                }
            } catch (Exception exc) {
                ExceptionHandler.handleException(exc);
            }

            _isDataChanged = 1;
        }
    }

    /**
     * Same bundle as createTradeDocument, but with the RW type and its dictionary code. It checks
     * emptiness with isEmpty, which has the same effect as the size checks elsewhere.
     */
    private void createRWDocument(List<Document> zamowienieDocuments,
                                  Integer customerId) {
        if (!zamowienieDocuments.isEmpty()) {
            WaproMobileApplication MobileApp = (WaproMobileApplication) this
                    .getApplication();
            EntityData entityData = new EntityData();
            Entity entityFv = new Entity(EntityType.DocumentCreate.getValue());
            Entity entityCustomer = new Entity(EntityType.Customer.getValue());
            entityData.setValue(entityFv, "DocumentCreate",
                    new String[]{Integer.toString(DocumentType.RW.getValue()),
                            WaproDictionary.DocTypeRW});
            entityData.setValue(entityCustomer, "CustomerId", customerId);
            entityData.setValue(entityFv, "RelatedDocumentsList",
                    zamowienieDocuments);
            entityData.setValue(entityFv, "OnlyHeader",true);
            try {
                StringBuffer msg = new StringBuffer();
                if (DocumentAccess.canCreateNewDocument(DocumentType.RW.getValue(), msg)) {
                    MobileApp.addContainerData(WindowType.DocumentEdit.getValue(),
                            entityData);
                    MobileApp.startActivity(WindowType.DocumentEdit);
                } else {
                    this.showToast(msg.toString());
                }
            } catch (Exception exc) {
                ExceptionHandler.handleException(exc);
            }

            _isDataChanged = 1;
        }
    }

    /**
     * Builds the Mw bundle. It is the one create method here that sets OnlyHeader to false, so the
     * editor receives the related orders with more than just their headers.
     */
    private void createMWDocument(List<Document> zamowienieDocuments,
                                  Integer customerId) {
        if (!zamowienieDocuments.isEmpty()) {
            WaproMobileApplication MobileApp = (WaproMobileApplication) this
                    .getApplication();
            EntityData entityData = new EntityData();
            Entity entityFv = new Entity(EntityType.DocumentCreate.getValue());
            Entity entityCustomer = new Entity(EntityType.Customer.getValue());
            entityData.setValue(entityFv, "DocumentCreate",
                    new String[] { Integer.toString(DocumentType.Mw.getValue()),
                            WaproDictionary.DocTypeKWm });
            entityData.setValue(entityCustomer, "CustomerId", customerId);
            entityData.setValue(entityFv, "RelatedDocumentsList",
                    zamowienieDocuments);
            entityData.setValue(entityFv, "OnlyHeader", false);
            try {
                StringBuffer msg = new StringBuffer();
                if (DocumentAccess.canCreateNewDocument(DocumentType.Mw.getValue(), msg)) {
                    MobileApp.addContainerData(WindowType.DocumentEdit.getValue(),
                            entityData);
                    MobileApp.startActivity(WindowType.DocumentEdit);
                } else {
                    this.showToast(msg.toString());
                }
            } catch (Exception exc) {
                ExceptionHandler.handleException(exc);
            }

            _isDataChanged = 1;
        }
    }

    /**
     * Opens the first selected document. Editable ones go to the document editor, and read-only
     * ones go to the document card as a review at the summary step. cardWasOpened blocks a second
     * open until it is reset elsewhere or by an exception here.
     */
    @Override
    public void showCard() {

        List<DataRow> rows = _listView.getSelectedItems();
        try {

            // With nothing selected, or with a card already open, nothing happens.
            if (!this.cardWasOpened) {
                if (rows.size() > 0) {
                    DataRow row = rows.get(0);
                    Integer docId = row.getValueAsInt("DocumentId");
                    Document document = Document.find(docId);

                    // canDocumentEdit can refuse the open. Its message is shown only when it is
                    // non-empty, and cardWasOpened stays false so the user can try again.
                    if (!document.canDocumentEdit()) {
                        String s = document.getMessage();
                        if (s.length() > 0)
                            showToast(s);
                        return;
                    }
                    // The flag is set before the window starts, so a repeated tap during launch
                    // does not open a second window.
                    this.cardWasOpened = true;
                    WaproMobileApplication MobileApp = (WaproMobileApplication) this
                            .getApplication();
                    EntityData entityData = new EntityData();
                    if (!document.isReadOnly()) {
                        Entity entityDocument = new Entity(
                                EntityType.DocumentEdit.getValue());
                        entityData.setValue(entityDocument, "DocumentId", docId);
                        // This passes the list's customer filter, which may be null, not the
                        // document's own customer id.
                        entityData.setValue(entityDocument, "CustomerId", _customerId);
                        entityData.setValue(entityDocument, "DocumentContext",
                                DocumentContextType.OrderDocument.getValue());
                        // Replication is blocked before either window opens.
                        WaproMobileApplication.isReplicationBlocked().postValue(true);
                        MobileApp.addContainerData(
                                WindowType.DocumentEdit.getValue(), entityData);
                        MobileApp.startActivity(WindowType.DocumentEdit);
                        _isDataChanged = 1;
                    } else {
                        // Read-only documents are loaded again in the OrderDocument context and
                        // passed as a whole entity. IsReview, StepsCount and CurrentStepIndex make
                        // the card open on its summary step.
                        Entity entityDocument = new Entity(
                                EntityType.Document.getValue());
                        entityData
                                .addEntityElement(
                                        entityDocument,
                                        Document
                                                .find(docId,
                                                        DocumentContextType.OrderDocument));
                        entityData.setValue(entityDocument, "IsReview", true);
                        entityData.setValue(entityDocument, "StepsCount", _stepsCount);
                        entityData.setValue(entityDocument, "CurrentStepIndex", _fakeSummaryStepIndex);
                        WaproMobileApplication.isReplicationBlocked().postValue(true);
                        MobileApp.addContainerData(
                                WindowType.DocumentCard.getValue(), entityData);
                        // The DOCUMENT_SUMMARY value is used as the request code, so the result
                        // comes back to this activity.
                        MobileApp.startActivityForResult(
                                this,
                                WindowType.DocumentCard,
                                FakeStepType.DOCUMENT_SUMMARY.getValue());
                    }
                }
            }
        } catch (Exception e) {
            // The flag is reset on any failure, so a failed open does not lock the card.
            this.cardWasOpened = false;
            ExceptionHandler.handleException(e);
        }

    }

    /**
     * Builds the summary text by adding up net and gross worth over the rows that pass the current
     * filter, split into ZamowienieOdb, ZamowienieDost and Offer buckets. It returns null when
     * there is no data or every total is zero.
     */
    @Override
    public CharSequence summarize() throws Exception {
        // Each level of the data-source chain is checked for null. A missing level falls through
        // to the null return at the end.
        IDataSource dataSource = _listView.getDataSource();
        if (dataSource != null) {
            IData data = dataSource.getItems();
            if (data != null) {
                DataTable table = data.getData();
                if (table != null) {
                    DataRowCollection rows = table.getRows();
                    if (rows != null) {
                        double sumNetRecipient = 0, sumGrossRecipient = 0;
                        double sumNetDealer = 0, sumGrossDealer = 0;
                        double sumNetOffer = 0, sumGrossOffer = 0;

                        // filteredIterator visits only rows that pass the active filter, so the
                        // totals follow what the list shows.
                        for (DataRow row : rows.filteredIterator()) {
                            DocumentType type = DocumentType.getType(row
                                    .getValueAsInt("Type"));
                            Double netDouble = row
                                    .getValueAsDouble("WorthNet");
                            Double grossDouble = row
                                    .getValueAsDouble("WorthGross");

                            // Rows of any other type are skipped. For example, ZamowienieOdb rows
                            // worth 100.00 and 50.00 net give sumNetRecipient 150.00, and the
                            // other buckets stay at zero.
                            if (type == DocumentType.ZamowienieOdb) {
                                sumNetRecipient += netDouble;
                                sumGrossRecipient += grossDouble;

                            } else if (type == DocumentType.ZamowienieDost) {
                                sumNetDealer += netDouble;
                                sumGrossDealer += grossDouble;

                            } else if (type == DocumentType.Offer) {
                                sumNetOffer += netDouble;
                                sumGrossOffer += grossDouble;
                            }
                        }

                        // A non-zero total of any sign means something is shown. When everything
                        // is zero, null is returned instead of an empty builder.
                        if (sumNetRecipient == 0 && sumGrossRecipient == 0
                                && sumNetDealer == 0 && sumGrossDealer == 0
                                && sumNetOffer == 0 && sumGrossOffer == 0) {
                            return null;
                        }

                        // Each non-empty bucket adds a bold heading and a normal-style block with
                        // indented net and gross lines. Buckets with both totals at zero are left
                        // out.
                        SpannableStringBuilder result = new SpannableStringBuilder();
                        if (sumNetRecipient != 0 || sumGrossRecipient != 0) {
                            SpannableString spn = new SpannableString(
                                    getResources().getString(
                                            R.string.fromRecipientsText));
                            spn.setSpan(new StyleSpan(Typeface.BOLD), 0,
                                    spn.length(), 0);
                            result.append(spn);
                            // The amounts use the "C" format of ValueFormatter, followed by the
                            // currency label. The trailing blank line separates this section from
                            // the next one.
                            String data_text = String
                                    .format("\n\t\t%s: %s %s\n\t\t%s: %s %s",
                                            getResources().getString(
                                                    R.string.strNetto),
                                            ValueFormatter.getStringValue(
                                                    sumNetRecipient, "C"),
                                            getResources().getString(
                                                    R.string.CurrencyLabel),
                                            getResources().getString(
                                                    R.string.strBrutto),
                                            ValueFormatter.getStringValue(
                                                    sumGrossRecipient, "C"),
                                            getResources().getString(
                                                    R.string.CurrencyLabel))
                                            + "\n\n";
                            SpannableString dataSpan = new SpannableString(
                                    data_text);
                            dataSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0,
                                    dataSpan.length(), 0);
                            result.append(dataSpan);
                        }
                        if (sumNetDealer != 0 || sumGrossDealer != 0) {
                            SpannableString spn = new SpannableString(
                                    getResources().getString(
                                            R.string.toDealersText));
                            spn.setSpan(new StyleSpan(Typeface.BOLD), 0,
                                    spn.length(), 0);
                            result.append(spn);
                            String data_text = String
                                    .format("\n\t\t%s: %s %s\n\t\t%s: %s %s",
                                            getResources().getString(
                                                    R.string.strNetto),
                                            ValueFormatter.getStringValue(
                                                    sumNetDealer, "C"),
                                            getResources().getString(
                                                    R.string.CurrencyLabel),
                                            getResources().getString(
                                                    R.string.strBrutto),
                                            ValueFormatter.getStringValue(
                                                    sumGrossDealer, "C"),
                                            getResources().getString(
                                                    R.string.CurrencyLabel))
                                            + "\n\n";
                            SpannableString dataSpan = new SpannableString(
                                    data_text);
                            dataSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0,
                                    dataSpan.length(), 0);
                            result.append(dataSpan);
                        }

                        if (sumNetOffer != 0 || sumGrossOffer != 0) {
                            SpannableString spn = new SpannableString(
                                    getResources().getString(
                                            R.string.OffersD));
                            spn.setSpan(new StyleSpan(Typeface.BOLD), 0,
                                    spn.length(), 0);
                            result.append(spn);
                            // The offer section comes last and gets no trailing blank line.
                            String data_text = String
                                    .format("\n\t\t%s: %s %s\n\t\t%s: %s %s",
                                            getResources().getString(
                                                    R.string.strNetto),
                                            ValueFormatter.getStringValue(
                                                    sumNetOffer, "C"),
                                            getResources().getString(
                                                    R.string.CurrencyLabel),
                                            getResources().getString(
                                                    R.string.strBrutto),
                                            ValueFormatter.getStringValue(
                                                    sumGrossOffer, "C"),
                                            getResources().getString(
                                                    R.string.CurrencyLabel));
                            SpannableString dataSpan = new SpannableString(
                                    data_text);
                            dataSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0,
                                    dataSpan.length(), 0);
                            result.append(dataSpan);
                        }

                        return result;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds the SQL that flags this list's documents for deletion on the server. It ignores mode
     * and targets KApproved documents of the two order types and Offer that are not flagged yet.
     */
    @Override
    protected String PrepareSrvDocDelQuery(SrvDocDelMode mode) {
        String query = "";
        // RemoteDelFlag=0 in the WHERE clause limits the update to rows not flagged yet. Every
        // value in the query comes from enum constants, not user input.
        query += "UPDATE dbo_Document SET RemoteDelFlag=1 WHERE Status="
                + DocumentStatus.KApproved.getValue()
                + " AND RemoteDelFlag=0" + " AND Type IN ("
                + DocumentType.ZamowienieDost.getValue() + ", "
                + DocumentType.ZamowienieOdb.getValue() + ", "
                + DocumentType.Offer.getValue() + ")";
        return query;
    }

    /**
     * Creates the print sub-menu on the first call and clears it on later calls, then adds one
     * entry for a plain print and one for a ProformaInvoice print.
     */
    public void createSubContextMenuPrint() throws Exception {
        if (_subContextMenuPrint == null)
            _subContextMenuPrint = new ContextMenu(this);
        else
            _subContextMenuPrint.clear();

        ContextMenuItem item = new ContextMenuItem(this);
        item.setText(getResources().getString(R.string.printOffer));
        item.setTextSize(24);
        item.setOnItemClicked(new OnItemClicked() {
            @Override
            public void itemClicked(int position) {
                // These entries call the two-argument print overload, not the single-argument
                // override below, so choosing an entry does not reopen this menu.
                printSelectedDocuments(AdditionalPrintDocumentType.None, null);
            }
        });
        _subContextMenuPrint.addControl(item, null);

        item = new ContextMenuItem(this);
        item.setText(getResources().getString(R.string.printFVProF));
        item.setTextSize(24);
        item.setOnItemClicked(new OnItemClicked() {
            @Override
            public void itemClicked(int position) {
                printSelectedDocuments(
                        AdditionalPrintDocumentType.ProformaInvoice, null);
            }
        });
        _subContextMenuPrint.addControl(item, null);
    }

    /**
     * Builds the send sub-menu in the same way as the print menu, with plain and ProformaInvoice
     * e-mail entries.
     */
    private void createSubContextMenuSend() throws Exception {
        if (_subContextMenuSend == null)
            _subContextMenuSend = new ContextMenu(this);
        else
            _subContextMenuSend.clear();

        ContextMenuItem item = new ContextMenuItem(this);
        item.setText(getResources().getString(R.string.sendOffer));
        item.setTextSize(24);
        item.setOnItemClicked(new OnItemClicked() {

            @Override
            public void itemClicked(int position) {
                // Calls the overload that takes a print type, not the no-argument override below,
                // so choosing an entry does not reopen this menu.
                emailSelectedDocuments(AdditionalPrintDocumentType.None);
            }
        });
        _subContextMenuSend.addControl(item, null);

        item = new ContextMenuItem(this);
        item.setText(getResources().getString(R.string.sendFVProF));
        item.setTextSize(24);
        item.setOnItemClicked(new OnItemClicked() {

            @Override
            public void itemClicked(int position) {
                emailSelectedDocuments(AdditionalPrintDocumentType.ProformaInvoice);
            }
        });
        _subContextMenuSend.addControl(item, null);
    }

    /**
     * Sends offers straight to the base print. Other document types get the sub-menu so the user
     * can choose a plain or ProformaInvoice print. Nothing happens before the sub-menu exists.
     */
    @Override
    public void printSelectedDocuments(Integer printType) {
        if (_subContextMenuPrint != null) {
            try {
                List<DataRow> listOfRows = _listView.getSelectedItems();

                if (listOfRows != null && listOfRows.size() != 0) {
                    // In single selection, the first row decides the path, and the menu title is
                    // set to its document number.
                    if (!this.isMultiSelectionMode()) {
                        DataRow row = listOfRows.get(0);
                        if (row != null) {
                            _subContextMenuPrint.setTitle(row
                                    .getValueAsString("Number"));

                            if (DocumentType.getType(row
                                    .getValueAsInt("Type")) == DocumentType.Offer) {
                                super.printSelectedDocuments(null);
                                return;
                            }
                        }
                    } else {
                        // In multi-selection mode, all rows must share a type. Mixed types get a
                        // warning, and a shared Offer type goes to the base print.
                        Integer type = getOnlyOneTypeOfDocuments(listOfRows);

                        if (type == -1) {
                            showWarningDialog(getResources().getString(
                                    R.string.MsgWarningSameDocTypeFV));
                            return;
                        } else if (type == DocumentType.Offer.getValue()) {
                            super.printSelectedDocuments(null);
                            return;
                        }

                        // A multi-row selection of one non-offer type gets the generic choose
                        // title, because there is no single document number to show.
                        _subContextMenuPrint.setTitle(getResources().getString(
                                R.string.printChoose));
                    }
                    _subContextMenuPrint.show();
                } else {
                    this.showWarningDialog(getResources().getString(
                            R.string.WDLErrorTextNoDocuments));
                }
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    // Returns the common document type of the rows, or -1 when they differ or there are none
    private Integer getOnlyOneTypeOfDocuments(List<DataRow> rows)
            throws NumberFormatException, LibraryException {
        // Starts at -1 so the first row always sets the type. For example, types 3, 3, 3 give 3,
        // while 3, 3, 4 return -1 as soon as the 4 is read.
        Integer selectedType = -1;
        Integer type = null;

        for (DataRow row : rows) {
            type = row.getValueAsInt("Type");

            if (selectedType == -1 || selectedType.equals(type)) {
                selectedType = type;
            } else {
                return -1;
            }
        }
        return selectedType;
    }

    /**
     * Returns true only for a non-empty list in which every row's Type equals
     * DocumentType.ZamowienieOdb. The loop stops at the first other type.
     */
    private boolean getOnlyZoTypeOfDocuments(List<DataRow> rows)
            throws NumberFormatException, LibraryException {
        for (DataRow row : rows) {
            Integer type = row.getValueAsInt("Type");
            if (!type.equals(DocumentType.ZamowienieOdb.getValue())) {
                return false;
            }
        }
        // An empty list skips the loop, so this line is what makes it return false.
        return !rows.isEmpty();
    }

    /**
     * The ZamowienieDost counterpart of the check above. An empty list also gives false here.
     */
    private boolean getOnlyZdTypeOfDocuments(List<DataRow> rows)
            throws NumberFormatException, LibraryException {
        for (DataRow row : rows) {
            Integer type = row.getValueAsInt("Type");
            if (!type.equals(DocumentType.ZamowienieDost.getValue())) {
                return false;
            }
        }
        return !rows.isEmpty();
    }

    /**
     * Routes e-mail in the same way as printing: offers go straight to the base e-mail, mixed
     * types in multi-selection mode get a warning, and other types open the send sub-menu.
     */
    @Override
    public void emailSelectedDocuments() {
        if (_subContextMenuSend != null) {
            try {
                List<DataRow> listOfRows = _listView.getSelectedItems();

                if (listOfRows != null && listOfRows.size() != 0) {
                    if (!this.isMultiSelectionMode()) {
                        DataRow row = listOfRows.get(0);
                        if (row != null) {
                            _subContextMenuSend.setTitle(row
                                    .getValueAsString("Number"));

                            // A single offer skips the sub-menu because no ProformaInvoice choice
                            // is offered for offers.
                            if (DocumentType.getType(row
                                    .getValueAsInt("Type")) == DocumentType.Offer) {
                                super.emailSelectedDocuments();
                                return;
                            }
                        }
                    } else {
                        // Mixed types use the same warning as printing. A shared Offer type goes
                        // to the base e-mail.
                        Integer type = getOnlyOneTypeOfDocuments(listOfRows);

                        if (type == -1) {
                            showWarningDialog(getResources().getString(
                                    R.string.MsgWarningSameDocTypeFV));
                            return;
                        } else if (type == DocumentType.Offer.getValue()) {
                            super.emailSelectedDocuments();
                            return;
                        }

                        _subContextMenuSend.setTitle(getResources().getString(
                                R.string.printChoose));
                    }
                    _subContextMenuSend.show();
                } else {
                    this.showWarningDialog(getResources().getString(
                            R.string.WDLErrorTextNoDocuments));
                }
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    /**
     * A selection of exactly one offer opens the continue-or-new offer sub-menu. Every other case,
     * including no sub-menu yet, no rows, several rows or a non-offer row, goes to the base copy.
     */
    @Override
    public void copySelectedDocument() {
        if (_subContextMenuOffer != null) {
            try {
                List<DataRow> listOfRows = _listView.getSelectedItems();
                DataRow row = null;
                Integer type = null;

                // The row and its type are read only when a row exists. A null type then sends the
                // copy down the base path below.
                if (listOfRows != null && listOfRows.size() > 0) {
                    row = listOfRows.get(0);
                    type = row.getValueAsInt("Type");
                }

                // For example, two selected offers or one ZamowienieOdb order both go to the base
                // copy. Only a lone Offer row reaches the sub-menu.
                if (listOfRows == null || listOfRows.size() != 1
                        || type == null
                        || type != DocumentType.Offer.getValue()) {
                    super.copySelectedDocument();
                    return;
                }

                // The sub-menu is titled with the offer's number. Its handlers, set in
                // createDocumentsContextMenu, then set _isOfferContinue and call the base copy.
                _subContextMenuOffer.setTitle(row
                        .getValueAsString("Number"));
                _subContextMenuOffer.show();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        } else {
            // When the context menu has not been built yet, copying falls back to the base
            // behaviour.
            super.copySelectedDocument();
        }
    }
}
