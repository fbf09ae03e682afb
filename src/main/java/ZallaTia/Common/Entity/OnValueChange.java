package ZallaTia.Common.Entity;

/**
 * Zmiana wartości elementu encji.
 */
public interface OnValueChange {
    void changed() throws Exception;
}
