/*
 * Builds a clickable tile from a FrameLayout: a vertical column holds an image and a centred
 * description below it, and a red rounded count badge sits over the top end corner, hidden until
 * shown. The image gets whatever height the text leaves. Enabled state has three inputs: the
 * requested flag, the can-be-enabled flag, and an optional hard override that wins while it is
 * non-null. Visibility works the same way, with a requested flag and a hard override. An effective
 * change is pushed to the view, and the registered listener is told only when the value actually
 * flips. A disabled tile is drawn at 40% opacity.
 */
package ZallaTia.Controls.Tile;

import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.IMultiplicationSupport;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.ViewStateFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.UUID;

/**
 * Kafelek: obrazek, opis pod nim i opcjonalny licznik (np. liczba dokumentów) w rogu. Kafelek
 * nieaktywny jest wyszarzony i nie reaguje na kliknięcia.
 */
public class Tile extends FrameLayout implements IControl, IMultiplicationSupport
{
    /**
     * Computed once when the class loads, so DisplayMeasure's instance must be usable before the
     * first Tile is touched; the same value pads the content on all sides and the badge left and
     * right.
     */
    private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(6);
    private static final float DescriptionSize = 12f;
    private static final float DashboardDescriptionSize = 13.3f;

    private final UUID _guid = UUID.randomUUID();
    private OnVisibleChanged _visibleChanged = null;
    private OnEnabledChanged _enabledChanged = null;
    private Unit _minHeight = null;
    private Unit _minWidth = null;
    private Object _value = null;
    private boolean _canBeEnabled = true;
    private boolean _enabled = true;
    private boolean _visible = true;
    /**
     * Hard overrides: null means none, so the value computed from _enabled and _canBeEnabled (or
     * from _visible) applies; a non-null value wins over them.
     */
    private Boolean _hardEnabled = null;
    private Boolean _hardVisible = null;
    private final ImageView _image;
    private final Label _description;
    private final Label _amount;
    private Integer _index;
    private OnWindowVisibilityChanged _windowVisibilityChanged;

    public Tile(Context context)
    {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(Padding, Padding, Padding, Padding);

        _image = new ImageView(context);
        _image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Height 0 with weight 1 gives the image whatever height is left after the description is
        // measured, so longer text shrinks the image instead of pushing the text out of the tile.
        content.addView(_image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1f));

        _description = new Label(context);
        _description.setGravity(Gravity.CENTER);
        _description.setTextColor(Color.rgb(51, 51, 51));
        _description.setTextSize(DescriptionSize);
        content.addView(_description, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        _amount = new Label(context);
        _amount.setTextColor(Color.WHITE);
        _amount.setTypeface(Typeface.BOLD);
        _amount.setGravity(Gravity.CENTER);
        _amount.setPadding(Padding, 0, Padding, 0);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(Color.rgb(168, 26, 30));
        badge.setCornerRadius(DisplayMeasure.getInstance().scalePixelLength(9));
        _amount.setBackgroundDrawable(badge);
        // GONE rather than INVISIBLE, so the hidden badge takes no space until
        // setAmountVisibility(true) shows it.
        _amount.setVisibility(View.GONE);
        // Added last, so the frame draws it above the content; TOP|END pins it to the top corner
        // on the end side (top right in left-to-right layouts).
        addView(_amount, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        setClickable(true);
        // Installs the default square background and description size; it must run after
        // _description exists because it sets that label's text size.
        setDashboardTile(false);
    }

    public void setImage(Drawable image)
    {
        _image.setImageDrawable(image);
    }

    public void setImage(Bitmap image)
    {
        // A null bitmap clears the image instead of wrapping null in a BitmapDrawable.
        _image.setImageDrawable(image == null ? null : new BitmapDrawable(getResources(), image));
    }

    public void setDescriptionText(String text)
    {
        _description.setText(text);
    }

    public void setDescriptionStyle(int style)
    {
        _description.setTypeface(style);
    }

    /**
     * Opis w wielu wierszach (true) albo w jednym, skrócony.
     */
    public void setWrappedText(boolean wrappedText)
    {
        // Single-line mode is the inverse of wrapping; when wrapping, the text is capped at two
        // lines.
        _description.setSingleLine(!wrappedText);
        if (wrappedText)
            _description.setMaxLines(2);
    }

    public void setAmountText(String amount)
    {
        _amount.setText(amount);
    }

    public void setAmountVisibility(boolean visible)
    {
        _amount.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Kafelek pulpitu: białe, zaokrąglone tło i większy opis.
     */
    public void setDashboardTile(boolean dashboardTile)
    {
        GradientDrawable normal = new GradientDrawable();
        GradientDrawable pressed = new GradientDrawable();
        // Dashboard tiles get a scaled corner radius of 4, others stay square; both state
        // drawables share the radius, so pressing does not change the shape.
        float radius = dashboardTile ? DisplayMeasure.getInstance().scalePixelLength(4) : 0;
        normal.setCornerRadius(radius);
        pressed.setCornerRadius(radius);
        normal.setColor(Color.WHITE);
        pressed.setColor(Color.rgb(220, 224, 230));
        // Only the normal state gets the 1-pixel border; the pressed drawable is a plain fill.
        normal.setStroke(1, Color.rgb(210, 214, 220));
        setBackgroundDrawable(ViewStateFactory.createStates(normal, pressed));
        // The text size is rewritten on every call, so a size set on the description earlier is
        // replaced.
        _description.setTextSize(dashboardTile ? DashboardDescriptionSize : DescriptionSize);
    }

    public void setIndex(Integer index)
    {
        _index = index;
    }

    @Override
    public Integer getIndex()
    {
        return _index;
    }

    public void setOnWindowVisibilityChanged(OnWindowVisibilityChanged onWindowVisibilityChanged)
    {
        _windowVisibilityChanged = onWindowVisibilityChanged;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        // The listener gets true only for VISIBLE; INVISIBLE and GONE both report false.
        if (_windowVisibilityChanged != null)
            _windowVisibilityChanged.windowVisibilityChanged(visibility == View.VISIBLE);
    }

    //region IControl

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
    public IControl getControlParent()
    {
        // The parent is returned only when it implements IControl; a plain layout parent gives
        // null.
        ViewParent parent = getParent();
        return (parent instanceof IControl) ? (IControl) parent : null;
    }

    @Override
    public Unit getControlHeight()
    {
        // Measured pixels are converted back through scaleDipLength; the result is 0 until the
        // tile has been measured.
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
    }

    @Override
    public Unit getControlWidth()
    {
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
    }

    @Override
    public Unit getMinHeightAsUnit()
    {
        return _minHeight;
    }

    @Override
    public Unit getMinWidthAsUnit()
    {
        return _minWidth;
    }

    @Override
    public void setMinHeight(Unit minHeight)
    {
        // Keeps the Unit for getMinHeightAsUnit and applies its length converted to pixels; a null
        // minHeight fails on getLength.
        _minHeight = minHeight;
        setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(minHeight.getLength()));
    }

    @Override
    public void setMinWidth(Unit minWidth)
    {
        // Works like setMinHeight for width: the Unit is kept and its converted length applied, so
        // it must not be null.
        _minWidth = minWidth;
        setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(minWidth.getLength()));
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // The request is stored even under a hard override, so it takes effect once the override
        // is cleared. Example: with _canBeEnabled false, setEnabled(true) leaves the tile
        // disabled, and a later setCanBeEnabled(true) enables it.
        _enabled = enabled;
        if (_hardEnabled == null)
            applyEnabled(_canBeEnabled && enabled);
    }

