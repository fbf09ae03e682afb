package ZallaTia.Controls;

import ZallaTia.Controls.Menu.MenuItem;

import java.util.List;

/**
 * Widok, który dodaje swoje pozycje do menu okna.
 */
public interface IMenuSupport
{
    List<MenuItem> getMenuItems();
}
