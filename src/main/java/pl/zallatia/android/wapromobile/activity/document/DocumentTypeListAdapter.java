/*
 * Supplies icon-and-text rows to an Android list from Item objects added through addItem. getView
 * reuses a recycled row when one is passed in; otherwise createRowLayout builds a row holding an
 * image and a label and stores both in a ViewHolder tag. fillItem then copies the item's icon and
 * text into those views. addItem does not notify the list, so callers call refreshAdapter after
 * adding items.
 */
package pl.zallatia.android.wapromobile.activity.document;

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

public class DocumentTypeListAdapter extends BaseAdapter {
	
	private List<Item> _items = new ArrayList<Item>();
	private Context _context = null;
	/**
	 * These paddings and the text size are fixed values and are not scaled for the display.
	 */
	private static final int RowPadding = 20;
	private static final int IconPadding = 15;
	private static final float TextSize = 20;

	public DocumentTypeListAdapter(Context context) {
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

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids are stable only while the item list is
		// unchanged.
		return position;
	}
	
	public void addItem(Item item) {
		_items.add(item);
	}
	
	public void refreshAdapter() {
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View newView = convertView;

		// A null convertView means the list has no row to recycle, so a new one is built;
		// otherwise only its contents are replaced.
		if (newView == null) {
			newView = createRowLayout();
		} 

		fillItem((LinearLayout) newView, position);

		return newView;
	}

	private void fillItem(LinearLayout linearLayout, int position) {
		
		Item item = _items.get(position);

		// The tag is set only in createRowLayout, so each row passed here must have been created
		// by this adapter.
		ViewHolder holder = (ViewHolder) linearLayout.getTag();
		holder.imageView.setImageDrawable(item.icon);
		holder.label.setText(item.text);
	}

	private LinearLayout createRowLayout() {
		
		LinearLayout row = new LinearLayout(_context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(0, RowPadding, 0, RowPadding);
		
		ImageView imageView = new ImageView(_context);		
		imageView.setPadding(IconPadding, 0, IconPadding, 0);
		Label label = new Label(_context);	
		label.setTextColor(Color.BLACK);
		label.setTextSize(TextSize);
		
		row.addView(imageView);
		row.addView(label);
		
		ViewHolder holder = new ViewHolder();
		holder.imageView = imageView;
		holder.label = label;
		row.setTag(holder);
		
		return row;
	}
	
	/**
	 * Keeps the row's child views so fillItem can update them without looking them up again.
	 */
	public static class ViewHolder {
		ImageView imageView;
		Label label;
	}
	
	public static class Item {
		public Drawable icon;
		public String text;
	}
}
