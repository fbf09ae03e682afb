/*
 * Maps each application parameter to its integer id, held in value. getParameterType turns an id
 * back into the enum constant, and the nested objects hold Int constants for the values some
 * parameters may take. Those constants are plain Ints with no type link to the enum entries, so
 * nothing checks that a constant set is used with the matching parameter.
 */
package pl.zallatia.android.wapromobile.entity.parameter

enum class ParameterType(val value: Int) {

    /**
     * This is the only negative id; all other ids are positive and listed in ascending order, with
     * gaps such as 7, 13 to 15 and 23, so not every number in range has an entry.
     */
    OldScriptVersion(-100),
    RoutePlanHourStart(3),
    RoutePlanHourIncrement(4),
    DetailSaveMode(5),
    DefaultInvoicePlaceFromCustomer(6),
    ViewPurchasePrices(8),
    DiscountHeader(9),
    CashPaymentId(10),
    QuantityDecPlaces(11),
    SaleBelowStock(12),
    BlockOrderFromBlockedCustomer(16),
    SaleBelowPurchasePrice(17),
    ChangePriceFromPriceList(18),
    ChangePriceByHand(19),
    ChangeDiscountByHand(20),
    UserLogin(21),
    MileageCounter(22),
    FiscalPrinterTaxRates(24),
    AutoBackupMode(25),
    BackupEveryDocument(26),
    BackupDestination(27),
    RouteControlDisabled(28),
    BarcodePrefix(29),
    BarcodeSuffix(30),
    DocumentDetailSortMode(31),
    AutoOrderReservation(33),
    ShowOnStockByDefault(34),
    ProductUnitsSortMode(36),
    CreateNewDocumentFromBrowser(37),
    AutoFilterByTextMinLength(38),
    DisableVisualCustomDraw(39),
    ProductsSortMode(40),
    CustomerColor(41),
    MultiLevelProductCategories(42),
    CanAcceptOrderDocumentWithoutDetails(43),
    ShowAttributeValueInOrderSumaryDocument(44),
    AuditOfPayments(47),
    MinimalMarkupOnRequest(49),
    MinimalMarkupOnSale(50),
    MaximumDocumentPositionDiscountOffset(51),
    MaximumCounterPartyDiscountOffset(52),
    RequestCustomerGeolocation(53),
    RequestVisitGeolocation(54),
    AutomaticGeolocationInterval(55),
    TradeDocumentDetailView(56),
    OrderAndWarehouseDocumentDetailView(57),
    ShowDiscountViewOnDocumentDetail(58),
    ShowPriceViewOnDocumentDetail(59),
    SkipToPostionStep(60),
    CanAddAndEditProduct(61),
    CanRevertDataBase(62),
    CanRealizeReplicatedWarehouseDocumentToTrade(63),
    CanRealizeReplicatedOrderDocumentToTrade(64),
    CanAddPhotoFromGaleryToSurvey(66),
    CanUseCurrency(68),
    SetPWDocAsPostponed(69),
    DayReport_ON_OFF(73),
    ShowStockOnPositions_ON_OFF(74),
    ChangeDiscountInPositionDetails_ON_OFF(75),
    ChangePriceListInPositionDetails_ON_OFF(76),
    ShowPayerBills_ON_OFF(77),
    MoveOrderDate(78),
    ModeWorkAPK(79),
    AutoreplicationMode(80),
    AutoreplicationcIntervalMinutes(81),
    SetPZDocAsPostponed(84),
    CanRealizeReplicatedOrderDocumentToWarehouse(85),
    DocCreationDateChange(86),
    CanCreateWZbeforVerification(87),
    OrdersInCurrency(88),
    AddProductBelowStock(89),
    RegonCustomerIntegration(91),
    ProductNameLength(92),
    TradeDocumentVerifiedOffer(93),
    PrintDBONumber(94),
    SetMWDocAsPostponed(95),
    CashLimitDocs(96),
    CropQrTo20(97),
    ApplyCustomerRemarksToDocument(98),
    CanChangeUnitWhileWerify(99),
    AllowPaymentFormOnOrderDocument(102),
    EnableLocations(105),
    CustomerContactNeeded(107),
    DEBarcodePerDayHandl(108),
    DEBarcodePerDayMagInw(109),
    DEContactPerDayHandl(110),
    DEContactPerDayMag(111),
    EnablePayments(112),
    SetDefaultCategory(113),
    RequireDeliveryAddress(114),
    CustomerVisibility(115),
    Bundling(116),
    DepositSale(117),
    DeleteDocDetailsREM(118),
    HideStocksOnREM(119),
    SettlementOfPackagings(120),
    AcceptOffer(121),
    FilterSelectedOff(122),
    RecountVAT(123),
    LastCustomerPrice(124),
    ControlDayReport(125),
    SendToKsef(126),
    DefaultDocDate(127);

    /**
     * Values here start at 1, so 0 is not one of the listed options.
     */
    object Parameter80 {
        const val NO = 1
        const val YES = 2
        const val YES_BY_APK = 3
    }

    object DocCreationDateChangeValues {
        const val ENABLED = 1
        const val DISABLED_ALL = 2
        const val DISABLED_UP = 3
        const val DISABLED_DOWN = 4
    }

    /**
     * MWDocAsPostponed and PZDocAsPostponed carry identical numbers, but they are separate
     * objects, so changing one leaves the other as it is.
     */
    object MWDocAsPostponed {
        const val NO = 1
        const val YES = 2
        const val NO_BY_APK = 3
    }

    object PZDocAsPostponed {
        const val NO = 1
        const val YES = 2
        const val NO_BY_APK = 3
    }

    object DayReport {
        const val NO = 1
        const val NO_OFF_PLAN = 2
        const val YES = 3
        const val YES_OFF_PLAN = 4
    }

    /**
     * Unlike the other value sets this one starts at 0, so 0 means NO here while it is unlisted in
     * the others.
     */
    object ShowPayerBills {
        const val NO = 0
        const val ONLY_WITH_PAYER = 1
        const val YES = 2
    }

    /**
     * Uses the same numbers as SettlementOfPackagingsParam below: 1, 2 and 3 for ALWAYS,
     * USER_DECIDES and NEVER.
     */
    object SendToKsefParam {
        const val ALWAYS = 1
        const val USER_DECIDES = 2
        const val NEVER = 3
    }

    object SettlementOfPackagingsParam {
        const val ALWAYS  = 1
        const val USER_DECIDES= 2
        const val NEVER  = 3
    }

    companion object {
        @JvmStatic
        fun getParameterType(value: Int): ParameterType? {
            // values() returns a fresh array on each call and find scans it in order, returning
            // the first match or null; every id above is unique, so at most one entry can match.
            // For example 105 gives EnableLocations and 7 gives null.
            return values().find { it.value == value }
        }
    }

}
