package ZallaTia.Controls.Tab;

/**
 * Wygląd zakładek: zwykłe napisy, napisy pod treścią, ukryte, kółka postępu (kroki) albo
 * przyciski przełączane.
 */
public enum TabsStyle
{
    Normal,
    BottomTabs,
    Hidden,
    Circles,
    ToggleButtons
}
