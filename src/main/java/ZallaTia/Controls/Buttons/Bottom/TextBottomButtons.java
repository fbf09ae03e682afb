/*
 * Text variant of the bottom bar: a Blue action button and a Grey cancel button, with equal
 * padding on all sides of the bar. The setters pass text, style and enabled state to the matching
 * button.
 */
package ZallaTia.Controls.Buttons.Bottom;

import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.DisplayMeasure;

import android.content.Context;
import android.view.View;

/**
 * Dolne przyciski z napisami.
 */
public class TextBottomButtons extends BottomButtons
{
    private final Button _actionButton;
    private final Button _cancelButton;

    public TextBottomButtons(Context context)
    {
        super(context);
        int padding = DisplayMeasure.getInstance().scalePixelLength(4);
        setPadding(padding, padding, padding, padding);
        _actionButton = new Button(context);
        _actionButton.setButtonStyle(ButtonStyle.Blue);
        _cancelButton = new Button(context);
        _cancelButton.setButtonStyle(ButtonStyle.Grey);
        // Called after both buttons are created, since arrangeButtons adds them through the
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

    @Override
    public void setActionButtonText(String text)
    {
        _actionButton.setText(text);
    }

    public void setCancelButtonText(String text)
    {
        _cancelButton.setText(text);
    }

    @Override
    public void setActionButtonStyle(ButtonStyle style)
    {
        _actionButton.setButtonStyle(style);
    }

    @Override
    public void setCancelButtonStyle(ButtonStyle style)
    {
        _cancelButton.setButtonStyle(style);
    }

    /**
     * Enabled state is exposed only here; the base class offers just visibility and click
     * listeners.
     */
    public void setActionButtonEnabled(boolean enabled)
    {
        _actionButton.setEnabled(enabled);
    }

    public void setCancelButtonEnabled(boolean enabled)
    {
        _cancelButton.setEnabled(enabled);
    }
}
