/*
 * Supplies icon-and-text rows to an Android list view from an in-memory list of Item objects.
 * createRowLayout builds each row in code and stores a ViewHolder in the row's tag. getView reuses
 * recycled rows, and fillItem fills them through that holder, so every row's tag must hold a
 * ViewHolder. Items are only ever appended, and the list view sees new ones only after
 * refreshAdapter.
 */
package pl.zallatia.android.wapromobile.synchronize;

import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SynchronizationListAdapter extends BaseAdapter {

    /**
     * Padding values are pixels, as View.setPadding takes pixels.
     */
    private static final int IconPadding = 15;
    private static final int RowPadding = 20;
    private static final float TextSize = 20;

    private List<Item> _items;
    private Context _context;


    public SynchronizationListAdapter(Context context) {
        _items = new ArrayList<Item>();
        _context = context;
    }

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public Object getItem(int position) {
        return _items.get(position);
    }

    /**
     * The position serves as the id; since items are only appended, an item keeps its id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Does not notify the view; call refreshAdapter after one or more additions.
     */
    public void addItem(Item item) {
        _items.add(item);
    }

    public void refreshAdapter() {
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout layout;
        if (convertView == null) {
            layout = createRowLayout();
        } else {
            // A recycled view is expected to be a row from createRowLayout; any other view would
            // fail the cast or lack a ViewHolder tag.
            layout = (LinearLayout) convertView;
        }
        fillItem(layout, position);
        return layout;
    }

    private void fillItem(LinearLayout layout, int position) {
        Item item = _items.get(position);
        ViewHolder holder = (ViewHolder) layout.getTag();
        holder.imageView.setImageDrawable(item.icon);
        holder.label.setText(item.text);
    }

    private LinearLayout createRowLayout() {
        LinearLayout layout = new LinearLayout(_context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(0, RowPadding, 0, RowPadding);
        ImageView imageView = new ImageView(_context);
        imageView.setPadding(IconPadding, 0, IconPadding, 0);
        Label label = new Label(_context);
        label.setTextColor(Color.BLACK);
        label.setTextSize(TextSize);
        layout.addView(imageView);
        layout.addView(label);

        ViewHolder holder = new ViewHolder();
        holder.imageView = imageView;
        holder.label = label;

        layout.setTag(holder);

        return layout;
    }

    /**
     * fillItem reads these public fields directly and hands them, even when null, straight to the
     * row's views.
     */
    public static class Item {
        public Drawable icon;
        public String text;
    }

    public static class ViewHolder {
        Label label;
        ImageView imageView;
    }

}
