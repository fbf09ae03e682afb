/*
 * Builds dialog-mode combo boxes used as list filters, each with a label, a clear option, a list
 * display and the caller's display and value column mappings. The options come either from a
 * repository list loaded through a data source at creation time, or from a fixed in-memory table
 * of name/value pairs. Every public method goes through createComboBox first and then attaches a
 * data source to that box's manager.
 */
package pl.zallatia.android.wapromobile.activity.filter;

import android.content.Context;

import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxContentFactory;
import ZallaTia.Controls.ComboBox.ComboBoxManager;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataTable;
import ZallaTia.DataSource.DataSource;

import pl.zallatia.android.wapromobile.repository.DataSourceProvider;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

/**
 * Filtry biznesowe list (kontrahenci, produkty, pozycje dokumentu, pola wyboru kontrahenta):
 * pola wyboru, których wybrana wartość filtruje listę po kolumnie valueMapping
 * (manager.getValueMapping()), a displayMapping jest pokazywany.
 */
public class BusinessFilterFactory {

    /** Wiersze z listy repozytorium (np. grupy, klasyfikacje kontrahentów). */
    public static ComboBox createComboFilter(Context context, RepositoryType repositoryType, String label,
                                             String displayMapping, String valueMapping) throws Exception {
        // load() is called before the source is attached, so any exception it throws leaves this
        // method and no combo box is returned.
        ComboBox comboBox = createComboBox(context, label, displayMapping, valueMapping);
        DataSource dataSource = new DataSource(new RepositoryIdentity(repositoryType.getValue()), 1, new DataSourceProvider(), null, null);
        dataSource.load();
        comboBox.getManager().setDataSource(dataSource);
        return comboBox;
    }

    /** Typ kontrahenta: 1 odbiorca, 2 dostawca (CustomerTypeIdSpecification). */
    public static ComboBox createCustomerTypeFilter(Context context, String label, String displayMapping,
                                                    String valueMapping) throws Exception {
        return createFixedFilter(context, label, displayMapping, valueMapping,
                new String[]{"Odbiorca", "Dostawca"}, new Object[]{1, 2});
    }

    /** Typ produktu z listy typów (towar, usługa, opakowanie, ...). */
    public static ComboBox createProductTypeFilter(Context context, String label, String displayMapping,
                                                   String valueMapping) throws Exception {
        return createComboFilter(context, RepositoryType.ProductTypeList, label, displayMapping, valueMapping);
    }

    /** Stan magazynowy: 1 dostępne, 0 niedostępne. */
    public static ComboBox createAvailableFilter(Context context, String label, String displayMapping,
                                                 String valueMapping) throws Exception {
        return createFixedFilter(context, label, displayMapping, valueMapping,
                new String[]{"Dostępne", "Niedostępne"}, new Object[]{1, 0});
    }

    /** Aktywna promocja: 1 tak, 0 nie. */
    public static ComboBox createActivePromotionFilter(Context context, String label, String displayMapping,
                                                       String valueMapping) throws Exception {
        return createFixedFilter(context, label, displayMapping, valueMapping,
                new String[]{"Tak", "Nie"}, new Object[]{1, 0});
    }

    /**
     * Builds a two-column table whose column names are the display and value mappings themselves,
     * so the manager's mappings find exactly these columns. Row i pairs names[i] with values[i];
     * for example, the customer type filter gets the rows ("Odbiorca", 1) and ("Dostawca", 2). If
     * values is shorter than names, an ArrayIndexOutOfBoundsException is thrown, and any extra
     * values are ignored.
     */
    private static ComboBox createFixedFilter(Context context, String label, String displayMapping, String valueMapping,
                                              String[] names, Object[] values) throws Exception {
        ComboBox comboBox = createComboBox(context, label, displayMapping, valueMapping);
        DataTable dataTable = new DataTable();
        DataColumnCollection columns = new DataColumnCollection();
        // The column order must match the row arrays below, with the display text first and the
        // value second.
        columns.add(new DataColumn(displayMapping));
        columns.add(new DataColumn(valueMapping));
        dataTable.loadColumns(columns);
        for (int i = 0; i < names.length; i++)
            dataTable.loadDataRow(new Object[]{names[i], values[i]});
        // The items are placed directly with setItems instead of being loaded, so no provider is
        // passed and nothing is fetched.
        DataSource dataSource = new DataSource(new RepositoryIdentity(0), 0, null, null, null);
        dataSource.setItems(new Data(dataTable));
        comboBox.getManager().setDataSource(dataSource);
        return comboBox;
    }

    /**
     * Holds the setup shared by all filters: the manager shows displayMapping as the visible
     * column and uses valueMapping as the selected value. The caller still has to attach a data
     * source.
     */
    private static ComboBox createComboBox(Context context, String label, String displayMapping, String valueMapping) {
        ComboBox comboBox = new ComboBox(context);
        comboBox.setDialogMode(true);
        comboBox.setLabelText(label);
        comboBox.setEnableClear(true);
        ComboBoxManager manager = comboBox.getManager();
        manager.setListType(ComboBoxContentFactory.ListType.List);
        manager.setColumnMapping(displayMapping);
        manager.setValueMapping(valueMapping);
        return comboBox;
    }
}
