package ZallaTia.Controls.Events;

/**
 * Zdarzenie zmiany wartości (bez parametrów).
 */
public interface OnValueChanged {
    void valueChanged() throws Exception;
}
