package ZallaTia.DataSource;

import ZallaTia.Data.DataRowCollection;

/**
 * Źródło wierszy danych, które wczytuje je na żądanie i powiadamia o wczytaniu.
 */
public interface IBaseDataSource {
    interface OnLoaded {
        void loaded() throws Exception;
    }

    void setOnLoaded(OnLoaded onLoaded);

    /**
     * Wczytuje dane od nowa i powiadamia OnLoaded.
     */
    void load() throws Exception;

    /**
     * Wiersze danych albo null przed wczytaniem.
     */
    DataRowCollection getDataRowCollection();

    /**
     * Liczba wierszy przepuszczonych przez filtry.
     */
    int getCount();

    boolean hasElements();
}
