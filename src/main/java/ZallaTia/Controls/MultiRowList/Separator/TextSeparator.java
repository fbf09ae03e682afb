/*
 * A gray text label that serves as a column separator and returns itself as its view.
 */
package ZallaTia.Controls.MultiRowList.Separator;

import ZallaTia.Controls.Label;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Separator kolumn w postaci tekstu (np. "/").
 */
public class TextSeparator extends Label implements ISeparator
{
    public TextSeparator(Context context, String text)
    {
        super(context);
        setText(text);
        setTextColor(Color.GRAY);
        // The padding is in raw pixels, 4 on each side, and is not scaled to display density.
        setPadding(4, 0, 4, 0);
    }

    @Override
    public View getView()
    {
        return this;
    }
}
