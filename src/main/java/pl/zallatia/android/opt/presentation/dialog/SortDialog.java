/*
 * A modal dialog lets the user pick one field from a list and an ascending or descending
 * direction, then reports the choice through OnAcceptListener. Builder collects (field id,
 * description) pairs. Build creates the dialog and sets its content view before calling intialize,
 * which looks up the views, so setSortFieldId and setSortAscending must come after it. The list's
 * checked position holds the selected field, and getSortFieldId maps it back to a field id through
 * the Adapter, whose item ids are the pairs' ids. Accept reports and dismisses only when a field
 * is checked; Cancel just cancels.
 */
package pl.zallatia.android.opt.presentation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.R;

public class SortDialog extends Dialog {

    /**
     * Passed to TextView.setTextSize(float) for each row, so it is read as scaled pixels.
     */
    private static final float ListTextSize = 14;

    /**
     * Returned by getSortFieldId when no row is checked; while it is the result, Accept clicks are
     * ignored.
     */
    private static final int SORT_FIELD_ID_UNDEFINE = -1;

    private ListView fieldList;

    private RadioButton buttonSortAsc;

    private RadioButton buttonSortDesc;

    private Button acceptButton;

    private Button cancelButton;

    private OnAcceptListener acceptListener;

    private Adapter adapter;

    public static interface OnAcceptListener {
        public void onAccept(int sortFieldId, boolean ascending);
    }

    public static class Builder {

        /**
         * Kept in addSortItem call order; this list becomes the Adapter's item list, so rows
         * appear in the same order.
         */
        private final ArrayList<Pair<Integer, String>> fields = new ArrayList<Pair<Integer, String>>();

        private final Context context;
        private final OnAcceptListener acceptListener;
        private final boolean sortAscending;
        private final int sortFieldId;

        public Builder(Context context, OnAcceptListener acceptListener,
                int sortFieldId, boolean sortAscending) {
            this.context = context;
            this.acceptListener = acceptListener;
            this.sortAscending = sortAscending;
            this.sortFieldId = sortFieldId;
        }

        /**
         * Duplicate field ids are accepted; setSortFieldId checks only the first row with a
         * matching id.
         */
        public void addSortItem(int fieldId, String description) {
            fields.add(new Pair<Integer, String>(fieldId, description));
        }

        /**
         * Order matters: intialize finds views by id, so setContentView must run first, and both
         * setters rely on the views and adapter that intialize creates.
         */
        public SortDialog Build() {
            SortDialog dialog = new SortDialog(context, acceptListener);
            dialog.setContentView(R.layout.sort_dialog);
            dialog.intialize(context, fields);
            dialog.setSortFieldId(sortFieldId);
            dialog.setSortAscending(sortAscending);
            return dialog;
        }
    }

    protected SortDialog(Context context, OnAcceptListener acceptListener) {
        super(context, R.style.dialogTheme);
        // Done in the constructor because requestFeature has to run before setContentView, which
        // Build calls afterwards.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.acceptListener = acceptListener;
    }

    /**
     * Gives the content layout a width equal to the shorter screen side minus the decor view's
     * left and right padding, so the width is the same in portrait and landscape. For example, a
     * 1080x1920 display with 16 px of padding on each side gives 1080 - 32 = 1048 px.
     */
    private void setupDialogWidth() {

        final LinearLayout content = (LinearLayout)this.findViewById(R.id.parentLayout);

        final DisplayMetrics dm = new DisplayMetrics();
        this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        final View decor = getWindow().getDecorView();
        int hPadding = decor.getPaddingLeft() + decor.getPaddingRight();

        final int horizontal = Math.min(dm.widthPixels, dm.heightPixels) - hPadding;

        final FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(horizontal, ViewGroup.LayoutParams.WRAP_CONTENT);

        content.setMinimumWidth(horizontal);
        content.setLayoutParams(flp);
    }

