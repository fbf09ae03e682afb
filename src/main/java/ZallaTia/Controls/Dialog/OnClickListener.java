package ZallaTia.Controls.Dialog;

import android.view.View;

/**
 * Kliknięcie przycisku okna dialogowego. Zwrócenie true zamyka okno.
 */
public interface OnClickListener
{
    boolean onClick(View view) throws Exception;
}
