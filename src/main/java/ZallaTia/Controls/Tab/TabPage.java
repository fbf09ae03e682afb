package ZallaTia.Controls.Tab;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Strona zakładki: napis na zakładce (indicator) i tytuł okna pokazywany po jej wybraniu.
 */
public class TabPage extends LinearLayout
{
    private String _indicator;
    private String _title;

    public TabPage(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
    }

    public String getIndicator()
    {
        return _indicator;
    }

    public void setIndicator(String indicator)
    {
        _indicator = indicator;
    }

    public String getTitle()
    {
        return _title;
    }

    public void setTitle(String title)
    {
        _title = title;
    }
}
