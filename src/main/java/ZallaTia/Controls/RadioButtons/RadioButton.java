/*
 * A radio button whose typeface is set at construction to the font returned by FontManager's
 * shared instance.
 */
package ZallaTia.Controls.RadioButtons;

import ZallaTia.Common.FontManager;

import android.content.Context;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * Przycisk jednokrotnego wyboru w kroju pisma aplikacji.
 */
public class RadioButton extends AppCompatRadioButton
{
    public RadioButton(Context context)
    {
        super(context);
        setTypeface(FontManager.getInstance().getFont());
    }
}
