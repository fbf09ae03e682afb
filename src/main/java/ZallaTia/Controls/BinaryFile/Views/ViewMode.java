package ZallaTia.Controls.BinaryFile.Views;

/**
 * Widok plików: lista albo siatka miniatur.
 */
public enum ViewMode
{
    ListView,
    GridView
}
