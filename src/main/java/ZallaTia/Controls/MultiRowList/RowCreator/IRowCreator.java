package ZallaTia.Controls.MultiRowList.RowCreator;

import ZallaTia.Common.Exception.LibraryException;

import android.view.View;

/**
 * Tworzy widok wiersza listy z widokami kolumn danego poziomu.
 */
public interface IRowCreator
{
    View createColumnControl(int level, String parentMapping) throws LibraryException;
}
