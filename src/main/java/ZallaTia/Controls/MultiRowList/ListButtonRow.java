/*
 * Immutable pair of a caption and a click listener; the adapter turns it into a button at the end
 * of a grouped list.
 */
package ZallaTia.Controls.MultiRowList;

import android.view.View;

/**
 * Wiersz-przycisk na końcu listy pogrupowanej (np. "Dodaj").
 */
public class ListButtonRow
{
    private final String _text;
    private final View.OnClickListener _onClickListener;

    public ListButtonRow(String text, View.OnClickListener onClickListener)
    {
        _text = text;
        _onClickListener = onClickListener;
    }

    public String getText()
    {
        return _text;
    }

    public View.OnClickListener getOnClickListener()
    {
        return _onClickListener;
    }
}
