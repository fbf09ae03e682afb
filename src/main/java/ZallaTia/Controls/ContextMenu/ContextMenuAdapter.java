/*
 * Supplies the rows of a context menu to a list view. It keeps every item together with a separate
 * list of the visible ones, and getCount, getItem and getView use only the visible list. That list
 * is rebuilt by setItems, addItem and removeItem, or by an explicit updateDisplayItems call after
 * an item's visibility changes. Each row is a Label that holds its ViewHolder in the tag, so the
 * one shared click listener can read the tapped item from the clicked view.
 */
package ZallaTia.Controls.ContextMenu;

import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Settings.TextColorSettings;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wiersze menu kontekstowego: widoczne pozycje, nieaktywne wyszarzone i nieklikalne.
 */
public class ContextMenuAdapter extends BaseAdapter
{
    /**
     * Widok wiersza przechowuje w tagu swoją pozycję menu.
     */
    public static class ViewHolder
    {
        /**
         * Reassigned on every bind, so a recycled row always points to the item it currently
         * shows.
         */
        public ContextMenuItem item;
        Label label;
        /**
         * The label's text size in pixels, taken when the row is created. It is restored for items
         * that have no size of their own.
         */
        float defaultTextSize;
    }

    private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(14);

    private final Context _context;
    private final View.OnClickListener _itemClicked;
    private final List<ContextMenuItem> _items = new ArrayList<>();
    private final List<ContextMenuItem> _displayItems = new ArrayList<>();

    public ContextMenuAdapter(Context context, View.OnClickListener itemClicked)
    {
        _context = context;
        _itemClicked = itemClicked;
    }

    public void setItems(List<ContextMenuItem> items)
    {
        _items.clear();
        _items.addAll(items);
        updateDisplayItems();
    }

    public void addItem(ContextMenuItem item)
    {
        _items.add(item);
        updateDisplayItems();
    }

    public void removeItem(ContextMenuItem item)
    {
        _items.remove(item);
        updateDisplayItems();
    }

    public void clear()
    {
        _items.clear();
        // Both lists are emptied directly, so no updateDisplayItems call is needed.
        _displayItems.clear();
    }

    /**
     * Odświeża listę wyświetlanych (widocznych) pozycji.
     */
    public void updateDisplayItems()
    {
        _displayItems.clear();
        for (ContextMenuItem item : _items)
            if (item.isVisible())
                _displayItems.add(item);
    }

    @Override
    public int getCount()
    {
        return _displayItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return _displayItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position among the visible items, so it shifts when visibility changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            holder.label = new Label(_context);
            holder.label.setPadding(Padding, Padding, Padding, Padding);
            holder.defaultTextSize = holder.label.getTextSize();
            holder.label.setOnClickListener(_itemClicked);
            holder.label.setTag(holder);
            convertView = holder.label;
        }
        else
            holder = (ViewHolder) convertView.getTag();
        ContextMenuItem item = _displayItems.get(position);
        holder.item = item;
        holder.label.setText(item.getText());
        // A positive item size goes through setTextSize(float), which the platform treats as sp.
        // Otherwise the pixel default is restored, because a recycled row may still carry the
        // previous item's size.
        if (item.getTextSize() > 0)
            holder.label.setTextSize(item.getTextSize());
        else
            holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTextSize);
        holder.label.setTextColor(item.isEnabled() ? Color.BLACK : TextColorSettings.DisabledTextColor);
        // Disabled rows are neither clickable nor enabled, so the shared listener is not called
        // for them.
        holder.label.setClickable(item.isEnabled());
        holder.label.setEnabled(item.isEnabled());
        return convertView;
    }
}
