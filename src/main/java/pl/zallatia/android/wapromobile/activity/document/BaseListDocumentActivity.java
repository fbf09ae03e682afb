/*
 * Flow: onCreate inflates the list layout and defines the four shared columns and six menu items,
 * then initializeList reads the customer and route from the context data before the base class
 * loads rows. Actions that open another window register EntityData under that window's id, start
 * it and set _isDataChanged, so that onResume reloads the list with the same context data. Print
 * and e-mail work on the selected rows turned into DocumentCube records. Printing goes to cloud
 * print, a file or another application, or a newly opened Bluetooth or Wi-Fi connection; e-mail
 * first renders attachments and sends only after that task reports success.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.ColumnsData;
import ZallaTia.Controls.ContextMenu.ContextMenuItem;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Replication.DBExecutor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseListActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentOrderBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.printing.AdditionalPrintDocumentType;
import pl.zallatia.android.wapromobile.printing.ExecPrintingTask;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.PrinterFactory;
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.printing.googleCloudPrint.CloudPrintManager;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsFinancialDoc;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsOfferDoc;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsOrderDoc;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsTradeDoc;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsWarehouseDoc;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessMsg;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.utils.HandlerMessage;
import pl.zallatia.android.wapromobile.utils.Mail.DocumentCube;
import pl.zallatia.android.wapromobile.utils.Mail.ExecCreateAttachmentTask;
import pl.zallatia.android.wapromobile.utils.Mail.ExecMailSenderTask;
import pl.zallatia.android.wapromobile.utils.connection.BluetoothConnection;
import pl.zallatia.android.wapromobile.utils.connection.ConnectionType;
import pl.zallatia.android.wapromobile.utils.connection.ExecConnectionTask;
import pl.zallatia.android.wapromobile.utils.connection.IConnection;
import pl.zallatia.android.wapromobile.utils.connection.WifiConnection;

/**
 * Wspólna baza list dokumentów (zamówienia, handlowe, magazynowe, finansowe): lista z kolumnami
 * wiersza pierwszego (numer, daty, status), zapamiętane filtry, kontekst kontrahenta z danych listy,
 * menu (nowy, drukuj, wyślij, kopiuj, podsumuj, usuń na serwerze), menu kontekstowe oraz wydruk i
 * e-mail zaznaczonych dokumentów. Podklasy dodają kolumny, typy dokumentów, otwarcie karty
 * (showCard), podsumowanie (summarize) i zapytanie usuwania na serwerze.
 */
public abstract class BaseListDocumentActivity extends BaseListActivity {

    /** Prefiks kluczy zapamiętanego sortowania i filtrów (pManager). */
    protected String _activityName = "";
    /**
     * Protected so subclasses can reach the column definitions that onCreate starts with the four
     * shared columns.
     */
    protected pl.zallatia.android.wapromobile.repository.ColumnsDataCreator _columnsCreator;
    /**
     * Maps a column name to its filter operations and values; prepareBusinessFilters puts the
     * "Type" entry here.
     */
    protected HashMap<String, HashMap<FilterOperation, FilterValue>> _savedFilterMap = new HashMap<>();
    /** Kontrahent z danych listy (np. kafelki karty kontrahenta); null = wszyscy. */
    protected Integer _customerId = null;
    /**
     * Route from the list's context data, passed on to the new-document dialog together with the
     * customer.
     */
    protected Integer _routeId = null;
    /** 1 = dane zmienione w otwartym oknie, lista odświeża się w onResume. */
    protected int _isDataChanged = 0;
    /**
     * Handed to the copy wizard as IsOfferContinue; false unless a subclass changes it.
     */
    protected boolean _isOfferContinue = false;
    /**
     * Cleared on every onResume.
     */
    protected boolean cardWasOpened = false;
    /** Karta dokumentu: liczba kroków kreatora i indeks kroku podsumowania. */
    protected int _stepsCount = 3;
    protected int _fakeSummaryStepIndex = 2;

