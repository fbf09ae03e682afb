package ZallaTia.Controls.RadioButtons;

import ZallaTia.Controls.CheckBox;

import android.content.Context;

/**
 * Pole wyboru trójstanowe (tak / nie / brak wartości); ControlExtension daje mu cały wiersz.
 */
public class TriStateButton extends CheckBox
{
    public TriStateButton(Context context)
    {
        super(context);
        setIsThreeState(true);
    }
}
