/*
 * Builds a select of user messages, newest first, with a shortened preview of each body. The
 * optional Status and Limit values are read from the entity data for the UserMessage entity and
 * bound as @Status and @Limit; a null leaves its restriction off.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * Wiadomości użytkownika od najnowszej; opcjonalnie tylko o danym stanie i w liczbie Limit.
 */
public class UserMessageListQuery extends DbExecuteSingleQuery {

    private static final String SelectQuery = "select MessageId, MessageDate, MessageBody, substr(replace(MessageBody, char(10), ' '), 1, 100) as MessageShort, Status from dbo_UserMessage where ifnull(Status, 0) = coalesce(@Status, ifnull(Status, 0)) order by MessageDate desc limit coalesce(@Limit, -1)";

    public UserMessageListQuery(EntityData entityData) {
        prepareQuery(entityData);
    }

    private void prepareQuery(EntityData entityData) {
        setQueryTemplate(SelectQuery);
        Entity userMessageEntity = new Entity(EntityType.UserMessage.getValue());
        Integer status = null;
        Integer limit = null;
        try {
            if (entityData != null) {
                // Status and Limit are read independently, so either one can be supplied alone.
                if (entityData.isEntityValueFromDataCollection("Status", userMessageEntity))
                    status = (Integer) entityData.getValue(userMessageEntity, "Status");
                if (entityData.isEntityValueFromDataCollection("Limit", userMessageEntity))
                    limit = (Integer) entityData.getValue(userMessageEntity, "Limit");
            }
        } catch (Exception e) {
            // If reading fails and the handler returns, values read before the failure are kept
            // and the remaining ones stay null, so their restrictions are off.
            ExceptionHandler.handleException(e);
        }

        List<DbParameterSingleValue> parameters = new ArrayList<>();
        parameters.add(new DbParameterSingleValue("@Status", DbType.Integer, status));
        parameters.add(new DbParameterSingleValue("@Limit", DbType.Integer, limit));
        addParameterListWithValue(parameters);
    }
}
