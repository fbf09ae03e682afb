/*
 * Builds a two-item context submenu whose entries pass clicks on to callbacks stored on the
 * manager. The callbacks are read when an item is clicked, not when the menu is built, so the
 * setters can be called before or after createSubContextMenu. A callback that was never set makes
 * its item do nothing.
 */
package pl.zallatia.android.wapromobile.activity.document;

import android.content.Context;

import ZallaTia.Controls.ContextMenu.ContextMenu;
import ZallaTia.Controls.ContextMenu.ContextMenuItem;
import ZallaTia.Controls.Events.OnItemClicked;

/**
 * Podmenu kopiowania oferty na liście zamówień: kontynuacja oferty (kopia z IsOfferContinue) albo
 * nowa oferta. Obsługę obu pozycji ustawia lista (setOnContinueOfferClick, setOnNewOfferClick).
 */
public class ChooseOfferCopyManager {
    private OnItemClicked _onContinueOfferClick;
    private OnItemClicked _onNewOfferClick;

    public ContextMenu createSubContextMenu(Context context) throws Exception {
        ContextMenu menu = new ContextMenu(context);
        menu.setHideButtons(true);

        ContextMenuItem continueItem = new ContextMenuItem(context);
        continueItem.setText("Kontynuuj ofertę");
        continueItem.setTextSize(24);
        // The null check runs at click time, so clicking an item before its setter has been called
        // is ignored and does not throw.
        continueItem.setOnItemClicked(position -> {
            if (_onContinueOfferClick != null)
                _onContinueOfferClick.itemClicked(position);
        });
        menu.addControl(continueItem, null);

        ContextMenuItem newItem = new ContextMenuItem(context);
        newItem.setText("Nowa oferta");
        newItem.setTextSize(24);
        // This item follows the same pattern as the continue item. The position the menu reports
        // is passed through unchanged.
        newItem.setOnItemClicked(position -> {
            if (_onNewOfferClick != null)
                _onNewOfferClick.itemClicked(position);
        });
        menu.addControl(newItem, null);
        return menu;
    }

    public void setOnContinueOfferClick(OnItemClicked onContinueOfferClick) {
        _onContinueOfferClick = onContinueOfferClick;
    }

    public void setOnNewOfferClick(OnItemClicked onNewOfferClick) {
        _onNewOfferClick = onNewOfferClick;
    }
}
