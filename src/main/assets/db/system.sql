-- System rows of every database (demo or not): script version, the "never synchronised" SynchInfo row, the replicated tables.
INSERT INTO dbo_Version (VersionId, VersionName) VALUES (1, 'Wersja 9.10.4');
GO
INSERT INTO SynchInfo (SynchInfoId, LastSynchDateBegin, LastSynchDateEnd, LastUploadBytes, LastDownloadBytes, SynchResult, IsAuto) VALUES (1, '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, 0, 0, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (1, 'dbo_SessionLog', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 1);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (2, 'dbo_User', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (3, 'dbo_Parameter', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (4, 'dbo_AccessDefinition', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (5, 'dbo_UserDevice', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (6, 'dbo_UserPool', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (7, 'dbo_Company', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (8, 'dbo_Till', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (9, 'dbo_Currency', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (10, 'dbo_ResourceAssignment', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (11, 'dbo_PaymentForm', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (12, 'dbo_UserCustomer', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (13, 'dbo_CountryRegion', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (14, 'dbo_Customer', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (15, 'dbo_CustomerContact', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (16, 'dbo_DeliveryAddress', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (17, 'dbo_CustomerVatGroup', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (18, 'dbo_CustomerBankAccount', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (19, 'dbo_CustomerClassification', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (20, 'dbo_CustomerGroup', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (21, 'dbo_CustomerGroupPrice', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (22, 'dbo_Warehouse', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (23, 'dbo_Tax', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (24, 'dbo_IndividualPrice', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (25, 'dbo_Product', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (26, 'dbo_ProductWarehouse', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (27, 'dbo_ProductUnit', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (28, 'dbo_ProductPrice', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (29, 'dbo_Price', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (30, 'dbo_Unit', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (31, 'dbo_ProductCategory', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (32, 'dbo_ProductCategoryTree', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (33, 'dbo_ProductAssignment', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (34, 'dbo_Barcode', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (35, 'dbo_PriceHistory', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (36, 'dbo_FlatLocation', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (37, 'dbo_Location', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (38, 'dbo_LocationTree', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (39, 'dbo_LocationUnit', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (40, 'dbo_LocationChangeLog', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (41, 'dbo_DocStatusExt', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (42, 'dbo_DocRemarks', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (43, 'dbo_DocNumeration', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (44, 'dbo_DocNumerationDef', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (45, 'dbo_DeliveryForm', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (46, 'dbo_ShippingCompany', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (47, 'dbo_Document', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (48, 'dbo_DocumentDetail', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (49, 'dbo_DocumentTax', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (50, 'dbo_DocumentError', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (51, 'dbo_DocOrderProducer', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (52, 'dbo_DocOrderProducerDetail', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (53, 'dbo_DocOrderProducer_Order', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (54, 'dbo_WarehouseDocDetail', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (55, 'dbo_Bill', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (56, 'dbo_FinancialDocument', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (57, 'dbo_FinancialDocDetail', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (58, 'dbo_Payment', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (59, 'dbo_Ksef', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (60, 'dbo_QRCodeKSeF', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (61, 'dbo_RouteKind', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (62, 'dbo_Route', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (63, 'dbo_RouteDetail', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (64, 'dbo_DayReport', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (65, 'dbo_GeolocationLog', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 1);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (66, 'dbo_Attribute', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (67, 'dbo_AttributeDetail', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (68, 'dbo_AttributeValue', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (69, 'dbo_AttributeValueBinary', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 1, 'Value', 'FileType', 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (70, 'dbo_AttributeValueBinaryCollection', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (71, 'dbo_AttributeValueBinarySignature', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 1, 'Value', 'FileType', 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (72, 'dbo_Signature', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (73, 'dbo_SignatureAssignment', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (74, 'dbo_SignatureUser', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (75, 'dbo_Target', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (76, 'dbo_TargetTemplate', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (77, 'dbo_TargetProfile', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (78, 'dbo_TargetAlgorithm', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (79, 'dbo_AIRemarks', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (80, 'dbo_AIRemarksParam', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (81, 'dbo_AIServiceDictionary', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (82, 'dbo_Survey', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (83, 'dbo_SurveyQuestion', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (84, 'dbo_SurveyAnswer', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (85, 'dbo_SurveyResult', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (86, 'dbo_SurveyResultDetail', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (87, 'dbo_Report', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (88, 'dbo_ReportValues', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 0, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (89, 'dbo_ReportRequest', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
INSERT INTO SynchTable (SynchTableId, Name, LastSynchDate, LastSynchDateWithoutMultimedia, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn, IsUploadEnable, IsDownloadEnable, ClearAfterUpload) VALUES (90, 'dbo_UserMessage', '1970-01-01 00:00:00.000', '1970-01-01 00:00:00.000', 0, NULL, NULL, 1, 1, 0);
GO
