/*
 * Maps numeric entity identifiers to named entity kinds. Negative values are used by the first
 * four constants, Unknown is 0, and the other kinds run from 1 upward. getType turns an identifier
 * back into its constant, and doPersist uses it to name the entity in its log line.
 */
package pl.zallatia.android.wapromobile.entity

/**
 * value is the identifier that getType compares against, not the constant's ordinal.
 */
enum class EntityType(val value: Int) {
    DatabaseInfo(-400), RepositoryQueryParameter(-122), RepositoryQuery(-121),
    RefreshDocument(-120), Unknown(0), Customer(1), Product(2), CustomerClassification(3),
    CustomerGroup(4), CustomerContact(5), CustomerSale(6), PaymentForm(7),
    CountryRegion(8), ProductCategory(9), ProductType(10), CustomerBankAccount(11), Warehouse(12),
    UserMessage(13), User(14), UserPool(15), DocumentList(16), MeasureUnit(17), ProductWarehouse(18),
    ProductUnit(19), Price(20), ProductPrice(21), DocumentType(22), DocumentCreate(23), Document(24),
    Parameter(25), DocNumeration(26), DocNumerationDef(27), IndividualPrice(28), CustomerGroupPrice(29),
    Company(30), DocumentDetail(31), DocumentEdit(32), AccessDefinition(33), DocumentTax(34),
    ResourceAssignment(35), Bill(36), Till(37), RouteKind(38), FinancialDocument(39),
    FinancialDocDetail(40), DocOrderProducer(41), DocOrderProducerDetail(42), Route(43),
    RouteDetail(44), Report(45), ReportValues(46), ReportRequest(47), RouteDetailModification(48),
    Attribute(49), AttributeDetail(50), AttributeValue(51), DayReport(52), Chart(53), Survey(54),
    SurveyResult(55), SurveyResultDetail(56), ProductCategoryTree(57), GeolocationLog(58),
    GPSSupport(59), Unit(60), Tax(61), DocRemarks(62), PriceHistory(63), BinaryAttributeValue(64),
    AttributeValueBinaryCollection(65), Currency(66), Target(67), CustomerAttributes(68), Barcode(69),
    UserCustomer(70), DeliveryAddress(71), ShippingCompany(72), Signature(73), SignatureAssignment(74),
    AttributeValueBinarySignature(75), Location(76), LocationTree(77), LocationUnit(78),
    AIRemarks(79), AIRemarksParam(80), AIServiceDictionary(81), Payment(82), UserDevice(83),
    FlatLocation(84), DeliveryForm(85), ProductAssignment(86), ProductAttributes(87),
    QRCodeKSeF(88), KSeF(89), CustomerVatGroup(90);

    companion object {

        /**
         * Pobiera typ na podstawie otrzymanego identyfikatora
         *
         * @param value identyfikator
         *
         * @return typ
         */
        @JvmStatic
        fun getType(value: Int): EntityType {
            // Unknown is the fallback, so an identifier with no constant, such as 999, gives
            // Unknown instead of null or an exception.
            var type = Unknown
            // The search is linear over all constants in declaration order. For example,
            // getType(24) stops at Document, and getType(-121) stops at RepositoryQuery.
            for (i in 0 until values().size) {
                if (values()[i].value == value) {
                    type = values()[i]
                    // The first constant whose value matches is returned.
                    break
                }
            }
            return type
        }
    }
}
