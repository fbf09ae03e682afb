/*
 * Shows when the last replication finished, as a right-aligned grey caption over a bold date line.
 * refresh reads the row returned by getLastReplicationInfo on a background executor and parses its
 * LastSynchDateEnd value. It then posts the label update back to the view: the formatted date and
 * time, a no-data text, or an error text if loading threw. setReplLabels lets callers write both
 * labels directly. The IControl members store listeners, minimum sizes and a value, and a
 * hard-enabled or hard-visible setting blocks later changes.
 */
package pl.zallatia.android.wapromobile.control;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.SqlDateFormatter;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.ViewStateFactory;
import ZallaTia.Data.DataRow;
import ZallaTia.Replication.DBExecutor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import java.text.DateFormat;
import java.util.Date;
import java.util.UUID;

import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.repository.SynchInfoRepository;

@SuppressWarnings("ConstantConditions")
public class LastReplicationInfo extends LinearLayout implements IControl
{
    //region Constants

    private static final int RightPadding = DisplayMeasure.getInstance().scalePixelLength(31);

    //endregion

    private final UUID _guid = UUID.randomUUID();
    private OnVisibleChanged _visibleChanged = null;
    private OnEnabledChanged _enabledChanged = null;
    private Unit _minHeight = null;
    private Unit _minWidth = null;
    private Object _value = null;
    private SynchInfoRepository _synchInfoRepository;
    /**
     * loadReplicationInfo writes this on the executor thread and the runnable that refresh posts
     * reads it. It keeps its last value when a later load finds no date.
     */
    private Date _replicationDate = null;

    private Label _dateLabel = null;
    private Label _label = null;

    /**
     * Not final, because initializeLabels replaces it with ColorManager.ColorPrimaryDark for the
     * MobileStocktakingSoftlab variant.
     */
    private int DateTextColor = Color.rgb(168, 26, 30);
    private final int LabelTextColor = Color.rgb(126, 126, 126);
    private final float LabelSize = 9.75f;
    private final float DateLabelSize = 10.65f;

    private Float _weight = null;

    private Boolean _hardEnabled = null;
    private Boolean _hardVisible = null;

    /**
     * Declares Exception because initialize calls refresh, which declares it.
     */
    public LastReplicationInfo(Context context) throws Exception
    {
        super(context);

        initialize(context);
    }

    //region Initialization

    private void initialize(Context context) throws Exception {
        setLayoutParams(new LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_VERTICAL);
        // Only right padding is set, which keeps the right-aligned text off the trailing edge.
        setPadding(0, 0, RightPadding, 0);
        setOrientation(LinearLayout.VERTICAL);
        // The labels must exist before refresh. refresh returns before the load finishes, so the
        // date label gets its text only when the posted runnable runs.
        initializeLabels(context);
        refresh();
        initializeBackground(context);
    }

    private void initializeBackground(Context context)
    {
        Resources resources = getResources();
        Drawable normal;
        Drawable pressed;

        // The variant picks the Softlab drawable pair or the default pair; either pair is combined
        // into one state-based background.
        if (Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab) {
            normal = ResourcesCompat.getDrawable(
                    resources, R.drawable.dashboard_portlet_r_soft, null);
            pressed = ResourcesCompat.getDrawable(
                    resources, R.drawable.dashboard_portlet_r_pressed_soft, null);
        }
        else {
            normal = ResourcesCompat.getDrawable(
                    resources, R.drawable.dashboard_portlet_r, null);
            pressed = ResourcesCompat.getDrawable(
                    resources, R.drawable.dashboard_portlet_r_pressed, null);
        }
        Drawable stateDrawable = ViewStateFactory.createStates(normal, pressed);
        setBackgroundDrawable(stateDrawable);
    }

    private void initializeLabels(Context context)
    {
        Log.i("AutoReplicationService", "initializeLabels: ");
        _label = new Label(context);

        _label.setText(getResources().getString(R.string.LastRepliacationDate));
        _label.setTextSize(LabelSize);
        _label.setTextColor(LabelTextColor);
        // Gravity.END aligns the text of both labels to the trailing edge.
        _label.setGravity(Gravity.END);

        _dateLabel = new Label(context);
        _dateLabel.setTextSize(DateLabelSize);
        if (Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab)
        {
            DateTextColor = ColorManager.ColorPrimaryDark;
        }
        _dateLabel.setTextColor(DateTextColor);
        _dateLabel.setTypeface(Typeface.BOLD);
        _dateLabel.setGravity(Gravity.END);

        this.addView(_label);
        this.addView(_dateLabel);
    }

