-- Replication triggers (names T<table>_Synch*, released and restored by ZallaTia.Replication around downloads):
-- a new row becomes SynchState 2, a changed synchronised row 1, a deleted synchronised row is logged in SynchDeleteLog.
CREATE TRIGGER Tdbo_SessionLog_SynchInsert AFTER INSERT ON dbo_SessionLog FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_SessionLog SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_SessionLog_SynchUpdate AFTER UPDATE ON dbo_SessionLog FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_SessionLog SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_SessionLog_SynchDelete AFTER DELETE ON dbo_SessionLog FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.SessionLogId,'') FROM SynchTable WHERE Name = 'dbo_SessionLog'; END;
GO
CREATE TRIGGER Tdbo_UserDevice_SynchInsert AFTER INSERT ON dbo_UserDevice FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_UserDevice SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_UserDevice_SynchUpdate AFTER UPDATE ON dbo_UserDevice FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_UserDevice SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_UserDevice_SynchDelete AFTER DELETE ON dbo_UserDevice FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.UserDeviceId,'') FROM SynchTable WHERE Name = 'dbo_UserDevice'; END;
GO
CREATE TRIGGER Tdbo_UserPool_SynchInsert AFTER INSERT ON dbo_UserPool FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_UserPool SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_UserPool_SynchUpdate AFTER UPDATE ON dbo_UserPool FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_UserPool SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_UserPool_SynchDelete AFTER DELETE ON dbo_UserPool FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.UserId,'') || '|' || ifnull(OLD.Type,'') || '|' || ifnull(OLD.FromDate,'') FROM SynchTable WHERE Name = 'dbo_UserPool'; END;
GO
CREATE TRIGGER Tdbo_UserCustomer_SynchInsert AFTER INSERT ON dbo_UserCustomer FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_UserCustomer SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_UserCustomer_SynchUpdate AFTER UPDATE ON dbo_UserCustomer FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_UserCustomer SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_UserCustomer_SynchDelete AFTER DELETE ON dbo_UserCustomer FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.UserId,'') || '|' || ifnull(OLD.CustomerId,'') FROM SynchTable WHERE Name = 'dbo_UserCustomer'; END;
GO
CREATE TRIGGER Tdbo_Customer_SynchInsert AFTER INSERT ON dbo_Customer FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_Customer SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_Customer_SynchUpdate AFTER UPDATE ON dbo_Customer FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_Customer SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_Customer_SynchDelete AFTER DELETE ON dbo_Customer FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.CustomerId,'') FROM SynchTable WHERE Name = 'dbo_Customer'; END;
GO
CREATE TRIGGER Tdbo_CustomerContact_SynchInsert AFTER INSERT ON dbo_CustomerContact FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_CustomerContact SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_CustomerContact_SynchUpdate AFTER UPDATE ON dbo_CustomerContact FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_CustomerContact SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_CustomerContact_SynchDelete AFTER DELETE ON dbo_CustomerContact FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.ContactId,'') FROM SynchTable WHERE Name = 'dbo_CustomerContact'; END;
GO
CREATE TRIGGER Tdbo_DeliveryAddress_SynchInsert AFTER INSERT ON dbo_DeliveryAddress FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_DeliveryAddress SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_DeliveryAddress_SynchUpdate AFTER UPDATE ON dbo_DeliveryAddress FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_DeliveryAddress SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_DeliveryAddress_SynchDelete AFTER DELETE ON dbo_DeliveryAddress FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.DeliveryAddressId,'') FROM SynchTable WHERE Name = 'dbo_DeliveryAddress'; END;
GO
CREATE TRIGGER Tdbo_CustomerVatGroup_SynchInsert AFTER INSERT ON dbo_CustomerVatGroup FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_CustomerVatGroup SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_CustomerVatGroup_SynchUpdate AFTER UPDATE ON dbo_CustomerVatGroup FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_CustomerVatGroup SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_CustomerVatGroup_SynchDelete AFTER DELETE ON dbo_CustomerVatGroup FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.CustomerGroupAssignmentId,'') FROM SynchTable WHERE Name = 'dbo_CustomerVatGroup'; END;
GO
CREATE TRIGGER Tdbo_CustomerBankAccount_SynchInsert AFTER INSERT ON dbo_CustomerBankAccount FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_CustomerBankAccount SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_CustomerBankAccount_SynchUpdate AFTER UPDATE ON dbo_CustomerBankAccount FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_CustomerBankAccount SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_CustomerBankAccount_SynchDelete AFTER DELETE ON dbo_CustomerBankAccount FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.AccountId,'') FROM SynchTable WHERE Name = 'dbo_CustomerBankAccount'; END;
GO
CREATE TRIGGER Tdbo_IndividualPrice_SynchInsert AFTER INSERT ON dbo_IndividualPrice FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_IndividualPrice SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_IndividualPrice_SynchUpdate AFTER UPDATE ON dbo_IndividualPrice FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_IndividualPrice SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_IndividualPrice_SynchDelete AFTER DELETE ON dbo_IndividualPrice FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.SourceType,'') || '|' || ifnull(OLD.SourceId,'') || '|' || ifnull(OLD.ProductUniqueId,'') FROM SynchTable WHERE Name = 'dbo_IndividualPrice'; END;
GO
CREATE TRIGGER Tdbo_Product_SynchInsert AFTER INSERT ON dbo_Product FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_Product SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_Product_SynchUpdate AFTER UPDATE ON dbo_Product FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_Product SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_Product_SynchDelete AFTER DELETE ON dbo_Product FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.ProductId,'') FROM SynchTable WHERE Name = 'dbo_Product'; END;
GO
CREATE TRIGGER Tdbo_ProductWarehouse_SynchInsert AFTER INSERT ON dbo_ProductWarehouse FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_ProductWarehouse SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_ProductWarehouse_SynchUpdate AFTER UPDATE ON dbo_ProductWarehouse FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_ProductWarehouse SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_ProductWarehouse_SynchDelete AFTER DELETE ON dbo_ProductWarehouse FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.ProductUniqueId,'') FROM SynchTable WHERE Name = 'dbo_ProductWarehouse'; END;
GO
CREATE TRIGGER Tdbo_ProductUnit_SynchInsert AFTER INSERT ON dbo_ProductUnit FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_ProductUnit SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_ProductUnit_SynchUpdate AFTER UPDATE ON dbo_ProductUnit FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_ProductUnit SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_ProductUnit_SynchDelete AFTER DELETE ON dbo_ProductUnit FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.ProductUniqueId,'') || '|' || ifnull(OLD.UnitId,'') FROM SynchTable WHERE Name = 'dbo_ProductUnit'; END;
GO
CREATE TRIGGER Tdbo_ProductPrice_SynchInsert AFTER INSERT ON dbo_ProductPrice FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_ProductPrice SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_ProductPrice_SynchUpdate AFTER UPDATE ON dbo_ProductPrice FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_ProductPrice SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_ProductPrice_SynchDelete AFTER DELETE ON dbo_ProductPrice FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.ProductUniqueId,'') || '|' || ifnull(OLD.PriceId,'') FROM SynchTable WHERE Name = 'dbo_ProductPrice'; END;
GO
CREATE TRIGGER Tdbo_ProductCategory_SynchInsert AFTER INSERT ON dbo_ProductCategory FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_ProductCategory SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_ProductCategory_SynchUpdate AFTER UPDATE ON dbo_ProductCategory FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_ProductCategory SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_ProductCategory_SynchDelete AFTER DELETE ON dbo_ProductCategory FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.CategoryId,'') FROM SynchTable WHERE Name = 'dbo_ProductCategory'; END;
GO
CREATE TRIGGER Tdbo_Barcode_SynchInsert AFTER INSERT ON dbo_Barcode FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_Barcode SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_Barcode_SynchUpdate AFTER UPDATE ON dbo_Barcode FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_Barcode SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_Barcode_SynchDelete AFTER DELETE ON dbo_Barcode FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.BarcodeId,'') FROM SynchTable WHERE Name = 'dbo_Barcode'; END;
GO
CREATE TRIGGER Tdbo_PriceHistory_SynchInsert AFTER INSERT ON dbo_PriceHistory FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_PriceHistory SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_PriceHistory_SynchUpdate AFTER UPDATE ON dbo_PriceHistory FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_PriceHistory SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_PriceHistory_SynchDelete AFTER DELETE ON dbo_PriceHistory FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.PriceHistoryId,'') FROM SynchTable WHERE Name = 'dbo_PriceHistory'; END;
GO
CREATE TRIGGER Tdbo_LocationUnit_SynchInsert AFTER INSERT ON dbo_LocationUnit FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_LocationUnit SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_LocationUnit_SynchUpdate AFTER UPDATE ON dbo_LocationUnit FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_LocationUnit SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_LocationUnit_SynchDelete AFTER DELETE ON dbo_LocationUnit FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.LocationUnitId,'') FROM SynchTable WHERE Name = 'dbo_LocationUnit'; END;
GO
CREATE TRIGGER Tdbo_LocationChangeLog_SynchInsert AFTER INSERT ON dbo_LocationChangeLog FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_LocationChangeLog SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_LocationChangeLog_SynchUpdate AFTER UPDATE ON dbo_LocationChangeLog FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_LocationChangeLog SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_LocationChangeLog_SynchDelete AFTER DELETE ON dbo_LocationChangeLog FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.LocationChangeLogId,'') FROM SynchTable WHERE Name = 'dbo_LocationChangeLog'; END;
GO
CREATE TRIGGER Tdbo_DocNumeration_SynchInsert AFTER INSERT ON dbo_DocNumeration FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_DocNumeration SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_DocNumeration_SynchUpdate AFTER UPDATE ON dbo_DocNumeration FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_DocNumeration SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_DocNumeration_SynchDelete AFTER DELETE ON dbo_DocNumeration FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.UserId,'') || '|' || ifnull(OLD.DocumentCategory,'') || '|' || ifnull(OLD.DocumentType,'') || '|' || ifnull(OLD.ResourceId,'') || '|' || ifnull(OLD.Period,'') FROM SynchTable WHERE Name = 'dbo_DocNumeration'; END;
GO
CREATE TRIGGER Tdbo_Document_SynchInsert AFTER INSERT ON dbo_Document FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_Document SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_Document_SynchUpdate AFTER UPDATE ON dbo_Document FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_Document SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_Document_SynchDelete AFTER DELETE ON dbo_Document FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.DocumentId,'') FROM SynchTable WHERE Name = 'dbo_Document'; END;
GO
CREATE TRIGGER Tdbo_DocumentDetail_SynchInsert AFTER INSERT ON dbo_DocumentDetail FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_DocumentDetail SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_DocumentDetail_SynchUpdate AFTER UPDATE ON dbo_DocumentDetail FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_DocumentDetail SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_DocumentDetail_SynchDelete AFTER DELETE ON dbo_DocumentDetail FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.DocumentDetailId,'') FROM SynchTable WHERE Name = 'dbo_DocumentDetail'; END;
GO
CREATE TRIGGER Tdbo_DocumentTax_SynchInsert AFTER INSERT ON dbo_DocumentTax FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_DocumentTax SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_DocumentTax_SynchUpdate AFTER UPDATE ON dbo_DocumentTax FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_DocumentTax SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_DocumentTax_SynchDelete AFTER DELETE ON dbo_DocumentTax FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.DocumentId,'') || '|' || ifnull(OLD.TaxCode,'') FROM SynchTable WHERE Name = 'dbo_DocumentTax'; END;
GO
CREATE TRIGGER Tdbo_DocumentError_SynchInsert AFTER INSERT ON dbo_DocumentError FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_DocumentError SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_DocumentError_SynchUpdate AFTER UPDATE ON dbo_DocumentError FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_DocumentError SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_DocOrderProducer_SynchInsert AFTER INSERT ON dbo_DocOrderProducer FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_DocOrderProducer SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_DocOrderProducer_SynchUpdate AFTER UPDATE ON dbo_DocOrderProducer FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_DocOrderProducer SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_DocOrderProducer_SynchDelete AFTER DELETE ON dbo_DocOrderProducer FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.DocumentId,'') FROM SynchTable WHERE Name = 'dbo_DocOrderProducer'; END;
GO
CREATE TRIGGER Tdbo_DocOrderProducerDetail_SynchInsert AFTER INSERT ON dbo_DocOrderProducerDetail FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_DocOrderProducerDetail SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_DocOrderProducerDetail_SynchUpdate AFTER UPDATE ON dbo_DocOrderProducerDetail FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_DocOrderProducerDetail SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_DocOrderProducerDetail_SynchDelete AFTER DELETE ON dbo_DocOrderProducerDetail FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.DocumentDetailId,'') FROM SynchTable WHERE Name = 'dbo_DocOrderProducerDetail'; END;
GO
CREATE TRIGGER Tdbo_DocOrderProducer_Order_SynchInsert AFTER INSERT ON dbo_DocOrderProducer_Order FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_DocOrderProducer_Order SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_DocOrderProducer_Order_SynchUpdate AFTER UPDATE ON dbo_DocOrderProducer_Order FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_DocOrderProducer_Order SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_DocOrderProducer_Order_SynchDelete AFTER DELETE ON dbo_DocOrderProducer_Order FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.DocOrderProducerId,'') || '|' || ifnull(OLD.OrderId,'') FROM SynchTable WHERE Name = 'dbo_DocOrderProducer_Order'; END;
GO
CREATE TRIGGER Tdbo_Bill_SynchInsert AFTER INSERT ON dbo_Bill FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_Bill SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_Bill_SynchUpdate AFTER UPDATE ON dbo_Bill FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_Bill SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_Bill_SynchDelete AFTER DELETE ON dbo_Bill FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.BillId,'') FROM SynchTable WHERE Name = 'dbo_Bill'; END;
GO
CREATE TRIGGER Tdbo_FinancialDocument_SynchInsert AFTER INSERT ON dbo_FinancialDocument FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_FinancialDocument SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_FinancialDocument_SynchUpdate AFTER UPDATE ON dbo_FinancialDocument FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_FinancialDocument SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_FinancialDocument_SynchDelete AFTER DELETE ON dbo_FinancialDocument FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.FinDocId,'') FROM SynchTable WHERE Name = 'dbo_FinancialDocument'; END;
GO
CREATE TRIGGER Tdbo_FinancialDocDetail_SynchInsert AFTER INSERT ON dbo_FinancialDocDetail FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_FinancialDocDetail SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_FinancialDocDetail_SynchUpdate AFTER UPDATE ON dbo_FinancialDocDetail FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_FinancialDocDetail SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_FinancialDocDetail_SynchDelete AFTER DELETE ON dbo_FinancialDocDetail FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.FinDocDetailId,'') FROM SynchTable WHERE Name = 'dbo_FinancialDocDetail'; END;
GO
CREATE TRIGGER Tdbo_Payment_SynchInsert AFTER INSERT ON dbo_Payment FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_Payment SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_Payment_SynchUpdate AFTER UPDATE ON dbo_Payment FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_Payment SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_Payment_SynchDelete AFTER DELETE ON dbo_Payment FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.PaymentId,'') FROM SynchTable WHERE Name = 'dbo_Payment'; END;
GO
CREATE TRIGGER Tdbo_Route_SynchInsert AFTER INSERT ON dbo_Route FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_Route SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_Route_SynchUpdate AFTER UPDATE ON dbo_Route FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_Route SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_Route_SynchDelete AFTER DELETE ON dbo_Route FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.RouteId,'') FROM SynchTable WHERE Name = 'dbo_Route'; END;
GO
CREATE TRIGGER Tdbo_RouteDetail_SynchInsert AFTER INSERT ON dbo_RouteDetail FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_RouteDetail SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_RouteDetail_SynchUpdate AFTER UPDATE ON dbo_RouteDetail FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_RouteDetail SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_RouteDetail_SynchDelete AFTER DELETE ON dbo_RouteDetail FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.RouteId,'') || '|' || ifnull(OLD.CustomerId,'') FROM SynchTable WHERE Name = 'dbo_RouteDetail'; END;
GO
CREATE TRIGGER Tdbo_DayReport_SynchInsert AFTER INSERT ON dbo_DayReport FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_DayReport SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_DayReport_SynchUpdate AFTER UPDATE ON dbo_DayReport FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_DayReport SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_DayReport_SynchDelete AFTER DELETE ON dbo_DayReport FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.DayReportId,'') FROM SynchTable WHERE Name = 'dbo_DayReport'; END;
GO
CREATE TRIGGER Tdbo_GeolocationLog_SynchInsert AFTER INSERT ON dbo_GeolocationLog FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_GeolocationLog SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_GeolocationLog_SynchUpdate AFTER UPDATE ON dbo_GeolocationLog FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_GeolocationLog SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_GeolocationLog_SynchDelete AFTER DELETE ON dbo_GeolocationLog FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.GeolocationLogId,'') FROM SynchTable WHERE Name = 'dbo_GeolocationLog'; END;
GO
CREATE TRIGGER Tdbo_AttributeValue_SynchInsert AFTER INSERT ON dbo_AttributeValue FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_AttributeValue SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_AttributeValue_SynchUpdate AFTER UPDATE ON dbo_AttributeValue FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_AttributeValue SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_AttributeValue_SynchDelete AFTER DELETE ON dbo_AttributeValue FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.AppCardId,'') || '|' || ifnull(OLD.SourceId,'') || '|' || ifnull(OLD.AttributeId,'') FROM SynchTable WHERE Name = 'dbo_AttributeValue'; END;
GO
CREATE TRIGGER Tdbo_AttributeValueBinary_SynchInsert AFTER INSERT ON dbo_AttributeValueBinary FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_AttributeValueBinary SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_AttributeValueBinary_SynchUpdate AFTER UPDATE ON dbo_AttributeValueBinary FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_AttributeValueBinary SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_AttributeValueBinary_SynchDelete AFTER DELETE ON dbo_AttributeValueBinary FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.AttributeValueBinaryId,'') FROM SynchTable WHERE Name = 'dbo_AttributeValueBinary'; END;
GO
CREATE TRIGGER Tdbo_AttributeValueBinaryCollection_SynchInsert AFTER INSERT ON dbo_AttributeValueBinaryCollection FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_AttributeValueBinaryCollection SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_AttributeValueBinaryCollection_SynchUpdate AFTER UPDATE ON dbo_AttributeValueBinaryCollection FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_AttributeValueBinaryCollection SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_AttributeValueBinaryCollection_SynchDelete AFTER DELETE ON dbo_AttributeValueBinaryCollection FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.AttributeValueBinaryCollectionId,'') || '|' || ifnull(OLD.AttributeValueBinaryId,'') FROM SynchTable WHERE Name = 'dbo_AttributeValueBinaryCollection'; END;
GO
CREATE TRIGGER Tdbo_AttributeValueBinarySignature_SynchInsert AFTER INSERT ON dbo_AttributeValueBinarySignature FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_AttributeValueBinarySignature SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_AttributeValueBinarySignature_SynchUpdate AFTER UPDATE ON dbo_AttributeValueBinarySignature FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_AttributeValueBinarySignature SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_AttributeValueBinarySignature_SynchDelete AFTER DELETE ON dbo_AttributeValueBinarySignature FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.AttributeValueBinarySignatureId,'') FROM SynchTable WHERE Name = 'dbo_AttributeValueBinarySignature'; END;
GO
CREATE TRIGGER Tdbo_SignatureAssignment_SynchInsert AFTER INSERT ON dbo_SignatureAssignment FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_SignatureAssignment SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_SignatureAssignment_SynchUpdate AFTER UPDATE ON dbo_SignatureAssignment FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_SignatureAssignment SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_SignatureAssignment_SynchDelete AFTER DELETE ON dbo_SignatureAssignment FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.SignatureAssignmentId,'') FROM SynchTable WHERE Name = 'dbo_SignatureAssignment'; END;
GO
CREATE TRIGGER Tdbo_AIRemarks_SynchInsert AFTER INSERT ON dbo_AIRemarks FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_AIRemarks SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_AIRemarks_SynchUpdate AFTER UPDATE ON dbo_AIRemarks FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_AIRemarks SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_AIRemarks_SynchDelete AFTER DELETE ON dbo_AIRemarks FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.AIRemarksId,'') FROM SynchTable WHERE Name = 'dbo_AIRemarks'; END;
GO
CREATE TRIGGER Tdbo_SurveyResult_SynchInsert AFTER INSERT ON dbo_SurveyResult FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_SurveyResult SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_SurveyResult_SynchUpdate AFTER UPDATE ON dbo_SurveyResult FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_SurveyResult SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_SurveyResult_SynchDelete AFTER DELETE ON dbo_SurveyResult FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.SurveyResultId,'') FROM SynchTable WHERE Name = 'dbo_SurveyResult'; END;
GO
CREATE TRIGGER Tdbo_SurveyResultDetail_SynchInsert AFTER INSERT ON dbo_SurveyResultDetail FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_SurveyResultDetail SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_SurveyResultDetail_SynchUpdate AFTER UPDATE ON dbo_SurveyResultDetail FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_SurveyResultDetail SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_SurveyResultDetail_SynchDelete AFTER DELETE ON dbo_SurveyResultDetail FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.SurveyResultId,'') || '|' || ifnull(OLD.SurveyAnswerId,'') FROM SynchTable WHERE Name = 'dbo_SurveyResultDetail'; END;
GO
CREATE TRIGGER Tdbo_ReportRequest_SynchInsert AFTER INSERT ON dbo_ReportRequest FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_ReportRequest SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_ReportRequest_SynchUpdate AFTER UPDATE ON dbo_ReportRequest FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_ReportRequest SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_UserMessage_SynchInsert AFTER INSERT ON dbo_UserMessage FOR EACH ROW WHEN NEW.SynchState = 0 BEGIN UPDATE dbo_UserMessage SET SynchState = 2 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_UserMessage_SynchUpdate AFTER UPDATE ON dbo_UserMessage FOR EACH ROW WHEN OLD.SynchState = 0 AND NEW.SynchState = 0 BEGIN UPDATE dbo_UserMessage SET SynchState = 1 WHERE rowid = NEW.rowid; END;
GO
CREATE TRIGGER Tdbo_UserMessage_SynchDelete AFTER DELETE ON dbo_UserMessage FOR EACH ROW WHEN OLD.SynchState <> 2 BEGIN INSERT INTO SynchDeleteLog (SynchTableId, KeyValues) SELECT SynchTableId, ifnull(OLD.MessageId,'') FROM SynchTable WHERE Name = 'dbo_UserMessage'; END;
GO
