package ZallaTia.Common;

/**
 * Kontener kontrolek: dodaje kontrolkę w miejscu opisanym przez ControlLayoutInfo, usuwa ją,
 * czyści zawartość i podaje obsługę zmian stanu aktywności, której potrzebują jego kontrolki.
 */
public interface IControlContainer {
    void addControl(IControl control, ControlLayoutInfo layoutInfo) throws Exception;
    void removeControl(IControl control);
    void clear();
    /**
     * Obsługa zmian stanu aktywności potrzebna kontrolkom kontenera; null, gdy jej nie ma.
     */
    default OnActivityStateChanged getOnActivityStateChanged() {
        return null;
    }
}
