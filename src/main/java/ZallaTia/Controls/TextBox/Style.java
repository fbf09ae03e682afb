package ZallaTia.Controls.TextBox;

/**
 * Wygląd pola tekstowego: zwykły albo mały (ramki input_*).
 */
public enum Style
{
    Normal,
    Mini
}
