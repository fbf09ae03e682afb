/*
 * Builds the query that lists who may sign a document of a given type: the customer, its contacts,
 * and users assigned in dbo_SignatureAssignment. The constructor stores the entity data and calls
 * prepareQuery. prepareQuery sets one SQL text of four UNION-ed branches and binds six integer
 * parameters through createParameterList; each defaults to null and is replaced by the entity
 * data's SignatureAssignment value when present. Rows carry SignatureAssignmentId, a display Name,
 * a fixed EntityTypeName literal per branch, and Position, Remarks and IsDefault, which only the
 * contact branch fills.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;

public class SignatureAssignmentListQuery extends DbExecuteSingleQuery {
    /**
     * Assigned before prepareQuery in the constructor, because prepareQuery passes it to
     * createParameterList.
     */
    EntityData _entityData;

    public SignatureAssignmentListQuery(EntityData entityData) {
        _entityData = entityData;
        prepareQuery();
    }

    private void prepareQuery(){

        // Each branch joins assignments of one SignatureEntityTypeId: 1 with dbo_Customer, 5 with
        // dbo_CustomerContact, 14 with dbo_SignatureUser. A branch keeps rows only if a row-value
        // IN finds a dbo_Signature row with that entity type, @DocumentTypeId, @PartyRoleId and
        // IsActive 1; the user branches also match sa.SignatureId. The two user branches exclude
        // each other: @UserIsVisible 1 lists all user assignments whose IsVisible is 1, while 0
        // lists only those with IsVisible 0 for @UserId. UNION drops duplicate rows, and the ORDER
        // BY sorts the combined result.
        String selectQuery =
                "select sa.SignatureAssignmentId as SignatureAssignmentId, " +
                "c.Name as Name, " +
                "'Kontrahent' as EntityTypeName, " +
                "NULL AS Position, " +
                "NULL AS Remarks, " +
                "NULL as IsDefault " +
                "from dbo_SignatureAssignment sa " +
                "join dbo_Customer c on c.CustomerId = sa.SignatureEntityElementId and sa.SignatureEntityTypeId = 1 " +
                "where sa.DocumentTypeId = @DocumentTypeId " +
                "and c.CustomerId = @CustomerId " +
                "and (1, @DocumentTypeId, @PartyRoleId, 1) in (select s.EntityTypeId, s.DocumentTypeId, s.PartyRoleId, s.IsActive from dbo_Signature s) " +
                "UNION " +
                "select sa.SignatureAssignmentId as SignatureAssignmentId, " +
                "cc.FirstName || ' ' || cc.LastName as Name, " +
                "'Osoba kontaktowa' AS EntityTypeName, " +
                "cc.Position as Position, " +
                "cc.Remarks as Remarks, " +
                "CASE cc.IsDefault " +
                "WHEN 0 THEN NULL " +
                "WHEN 1 THEN 'Domyślny' " +
                "END as IsDefault " +
                "from dbo_SignatureAssignment sa " +
                "join dbo_CustomerContact cc on cc.ContactId = sa.SignatureEntityElementId and sa.SignatureEntityTypeId = 5 " +
                "and cc.CustomerId = @CustomerId " +
                "where sa.IsVisible = @ContactIsVisible " +
                "and sa.DocumentTypeId = @DocumentTypeId " +
                "and (5, @DocumentTypeId, @PartyRoleId, 1) in (select s2.EntityTypeId, s2.DocumentTypeId, s2.PartyRoleId, s2.IsActive from dbo_Signature s2) " +
                "UNION " +
                "select sa.SignatureAssignmentId as SignatureAssignmentId, " +
                "u.Name as Name, " +
                "'Pracownik' as EntityTypeName, " +
                "NULL as Position, " +
                "NULL as Remarks, " +
                "NULL as IsDefault " +
                "from dbo_SignatureAssignment sa " +
                "join dbo_SignatureUser u on u.UserId = sa.SignatureEntityElementId and sa.SignatureEntityTypeId = 14 " +
                "where sa.IsVisible = @UserIsVisible " +
                "and sa.DocumentTypeId = @DocumentTypeId " +
                "and (sa.SignatureId, 14, @DocumentTypeId, @PartyRoleId, 1) in (select s3.SignatureId, s3.EntityTypeId, s3.DocumentTypeId, s3.PartyRoleId, s3.IsActive from dbo_Signature s3) " +
                "and @UserIsVisible = 1 " +
                "UNION " +
                "select sa.SignatureAssignmentId as SignatureAssignmentId, " +
                "u.Name as Name, " +
                "'Pracownik' as EntityTypeName, " +
                "NULL as Position, " +
                "NULL as Remarks, " +
                "NULL as IsDefault " +
                "from dbo_SignatureAssignment sa " +
                "join dbo_SignatureUser u on u.UserId = sa.SignatureEntityElementId and sa.SignatureEntityElementId = @UserId and sa.SignatureEntityTypeId = 14 " +
                "where sa.IsVisible = @UserIsVisible " +
                "and sa.DocumentTypeId = @DocumentTypeId " +
                "and (sa.SignatureId, 14, @DocumentTypeId, @PartyRoleId, 1) in (select s4.SignatureId, s4.EntityTypeId, s4.DocumentTypeId, s4.PartyRoleId, s4.IsActive from dbo_Signature s4) " +
                "and @UserIsVisible = 0 " +
                "order by EntityTypeName, IsDefault desc";

        setQueryTemplate(selectQuery);
        try {
            List<QueryParameter> qParameterList = new ArrayList<>();

            // Every default is null, and an equality with null is never true in SQL. So a branch
            // returns no rows unless the entity data supplies the parameters it compares against.
            qParameterList.add(new QueryParameter("DocumentTypeId", null, DbType.Integer));
            qParameterList.add(new QueryParameter("CustomerId", null, DbType.Integer));
            qParameterList.add(new QueryParameter("UserId", null, DbType.Integer));
            qParameterList.add(new QueryParameter("ContactIsVisible", null, DbType.Integer));
            qParameterList.add(new QueryParameter("UserIsVisible", null, DbType.Integer));
            qParameterList.add(new QueryParameter("PartyRoleId", null, DbType.Integer));


            addParameterListWithValue(createParameterList(qParameterList, _entityData));
        } catch (Exception e) {
            // A failure is only printed, and the template stays set without these parameters.
            e.printStackTrace();
        }
    }

    static public List<DbParameterSingleValue> createParameterList(List<QueryParameter> queryParameterList, EntityData queryEntityData) throws Exception {
        List<DbParameterSingleValue> result = new ArrayList<>();
        String paramName;
        Object paramValue;
        Entity entity = new Entity(EntityType.SignatureAssignment.getValue());

        for (QueryParameter queryParameter : queryParameterList) {
            paramName = queryParameter.getName();
            paramValue = queryParameter.getValue();

            if(queryEntityData != null && queryEntityData.isEntityValueFromDataCollection(paramName, entity)) {
                paramValue = queryEntityData.getValue(entity, paramName);
            }

            result.add(new DbParameterSingleValue("@" + paramName, queryParameter.getType(), paramValue));
        }
        return result;
    }
}
