/*
 * Stores signature records, one row per signature of a document, in the
 * dbo_AttributeValueBinarySignature table. Each signature's image file is kept beside the row in
 * an external directory named after that table. modify routes an entity by its state to an insert,
 * update or delete. Each runs as one statement in its own transaction on the shared connector, and
 * after a successful commit the file is copied, moved or removed. createParams builds the
 * parameter list that insert and update share, turning the thumbnail and value bitmaps into blobs.
 * getThumbnail and getLackReason read one column back for a document and signer kind.
 */
package pl.zallatia.android.wapromobile.repository.attributes;

import ZallaTia.Common.Bitmap.BitmapManager;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Files.ExternalFileManager;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValueBinarySignature;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * The repository is typed on EntityElement, so modify and find accept any element. The private
 * methods cast it to AttributeValueBinarySignature, and passing another element type to modify in
 * the New, Changed or Deleted state throws ClassCastException.
 */
public class AttributeValueBinarySignatureRepository extends BaseDbEntityRepository<EntityElement>
{
    /* Private constants */

    private static final String DeleteQuery;
    /**
     * Both lookup queries match rows by document id and the 0/1 customer flag, and their callers
     * read only the first matching row.
     */
    private static final String GetLackReasonQuery;
    private static final String GetThumbnailQuery;
    /**
     * Insert and update list the same columns, so createParams serves both; every placeholder name
     * in these templates must match a parameter name that createParams adds.
     */
    private static final String InsertQuery;
    private static final String UpdateQuery;

    /* Public constants */

    public static final String TableName;

    /* Protected fields */

    protected final IDbConnector _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector(Configuration.getDatabaseName());

    /* Private fields */

    private final File _directory;

    /* Static constructor */

    static
    {
        // Assigned first because every other query concatenates it; reading the blank static final
        // before this assignment would not compile.
        TableName = "dbo_AttributeValueBinarySignature";

        // Removes one row by its key only; the matching file on disk is handled separately by
        // deleteEntity after the commit.
        DeleteQuery =
                "delete from " + TableName + " where AttributeValueBinarySignatureId=@AttributeValueBinarySignatureId";

        GetLackReasonQuery = "select LackReason from dbo_AttributeValueBinarySignature avbs where avbs.DocumentId = @DocumentId and avbs.IsCustomerSignature = @IsCustomerSignature";
        GetThumbnailQuery = "select Thumbnail from dbo_AttributeValueBinarySignature avbs where avbs.DocumentId = @DocumentId and avbs.IsCustomerSignature = @IsCustomerSignature";
        InsertQuery =
                "insert into " + TableName + " (" +
                        "AttributeValueBinarySignatureId" +
                        ", DocumentId" +
                        ", IsFinancialDocument" +
                        ", SignatureAssignmentId" +
                        ", Sequence" +
                        ", Name" +
                        ", Description" +
                        ", FileType" +
                        ", Size" +
                        ", Thumbnail" +
                        ", Value" +
                        ", CreateDate" +
						", LackReason " +
                        ", IsCustomerSignature" +
                        ") values (" +
                        "@AttributeValueBinarySignatureId" +
                        ", @DocumentId" +
                        ", @IsFinancialDocument" +
                        ", @SignatureAssignmentId" +
                        ", @Sequence" +
                        ", @Name" +
                        ", @Description" +
                        ", @FileType" +
                        ", @Size" +
                        ", @Thumbnail" +
                        ", @Value" +
                        ", @CreateDate" +
                        ", @LackReason" +
                        ", @IsCustomerSignature" +
                        ")";
        // Rewrites every column except the key, so the entity must still carry the current values
        // of fields that did not change, or they are overwritten.
        UpdateQuery =
                "update " + TableName + " set " +
                        "DocumentId=@DocumentId" +
                        ", IsFinancialDocument=@IsFinancialDocument" +
                        ", SignatureAssignmentId=@SignatureAssignmentId" +
                        ", Sequence=@Sequence" +
                        ", Name=@Name" +
                        ", Description=@Description" +
                        ", FileType=@FileType" +
                        ", Size=@Size" +
                        ", Thumbnail=@Thumbnail" +
                        ", Value=@Value" +
                        ", CreateDate=@CreateDate" +
                        ", LackReason=@LackReason " +
                        ", IsCustomerSignature=@IsCustomerSignature " +
                        "where AttributeValueBinarySignatureId=@AttributeValueBinarySignatureId";

    }

    /* Constructors */

    public AttributeValueBinarySignatureRepository(RepositoryIdentity identity) throws Exception
    {
        super(identity);

        // Resolved once per repository instance; commitFile writes or moves signature files into
        // this directory.
        _directory = ExternalFileManager.getInstance().getDirectory(TableName);
    }

