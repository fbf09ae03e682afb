/*
 * Shows one date as a calendar-style tile: a large day number on the left and, in a column beside
 * it, the month and year above the weekday name. refresh formats _currentDate into the three
 * labels and enables the control, or shows a fixed placeholder and disables it when no date is
 * set. A Handler-driven runnable repeats refresh every minute between resume and pause, once the
 * activity listener has been registered. The IControl members store listeners, minimum sizes and a
 * value. A hard-enabled or hard-visible setting blocks later enabled and visibility changes.
 */
package pl.zallatia.android.wapromobile.control;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IActivity;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.ViewStateFactory;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;

@SuppressWarnings("ConstantConditions")
public class CurrentDay extends LinearLayout implements IControl
{
    //region Constants

    private static final int Padding = 15;
    /**
     * Shown in the day label when no date is set; the other two labels are cleared.
     */
    private static final String NoOpenDayReportText = "Brak";
    /**
     * 60 * 1000 = 60 000 ms, so refresh runs once a minute while the timer chain is active.
     */
    private static final long TimerIntervalMs = 60 * 1000;

    //endregion

    private final UUID _guid = UUID.randomUUID();
    private OnVisibleChanged _visibleChanged = null;
    private OnEnabledChanged _enabledChanged = null;
    private Unit _minHeight = null;
    private Unit _minWidth = null;
    private Object _value = null;
    /**
     * Source for all three labels; setCurrentDate only stores it, so the labels keep their old
     * text until refresh runs.
     */
    private Date _currentDate = null;

    private Label _dayLabel = null;
    private Label _dayNameLabel = null;
    private Label _monthNameLabel = null;

    /**
     * Not final, because initializeLabels replaces both day colours with
     * ColorManager.ColorPrimaryDark for the MobileStocktakingSoftlab variant.
     */
    private int DayTextColor = Color.rgb(168, 26, 30);
    private int DayNameTextColor = Color.rgb(168, 26, 30);
    private final int MonthNameTextColor = Color.rgb(126, 126, 126);
    private final float DayLabelSize = 27.7f;
    private final float DayNameSize = 10.7f;
    private final float MonthNameSize = 9.7f;

    private Float _weight = null;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the view.
     */
    private final Handler _timerHandler = new Handler();
    private final Runnable _timer = new Runnable()
    {
        @Override
        public void run()
        {
            // Refreshes first and then reschedules itself, so each run keeps the chain going until
            // handleOnPause removes it.
            refresh();
            _timerHandler.postDelayed(this, TimerIntervalMs);
        }
    };

    /**
     * Forwards pause and resume to the timer handlers and ignores start and stop; it only takes
     * effect after initializeTimeTimer registers it with the hosting activity.
     */
    private final OnActivityStateChanged _activityStateChanged = new OnActivityStateChanged()
    {
        @Override
        public void onPause()
        {
            handleOnPause();
        }

        @Override
        public void onResume()
        {
            handleOnResume();
        }

        @Override
        public void onStart()
        {
        }

        @Override
        public void onStop()
        {
        }
    };

    private Boolean _hardEnabled = null;
    private Boolean _hardVisible = null;

    public CurrentDay(Context context)
    {
        super(context);

        initialize(context);
    }

    protected void handleOnPause()
    {
        // removeCallbacks drops every pending post of _timer, which ends the chain.
        _timerHandler.removeCallbacks(_timer);
    }

    protected void handleOnResume()
    {
        // Refreshes at once instead of waiting a full interval, then schedules the next run; each
        // call starts its own chain.
        _timer.run();
    }

    //region Initialization

    private void initialize(Context context)
    {
        // Goes through the overridden setLayoutParams; _weight is still null here, so
        // setupLayoutParams does nothing.
        setLayoutParams(new LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);

        // The labels must exist before refresh writes their text; with no date set yet, the first
        // refresh shows the placeholder and disables the control.
        initializeLabels(context);
        refresh();
        initializeBackground(context);
    }

