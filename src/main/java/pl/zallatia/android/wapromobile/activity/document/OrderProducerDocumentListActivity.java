/*
 * Lists external orders from the OrderProducerList repository, sorted by OrderDate with the newest
 * first, and reads an optional customer id from application container data. When that customer
 * exists and is not deleted, tapping a row asks whether to create an order. On yes, it stores
 * container data with the ZamowienieOdb document type, the first selected row's DocumentId and the
 * customer id, then starts the DocumentEdit window. _isDataChanged records that this happened, so
 * the next onResume reloads, filters and sorts the list once.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseListActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.ColumnsDataCreator;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

public class OrderProducerDocumentListActivity extends BaseListActivity {

    // -------------------- Private Members --------------------

    private static final String createOrderTitle = "Nowy dokument";
    /**
     * Title and question shown in the confirmation by askForCreateOrder.
     */
    private static final String createOrderMessage = "Czy chcesz utworzyć zamówienie?";
    private static final String OrderProducertListTitle = "Zamówienia zewnętrzne";

    /**
     * Set once the edit window is started, and cleared in onResume before the reload, so each
     * change triggers one reload.
     */
    private boolean _isDataChanged;
    /**
     * Stays null when the container data has no CustomerId; it is then passed as it is to
     * Customer.find and into the new document's data.
     */
    private Integer _customerId = null;

    private ColumnsData _columnsData = null;
    protected final ColumnsDataCreator _columnsCreator = new ColumnsDataCreator();

    /**
     * Attached only for an existing, non-deleted customer, so otherwise tapping rows does nothing.
     * The item index is ignored, because createOrder reads the list's selection instead.
     */
    private OnItemClicked itemClicked = new OnItemClicked() {
        @Override
        public void itemClicked(int itemIndex) throws Exception {
            askForCreateOrder();
        }
    };

    private OnClickListener _createOrderYesClick = new OnClickListener() {
        @Override
        public boolean onClick(View view) {
            createOrder();
            return true;
        }
    };

    // -------------------- Activity Events --------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setWindowTitle(OrderProducertListTitle);

        // -------------------- Activity initialization data

        _isDataChanged = false;

        WaproMobileApplication application = (WaproMobileApplication)this.getApplication();
        // Data the opener stored under this window's key; null when the activity was opened
        // without any.
        EntityData initializationData = (EntityData)application.getContainerData(WindowType.OrderProducerDocument
                .getValue());

        if (initializationData != null) {

            Entity dataListEntity = new Entity(EntityType.DocumentList.getValue());
            // CustomerId is read only when the data holds it for the DocumentList entity. A
            // LibraryException is reported and leaves _customerId null.
            if (initializationData.isEntityValueFromDataCollection("CustomerId", dataListEntity)) {
                try {
                    _customerId = (Integer)initializationData.getValue(dataListEntity,
                            "CustomerId");
                } catch (LibraryException e) {
                    ExceptionHandler.handleException(e);
                }
            }
        }

        try {
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.document_list, null);

            this.setContentView(view);
            _listView = (MultiRowList)this.findViewById(R.id.documentListView);

            _listView.setTitle(OrderProducertListTitle);

            Customer customer = Customer.find(_customerId);
            if (customer != null && !customer.IsDeleted()) {
                _listView.setOnItemClicked(itemClicked);
            }

            ColumnsDataFactory columnsFactory = new ColumnsDataFactory();
            columnsFactory.createColumnsData(RepositoryType.OrderProducerList);

            _columnsData = columnsFactory.getColumnsData();

            // The same initialization data goes to the list along with the repository identity.
            initializeList(new RepositoryIdentity(RepositoryType.OrderProducerList.getValue()),
                    1, _columnsData, initializationData);

            // Default order: newest OrderDate first.
            this.sort("OrderDate", SortDirection.Descending);

        } catch (Exception ex) {
            // Any failure while building the list goes to the shared handler, so onCreate still
            // returns normally.
            ExceptionHandler.handleException(ex);
        }
    }

    // -------------------- Private Helpers

    private void askForCreateOrder() throws Exception {

        QuestionDialog closeQuestionDialog = new QuestionDialog();
        closeQuestionDialog.showDialog(this, createOrderTitle, createOrderMessage, _createOrderYesClick, null);
    }

    protected void createOrder() {

        // Uses the list's selection, not the clicked index. With nothing selected, no window opens
        // and the flag stays unset.
        List<DataRow> selectedItems = _listView.getSelectedItems();

        try {
            if (selectedItems.size() > 0) {
                Integer orderProdDocumentId = selectedItems.get(0).getValueAsInt(
                        "DocumentId");

                WaproMobileApplication application = (WaproMobileApplication)this.getApplication();
                EntityData applicationData = new EntityData();

                Entity documentCreateEntity = new Entity(EntityType.DocumentCreate.getValue());
                Entity customerEntity = new Entity(EntityType.Customer.getValue());
                // DocumentCreate is a two-element string array: the ZamowienieOdb type value as
                // text, followed by an empty string.
                applicationData.setValue(documentCreateEntity, "DocumentCreate",
                        new String[] {
                                Integer.toString(DocumentType.ZamowienieOdb.getValue()), "" });

                applicationData.setValue(documentCreateEntity,
                        "OrderProdDocumentId", orderProdDocumentId);

                applicationData.setValue(customerEntity, "CustomerId",
                        _customerId);

                // Stored under DocumentEdit's key before that window starts, the same way this
                // activity reads its own data in onCreate.
                application.addContainerData(WindowType.DocumentEdit.getValue(), applicationData);
                application.startActivity(WindowType.DocumentEdit);

                // Set only after the window has been started; an exception earlier leaves the flag
                // false, so no reload happens.
                _isDataChanged = true;
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before reloading, so a failed reload is not retried on later
        // resumes.
        if (_isDataChanged) {
            _isDataChanged = false;

            try {
                reloadList();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    }

    /**
     * Refreshes using the list's existing context data, then filters and sorts again, in that
     * order.
     */
    private void reloadList() throws LibraryException, Exception {

        _listView.refreshWithOldContextData();
        _listView.filter();
        _listView.sort();

    }
}