    private void loadReplicationInfo() throws Exception
    {
        // The repository is created on the first load, on the executor thread, and reused by later
        // loads.
        if (_synchInfoRepository == null)
            _synchInfoRepository = new SynchInfoRepository(null);
        if (_synchInfoRepository != null)
        {
            // Only the LastSynchDateEnd column of the returned row is read. If there is no row or
            // the value is null, _replicationDate is left unchanged.
            DataRow synchInfo = _synchInfoRepository.getLastReplicationInfo();

            if (synchInfo != null && synchInfo.getValueAsString("LastSynchDateEnd") != null)
            {
                String sDate = synchInfo.getValueAsString("LastSynchDateEnd");
                if (sDate != null)
                {
                    // A parse exception propagates to the catch in refresh, which shows the error
                    // text.
                    Date d = SqlDateFormatter.parse(sDate);
                    _replicationDate = d;
                }
            }
        }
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
        // A null value throws NullPointerException at getLength, after _minHeight has already been
        // set to null.
        _minHeight = value;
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
    public void setCanBeEnabled(boolean enabled)
    {
    }

    @Override
    public void setVisible(boolean visible)
    {
        if (_hardVisible == null)
        {
            try
            {
                // GONE takes the control out of layout; the listener runs after the change, so a
                // listener exception leaves the new visibility in place.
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
        // super runs first, so setupLayoutParams reads the new params.
        super.setLayoutParams(params);
        setupLayoutParams();
    }

    public void setWeight(float weight)
    {
        _weight = weight;
        setupLayoutParams();
    }

    @Override
    public void setHardEnabled(Boolean hardEnabled)
    {
        // The lock is cleared and the value applied before it is stored again, because
        // setEnabled ignores calls once _hardEnabled is non-null. Null throws NullPointerException
        // on unboxing.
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

    private void setupLayoutParams()
    {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (_weight != null && layoutParams != null)
        {
            // Keeps width, height and any margins and adds the weight; for example, setWeight(2)
            // on WRAP_CONTENT params gives LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT,
            // 2f).
            LayoutParams newParams = new LinearLayout
                    .LayoutParams(layoutParams.width, layoutParams.height, _weight);

            if (layoutParams instanceof MarginLayoutParams)
            {
                MarginLayoutParams lp = (MarginLayoutParams) layoutParams;
                newParams.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
            }
            // Calls super directly, because the override would call setupLayoutParams again and
            // recurse without end.
            super.setLayoutParams(newParams);
        }
    }

    //endregion

    // Loads the last replication date off the UI thread, then updates the labels on the UI thread.
    public void refresh() throws Exception {
        // The database read runs on the write executor, off the UI thread, and the label changes
        // are sent back with post, which runs them on the UI thread.
        DBExecutor.getDatabaseWriteExecutor().execute(() -> {
            try {
                loadReplicationInfo();
                // The success path sets only the date label; the caption keeps whatever text it
                // has, including text from setReplLabels.
                this.post(() -> {
                            if (_dateLabel != null) {
                                if (_replicationDate != null)
                                    _dateLabel.setText(this.formatDateTime(_replicationDate));
                                else
                                    _dateLabel.setText(this.getResources().getString(R.string.NoData));
                            }
                        }
                );
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
                // The error path puts the caption back to the last-replication text and shows the
                // error text in the date label.
                this.post(() -> {
                            _label.setText(this.getResources().getString(R.string.LastRepliacationDate));
                            if (_dateLabel != null) {
                                _dateLabel.setText(this.getResources().getString(R.string.ErrorText));
                            }
                        }
                );
            }
        });
    }

    /**
     * Writes caller-supplied text into both labels without formatting; the next successful refresh
     * replaces only the date text.
     */
    public void setReplLabels(String downloadOrUpload, String dateWithHour)
    {
        _dateLabel.setText(dateWithHour);
        _label.setText(downloadOrUpload);
    }

    public String formatDateTime(Date date) {
        // The date and time formats come from the context's locale and the device's 12- or 24-hour
        // setting, joined by one space; a null date gives a single space.
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this.getContext());
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this.getContext());
        return date != null ? dateFormat.format(date) + " " + timeFormat.format(date) : " ";
    }
}
