/*
 * Gives each list or card repository kind a fixed int code and resolves a code back to its
 * constant. For every listed constant, getType(getValue()) returns that constant, while unlisted
 * codes resolve to null.
 */
package pl.zallatia.android.wapromobile.repository;

/**
 * Identyfikatory repozytoriów list i kart (wartość trafia do RepositoryIdentity).
 */
public enum RepositoryType {
    /**
     * Codes start at 1, so there is no constant for 0 and getType(0) returns null.
     */
    CustomerList(1),
    BarcodeList(2),
    BarcodesList(3),
    ProductWarehouseList(4),
    ProductStockList(5),
    ProductPriceList(6),
    ProductUnitList(7),
    ProductUnitSale(8),
    ProductUnitPurchase(9),
    /**
     * The spelling "Werify" is part of the constant names used elsewhere. Renaming a constant
     * keeps its code but breaks every reference by name.
     */
    ProductUnitForWerify(10),
    ProductTypeList(11),
    Product(12),
    FinancialDocumentList(13),
    WarehouseDocumentList(14),
    TradeDocumentList(15),
    OrderDocumentList(16),
    OrderProducerList(17),
    BillsList(18),
    DocumentErrorList(19),
    DocumentDetailList(20),
    DocumentDetailListWerify(21),
    DocumentDetailsProductList(22),
    WarehouseList(23),
    WarehouseForDocWerifyList(24),
    ProductCategoryList(25),
    CustomerClassificationList(26),
    CustomerGroupList(27),
    CountryRegion(28),
    UserMessageList(29),
    PaymentFormList(30),
    PaymentFormListAudited(31),
    PaymentFormListActive(32),
    CustomerContactList(33),
    DeliveryAddressList(34),
    CustomerBankAccountList(35),
    RouteKindList(36),
    TillList(37),
    UnitList(38),
    PriceList(39),
    IndividualPriceSource(40),
    TaxList(41),
    CurrencyList(42),
    SignatureAssignmentList(43),
    FreeLocationList(44),
    SignedLocationList(45),
    FlatLocationList(46),
    ProductAssignmentList(47),
    PaymentList(48),
    DeliveryFormList(49),
    CustomerVatGroupList(50),
    SurveyList(51),
    TargetList(52),
    ArchivedTargetList(53),
    ReportList(54),
    ReportDetailList(55),
    DataCalendarRoutesList(56),
    DataCustomerCardAddress(57),
    DataCustomerCardBankAccount(58),
    DataCustomerCardBlockade(59),
    DataCustomerCardContact(60),
    DataCustomerCardDeliveryAddress(61),
    DataCustomerCardDetail(62),
    DataCustomerCardSale(63),
    DataCustomerCardVatGroup(64),
    DataCustomerVerificationList(65),
    DataDocumentDetailList(66),
    DataDocumentDetailListREM(67),
    DataDocumentDetailListWithNoPrices(68),
    DataDocumentHeader(69),
    DataFinancialDocDetailList(70),
    DataFinancialDocumentHeader(71),
    DataProductCardInfo(72),
    DataProductCardPrice(73),
    /**
     * Code 73 is followed by 76, so 74 and 75 belong to no constant and getType returns null for
     * them.
     */
    DataRouteDetail(76),
    DataTargetCardDetail(77);

    private final int _value;

    RepositoryType(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Zwraca typ o podanej wartości albo null, gdy takiego nie ma.
     */
    public static RepositoryType getType(int value) {
        // A linear scan over all 75 constants in declaration order. values() returns a new array
        // copy on every call.
        for (RepositoryType type : values())
            if (type._value == value)
                return type;
        // An unknown code such as 0 or 74 gives null rather than an exception, so callers must
        // check the result before using it.
        return null;
    }
}
