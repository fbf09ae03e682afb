/*
 * Image variant of the bottom bar: both buttons are ImageButtons on a transparent background whose
 * pictures are set through the drawable setters.
 */
package ZallaTia.Controls.Buttons.Bottom;

import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Buttons.ImageButton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Dolne przyciski z obrazkami (strzałki) zamiast napisów; styl i napis nie mają na nie wpływu.
 */
public class ImageBottomButtons extends BottomButtons
{
    private final ImageButton _actionButton;
    private final ImageButton _cancelButton;

    public ImageBottomButtons(Context context)
    {
        super(context);
        _actionButton = new ImageButton(context);
        _actionButton.setBackgroundColor(Color.TRANSPARENT);
        _cancelButton = new ImageButton(context);
        _cancelButton.setBackgroundColor(Color.TRANSPARENT);
        // Both buttons must exist before this call, because arrangeButtons reads them through the
        // getters.
        arrangeButtons();
    }

    @Override
    protected View getActionButton()
    {
        return _actionButton;
    }

    @Override
    protected View getCancelButton()
    {
        return _cancelButton;
    }

    public void setActionButtonDrawable(Drawable drawable)
    {
        _actionButton.setImageDrawable(drawable);
    }

    public void setCancelButtonDrawable(Drawable drawable)
    {
        _cancelButton.setImageDrawable(drawable);
    }

    @Override
    public void setActionButtonText(String text)
    {
        // No text is drawn on an image button; the text is kept as the content description used by
        // accessibility services.
        _actionButton.setContentDescription(text);
    }

    /**
     * Styles have no meaning for image buttons, so both style setters do nothing.
     */
    @Override
    public void setActionButtonStyle(ButtonStyle style)
    {
    }

    @Override
    public void setCancelButtonStyle(ButtonStyle style)
    {
    }
}