    protected void initializeListeners() {
        acceptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // With no listener, Accept does nothing, not even dismiss the dialog.
                if (acceptListener != null) {
                    int sortFieldId = getSortFieldId();
                    // If no row is checked, the click leaves the dialog open.
                    if (sortFieldId != SORT_FIELD_ID_UNDEFINE) {
                        acceptListener.onAccept(sortFieldId, isAscending());
                        SortDialog.this.dismiss();
                    }
                }
            }

        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // cancel rather than dismiss, so any OnCancelListener set on the dialog is
                // notified before it closes.
                SortDialog.this.cancel();
            }

        });
    }

    /**
     * Looks up all views, then sizes the dialog, wires the buttons and builds the adapter. It
     * needs the content view already set, or findViewById returns null.
     */
    protected void intialize(Context context, ArrayList<Pair<Integer, String>> fields) {
        acceptButton = (Button)findViewById(R.id.buttonAccept);
        cancelButton = (Button)findViewById(R.id.buttonCancel);

        buttonSortAsc = (RadioButton)findViewById(R.id.radioAsc);
        // Replaces only the left padding, with 7 raw pixels, and keeps the other three sides.
        buttonSortAsc.setPadding(7, buttonSortAsc.getPaddingTop(), buttonSortAsc.getPaddingRight(),
                buttonSortAsc.getPaddingBottom());
        buttonSortDesc = (RadioButton)findViewById(R.id.radioDesc);
        buttonSortDesc.setPadding(7, buttonSortDesc.getPaddingTop(), buttonSortDesc.getPaddingRight(),
                buttonSortDesc.getPaddingBottom());
        fieldList = (ListView)findViewById(R.id.listViewFilterFields);

        setupDialogWidth();
        initializeListeners();
        initializeListAdapter(context, fields);
    }

    protected void initializeListAdapter(Context context, ArrayList<Pair<Integer, String>> fields) {

        // If the layout has no list, adapter stays null; getSortFieldId then returns
        // SORT_FIELD_ID_UNDEFINE and setSortFieldId does nothing.
        if (fieldList != null) {

            adapter = new Adapter(context, fields);
            fieldList.setAdapter(adapter);
        }

    }

    public int getSortFieldId() {

        int result = SORT_FIELD_ID_UNDEFINE;

        if (fieldList != null && adapter != null) {

            int checkedPostion = fieldList.getCheckedItemPosition();
            // INVALID_POSITION here means no row is checked.
            if (checkedPostion != ListView.INVALID_POSITION) {
                // Item ids are the pairs' field ids, narrowed from long back to int.
                result = (int)adapter.getItemId(checkedPostion);
            }
        }

        return result;
    }

    /**
     * Searches for the first row whose id equals fieldId and stops once it is found; with ids [5,
     * 9, 9] and fieldId 9, row 1 is checked. With no match, setItemChecked receives
     * INVALID_POSITION.
     */
    public void setSortFieldId(int fieldId) {

        if (adapter != null && fieldList != null) {
            int result = ListView.INVALID_POSITION;

            int count = adapter.getCount();
            for (int i = 0; i < count && result == ListView.INVALID_POSITION; i++) {
                int itemId = (int)adapter.getItemId(i);
                if (itemId == fieldId) {
                    result = i;
                }
            }

            fieldList.setItemChecked(result, true);
        }

    }

    /**
     * Only the ascending button is read, so any state where it is unchecked counts as descending.
     * If the button is missing, the result defaults to ascending.
     */
    public boolean isAscending() {
        boolean ascending = true;
        if (buttonSortAsc != null) {
            ascending = buttonSortAsc.isChecked();
        }
        return ascending;
    }

    /**
     * Neither button is null-checked, so this must run after intialize.
     */
    public void setSortAscending(boolean ascending) {
        RadioButton button = ascending ? buttonSortAsc : buttonSortDesc;
        button.setChecked(true);
    }

    /**
     * Serves the (field id, description) pairs to the list. Each item id is the pair's first
     * value, and each row shows the pair's description.
     */
    protected static class Adapter extends BaseAdapter {

        private final LayoutInflater inflater;

        private final int resource;

        private final List<Pair<Integer, String>> items;

        public Adapter(Context context, List<Pair<Integer, String>> items) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
            resource = R.layout.simple_list_item_single_choice;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            Pair<Integer, String> item = (Pair<Integer, String>)getItem(position);
            return item.first;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Pair<Integer, String> item = (Pair<Integer, String>)getItem(position);
            View view = null;

            // Inflates a row only when the list has none to recycle; attachToRoot is false because
            // the ListView adds the row itself.
            if (convertView == null) {
                view = inflater.inflate(resource, parent, false);
            } else {
                view = convertView;
            }

            // The row layout's root must be a TextView, or this cast fails.
            TextView text = (TextView)view;
            text.setText(item.second);
            text.setTextColor(Color.BLACK);
            text.setTextSize(ListTextSize);

            return view;
        }

    }

}
