/*
 * Process-wide singleton that collects changed elements while refreshing is active. After
 * setActive(false), new elements are dropped. Adding the same element object again has no effect,
 * and synchronized methods keep the list consistent across threads.
 */
package ZallaTia.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * Zbiera zmienione elementy do odświeżenia, gdy odświeżanie jest aktywne.
 */
public class RefreshManager {

    private static volatile RefreshManager _instance = null;

    private final List<RefreshElement> _refreshElements = new ArrayList<RefreshElement>();
    /**
     * This starts as true, so elements are collected until setActive(false) is called.
     */
    private boolean _isActive = true;

    public static RefreshManager getInstance() {
        if (_instance == null) {
            synchronized (RefreshManager.class) {
                if (_instance == null) {
                    _instance = new RefreshManager();
                }
            }
        }
        return _instance;
    }

    private RefreshManager() {
    }

    public synchronized void setActive(boolean active) {
        _isActive = active;
    }

    public synchronized void addRefreshElement(RefreshElement refreshElement) {
        if (_isActive && !_refreshElements.contains(refreshElement)) {
            _refreshElements.add(refreshElement);
        }
    }
}
