/*
 * A vertical picker: a "+" button, the value text and a "-" button. Clicks step the value by one.
 * A long press starts a repeater on the main-thread handler that steps again every _speed ms until
 * the finger lifts. Every user change goes through changeCurrent, which wraps past either end and
 * notifies the listener. setRange and setCurrent clamp instead and never notify.
 */
package ZallaTia.Controls.NumberPicker;

import ZallaTia.Controls.DisplayMeasure;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Wybór liczby z zakresu: przyciski "+" i "-" (przytrzymanie powtarza zmianę co setSpeed ms)
 * i wartość pośrodku. Po przekroczeniu zakresu wartość zawija się na drugi koniec.
 */
public class NumberPicker extends LinearLayout
{
    /**
     * Zmiana wartości: poprzednia i nowa.
     */
    public interface OnChangedListener
    {
        void onChanged(NumberPicker picker, int oldVal, int newVal);
    }

    /**
     * Tekst liczby.
     */
    public interface Formatter
    {
        String toString(int value);
    }

    /**
     * Dwie cyfry z zerem wiodącym (np. minuty).
     */
    public static final Formatter TWO_DIGIT_FORMATTER = value -> String.format(Locale.US, "%02d", value);

    /**
     * The handler is bound to the main looper, so the repeater and its view updates run on the UI
     * thread.
     */
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final TextView _text;
    private int _start = 0;
    private int _end = 0;
    private int _current = 0;
    private long _speed = 300;
    private boolean _increment;
    /**
     * Shared between the long-click listener, which sets it, and the touch listener, which clears
     * it. The repeater stops once it is false.
     */
    private boolean _repeating;
    private Formatter _formatter;
    private OnChangedListener _listener;

    private final Runnable _repeater = new Runnable()
    {
        @Override
        public void run()
        {
            // After the finger lifts, one pending post may still run. It returns here without
            // changing the value or posting again.
            if (!_repeating)
                return;
            changeCurrent(_increment ? _current + 1 : _current - 1);
            _handler.postDelayed(this, _speed);
        }
    };

    public NumberPicker(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        Button increment = createButton(context, "+", true);
        _text = new TextView(context);
        _text.setGravity(Gravity.CENTER);
        _text.setTextSize(20);
        _text.setTypeface(Typeface.DEFAULT_BOLD);
        int padding = DisplayMeasure.getInstance().scalePixelLength(6);
        _text.setPadding(padding, padding, padding, padding);
        Button decrement = createButton(context, "-", false);
        addView(increment);
        addView(_text);
        addView(decrement);
        updateView();
    }

    private Button createButton(Context context, String text, final boolean increment)
    {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(v -> changeCurrent(increment ? _current + 1 : _current - 1));
        button.setOnLongClickListener(v -> {
            _increment = increment;
            _repeating = true;
            _handler.post(_repeater);
            return true;
        });
        // Returns false so the button still gets its normal click and long-click handling. This
        // listener only watches for the gesture ending.
        button.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                _repeating = false;
            return false;
        });
        return button;
    }

    public void setRange(int start, int end)
    {
        _start = start;
        _end = end;
        // Keeps the current value inside the new range. Example: range 1..12 with current 0 gives
        // 1.
        _current = Math.max(start, Math.min(end, _current));
        updateView();
    }

    public int getCurrent()
    {
        return _current;
    }

    public void setCurrent(int current)
    {
        // Out-of-range values are clamped, not wrapped. Example: with range 0..59, setCurrent(75)
        // gives 59. The listener is not called.
        _current = Math.max(_start, Math.min(_end, current));
        updateView();
    }

    public void setSpeed(long speed)
    {
        _speed = speed;
    }

    public void setFormatter(Formatter formatter)
    {
        _formatter = formatter;
        updateView();
    }

    public void setOnChangeListener(OnChangedListener listener)
    {
        _listener = listener;
    }

    private void changeCurrent(int current)
    {
        // A disabled picker ignores both clicks and the running repeater.
        if (!isEnabled())
            return;
        // Wraps around: with range 0..59, 59 + 1 becomes 0 and 0 - 1 becomes 59.
        if (current > _end)
            current = _start;
        else if (current < _start)
            current = _end;
        int old = _current;
        _current = current;
        updateView();
        // Fires only on a real change. With a one-value range such as 5..5, every step wraps back
        // to 5 and no event is sent.
        if (_listener != null && old != current)
            _listener.onChanged(this, old, current);
    }

    private void updateView()
    {
        _text.setText(_formatter != null ? _formatter.toString(_current) : String.valueOf(_current));
    }
}
