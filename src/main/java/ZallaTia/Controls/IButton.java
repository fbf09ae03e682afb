package ZallaTia.Controls;

import ZallaTia.Common.IControl;
import ZallaTia.Controls.Buttons.ButtonStyle;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Przycisk, któremu ButtonStyleFactory nadaje tło i wysokość według stylu.
 */
public interface IButton extends IControl
{
    Context getContext();
    ButtonStyle getButtonStyle();
    void setMinHeight(int minHeight);
    void setBackgroundDrawable(Drawable background);
}
