package ZallaTia.Controls.BinaryFile.Listeners;

import ZallaTia.Controls.BinaryFile.Views.ViewMode;

/**
 * Zmiana widoku plików (lista / siatka).
 */
public interface OnViewModeChanged
{
    void viewModeChanged(ViewMode mode);
}
