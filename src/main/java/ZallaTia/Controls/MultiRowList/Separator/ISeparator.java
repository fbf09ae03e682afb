package ZallaTia.Controls.MultiRowList.Separator;

import android.view.View;

/**
 * Separator między kolumnami wiersza.
 */
public interface ISeparator
{
    View getView();
}
