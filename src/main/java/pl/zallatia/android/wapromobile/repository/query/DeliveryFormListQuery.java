/*
 * Query object whose template, set in the package-private constructor, selects the id, company id
 * and name of every delivery form, with no filter and no parameters.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

public class DeliveryFormListQuery extends DbExecuteSingleQuery
{
    EntityData _entityData;

    DeliveryFormListQuery(EntityData entityData)
    {
        _entityData = entityData;

        prepareQuery();
    }

    private void prepareQuery()
    {
        String sql = "select DeliveryFormId, CompanyId, Name from dbo_DeliveryForm";
        setQueryTemplate(sql);
    }
}
