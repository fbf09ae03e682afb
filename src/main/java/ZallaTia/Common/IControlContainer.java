package ZallaTia.Common;

import ZallaTia.Common.Exception.LibraryException;

/**
 * Kontener kontrolek: dodaje kontrolkę w miejscu opisanym przez ControlLayoutInfo, usuwa ją,
 * czyści zawartość i podaje obsługę zmian stanu aktywności, której potrzebują jego kontrolki.
 */
public interface IControlContainer {
    void addControl(IControl control, ControlLayoutInfo layoutInfo) throws LibraryException;
    void removeControl(IControl control);
    void clear();
    OnActivityStateChanged getOnActivityStateChanged();
}
