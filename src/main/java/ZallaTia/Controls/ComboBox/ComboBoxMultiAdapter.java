/*
 * Adapter that shows its own copy of a list of choice rows, each as a horizontal panel holding a
 * label, a spacer and a remove icon. `getView` builds a panel only when no recycled view is given,
 * then binds the row's text and an icon click handler. A click on the icon forwards the position
 * and row id to the registered `OnItemClickListener`. The active/inactive icon choice is made only
 * when a panel is created.
 */
package ZallaTia.Controls.ComboBox;

import ZallaTia.Controls.ChoiceList.ChoiceListRow;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.HorizontalSpacer;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ComboBoxMultiAdapter extends BaseAdapter
{
	private static final float ListTextSize = 14.7f;
	/**
	 * These indices follow the order in which `createView` adds children (label, spacer, icon);
	 * changing that order breaks the casts in `fillViewWithData`.
	 */
	private static final int SelectableRowTextIndex = 0;
	private static final int SelectableRowIconIndex = 2;

	/**
	 * Scaled once, when the class loads, through the shared `DisplayMeasure` instance.
	 */
	private static final int HorizontalPadding = DisplayMeasure.getInstance().scalePixelLength(6);
	private static final int VerticalPadding = DisplayMeasure.getInstance().scalePixelLength(11);
	private static final int ListTextColor = Color.rgb(0, 0, 0);

	private final Context _context;
	/**
	 * Holds a copy, so later changes to the caller's list are not seen until `setDataSource` is
	 * called again.
	 */
	private final List<ChoiceListRow> _dataSource = new ArrayList<ChoiceListRow>();
	/**
	 * Read only in `createView`, so panels that already exist keep the icon they were built with.
	 */
	private boolean _activeRemoveImage = true;

	private AdapterView.OnItemClickListener _onItemClickListener;

	public ComboBoxMultiAdapter(Context context, List<ChoiceListRow> dataSource)
	{
		_context = context;
		_dataSource.addAll(dataSource);
	}

	private View createView()
	{
		Panel result = new Panel(_context);
		result.setLayoutParams(new AbsListView.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		result.setGravity(Gravity.CENTER_VERTICAL);

		Label textView = new Label(_context);
		textView.setTypeface(Typeface.NORMAL);
		// Weight 1 lets the label take the remaining width, which pushes the icon to the end of
		// the row.
		textView.setLayoutParams(new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		textView.setPadding(HorizontalPadding, VerticalPadding, 0, VerticalPadding);
		textView.setTextSize(ListTextSize);
		textView.setTextColor(ListTextColor);
		result.addView(textView);

		HorizontalSpacer separator = new HorizontalSpacer(_context);
		result.addView(separator);

		ImageView removeImage = new ImageView(_context);
		removeImage.setLayoutParams(new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		removeImage.setPadding(HorizontalPadding, HorizontalPadding,
			HorizontalPadding, HorizontalPadding);
		removeImage.setClickable(true);

		Resources res = _context.getResources();
		Drawable image;
		if(_activeRemoveImage == true)
		{
			image = res.getDrawable(R.drawable.del_act);
		}
		else
		{
			// An inactive icon gets the silver image and is disabled, so it takes no clicks.
			image = res.getDrawable(R.drawable.del_unact_silver);
			removeImage.setEnabled(false);
		}

		removeImage.setImageDrawable(image);
		result.addView(removeImage);

		return result;
	}

	private void fillViewWithData(Panel view, final ChoiceListRow row, final int position)
	{
		TextView textView = (TextView)view.getChildAt(SelectableRowTextIndex);
		ImageView removeImage = (ImageView)view.getChildAt(SelectableRowIconIndex);

		String displayValue = row.getDisplayValue();
		textView.setText(displayValue);

		// The listener is replaced on every bind, so a recycled panel reports its current position
		// and row rather than the ones it was first built for.
		removeImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(_onItemClickListener != null)
				{
					// The `AdapterView` argument is passed as null and the view is the icon, so
					// the listener must rely only on position and id.
					_onItemClickListener.onItemClick(null, view, position, row.getId());
				}
			}
		});
	}

	private void fillViewWithData(View view, int position)
	{
		ChoiceListRow row = (ChoiceListRow)getItem(position);
		fillViewWithData((Panel)view, row, position);
	}

	//
	// Interfejs Adapter
	//
	@Override
	public int getCount()
	{
		return _dataSource.size();
	}

	@Override
	public Object getItem(int position)
	{
		return _dataSource.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		ChoiceListRow row = (ChoiceListRow)getItem(position);
		return row.getId();
	}

	/**
	 * Any `convertView` is assumed to be a `Panel` built by `createView`, because
	 * `fillViewWithData` casts it and reads its children by index.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View result;
		if(convertView == null)
		{
			result = createView();
		}
		else
		{
			result = convertView;
		}

		fillViewWithData(result, position);

		return result;
	}

	public void setDataSource(List<ChoiceListRow> dataSource)
	{
		// A null list is ignored and the old rows stay; this method does not notify the list view
		// of the change.
		if(dataSource != null)
		{
			_dataSource.clear();
			_dataSource.addAll(dataSource);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener)
	{
		_onItemClickListener = onItemClickListener;
	}
	//
	// Getters / Setters
	//
	public void setActiveRemoveImage(boolean activeRemoveImage)
	{
		_activeRemoveImage = activeRemoveImage;
	}
}
