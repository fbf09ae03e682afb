/*
 * Looks up data attached to a document by its id. getLinks reads the QR code links from
 * dbo_QRCodeKSeF, and getKSeFId reads the KSeF identifier from dbo_Ksef. Both build a single query
 * with one integer @DocumentId parameter and run it on the connector fetched in the constructor.
 * getLinks maps each row through createEntity and keeps only its link. getKSeFId uses
 * executeScalar and turns a null result into an empty string.
 */
package pl.zallatia.android.wapromobile.repository.document;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.document.QRCodeKSeF;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class QRCodeKSeFRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * Selects a single column, because it is run through executeScalar.
     */
    private static final String SelectKSeFQuery =
            "SELECT KsefId FROM dbo_Ksef " +
                    "WHERE DocumentId=@DocumentId";
    private static final String SelectQRQuery =
            "SELECT QRCodeId, DocumentId, Link FROM dbo_QRCodeKSeF " +
                    "WHERE DocumentId=@DocumentId";

    /**
     * Obtained from the DataBaseManager singleton for the configured database and reused by both
     * lookups.
     */
    private IDbConnector _connector;

    public QRCodeKSeFRepository(RepositoryIdentity repositoryIdentity) throws Exception
    {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance()
                .getApplication()
                .getApplicationContext())
                .getDbManager(Configuration.getDatabaseName())
                .getDbConnector();
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception
    {
        return null;
    }

    /**
     * Returns the links in the order the reader yields them. The list is empty, never null, when
     * no rows match.
     */
    public ArrayList<String> getLinks(int documentId) throws LibraryException
    {
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        List<DbParameter> listOfParameters = new ArrayList<DbParameter>();

        listOfParameters.add(createParameter("@DocumentId", DbType.Integer, documentId));

        dbExecuteSingleQuery.setQueryTemplate(SelectQRQuery);
        dbExecuteSingleQuery.setParameterList(listOfParameters);

        IDataReader dataReader = _connector.executeReader(dbExecuteSingleQuery);
        ArrayList<String> linkList = new ArrayList<>();
        while (dataReader.nextResult())
            linkList.add(createEntity(dataReader).getLink());
        dataReader.close();
        return linkList;
    }

    public String getKSeFId(Integer DocumentId) throws LibraryException
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> listOfParameters = new ArrayList();

        listOfParameters.add(createParameter("@DocumentId", DbType.Integer, DocumentId));

        query.setQueryTemplate(SelectKSeFQuery);
        query.setParameterList(listOfParameters);

        // executeScalar yields one value rather than a reader, so no close is needed. A null
        // result becomes the empty string instead of null.
        Object result = _connector.executeScalar(query);
        return result != null
               ? (String) result
               : "";
    }

    /**
     * Locates the three columns by name and reads the current row, which the caller has already
     * advanced to.
     */
    private QRCodeKSeF createEntity(IDataReader reader)
    {
        int qrCodeIdOrdinal = reader.getOrdinal("QRCodeId");
        int documentIdOrdinal = reader.getOrdinal("DocumentId");
        int linkOrdinal = reader.getOrdinal("Link");

        Integer qrCodeId = reader.getInt32(qrCodeIdOrdinal);
        Integer documentId = reader.getInt32(documentIdOrdinal);
        String link = reader.getString(linkOrdinal);

        return new QRCodeKSeF(qrCodeId, documentId, link);
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception
    {
        return null;
    }
}
