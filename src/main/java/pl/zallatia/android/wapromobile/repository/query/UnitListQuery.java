/*
 * Builds a query over dbo_Unit that returns either every unit or one row per Name, optionally
 * filtered by divisibility. The constructor runs prepareQuery with the entity data, which picks
 * the template and binds @Divisible. A LibraryException raised there is only printed.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.entity.EntityType;

public class UnitListQuery extends DbExecuteSingleQuery {

    public UnitListQuery(EntityData entityData) {
        try {
            prepareQuery(entityData);
        } catch (LibraryException e) {
            e.printStackTrace();
        }
    }

    private void prepareQuery(EntityData entityData) throws LibraryException {

        // Stays null unless the entity data supplies Divisible. With null, ifnull compares
        // Divisible with itself, so units of both kinds are listed.
        Boolean divisible = null;

        String selectQuery =
                "select " +
                "UnitId, Name, Divisible, " +
                "case when Divisible = 0 then '" + WaproDictionary.NoButtonText + "' else '" + WaproDictionary.YesButtonText + "' end as DivisibleText " +
                "from dbo_Unit where Divisible = ifnull(@Divisible, Divisible) " +
                "order by Name";

        // Grouping by Name gives one row per name, carrying the smallest UnitId among the units
        // with that name.
        String selectDistinctQuery =
                "select " +
                "min(UnitId) as UnitId, Name, Divisible, " +
                "case when Divisible = 0 then '" + WaproDictionary.NoButtonText + "' else '" + WaproDictionary.YesButtonText + "' end as DivisibleText " +
                "from dbo_Unit where Divisible = ifnull(@Divisible, Divisible) " +
                "group by Name " +
                "order by Name";

        if(entityData != null){
            Entity entity = new Entity(EntityType.Unit.getValue());
            // When entity data is present it must hold Distinct. A null value fails when unboxed
            // to boolean, and that exception is not the LibraryException the constructor catches.
            boolean distinct = (boolean) entityData.getValue(entity, "Distinct");
            if(distinct) {
                setQueryTemplate(selectDistinctQuery);
            } else {
                setQueryTemplate(selectQuery);
            }

            if(entityData.isEntityValueFromDataCollection("Divisible", entity))
                divisible = (Boolean) entityData.getValue(entity, "Divisible");
        } else {
            // Without entity data the plain list is used and @Divisible stays null.
            setQueryTemplate(selectQuery);
        }

        List<DbParameterSingleValue> dbParameterSingleValueList = new ArrayList<>();
        dbParameterSingleValueList.add(new DbParameterSingleValue("@Divisible", DbType.Boolean, divisible));
        addParameterListWithValue(dbParameterSingleValueList);
    }
}
