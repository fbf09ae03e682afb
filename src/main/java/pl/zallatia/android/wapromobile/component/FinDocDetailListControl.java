/*
 * Shows the lines of a cash document in a MultiRowList and opens the edit window for a tapped
 * line. The constructor sets up the columns and data source for the financial document detail
 * list, attaches the tap handler and fills the list at once. refreshDetailsList rebuilds the rows
 * from the document's current detail entities and can be called again after the document changes.
 * A tapped position is looked up in the document's detail list, so both lists must keep the same
 * order.
 */
package pl.zallatia.android.wapromobile.component;

import android.app.Activity;

import java.util.List;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.List.ListType;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.DataSource.DataSource;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentDetail;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.DataSourceProvider;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.utils.BinaryService;

/**
 * Lista pozycji (rozliczeń) dokumentu kasowego w kreatorze KP/KW. Wiersze idą w kolejności pozycji
 * dokumentu; dotknięcie wiersza otwiera edycję pozycji (WindowType.FinDetailDocumentEdit), której
 * wynik kreator dodaje w onResume i odświeża listę (refreshDetailsList).
 */
public class FinDocDetailListControl {
    /**
     * The document is shared with its owner. Each refresh reads its details afresh rather than a
     * copy taken here.
     */
    private final FinancialDocument _document;
    private final Activity _activity;
    private final MultiRowList _list;
    /**
     * The same entity key is used for the list rows and for the data passed to the edit window.
     */
    private final Entity _detailEntity = new Entity(EntityType.FinancialDocDetail.getValue());

    public FinDocDetailListControl(FinancialDocument document, Activity activity) throws Exception {
        _document = document;
        _activity = activity;
        _list = new MultiRowList(activity, BinaryService.getInstance(), ListType.Normal, false);
        _list.hideSortFilterMenu(true);
        _list.showHeader(true);
        _list.setTitle(activity.getResources().getString(R.string.PageDocumentDetailTitle));
        ColumnsDataFactory factory = new ColumnsDataFactory();
        factory.createColumnsData(RepositoryType.DataFinancialDocDetailList);
        ColumnsData columnsData = factory.getColumnsData();
        // The column set is built for the same repository type as the data source below, so the
        // columns match the rows.
        _list.addColumnCollection(columnsData);
        _list.setDataSource(new DataSource(new RepositoryIdentity(RepositoryType.DataFinancialDocDetailList.getValue()), 1,
                new DataSourceProvider(), null, null));
        _list.setOnItemClicked(this::editDetail);
        // The list is filled during construction, so the document must already hold its details.
        refreshDetailsList();
    }

    public MultiRowList getProductsList() {
        return _list;
    }

    public void refreshDetailsList() {
        try {
            EntityData data = new EntityData();
            // The whole detail list is loaded again on each call. On an error the handler is
            // called and the rows shown before stay in place.
            data.addEntityElementList(_detailEntity, _document.getDocumentDetailsEntityList());
            _list.refresh(data);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    private void editDetail(int position) {
        List<FinancialDocumentDetail> details = _document.getDocumentDetailsList();
        // A missing detail list or a position outside it is ignored.
        if (details == null || position < 0 || position >= details.size())
            return;
        EntityData data = new EntityData();
        data.addEntityElement(_detailEntity, details.get(position));
        WaproMobileApplication application = (WaproMobileApplication) _activity.getApplication();
        // The detail must be stored under the edit window's key before the window starts, because
        // that window reads its input from this data.
        application.addContainerData(WindowType.FinDetailDocumentEdit.getValue(), data);
        application.startActivity(WindowType.FinDetailDocumentEdit);
    }
}
