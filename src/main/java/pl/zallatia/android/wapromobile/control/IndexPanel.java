package pl.zallatia.android.wapromobile.control;

import ZallaTia.Controls.DisplayMeasure;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import pl.zallatia.android.opt.presentation.adapter.IIndexSearch;

/**
 * Pionowy pasek liter obok listy: dotknięcie litery przewija listę do pierwszego wiersza, którego
 * wartość sortowania zaczyna się od tej litery (wyszukuje adapter listy, IIndexSearch).
 */
public class IndexPanel extends LinearLayout {
    public static final int IndexPanelWidth = DisplayMeasure.getInstance().scalePixelLength(24);
    private static final String Letters = "ABCDEFGHIJKLMNOPRSTUWZ";
    private final ListView _listView;

    public IndexPanel(Context context, ListView listView) {
        super(context);
        _listView = listView;
        setOrientation(VERTICAL);
        for (int i = 0; i < Letters.length(); i++) {
            TextView letter = new TextView(context);
            letter.setText(String.valueOf(Letters.charAt(i)));
            letter.setTextColor(Color.DKGRAY);
            letter.setTextSize(11);
            letter.setGravity(Gravity.CENTER);
            letter.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            addView(letter);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int index = (int) (event.getY() * Letters.length() / Math.max(1, getHeight()));
            index = Math.max(0, Math.min(Letters.length() - 1, index));
            scrollToLetter(String.valueOf(Letters.charAt(index)));
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void scrollToLetter(String letter) {
        Adapter adapter = _listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter)
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        if (adapter instanceof IIndexSearch) {
            Integer position = ((IIndexSearch) adapter).findDisplayItemPositionByName(null, letter);
            if (position != null)
                _listView.setSelection(position);
        }
    }
}
