/*
 * Mutable settings shared by reference between the list, its adapter and the item creators:
 * context, data source, columns, presentation, grouping and hierarchy column names, and the
 * multi-choice flags.
 */
package ZallaTia.Controls.MultiRowList.Adapter;

import ZallaTia.Common.IColumnInfo;
import ZallaTia.Controls.MultiRowList.PresentationType;
import ZallaTia.DataSource.IDataSource;

import android.content.Context;

import java.util.List;

/**
 * Ustawienia budowy pozycji i wierszy listy: dane, kolumny, prezentacja, grupowanie, hierarchia
 * i wybór wielokrotny.
 */
public class AdapterParameters
{
    public Context context;
    public IDataSource dataSource;
    public List<IColumnInfo> columnList;
    /**
     * Defaults to row presentation unless the owner changes it.
     */
    public PresentationType presentation = PresentationType.Row;
    public String groupBy;
    public String groupingLevelMapping;
    public String groupingParentMapping;
    public String columnLayoutColumnMapping;
    /**
     * Read by the adapter on each data row view to decide whether to add a check box and a
     * selection background.
     */
    public boolean multiChoiceCheckBoxEnabled;
    public boolean multiChoiceNeedMoreSpace;
}
