/*
 * Lists every warehouse's id, name and symbol from dbo_Warehouse with no filter and no parameters,
 * setting the SQL once at construction.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

public class WarehouseForDocWerifyListQuery extends DbExecuteSingleQuery {
    public WarehouseForDocWerifyListQuery (){
        prepareQuery();
    }


    private void prepareQuery()
    {

        String selectQuery = "select w.WarehouseId, w.Name, w.Symbol " +
                "from dbo_Warehouse w";


        setQueryTemplate(selectQuery);

    }

}
