/*
 * A ListView whose rows are reordered by long-press and drop. A long press records the row's
 * position and dims the row. onTouchEvent then captures the gesture: moves are consumed so the
 * list does not scroll. Lifting the finger over a different row calls DropListener.drop(from, to).
 * The list itself does not reorder anything; the listener must.
 */
package ZallaTia.Controls.OrderControl;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Lista elementów, których kolejność zmienia się przeciąganiem: przytrzymanie wiersza go
 * "podnosi", a puszczenie nad innym wierszem zgłasza DropListener.drop(z, na).
 */
public class OrderListView extends ListView
{
    /**
     * Upuszczenie elementu z pozycji from na pozycję to.
     */
    public interface DropListener
    {
        void drop(int from, int to);
    }

    private DropListener _dropListener;
    /**
     * INVALID_POSITION means no drag is in progress.
     */
    private int _dragPosition = AdapterView.INVALID_POSITION;

    public OrderListView(Context context)
    {
        super(context);
        setOnItemLongClickListener((parent, view, position, id) -> {
            _dragPosition = position;
            view.setAlpha(0.5f);
            return true;
        });
    }

    public void setDropListener(DropListener dropListener)
    {
        _dropListener = dropListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (_dragPosition != AdapterView.INVALID_POSITION)
        {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            {
                int from = _dragPosition;
                int to = pointToPosition((int) event.getX(), (int) event.getY());
                // The drag ends on both UP and CANCEL. Every visible row gets full opacity back.
                _dragPosition = AdapterView.INVALID_POSITION;
                for (int i = 0; i < getChildCount(); i++)
                    getChildAt(i).setAlpha(1f);
                // A cancelled gesture, or a release outside any row or on the same row, ends the
                // drag without calling drop.
                if (action == MotionEvent.ACTION_UP && to != AdapterView.INVALID_POSITION && to != from && _dropListener != null)
                    _dropListener.drop(from, to);
                return true;
            }
            // Consuming moves during a drag keeps the list from scrolling under the finger.
            if (action == MotionEvent.ACTION_MOVE)
                return true;
        }
        return super.onTouchEvent(event);
    }
}
