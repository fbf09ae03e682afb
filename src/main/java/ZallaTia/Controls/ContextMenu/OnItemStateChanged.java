package ZallaTia.Controls.ContextMenu;

/**
 * Zmiana stanu (dostępność, widoczność, tekst) pozycji menu kontekstowego.
 */
public interface OnItemStateChanged
{
    void stateChanged();
}
