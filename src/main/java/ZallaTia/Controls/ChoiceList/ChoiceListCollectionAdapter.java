/*
 * Supplies a ChoiceList with one CheckedTextView per ChoiceListRow, with a radio or multi-choice
 * indicator taken from the theme for the current mode. Selection lives in the shared rows, and
 * getView reads each row's flag every time it binds. ChoiceList.setAdapter reads the click
 * listener stored here only once, so it must be set before the adapter is attached.
 */
package ZallaTia.Controls.ChoiceList;

import ZallaTia.Controls.DisplayMeasure;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Pozycje listy wyboru z zaznaczeniem (radio przy wyborze pojedynczym, pole wyboru przy
 * wielokrotnym); identyfikatorem pozycji jest identyfikator wiersza.
 */
public class ChoiceListCollectionAdapter extends BaseAdapter
{
    private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(10);

    private final Context _context;
    /**
     * Kept by reference, not copied, so added or removed rows show only after
     * notifyDataSetChanged.
     */
    private final List<ChoiceListRow> _rows;
    private boolean _singleMode;
    private AdapterView.OnItemClickListener _onItemClickListener;

    /**
     * @param choiceMode 1 - wybór pojedynczy, inna wartość - wielokrotny
     */
    public ChoiceListCollectionAdapter(Context context, List<ChoiceListRow> rows, int choiceMode)
    {
        _context = context;
        _rows = rows;
        _singleMode = choiceMode == 1;
    }

    public void setSelectableSingleMode(boolean singleMode)
    {
        _singleMode = singleMode;
        // Re-binding the visible rows is what swaps their indicator drawable; without it the old
        // marks stay until rows are rebound.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
    {
        _onItemClickListener = listener;
    }

    /**
     * Package-private so ChoiceList can fetch it in setAdapter; a listener set after that call is
     * not picked up by the list.
     */
    AdapterView.OnItemClickListener getOnItemClickListener()
    {
        return _onItemClickListener;
    }

    @Override
    public int getCount()
    {
        return _rows.size();
    }

    @Override
    public Object getItem(int position)
    {
        return _rows.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row id becomes the item id, so the id passed to the click listener is the
        // ChoiceListRow id, not the position.
        return _rows.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CheckedTextView view = convertView instanceof CheckedTextView ? (CheckedTextView) convertView : new CheckedTextView(_context);
        ChoiceListRow row = _rows.get(position);
        view.setText(row.getDisplayValue());
        view.setTextColor(Color.BLACK);
        view.setPadding(Padding, Padding, Padding, Padding);
        // The indicator is read from the context's theme on every bind, so it follows the current
        // mode; the TypedArray is recycled once its drawable is taken.
        android.content.res.TypedArray indicator = _context.obtainStyledAttributes(new int[] {
                _singleMode ? android.R.attr.listChoiceIndicatorSingle : android.R.attr.listChoiceIndicatorMultiple });
        view.setCheckMarkDrawable(indicator.getDrawable(0));
        indicator.recycle();
        view.setChecked(row.isSelected());
        view.jumpDrawablesToCurrentState(); // the mark shows its state, not the first frame of its animation
        return view;
    }
}
