/*
 * Lists a document's errors sorted by position name, descending, and opens the detail window for
 * the row the user taps. onCreate inflates the layout, configures columns and the click handler,
 * and initializes the list from the container data stored for the DocumentError window. A tap
 * copies the row's PositionName, Description and Name into container data for DocumentErrorDetail
 * under the DocumentDetail entity, the same keys DocumentErrorDetailActivity reads.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseListActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

public class DocumentErrorListActivity extends BaseListActivity {

    private final String DocumentErrorListTitle = "Wykaz błędów";

    /**
     * Uses the list's current selection rather than the position argument; with no selected row
     * nothing happens, and only the first selected row is passed on.
     */
    private OnItemClicked _onItemClicked = new OnItemClicked() {

        @Override
        public void itemClicked(int position) throws Exception {

            List<DataRow> elements = _listView.getSelectedItems();
            try {
                if (elements.size() > 0) {
                    DataRow dataRow = elements.get(0);
                    String positionName = dataRow.getValueAsString("PositionName");
                    String description = dataRow.getValueAsString("Description");
                    String name = dataRow.getValueAsString("Name");
                    WaproMobileApplication application = (WaproMobileApplication) getApplication();
                    EntityData entityData = new EntityData();
                    Entity entity = new Entity(EntityType.DocumentDetail.getValue());
                    entityData.setValue(entity, "PositionName", positionName);
                    entityData.setValue(entity, "Description", description);
                    entityData.setValue(entity, "Name", name);
                    // The data is stored before the window starts so the detail activity's
                    // onCreate finds it.
                    application.addContainerData(WindowType.DocumentErrorDetail.getValue(), entityData);
                    application.startActivity(WindowType.DocumentErrorDetail);

                }
            } catch (Exception exception) {
                ExceptionHandler.handleException(exception);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setWindowTitle(DocumentErrorListTitle);
            LayoutInflater inflator = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflator.inflate(R.layout.document_list, null);
            setContentView(view);
            _listView = (MultiRowList) this.findViewById(R.id.documentListView);
            ColumnsData columnsData;
            ColumnsDataFactory columnsDataFactory = new ColumnsDataFactory();
            columnsDataFactory.createColumnsData(RepositoryType.DocumentErrorList);
            // The descending sort is set on the column data here and applied again by sort once
            // the list is initialized.
            columnsDataFactory.setSort("PositionName", SortDirection.Descending);
            columnsData = columnsDataFactory.getColumnsData();
            // The handler is attached before initializeList, so rows are clickable as soon as they
            // appear.
            _listView.setOnItemClicked(_onItemClicked);
            WaproMobileApplication application = (WaproMobileApplication) getApplication();
            EntityData paramData = (EntityData) application.getContainerData(WindowType.DocumentError.getValue());
            initializeList(new RepositoryIdentity(RepositoryType.DocumentErrorList.getValue()), 1, columnsData, paramData);
            sort("PositionName", SortDirection.Descending);
        } catch (Exception e) {
            // A setup failure is reported and the window stays open in whatever state it reached.
            ExceptionHandler.handleException(e);
        }
    }
}
