package ZallaTia.Controls.List;

/**
 * Widok wierszy listy.
 */
public interface IListView
{
    void setPadding(int left, int top, int right, int bottom);
}
