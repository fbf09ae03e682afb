-- DRAFT schema for wapromobile.sqlite, generated from the analysis in schema.md.
-- Statements are separated by lines containing only GO (split on ^\s*GO\s*$ and run one by one:
-- ZallaTia.SQLite3.SQLite3.execSql() prepares a single statement per call).
-- Types: INTEGER, REAL (all money/quantity/rate columns - REAL affinity is required), TEXT,
--        DATETIME (values stored as TEXT 'yyyy-MM-dd HH:mm:ss.SSS'), BIT (0/1), BLOB.
-- Column order is NOT guaranteed to match the replication server (protocol is positional).
-- Not included: Synch triggers (names must match 'T%_Synch%'), SynchTable rows, seed data.
CREATE TABLE SynchInfo (
  SynchInfoId INTEGER PRIMARY KEY AUTOINCREMENT,
  LastSynchDateBegin DATETIME,
  LastSynchDateEnd DATETIME,
  LastUploadBytes INTEGER,
  LastDownloadBytes INTEGER,
  SynchResult INTEGER,
  IsAuto INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE SynchTable (
  SynchTableId INTEGER PRIMARY KEY,
  Name TEXT NOT NULL,
  LastSynchDate DATETIME,
  LastSynchDateWithoutMultimedia DATETIME,
  ContainMultimedia BIT NOT NULL DEFAULT 0,
  MultimediaColumn TEXT,
  MultimediaExtensionColumn TEXT,
  IsUploadEnable BIT NOT NULL DEFAULT 0,
  IsDownloadEnable BIT NOT NULL DEFAULT 1,
  ClearAfterUpload BIT NOT NULL DEFAULT 0
);
GO
CREATE TABLE SynchDeleteLog (
  SynchDeleteLogId INTEGER PRIMARY KEY,
  SynchTableId INTEGER NOT NULL,
  KeyValues TEXT,
  FieldValues TEXT
);
GO
CREATE TABLE dbo_Version (
  VersionId INTEGER PRIMARY KEY,
  VersionName TEXT
);
GO
CREATE TABLE dbo_SessionLog (
  SessionLogId TEXT PRIMARY KEY,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_User (
  UserId INTEGER PRIMARY KEY,
  Name TEXT,
  Login TEXT,
  Password TEXT,
  IsAdmin BIT,
  SystemId TEXT,
  GlobalAutoincrement INTEGER,
  ReportWarehouseId INTEGER,
  ITextLicences INTEGER,
  CompanyId INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_Parameter (
  ParameterId INTEGER PRIMARY KEY,
  ParameterValue TEXT,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_AccessDefinition (
  AppRightId INTEGER NOT NULL,
  RightLevel INTEGER NOT NULL,
  "Range" INTEGER NOT NULL,
  Allow INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0,
  PRIMARY KEY (AppRightId, RightLevel, "Range")
);
GO
CREATE TABLE dbo_UserDevice (
  UserDeviceId INTEGER PRIMARY KEY,
  UserId INTEGER,
  DeviceId TEXT,
  ProdName TEXT,
  ModelName TEXT,
  Active TEXT,
  ReplDate TEXT,
  IsHidden INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_UserPool (
  UserId INTEGER NOT NULL,
  Type INTEGER NOT NULL,
  FromDate DATETIME NOT NULL,
  NextValue INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0,
  PRIMARY KEY (UserId, Type, FromDate)
);
GO
CREATE TABLE dbo_Company (
  CompanyId INTEGER PRIMARY KEY,
  Name TEXT,
  FullName TEXT,
  Nip TEXT,
  Regon TEXT,
  PostalCode TEXT,
  City TEXT,
  Street TEXT,
  LocumNumber TEXT,
  Remarks TEXT,
  BankName TEXT,
  AccountNumber TEXT,
  DefaultTillId INTEGER,
  PrintHeader TEXT,
  PrintFooter TEXT,
  BdoNumber TEXT,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_Till (
  TillId INTEGER PRIMARY KEY,
  Name TEXT,
  Symbol TEXT,
  CompanyId INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_Currency (
  CurrencyId INTEGER PRIMARY KEY,
  Symbol TEXT,
  Rate REAL,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_ResourceAssignment (
  AppCardId INTEGER NOT NULL,
  SourceId INTEGER NOT NULL,
  ReadOnly INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0,
  PRIMARY KEY (AppCardId, SourceId)
);
GO
CREATE TABLE dbo_PaymentForm (
  PaymentFormId INTEGER PRIMARY KEY,
  Name TEXT,
  TermReceivables INTEGER,
  TermLiabilities INTEGER,
  Active INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_UserCustomer (
  UserId INTEGER NOT NULL,
  CustomerId INTEGER NOT NULL,
  IsHided INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0,
  PRIMARY KEY (UserId, CustomerId)
);
GO
CREATE TABLE dbo_CountryRegion (
  RegionId INTEGER PRIMARY KEY,
  Name TEXT,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_Customer (
  CustomerId INTEGER PRIMARY KEY,
  PayerId INTEGER,
  CustomerStatus INTEGER,
  GroupId INTEGER,
  CountryCode TEXT,
  ViesCheckDate TEXT,
  ViesStatus INTEGER,
  GusStatus INTEGER,
  GusAction TEXT,
  GusCheckDate TEXT,
  GusDateBegin TEXT,
  GusDateEnd TEXT,
  ClassificationId INTEGER,
  Name TEXT,
  FullName TEXT,
  DistinguishFeature TEXT,
  NIP TEXT,
  NIPL TEXT,
  REGON TEXT,
  Recipient BIT,
  Supplier BIT,
  TaxPayer INTEGER,
  PersDataAgreement BIT,
  RegionId INTEGER,
  PostalCode TEXT,
  City TEXT,
  Street TEXT,
  LocumNumber TEXT,
  Homepage TEXT,
  Email TEXT,
  TradeCredit REAL,
  DaysDelay INTEGER,
  SaleLock INTEGER,
  DefDiscount REAL,
  DefPaymentForm INTEGER,
  TermReceivables INTEGER,
  TermLiabilities INTEGER,
  ShowWarning BIT,
  Warning TEXT,
  Remarks TEXT,
  UserId INTEGER,
  WarehouseLock BIT NOT NULL DEFAULT 0,
  RouteKindId INTEGER,
  PESEL TEXT,
  DeleteProposal INTEGER NOT NULL DEFAULT 0,
  Latitude REAL,
  Longitude REAL,
  SystemId TEXT,
  InPromotion BIT,
  PhoneNumber TEXT,
  DateSendKSeF DATETIME,
  DateReceiveKSeF DATETIME,
  StopSendingNotifications BIT,
  CollectivePayments BIT,
  Internal BIT,
  CostCustomer BIT,
  SugarTaxPayer BIT,
  ProducerGPSR BIT,
  ImporterGPSR BIT,
  SplitPayment INTEGER,
  ExciseData INTEGER,
  EmailKsef INTEGER,
  IdCustomerJst INTEGER,
  IsVatGroup INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_CustomerContact (
  ContactId INTEGER PRIMARY KEY,
  CustomerId INTEGER,
  IsDefault BIT,
  Position TEXT,
  FirstName TEXT,
  LastName TEXT,
  PhoneNo TEXT,
  CellPhoneNo TEXT,
  Fax TEXT,
  Email TEXT,
  Remarks TEXT,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_DeliveryAddress (
  DeliveryAddressId INTEGER PRIMARY KEY,
  CustomerId INTEGER,
  IsDefault INTEGER,
  FirstName TEXT,
  LastName TEXT,
  FirmName TEXT,
  PhoneNo TEXT,
  Street TEXT,
  LocumNumber TEXT,
  PostalCode TEXT,
  City TEXT,
  CountryCode TEXT,
  Email TEXT,
  Remarks TEXT,
  RODOanonimized INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_CustomerVatGroup (
  CustomerGroupAssignmentId INTEGER PRIMARY KEY,
  CustomerId INTEGER,
  Type TEXT,
  CustomerGroupId INTEGER,
  DateFrom DATETIME,
  DateTo DATETIME,
  Role INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_CustomerBankAccount (
  AccountId INTEGER PRIMARY KEY,
  CustomerId INTEGER,
  BankName TEXT,
  BankNumber TEXT,
  AccountNumber TEXT,
  IsDefault BIT,
  Description TEXT,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_CustomerClassification (
  ClassificationId INTEGER PRIMARY KEY,
  Name TEXT,
  Description TEXT,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_CustomerGroup (
  GroupId INTEGER PRIMARY KEY,
  Name TEXT,
  PriceId INTEGER,
  Discount REAL,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_CustomerGroupPrice (
  GroupId INTEGER NOT NULL,
  CategoryId INTEGER NOT NULL,
  PriceId INTEGER,
  Discount REAL,
  SynchState INTEGER NOT NULL DEFAULT 0,
  PRIMARY KEY (GroupId, CategoryId)
);
GO
CREATE TABLE dbo_Warehouse (
  WarehouseId INTEGER PRIMARY KEY,
  Name TEXT,
  Symbol TEXT,
  SynchronizeSymbol TEXT,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_Tax (
  TaxId INTEGER PRIMARY KEY,
  VatCodeId TEXT,
  Name TEXT,
  Rate REAL,
  Active INTEGER,
  Sort INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_IndividualPrice (
  SourceType INTEGER NOT NULL,
  SourceId INTEGER NOT NULL,
  ProductUniqueId INTEGER NOT NULL,
  PriceMode INTEGER,
  PriceId INTEGER,
  Discount REAL,
  NetPrice REAL,
  GrossPrice REAL,
  SynchState INTEGER NOT NULL DEFAULT 0,
  PRIMARY KEY (SourceType, SourceId, ProductUniqueId)
);
GO
CREATE TABLE dbo_Product (
  ProductId INTEGER PRIMARY KEY,
  CategoryId INTEGER,
  CategoryTreeId INTEGER,
  TaxSale TEXT,
  TaxSaleValue REAL,
  TaxPurchase TEXT,
  TaxPurchaseValue REAL,
  ProductType INTEGER,
  Name TEXT,
  Name2 TEXT,
  OriginalName TEXT,
  CatalogIndex TEXT,
  TradeIndex TEXT,
  SWWKU TEXT,
  PKWIU TEXT,
  Localisation TEXT,
  StockChange BIT,
  Discountable BIT,
  PromoDateBeg DATETIME,
  PromoDateEnd DATETIME,
  PromoNetPrice REAL,
  PromoGrossPrice REAL,
  PromoPriceDiscountable BIT,
  Warning TEXT,
  ShowWarning BIT,
  Description TEXT,
  Remarks TEXT,
  WarehouseLock BIT NOT NULL DEFAULT 0,
  BarCode TEXT NOT NULL ON CONFLICT REPLACE DEFAULT '',
  PromoDiscountPercent REAL,
  FullName TEXT,
  IndexProducer TEXT,
  CN_Code TEXT,
  Country TEXT,
  Producer TEXT,
  PLU INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_ProductWarehouse (
  ProductUniqueId INTEGER PRIMARY KEY,
  ProductId INTEGER NOT NULL,
  WarehouseId INTEGER NOT NULL,
  UnitId INTEGER,
  SaleUnitId INTEGER,
  PurchaseUnitId INTEGER,
  DefaultPriceId INTEGER,
  LocalStock REAL,
  LocalReserved REAL,
  Stock REAL,
  Reserved REAL,
  StockMinimum REAL,
  StockMaximum REAL,
  PurchaseNetPrice REAL,
  PurchaseGrossPrice REAL,
  MinMarkUp REAL,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_ProductUnit (
  ProductUniqueId INTEGER NOT NULL,
  UnitId INTEGER NOT NULL,
  ConversionRate REAL,
  Divisible BIT,
  SynchState INTEGER NOT NULL DEFAULT 0,
  PRIMARY KEY (ProductUniqueId, UnitId)
);
GO
CREATE TABLE dbo_ProductPrice (
  ProductUniqueId INTEGER NOT NULL,
  PriceId INTEGER NOT NULL,
  NetPrice REAL,
  GrossPrice REAL,
  SynchState INTEGER NOT NULL DEFAULT 0,
  PRIMARY KEY (ProductUniqueId, PriceId)
);
GO
CREATE TABLE dbo_Price (
  PriceId INTEGER PRIMARY KEY,
  Name TEXT,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_Unit (
  UnitId INTEGER PRIMARY KEY,
  Name TEXT,
  Divisible BIT,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_ProductCategory (
  CategoryId INTEGER PRIMARY KEY,
  Name TEXT,
  WarehouseId INTEGER,
  IsDefault BIT,
  CatalogMask TEXT,
  TradeMask TEXT,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_ProductCategoryTree (
  CategoryId INTEGER PRIMARY KEY,
  Name TEXT,
  ParentCategoryId INTEGER,
  WarehouseId INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_ProductAssignment (
  ProductAssignmentId INTEGER PRIMARY KEY,
  ProductId INTEGER,
  ProductAssignedId INTEGER,
  Amount REAL,
  MinAmount REAL,
  Unit TEXT,
  UnitId INTEGER,
  AmountAssignment REAL,
  ConversionRate REAL,
  Rounding BIT,
  Type TEXT,
  AssOrder INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_Barcode (
  BarcodeId INTEGER PRIMARY KEY,
  WarId INTEGER,
  BarCode TEXT,
  ProductId INTEGER,
  UnitId INTEGER,
  DefQuantity REAL,
  Description TEXT,
  IsDeletedByMobUser INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_PriceHistory (
  PriceHistoryId INTEGER PRIMARY KEY,
  DocumentId INTEGER,
  ProductId INTEGER,
  Price REAL,
  Date DATETIME,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_FlatLocation (
  FlatLocationId INTEGER PRIMARY KEY,
  WarehouseId INTEGER,
  Name TEXT,
  Description TEXT,
  Number INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_Location (
  LocationId INTEGER PRIMARY KEY,
  CompanyId INTEGER,
  WarehouseId INTEGER,
  Description TEXT,
  Name TEXT,
  LocationTypeId INTEGER,
  Capacity INTEGER,
  OccupiedSpace INTEGER,
  DimensionLength INTEGER,
  DimensionWidth INTEGER,
  DimensionHeight INTEGER,
  WeightLimit INTEGER,
  IsActive INTEGER,
  PlaceAddressGuid TEXT,
  FullPath TEXT,
  FullPathNames TEXT,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_LocationTree (
  LocationId INTEGER PRIMARY KEY,
  CompanyId INTEGER,
  WarehouseId INTEGER,
  ParentLocationId INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_LocationUnit (
  LocationUnitId INTEGER PRIMARY KEY,
  LocationId INTEGER,
  UnitId INTEGER,
  ProductId INTEGER,
  OccupiedSpace INTEGER,
  DimensionLength INTEGER,
  DimensionWidth INTEGER,
  DimensionHeight INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_LocationChangeLog (
  LocationChangeLogId INTEGER PRIMARY KEY,
  ProductId INTEGER,
  LocationId INTEGER,
  UserId INTEGER,
  OperationType INTEGER,
  CreationDate DATETIME,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_DocStatusExt (
  DocStatusExtId INTEGER PRIMARY KEY,
  Name TEXT,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_DocRemarks (
  DocRemarksId INTEGER PRIMARY KEY,
  LevelId INTEGER,
  SourceId INTEGER,
  DocTypeId INTEGER,
  Remarks TEXT,
  IsDefault INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_DocNumeration (
  UserId INTEGER NOT NULL,
  DocumentCategory INTEGER NOT NULL,
  DocumentType INTEGER NOT NULL,
  ResourceId INTEGER NOT NULL,
  Period TEXT NOT NULL,
  NextValue INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0,
  PRIMARY KEY (UserId, DocumentCategory, DocumentType, ResourceId, Period)
);
GO
CREATE TABLE dbo_DocNumerationDef (
  DocumentCategory INTEGER NOT NULL,
  DocumentType INTEGER NOT NULL,
  ResourceId INTEGER NOT NULL,
  Periodicity INTEGER,
  ResourceDependency INTEGER,
  NumerationMode INTEGER,
  NumberTemplate TEXT,
  SynchState INTEGER NOT NULL DEFAULT 0,
  PRIMARY KEY (DocumentCategory, DocumentType, ResourceId)
);
GO
CREATE TABLE dbo_DeliveryForm (
  DeliveryFormId INTEGER PRIMARY KEY,
  CompanyId INTEGER,
  Name TEXT,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_ShippingCompany (
  ShippingCompanyId INTEGER PRIMARY KEY,
  Name TEXT,
  UrlTracking TEXT,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_Document (
  DocumentId INTEGER PRIMARY KEY,
  Type INTEGER,
  SubType INTEGER,
  Status INTEGER,
  WarehouseId INTEGER,
  CustomerId INTEGER,
  PayerId INTEGER,
  UserId INTEGER,
  Number TEXT,
  IssueDate DATETIME,
  SellDate DATETIME,
  IssuePlace TEXT,
  CreateDate DATETIME,
  CompletionDate DATETIME,
  PriceForm INTEGER,
  AutoReservation INTEGER,
  Priority INTEGER,
  PaymentFormId INTEGER,
  PaymentTerm INTEGER,
  PaymentDate DATETIME,
  SourceDocId INTEGER,
  SourceDocNumber TEXT,
  SourceDocDate DATETIME,
  Discount REAL,
  DiscountMode INTEGER,
  DiscountWorthNet REAL,
  DiscountWorthGross REAL,
  WorthNet REAL,
  WorthGross REAL,
  WorthPayments REAL,
  Paid INTEGER,
  Remarks TEXT DEFAULT '',
  ContactId INTEGER,
  RemoteDelFlag INTEGER,
  PrintCount INTEGER,
  DocStatusExtId INTEGER,
  DocStatusExtRemarks TEXT,
  NumberValue INTEGER,
  TargetWarehouseId INTEGER,
  PrevDocumentId INTEGER,
  Version INTEGER,
  CurrencyWorthNet REAL,
  CurrencyWorthGross REAL,
  CurrencyWorthPayments REAL,
  CurrencySymbol TEXT,
  CurrencyConverter REAL,
  KsefId TEXT,
  KsefRequestDate DATETIME,
  TechRemarks TEXT,
  ChildDocId INTEGER,
  ChildDocNumber TEXT,
  DeliveryAddressId INTEGER,
  DeliveryNumber TEXT,
  ShippingCompanyId INTEGER,
  AttributeValueBinarySignatureCustomerId INTEGER,
  AttributeValueBinarySignatureUserId INTEGER,
  CreatorUserId INTEGER,
  RouteId INTEGER,
  DeliveryFormId INTEGER,
  DocumentDirection TEXT,
  VerificationDate DATETIME,
  CreateRO BIT,
  SendToKsef INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_DocumentDetail (
  DocumentDetailId INTEGER PRIMARY KEY,
  TradeDocumentId INTEGER,
  WarehouseDocumentId INTEGER,
  OrderDocumentId INTEGER,
  DocumentPos INTEGER,
  ProductUniqueId INTEGER,
  WarehouseId INTEGER,
  ProductType INTEGER,
  StockChange BIT,
  TaxCode TEXT,
  TaxValue REAL,
  NetPrice REAL,
  GrossPrice REAL,
  Discount REAL,
  DiscountTotal REAL,
  NetPriceDiscount REAL,
  GrossPriceDiscount REAL,
  BaseQuantity REAL,
  Quantity REAL,
  Reserved REAL,
  UnitId INTEGER,
  ConversionRate REAL,
  WorthNet REAL,
  WorthGross REAL,
  Remarks TEXT,
  PriceType INTEGER,
  CurrencyPriceNet REAL,
  CurrencyPriceGross REAL,
  CurrencyWorthNet REAL,
  CurrencyWorthGross REAL,
  Realised REAL,
  SerialNum TEXT,
  ExpDate DATETIME,
  PriceTag TEXT,
  DetailType TEXT,
  PackagingIn REAL,
  PackagingOut REAL,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_DocumentTax (
  DocumentId INTEGER NOT NULL,
  TaxCode TEXT NOT NULL,
  TaxValue REAL,
  WorthNet REAL,
  WorthTax REAL,
  WorthGross REAL,
  IsDeposit BIT,
  WorthNetDeposit REAL,
  WorthGrossDeposit REAL,
  SynchState INTEGER NOT NULL DEFAULT 0,
  PRIMARY KEY (DocumentId, TaxCode)
);
GO
CREATE TABLE dbo_DocumentError (
  DocumentId INTEGER,
  Type INTEGER,
  DocumentDetailId INTEGER,
  ErrorTypeId INTEGER,
  Name TEXT,
  Description TEXT,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_DocOrderProducer (
  DocumentId INTEGER PRIMARY KEY,
  NumOrderProd TEXT,
  CustomerId INTEGER,
  OrderDate DATETIME,
  PaymentFormId INTEGER,
  PaymentTerm INTEGER,
  Status INTEGER,
  Remarks TEXT,
  TechRemarks TEXT,
  AlertPointer INTEGER,
  WarehouseId INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_DocOrderProducerDetail (
  DocumentDetailId INTEGER PRIMARY KEY,
  DocumentId INTEGER,
  ProductUniqueId INTEGER,
  Quantity REAL,
  UnitId INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_DocOrderProducer_Order (
  DocOrderProducerId INTEGER NOT NULL,
  OrderId INTEGER NOT NULL,
  SynchState INTEGER NOT NULL DEFAULT 0,
  PRIMARY KEY (DocOrderProducerId, OrderId)
);
GO
CREATE TABLE dbo_WarehouseDocDetail (
  WarehouseDocDetailId INTEGER PRIMARY KEY,
  ProductUniqueId INTEGER,
  CustomerId INTEGER,
  TradeOperationId INTEGER,
  IssueDate DATETIME,
  NetPrice REAL,
  GrossPrice REAL,
  Discount REAL,
  UnitId INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_Bill (
  BillId INTEGER PRIMARY KEY,
  Type INTEGER,
  PayerId INTEGER,
  CustomerId INTEGER,
  DocumentId INTEGER,
  Number TEXT,
  IssueDate DATETIME,
  CreateDate DATETIME,
  PaymentDate DATETIME,
  WorthGross REAL,
  WorthPayments REAL,
  Paid BIT,
  UserId INTEGER,
  CurrencyWorthGross REAL,
  CurrencyWorthPayments REAL,
  CurrencySymbol TEXT,
  CurrencyConverter REAL,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_FinancialDocument (
  FinDocId INTEGER PRIMARY KEY,
  Type INTEGER,
  Status INTEGER,
  CustomerId INTEGER,
  PayerId INTEGER,
  UserId INTEGER,
  TillId INTEGER,
  Number TEXT,
  IssueDate DATETIME,
  CreateDate DATETIME,
  Amount REAL,
  Remarks TEXT,
  RemoteDelFlag INTEGER,
  PrintCount INTEGER,
  NumberValue INTEGER,
  CurrencyAmount REAL,
  CurrencySymbol TEXT,
  CurrencyConverter REAL,
  AttributeValueBinarySignatureCustomerId INTEGER,
  AttributeValueBinarySignatureUserId INTEGER,
  RouteId INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_FinancialDocDetail (
  FinDocDetailId INTEGER PRIMARY KEY,
  FinDocId INTEGER,
  BillId INTEGER,
  DocumentId INTEGER,
  Amount REAL,
  CurrencyAmount REAL,
  CurrencySymbol TEXT,
  CurrencyConverter REAL,
  CurrencyId INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_Payment (
  PaymentId INTEGER PRIMARY KEY,
  DocumentId INTEGER,
  DocumentNumber TEXT,
  Amount INTEGER,
  CurrencySymbol TEXT,
  Status INTEGER,
  PaymentDate DATETIME,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_Ksef (
  KsefId TEXT PRIMARY KEY,
  DocumentId INTEGER,
  RequestDate DATETIME,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_QRCodeKSeF (
  QRCodeId INTEGER PRIMARY KEY,
  DocumentId INTEGER,
  Link TEXT,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_RouteKind (
  RouteKindId INTEGER PRIMARY KEY,
  RouteKindItr TEXT,
  RouteName TEXT,
  RouteNameButton TEXT,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_Route (
  RouteId INTEGER PRIMARY KEY,
  UserId INTEGER,
  RouteDate DATETIME,
  Approved BIT,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_RouteDetail (
  RouteId INTEGER NOT NULL,
  CustomerId INTEGER NOT NULL,
  HourPlan DATETIME,
  HourBeg DATETIME,
  HourEnd DATETIME,
  Status INTEGER,
  Annexed BIT,
  Remarks TEXT,
  Mileage INTEGER,
  RouteKindId INTEGER,
  ContactId INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0,
  PRIMARY KEY (RouteId, CustomerId)
);
GO
CREATE TABLE dbo_DayReport (
  DayReportId INTEGER PRIMARY KEY,
  UserId INTEGER,
  ReportDate DATETIME,
  MileageStart INTEGER,
  MileageStop INTEGER,
  CarChanged BIT,
  Closed BIT,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_GeolocationLog (
  GeolocationLogId INTEGER PRIMARY KEY,
  Longitude REAL,
  Latitude REAL,
  EntityElementId INTEGER,
  EntityId INTEGER,
  Date DATETIME,
  UserId INTEGER,
  GeolocationTypeId INTEGER,
  Ratio INTEGER,
  IsManually BIT,
  GeolocationExecutionPointId INTEGER,
  GeolocationStatus INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_Attribute (
  AppCardId INTEGER NOT NULL,
  AttributeId INTEGER NOT NULL,
  AttributeTypeId INTEGER,
  Name TEXT,
  ValueMin TEXT,
  ValueMax TEXT,
  ValueDefault TEXT,
  Required INTEGER,
  Sequence INTEGER,
  IsEditable INTEGER,
  ListValues TEXT,
  Mask TEXT,
  DictId INTEGER,
  DictId2 INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0,
  PRIMARY KEY (AppCardId, AttributeId)
);
GO
CREATE TABLE dbo_AttributeDetail (
  AttributeDetailId INTEGER PRIMARY KEY,
  AttributeId INTEGER,
  DictId INTEGER,
  Name TEXT,
  Sequence INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_AttributeValue (
  AppCardId INTEGER NOT NULL,
  SourceId INTEGER NOT NULL,
  AttributeId INTEGER NOT NULL,
  Value TEXT,
  AttributeValueBinaryId INTEGER,
  CatalogIndex TEXT,
  AttributeValueBinaryCollectionId INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0,
  PRIMARY KEY (AppCardId, SourceId, AttributeId)
);
GO
CREATE TABLE dbo_AttributeValueBinary (
  AttributeValueBinaryId INTEGER PRIMARY KEY,
  Description TEXT,
  FileType TEXT,
  Size INTEGER,
  Name TEXT,
  Thumbnail BLOB,
  CreateDate DATETIME,
  Sequence INTEGER,
  Value BLOB,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_AttributeValueBinaryCollection (
  AttributeValueBinaryCollectionId INTEGER NOT NULL,
  AttributeValueBinaryId INTEGER NOT NULL,
  SynchState INTEGER NOT NULL DEFAULT 0,
  PRIMARY KEY (AttributeValueBinaryCollectionId, AttributeValueBinaryId)
);
GO
CREATE TABLE dbo_AttributeValueBinarySignature (
  AttributeValueBinarySignatureId INTEGER PRIMARY KEY,
  DocumentId INTEGER,
  IsFinancialDocument INTEGER,
  SignatureAssignmentId INTEGER,
  Sequence INTEGER,
  Name TEXT,
  Description TEXT,
  FileType TEXT,
  Size INTEGER,
  Thumbnail BLOB,
  Value BLOB,
  CreateDate DATETIME,
  LackReason TEXT,
  IsCustomerSignature INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_Signature (
  SignatureId INTEGER PRIMARY KEY,
  Name TEXT,
  IsRequired BIT,
  IsActive BIT,
  DocumentTypeId INTEGER,
  EntityTypeId INTEGER,
  PartyRoleId INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_SignatureAssignment (
  SignatureAssignmentId INTEGER PRIMARY KEY,
  SignatureId INTEGER,
  SignatureEntityTypeId INTEGER,
  SignatureEntityElementId INTEGER,
  DocumentTypeId INTEGER,
  IsVisible INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_SignatureUser (
  UserId INTEGER PRIMARY KEY,
  Name TEXT,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_Target (
  TargetId INTEGER PRIMARY KEY,
  Name TEXT,
  Description TEXT,
  TargetTemplateId INTEGER,
  DateFrom DATETIME,
  DateTo DATETIME,
  TargetValue REAL,
  CurrentValue REAL,
  CurrentValueInPercent REAL,
  TimeInPercent REAL,
  CurrentTimeInPercent REAL,
  TargetStatus INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_TargetTemplate (
  TargetTemplateId INTEGER PRIMARY KEY,
  Name TEXT,
  TargetProfileId INTEGER,
  TargetAlgorithmId INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_TargetProfile (
  TargetProfileId INTEGER PRIMARY KEY,
  Name TEXT,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_TargetAlgorithm (
  TargetAlgorithmId INTEGER PRIMARY KEY,
  Name TEXT,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_AIRemarks (
  AIRemarksId INTEGER PRIMARY KEY,
  RemarksOriginal TEXT,
  RemarksChanged TEXT,
  SourceId INTEGER,
  LangCode TEXT,
  IsTranslated INTEGER,
  AIEntityTypeId INTEGER,
  TokenUsed INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_AIRemarksParam (
  AIRemarksParamId INTEGER PRIMARY KEY,
  Name TEXT,
  IsTranslationActive BIT,
  IsActive BIT,
  SkipEmptyRemarks BIT,
  DocumentTypeId INTEGER,
  AddTask TEXT,
  AddField1 INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_AIServiceDictionary (
  AIServiceDictionaryId INTEGER PRIMARY KEY,
  Name TEXT,
  ApiKey TEXT,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_Survey (
  SurveyId INTEGER PRIMARY KEY,
  Name TEXT,
  ValidFrom DATETIME,
  ValidTo DATETIME,
  SurveyTypeId INTEGER,
  RequiredAfterVisit INTEGER,
  Status INTEGER,
  ModificationDate DATETIME,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_SurveyQuestion (
  SurveyQuestionId INTEGER PRIMARY KEY,
  SurveyId INTEGER,
  Ordinal INTEGER,
  Name TEXT,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_SurveyAnswer (
  SurveyAnswerId INTEGER PRIMARY KEY,
  SurveyQuestionId INTEGER,
  SurveyAnswerTypeId INTEGER,
  Ordinal INTEGER,
  Name TEXT,
  DefaultValue TEXT,
  QuestionYesId INTEGER,
  QuestionNoId INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_SurveyResult (
  SurveyResultId INTEGER PRIMARY KEY,
  SurveyId INTEGER,
  RouteId INTEGER,
  AppCardId INTEGER,
  SourceId INTEGER,
  SurveyDate DATETIME,
  UserId INTEGER,
  ReadyToSendStatus INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_SurveyResultDetail (
  SurveyResultId INTEGER NOT NULL,
  SurveyAnswerId INTEGER NOT NULL,
  Value TEXT,
  SynchState INTEGER NOT NULL DEFAULT 0,
  PRIMARY KEY (SurveyResultId, SurveyAnswerId)
);
GO
CREATE TABLE dbo_Report (
  ReportId INTEGER PRIMARY KEY,
  Name TEXT,
  NameValue1 TEXT,
  NameValue2 TEXT,
  TypeValue1 INTEGER,
  TypeValue2 INTEGER,
  DateFrom DATETIME,
  DateTo DATETIME,
  Status INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_ReportValues (
  ReportId INTEGER,
  ResourceId INTEGER,
  Name TEXT,
  Value1 REAL,
  Value2 REAL,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_ReportRequest (
  UserId INTEGER,
  ReportId INTEGER,
  DateFrom DATETIME,
  DateTo DATETIME,
  Status INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE TABLE dbo_UserMessage (
  MessageId INTEGER PRIMARY KEY,
  MessageDate DATETIME,
  MessageBody TEXT,
  Status INTEGER,
  SynchState INTEGER NOT NULL DEFAULT 0
);
GO
CREATE VIEW Till AS SELECT * FROM dbo_Till;
GO
CREATE VIEW [User] AS SELECT * FROM dbo_User;
GO