    @Override
    public void setCanBeEnabled(boolean canBeEnabled)
    {
        _canBeEnabled = canBeEnabled;
        if (_hardEnabled == null)
            applyEnabled(canBeEnabled && _enabled);
    }

    @Override
    public void setHardEnabled(Boolean hardEnabled)
    {
        _hardEnabled = hardEnabled;
        // Null releases the override and falls back to _canBeEnabled && _enabled; for example,
        // hard false followed by null, with both flags true, enables the tile again.
        applyEnabled(hardEnabled != null ? hardEnabled : (_canBeEnabled && _enabled));
    }

    private void applyEnabled(boolean enabled)
    {
        // Read before super.setEnabled, because afterwards isEnabled would already equal the new
        // value and the listener would never fire.
        boolean changed = isEnabled() != enabled;
        super.setEnabled(enabled);
        // Alpha is set on every call, even when the state did not change.
        setAlpha(enabled ? 1f : 0.4f);
        if (changed && _enabledChanged != null)
            _enabledChanged.enabledChanged(enabled);
    }

    @Override
    public boolean isVisible()
    {
        // INVISIBLE counts as not visible, the same as GONE.
        return getVisibility() == VISIBLE;
    }

    @Override
    public void setVisible(boolean visible)
    {
        // Stored so that clearing a hard override restores the last requested visibility.
        _visible = visible;
        if (_hardVisible == null)
            applyVisible(visible);
    }

    @Override
    public void setHardVisible(Boolean hardVisible)
    {
        _hardVisible = hardVisible;
        applyVisible(hardVisible != null ? hardVisible : _visible);
    }

    private void applyVisible(boolean visible)
    {
        boolean changed = isVisible() != visible;
        // GONE, not INVISIBLE, so a hidden tile frees its place in the layout; changed is taken
        // before this for the same reason as in applyEnabled.
        setVisibility(visible ? VISIBLE : GONE);
        if (changed && _visibleChanged != null)
            _visibleChanged.visibleChanged(visible);
    }

    @Override
    public void setOnEnabledChanged(OnEnabledChanged onEnabledChanged)
    {
        _enabledChanged = onEnabledChanged;
    }

    @Override
    public void setOnVisibleChanged(OnVisibleChanged onVisibleChanged)
    {
        _visibleChanged = onVisibleChanged;
    }

    //endregion
}
