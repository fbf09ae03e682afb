/*
 * Stores and loads customers in the dbo_Customer table through one shared database connector,
 * mapping each row to a Customer entity and each Customer back to named SQL parameters. modify is
 * the save entry point: it opens a transaction, draws a new id from the user pool when the
 * customer has none, dispatches on the entity state to insertEntity, updateEntity or deleteEntity,
 * then commits, or rolls back and rethrows. Reads go through find, findOld and getEntityList,
 * which resolve column positions with createIndexTable before createEntity pulls the values.
 * Separate scalar queries total overdue receivables, look for duplicate text values, test payer
 * links and count customers.
 */
package pl.zallatia.android.wapromobile.repository.customer;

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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVersion;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.Version;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.document.BillType;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * Typed on EntityElement to fit the base repository, so every public method takes or returns the
 * base type and modify casts to Customer itself.
 */
public class CustomerRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * Has no where clause: getEntityList runs it as is, while find and findOld let bindParameters
     * from the base class add the identity filter. ifnull turns a null InPromotion into 0 before
     * it reaches createEntity.
     */
    private static final String SelectQuery =
                    "select CustomerId,PayerId,CustomerStatus,GroupId,CountryCode,ViesCheckDate,ViesStatus,GusStatus," +
                    "GusAction,GusCheckDate,GusDateBegin,GusDateEnd,ClassificationId,Name,FullName,DistinguishFeature," +
                    "NIP,NIPL,REGON,Recipient,Supplier,TaxPayer,PersDataAgreement,RegionId,PostalCode,City,Street,LocumNumber," +
                    "Homepage,Email,TradeCredit,DaysDelay,SaleLock,DefDiscount,DefPaymentForm,TermReceivables," +
                    "TermLiabilities,ShowWarning,Warning,Remarks,UserId,WarehouseLock,RouteKindId,PESEL,DeleteProposal, Latitude, Longitude, SystemId," +
                    " SynchState, ifnull(InPromotion,0) as InPromotion, PhoneNumber, DateSendKSeF, DateReceiveKSeF, StopSendingNotifications, " +
                    "CollectivePayments, Internal, CostCustomer, SugarTaxPayer, ProducerGPSR, ImporterGPSR, SplitPayment, ExciseData, " +
                    "EmailKsef, IdCustomerJst, IsVatGroup" +
            " from dbo_Customer";

    /**
     * Counts the other customers whose PayerId points at the given id. The row with that id is
     * excluded, so a customer that is its own payer does not count.
     */
    private final String PayerQuery = "select count(1) from dbo_Customer where PayerId = @PayerId and CustomerId <> @CustomerId";

    private static final String SelectUniqueQuery = "select CustomerId from dbo_Customer where CustomerId != coalesce( @CustomerId, -1 ) and ";

    private static final String SelectOverdueWorthQuery = "select sum( coalesce( b.WorthGross, 0 ) - coalesce( b.WorthPayments, 0 ) )" +
            " from dbo_Bill b" +
            " where b.Type = @Type and b.Paid = 0 and ( b.PayerId = @CustomerId or b.PayerId = @PayerId )" +
            " and julianday( Date( @CurrentDate ) ) - julianday( Date( b.PaymentDate ) ) > @DaysDelay ";

    /**
     * The column list and the values list must keep the same order, and every placeholder needs a
     * parameter of the same name from createParams.
     */
    private static final String InsertQuery =
            "insert into dbo_Customer(" +
                    " CustomerId, PayerId, CustomerStatus, GroupId, CountryCode, ViesCheckDate, ViesStatus, GusStatus," +
                    " GusAction, GusCheckDate, GusDateBegin, GusDateEnd, ClassificationId, Name, FullName," +
                    " DistinguishFeature, NIP, NIPL, REGON, Recipient, Supplier, TaxPayer, PersDataAgreement, RegionId," +
                    " PostalCode, City, Street, LocumNumber, Homepage, Email, TradeCredit, DaysDelay, SaleLock," +
                    " DefDiscount, DefPaymentForm, TermReceivables, TermLiabilities, ShowWarning, Warning," +
                    " Remarks, UserId, WarehouseLock, RouteKindId, PESEL, DeleteProposal, Latitude, Longitude, SystemId, " +
                    "InPromotion, PhoneNumber, DateSendKSeF, DateReceiveKSeF, StopSendingNotifications, CollectivePayments, Internal, CostCustomer, SugarTaxPayer, " +
                    "ProducerGPSR, ImporterGPSR, SplitPayment, ExciseData, EmailKsef, IdCustomerJst, IsVatGroup" +
                    ")" +
                    " values(" +
                    " @CustomerId, @PayerId, @CustomerStatus, @GroupId, @CountryCode, @ViesCheckDate, @ViesStatus, @GusStatus," +
                    " @GusAction, @GusCheckDate, @GusDateBegin, @GusDateEnd, @ClassificationId, @Name, @FullName," +
                    " @DistinguishFeature, @NIP, @NIPL, @REGON, @Recipient, @Supplier, @TaxPayer, @PersDataAgreement, @RegionId," +
                    " @PostalCode, @City, @Street, @LocumNumber, @Homepage, @Email, @TradeCredit, @DaysDelay, @SaleLock," +
                    " @DefDiscount, @DefPaymentForm, @TermReceivables, @TermLiabilities, @ShowWarning, @Warning," +
                    " @Remarks, @UserId, @WarehouseLock, @RouteKindId, @PESEL, @DeleteProposal," +
                    " @Latitude, @Longitude, @SystemId, @InPromotion, @PhoneNumber, @DateSendKSeF, @DateReceiveKSeF, @StopSendingNotifications, " +
                    "@CollectivePayments, @Internal, @CostCustomer, @SugarTaxPayer, @ProducerGPSR, @ImporterGPSR, @SplitPayment, @ExciseData, " +
                    "@EmailKsef, @IdCustomerJst, @IsVatGroup" +
                    ")";

    /**
     * Overwrites every column except the key from the entity, so the Customer passed in must be
     * fully loaded; any field left null in the object is written as null.
     */
    private static final String UpdateQuery =
            "update dbo_Customer set" +
                    " PayerId = @PayerId," +
                    " CustomerStatus = @CustomerStatus," +
                    " GroupId = @GroupId," +
                    " CountryCode = @CountryCode," +
                    " ViesCheckDate = @ViesCheckDate," +
                    " ViesStatus = @ViesStatus," +
                    " GusStatus = @GusStatus," +
                    " GusAction = @GusAction," +
                    " GusCheckDate = @GusCheckDate," +
                    " GusDateBegin = @GusDateBegin," +
                    " GusDateEnd = @GusDateEnd," +
                    " ClassificationId = @ClassificationId," +
                    " Name = @Name," +
                    " FullName = @FullName," +
                    " DistinguishFeature = @DistinguishFeature," +
                    " NIP = @NIP," +
                    " NIPL = @NIPL," +
                    " REGON = @REGON," +
                    " Recipient = @Recipient," +
                    " Supplier = @Supplier," +
                    " TaxPayer = @TaxPayer," +
                    " PersDataAgreement = @PersDataAgreement," +
                    " RegionId = @RegionId," +
                    " PostalCode = @PostalCode," +
                    " City = @City," +
                    " Street = @Street," +
                    " LocumNumber = @LocumNumber," +
                    " Homepage = @Homepage," +
                    " Email = @Email," +
                    " TradeCredit = @TradeCredit," +
                    " DaysDelay = @DaysDelay," +
                    " SaleLock = @SaleLock," +
                    " DefDiscount = @DefDiscount," +
                    " DefPaymentForm = @DefPaymentForm," +
                    " TermReceivables = @TermReceivables," +
                    " TermLiabilities = @TermLiabilities," +
                    " ShowWarning = @ShowWarning," +
                    " Warning = @Warning," +
                    " Remarks = @Remarks," +
                    " UserId = @UserId," +
                    " WarehouseLock = @WarehouseLock," +
                    " RouteKindId = @RouteKindId," +
                    " PESEL = @PESEL," +
                    " DeleteProposal = @DeleteProposal," +
                    " Latitude = @Latitude," +
                    " Longitude = @Longitude," +
                    " SystemId = @SystemId," +
                    " InPromotion = @InPromotion," +
                    " PhoneNumber = @PhoneNumber," +
                    " DateSendKSeF = @DateSendKSeF," +
                    " DateReceiveKSeF = @DateReceiveKSeF," +
                    " StopSendingNotifications = @StopSendingNotifications," +
                    " CollectivePayments = @CollectivePayments," +
                    " Internal = @Internal," +
                    " CostCustomer = @CostCustomer," +
                    " SugarTaxPayer = @SugarTaxPayer," +
                    " ProducerGPSR = @ProducerGPSR," +
                    " ImporterGPSR = @ImporterGPSR," +
                    " SplitPayment = @SplitPayment," +
                    " ExciseData = @ExciseData," +
                    " EmailKsef = @EmailKsef," +
                    " IdCustomerJst = @IdCustomerJst," +
                    " IsVatGroup = @IsVatGroup" +
                    " where CustomerId = @CustomerId";

    /**
     * Physical removal, used by deleteEntity only when its version and access checks allow it.
     */
    private static final String DeleteQuery = "delete from dbo_Customer where CustomerId = @CustomerId";

    /**
     * Soft delete: the row stays and only its DeleteProposal flag is set from the entity.
     */
    private static final String DeleteUpdateQuery = "update dbo_Customer set DeleteProposal = @DeleteProposal where CustomerId = @CustomerId";

    private static final String CountCustsQuery = "select count(customerId) from dbo_Customer";

    /**
     * Shared by every method; transactions opened by modify, insertEntity and updateEntity all run
     * on this one connector.
     */
    private IDbConnector _connector = null;

    /**
     * Resolves the connector through the application context and the configured database name, so
     * the Application singleton must be set up before any repository is built.
     */
    public CustomerRepository(RepositoryIdentity identity) throws LibraryException, Exception
    {
        super(identity);

        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Reads the reader's current row, so the caller must already have advanced it. Positions come
     * from indexTable, whose order is fixed by createIndexTable and differs from the SELECT order
     * (slot 4 is ClassificationId, for example). Nullable columns get fixed defaults: flags false,
     * counters 0, amounts BigDecimal.ZERO, ids, text and dates null.
     */
    private Customer createEntity(IDataReader dr, int[] indexTable) throws Exception
    {
        // CustomerId and PayerId are read without a null test, so the row is expected to hold
        // values there.
        Integer customerId = dr.getInt32(indexTable[0]);
        Integer payerId = dr.getInt32(indexTable[1]);

        Integer status = !dr.isDBNull(indexTable[2]) ? dr.getInt32(indexTable[2]) : null;

        Integer customerGroupId = !dr.isDBNull(indexTable[3]) ? dr.getInt32(indexTable[3]) : null;
        Integer classificationId = !dr.isDBNull(indexTable[4]) ? dr.getInt32(indexTable[4]) : null;
        String name = !dr.isDBNull(indexTable[5]) ? dr.getString(indexTable[5]) : null;
        String fullName = !dr.isDBNull(indexTable[6]) ? dr.getString(indexTable[6]) : null;

        String distinguishFeat = !dr.isDBNull(indexTable[7]) ? dr.getString(indexTable[7]) : null;

        String nip = !dr.isDBNull(indexTable[8]) ? dr.getString(indexTable[8]) : null;
        String nipl = !dr.isDBNull(indexTable[9]) ? dr.getString(indexTable[9]) : null;

        String regon = !dr.isDBNull(indexTable[10]) ? dr.getString(indexTable[10]) : null;

        // A null flag becomes false, so these Booleans are never null once read.
        Boolean isRecipient = dr.isDBNull(indexTable[11]) ? false : dr.getBoolean(indexTable[11]);
        Boolean isSupplier = dr.isDBNull(indexTable[12]) ? false : dr.getBoolean(indexTable[12]);

        // A missing tax payer kind reads as 0, not null.
        Integer taxPayer = dr.isDBNull(indexTable[13]) ? 0 : dr.getInt32(indexTable[13]);

        Boolean persDataAgreement = dr.isDBNull(indexTable[14]) ? false : dr.getBoolean(indexTable[14]);

        Integer regionId = (dr.isDBNull(indexTable[15]) ? null : dr.getInt32(indexTable[15]));

        String postalCode = !dr.isDBNull(indexTable[16]) ? dr.getString(indexTable[16]) : null;
        String city = !dr.isDBNull(indexTable[17]) ? dr.getString(indexTable[17]) : null;

        String street = !dr.isDBNull(indexTable[18]) ? dr.getString(indexTable[18]) : null;
        String locumNumber = !dr.isDBNull(indexTable[19]) ? dr.getString(indexTable[19]) : null;

        String webPage = !dr.isDBNull(indexTable[20]) ? dr.getString(indexTable[20]) : null;
        String e_mail = !dr.isDBNull(indexTable[21]) ? dr.getString(indexTable[21]) : null;

        // An empty credit limit reads as zero, so later arithmetic on it needs no null test.
        BigDecimal tradeCredit = dr.isDBNull(indexTable[22]) ? BigDecimal.ZERO : dr.getReal(indexTable[22]);

        Integer daysDelay = (dr.isDBNull(indexTable[23]) ? 0 : dr.getInt32(indexTable[23]));
        Integer saleLock = (dr.isDBNull(indexTable[24]) ? 0 : dr.getInt32(indexTable[24]));
        BigDecimal defDiscount = dr.isDBNull(indexTable[25]) ? BigDecimal.ZERO : dr.getReal(indexTable[25]);

        // The default payment form stays null when unset, unlike the day counts around it, which
        // default to 0.
        Integer defPaymentFormId = (dr.isDBNull(indexTable[26]) ? null : dr.getInt32(indexTable[26]));

        Integer termReceiv = (dr.isDBNull(indexTable[27]) ? 0 : dr.getInt32(indexTable[27]));
        Integer termLiab = (dr.isDBNull(indexTable[28]) ? 0 : dr.getInt32(indexTable[28]));
        Boolean showWarning = dr.isDBNull(indexTable[29]) ? false : dr.getBoolean(indexTable[29]);

        String warning = !dr.isDBNull(indexTable[30]) ? dr.getString(indexTable[30]) : null;
        String remarks = !dr.isDBNull(indexTable[31]) ? dr.getString(indexTable[31]) : null;

        Integer userId = (dr.isDBNull(indexTable[32]) ? null : dr.getInt32(indexTable[32]));

        // WarehouseLock and RouteKindId are read without a null test, unlike the columns around
        // them.
        Boolean warehouseLock = dr.getBoolean(indexTable[33]);
        Integer routeKindId = dr.getInt32(indexTable[34]);

        String peselNumber = !dr.isDBNull(indexTable[35]) ? dr.getString(indexTable[35]) : null;
        // A missing delete proposal reads as 0, which deleteEntity later writes back as the
        // soft-delete value.
        Integer delProposal = !dr.isDBNull(indexTable[36]) ? dr.getInt32(indexTable[36]) : 0;

        BigDecimal latitude = dr.isDBNull(indexTable[37]) ? null : dr.getReal(indexTable[37]);
        BigDecimal longitude = dr.isDBNull(indexTable[38]) ? null : dr.getReal(indexTable[38]);

        String systemId = !dr.isDBNull(indexTable[39]) ? dr.getString(indexTable[39]) : null;
        // SynchState is read without a null test; canDelete compares it with 2.
        Integer synchState = dr.getInt32(indexTable[40]);

        // SelectQuery already replaces a null InPromotion with 0, so rows loaded here reach the
        // getBoolean branch.
        Boolean inPromotion = dr.isDBNull(indexTable[41]) ? null : dr.getBoolean(indexTable[41]);
        String countryCode = dr.isDBNull(indexTable[42]) ? null : dr.getString(indexTable[42]);
        String viesCheckDate = dr.isDBNull(indexTable[43]) ? null : dr.getString(indexTable[43]);
        Integer viesStatus = dr.isDBNull(indexTable[44]) ? 0 : dr.getInt32(indexTable[44]);
        Integer gusStatus = dr.isDBNull(indexTable[45]) ? 0 : dr.getInt32(indexTable[45]);

        String gusAction = dr.isDBNull(indexTable[46]) ? null : dr.getString(indexTable[46]);
        String gusCheckDate = dr.isDBNull(indexTable[47]) ? null : dr.getString(indexTable[47]);
        String gusDateBegin = dr.isDBNull(indexTable[48]) ? null : dr.getString(indexTable[48]);
        String gusDateEnd = dr.isDBNull(indexTable[49]) ? null : dr.getString(indexTable[49]);

        String phoneNumber = dr.isDBNull(indexTable[50])?null:dr.getString(indexTable[50]);

        // The two date columns go through getDateTime, unlike the Vies and Gus dates, which stay
        // as text.
        Date dateSendKSeF = dr.isDBNull(indexTable[51])?null:dr.getDateTime(indexTable[51]);
        Date dateReceiveKSeF = dr.isDBNull(indexTable[52])?null:dr.getDateTime(indexTable[52]);
        Boolean stopSendingNotifications = dr.isDBNull(indexTable[53]) ? null : dr.getBoolean(indexTable[53]);
        Boolean collectivePayments = dr.isDBNull(indexTable[54]) ? null : dr.getBoolean(indexTable[54]);
        Boolean internal = dr.isDBNull(indexTable[55]) ? null : dr.getBoolean(indexTable[55]);
        Boolean costCustomer = dr.isDBNull(indexTable[56]) ? null : dr.getBoolean(indexTable[56]);
        Boolean sugarTaxPayer = dr.isDBNull(indexTable[57]) ? null : dr.getBoolean(indexTable[57]);
        Boolean producerGPSR = dr.isDBNull(indexTable[58]) ? null : dr.getBoolean(indexTable[58]);
        Boolean importerGPSR = dr.isDBNull(indexTable[59]) ? null : dr.getBoolean(indexTable[59]);
        // These codes stay nullable Integers, so callers must tell null apart from 0.
        Integer splitPayment = dr.isDBNull(indexTable[60]) ? null : dr.getInt32(indexTable[60]);
        Integer exciseData = dr.isDBNull(indexTable[61]) ? null : dr.getInt32(indexTable[61]);
        Integer emailKsef = dr.isDBNull(indexTable[62]) ? null : dr.getInt32(indexTable[62]);
        Integer idCustomerJst = dr.isDBNull(indexTable[63]) ? null : dr.getInt32(indexTable[63]);
        Boolean isVatGroup = dr.isDBNull(indexTable[64]) ? null : dr.getBoolean(indexTable[64]);

        // Arguments are positional and their order differs from indexTable (peselNumber follows
        // regon, delProposal follows remarks), so check them against the Customer constructor when
        // adding a field.
        Customer c = new Customer(customerId, payerId, status, customerGroupId, classificationId, name, fullName,
                                    distinguishFeat, nip, nipl, regon, peselNumber, isRecipient, isSupplier, taxPayer,
                                    persDataAgreement, regionId, postalCode, city, street, locumNumber,
                                    webPage, e_mail, tradeCredit, daysDelay, saleLock,defDiscount, defPaymentFormId,
                                    termReceiv, termLiab, showWarning, warning, remarks, delProposal, userId, warehouseLock,
                                    routeKindId, latitude, longitude, systemId, inPromotion, countryCode,viesCheckDate,
                                    viesStatus, gusStatus, gusAction, gusCheckDate, gusDateBegin, gusDateEnd, phoneNumber);

        // These fields are set through setters after construction. If any setter throws, the rest
        // of this block is skipped without an error, and the customer is returned with only the
        // fields set before that point.
        try
        {
            c.setDateSendKSeF(dateSendKSeF);
            c.setDateReceiveKSeF(dateReceiveKSeF);
            c.setStopSendingNotifications(stopSendingNotifications);
            c.setCollectivePayments(collectivePayments);
            c.setInternal(internal);
            c.setCostCustomer(costCustomer);
            c.setSugarTaxPayer(sugarTaxPayer);
            c.setProducerGPSR(producerGPSR);
            c.setImporterGPSR(importerGPSR);
            c.setSplitPayment(splitPayment);
            c.setExciseData(exciseData);
            c.setEmailKsef(emailKsef);
            c.setIdCustomerJst(idCustomerJst);
            c.setIsVatGroup(isVatGroup);

        } catch (Exception ex)
        {

        }


        // Set outside the try, so SynchState is applied whatever the setters above do.
        c.setSynchState(synchState);

        // Marks the freshly loaded entity as Unchanged, so a later modify writes nothing unless
        // the caller changes its state.
        c.setState(EntityState.Unchanged);
        return c;
    }

    /**
     * Resolves each column name to its position in the reader once. The array order is the
     * contract with createEntity, which reads slot 0 as CustomerId, slot 4 as ClassificationId and
     * so on, so a new column must go at the same index in both methods.
     */
    private int[] createIndexTable(IDataReader dr)
    {
        int[] indexTable = {
                dr.getOrdinal("CustomerId"),
                dr.getOrdinal("PayerId"),
                dr.getOrdinal("CustomerStatus"),
                dr.getOrdinal("GroupId"),
                dr.getOrdinal("ClassificationId"),
                dr.getOrdinal("Name"),
                dr.getOrdinal("FullName"),
                dr.getOrdinal("DistinguishFeature"),
                dr.getOrdinal("NIP"),
                dr.getOrdinal("NIPL"),
                dr.getOrdinal("REGON"),
                dr.getOrdinal("Recipient"),
                dr.getOrdinal("Supplier"),
                dr.getOrdinal("TaxPayer"),
                dr.getOrdinal("PersDataAgreement"),
                dr.getOrdinal("RegionId"),
                dr.getOrdinal("PostalCode"),
                dr.getOrdinal("City"),
                dr.getOrdinal("Street"),
                dr.getOrdinal("LocumNumber"),
                dr.getOrdinal("Homepage"),
                dr.getOrdinal("Email"),
                dr.getOrdinal("TradeCredit"),
                dr.getOrdinal("DaysDelay"),
                dr.getOrdinal("SaleLock"),
                dr.getOrdinal("DefDiscount"),
                dr.getOrdinal("DefPaymentForm"),
                dr.getOrdinal("TermReceivables"),
                dr.getOrdinal("TermLiabilities"),
                dr.getOrdinal("ShowWarning"),
                dr.getOrdinal("Warning"),
                dr.getOrdinal("Remarks"),
                dr.getOrdinal("UserId"),
                dr.getOrdinal("WarehouseLock"),
                dr.getOrdinal("RouteKindId"),
                dr.getOrdinal("PESEL"),
                dr.getOrdinal("DeleteProposal"),
                dr.getOrdinal("Latitude"),
                dr.getOrdinal("Longitude"),
                dr.getOrdinal("SystemId"),
                dr.getOrdinal("SynchState"),
                dr.getOrdinal("InPromotion"),
                dr.getOrdinal("CountryCode"),
                dr.getOrdinal("ViesCheckDate"),
                dr.getOrdinal("ViesStatus"),
                dr.getOrdinal("GusStatus"),
                dr.getOrdinal("GusAction"),
                dr.getOrdinal("GusCheckDate"),
                dr.getOrdinal("GusDateBegin"),
                dr.getOrdinal("GusDateEnd"),
                dr.getOrdinal("PhoneNumber"),
                dr.getOrdinal("DateSendKSeF"),
                dr.getOrdinal("DateReceiveKSeF"),
                dr.getOrdinal("StopSendingNotifications"),
                dr.getOrdinal("CollectivePayments"),
                dr.getOrdinal("Internal"),
                dr.getOrdinal("CostCustomer"),
                dr.getOrdinal("SugarTaxPayer"),
                dr.getOrdinal("ProducerGPSR"),
                dr.getOrdinal("ImporterGPSR"),
                dr.getOrdinal("SplitPayment"),
                dr.getOrdinal("ExciseData"),
                dr.getOrdinal("EmailKsef"),
                dr.getOrdinal("IdCustomerJst"),
                dr.getOrdinal("IsVatGroup")
        };
        return indexTable;
    }

    /**
     * Builds the named parameters shared by InsertQuery and UpdateQuery. customerId is passed
     * separately because on insert the id comes from the user pool before it is set on the entity.
     * Each placeholder in both templates must have a matching name here.
     */
    private List<DbParameter> createParams(Customer entity, int customerId)
    {
        List<DbParameter> paramList = new ArrayList<DbParameter>();
        paramList.add(createParameter("@CustomerId",DbType.Integer,customerId));
        paramList.add(createParameter("@PayerId",DbType.Integer, entity.getPayerId()));
        paramList.add(createParameter("@CustomerStatus",DbType.Integer,entity.getStatus()));
        paramList.add(createParameter("@GroupId",DbType.Integer, entity.getGroupId()));
        paramList.add(createParameter("@ClassificationId",DbType.Integer, entity.getClassificationId()));
        paramList.add(createParameter("@Name",DbType.Text,entity.getName()));
        paramList.add(createParameter("@FullName",DbType.Text,entity.getFullName()));
        paramList.add(createParameter("@DistinguishFeature",DbType.Text,entity.getDistinguishFeat()));
        paramList.add(createParameter("@NIP",DbType.Text,entity.getNip()));
        paramList.add(createParameter("@NIPL",DbType.Text,entity.getNipl()));
        paramList.add(createParameter("@PESEL",DbType.Text,entity.getPesel()));
        paramList.add(createParameter("@REGON",DbType.Text,entity.getRegon()));
        paramList.add(createParameter("@Recipient",DbType.Boolean,entity.isRecipient()));
        paramList.add(createParameter("@Supplier",DbType.Boolean,entity.isSupplier()));
        paramList.add(createParameter("@TaxPayer",DbType.Integer,entity.getTaxPayer()));
        paramList.add(createParameter("@PersDataAgreement",DbType.Boolean,entity.isPersDataAgreement()));
        paramList.add(createParameter("@RegionId",DbType.Integer, entity.getRegionId()));
        paramList.add(createParameter("@PostalCode",DbType.Text, entity.getPostalCode()));
        paramList.add(createParameter("@City",DbType.Text,entity.getCity()));
        paramList.add(createParameter("@Street",DbType.Text,entity.getStreet()));
        paramList.add(createParameter("@LocumNumber",DbType.Text,entity.getLocumNumber()));

        paramList.add(createParameter("@Homepage",DbType.Text,entity.getHomepage()));
        paramList.add(createParameter("@Email",DbType.Text,entity.getEmail()));

        // Credit and default discount are bound as text produced by DocumentMath.roundToText, not
        // as numbers, so their stored form follows that rounding.
        paramList.add(createParameter("@TradeCredit",DbType.Text, DocumentMath.roundToText(entity.getTradeCredit())));

        paramList.add(createParameter("@DaysDelay",DbType.Integer,entity.getDaysDelay()));
        paramList.add(createParameter("@SaleLock",DbType.Integer,entity.getSaleLock()));

        paramList.add(createParameter("@DefDiscount",DbType.Text,DocumentMath.roundToText(entity.getDefDiscount())));

        paramList.add(createParameter("@DefPaymentForm",DbType.Integer, entity.getDefPaymentFormId()));
        paramList.add(createParameter("@TermReceivables",DbType.Integer, entity.getTermReceivables()));

        paramList.add(createParameter("@TermLiabilities",DbType.Integer, entity.getTermLiabilities()));

        paramList.add(createParameter("@ShowWarning",DbType.Boolean, entity.isShowWarning()));

        paramList.add(createParameter("@Warning",DbType.Text, entity.getWarning()));

        paramList.add(createParameter("@Remarks",DbType.Text, entity.getRemarks()));

        paramList.add(createParameter("@UserId", DbType.Integer, entity.getUserId()));

        paramList.add(createParameter("@WarehouseLock",DbType.Boolean,entity.isWarehouseLock()));
        paramList.add(createParameter("@RouteKindId",DbType.Integer,entity.getRouteKindId()));

        paramList.add(createParameter("@DeleteProposal",DbType.Boolean, entity.getDelProposal()));

        paramList.add(createParameter("@Latitude",DbType.Text, entity.getLatitude()));
        paramList.add(createParameter("@Longitude",DbType.Text, entity.getLongitude()));

        paramList.add(createParameter("@SystemId",DbType.Text, entity.getSystemId()));

        paramList.add(createParameter("@InPromotion",DbType.Boolean, entity.isInPromotion()));

        paramList.add(createParameter("@CountryCode",DbType.Text, entity.getCountryCode()));
        paramList.add(createParameter("@ViesCheckDate",DbType.Text, entity.getViesCheckDate()));
        paramList.add(createParameter("@ViesStatus",DbType.Integer, entity.getViesStatus()));
        paramList.add(createParameter("@GusStatus",DbType.Integer, entity.getGusStatus()));
        paramList.add(createParameter("@GusAction",DbType.Text, entity.getGusAction()));
        paramList.add(createParameter("@GusCheckDate",DbType.Text, entity.getGusCheckDate()));
        paramList.add(createParameter("@GusDateBegin",DbType.Text, entity.getGusDateBegin()));
        paramList.add(createParameter("@GusDateEnd",DbType.Text, entity.getGusDateEnd()));

        paramList.add(createParameter("@PhoneNumber",DbType.Text, entity.getPhoneNumber()));

        paramList.add(createParameter("@DateSendKSeF",DbType.DateTime, entity.getDateSendKSeF()));
        paramList.add(createParameter("@DateReceiveKSeF",DbType.DateTime, entity.getDateReceiveKSeF()));
        paramList.add(createParameter("@StopSendingNotifications",DbType.Boolean, entity.getStopSendingNotifications()));
        paramList.add(createParameter("@CollectivePayments",DbType.Boolean, entity.getCollectivePayments()));
        paramList.add(createParameter("@Internal",DbType.Boolean, entity.getInternal()));
        paramList.add(createParameter("@CostCustomer",DbType.Boolean, entity.getCostCustomer()));
        paramList.add(createParameter("@SugarTaxPayer",DbType.Boolean, entity.getSugarTaxPayer()));
        paramList.add(createParameter("@ProducerGPSR",DbType.Boolean, entity.getProducerGPSR()));
        paramList.add(createParameter("@ImporterGPSR",DbType.Boolean, entity.getImporterGPSR()));
        paramList.add(createParameter("@SplitPayment",DbType.Integer, entity.getSplitPayment()));
        paramList.add(createParameter("@ExciseData",DbType.Integer, entity.getExciseData()));
        paramList.add(createParameter("@EmailKsef",DbType.Integer, entity.getEmailKsef()));
        paramList.add(createParameter("@IdCustomerJst",DbType.Integer, entity.getIdCustomerJst()));
        paramList.add(createParameter("@IsVatGroup",DbType.Integer, entity.getIsVatGroup()));

        return paramList;
    }

    /**
     * userPoolId becomes the new CustomerId; it is set on the entity only after the insert has
     * run. Reached through modify, this begin/commit pair sits inside modify's own transaction on
     * the same connector. On failure the stack trace is printed, the transaction is rolled back
     * and the exception is rethrown.
     */
    protected Customer insertEntity(Customer element, int userPoolId) throws Exception
    {
        try
        {
            _connector.beginTransaction("CustomerRepository/insertEntity");

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(InsertQuery);
            query.setParameterList(createParams(element, userPoolId));
            _connector.executeNonQuery(query);

            element.setCustomerId(userPoolId);
            // Logs the new id at Warning level.
            Logger.logMessage(Logger.LogType.Warning, Integer.toString(userPoolId));

            _connector.commitTransaction();

            // Once stored, the entity is marked Unchanged so that saving it again writes nothing.
            element.setState(EntityState.Unchanged);
            return element;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            _connector.rollbackTransaction();
            throw e;
        }
    }

    /**
     * The where clause uses the entity's own CustomerId. The executeNonQuery result is not
     * checked, so an id matching no row changes nothing and raises no error here.
     */
    protected Customer updateEntity(Customer element) throws Exception
    {
        try
        {
            _connector.beginTransaction("CustomerRepository/updateEntity");

            int customerId = element.getCustomerId();

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(UpdateQuery);
            query.setParameterList(createParams(element, customerId));
            _connector.executeNonQuery(query);

            _connector.commitTransaction();

            element.setState(EntityState.Unchanged);
            return element;
        }
        catch (Exception e)
        {
            _connector.rollbackTransaction();
            throw e;
        }
    }

    protected Customer deleteEntity(Customer element) throws Exception
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> paramList = new ArrayList<DbParameter>();
        paramList.add(createParameter("@CustomerId", DbType.Integer, element.getCustomerId()));
        paramList.add(createParameter("@DeleteProposal",DbType.Integer, element.getDelProposal()));
        query.setParameterList(paramList);

        // Physical delete only where allowed; otherwise the customer is just marked for deletion
        if (Version.getVersion() == ApplicationVersion.Start || (Version.getVersion() == ApplicationVersion.Bussines && canDelete(element)))
        {
            query.setQueryTemplate(DeleteQuery);
        } else
        {
            query.setQueryTemplate(DeleteUpdateQuery);
        }
        _connector.executeNonQuery(query);
        return null;
    }

    /**
     * Both conditions must hold: the user has the KUsuwanie right on KKontrahenci, and the
     * customer's synch state equals 2. The state is checked only once the right is granted.
     */
    private boolean canDelete(Customer c) throws LibraryException, Exception
    {
        boolean canModify = (new AccessDefinitionRepository(null)).CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KUsuwanie, null, null);
        if(canModify)
            canModify = c.getSynchState() == 2;

         return canModify;
    }

    /**
     * Returns the first matching row as a Customer, or null when the filter matches nothing;
     * further rows are ignored. The finally block closes the reader even when mapping throws.
     */
    @Override
    public EntityElement find(EntityIdentity identity) throws Exception
    {
        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
        ArrayList<DbParameter> dbParams = new ArrayList<DbParameter>();
        dbQuery.setQueryTemplate(bindParameters(SelectQuery, identity, dbParams));
        dbQuery.setParameterList(dbParams);
        IDataReader dr = _connector.executeReader(dbQuery);

        Customer returnObj = null;
        try
        {
            if (dr.nextResult())
            {
                int[]indexTable = createIndexTable(dr);
                returnObj = createEntity(dr, indexTable);
            }
        }
        finally
        {
            dr.close();
        }
        return returnObj;
    }

    /**
     * Same lookup as find, except that the reader is closed only when mapping the row returns
     * normally.
     */
    public EntityElement findOld(EntityIdentity identity) throws Exception
    {
        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
        ArrayList<DbParameter> dbParams = new ArrayList<DbParameter>();
        dbQuery.setQueryTemplate(bindParameters(SelectQuery, identity, dbParams));
        dbQuery.setParameterList(dbParams);
        IDataReader dr = _connector.executeReader(dbQuery);

        Customer returnObj = null;
        if (dr.nextResult())
        {
            int[]indexTable = createIndexTable(dr);
            returnObj = createEntity(dr, indexTable);
        }
        dr.close();
        return returnObj;
    }

    /**
     * Loads every customer in the order the database returns rows, since the query has no order
     * by; an empty table gives an empty list. The reader is closed in finally.
     */
    @Override
    public List<IEntityElement> getEntityList() throws Exception
    {
        List<IEntityElement> returnList = new ArrayList<IEntityElement>();

        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
        dbQuery.setQueryTemplate(SelectQuery);
        IDataReader dr = _connector.executeReader(dbQuery);
        try
        {
            while (dr.nextResult())
                returnList.add(createEntity(dr, createIndexTable(dr)));
        }
        finally
        {
            dr.close();
        }
        return returnList;
    }

    /**
     * The transaction wraps the id allocation and the state-specific write, so a failure in either
     * rolls back both through the catch below.
     */
    @Override
    public EntityElement modify(EntityElement element) throws Exception
    {
        try
        {
            _connector.beginTransaction("CustomerRepository/modify");
            Customer customer = (Customer)element;

            Integer customerId = customer.getCustomerId();
            // A missing id is allocated before the state is examined, so the pool advances for any
            // state. With a pool value of 120, the customer gets 120 and the pool is set to 121.
            if (customerId == null)
            {
                UserPoolRepository upRepo = new UserPoolRepository(null);
                customerId = upRepo.getNextId(UserPoolType.Customer);
                upRepo.setNextId(UserPoolType.Customer, customerId + 1);
            }
            switch (element.getState())
            {
                case New:
                {
                    // prepareToSave receives the id before insertEntity, which sets the same id on
                    // the entity once the row is written.
                    customer.prepareToSave(customerId);
                    customer = insertEntity(customer, customerId);
                    break;
                }
                case Changed:
                {
                    customer.prepareToSave(customerId);
                    customer = updateEntity(customer);
                    break;
                }
                // Nothing is written, but the transaction is still committed.
                case Unchanged:
                {
                    break;
                }
                case Deleted:
                {
                    customer = deleteEntity(customer);
                    break;
                }
                // Any other state raises a LibraryException with a translated message; the catch
                // below rolls back and rethrows it.
                default:
                {
                    throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
                }
            }

            _connector.commitTransaction();

            return customer;
        }
        catch (Exception e)
        {
            _connector.rollbackTransaction();
            throw e;
        }
    }

    /**
     * Sums the customer's overdue income bills as of atDate, using the customer's own DaysDelay as
     * the grace period. SQL sum returns NULL when no bill matches, and that case yields
     * BigDecimal.ZERO.
     */
    public BigDecimal calcOverdueWorth(Customer customer, Date atDate) throws LibraryException
    {
        BigDecimal worth = BigDecimal.ZERO;
        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
        List<DbParameter> dbParams = new ArrayList<DbParameter>();
        dbParams.add(createParameter("@Type", DbType.Integer, BillType.KBillTypeIncome.getValue()));
        dbParams.add(createParameter("@CustomerId", DbType.Integer, customer.getCustomerId()));
        dbParams.add(createParameter("@PayerId", DbType.Integer, customer.getPayerId()));
        dbParams.add(createParameter("@CurrentDate", DbType.DateTime, atDate));
        dbParams.add(createParameter("@DaysDelay", DbType.Integer, customer.getDaysDelay()));
        dbQuery.setQueryTemplate(SelectOverdueWorthQuery);
        dbQuery.setParameterList(dbParams);
        Object result = _connector.executeScalar(dbQuery);
        if (result != null)
            worth = new BigDecimal((double)result);
        return worth;
    }

    public int isUniqueTextValue(Integer customerId, final String textFieldName, String value, String stripStringExpression) throws LibraryException
    {
        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
        List<DbParameter> dbParams = new ArrayList<DbParameter>();
        String atTextFieldName = "@" + textFieldName;
        String queryTemplate = SelectUniqueQuery + " upper(" + (stripStringExpression.length() > 0 ? "replace(" + textFieldName + "," + "'" + stripStringExpression + "'" + ","+ "''" + ")" : textFieldName) + ")=" + "upper(" + ((stripStringExpression.length() > 0 ? " replace(" + atTextFieldName +"," +"'"+stripStringExpression+"'" + ","+ "''" + ")" : atTextFieldName)) +")";
        dbParams.add(createParameter("@CustomerId", DbType.Integer, customerId));
        dbParams.add(createParameter(atTextFieldName, DbType.Text, value));
        dbQuery.setQueryTemplate(queryTemplate);
        dbQuery.setParameterList(dbParams);
        Object result = _connector.executeScalar(dbQuery);

        // executeScalar takes the first column of the first row; with no duplicate it returns
        // null, which maps to -1.
        if (result != null)
            return (int)result;
        else
            return -1;
    }

    /**
     * True when at least one other customer names this id as its PayerId. The same id fills both
     * parameters, and a null scalar gives false.
     */
    public boolean isPayer(Integer customerId) throws LibraryException
    {
        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
        List<DbParameter> dbParams = new ArrayList<DbParameter>();
        dbParams.add(createParameter("@PayerId", DbType.Integer, customerId));
        dbParams.add(createParameter("@CustomerId", DbType.Integer, customerId));
        dbQuery.setQueryTemplate(PayerQuery);
        dbQuery.setParameterList(dbParams);
        Object result = _connector.executeScalar(dbQuery);

        if (result != null)
            return (int)result > 0;
        else
            return false;
    }

    /**
     * Returns the number of rows in dbo_Customer. The starting value 1 is kept only if the reader
     * yields no row, and the reader is closed before returning.
     */
    public Integer countCustomers() throws Exception
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(CountCustsQuery);
        IDataReader dr = _connector.executeReader(query);

        int nbrCusts = 1;
        if (dr.nextResult())
            nbrCusts = dr.getInt32(0);
        dr.close();

        return nbrCusts;
    }
}
