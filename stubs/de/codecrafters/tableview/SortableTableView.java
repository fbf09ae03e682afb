// Stand-in for the de.codecrafters table view library (not served; de.codecrafters.tableview.
// SortableTableView): a header row and the data rows below it, over plain Android views, each
// column as wide as its weight in the column model. No sorting is set by the app, so none is done.
package de.codecrafters.tableview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import de.codecrafters.tableview.model.TableColumnWeightModel;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;

public class SortableTableView<T> extends LinearLayout {

    private final LinearLayout mHeader;
    private final LinearLayout mRows;
    private TableColumnWeightModel mColumnModel = new TableColumnWeightModel(1);
    private SimpleTableHeaderAdapter mHeaderAdapter;
    private TableDataAdapter<T> mDataAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRows();
        }
    };

    public SortableTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeader = new LinearLayout(context);
        mHeader.setBackgroundColor(Color.DKGRAY);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Rows here are plain views in a ScrollView, and every row is rebuilt whenever the rows
        // are refilled, unlike the library's table view, whose data rows sit in a ListView that
        // builds and recycles only the visible ones.
        ScrollView scroll = new ScrollView(context);
        mRows = new LinearLayout(context);
        mRows.setOrientation(VERTICAL);
        scroll.addView(mRows, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void setColumnModel(TableColumnWeightModel columnModel) {
        mColumnModel = columnModel;
        fillHeader();
        fillRows();
    }

    public void setHeaderAdapter(SimpleTableHeaderAdapter headerAdapter) {
        mHeaderAdapter = headerAdapter;
        fillHeader();
    }

    public void setDataAdapter(TableDataAdapter<T> dataAdapter) {
        if (mDataAdapter != null) {
            mDataAdapter.unregisterDataSetObserver(mObserver);
        }
        mDataAdapter = dataAdapter;
        mDataAdapter.registerDataSetObserver(mObserver);
        fillRows();
    }

    private LayoutParams cellParams(int column) {
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, mColumnModel.getColumnWeight(column));
    }

    private void fillHeader() {
        mHeader.removeAllViews();
        if (mHeaderAdapter == null) {
            return;
        }
        for (int column = 0; column < mColumnModel.getColumnCount(); column++) {
            mHeader.addView(mHeaderAdapter.getHeaderView(column), cellParams(column));
        }
    }

    private void fillRows() {
        mRows.removeAllViews();
        if (mDataAdapter == null) {
            return;
        }
        for (int row = 0; row < mDataAdapter.getCount(); row++) {
            LinearLayout rowView = new LinearLayout(getContext());
            for (int column = 0; column < mColumnModel.getColumnCount(); column++) {
                View cell = mDataAdapter.getCellView(row, column, rowView);
                rowView.addView(cell != null ? cell : new View(getContext()), cellParams(column));
            }
            mRows.addView(rowView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
