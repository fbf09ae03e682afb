package ZallaTia.Controls;

/**
 * Wygląd pola wyboru: na jasne tło, na ciemne tło albo dawny (starszy zestaw ikon).
 */
public enum CheckBoxStyle
{
    Old,
    Light,
    Dark
}
