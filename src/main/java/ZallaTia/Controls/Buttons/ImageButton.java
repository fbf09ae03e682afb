/*
 * Image button that only passes the context on to AppCompatImageButton, giving the controls their
 * own type.
 */
package ZallaTia.Controls.Buttons;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * Przycisk z obrazkiem.
 */
public class ImageButton extends AppCompatImageButton
{
    public ImageButton(Context context)
    {
        super(context);
    }
}