    private void initializeBackground(Context context)
    {
        Resources resources = getResources();
        Drawable normal = ResourcesCompat.getDrawable(
                resources, R.drawable.dashboard_portlet_l, null);
        Drawable pressed = ResourcesCompat.getDrawable(
                resources, R.drawable.dashboard_portlet_l_pressed, null);
        // Combines the normal and pressed drawables into one state-based background.
        Drawable stateDrawable = ViewStateFactory.createStates(normal, pressed);
        setBackgroundDrawable(stateDrawable);
    }

    private void initializeLabels(Context context)
    {
        _dayLabel = new Label(context);
        _dayNameLabel = new Label(context);
        _monthNameLabel = new Label(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        _dayLabel.setTextSize(DayLabelSize);
        if (Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab)
        {
            DayTextColor = ColorManager.ColorPrimaryDark;
            DayNameTextColor = ColorManager.ColorPrimaryDark;
        }
        _dayLabel.setTextColor(DayTextColor);
        // Padding is passed as raw pixels on both sides of the day number.
        _dayLabel.setPadding(Padding, 0, Padding, 0);
        _dayLabel.setTypeface(Typeface.NORMAL);

        _dayNameLabel.setTextSize(DayNameSize);
        _dayNameLabel.setTextColor(DayNameTextColor);
        _dayNameLabel.setTypeface(Typeface.BOLD);

        _monthNameLabel.setTextSize(MonthNameSize);
        _monthNameLabel.setTextColor(MonthNameTextColor);

        // Month and year sit above the weekday name, in a vertical column to the right of the day
        // number.
        linearLayout.addView(_monthNameLabel);
        linearLayout.addView(_dayNameLabel);

        this.addView(_dayLabel);
        this.addView(linearLayout);
    }

    /**
     * Casts the context to IActivity, so a context that does not implement it throws
     * ClassCastException.
     */
    private void initializeTimeTimer()
    {
        ((IActivity) getContext())
                .setOnActivityStateChanged(_activityStateChanged);
    }

    //endregion

    //region Event

    @Override
    public void setOnVisibleChanged(OnVisibleChanged visibleChanged)
    {
        _visibleChanged = visibleChanged;
    }

    @Override
    public void setOnEnabledChanged(OnEnabledChanged enabledChanged)
    {
        _enabledChanged = enabledChanged;
    }

    //endregion

    //region Properties

    @Override
    public Unit getControlHeight()
    {
        DisplayMeasure dm = DisplayMeasure.getInstance();
        // getMeasuredHeight is 0 until the view has been measured, so this reports zero before the
        // first layout pass.
        return new Unit(dm.scaleDipLength(this.getMeasuredHeight()));
    }

    @Override
    public IControl getControlParent()
    {
        ViewParent parent = getParent();
        // Returns null when the parent is a plain ViewGroup that is not an IControl.
        return (parent instanceof IControl)
                ? (IControl) parent
                : null;
    }

    @Override
    public Unit getControlWidth()
    {
        DisplayMeasure dm = DisplayMeasure.getInstance();
        return new Unit(dm.scaleDipLength(this.getMeasuredWidth()));
    }

    @Override
    public boolean isVisible()
    {
        return this.getVisibility() == View.VISIBLE;
    }

    @Override
    public Unit getMinHeightAsUnit()
    {
        return _minHeight;
    }

    @Override
    public void setMinHeight(Unit value)
    {
        _minHeight = value;
        // A null value throws NullPointerException at getLength, after _minHeight has already been
        // set to null.
        int h = DisplayMeasure.getInstance()
                .scaleDipLength(_minHeight.getLength());
        setMinimumHeight(h);
    }

    @Override
    public Unit getMinWidthAsUnit()
    {
        return _minWidth;
    }

    @Override
    public void setMinWidth(Unit value)
    {
        _minWidth = value;
        int w = DisplayMeasure.getInstance()
                .scaleDipLength(_minWidth.getLength());
        this.setMinimumWidth(w);
    }

    @Override
    public UUID getObjectId()
    {
        return _guid;
    }

    @Override
    public Object getValue()
    {
        return _value;
    }

    @Override
    public void setValue(Object value)
    {
        _value = value;
    }

    @Override
    public void setVisible(boolean visible)
    {
        if (_hardVisible == null)
        {
            try
            {
                // GONE takes the control out of layout instead of leaving an empty gap. The
                // listener runs after the change, so if the listener throws, the new visibility
                // stays in place.
                this.setVisibility(visible ? View.VISIBLE : View.GONE);

                OnVisibleChanged visibleChanged = _visibleChanged;

                if (visibleChanged != null)
                    visibleChanged.visibleChanged(visible);
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        if (_hardEnabled == null)
        {
            // This call is outside the try, so only listener exceptions go to ExceptionHandler.
            super.setEnabled(enabled);

            try
            {
                IControl.OnEnabledChanged enabledChanged = _enabledChanged;
                if (enabledChanged != null)
                    enabledChanged.enabledChanged(enabled);
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        // super runs first, so getLayoutParams inside setupLayoutParams sees the new params.
        super.setLayoutParams(params);
        setupLayoutParams();
    }

    @Override
    public void setCanBeEnabled(boolean enabled)
    {
    }

    public void setWeight(float weight)
    {
        _weight = weight;
        setupLayoutParams();
    }

    @Override
    public void setHardEnabled(Boolean hardEnabled)
    {
        // The lock is cleared and the value applied before it is stored, because setEnabled ignores
        // calls once _hardEnabled is non-null. Null throws NullPointerException on unboxing.
        _hardEnabled = null;
        setEnabled(hardEnabled);
        _hardEnabled = hardEnabled;
    }

    @Override
    public void setHardVisible(Boolean hardVisible)
    {
        // Uses the same clear, apply, store order as setHardEnabled, but for visibility.
        _hardVisible = null;
        setVisible(hardVisible);
        _hardVisible = hardVisible;
    }

    public Date getCurrentDate()
    {
        return _currentDate;
    }

    public void setCurrentDate(Date date)
    {
        this._currentDate = date;
    }

    private void setupLayoutParams()
    {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (_weight != null && layoutParams != null)
        {
            // Rebuilds the params as LinearLayout params that carry the weight, keeping width and
            // height. For example, WRAP_CONTENT by WRAP_CONTENT with setWeight(1) becomes
            // LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, 1f).
            LayoutParams newParams = new LinearLayout
                    .LayoutParams(layoutParams.width, layoutParams.height, _weight);

            if (layoutParams instanceof MarginLayoutParams)
            {
                MarginLayoutParams lp = (MarginLayoutParams) layoutParams;
                newParams.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
            }
            // Calls super directly, because the overridden setLayoutParams would call
            // setupLayoutParams again and recurse without end.
            super.setLayoutParams(newParams);
        }
    }

    //endregion

    public void refresh()
    {
        if(_currentDate != null) {
            // Each format uses the default locale. "d" has no leading zero, so the fifth day shows
            // "5"; "EEEE" gives the full weekday name and "MMMM yyyy" the full month name with a
            // four-digit year.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d");
            _dayLabel.setText(simpleDateFormat.format(_currentDate));
            simpleDateFormat = new SimpleDateFormat("EEEE");
            _dayNameLabel.setText(simpleDateFormat.format(_currentDate));
            simpleDateFormat = new SimpleDateFormat("MMMM yyyy");
            _monthNameLabel.setText(simpleDateFormat.format(_currentDate));
            // The enabled state follows whether a date is set; once a hard-enabled value is
            // stored, these calls are ignored.
            setEnabled(true);
        }
        else {
            _dayLabel.setText(NoOpenDayReportText);
            _dayNameLabel.setText(null);
            _monthNameLabel.setText(null);
            setEnabled(false);
        }
    }
}