    /**
     * Rows of {type id as a decimal string, type name}. It stays empty until setDocumentTypeList
     * is called, and while it is empty prepareBusinessFilters adds nothing and newDocument passes
     * an empty list.
     */
    private ArrayList<String[]> _documentTypeList = new ArrayList<>();
    /**
     * Kept so that each later refresh uses the same context data as the first load.
     */
    private EntityData _listContextData = null;
    /**
     * References kept for the setVisible... methods; they remain null if onCreate fails before
     * creating them.
     */
    private MenuItem _newMenuItem;
    private MenuItem _printMenuItem;
    private MenuItem _mailMenuItem;
    private MenuItem _copyMenuItem;
    private MenuItem _summariseMenuItem;
    private MenuItem _deleteDocServMenuItem;

    /** Prefiks kluczy zapamiętanych wyborów = nazwa klasy okna. */
    protected void setActivityName() {
        _activityName = getClass().getSimpleName();
    }

    public abstract void showCard() throws Exception;

    public abstract CharSequence summarize() throws Exception;

    /**
     * Builds the SQL that the delete-on-server action runs on the local database; only
     * SrvDocDelMode.DeleteAll is requested here.
     */
    protected abstract String PrepareSrvDocDelQuery(SrvDocDelMode mode);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            LayoutInflater inflator = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflator.inflate(R.layout.document_list, null);
            setContentView(view);
            // The list must be assigned before addMenuItem, because each menu item is added to it.
            _listView = (MultiRowList) this.findViewById(R.id.documentListView);
            // A tap opens the card through the subclass's showCard; the tapped position is not
            // passed on, so showCard works from the list's own state.
            _listView.setOnItemClicked(position -> showCard());

            _columnsCreator = new pl.zallatia.android.wapromobile.repository.ColumnsDataCreator();
            // Number, issue date, status text and creation date are shared by every document list;
            // subclasses add their own columns as well.
            _columnsCreator.addTextColumn("Number", getResources().getString(R.string.DHColumnDocumentNumberName), 1, ZallaTia.Common.FieldType.String, -1, null, false, false, null, null, 0, false, true, null);
            _columnsCreator.addTextColumn("IssueDate", getResources().getString(R.string.DHColumnIssueDateName), 1, ZallaTia.Common.FieldType.Datetime, -2, "Number", false, false, null, null, 0, false, false, "d");
            _columnsCreator.addTextColumn("StatusOpis", getResources().getString(R.string.DHColumnStatusName), 1, ZallaTia.Common.FieldType.String, -2, "Number", false, false, null, null, 0, false, false, null);
            _columnsCreator.addTextColumn("CreateDate", "Data utworzenia", 1, ZallaTia.Common.FieldType.Datetime, -2, "Number", false, false, null, null, 0, true, false, "g");

