package ZallaTia.Controls.Keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Klawiatura ekranowa, która wysyła naciśnięcia klawiszy do bieżącego widoku (setCurrentView).
 * Jej klawiaturą numeryczną jest pl.zallatia.android.opt.presentation.control.Keyboard.
 */
public abstract class Keyboard extends LinearLayout
{
    protected Keyboard(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public abstract void setCurrentView(View view);
}
