package ZallaTia.Controls.MultiRowList;

import ZallaTia.Controls.Header;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import pl.zallatia.android.opt.presentation.control.SlidingDrawer;

/**
 * Wysuwany panel z nagłówkiem (np. lista błędów walidacji). Całą pracę wykonuje SlidingDrawer;
 * ta klasa podaje go pod nazwą kontrolek ZallaTia, ze zdarzeniami OnTouchSlidingDrawerListener.
 */
public class TouchSlidingDrawer extends SlidingDrawer
{
    /**
     * Zdarzenia otwarcia, zamknięcia i chwili przed otwarciem panelu.
     */
    public interface OnTouchSlidingDrawerListener
    {
        void onTouchSlidingDrawerOpened(TouchSlidingDrawer slidingDrawer) throws Exception;

        void onTouchSlidingDrawerClosed(TouchSlidingDrawer slidingDrawer) throws Exception;

        void onTouchSlidingDrawerBeforeOpen(TouchSlidingDrawer slidingDrawer);
    }

    public TouchSlidingDrawer(Context context, Header header)
    {
        super(context, header);
    }

    public void setOnTouchSlidingDrawerListener(final OnTouchSlidingDrawerListener listener)
    {
        setOnSlidingDrawerListener(listener == null ? null : new OnSlidingDrawerListener()
        {
            @Override
            public void onSlidingDrawerOpened(SlidingDrawer panel) throws Exception
            {
                listener.onTouchSlidingDrawerOpened(TouchSlidingDrawer.this);
            }

            @Override
            public void onSlidingDrawerClosed(SlidingDrawer panel) throws Exception
            {
                listener.onTouchSlidingDrawerClosed(TouchSlidingDrawer.this);
            }

            @Override
            public void onSlidingDrawerBeforeOpen(SlidingDrawer slidingDrawer)
            {
                listener.onTouchSlidingDrawerBeforeOpen(TouchSlidingDrawer.this);
            }
        });
    }

    /**
     * Chowa systemową klawiaturę ekranową (np. zanim panel zasłoni pola edycji).
     */
    public void hideSystemSoftwareKeyboard()
    {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null)
            manager.hideSoftInputFromWindow(getWindowToken(), 0);
    }
}
