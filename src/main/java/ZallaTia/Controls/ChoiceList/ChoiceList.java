package ZallaTia.Controls.ChoiceList;

import android.content.Context;
import android.graphics.Color;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Lista wyboru; adapter ChoiceListCollectionAdapter przekazuje jej swoją obsługę kliknięć.
 */
public class ChoiceList extends ListView
{
    public ChoiceList(Context context)
    {
        super(context);
        setCacheColorHint(Color.TRANSPARENT);
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        super.setAdapter(adapter);
        if (adapter instanceof ChoiceListCollectionAdapter)
            setOnItemClickListener(((ChoiceListCollectionAdapter) adapter).getOnItemClickListener());
    }

    /**
     * W przewijanym panelu (wysokość bez ograniczeń) lista ma wysokość wszystkich pozycji, nie jednej.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST) : heightMeasureSpec);
    }

    /**
     * Przerysowuje pozycje po zmianie zaznaczenia.
     */
    public void invalidateData()
    {
        if (getAdapter() instanceof BaseAdapter)
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }
}
