/*
 * Exposes a window of the tile list, held by reference, to one GridView page: positions map to
 * indexes from _startIndex for at most _amount items.
 */
package ZallaTia.Controls.TileScrollView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class TileScrollViewAdapter extends BaseAdapter{

	private final List<View> _elements;
	private int _startIndex;
	private int _amount;

	public TileScrollViewAdapter(final List<View> elements, final int startIndex, final int amount){
		_elements = elements;
		_startIndex = startIndex;
		_amount = amount;
	}

	@Override
	public int getCount(){
		// With 20 tiles, a start of 18 and an amount of 9, this gives 2.
		return Math.min(_elements.size() - _startIndex, _amount);
	}

	@Override
	public Object getItem(int position){
		return _elements.get(_startIndex + position);
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public int getItemViewType(int position){
		// -1 is Adapter.IGNORE_ITEM_VIEW_TYPE, so the grid does not recycle these views.
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// Returns the stored view itself and ignores convertView.
		return _elements.get(_startIndex + position);
	}

	public void setStartAndAmount(final int startIndex, final int amount){
		_startIndex = startIndex;
		_amount = amount;
		// Makes the GridView query the count and views again for the new slice.
		notifyDataSetChanged();
	}
}
