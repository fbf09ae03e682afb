package ZallaTia.Controls.List;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Prosta lista: wszystkie wiersze na pełnej wysokości, bez własnego przewijania (lista jest
 * częścią większego, przewijanego widoku). Kontrolki dodane z numerem pozycji trafiają do
 * miejsc wewnętrznych listy (np. nagłówek, stopka), które określa klasa pochodna.
 */
public abstract class SimpleListView extends android.widget.ListView implements IListView, IControlContainer
{
    public SimpleListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Umieszcza kontrolkę w miejscu wewnętrznym o danym numerze.
     */
    protected abstract void addInnerControl(int index, IControl innerControl) throws LibraryException;

    @Override
    public void addControl(IControl control, ControlLayoutInfo layoutInfo) throws LibraryException
    {
        if (layoutInfo != null && layoutInfo.getLayoutPositionId() != null)
            addInnerControl(layoutInfo.getLayoutPositionId(), control);
    }

    @Override
    public void removeControl(IControl control)
    {
        View view = (View) control;
        if (!removeHeaderView(view))
            removeFooterView(view);
    }

    @Override
    public void clear()
    {
        setAdapter(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
