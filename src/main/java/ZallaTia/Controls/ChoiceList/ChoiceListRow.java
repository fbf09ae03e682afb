/*
 * Holds one choice: a fixed id and display text, plus a mutable selected flag.
 * ChoiceListCollectionAdapter reads the flag when it binds the row, so a change shows only after
 * the list redraws.
 */
package ZallaTia.Controls.ChoiceList;

/**
 * Pozycja listy wyboru: identyfikator (lub wartość), tekst i zaznaczenie.
 */
public class ChoiceListRow
{
    private final int _id;
    private final String _displayValue;
    private boolean _selected = false;

    public ChoiceListRow(int id, String displayValue)
    {
        _id = id;
        _displayValue = displayValue;
    }

    public int getId()
    {
        return _id;
    }

    public String getDisplayValue()
    {
        return _displayValue;
    }

    public boolean isSelected()
    {
        return _selected;
    }

    public void setSelected(boolean selected)
    {
        _selected = selected;
    }
}
