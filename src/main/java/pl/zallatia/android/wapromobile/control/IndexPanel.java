/*
 * A vertical strip of letters placed beside a list. Touching or dragging over it scrolls the list
 * to the letter under the finger. Each letter gets an equal share of the height, so the touch
 * position maps straight to a letter index. A plain ListView is searched through its adapter's
 * IIndexSearch. A MultiRowList is scanned row by row, comparing the first letter of the Name
 * column.
 */
package pl.zallatia.android.wapromobile.control;

import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;
import ZallaTia.DataSource.IDataSource;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.Collator;
import java.util.Locale;

import pl.zallatia.android.opt.presentation.adapter.IIndexSearch;

/**
 * Pionowy pasek liter obok listy: dotknięcie litery przewija listę do pierwszego wiersza, którego
 * wartość sortowania zaczyna się od tej litery (wyszukuje adapter listy, IIndexSearch; w liście
 * MultiRowList - pierwszy wiersz, którego nazwa zaczyna się od tej litery lub dalszej).
 */
public class IndexPanel extends LinearLayout {
    /**
     * Width in scaled pixels, given to callers that lay out the panel next to the list.
     */
    public static final int IndexPanelWidth = DisplayMeasure.getInstance().scalePixelLength(24);
    /**
     * The letters shown, from top to bottom; the index is computed over this string, so it
     * contains no Q, V, X or Y.
     */
    private static final String Letters = "ABCDEFGHIJKLMNOPRSTUWZ";
    private static final String NameColumn = "Name";
    /**
     * Exactly one of the two lists is set, chosen by the public constructor that was used.
     * scrollToLetter checks the MultiRowList first.
     */
    private final ListView _listView;
    private final MultiRowList _multiRowList;

    public IndexPanel(Context context, ListView listView) {
        this(context, listView, null);
    }

    public IndexPanel(Context context, MultiRowList multiRowList) {
        this(context, null, multiRowList);
    }

    private IndexPanel(Context context, ListView listView, MultiRowList multiRowList) {
        super(context);
        _listView = listView;
        _multiRowList = multiRowList;
        setOrientation(VERTICAL);
        for (int i = 0; i < Letters.length(); i++) {
            TextView letter = new TextView(context);
            letter.setText(String.valueOf(Letters.charAt(i)));
            letter.setTextColor(Color.DKGRAY);
            letter.setTextSize(11);
            letter.setGravity(Gravity.CENTER);
            // Zero height with weight 1 splits the height evenly, which is what the index formula
            // in onTouchEvent assumes.
            letter.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            addView(letter);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // For example, with height 440 and a touch at y = 100, 100 * 22 / 440 = 5, which is
            // "F". Math.max(1, …) avoids dividing by zero before the first layout.
            int index = (int) (event.getY() * Letters.length() / Math.max(1, getHeight()));
            // Touches above or below the strip are clamped to the first or last letter.
            index = Math.max(0, Math.min(Letters.length() - 1, index));
            scrollToLetter(String.valueOf(Letters.charAt(index)));
            // Down and move events are consumed, so dragging keeps scrolling; other events go to
            // the default handling.
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void scrollToLetter(String letter) {
        if (_multiRowList != null) {
            scrollMultiRowList(letter);
            return;
        }
        Adapter adapter = _listView.getAdapter();
        // A list with header views wraps its adapter, so the wrapper is removed to reach the
        // search method.
        if (adapter instanceof HeaderViewListAdapter)
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        if (adapter instanceof IIndexSearch) {
            Integer position = ((IIndexSearch) adapter).findDisplayItemPositionByName(null, letter);
            // When no position is found, the list stays where it is.
            if (position != null)
                _listView.setSelection(position);
        }
    }

    private void scrollMultiRowList(String letter) {
        IDataSource dataSource = _multiRowList.getDataSource();
        if (dataSource == null || dataSource.getDataRowCollection() == null)
            return;
        // The collator compares letters in Polish order.
        Collator collator = Collator.getInstance(new Locale("pl", "PL"));
        for (DataRow row : dataSource.getDataRowCollection().filteredIterator()) {
            String name = row.getValueAsString(NameColumn);
            // The first row whose initial compares at or after the letter wins. Touching "D" when
            // no name starts with D lands on the first later name, such as one starting with "E".
            // This matches the intended letter only when the rows are in name order. If no row
            // qualifies, nothing scrolls.
            if (name != null && name.length() > 0 && collator.compare(name.substring(0, 1).toUpperCase(), letter) >= 0) {
                _multiRowList.scrollToItemId(row.getItemId());
                return;
            }
        }
    }
}
