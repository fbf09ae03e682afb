/*
 * Numeric ids for the application's screens: 85 constants, numbered 1 to 85 in declaration order.
 * getType maps an id back to its constant or returns null.
 */
package pl.zallatia.android.wapromobile.activity;

public enum WindowType
{
    Login(1),
    Dashboard(2),
    CustomersList(3),
    Visit(4),
    Replication(5),
    About(6),
    CustomerCard(7),
    ProductsList(8),
    FinanceDocument(9),
    WarehouseDocument(10),
    TradeDocument(11),
    OrderDocument(12),
    ProductCard(13),
    UserMessages(14),
    CustomerEdit(15),
    DocumentsList(16),
    DocumentEdit(17),
    ContainerDialog(18),
    CustomerContactCard(19),
    CustomerContactEdit(20),
    BankAccountEdit(21),
    CustomerBankAccountCard(22),
    CustomerBankAccountEdit(23),
    UserMessageCard(24),
    Configuration(25),
    DocumentCard(26),
    DocumentDetailEdit(27),
    FinDocumentEdit(28),
    DocumentHeaderOptions(29),
    FinDetailDocumentEdit(30),
    Bills(31),
    DocumentError(32),
    DocumentErrorDetail(33),
    OrderProducerDocument(34),
    Calendar(35),
    Reports(36),
    ReportDetail(37),
    ReportParameter(38),
    RouteDetailCard(39),
    RouteDetailEdit(40),
    RouteDetailCopyMove(41),
    ChooseFile(42),
    DayReportEdit(43),
    PrinterOptions(44),
    DeviceList(45),
    Chart(46),
    Error(47),
    FatalError(48),
    RegisterApplication(49),
    GoogleCloudPrint(50),
    EmailChooser(51),
    Licence(52),
    WifiDevicesDiscovery(53),
	SurveyList(54),
	Survey(55),
	Product(56),
	ProductEdit(57),
	ProductCategoryList(58),
	ProductCategoryCardActivity(59),
	ProductCategoryEditActivity(60),
	UnitList(61),
	UnitCardActivity(62),
	UnitEditActivity(63),
	ProductUnitEditActivity(64),
	PriceList(65),
	PriceCardActivity(66),
	PriceEditActivity(67),
	ProductPriceEditActivity(68),
    CompanyEditActivity(69),
    IndividualPriceEditActivity(70),
    NotificationActivity(71),
    Target(72),
    TargetDetail(73),
    ReplicationLogs(74),
    DeliveryAddressEdit(75),
    DeliveryAddressCard(76),
    BarcodesList(77),
    LocationEditActivity(78),
    AddProductActivity(79),
    PaymentEdit(80),
    PaymentList(81),
    AssignmentList(82),
    OtherLicence(83),
    AssignmentDetailsList(84),
    VatGroupEdit(85),
    /**
     * The lone semicolon closes the constant list after the trailing comma.
     */
    ;

    /**
     * Linear search over values() that stops at the first constant whose value equals the
     * argument. getType(12) gives OrderDocument, while 0, 86 or null all give null, so callers
     * must handle a null result. values() returns a fresh array copy on each call inside the loop.
     */
    public static WindowType getType(Integer value)
    {
        WindowType result = null;
        int elements = WindowType.values().length;
        for (int i = 0; i < elements && result == null; ++i)
        {
            WindowType type = WindowType.values()[i];
            if (type.getValue().equals(value))
            {
                result = type;
            }
        }
        return result;
    }

    /**
     * Boxed, and getType compares it with equals, so ids match by value rather than by reference.
     */
    private Integer _value;

    WindowType(final int newValue)
    {
        _value = newValue;
    }

    public Integer getValue()
    {
        return _value;
    }
}
