/*
 * Reads and writes barcode rows in dbo_Barcode and keeps the semicolon-separated code list in the
 * owning dbo_Product row in step with them. modify receives an entity and picks insertEntity,
 * updateEntity or deleteEntity from its state; these run inside a transaction and then rewrite the
 * product's list through getBarcodeFromProduct and updBarcodeInProduct. Reads go through
 * createEntity, which marks each loaded Barcode as Unchanged. Every query uses the one connector
 * that the constructor resolves. Deleting only sets the IsDeletedByMobUser flag, so flagged rows
 * stay in the table and are still returned by find and getEntityList.
 */
package pl.zallatia.android.wapromobile.repository.product;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pl.ellafen.android.wapromobile.entity.barcode.Barcode;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class BarcodeRepository extends BaseDbEntityRepository<EntityElement>
{
    private static final String SelectMaxId = "SELECT Max(BarcodeId) FROM dbo_Barcode";
    private static final String SelectQuery =
            "select BarcodeId, WarId, BarCode, ProductId, UnitId, DefQuantity, Description, IsDeletedByMobUser from dbo_Barcode";
    private static final String InsertQuery =
            "insert into dbo_Barcode (BarcodeId, WarId, BarCode, ProductId, UnitId, DefQuantity, Description, IsDeletedByMobUser) values " +
                    "(@BarcodeId, @WarId, @BarCode, @ProductId, @UnitId, @DefQuantity, @Description, @IsDeletedByMobUser)";
    private static final String UpdateQuery =
            "update dbo_Barcode set WarId = @WarId, BarCode = @BarCode, ProductId = @ProductId, UnitId = @UnitId, DefQuantity = @DefQuantity, Description = @Description," +
                    " IsDeletedByMobUser = @IsDeletedByMobUser where BarcodeId = @BarcodeId";
    /**
     * A soft delete: the row stays in the table and only its IsDeletedByMobUser flag becomes 1.
     */
    private static final String DeleteQuery = "update dbo_Barcode set IsDeletedByMobUser = 1 where BarcodeId = @BarcodeId";
    private static final String SelectUnitId = "select UnitId from dbo_Barcode where BarcodeId = @BarcodeId";
    /**
     * The id filter leaves out the barcode's own row, so a barcode being edited does not count as
     * a duplicate of itself.
     */
    private static final String BarCodeExistsId = "select BarCode from dbo_Barcode where BarCode = @BarCode and BarcodeId <> @BarcodeId ";
    private static final String BarCodeExists = "select BarCode from dbo_Barcode where BarCode = @BarCode";
    private static final String BarCodeHided = "select IsDeletedByMobUser from dbo_Barcode where BarCode = @BarCode ";
    /**
     * dbo_Product.BarCode holds all of a product's codes in one string, each followed by a
     * semicolon, for example "A1;B2;".
     */
    private static final String SelectBarcodeFromProduct = "select BarCode from dbo_Product where ProductId = @ProductId";
    private static final String UpdBarcodeInProduct = "update dbo_Product set BarCode = @BarCode where ProductId = @ProductId";
    private static final String SelectOldCode = "select BarCode from dbo_Barcode where BarcodeId = @BarcodeId";

    /**
     * Every method of this repository, including the transaction calls, goes through this one
     * connector.
     */
    private IDbConnector _connector;

    public BarcodeRepository(RepositoryIdentity identity) throws Exception
    {
        super(identity);
        // Resolved once from the application context and the configured database name; a failure
        // here surfaces as the constructor's exception.
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Reads the current row by column name, so the position of a column in SelectQuery does not
     * matter. The caller must already have moved the reader onto a row.
     */
    private Barcode createEntity(IDataReader dataReader)
    {
        Barcode barcode;
        Integer barcodeId;
        String warId;
        String code;
        Integer productId;
        Integer unitId;
        Double defQuantity;
        String description;
        Integer isDeleteByMobUser;

        int barcodeOrdinal = dataReader.getOrdinal("BarcodeId");
        int warOrdinal = dataReader.getOrdinal("WarId");
        int barcodeCodeOrdinal = dataReader.getOrdinal("BarCode");
        int productOrdinal = dataReader.getOrdinal("ProductId");
        int unitOrdinal = dataReader.getOrdinal("UnitId");
        int defQuantOrdinal = dataReader.getOrdinal("DefQuantity");
        int descrOrdinal = dataReader.getOrdinal("Description");
        int isDelByMobUser = dataReader.getOrdinal("IsDeletedByMobUser");

        barcodeId = dataReader.getInt32(barcodeOrdinal);
        warId = dataReader.getString(warOrdinal);
        code = dataReader.getString(barcodeCodeOrdinal);
        productId = dataReader.getInt32(productOrdinal);
        unitId = dataReader.getInt32(unitOrdinal);
        defQuantity = dataReader.getDouble(defQuantOrdinal);
        description = dataReader.getString(descrOrdinal);
        isDeleteByMobUser = dataReader.getInt32(isDelByMobUser);

        barcode = new Barcode(barcodeId, warId, code, productId, unitId, defQuantity, description, isDeleteByMobUser);
        // Marked Unchanged so that modify leaves a freshly loaded barcode alone until its caller
        // sets another state.
        barcode.setState(EntityState.Unchanged);
        return barcode;
    }

    /**
     * Builds a temporary repository with a null identity only to run the instance find on the
     * BarcodeId column.
     */
    public static Barcode find(int barcodeId) throws Exception
    {
        return (Barcode) new BarcodeRepository(null).find(new EntityIdentity("BarcodeId", barcodeId));
    }

    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception
    {
        IDataReader dataReader;
        DbExecuteSingleQuery query;
        ArrayList<DbParameter> parameterList;
        Barcode barcode;
        query = new DbExecuteSingleQuery();
        parameterList = new ArrayList<>();
        // The base class's bindParameters receives the select text, the identity and the empty
        // list. Its returned text becomes the template and the list it fills becomes the query's
        // parameters.
        query.setQueryTemplate(bindParameters(SelectQuery, entityIdentity, parameterList));
        query.setParameterList(parameterList);
        dataReader = _connector.executeReader(query);
        // Only the first row is read, and null is returned when nothing matches.
        barcode = dataReader.nextResult() ? createEntity(dataReader) : null;
        dataReader.close();
        return barcode;
    }

    @Override
    public List<IEntityElement> getEntityList() throws Exception
    {
        IDataReader dataReader;
        DbExecuteSingleQuery query;
        List<IEntityElement> barcodes;
        barcodes = new ArrayList<>();

        query = new DbExecuteSingleQuery();
        query.setQueryTemplate(SelectQuery);
        dataReader = _connector.executeReader(query);
        // SelectQuery has no filter, so rows with IsDeletedByMobUser set are included as well.
        while (dataReader.nextResult())
            barcodes.add(createEntity(dataReader));
        dataReader.close();
        return barcodes;
    }

    /**
     * Hands out ids from the user pool instead of the table. For example, a pool value of 7
     * returns 7 and stores 8, so the next call returns 8.
     */
    public Integer getNewId() throws Exception
    {
        UserPoolRepository userPoolRepository = new UserPoolRepository(null);
        int currentId = userPoolRepository.getNextId(UserPoolType.Barcode);
        userPoolRepository.setNextId(UserPoolType.Barcode, currentId + 1);
        return currentId;
    }

    @Override
    public EntityElement modify(EntityElement entityElement) throws Exception
    {
        try
        {
            _connector.beginTransaction("BarcodeRepository/modify");
            Barcode barcode = (Barcode) entityElement;
            Integer barcodeId = barcode.getBarcodeId();
            // An id is drawn from the pool only when the barcode has none, and this happens before
            // the state is checked. Only the New branch uses the drawn id.
            if (barcodeId == null)
                barcodeId = getNewId();
            // Deleted yields null because deleteEntity returns null. Unchanged returns the element
            // as it was passed in.
            switch (entityElement.getState())
            {
                case New:
                    entityElement = insertEntity(barcode, barcodeId);
                    break;
                case Changed:
                    entityElement = updateEntity(barcode);
                    break;
                case Deleted:
                    entityElement = deleteEntity(barcode);
                    break;
                case Unchanged:
                    break;
                default:
                    throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658",
                            "Nieobsługiwany stan encji.", ContextType.Error));
            }
            _connector.commitTransaction();
            return entityElement;
        }
        catch (Exception e)
        {
            // Any failure in a branch rolls back the transaction opened above and is rethrown to
            // the caller.
            _connector.rollbackTransaction();
            throw e;
        }
    }

    /**
     * Flags the row and takes its code out of the product's list, as modify does for a Deleted
     * barcode.
     */
    public void deleteBarcode(int barcodeId) throws Exception
    {
        try
        {
            _connector.beginTransaction("BarcodeRepository/delete");
            deleteEntity(find(barcodeId));
            _connector.commitTransaction();
        }
        catch (Exception e)
        {
            _connector.rollbackTransaction();
            throw e;
        }
    }

    /**
     * Returns 0 when no row has this id.
     */
    public int getUnitId(int BarcodeId) throws LibraryException
    {
        int unitId;
        IDataReader dataReader;
        List<DbParameter> parameterList;
        DbExecuteSingleQuery query;

        unitId = 0;

        parameterList = new ArrayList<>();
        parameterList.add(createParameter("@BarcodeId", DbType.Integer, BarcodeId));
        query = new DbExecuteSingleQuery();
        query.setParameterList(parameterList);
        query.setQueryTemplate(SelectUnitId);
        dataReader = _connector.executeReader(query);
        if (dataReader.nextResult())
            unitId = dataReader.getInt32(0);
        dataReader.close();
        return unitId;
    }

    /**
     * Returns an empty string when no row has this id. updateEntity uses this to find the code it
     * is about to replace.
     */
    public String getOldCode(int barcodeId) throws LibraryException
    {
        String code;
        IDataReader dataReader;
        List<DbParameter> parameterList;
        DbExecuteSingleQuery query;

        code = "";

        parameterList = new ArrayList<>();
        parameterList.add(createParameter("@BarcodeId", DbType.Integer, barcodeId));
        query = new DbExecuteSingleQuery();
        query.setParameterList(parameterList);
        query.setQueryTemplate(SelectOldCode);
        dataReader = _connector.executeReader(query);
        if (dataReader.nextResult())
            code = dataReader.getString(0);
        dataReader.close();
        return code;
    }

    /**
     * True only when a row with this code exists and the code read back is neither null nor empty.
     * Only the first matching row is checked, and rows flagged as deleted also count.
     */
    public boolean barcodeExists(String barCode) throws LibraryException
    {
        boolean barcode = false;
        IDataReader dataReader;
        List<DbParameter> parameterList;
        DbExecuteSingleQuery query;

        parameterList = new ArrayList<>();
        parameterList.add(createParameter("@BarCode", DbType.Text, barCode));
        query = new DbExecuteSingleQuery();
        query.setParameterList(parameterList);
        query.setQueryTemplate(BarCodeExists);
        dataReader = _connector.executeReader(query);
        if (dataReader.nextResult())
            if (dataReader.getString(0) != null && !Objects.equals(dataReader.getString(0), ""))
                barcode = true;
        dataReader.close();
        return barcode;
    }

    /**
     * Same test as the one-argument form, but the row with barcodeId is ignored. For example,
     * checking code "A1" for barcode 5 is false when only barcode 5 holds "A1".
     */
    public boolean barcodeExists(String barCode, int barcodeId) throws LibraryException
    {
        boolean barcode = false;
        IDataReader dataReader;
        List<DbParameter> parameterList;
        DbExecuteSingleQuery query;

        parameterList = new ArrayList<>();
        parameterList.add(createParameter("@BarCode", DbType.Text, barCode));
        parameterList.add(createParameter("@BarcodeId", DbType.Integer, barcodeId));
        query = new DbExecuteSingleQuery();
        query.setParameterList(parameterList);
        query.setQueryTemplate(BarCodeExistsId);
        dataReader = _connector.executeReader(query);
        if (dataReader.nextResult())
            if (dataReader.getString(0) != null && !Objects.equals(dataReader.getString(0), ""))
                barcode = true;
        dataReader.close();
        return barcode;
    }

    /**
     * True when the first row with this code has IsDeletedByMobUser equal to 1, and false when
     * there is no such row.
     */
    public boolean barcodeHided(String barCode) throws LibraryException
    {
        boolean barcode = false;
        IDataReader dataReader;
        List<DbParameter> parameterList;
        DbExecuteSingleQuery query;

        parameterList = new ArrayList<>();
        parameterList.add(createParameter("@BarCode", DbType.Text, barCode));
        query = new DbExecuteSingleQuery();
        query.setParameterList(parameterList);
        query.setQueryTemplate(BarCodeHided);
        dataReader = _connector.executeReader(query);
        if (dataReader.nextResult())
            if (Objects.equals(dataReader.getInt32(0), 1))
                barcode = true;
        dataReader.close();
        return barcode;
    }

    /**
     * Returns the product's whole semicolon list, or an empty string when the product row is
     * missing.
     */
    public String getBarcodeFromProduct(int productId) throws LibraryException
    {
        String code;
        IDataReader dataReader;
        List<DbParameter> parameterList;
        DbExecuteSingleQuery query;

        code = "";

        parameterList = new ArrayList<>();
        parameterList.add(createParameter("@ProductId", DbType.Integer, productId));
        query = new DbExecuteSingleQuery();
        query.setParameterList(parameterList);
        query.setQueryTemplate(SelectBarcodeFromProduct);
        dataReader = _connector.executeReader(query);
        if (dataReader.nextResult())
            code = dataReader.getString(0);
        dataReader.close();
        return code;
    }

    /**
     * Overwrites the product's entire code list with the given string. Callers pass the full
     * rebuilt list, not just a single code.
     */
    protected void updBarcodeInProduct(int productId, String barcode) throws Exception
    {
        List<DbParameter> parameterList;
        DbExecuteSingleQuery query;

        parameterList = new ArrayList<>();
        parameterList.add(createParameter("@ProductId", DbType.Integer, productId));
        parameterList.add(createParameter("@BarCode", DbType.Text, barcode));
        query = new DbExecuteSingleQuery();
        query.setParameterList(parameterList);
        query.setQueryTemplate(UpdBarcodeInProduct);

        _connector.executeNonQuery(query);
    }

    /**
     * Runs inside its own begin/commit bracket, which modify already wraps in its transaction.
     */
    protected Barcode insertEntity(Barcode barcode, int barcodeId) throws Exception
    {
        try
        {
            _connector.beginTransaction("BarcodeRepository/insertEntity");
            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(InsertQuery);
            List<DbParameter> parameterList = createParams(barcode, barcodeId);
            query.setParameterList(parameterList);
            _connector.executeNonQuery(query);
            // The entity gets its id only after the insert succeeds.
            barcode.setBarcodeId(barcodeId);
            Logger.logMessage(Logger.LogType.Warning, Integer.toString(barcodeId));
            // Both the list and the code are wrapped in semicolons so that "A1" does not match
            // inside "XA1;".
            String barcodesFromProduct = getBarcodeFromProduct(barcode.getProductId());
            String code = barcode.getBarcode();
            // The code is appended only when the list does not already hold it as a whole entry. For
            // example, "A1;" plus B2 gives "A1;B2;".
            if (!(";" + barcodesFromProduct).contains(";" + code + ";"))
                barcodesFromProduct += (code + ";");
            updBarcodeInProduct(barcode.getProductId(),barcodesFromProduct);
            // The product is loaded and marked Changed. Nothing in this method saves it.
            Product product = Product.find(barcode.getProductId());
            product.setState(EntityState.Changed);
            _connector.commitTransaction();
            // The state is reset only after the commit, so a barcode whose insert fails keeps its
            // New state.
            barcode.setState(EntityState.Unchanged);
            return barcode;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            _connector.rollbackTransaction();
            throw ex;
        }
    }
    /**
     * One named parameter per column in InsertQuery and UpdateQuery, so both statements share the
     * same list. The id comes from the argument rather than the entity.
     */
    private List<DbParameter> createParams(Barcode barcode, int barcodeId)
    {
        List<DbParameter> parameterList;
        parameterList = new ArrayList<>();
        parameterList.add(createParameter("@BarcodeId", DbType.Integer, barcodeId));
        parameterList.add(createParameter("@WarId", DbType.Integer, barcode.getWarId()));
        parameterList.add(createParameter("@BarCode", DbType.Text, barcode.getBarcode()));
        parameterList.add(createParameter("@UnitId", DbType.Integer, barcode.getUnitId()));
        parameterList.add(createParameter("@ProductId", DbType.Integer, barcode.getProductId()));
        parameterList.add(createParameter("@DefQuantity", DbType.Text, barcode.getBDDefQuantity()));
        parameterList.add(createParameter("@Description", DbType.Text, barcode.getDescription()));
        parameterList.add(createParameter("@IsDeletedByMobUser", DbType.Integer, barcode.getIsDeletedByMobUser()));
        return parameterList;
    }

    /**
     * Opens no transaction of its own. Both modify and deleteBarcode call it inside theirs, so the
     * list update and the flag update commit or roll back together.
     */
    protected Barcode deleteEntity(Barcode barcode) throws Exception
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> parameterList = new ArrayList<>();
        parameterList.add(createParameter("@BarcodeId", DbType.Integer, barcode.getBarcodeId()));
        query.setParameterList(parameterList);
        query.setQueryTemplate(DeleteQuery);
        String barcodesFromProduct = getBarcodeFromProduct(barcode.getProductId());
        String code = barcode.getBarcode();
        // A leading semicolon is added so that the first code matches too, and then removed again.
        // For example, deleting A1 from "A1;B2;" gives ";A1;B2;", then ";B2;", then "B2;".
        // String.replace removes every occurrence of the entry.
        if ((";" + barcodesFromProduct).contains(";" + code + ";"))
            barcodesFromProduct = (";" + barcodesFromProduct).replace((";" + code + ";"), ";").substring(1);
        // The product list is rewritten before the row is flagged.
        updBarcodeInProduct(barcode.getProductId(),barcodesFromProduct);
        _connector.executeNonQuery(query);
        return null;
    }

    /**
     * The stored old code is needed to find the entry to replace in the product list, which is why
     * it is read before the update.
     */
    protected Barcode updateEntity(Barcode barcode) throws Exception
    {
        try
        {
            _connector.beginTransaction("UnitRepository/updateEntity");
            int barcodeId = barcode.getBarcodeId();
            // read the stored code before it is overwritten
            String barcodeOldCode = getOldCode(barcodeId);
            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(UpdateQuery);
            List<DbParameter> parameterList = createParams(barcode, barcodeId);
            query.setParameterList(parameterList);
            _connector.executeNonQuery(query);
            String barcodesFromProduct = getBarcodeFromProduct(barcode.getProductId());
            String code = barcode.getBarcode();
            // The old entry is swapped in place. For example, changing A1 to C3 in "A1;B2;" gives
            // "C3;B2;". If the old code is not in the list, the new one is appended at the end,
            // for example "B2;" becomes "B2;C3;".
            if ((";" + barcodesFromProduct).contains(";" + barcodeOldCode + ";"))
                barcodesFromProduct = (";" + barcodesFromProduct).replace(";" + barcodeOldCode + ";", ";" + code + ";").substring(1);
            else barcodesFromProduct += (code + ";");
            updBarcodeInProduct(barcode.getProductId(),barcodesFromProduct);
            _connector.commitTransaction();
            barcode.setState(EntityState.Unchanged);
            return barcode;
        }
        catch (Exception e)
        {
            _connector.rollbackTransaction();
            throw e;
        }
    }
}
