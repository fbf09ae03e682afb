/*
 * Answers whether an action is allowed by reading Allow from dbo_AccessDefinition for a right id,
 * a level and a range. The two public CheckAccessDefinition overloads take either an AccessCode or
 * a DocumentType mapped to one, call CheckAccess, and on denial can append a fixed message to the
 * caller's StringBuffer. CheckAccess queries level 0 first and then level 1, using a connector
 * fetched once in the constructor. A level 0 denial ends the check; otherwise an existing level 1
 * entry decides the result. find and modify return null.
 */
package pl.zallatia.android.wapromobile.repository.accessDefinition;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class AccessDefinitionRepository extends BaseDbEntityRepository<EntityElement>
{
    private static final String SelectQuery =   "SELECT Allow " +
                                                "FROM dbo_AccessDefinition " +
                                                "WHERE AppRightId=@AppRightId " +
                                                "AND RightLevel=@RightLevel " +
                                                "AND Range=@Range";

    /**
     * Fetched once in the constructor for the configured database name and reused by every query.
     */
    private IDbConnector _connector;
    /**
     * Text appended to strMsg when access is denied and messages are shown.
     */
    private static String _Message =    "Nie masz przyznanych uprawnień do wykonania tej operacji";

    public AccessDefinitionRepository(RepositoryIdentity repositoryIdentity) throws Exception
    {
        super(repositoryIdentity);
        this._connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector(Configuration.getDatabaseName());
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception
    {
        return null;
    }

    @Override
    public EntityElement modify(EntityElement entityElement) throws Exception
    {
        return null;
    }

    /**
     * A null showMsg counts as KAccessMsgShow. The message is appended only when access is denied,
     * showing is on and strMsg is not null. The returned boolean never depends on showMsg.
     */
    public boolean CheckAccessDefinition(AccessCode accessCode, AccessRange accessRange,  AccessMsg showMsg, StringBuffer strMsg)
    {
        if(showMsg == null)
            showMsg = AccessMsg.KAccessMsgShow;

        boolean access = CheckAccess(accessCode, accessRange);
        if(!access && showMsg == AccessMsg.KAccessMsgShow)
            if( strMsg != null)
                strMsg.append(_Message);

        return access;
    }

    /**
     * Follows the same message rules as the AccessCode overload; the switch chooses the right code
     * for each document type.
     */
    public boolean CheckAccessDefinition(DocumentType documentType, AccessRange accessRange, AccessMsg showMsg, StringBuffer strMsg)
    {
        if(showMsg == null)
            showMsg = AccessMsg.KAccessMsgShow;
        boolean access;
        AccessCode accessCode;

        switch (documentType)
        {
            case Faktura:
                accessCode = AccessCode.KAccFaktury;
                break;
            case Paragon:
                accessCode = AccessCode.KAccParagony;
                break;
            case ZamowienieOdb:
                accessCode = AccessCode.KAccZamOdb;
                break;
            case ZamowienieDost:
                accessCode = AccessCode.KAccZamDost;
                break;
            case Wz:
                accessCode = AccessCode.KAccMagWZ;
                break;
            case Su:
                accessCode = AccessCode.KAccMagSU;
                break;
            case Mw:
                accessCode = AccessCode.KAccMagMW;
                break;
            case RW:
                accessCode = AccessCode.KAccMagRW;
                break;
            case PW:
                accessCode = AccessCode.KAccMagPW;
                break;
            case PZ:
                accessCode = AccessCode.KAccMagPZ;
                break;
            case REM:
                accessCode = AccessCode.KAccMagREM;
                break;
            case RO:
                accessCode = AccessCode.KAccMagRO;
                break;
            case Kp:
                accessCode = AccessCode.KAccFinKP;
                break;
            case Kw:
                accessCode = AccessCode.KAccFinKW;
                break;
            case Offer:
                accessCode = AccessCode.KAccOffer;
                break;
            // Document types without a case get no code and are denied without any query.
            default:
                accessCode = null;
                break;
        }

        if(accessCode != null)
            access = CheckAccess(accessCode,accessRange);
        else
            access = false;
        if(!access && showMsg == AccessMsg.KAccessMsgShow && strMsg != null)
            strMsg.append(_Message);

        return access;
    }

    /**
     * Example outcomes: no row at either level gives false; level 0 Allow 1 with no level 1 row
     * gives true; no level 0 row with level 1 Allow 1 gives true; level 0 Allow 1 with level 1
     * Allow 0 gives false; level 0 Allow 0 gives false without a second query.
     */
    private boolean CheckAccess(AccessCode accessCode, AccessRange accessRange)
    {
        boolean result =false;
        List<DbParameterSingleValue> parameterList = new ArrayList<>();

        parameterList.add(createParameter("@AppRightId",DbType.Integer,accessCode.getValue()));
        parameterList.add(createParameter("@RightLevel",DbType.Integer,0));
        parameterList.add(createParameter("@Range",DbType.Integer,accessRange.getValue()));

        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        executeSingleQuery.setQueryTemplate(SelectQuery);
        executeSingleQuery.addParameterListWithValue(parameterList);
        try
        {
            // Holds true only when isReplicationBlocked() reports Boolean.FALSE; a null value
            // leaves it false. It decides only whether the transaction calls below run.
            boolean isReplicationBlocked = Boolean.FALSE.equals(WaproMobileApplication.isReplicationBlocked().getValue());
            Object objResult = _connector.executeScalar(executeSingleQuery);
            // level 0 denial ends the check; a missing level 0 entry still checks level 1
            if(objResult != null)
            {
                // Allow is cast to Integer, and any nonzero value counts as allowed.
                result = ((Integer)objResult != 0);
                if(!result)
                    return result;
            }

            // The level 0 parameters are cleared and rebuilt, with only RightLevel changed to 1.
            parameterList.clear();
            if(isReplicationBlocked)
                this._connector.beginTransaction("AccessDefinitionRepository/CheckAccess");
            parameterList.add(createParameter("@AppRightId", DbType.Integer, accessCode.getValue()));
            parameterList.add(createParameter("@RightLevel", DbType.Integer, 1));
            parameterList.add(createParameter("@Range", DbType.Integer, accessRange.getValue()));
            if(isReplicationBlocked)
                this._connector.commitTransaction();
            // A new query object is built so that it carries only the level 1 parameters.
            executeSingleQuery = new DbExecuteSingleQuery();
            executeSingleQuery.setQueryTemplate(SelectQuery);
            executeSingleQuery.addParameterListWithValue(parameterList);
            objResult = _connector.executeScalar(executeSingleQuery);
            // When no level 1 row exists, the level 0 outcome stands.
            if(objResult != null)
                result = ((Integer)objResult != 0);
            else
                return result;
        }
        catch(Exception e)
        {
            // Any failure is passed to ExceptionHandler, and the method returns the result held at
            // that moment: false, or true if level 0 allowed before the failure.
            ExceptionHandler.handleException(e);
        }

        return  result;
    }

}
