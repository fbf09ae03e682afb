package ZallaTia.Controls.Buttons.Bottom;

import android.content.Context;
import android.view.View;

/**
 * Tworzy dolne przyciski danego rodzaju. None daje ukryte przyciski tekstowe (nawigację
 * prowadzi wtedy okno, np. przyciskami na pasku narzędzi).
 */
public class BottomButtonsFactory
{
    public static BottomButtons createBottomButtons(BottomButtonStyle style, Context context)
    {
        switch (style)
        {
            case Image:
                return new ImageBottomButtons(context);
            case None:
            {
                BottomButtons buttons = new TextBottomButtons(context);
                buttons.setVisibility(View.GONE);
                return buttons;
            }
            default:
                return new TextBottomButtons(context);
        }
    }
}
