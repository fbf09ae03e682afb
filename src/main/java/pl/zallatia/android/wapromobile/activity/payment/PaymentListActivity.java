/*
 * Shows the payment list. It inflates the shared document_list layout, takes the list control from
 * it and builds the PaymentList column set with ColumnsDataFactory. It then reads the window data
 * stored under the PaymentEdit key and passes repository identity, columns and that data to
 * initializeList from BaseListActivity. Any exception during setup is handed to ExceptionHandler
 * instead of ending onCreate with a crash.
 */
package pl.zallatia.android.wapromobile.activity.payment;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.MultiRowList.MultiRowList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseListActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

/**
 * Lista płatności (dbo_Payment, zapytanie PaymentListQuery), otwierana z listy dokumentów
 * finansowych; dane okna zostawia ona pod kluczem PaymentEdit.
 */
public class PaymentListActivity extends BaseListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setWindowTitle("Płatności");
            LayoutInflater inflator = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            // No parent is given, so the inflated view is attached only by setContentView on the
            // next line.
            View view = inflator.inflate(R.layout.document_list, null);
            setContentView(view);
            // _listView is the inherited list field, and it is assigned here before initializeList
            // is called.
            _listView = (MultiRowList) this.findViewById(R.id.documentListView);
            ColumnsDataFactory columnsDataFactory = new ColumnsDataFactory();
            // createColumnsData must run before getColumnsData, which returns what this call
            // built.
            columnsDataFactory.createColumnsData(RepositoryType.PaymentList);
            ColumnsData columnsData = columnsDataFactory.getColumnsData();
            // paramData may be null when nothing was stored under PaymentEdit; it is passed to
            // initializeList unchanged.
            EntityData paramData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.PaymentEdit.getValue());
            initializeList(new RepositoryIdentity(RepositoryType.PaymentList.getValue()), 1, columnsData, paramData);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }
}