    @Override
    public EntityElement modify(EntityElement element) throws Exception {
        EntityElement entity;

        // The entity's state alone picks the operation, and each branch returns what the caller
        // should keep in place of the element.
        switch (element.getState()) {
            case New: {
                entity = insertEntity((AttributeValueBinarySignature) element);
                break;
            }
            case Changed: {
                entity = updateEntity((AttributeValueBinarySignature) element);
                break;
            }
            case Deleted: {
                // deleteEntity returns null, so a deleted element comes back from modify as null
                // rather than as the element.
                entity = deleteEntity((AttributeValueBinarySignature) element);
                break;
            }
            case Unchanged: {
                entity = element;
                break;
            }
            default: {
                // Any state other than the four handled above reaches here and is reported with a
                // translated message instead of being ignored.
                throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
            }
        }

        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception {
        // Returns null for every identity; rows are read back only through getThumbnail and
        // getLackReason.
        return null;
    }

    /* Private methods */

    private AttributeValueBinarySignature insertEntity(AttributeValueBinarySignature element) throws Exception
    {
        try
        {
            DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
            dbExecuteSingleQuery.setQueryTemplate(InsertQuery);

            // The key comes from the entity itself, because the insert binds it rather than
            // letting the table generate it, so it must be set before modify is called.
            List<DbParameter> parameterList = createParams(element, false);

            dbExecuteSingleQuery.setParameterList(parameterList);

            // The label names the operation that opened the transaction; insert, update and delete
            // each open and close their own transaction around a single statement.
            _connector.beginTransaction("AttributeValueBinarySignatureRepository/insertEntity");

            _connector.executeNonQuery(dbExecuteSingleQuery);

            _connector.commitTransaction();

            // The state changes only after a successful commit.
            element.setState(EntityState.Unchanged);
            commitFile(element);
        }
        catch(Exception e)
        {
            // The original exception is rethrown after the rollback, so the caller of modify sees
            // it unchanged and the element keeps its New state if the commit was not reached.
            _connector.rollbackTransaction();

            throw e;
        }

        return element;
    }

    private AttributeValueBinarySignature updateEntity(AttributeValueBinarySignature element) throws LibraryException, IOException {
        try {
            DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
            dbExecuteSingleQuery.setQueryTemplate(UpdateQuery);

            List<DbParameter> parameterList = createParams(element, true);
            dbExecuteSingleQuery.setParameterList(parameterList);

            _connector.beginTransaction("AttributeValueBinarySignatureRepository/updateEntity");

            _connector.executeNonQuery(dbExecuteSingleQuery);

            _connector.commitTransaction();

            // As in insertEntity, the state changes only after a successful commit.
            element.setState(EntityState.Unchanged);

            // Runs the same copy or move as after an insert. If the id or file type changed, the
            // file is placed under the new name in the table's directory.
            commitFile(element);
        }
        catch(Exception ex)
        {
            _connector.rollbackTransaction();

            throw ex;
        }

        return element;
    }

    private AttributeValueBinarySignature deleteEntity(AttributeValueBinarySignature element) throws LibraryException {
        try {
            DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();

            dbExecuteSingleQuery.setQueryTemplate(DeleteQuery);

            List<DbParameter> parameterList = new ArrayList<DbParameter>();

            // Only the key is bound, matching the single placeholder in DeleteQuery.
            parameterList.add(createParameter("@AttributeValueBinarySignatureId", DbType.Integer, element.getAttributeValueBinarySignatureId()));

            dbExecuteSingleQuery.setParameterList(parameterList);

            _connector.beginTransaction("AttributeValueBinarySignatureRepository/deleteEntity");

            _connector.executeNonQuery(dbExecuteSingleQuery);

            _connector.commitTransaction();

            // The file is removed only after the commit, and the result of the removal is not
            // checked.
            deleteFile(element.getPath());
        }
        catch(Exception ex)
        {
            _connector.rollbackTransaction();

            throw ex;
        }

        return null;
    }

    private void deleteFile(String path)
    {
        // A null path means no file is tied to the signature, so nothing is removed. If the file
        // is already gone, delete returns false, which is ignored here.
        if (path != null)
        {
            File file = new File(path);

            file.delete();
        }
    }

    private List<DbParameter> createParams(AttributeValueBinarySignature item, boolean isOldCustomerSignatureCase) {
        List<DbParameter> parameterList = new ArrayList<DbParameter>();

        parameterList.add(createParameter("@AttributeValueBinarySignatureId", DbType.Integer, item.getAttributeValueBinarySignatureId()));
        parameterList.add(createParameter("@DocumentId", DbType.Integer, item.getDocumentId()));
        parameterList.add(createParameter("@IsFinancialDocument", DbType.Integer, item.getIsFinancialDocument()));
        parameterList.add(createParameter("@SignatureAssignmentId", DbType.Integer, item.getSignatureAssignmentId()));
        parameterList.add(createParameter("@Sequence", DbType.Integer, item.getSequence()));
        parameterList.add(createParameter("@Name", DbType.Text, item.getName()));
        parameterList.add(createParameter("@Description", DbType.Text, item.getDescription()));
        parameterList.add(createParameter("@FileType", DbType.Text, item.getFileType()));
        parameterList.add(createParameter("@Size", DbType.Integer, item.getSize()));

        // Both images are encoded with the entity's own compress format before being stored as
        // blobs, so thumbnail and value share one format per row.
        byte[] byteArray = BitmapManager.getInstance().getByteArray(item.getThumbnail(), item.getCompressFormat());

        parameterList.add(createParameter("@Thumbnail", DbType.Blob, byteArray));

        byteArray = BitmapManager.getInstance().getByteArray(item.getValue(), item.getCompressFormat());
        parameterList.add(createParameter("@Value", DbType.Blob, byteArray));

        parameterList.add(createParameter("@CreateDate", DbType.DateTime, item.getCreateDate()));
        // The lack reason is stored only when SignatureAssignmentId is -1. For example, an
        // assignment id of -1 with reason text writes that text, while an assignment id of 7
        // writes null even if the entity holds a reason.
        parameterList.add(createParameter("@LackReason", DbType.Text, (item.getSignatureAssignmentId() == -1 ? item.getLackReason() : null)));
        // The boolean is stored as an integer, 1 for true and 0 for false, which is also how
        // getThumbnail and getLackReason match it.
        parameterList.add(createParameter("@IsCustomerSignature", DbType.Integer, item.isCustomerSignature() ? 1 : 0));

        return parameterList;
    }

    private void commitFile(AttributeValueBinarySignature item) throws IOException
    {
        String filePath = item.getPath();

        if (filePath != null) {
            File file = new File(filePath);

            // The target name is the id followed directly by the file type. For example, id 42
            // with file type .png gives 42.png inside the table's directory, replacing any file of
            // that name.
            String idName = item.getAttributeValueBinarySignatureId() != null ? item.getAttributeValueBinarySignatureId().toString() : null;

            String fileName = idName + item.getFileType();

            File outputFile = new File(_directory, fileName);

            // The entity's copy flag chooses between duplicating the source file and moving it;
            // only the move updates the entity's path.
            if (item.isDoCopy())
            {
                try (FileInputStream inputStream = new FileInputStream(file);
                     FileOutputStream outputStream = new FileOutputStream(outputFile))
                {
                    FileChannel srcChannel = inputStream.getChannel();
                    FileChannel dstChannel = outputStream.getChannel();

                    // Copies bytes from position 0 up to the source size into the new file. The
                    // source stays where it was and the entity's path still points to it.
                    dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
                }
            }
            else
            {
                // The path is updated to the new location only when renameTo succeeds.
                if (file.renameTo(outputFile))
                {
                    item.setPath(outputFile.getPath());
                }
            }
        }
    }

    /* Public methods */

    public byte[] getThumbnail(Integer documentId, boolean isCustomer) throws LibraryException {
        byte[] _byteArray = null;
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        List<DbParameter> parameterList = new ArrayList<DbParameter>();

        dbExecuteSingleQuery.setQueryTemplate(GetThumbnailQuery);

        parameterList.add(createParameter("@DocumentId", DbType.Integer, documentId));
        parameterList.add(createParameter("@IsCustomerSignature", DbType.Integer, isCustomer ? 1 : 0));

        dbExecuteSingleQuery.setParameterList(parameterList);

        IDataReader reader = _connector.executeReader(dbExecuteSingleQuery);

        try {
            // Only the first row is read, even if several signatures match the document and flag;
            // with no row the method returns null.
            if (reader.nextResult()) {
                _byteArray = reader.getBytes(reader.getOrdinal("Thumbnail"));
            }
        } finally {
            // Closing in finally releases the reader even when reading the column throws.
            reader.close();
        }

        return _byteArray;
    }

    public String getLackReason(Integer documentId, boolean isCustomer) throws LibraryException {
        String _lackReason = null;
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        List<DbParameter> parameterList = new ArrayList<DbParameter>();

        dbExecuteSingleQuery.setQueryTemplate(GetLackReasonQuery);

        parameterList.add(createParameter("@DocumentId", DbType.Integer, documentId));
        parameterList.add(createParameter("@IsCustomerSignature", DbType.Integer, isCustomer ? 1 : 0));

        dbExecuteSingleQuery.setParameterList(parameterList);

        IDataReader reader = _connector.executeReader(dbExecuteSingleQuery);

        // Uses the same first-row rule as getThumbnail: no matching row yields null, and a stored
        // null reason also yields null.
        if (reader.nextResult()) {
            _lackReason = reader.getString(reader.getOrdinal("LackReason"));
        }

        reader.close();

        return _lackReason;
    }
}
