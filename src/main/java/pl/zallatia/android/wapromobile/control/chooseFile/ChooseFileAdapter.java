/*
 * Supplies a list view with one row per FolderLayout.Item. The count and items come straight from
 * the list, and each position serves as its row id. Each row is a padded dark-grey TextView
 * showing the item's name.
 */
package pl.zallatia.android.wapromobile.control.chooseFile;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Wiersze listy plików: nazwa pliku albo folderu (folder kończy się "/").
 */
public class ChooseFileAdapter extends BaseAdapter
{
    private final Activity _activity;
    /**
     * Holds the caller's list itself rather than a copy, so later changes to that list show up in
     * the rows.
     */
    private final List<FolderLayout.Item> _items;

    public ChooseFileAdapter(Activity activity, List<FolderLayout.Item> items)
    {
        _activity = activity;
        _items = items;
    }

    @Override
    public int getCount()
    {
        return _items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Because the id is the position, an item's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Reuses the recycled view only if it is a TextView. The styling below is applied on every
        // call, so reused rows look the same as new ones.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(_activity);
        // Converts 12 dp to pixels. At density 2.0 this gives 24 px, and the cast drops any
        // fraction.
        int padding = (int) (12 * _activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setTextSize(18f);
        view.setTextColor(Color.DKGRAY);
        view.setText(_items.get(position).getName());
        return view;
    }
}
