package ZallaTia.DataSource;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.SortManager;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.IData;

import java.util.List;

/**
 * Źródło danych listy: dane repozytorium dla danych kontekstu, ich sortowanie i wybrane wiersze.
 */
public interface IDataSource extends IBaseDataSource {
    IData getItems();

    void setItems(IData items);

    void setContextData(EntityData contextData);

    EntityData getContextData();

    List<String> getKeyColumns();

    void sort(SortManager sortManager) throws Exception;

    List<DataRow> getSelectedItems();

    void addSelectedItem(DataRow dataRow);

    void clearSelectedItems();

    boolean isAnySelectedItem();

    /**
     * Usuwa z wybranych wiersze, których kolumna valueMapping ma wartość id.
     */
    void deleteSelectedIdItem(Object id, String valueMapping) throws Exception;
}
