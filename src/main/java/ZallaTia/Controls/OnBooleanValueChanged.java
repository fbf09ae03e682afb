package ZallaTia.Controls;

/**
 * Obserwator zmiany wartości logicznej pola wyboru (CheckBox wywołuje go przy każdej zmianie zaznaczenia).
 */
public interface OnBooleanValueChanged
{
    void valueChanged(boolean value);
}
