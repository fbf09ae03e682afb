package ZallaTia.Controls.Buttons.Bottom;

/**
 * Rodzaj dolnych przycisków: tekstowe, obrazkowe albo brak (ukryte).
 */
public enum BottomButtonStyle
{
    Normal,
    Image,
    None
}
