// Stand-in for the de.codecrafters table view library (not served; de.codecrafters.tableview.
// toolkit.SimpleTableHeaderAdapter): header cells that show the given texts.
package de.codecrafters.tableview.toolkit;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class SimpleTableHeaderAdapter {

    private final Context mContext;
    private final String[] mHeaders;
    private int mTextColor = Color.BLACK;
    private int mTextSize = 18;

    public SimpleTableHeaderAdapter(Context context, String... headers) {
        mContext = context;
        mHeaders = headers;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    /** The header cell of a column; columns past the given texts stay empty. */
    public View getHeaderView(int columnIndex) {
        TextView view = new TextView(mContext);
        if (columnIndex < mHeaders.length) {
            view.setText(mHeaders[columnIndex]);
        }
        view.setTextColor(mTextColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        view.setPadding(4, 30, 4, 30);
        return view;
    }
}