            // The third argument is the menu row, and the items use rows 0 to 4 and 6. A drawable
            // id of 0 creates an item with no icon, as for print and send.
            _newMenuItem = addMenuItem(getResources().getString(R.string.menu_add), R.drawable.ico_add_document, 0, v -> newDocument());
            // The cast to Integer selects the one-argument overload, and null means a regular
            // print rather than a pro forma.
            _printMenuItem = addMenuItem(getResources().getString(R.string.menu_print), 0, 1, v -> printSelectedDocuments((Integer) null));
            _mailMenuItem = addMenuItem(getResources().getString(R.string.menu_send), 0, 2, v -> emailSelectedDocuments());
            _copyMenuItem = addMenuItem(getResources().getString(R.string.menu_copy), R.drawable.ico_copy_move, 3, v -> copySelectedDocument());
            _summariseMenuItem = addMenuItem("Podsumowanie", R.drawable.ico_summary, 4, v -> showSummary());
            _deleteDocServMenuItem = addMenuItem("Usuń z serwera", R.drawable.ico_delete, 6, v -> askDeleteDocumentsOnServer());
            // Drukuj, wyślij i kopiuj działają na zaznaczonych dokumentach (tryb wielokrotnego wyboru).
            setVisiblePrintMenuItem(false);
            setVisibleMailMenuItem(false);
            setVisibleCopyMenuItem(false);
        } catch (Exception e) {
            // A failure part-way leaves the later menu items null, which the null checks in
            // setVisible allow for.
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Adds an enabled, visible item in column 1 of the given row, with its icon only when
     * drawableId is not 0.
     */
    private MenuItem addMenuItem(String name, int drawableId, int row, View.OnClickListener listener) throws Exception {
        MenuItem item = new MenuItem();
        item.setName(name);
        if (drawableId != 0)
            item.setImage(ResourcesCompat.getDrawable(getResources(), drawableId, null));
        item.setEnabled(true);
        item.setVisible(true);
        item.setOnClickListener(listener);
        _listView.addControl(item, new ControlLayoutInfo(row, 1));
        return item;
    }

    /** Ustawia kontekst kontrahenta (CustomerId, RouteId) z danych listy, potem wczytuje listę. */
    @Override
    public void initializeList(RepositoryIdentity identity, int sourceId, ColumnsData columnsData, EntityData defaultEntity) {
        // Stored even when null. With no context data, the customer and route keep their earlier
        // values, which are null at first.
        _listContextData = defaultEntity;
        if (defaultEntity != null) {
            try {
                Entity documentListEntity = new Entity(EntityType.DocumentList.getValue());
                // The casts expect Integer values. A different type throws, is handled here, and
                // the base load still runs, with the customer and route fields left at their
                // previous values.
                _customerId = (Integer) defaultEntity.getValue(documentListEntity, "CustomerId");
                _routeId = (Integer) defaultEntity.getValue(documentListEntity, "RouteId");
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
        // Called after the context fields are set, so the base list loads with this customer and
        // route already in place.
        super.initializeList(identity, sourceId, columnsData, defaultEntity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every resume, whether or not the list is refreshed.
        cardWasOpened = false;
        // Reloads only after an action that opened another window. The flag is cleared before the
        // refresh, so a refresh that fails is not tried again on later resumes.
        if (_isDataChanged == 1 && _listView != null) {
            _isDataChanged = 0;
            try {
                _listView.refresh(_listContextData);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    public void setDocumentTypeList(List<String[]> documentTypeList) {
        // Copied, so later changes to the caller's list do not affect this activity.
        _documentTypeList = new ArrayList<>(documentTypeList);
    }

    /** Typy dokumentów listy, które operator ma prawo dodać: {id typu, nazwa}. */
    public ArrayList<String[]> getDocumentTypeList(DocumentListType listType) {
        // Each list type has a fixed set of candidate types; any value not named in the switch
        // gets cash receipt and payment (Kp, Kw).
        DocumentType[] types;
        switch (listType) {
            case OrderList:
                types = new DocumentType[]{DocumentType.ZamowienieOdb, DocumentType.ZamowienieDost, DocumentType.Offer};
                break;
            case TradeList:
                types = new DocumentType[]{DocumentType.Faktura, DocumentType.Paragon};
                break;
            case WarehouseList:
                types = new DocumentType[]{DocumentType.Wz, DocumentType.PZ, DocumentType.Mw, DocumentType.RW, DocumentType.PW, DocumentType.Su, DocumentType.REM, DocumentType.RO};
                break;
            default:
                types = new DocumentType[]{DocumentType.Kp, DocumentType.Kw};
                break;
        }
        ArrayList<String[]> result = new ArrayList<>();
        try {
            AccessDefinitionRepository access = new AccessDefinitionRepository(null);
            for (DocumentType type : types) {
                // Checks the add right without showing a message. For example, an OrderList where
                // only ZamowienieOdb is allowed returns one row. If the repository throws, the
                // loop stops and the types found so far are returned.
                if (access.CheckAccessDefinition(type, AccessRange.KDodawanie, AccessMsg.KAccessMsgDontShow, null))
                    result.add(new String[]{Integer.toString(type.getValue()), DocumentType.getName(type)});
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        return result;
    }

    /** Filtr biznesowy typu dokumentu: lista pokazuje typy z bieżącej listy typów. */
    protected void prepareBusinessFilters() {
        // With no types there is no Type filter at all.
        if (_documentTypeList.isEmpty())
            return;
        ArrayList<String> typeIds = new ArrayList<>();
        for (String[] type : _documentTypeList)
            typeIds.add(type[0]);
        HashMap<FilterOperation, FilterValue> typeFilter = new HashMap<>();
        // One IsContainedInEquals condition on the Type column, listing every id; for example, two
        // types give a filter that matches either id.
        typeFilter.put(FilterOperation.IsContainedInEquals, new FilterValue(typeIds));
        _savedFilterMap.put("Type", typeFilter);
    }

    /** Menu kontekstowe wiersza: otwórz, drukuj, wyślij, kopiuj, zapłać, utwórz dokument handlowy, usuń (pierwsze number pozycji). */
    protected void createDocumentsContextMenu(int number) throws Exception {
        // Empty title; the items below are appended to this menu.
        createContextMenu("");
        String[] names = {"Otwórz", getResources().getString(R.string.menu_print), getResources().getString(R.string.menu_send),
                getResources().getString(R.string.menu_copy), getResources().getString(R.string.menu_pay),
                getResources().getString(R.string.createTradeDoc), getResources().getString(R.string.MenuDeleteLabel)};
        // Stops at number or at the seven names, whichever is smaller; for example, number 3 gives
        // Otwórz, print and send.
        for (int i = 0; i < names.length && i < number; i++) {
            // A final copy of i for the lambda. The menu's position argument is ignored, and this
            // index chooses the action.
            final int action = i;
            ContextMenuItem item = new ContextMenuItem(this);
            item.setText(names[i]);
            item.setTextSize(24);
            item.setOnItemClicked(position -> contextMenuAction(action));
            addContextMenuItem(item);
        }
    }

    private void contextMenuAction(int action) throws Exception {
        switch (action) {
            case 0: showCard(); break;
            case 1: printSelectedDocuments((Integer) null); break;
            case 2: emailSelectedDocuments(); break;
            case 3: copySelectedDocument(); break;
            case 4: paySelectedDocument(); break;
            case 5: createTradeDocumentFromSelected(); break;
            // Index 6, the last name, is the only value that reaches here, because the menu loop
            // stops at names.length.
            default: deleteSelectedDocument(); break;
        }
    }

    /**
     * Shows the no-documents warning and returns null when nothing is selected; every caller stops
     * on null.
     */
    private List<DataRow> selectedRowsOrWarn() throws Exception {
        List<DataRow> rows = _listView.getSelectedItems();
        if (rows == null || rows.isEmpty()) {
            showWarningDialog(getResources().getString(R.string.WDLErrorTextNoDocuments));
            return null;
        }
        return rows;
    }

    private Integer documentId(DataRow row) {
        // Financial document rows carry FinDocId instead of DocumentId.
        Object id = row.getValueAsObject("DocumentId");
        if (id == null)
            id = row.getValueAsObject("FinDocId");
        // Parsed from the string form, so an Integer or a numeric string both work; when both
        // columns are empty the result is null.
        return id == null ? null : Integer.valueOf(id.toString());
    }

    private void newDocument() {
        WaproMobileApplication app = (WaproMobileApplication) getApplication();
        EntityData data = new EntityData();
        // The type list is copied, and the route and customer of this list travel with it to the
        // type-choice dialog.
        data.setValue(new Entity(EntityType.DocumentType.getValue()), "DocumentType", new ArrayList<>(_documentTypeList));
        data.setValue(new Entity(EntityType.DocumentType.getValue()), "RouteId", _routeId);
        data.setValue(new Entity(EntityType.Customer.getValue()), "CustomerId", _customerId);
        app.addContainerData(WindowType.ContainerDialog.getValue(), data);
        app.startActivity(WindowType.ContainerDialog);
        // Set right after the start, so onResume reloads the list whether or not anything was
        // saved.
        _isDataChanged = 1;
    }

    /** Kopia zaznaczonego dokumentu: kreator nowego dokumentu tego samego typu z CopyFrom. */
    public void copySelectedDocument() {
        try {
            List<DataRow> rows = selectedRowsOrWarn();
            if (rows == null)
                return;
            // With several rows selected, only the first one is copied.
            DataRow row = rows.get(0);
            int type = row.getValueAsInt("Type");
            StringBuffer msg = new StringBuffer();
            // On refusal, the method writes the reason into msg, and that reason is shown as a
            // toast.
            if (!DocumentAccess.canCreateNewDocument(type, msg)) {
                showToast(msg.toString());
                return;
            }
            EntityData data = new EntityData();
            Entity docEdit = new Entity(EntityType.DocumentCreate.getValue());
            // The type is given as an {id, name} pair in the same form as the rows of
            // getDocumentTypeList.
            data.setValue(docEdit, "DocumentCreate", new String[]{Integer.toString(type), DocumentType.getName(DocumentType.getType(type))});
            // Id of the source document, taken from DocumentId or FinDocId.
            data.setValue(docEdit, "CopyFrom", documentId(row));
            data.setValue(docEdit, "IsOfferContinue", _isOfferContinue);
            data.setValue(new Entity(EntityType.Customer.getValue()), "CustomerId", row.getValueAsInt("CustomerId"));
            WaproMobileApplication app = (WaproMobileApplication) getApplication();
            app.addContainerData(WindowType.DocumentEdit.getValue(), data);
            app.startActivity(WindowType.DocumentEdit);
            _isDataChanged = 1;
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Opens the payment window with the id, type and gross worth (as a string) of the first
     * selected document.
     */
    private void paySelectedDocument() throws Exception {
        List<DataRow> rows = selectedRowsOrWarn();
        if (rows == null)
            return;
        EntityData data = new EntityData();
        Entity document = new Entity(EntityType.Document.getValue());
        data.setValue(document, "DocumentId", documentId(rows.get(0)));
        data.setValue(document, "Type", rows.get(0).getValueAsInt("Type"));
        data.setValue(document, "Amount", rows.get(0).getValueAsString("WorthGross"));
        WaproMobileApplication app = (WaproMobileApplication) getApplication();
        app.addContainerData(WindowType.PaymentEdit.getValue(), data);
        app.startActivity(WindowType.PaymentEdit);
        _isDataChanged = 1;
    }

    private void createTradeDocumentFromSelected() throws Exception {
        List<DataRow> rows = selectedRowsOrWarn();
        if (rows == null)
            return;
        WaproMobileApplication app = (WaproMobileApplication) getApplication();
        EntityData data = new EntityData();
        // Only trade types that the operator may add are offered, together with the first row's
        // customer; the source document's id is not passed.
        data.setValue(new Entity(EntityType.DocumentType.getValue()), "DocumentType", getDocumentTypeList(DocumentListType.TradeList));
        data.setValue(new Entity(EntityType.Customer.getValue()), "CustomerId", rows.get(0).getValueAsInt("CustomerId"));
        app.addContainerData(WindowType.ContainerDialog.getValue(), data);
        app.startActivity(WindowType.ContainerDialog);
        _isDataChanged = 1;
    }

    /** Usuwa zaznaczone zamówienie (pozycja "Usuń" jest widoczna tylko dla ZO i ZD) po potwierdzeniu, jak okno edycji. */
    private void deleteSelectedDocument() throws Exception {
        List<DataRow> rows = selectedRowsOrWarn();
        if (rows == null)
            return;
        // Loaded before the question is shown, and the confirm handler works on this instance.
        Document document = DocumentOrderBL.find(documentId(rows.get(0)));
        new QuestionDialog(WaproDictionary.YesDeleteButtonText, getResources().getString(R.string.NIE)).showDialog(this, getResources().getString(R.string.deleteConf),
                getResources().getString(R.string.FDEDocumentDeleteMessage), v -> {
                    // If deletion is refused, the document's own message says why and the list is
                    // left as it is.
                    if (document.checkIfCanBeDeleted()) {
                        document.deleteDocument();
                        document.persist();
                        // The list is read again once the write thread has deleted the document.
                        DBExecutor.getDatabaseWriteExecutor().execute(() -> runOnUiThread(() -> {
                            try {
                                _listView.refresh(_listContextData);
                            } catch (Exception e) {
                                ExceptionHandler.handleException(e);
                            }
                        }));
                    } else
                        showWarningDialog(document.getMessage());
                    return true;
                }, null);
    }

    private void showSummary() {
        try {
            // A null summary is shown as the no-documents text.
            CharSequence summary = summarize();
            showMessageDialog("Podsumowanie", summary != null ? summary : getResources().getString(R.string.WDLErrorTextNoDocuments));
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    private void askDeleteDocumentsOnServer() {
        try {
            // After confirmation, runs the subclass's DeleteAll query on the local database
            // connection; the toast says that approved documents leave the device only after
            // replication.
            new QuestionDialog().showDialog(this, "Usuń z serwera", "Czy usunąć dokumenty z serwera?", v -> {
                try {
                    DbExecuteSingleQuery query = new DbExecuteSingleQuery();
                    query.setQueryTemplate(PrepareSrvDocDelQuery(SrvDocDelMode.DeleteAll));
                    // Runs synchronously on the calling thread, and any error goes to
                    // ExceptionHandler instead of the toast.
                    DataBaseManager.getInstance(getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector().executeNonQuery(query);
                    showToast("Zatwierdzone dokumenty zostaną usunięte z urządzenia po replikacji.");
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
                // Returns true both after success and after a handled error.
                return true;
            }, null);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    // ---- wydruk i e-mail zaznaczonych dokumentów ----

    private List<DocumentCube> checkedDocuments(List<DataRow> rows, AdditionalPrintDocumentType additionalType) throws Exception {
        List<DocumentCube> cubes = new ArrayList<>();
        for (DataRow row : rows) {
            Integer type = row.getValueAsInt("Type");
            // For a pro forma every row's type is replaced, so an invoice printed as pro forma
            // gets the pro forma options and type.
            if (additionalType == AdditionalPrintDocumentType.ProformaInvoice)
                type = DocumentType.ProformaInvoice.getValue();
            String mails = null;
            // The value is checked first, so getValueAsInt runs only when the row has a customer.
            Integer customerId = row.getValueAsObject("CustomerId") != null ? row.getValueAsInt("CustomerId") : null;
            if (customerId != null) {
                Customer customer = Customer.find(customerId);
                if (customer != null)
                    mails = customer.getEmail();
            }
            // The e-mail stays null when the row has no customer or the customer is not found.
            cubes.add(new DocumentCube(documentId(row), type, row.getValueAsString("Number"), mails));
        }
        return cubes;
    }

    private PrintOptionsBase printOptions(int documentType) {
        // Orders, offers, cash documents and trade types (pro forma included) have their own
        // options, and every other type gets the warehouse options.
        switch (DocumentType.getType(documentType)) {
            case ZamowienieOdb:
            case ZamowienieDost:
                return new PrintOptionsOrderDoc(this);
            case Offer:
                return new PrintOptionsOfferDoc(this);
            case Kp:
            case Kw:
                return new PrintOptionsFinancialDoc(this);
            case Faktura:
            case Paragon:
            case ProformaInvoice:
                return new PrintOptionsTradeDoc(this);
            default:
                return new PrintOptionsWarehouseDoc(this);
        }
    }

    /** Wi-Fi: the address of the settings ("host:port", or the host and the saved port); Bluetooth: the device's MAC. */
    static String printerAddress(PrinterConfiguration printerConfig, IConnection connection) {
        String address = connection instanceof WifiConnection ? printerConfig.getDeviceIpAddress() : printerConfig.getDeviceIpMacAddress();
        if (connection instanceof WifiConnection && address != null && !address.contains(":"))
            address += ":" + printerConfig.getDevicePort();
        return address;
    }

    private Handler taskHandler() {
        // For tasks that own no connection, so nothing is closed when they end.
        return taskHandler(null);
    }

    /** Toasts the task's messages; closes the given printer connection when the print ends. */
    private Handler taskHandler(IConnection closeAtEnd) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message text is read from the "TEXT" bundle key and may be absent.
                String text = msg.getData() != null ? msg.getData().getString("TEXT") : null;
                HandlerMessage type = HandlerMessage.getType(msg.what);
                // The connection is closed on the Success or Error message, before the toast.
                if (closeAtEnd != null && (type == HandlerMessage.Success || type == HandlerMessage.Error))
                    closeAtEnd.disconnect();
                // Progress messages and empty texts are never shown as toasts.
                if (text != null && text.length() > 0 && type != HandlerMessage.Progress)
                    showToast(text);
            }
        };
    }

    public void printSelectedDocuments(Integer printType) {
        // Only the ProformaInvoice value selects a pro forma print; null or any other number gives
        // None, with the connection taken from the configuration.
        printSelectedDocuments(printType != null && printType == AdditionalPrintDocumentType.ProformaInvoice.getValue()
                ? AdditionalPrintDocumentType.ProformaInvoice : AdditionalPrintDocumentType.None, null);
    }

    /** Drukuje zaznaczone dokumenty na drukarce z konfiguracji (connection null = połącz według konfiguracji). */
    public void printSelectedDocuments(AdditionalPrintDocumentType additionalType, IConnection connection) {
        try {
            List<DataRow> rows = selectedRowsOrWarn();
            if (rows == null)
                return;
            List<DocumentCube> documents = checkedDocuments(rows, additionalType);
            PrinterConfiguration printerConfig = new PrinterConfiguration(this, false);
            // Options come from the first selected document's type and apply to every selected
            // document.
            final ExecPrintingTask task = new ExecPrintingTask(printOptions(documents.get(0).getDocumentType()), printerConfig);
            task.setListCheckedDocuments(documents);
            task.setHandler(taskHandler());
            PrintOptionsBase options = printOptions(documents.get(0).getDocumentType());
            // Printouts to a file, to another application or to cloud print need no printer connection.
            PrinterType printerType = PrinterType.getType(printerConfig.getPrinterType() != null ? printerConfig.getPrinterType() : 0);
            // Set before any of the branches below, so it applies to every task path.
            task.setStartOtherPrintingApp(printerType == PrinterType.KOtherApplication);
            // Cloud print hands the documents to CloudPrintManager, and the task is never
            // executed.
            if (printerType == PrinterType.KGoogleCloudPrint) {
                new CloudPrintManager(this, options, printerConfig, documents).run();
                return;
            }
            // A connection supplied by the caller is used as given and is not closed through the
            // task handler, unlike the connection opened below; when printing to a file it may be
            // null.
            if (options.isPrintToFile() || connection != null || PrinterFactory.printsToFile(printerType)) {
                task.setConnection(connection);
                task.execute();
                return;
            }
            // Any connection type other than Bluetooth gets a Wi-Fi connection.
            final IConnection newConnection = printerConfig.getConnectionType() == ConnectionType.BLUETOOTH.getValue()
                    ? new BluetoothConnection(this) : new WifiConnection(this);
            // Uses the connect timeout from the printer configuration.
            newConnection.setConnectTimeout(printerConfig.getConnectTimeout());
            // Runs on the main looper. The print starts only after ExecConnectionTask reports
            // Success; on Error its text is shown and nothing is printed.
            Handler connectHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    HandlerMessage type = HandlerMessage.getType(msg.what);
                    // The connection is attached and the closing handler is set before execute, so
                    // the task prints over this connection and closes it when it ends.
                    if (type == HandlerMessage.Success) {
                        task.setConnection(newConnection);
                        // The connection is opened for this print only: the next print needs this one closed.
                        if (newConnection instanceof WifiConnection || newConnection instanceof BluetoothConnection)
                            task.setHandler(taskHandler(newConnection));
                        task.execute();
                    } else if (type == HandlerMessage.Error) {
                        showToast(msg.getData().getString("TEXT"));
                    }
                }
            };
            // The address comes from printerAddress, which adds the port for Wi-Fi when needed.
            new ExecConnectionTask(newConnection, printerAddress(printerConfig, newConnection), connectHandler).execute();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    public void emailSelectedDocuments() {
        // A regular e-mail, not a pro forma.
        emailSelectedDocuments(AdditionalPrintDocumentType.None);
    }

    /** Zapisuje zaznaczone dokumenty do PDF i wysyła je na adresy e-mail kontrahentów. */
    public void emailSelectedDocuments(AdditionalPrintDocumentType additionalType) {
        try {
            List<DataRow> rows = selectedRowsOrWarn();
            if (rows == null)
                return;
            // Final because the attachment handler passes the same list to the mail task.
            final List<DocumentCube> documents = checkedDocuments(rows, additionalType);
            ExecCreateAttachmentTask attachmentTask = new ExecCreateAttachmentTask();
            attachmentTask.setListCheckedDocuments(documents);
            attachmentTask.setPrinterConfig(new PrinterConfiguration(this, false));
            attachmentTask.setPrintOptions(printOptions(documents.get(0).getDocumentType()));
            // Created up front and handed to the mail task, so its messages appear as toasts.
            final Handler mailHandler = taskHandler();
            // Two stages: the PDF attachments are built first, and only their Success starts the
            // mail task; an Error shows its text and nothing is sent.
            attachmentTask.setHandler(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    HandlerMessage type = HandlerMessage.getType(msg.what);
                    if (type == HandlerMessage.Success) {
                        ExecMailSenderTask mailTask = new ExecMailSenderTask();
                        mailTask.setListCheckedDocuments(documents);
                        mailTask.setHandler(mailHandler);
                        mailTask.execute();
                    } else if (type == HandlerMessage.Error) {
                        showToast(msg.getData().getString("TEXT"));
                    }
                }
            });
            attachmentTask.execute();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Each setter goes through setVisible, which does nothing when onCreate failed before creating
     * the item.
     */
    public void setVisibleNewMenuItem(boolean visible) { setVisible(_newMenuItem, visible); }
    public void setVisiblePrintMenuItem(boolean visible) { setVisible(_printMenuItem, visible); }
    public void setVisibleMailMenuItem(boolean visible) { setVisible(_mailMenuItem, visible); }
    public void setVisibleCopyMenuItem(boolean visible) { setVisible(_copyMenuItem, visible); }
    public void setVisibleSummariseMenuItem(boolean visible) { setVisible(_summariseMenuItem, visible); }
    public void setVisibleDeleteDocServMenuItem(boolean visible) { setVisible(_deleteDocServMenuItem, visible); }

    private void setVisible(MenuItem item, boolean visible) {
        if (item != null)
            item.setVisible(visible);
    }
}
