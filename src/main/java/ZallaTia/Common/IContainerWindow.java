package ZallaTia.Common;

import android.graphics.drawable.Drawable;

/**
 * Okno, które wyświetla kontener (Container): tytuł, ikona i przyciski akcji/anulowania.
 */
public interface IContainerWindow {
    String getWindowTitle();
    void setWindowTitle(String title);
    void setWindowIcon(Drawable icon);
    void setActionButtonText(String text);
    void setCancelButtonText(String text);
    void hideButtons(Boolean hide);
    void showTitle(boolean show);
}
