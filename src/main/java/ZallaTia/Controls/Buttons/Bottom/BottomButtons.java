/*
 * Base for a horizontal bar with a cancel button, an action button and optional extra content
 * between them. Subclasses supply the two button views and must call arrangeButtons once both
 * exist. Changing the location or the content rebuilds the bar. Visibility and click-listener
 * setters go straight to the current button views.
 */
package ZallaTia.Controls.Buttons.Bottom;

import ZallaTia.Controls.Buttons.ButtonStyle;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Pasek dolnych przycisków: przycisk anulowania (lub wstecz), opcjonalna dodatkowa zawartość
 * i przycisk akcji (dalej, zapisz).
 */
public abstract class BottomButtons extends LinearLayout
{
    private View _additionalContent;
    private AdditionalContentLocation _location = AdditionalContentLocation.Normal;

    protected BottomButtons(Context context)
    {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    protected abstract View getActionButton();

    protected abstract View getCancelButton();

    public abstract void setActionButtonStyle(ButtonStyle style);

    public abstract void setCancelButtonStyle(ButtonStyle style);

    public abstract void setActionButtonText(String text);

    /**
     * Układa przyciski i dodatkową zawartość po kolei; każdy zajmuje równą część szerokości.
     */
    protected void arrangeButtons()
    {
        // Clearing first means a rebuild after a change of order or content never adds a view that
        // already has this layout as parent, which Android rejects.
        removeAllViews();
        View first = _location == AdditionalContentLocation.Reverse ? getActionButton() : getCancelButton();
        View last = _location == AdditionalContentLocation.Reverse ? getCancelButton() : getActionButton();
        // Width 0 with weight 1 splits the width equally: halves without extra content, thirds
        // with it.
        addView(first, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        if (_additionalContent != null)
            addView(_additionalContent, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(last, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * Reverse swaps the cancel and action buttons; any extra content stays in the middle either
     * way.
     */
    public void reorganizeButtons(AdditionalContentLocation location)
    {
        _location = location;
        arrangeButtons();
    }

    public void setAdditionalContent(View content)
    {
        // Passing null removes the extra content on the rebuild.
        _additionalContent = content;
        arrangeButtons();
    }

    public void setActionButtonVisibility(int visibility)
    {
        getActionButton().setVisibility(visibility);
    }

    public void setCancelButtonVisibility(int visibility)
    {
        getCancelButton().setVisibility(visibility);
    }

    public void setOnActionButtonClickListener(View.OnClickListener listener)
    {
        getActionButton().setOnClickListener(listener);
    }

    public void setOnCancelButtonClickListener(View.OnClickListener listener)
    {
        getCancelButton().setOnClickListener(listener);
    }
}
