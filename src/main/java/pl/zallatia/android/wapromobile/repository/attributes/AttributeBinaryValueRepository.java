/*
 * Keeps binary attribute values in two places: a metadata row in the dbo_AttributeValueBinary
 * table and the file content in an external directory named after that table, where each file is
 * called by its id followed by its file type. Reads go through prepareDataReader, which adds the
 * identity's filter to the select; getOneValue or getValueList then turn each row into an
 * AttributeBinaryValue and attach the path of its file when one is found. Writes go through
 * modify, which picks insert, update or delete from the entity state. Insert and update run inside
 * a transaction and then call commitFile to copy or move the working file to its final name.
 * getThumbnail reads only the stored thumbnail blob for one id.
 */
package pl.zallatia.android.wapromobile.repository.attributes;

import ZallaTia.Common.Bitmap.BitmapManager;
import ZallaTia.Common.Bitmap.BitmapResizer;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Files.ExternalFileManager;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class AttributeBinaryValueRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * Serves as both the SQL table name and the name of the external directory that holds the
     * files, so rows and files share one name.
     */
    public static final String TableName;

    private final static String UpdateQuery;
    private final static String InsertQuery;
    private final static String DeleteQuery;
    private final static String SelectQuery;
    private final static String SelectThumbnailQuery;

    /**
     * One builder is shared by every call of getBinaryValuePath; it is cleared before each use so
     * text from an earlier path never carries over.
     */
    private static final StringBuilder BinaryValuePathBuilder = new StringBuilder();
    /**
     * Resolved once when the class is loaded; commitFile writes files into it and getFile looks
     * them up in it.
     */
    private static final File Directory;

    static {
        TableName = "dbo_AttributeValueBinary";
        SelectQuery = "select " +
                "   AttributeValueBinaryId, " +
                "   Description, " +
                "   FileType, " +
                "   Size, " +
                "   Name, " +
                "   Thumbnail, " +
                "  CreateDate, " +
                "  Sequence " +
                "from " +
                "   " + TableName;
        InsertQuery = "insert into " + TableName +
                " (AttributeValueBinaryId, Description, FileType, Size, Name, Thumbnail, CreateDate, Sequence) " +
                "values " +
                "(@AttributeValueBinaryId, @Description, @FileType, @Size, @Name, @Thumbnail, @CreateDate, @Sequence)";

        UpdateQuery = "update " + TableName +
                " set Description = @Description, " +
                "FileType = @FileType, " +
                "Size = @Size, " +
                "Name = @Name, " +
                "Thumbnail = @Thumbnail, " +
                "CreateDate = @CreateDate, " +
                "Sequence = @Sequence" +
                " where AttributeValueBinaryId = @AttributeValueBinaryId";

        DeleteQuery = "delete from " + TableName +
                " where AttributeValueBinaryId = @AttributeValueBinaryId";

        SelectThumbnailQuery = "select " +
                " Thumbnail from " +
                "   " + TableName +
                " where " +
                "  AttributeValueBinaryId = @AttributeValueBinaryId";
        // All statements above are plain strings built once, and the directory is looked up under
        // TableName, so every instance uses the same folder.
        Directory = ExternalFileManager.getInstance().getDirectory(TableName);
    }

    protected final IDbConnector _connector;

    public AttributeBinaryValueRepository(final RepositoryIdentity identity) throws Exception {
        super(identity);
        // The connector is taken for the configured database name; AttributeRepository calls the
        // overload without a name.
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector(Configuration.getDatabaseName());
    }

    /**
     * Returns null for a null or empty name; otherwise joins the directory's absolute path, the
     * platform separator and the name, so "17.jpg" becomes the directory path plus a separator
     * plus "17.jpg".
     */
    public static String getBinaryValuePath(String fileName) {
        String path = null;
        if (fileName != null && !fileName.isEmpty()) {
            BinaryValuePathBuilder.setLength(0);
            BinaryValuePathBuilder.append(Directory.getAbsolutePath()).append(File.separatorChar).append(fileName);
            path = BinaryValuePathBuilder.toString();
        }
        return path;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        // The reader is closed in the finally block even when mapping the row throws.
        IDataReader dataReader = this.prepareDataReader(identity);
        try {
            // getOneValue maps only the first row; any later rows are left unread, and null comes
            // back when nothing matched.
            return getOneValue(dataReader);
        } finally {
            dataReader.close();
        }
    }

    /**
     * Runs the same filtered select as find but maps every matching row into the returned list.
     */
    public List<AttributeBinaryValue> findAll(EntityIdentity identity, EntityElement oldElement, int startRecord, int recordsPerPage) throws Exception {
        IDataReader dataReader = this.prepareDataReader(identity);
        try {
            return getValueList(dataReader, oldElement, startRecord, recordsPerPage);
        } finally {
            dataReader.close();
        }
    }

    /**
     * Selects only the Thumbnail column for one id, bound as an Integer parameter; result stays
     * null when no row matches.
     */
    public byte[] getThumbnail(final int binaryValueId) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> parameterList = new ArrayList<DbParameter>();
        parameterList.add(createParameter("@AttributeValueBinaryId", DbType.Integer, binaryValueId));
        query.setQueryTemplate(SelectThumbnailQuery);
        query.setParameterList(parameterList);
        IDataReader reader = _connector.executeReader(query);
        byte[] result = null;
        if (reader.nextResult()) {
            result = reader.getBytes(0);
        }
        reader.close();
        return result;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        EntityElement savedEntity;
        // Deleted hands back null, because deleteEntity returns null, and Unchanged hands back the
        // same entity without touching the database.
        switch (entity.getState()) {
            case New: {
                // The casts require the entity to be an AttributeBinaryValue; any other
                // EntityElement subtype fails here with a ClassCastException.
                savedEntity = insertEntity((AttributeBinaryValue) entity);
                break;
            }
            case Changed: {
                savedEntity = updateEntity((AttributeBinaryValue) entity);
                break;
            }
            case Deleted: {
                savedEntity = deleteEntity((AttributeBinaryValue) entity);
                break;
            }
            case Unchanged: {
                // Nic nie rób.
                savedEntity = entity;
                break;
            }
            // Any other state ends in a LibraryException whose message is taken from the
            // dictionary in the error context.
            default: {
                throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658",
                        "Nieobs\u0142ugiwany stan encji.", ContextType.Error));
            }
        }
        return savedEntity;

    }

    /**
     * Puts the working file at its final name, the id followed directly by fileType; for example
     * id 42 with fileType ".png" gives 42.png in Directory. A null path means there is no file to
     * place. With isDoCopy the source is copied and kept; otherwise it is renamed, which moves it.
     */
    private void commitFile(AttributeBinaryValue attributeBinaryValue) throws IOException {
        String filePath = attributeBinaryValue.getPath();
        if (filePath != null) {
            File tmpFile = new File(filePath);
            String attributeValueBinaryId = attributeBinaryValue.getAttributeBinaryValueId().toString();
            String fileType = attributeBinaryValue.getFileType();
            File newFile = new File(Directory, attributeValueBinaryId + fileType);
            if (attributeBinaryValue.isDoCopy()) {
                try (FileInputStream inStream = new FileInputStream(tmpFile); FileOutputStream outStream = new FileOutputStream(newFile)) {
                    FileChannel inChannel = inStream.getChannel();
                    // transferFrom copies the whole source, starting at position 0 of the new
                    // stream, and FileOutputStream truncates an existing target, so a file already
                    // at that name is replaced.
                    outStream.getChannel().transferFrom(inChannel, 0, inChannel.size());
                }
            } else {
                // File.renameTo reports failure by returning false, so the false result is turned
                // into an IOException here, which the calling insert or update catches.
                if (!tmpFile.renameTo(newFile))
                    throw new IOException("Cannot move file to " + newFile.getPath());
            }
        }
    }

    /**
     * The id is passed in separately because insertEntity may have just taken a new one from the
     * pool; updateEntity passes the entity's own id.
     */
    private List<DbParameter> createParams(AttributeBinaryValue binaryValue, int id) {
        List<DbParameter> parameterList = new ArrayList<DbParameter>();
        parameterList.add(createParameter("@AttributeValueBinaryId", DbType.Integer, id));
        parameterList.add(createParameter("@Sequence", DbType.Integer, binaryValue.getSequence()));
        parameterList.add(createParameter("@Name", DbType.Text, binaryValue.getName()));
        parameterList.add(createParameter("@Description", DbType.Text, binaryValue.getDescription()));
        parameterList.add(createParameter("@FileType", DbType.Text, binaryValue.getFileType()));
        parameterList.add(createParameter("@Size", DbType.Integer, binaryValue.getSize()));
        // The thumbnail bitmap is encoded with the entity's compress format; if the bitmap or the
        // format is missing, the Thumbnail column is written as null.
        byte[] byteArray = (binaryValue.getThumbnail() != null && binaryValue.getCompressFormat() != null) ?
                BitmapManager.getInstance().getByteArray(binaryValue.getThumbnail(), binaryValue.getCompressFormat()) : null;
        parameterList.add(createParameter("@Thumbnail", DbType.Blob, byteArray));
        parameterList.add(createParameter("@CreateDate", DbType.DateTime, binaryValue.getCreateDate()));
        return parameterList;
    }

    /**
     * Runs without a transaction of its own: the row is removed first and the file at the entity's
     * path second, and null is returned to modify.
     */
    private AttributeBinaryValue deleteEntity(AttributeBinaryValue binaryValue) throws LibraryException {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(DeleteQuery);
        List<DbParameter> parameterList = new ArrayList<DbParameter>();
        parameterList.add(createParameter("@AttributeValueBinaryId", DbType.Integer, binaryValue.getAttributeBinaryValueId()));
        query.setParameterList(parameterList);
        _connector.executeNonQuery(query);
        // The boolean result of File.delete is not checked, so a missing file does not stop the
        // delete from finishing.
        deleteFile(binaryValue.getPath());
        return null;
    }

    private void deleteFile(String filePath) {
        if (filePath != null) {
            File file = new File(filePath);
            file.delete();
        }
    }

    /**
     * Builds the name exactly as commitFile does, id plus fileType, so reads find what writes
     * stored; callers take a null result to mean the file is not there.
     */
    private File getFile(final Integer attributeValueBinaryId, final String fileType) {
        return ExternalFileManager.getInstance().getFileByFileName(Directory, attributeValueBinaryId.toString() + fileType);
    }

    /**
     * Column ordinals are resolved once before the row is read. A result is only built when a row
     * exists, and null is returned otherwise.
     */
    private AttributeBinaryValue getOneValue(IDataReader reader) throws LibraryException {
        AttributeBinaryValue result = null;
        final String AttributeValueBinaryIdColumn = "AttributeValueBinaryId";
        final String NameColumn = "Name";
        final String DescriptionColumn = "Description";
        final String FileTypeColumn = "FileType";
        final String SizeColumn = "Size";
        final String ThumbnailColumn = "Thumbnail";
        final String CreateDateColumn = "CreateDate";
        final String SequenceColumn = "Sequence";

        final int attributeValueBinaryIdOrdinal = reader.getOrdinal(AttributeValueBinaryIdColumn);
        final int nameOrdinal = reader.getOrdinal(NameColumn);
        final int descriptionOrdinal = reader.getOrdinal(DescriptionColumn);
        final int fileTypeOrdinal = reader.getOrdinal(FileTypeColumn);
        final int sizeOrdinal = reader.getOrdinal(SizeColumn);
        final int thumbnailOrdinal = reader.getOrdinal(ThumbnailColumn);
        final int createDateOrdinal = reader.getOrdinal(CreateDateColumn);
        final int sequenceOrdinal = reader.getOrdinal(SequenceColumn);
        String description, fileType;
        Integer attributeValueBinaryId, size, sequence;
        byte[] thumbnailByteArray;
        Bitmap thumbnail;
        boolean fileExists;
        Date createDate;
        BitmapManager manager = BitmapManager.getInstance();
        if (reader.nextResult()) {
            attributeValueBinaryId = reader.getInt32(attributeValueBinaryIdOrdinal);
            String name = reader.getString(nameOrdinal);
            // Description and Thumbnail are checked for DB NULL; Name, FileType, Size and Sequence
            // are read without a check.
            description = reader.isDBNull(descriptionOrdinal) ? null : reader.getString(descriptionOrdinal);
            fileType = reader.getString(fileTypeOrdinal);
            size = reader.getInt32(sizeOrdinal);
            thumbnailByteArray = reader.isDBNull(thumbnailOrdinal) ? null : reader.getBytes(thumbnailOrdinal);
            File file = getFile(attributeValueBinaryId, fileType);
            // fileExists is set only from whether getFile found the file; it also decides below
            // whether the path is attached.
            fileExists = file != null;
            createDate = readDate(reader, createDateOrdinal);
            sequence = reader.getInt32(sequenceOrdinal);
            thumbnail = null;
            // A stored thumbnail blob wins; if there is none but the file exists, the file itself
            // is decoded and passed to BitmapResizer.resize with 120; with neither, the thumbnail
            // stays null.
            if (thumbnailByteArray != null)
                thumbnail = manager.loadThumbnail(thumbnailByteArray, null);
            else if (fileExists)
                thumbnail = BitmapResizer.resize(BitmapFactory.decodeFile(file.getAbsolutePath()), 120);
            result = new AttributeBinaryValue(attributeValueBinaryId, description, fileType, size, name, thumbnail, fileExists, createDate, sequence);
            if (file != null)
                result.setPath(file.getPath());
            // Marked Unchanged so that passing the entity straight back to modify does nothing.
            result.setState(EntityState.Unchanged);
        }
        return result;
    }

    /**
     * Maps every row the same way as getOneValue, except that the thumbnail comes only from the
     * stored blob and never from decoding the file.
     */
    private List<AttributeBinaryValue> getValueList(IDataReader reader, EntityElement oldElement, int startRecord, int recordsPerPage) throws LibraryException {
        List<AttributeBinaryValue> result = new ArrayList<AttributeBinaryValue>();
        final String AttributeValueBinaryIdColumn = "AttributeValueBinaryId";
        final String NameColumn = "Name";
        final String DescriptionColumn = "Description";
        final String FileTypeColumn = "FileType";
        final String SizeColumn = "Size";
        final String ValueColumn = "Thumbnail";
        final String CreateDateColumn = "CreateDate";
        final String SequenceColumn = "Sequence";

        final int attributeValueBinaryIdOrdinal = reader.getOrdinal(AttributeValueBinaryIdColumn);
        final int nameOrdinal = reader.getOrdinal(NameColumn);
        final int descriptionOrdinal = reader.getOrdinal(DescriptionColumn);
        final int fileTypeOrdinal = reader.getOrdinal(FileTypeColumn);
        final int sizeOrdinal = reader.getOrdinal(SizeColumn);
        final int valueOrdinal = reader.getOrdinal(ValueColumn);
        final int createDateOrdinal = reader.getOrdinal(CreateDateColumn);
        final int sequenceOrdinal = reader.getOrdinal(SequenceColumn);

        AttributeBinaryValue value;
        Integer attributeValueBinaryId;
        String description, fileType, name;
        Integer size, sequence;
        byte[] thumbnailByteArray;
        Bitmap thumbnail;
        boolean fileExists;
        Date createDate;
        File file;
        BitmapManager manager = BitmapManager.getInstance();
        while (reader.nextResult()) {
            attributeValueBinaryId = reader.getInt32(attributeValueBinaryIdOrdinal);
            name = reader.getString(nameOrdinal);
            description = reader.isDBNull(descriptionOrdinal) ? null : reader.getString(descriptionOrdinal);
            fileType = reader.getString(fileTypeOrdinal);
            size = reader.getInt32(sizeOrdinal);
            thumbnailByteArray = reader.isDBNull(valueOrdinal) ? null : reader.getBytes(valueOrdinal);
            file = getFile(attributeValueBinaryId, fileType);
            fileExists = file != null;
            createDate = readDate(reader, createDateOrdinal);
            sequence = reader.getInt32(sequenceOrdinal);
            thumbnail = null;
            if (thumbnailByteArray != null)
                thumbnail = manager.loadThumbnail(thumbnailByteArray, null);
            value = new AttributeBinaryValue(attributeValueBinaryId, description, fileType, size, name, thumbnail, fileExists, createDate, sequence);
            if (file != null)
                value.setPath(file.getPath());
            value.setState(EntityState.Unchanged);
            result.add(value);
        }
        return result;
    }

    /**
     * An id of 0 means no id has been given yet: the next id is read from the user pool and the
     * pool is moved on by one, so a pool value of 17 inserts the row as 17 and leaves 18 for the
     * next insert.
     */
    private AttributeBinaryValue insertEntity(AttributeBinaryValue binaryValue) throws Exception {
        AttributeBinaryValue result;
        try {
            _connector.beginTransaction(AttributeBinaryValueRepository.class.getSimpleName() + "/" + "insertEntity");
            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(InsertQuery);
            Integer attributeValueBinaryId = binaryValue.getAttributeBinaryValueId();
            if (attributeValueBinaryId == 0) {
                UserPoolRepository userPoolRepository = new UserPoolRepository(null);
                attributeValueBinaryId = userPoolRepository.getNextId(UserPoolType.AttributeBinaryValue);
                userPoolRepository.setNextId(UserPoolType.AttributeBinaryValue, attributeValueBinaryId + 1);
            }
            List<DbParameter> parameterList = createParams(binaryValue, attributeValueBinaryId);
            // The id is written back to the entity before the insert, so commitFile builds the
            // file name from the final id.
            binaryValue.setAttributeValueBinaryId(attributeValueBinaryId);
            query.setParameterList(parameterList);
            _connector.executeNonQuery(query);
            result = binaryValue;
            // The transaction is committed before the file is placed; the entity is marked
            // Unchanged and only then does commitFile copy or move the file.
            _connector.commitTransaction();
            result.setState(EntityState.Unchanged);
            commitFile(binaryValue);
        } catch (Exception ex) {
            _connector.rollbackTransaction();
            throw ex;
        }
        return result;
    }

    /**
     * bindParameters from the base repository turns the identity into the final query text and
     * fills parameterList with the values it needs.
     */
    private IDataReader prepareDataReader(EntityIdentity identity) throws Exception {
        String query;
        DbExecuteSingleQuery queryObject = new DbExecuteSingleQuery();
        ArrayList<DbParameter> parameterList = new ArrayList<DbParameter>();
        query = bindParameters(SelectQuery, identity, parameterList);
        queryObject.setQueryTemplate(query);
        queryObject.setParameterList(parameterList);
        return _connector.executeReader(queryObject);
    }

    /**
     * Returns null for a DB NULL; any error while reading is passed to ExceptionHandler and also
     * yields null instead of propagating.
     */
    private Date readDate(IDataReader reader, final int ordinal) {
        Date result = null;
        try {
            if (!reader.isDBNull(ordinal))
                result = reader.getDateTime(ordinal);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        return result;
    }

    /**
     * Works like insertEntity but keeps the entity's existing id; after the commit, commitFile
     * puts any working file at id plus fileType, replacing the stored one.
     */
    private AttributeBinaryValue updateEntity(AttributeBinaryValue binaryValue) throws Exception {
        AttributeBinaryValue result;
        try {
            _connector.beginTransaction(AttributeBinaryValueRepository.class.getSimpleName() + "/" + "updateEntity");
            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(UpdateQuery);
            List<DbParameter> parameterList = createParams(binaryValue, binaryValue.getAttributeBinaryValueId());
            query.setParameterList(parameterList);
            _connector.executeNonQuery(query);
            result = binaryValue;
            _connector.commitTransaction();
            result.setState(EntityState.Unchanged);
            commitFile(binaryValue);
        } catch (Exception ex) {
            _connector.rollbackTransaction();
            throw ex;
        }
        return result;
    }

}
