package ZallaTia.Controls.Buttons.Bottom;

/**
 * Układ dolnych przycisków: Normal - [anuluj][dodatkowa zawartość][akcja],
 * Reverse - [akcja][dodatkowa zawartość][anuluj].
 */
public enum AdditionalContentLocation
{
    Normal,
    Reverse
}
