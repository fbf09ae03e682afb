/*
 * Maps indicator strings to TabPage views for a TabHost, which asks createTabContent for the page
 * under a tab tag. The LinkedHashMap keeps insertion order, so getPagesViews and getIndicators
 * return lists whose positions match.
 */
package ZallaTia.Controls.Tab;

import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Strony zakładek według ich napisów (znaczników zakładek TabHost).
 */
public class TabFactory implements TabHost.TabContentFactory
{
    private final Map<String, TabPage> _pages = new LinkedHashMap<>();

    public void addPage(String indicator, TabPage page)
    {
        // An existing indicator has its page replaced but keeps its original position.
        _pages.put(indicator, page);
    }

    public void removePage(String indicator)
    {
        _pages.remove(indicator);
    }

    public void clear()
    {
        _pages.clear();
    }

    public List<View> getPagesViews()
    {
        return new ArrayList<View>(_pages.values());
    }

    public List<String> getIndicators()
    {
        return new ArrayList<String>(_pages.keySet());
    }

    @Override
    public View createTabContent(String tag)
    {
        // Returns null for an unknown tag.
        return _pages.get(tag);
    }
}
