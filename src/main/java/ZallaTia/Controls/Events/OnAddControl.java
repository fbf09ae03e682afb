package ZallaTia.Controls.Events;

import android.view.View;

/**
 * Zdarzenie przed dodaniem kontrolki do kontenera: ustawia jej właściwości układu.
 */
public interface OnAddControl {
    void setLayoutProperties(View control) throws Exception;
}
