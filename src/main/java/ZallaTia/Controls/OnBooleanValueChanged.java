package ZallaTia.Controls;

/**
 * Obserwator zmiany wartości logicznej pola wyboru (CheckBox przechowuje go dla właściciela).
 */
public interface OnBooleanValueChanged
{
}
