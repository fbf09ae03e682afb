package ZallaTia.Controls.RadioButtons;

import android.content.Context;
import android.widget.RadioGroup;

/**
 * Grupa odpowiedzi jednokrotnego wyboru (zaznaczenie jednej odznacza pozostałe).
 */
public class SegmentedControl extends RadioGroup
{
    public SegmentedControl(Context context)
    {
        super(context);
    }
}
