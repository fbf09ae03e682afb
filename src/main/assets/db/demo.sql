-- Demo data for wapromobile.sqlite (run by DatabaseInitializer.createDatabase(true) after schema.sql).
-- Dates are relative to the day the database is created.
INSERT INTO dbo_User (UserId, Name, Login, Password, IsAdmin, SystemId, GlobalAutoincrement, ReportWarehouseId, ITextLicences, CompanyId) VALUES (1, 'Jan Demo', 'DEMO', 'demo', 1, '3000001', 1, 1, 0, 1);
GO
INSERT INTO dbo_Company (CompanyId, Name, FullName, Nip, Regon, PostalCode, City, Street, LocumNumber, Remarks, BankName, AccountNumber, DefaultTillId, PrintHeader, PrintFooter, BdoNumber) VALUES (1, 'Hurtownia Demo', 'Hurtownia Demo Sp. z o.o.', '5260001246', '012345678', '00-950', 'Warszawa', 'ul. Marszałkowska', '10', 'Firma demonstracyjna', 'Bank Demo S.A.', '12 1020 1026 0000 1202 0000 0001', 1, 'Hurtownia Demo Sp. z o.o.', 'Dziękujemy za zakupy', '000012345');
GO
INSERT INTO dbo_Till (TillId, Name, Symbol, CompanyId) VALUES (1, 'Kasa główna', 'KG', 1);
GO
INSERT INTO dbo_Till (TillId, Name, Symbol, CompanyId) VALUES (2, 'Kasa terenowa', 'KT', 1);
GO
INSERT INTO dbo_Currency (CurrencyId, Symbol, Rate) VALUES (1, 'PLN', 1.0);
GO
INSERT INTO dbo_Currency (CurrencyId, Symbol, Rate) VALUES (2, 'EUR', 4.3);
GO
INSERT INTO dbo_Currency (CurrencyId, Symbol, Rate) VALUES (3, 'USD', 3.95);
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (3, '08:00');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (4, '15');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (5, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (6, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (8, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (9, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (10, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (11, '2');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (12, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (16, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (17, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (18, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (19, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (20, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (21, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (22, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (24, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (25, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (26, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (27, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (28, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (29, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (30, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (31, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (33, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (34, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (36, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (37, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (38, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (39, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (40, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (41, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (42, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (43, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (44, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (47, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (49, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (50, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (51, '100');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (52, '100');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (53, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (54, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (55, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (56, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (57, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (58, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (59, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (60, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (61, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (62, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (63, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (64, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (66, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (68, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (69, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (73, '3');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (74, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (75, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (76, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (77, '2');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (78, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (79, '-1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (80, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (81, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (84, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (85, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (86, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (87, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (88, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (89, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (91, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (92, '80');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (93, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (94, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (95, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (96, '15000');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (97, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (98, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (99, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (102, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (105, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (107, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (108, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (109, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (110, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (111, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (112, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (113, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (114, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (115, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (116, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (117, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (118, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (119, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (120, '2');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (121, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (122, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (123, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (124, '1');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (125, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (126, '0');
GO
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES (127, '0');
GO
INSERT INTO dbo_AccessDefinition (AppRightId, RightLevel, "Range", Allow) SELECT c.value, 0, r.value, 1 FROM json_each('[1,3,6,11,22,24,25,26,27,28,29,30,31,32,34,35,36,38,39,40,41,42,43,44,45,46,101,102,103,104,105,106,107,108,109,110,1002,2000,2001,2002,2003,2004,2005,2006,2007,2008,2009,2010,2011,2012,2013,2014]') c, json_each('[1,2,3,4,5,6]') r;
GO
INSERT INTO dbo_Warehouse (WarehouseId, Name, Symbol, SynchronizeSymbol) VALUES (1, 'Magazyn główny', 'MAG', 'MAG');
GO
INSERT INTO dbo_Warehouse (WarehouseId, Name, Symbol, SynchronizeSymbol) VALUES (2, 'Magazyn samochodowy', 'SAM', 'SAM');
GO
INSERT INTO dbo_ResourceAssignment (AppCardId, SourceId, ReadOnly) VALUES (13, 1, 0);
GO
INSERT INTO dbo_ResourceAssignment (AppCardId, SourceId, ReadOnly) VALUES (13, 2, 0);
GO
INSERT INTO dbo_Unit (UnitId, Name, Divisible) VALUES (1, 'szt.', 0);
GO
INSERT INTO dbo_Unit (UnitId, Name, Divisible) VALUES (2, 'kg', 1);
GO
INSERT INTO dbo_Unit (UnitId, Name, Divisible) VALUES (3, 'l', 1);
GO
INSERT INTO dbo_Unit (UnitId, Name, Divisible) VALUES (4, 'opak.', 0);
GO
INSERT INTO dbo_Unit (UnitId, Name, Divisible) VALUES (5, 'm', 1);
GO
INSERT INTO dbo_Price (PriceId, Name) VALUES (1, 'Detaliczna');
GO
INSERT INTO dbo_Price (PriceId, Name) VALUES (2, 'Hurtowa');
GO
INSERT INTO dbo_Price (PriceId, Name) VALUES (3, 'Specjalna');
GO
INSERT INTO dbo_Tax (TaxId, VatCodeId, Name, Rate, Active, Sort) VALUES (6, '23', '23%', 23.0, 1, 1);
GO
INSERT INTO dbo_Tax (TaxId, VatCodeId, Name, Rate, Active, Sort) VALUES (2, '8', '8%', 8.0, 1, 2);
GO
INSERT INTO dbo_Tax (TaxId, VatCodeId, Name, Rate, Active, Sort) VALUES (3, '5', '5%', 5.0, 1, 3);
GO
INSERT INTO dbo_Tax (TaxId, VatCodeId, Name, Rate, Active, Sort) VALUES (4, '0', '0%', 0.0, 1, 4);
GO
INSERT INTO dbo_Tax (TaxId, VatCodeId, Name, Rate, Active, Sort) VALUES (5, 'zw', 'zwolniony', 0.0, 1, 5);
GO
INSERT INTO dbo_PaymentForm (PaymentFormId, Name, TermReceivables, TermLiabilities, Active) VALUES (1, 'Gotówka', 0, 0, 1);
GO
INSERT INTO dbo_PaymentForm (PaymentFormId, Name, TermReceivables, TermLiabilities, Active) VALUES (2, 'Przelew 14 dni', 14, 14, 1);
GO
INSERT INTO dbo_PaymentForm (PaymentFormId, Name, TermReceivables, TermLiabilities, Active) VALUES (3, 'karta kredytowa', 0, 0, 1);
GO
INSERT INTO dbo_PaymentForm (PaymentFormId, Name, TermReceivables, TermLiabilities, Active) VALUES (4, 'Przelew 30 dni', 30, 30, 1);
GO
INSERT INTO dbo_CustomerClassification (ClassificationId, Name, Description) VALUES (1, 'Standard', 'Klienci standardowi');
GO
INSERT INTO dbo_CustomerClassification (ClassificationId, Name, Description) VALUES (2, 'Kluczowy', 'Klienci kluczowi');
GO
INSERT INTO dbo_CustomerGroup (GroupId, Name, PriceId, Discount) VALUES (1, 'Detaliczni', 1, 0.0);
GO
INSERT INTO dbo_CustomerGroup (GroupId, Name, PriceId, Discount) VALUES (2, 'Hurtowi', 2, 5.0);
GO
INSERT INTO dbo_CustomerGroupPrice (GroupId, CategoryId, PriceId, Discount) VALUES (2, 2, 2, 3.0);
GO
INSERT INTO dbo_CountryRegion (RegionId, Name) VALUES (1, 'dolnośląskie');
GO
INSERT INTO dbo_CountryRegion (RegionId, Name) VALUES (2, 'kujawsko-pomorskie');
GO
INSERT INTO dbo_CountryRegion (RegionId, Name) VALUES (3, 'lubelskie');
GO
INSERT INTO dbo_CountryRegion (RegionId, Name) VALUES (4, 'lubuskie');
GO
INSERT INTO dbo_CountryRegion (RegionId, Name) VALUES (5, 'łódzkie');
GO
INSERT INTO dbo_CountryRegion (RegionId, Name) VALUES (6, 'małopolskie');
GO
INSERT INTO dbo_CountryRegion (RegionId, Name) VALUES (7, 'mazowieckie');
GO
INSERT INTO dbo_CountryRegion (RegionId, Name) VALUES (8, 'opolskie');
GO
INSERT INTO dbo_CountryRegion (RegionId, Name) VALUES (9, 'podkarpackie');
GO
INSERT INTO dbo_CountryRegion (RegionId, Name) VALUES (10, 'podlaskie');
GO
INSERT INTO dbo_CountryRegion (RegionId, Name) VALUES (11, 'pomorskie');
GO
INSERT INTO dbo_CountryRegion (RegionId, Name) VALUES (12, 'śląskie');
GO
INSERT INTO dbo_CountryRegion (RegionId, Name) VALUES (13, 'świętokrzyskie');
GO
INSERT INTO dbo_CountryRegion (RegionId, Name) VALUES (14, 'warmińsko-mazurskie');
GO
INSERT INTO dbo_CountryRegion (RegionId, Name) VALUES (15, 'wielkopolskie');
GO
INSERT INTO dbo_CountryRegion (RegionId, Name) VALUES (16, 'zachodniopomorskie');
GO
INSERT INTO dbo_CountryRegion (RegionId, Name) VALUES (17, 'Niezdefiniowany');
GO
INSERT INTO dbo_RouteKind (RouteKindId, RouteKindItr, RouteName, RouteNameButton) VALUES (1, 'W', 'Wizyta', 'Wizyta');
GO
INSERT INTO dbo_RouteKind (RouteKindId, RouteKindItr, RouteName, RouteNameButton) VALUES (2, 'T', 'Telefon', 'Telefon');
GO
INSERT INTO dbo_RouteKind (RouteKindId, RouteKindItr, RouteName, RouteNameButton) VALUES (3, 'E', 'E-mail', 'E-mail');
GO
INSERT INTO dbo_ProductCategory (CategoryId, Name, WarehouseId, IsDefault, CatalogMask, TradeMask) VALUES (1, 'Ogólna', 1, 1, NULL, NULL);
GO
INSERT INTO dbo_ProductCategory (CategoryId, Name, WarehouseId, IsDefault, CatalogMask, TradeMask) VALUES (2, 'Napoje', 1, 0, NULL, NULL);
GO
INSERT INTO dbo_ProductCategory (CategoryId, Name, WarehouseId, IsDefault, CatalogMask, TradeMask) VALUES (3, 'Słodycze', 1, 0, NULL, NULL);
GO
INSERT INTO dbo_ProductCategory (CategoryId, Name, WarehouseId, IsDefault, CatalogMask, TradeMask) VALUES (4, 'Chemia', 1, 0, NULL, NULL);
GO
INSERT INTO dbo_ProductCategory (CategoryId, Name, WarehouseId, IsDefault, CatalogMask, TradeMask) VALUES (5, 'Usługi', 1, 0, NULL, NULL);
GO
INSERT INTO dbo_ProductCategory (CategoryId, Name, WarehouseId, IsDefault, CatalogMask, TradeMask) VALUES (6, 'Ogólna', 2, 1, NULL, NULL);
GO
INSERT INTO dbo_ProductCategoryTree (CategoryId, Name, ParentCategoryId, WarehouseId) VALUES (1, 'Ogólna', NULL, 1);
GO
INSERT INTO dbo_ProductCategoryTree (CategoryId, Name, ParentCategoryId, WarehouseId) VALUES (2, 'Napoje', NULL, 1);
GO
INSERT INTO dbo_ProductCategoryTree (CategoryId, Name, ParentCategoryId, WarehouseId) VALUES (3, 'Słodycze', NULL, 1);
GO
INSERT INTO dbo_ProductCategoryTree (CategoryId, Name, ParentCategoryId, WarehouseId) VALUES (4, 'Chemia', NULL, 1);
GO
INSERT INTO dbo_ProductCategoryTree (CategoryId, Name, ParentCategoryId, WarehouseId) VALUES (5, 'Usługi', NULL, 1);
GO
INSERT INTO dbo_ProductCategoryTree (CategoryId, Name, ParentCategoryId, WarehouseId) VALUES (6, 'Ogólna', NULL, 2);
GO
INSERT INTO dbo_DocStatusExt (DocStatusExtId, Name) VALUES (1, 'Do realizacji');
GO
INSERT INTO dbo_DocStatusExt (DocStatusExtId, Name) VALUES (2, 'W realizacji');
GO
INSERT INTO dbo_DocStatusExt (DocStatusExtId, Name) VALUES (3, 'Zrealizowane');
GO
INSERT INTO dbo_DeliveryForm (DeliveryFormId, CompanyId, Name) VALUES (1, 1, 'Odbiór osobisty');
GO
INSERT INTO dbo_DeliveryForm (DeliveryFormId, CompanyId, Name) VALUES (2, 1, 'Kurier');
GO
INSERT INTO dbo_ShippingCompany (ShippingCompanyId, Name, UrlTracking) VALUES (1, 'Kurier Demo', 'http://127.0.0.1/track?no=');
GO
INSERT INTO dbo_DocRemarks (DocRemarksId, LevelId, SourceId, DocTypeId, Remarks, IsDefault) VALUES (1, 0, 0, 1, 'Dziękujemy za współpracę.', 1);
GO
INSERT INTO dbo_Customer (CustomerId, PayerId, CustomerStatus, GroupId, CountryCode, ClassificationId, Name, FullName, DistinguishFeature, NIP, NIPL, REGON, Recipient, Supplier, TaxPayer, PersDataAgreement, RegionId, PostalCode, City, Street, LocumNumber, Homepage, Email, TradeCredit, DaysDelay, SaleLock, DefDiscount, DefPaymentForm, TermReceivables, TermLiabilities, ShowWarning, Warning, Remarks, UserId, WarehouseLock, RouteKindId, PESEL, DeleteProposal, Latitude, Longitude, SystemId, InPromotion, PhoneNumber, StopSendingNotifications) VALUES (1, 1, 1, 1, 'PL', 1, 'Sklep Spożywczy "Pod Lipą"', 'Sklep Spożywczy "Pod Lipą" s.c.', NULL, '5260250274', '5260250274', '001234567', 1, 0, 1, 1, 7, '00-001', 'Warszawa', 'ul. Lipowa', '5', NULL, 'biuro1@demo.pl', 2000.0, 14, 0, -2.0, 2, 14, 14, 0, NULL, 'Stały klient', 1, 0, 1, NULL, 0, 52.0, 19.0, '1000001', 0, '22 555 00 01', 0);
GO
INSERT INTO dbo_Customer (CustomerId, PayerId, CustomerStatus, GroupId, CountryCode, ClassificationId, Name, FullName, DistinguishFeature, NIP, NIPL, REGON, Recipient, Supplier, TaxPayer, PersDataAgreement, RegionId, PostalCode, City, Street, LocumNumber, Homepage, Email, TradeCredit, DaysDelay, SaleLock, DefDiscount, DefPaymentForm, TermReceivables, TermLiabilities, ShowWarning, Warning, Remarks, UserId, WarehouseLock, RouteKindId, PESEL, DeleteProposal, Latitude, Longitude, SystemId, InPromotion, PhoneNumber, StopSendingNotifications) VALUES (2, 2, 1, 2, 'PL', 2, 'Delikatesy Smak', 'Delikatesy Smak s.c.', NULL, '6762111106', '6762111106', '001234568', 1, 0, 1, 1, 6, '30-001', 'Kraków', 'ul. Długa', '12', NULL, 'biuro2@demo.pl', 2500.0, 14, 0, 0.0, 1, 14, 14, 0, NULL, NULL, 1, 0, 1, NULL, 0, 52.1, 19.2, '1000002', 0, '22 555 00 02', 0);
GO
INSERT INTO dbo_Customer (CustomerId, PayerId, CustomerStatus, GroupId, CountryCode, ClassificationId, Name, FullName, DistinguishFeature, NIP, NIPL, REGON, Recipient, Supplier, TaxPayer, PersDataAgreement, RegionId, PostalCode, City, Street, LocumNumber, Homepage, Email, TradeCredit, DaysDelay, SaleLock, DefDiscount, DefPaymentForm, TermReceivables, TermLiabilities, ShowWarning, Warning, Remarks, UserId, WarehouseLock, RouteKindId, PESEL, DeleteProposal, Latitude, Longitude, SystemId, InPromotion, PhoneNumber, StopSendingNotifications) VALUES (3, 3, 1, 1, 'PL', 2, 'Market Osiedlowy Jagódka', 'Market Osiedlowy Jagódka s.c.', NULL, '7251801126', '7251801126', '001234569', 1, 0, 1, 1, 5, '90-001', 'Łódź', 'ul. Piotrkowska', '101', NULL, 'biuro3@demo.pl', 3000.0, 14, 0, 0.0, 2, 14, 14, 0, NULL, 'Stały klient', 1, 0, 1, NULL, 0, 52.2, 19.4, '1000003', 0, '22 555 00 03', 0);
GO
INSERT INTO dbo_Customer (CustomerId, PayerId, CustomerStatus, GroupId, CountryCode, ClassificationId, Name, FullName, DistinguishFeature, NIP, NIPL, REGON, Recipient, Supplier, TaxPayer, PersDataAgreement, RegionId, PostalCode, City, Street, LocumNumber, Homepage, Email, TradeCredit, DaysDelay, SaleLock, DefDiscount, DefPaymentForm, TermReceivables, TermLiabilities, ShowWarning, Warning, Remarks, UserId, WarehouseLock, RouteKindId, PESEL, DeleteProposal, Latitude, Longitude, SystemId, InPromotion, PhoneNumber, StopSendingNotifications) VALUES (4, 4, 1, 2, 'PL', 2, 'Hurtownia Tęcza', 'Hurtownia Tęcza s.c.', NULL, '7781009989', '7781009989', '001234570', 1, 1, 1, 1, 15, '60-001', 'Poznań', 'ul. Głogowska', '44', NULL, 'biuro4@demo.pl', 3500.0, 14, 0, -2.0, 1, 14, 14, 1, 'Przeterminowane płatności', NULL, 1, 0, 1, NULL, 0, 52.3, 19.6, '1000004', 0, '22 555 00 04', 0);
GO
INSERT INTO dbo_Customer (CustomerId, PayerId, CustomerStatus, GroupId, CountryCode, ClassificationId, Name, FullName, DistinguishFeature, NIP, NIPL, REGON, Recipient, Supplier, TaxPayer, PersDataAgreement, RegionId, PostalCode, City, Street, LocumNumber, Homepage, Email, TradeCredit, DaysDelay, SaleLock, DefDiscount, DefPaymentForm, TermReceivables, TermLiabilities, ShowWarning, Warning, Remarks, UserId, WarehouseLock, RouteKindId, PESEL, DeleteProposal, Latitude, Longitude, SystemId, InPromotion, PhoneNumber, StopSendingNotifications) VALUES (5, 5, 1, 1, 'PL', 1, 'Kiosk u Zosi', 'Kiosk u Zosi s.c.', NULL, '5832713350', '5832713350', '001234571', 1, 0, 1, 1, 11, '80-001', 'Gdańsk', 'ul. Długie Pobrzeże', '3', NULL, 'biuro5@demo.pl', 4000.0, 14, 0, 0.0, 2, 14, 14, 0, NULL, 'Stały klient', 1, 0, 1, NULL, 0, 52.4, 19.8, '1000005', 0, '22 555 00 05', 0);
GO
INSERT INTO dbo_Customer (CustomerId, PayerId, CustomerStatus, GroupId, CountryCode, ClassificationId, Name, FullName, DistinguishFeature, NIP, NIPL, REGON, Recipient, Supplier, TaxPayer, PersDataAgreement, RegionId, PostalCode, City, Street, LocumNumber, Homepage, Email, TradeCredit, DaysDelay, SaleLock, DefDiscount, DefPaymentForm, TermReceivables, TermLiabilities, ShowWarning, Warning, Remarks, UserId, WarehouseLock, RouteKindId, PESEL, DeleteProposal, Latitude, Longitude, SystemId, InPromotion, PhoneNumber, StopSendingNotifications) VALUES (6, 6, 1, 2, 'PL', 2, 'Sklep Wielobranżowy Max', 'Sklep Wielobranżowy Max s.c.', NULL, '8971768391', '8971768391', '001234572', 1, 0, 1, 1, 1, '50-001', 'Wrocław', 'ul. Świdnicka', '8', NULL, 'biuro6@demo.pl', 4500.0, 14, 0, 0.0, 1, 14, 14, 0, NULL, NULL, 1, 0, 1, NULL, 0, 52.5, 20.0, '1000006', 0, '22 555 00 06', 0);
GO
INSERT INTO dbo_Customer (CustomerId, PayerId, CustomerStatus, GroupId, CountryCode, ClassificationId, Name, FullName, DistinguishFeature, NIP, NIPL, REGON, Recipient, Supplier, TaxPayer, PersDataAgreement, RegionId, PostalCode, City, Street, LocumNumber, Homepage, Email, TradeCredit, DaysDelay, SaleLock, DefDiscount, DefPaymentForm, TermReceivables, TermLiabilities, ShowWarning, Warning, Remarks, UserId, WarehouseLock, RouteKindId, PESEL, DeleteProposal, Latitude, Longitude, SystemId, InPromotion, PhoneNumber, StopSendingNotifications) VALUES (7, 7, 1, 1, 'PL', 2, 'Piekarnia Kłos', 'Piekarnia Kłos s.c.', NULL, '7122746125', '7122746125', '001234573', 1, 0, 1, 1, 3, '20-001', 'Lublin', 'ul. Krakowskie Przedmieście', '21', NULL, 'biuro7@demo.pl', 5000.0, 14, 0, -2.0, 2, 14, 14, 0, NULL, 'Stały klient', 1, 0, 1, NULL, 0, 52.6, 20.2, '1000007', 0, '22 555 00 07', 0);
GO
INSERT INTO dbo_Customer (CustomerId, PayerId, CustomerStatus, GroupId, CountryCode, ClassificationId, Name, FullName, DistinguishFeature, NIP, NIPL, REGON, Recipient, Supplier, TaxPayer, PersDataAgreement, RegionId, PostalCode, City, Street, LocumNumber, Homepage, Email, TradeCredit, DaysDelay, SaleLock, DefDiscount, DefPaymentForm, TermReceivables, TermLiabilities, ShowWarning, Warning, Remarks, UserId, WarehouseLock, RouteKindId, PESEL, DeleteProposal, Latitude, Longitude, SystemId, InPromotion, PhoneNumber, StopSendingNotifications) VALUES (8, 8, 1, 2, 'PL', 2, 'Restauracja Pod Dębem', 'Restauracja Pod Dębem s.c.', NULL, '6342500510', '6342500510', '001234574', 1, 0, 1, 1, 12, '40-001', 'Katowice', 'ul. Mariacka', '7', NULL, 'biuro8@demo.pl', 5500.0, 14, 0, 0.0, 1, 14, 14, 0, NULL, NULL, 1, 0, 1, NULL, 0, 52.7, 20.4, '1000008', 0, '22 555 00 08', 0);
GO
INSERT INTO dbo_Customer (CustomerId, PayerId, CustomerStatus, GroupId, CountryCode, ClassificationId, Name, FullName, DistinguishFeature, NIP, NIPL, REGON, Recipient, Supplier, TaxPayer, PersDataAgreement, RegionId, PostalCode, City, Street, LocumNumber, Homepage, Email, TradeCredit, DaysDelay, SaleLock, DefDiscount, DefPaymentForm, TermReceivables, TermLiabilities, ShowWarning, Warning, Remarks, UserId, WarehouseLock, RouteKindId, PESEL, DeleteProposal, Latitude, Longitude, SystemId, InPromotion, PhoneNumber, StopSendingNotifications) VALUES (9, 9, 1, 1, 'PL', 1, 'Apteka Zdrowie', 'Apteka Zdrowie s.c.', NULL, '5423063130', '5423063130', '001234575', 1, 0, 1, 1, 10, '15-001', 'Białystok', 'ul. Lipowa', '2', NULL, 'biuro9@demo.pl', 6000.0, 14, 0, 0.0, 2, 14, 14, 0, NULL, 'Stały klient', 1, 0, 1, NULL, 0, 52.8, 20.6, '1000009', 0, '22 555 00 09', 0);
GO
INSERT INTO dbo_Customer (CustomerId, PayerId, CustomerStatus, GroupId, CountryCode, ClassificationId, Name, FullName, DistinguishFeature, NIP, NIPL, REGON, Recipient, Supplier, TaxPayer, PersDataAgreement, RegionId, PostalCode, City, Street, LocumNumber, Homepage, Email, TradeCredit, DaysDelay, SaleLock, DefDiscount, DefPaymentForm, TermReceivables, TermLiabilities, ShowWarning, Warning, Remarks, UserId, WarehouseLock, RouteKindId, PESEL, DeleteProposal, Latitude, Longitude, SystemId, InPromotion, PhoneNumber, StopSendingNotifications) VALUES (10, 10, 1, 2, 'PL', 2, 'Kawiarnia Arabika', 'Kawiarnia Arabika s.c.', NULL, '8133540226', '8133540226', '001234576', 1, 0, 1, 1, 9, '35-001', 'Rzeszów', 'ul. 3 Maja', '15', NULL, 'biuro10@demo.pl', 6500.0, 14, 0, -2.0, 1, 14, 14, 0, NULL, NULL, 1, 0, 1, NULL, 0, 52.9, 20.8, '1000010', 0, '22 555 00 10', 0);
GO
INSERT INTO dbo_Customer (CustomerId, PayerId, CustomerStatus, GroupId, CountryCode, ClassificationId, Name, FullName, DistinguishFeature, NIP, NIPL, REGON, Recipient, Supplier, TaxPayer, PersDataAgreement, RegionId, PostalCode, City, Street, LocumNumber, Homepage, Email, TradeCredit, DaysDelay, SaleLock, DefDiscount, DefPaymentForm, TermReceivables, TermLiabilities, ShowWarning, Warning, Remarks, UserId, WarehouseLock, RouteKindId, PESEL, DeleteProposal, Latitude, Longitude, SystemId, InPromotion, PhoneNumber, StopSendingNotifications) VALUES (11, 11, 1, 1, 'PL', 2, 'Stacja Paliw Orzeł', 'Stacja Paliw Orzeł s.c.', NULL, '7541004556', '7541004556', '001234577', 1, 0, 1, 1, 8, '45-001', 'Opole', 'ul. Ozimska', '60', NULL, 'biuro11@demo.pl', 7000.0, 14, 0, 0.0, 2, 14, 14, 0, NULL, 'Stały klient', 1, 0, 1, NULL, 0, 53.0, 21.0, '1000011', 0, '22 555 00 11', 0);
GO
INSERT INTO dbo_Customer (CustomerId, PayerId, CustomerStatus, GroupId, CountryCode, ClassificationId, Name, FullName, DistinguishFeature, NIP, NIPL, REGON, Recipient, Supplier, TaxPayer, PersDataAgreement, RegionId, PostalCode, City, Street, LocumNumber, Homepage, Email, TradeCredit, DaysDelay, SaleLock, DefDiscount, DefPaymentForm, TermReceivables, TermLiabilities, ShowWarning, Warning, Remarks, UserId, WarehouseLock, RouteKindId, PESEL, DeleteProposal, Latitude, Longitude, SystemId, InPromotion, PhoneNumber, StopSendingNotifications) VALUES (12, 12, 1, 2, 'PL', 2, 'Jan Kowalski', 'Jan Kowalski ', '', NULL, NULL, NULL, 1, 0, 0, 1, 13, '25-001', 'Kielce', 'ul. Sienkiewicza', '9', NULL, 'biuro12@demo.pl', 7500.0, 14, 0, 0.0, 1, 14, 14, 0, NULL, NULL, 1, 0, 1, '85010112345', 0, 53.1, 21.2, '1000012', 0, '22 555 00 12', 0);
GO
INSERT INTO dbo_CustomerContact (ContactId, CustomerId, IsDefault, Position, FirstName, LastName, PhoneNo, CellPhoneNo, Fax, Email, Remarks) VALUES (1, 1, 1, 'Właściciel', 'Anna', 'Nowak', '22 600 10 00', '600 100 000', NULL, 'anna.k@demo.pl', NULL);
GO
INSERT INTO dbo_CustomerContact (ContactId, CustomerId, IsDefault, Position, FirstName, LastName, PhoneNo, CellPhoneNo, Fax, Email, Remarks) VALUES (2, 1, 0, 'Zaopatrzeniowiec', 'Marek', 'Szymański', NULL, '601 200 000', NULL, NULL, 'Dzwonić rano');
GO
INSERT INTO dbo_CustomerContact (ContactId, CustomerId, IsDefault, Position, FirstName, LastName, PhoneNo, CellPhoneNo, Fax, Email, Remarks) VALUES (3, 2, 1, 'Właściciel', 'Piotr', 'Wiśniewski', '22 600 10 01', '600 100 001', NULL, 'piotr.k@demo.pl', NULL);
GO
INSERT INTO dbo_CustomerContact (ContactId, CustomerId, IsDefault, Position, FirstName, LastName, PhoneNo, CellPhoneNo, Fax, Email, Remarks) VALUES (4, 3, 1, 'Właściciel', 'Katarzyna', 'Wójcik', '22 600 10 02', '600 100 002', NULL, 'katarzyna.k@demo.pl', NULL);
GO
INSERT INTO dbo_CustomerContact (ContactId, CustomerId, IsDefault, Position, FirstName, LastName, PhoneNo, CellPhoneNo, Fax, Email, Remarks) VALUES (5, 4, 1, 'Właściciel', 'Tomasz', 'Kowalczyk', '22 600 10 03', '600 100 003', NULL, 'tomasz.k@demo.pl', NULL);
GO
INSERT INTO dbo_CustomerContact (ContactId, CustomerId, IsDefault, Position, FirstName, LastName, PhoneNo, CellPhoneNo, Fax, Email, Remarks) VALUES (6, 4, 0, 'Zaopatrzeniowiec', 'Agnieszka', 'Kozłowska', NULL, '601 200 003', NULL, NULL, 'Dzwonić rano');
GO
INSERT INTO dbo_CustomerContact (ContactId, CustomerId, IsDefault, Position, FirstName, LastName, PhoneNo, CellPhoneNo, Fax, Email, Remarks) VALUES (7, 5, 1, 'Właściciel', 'Magdalena', 'Kamińska', '22 600 10 04', '600 100 004', NULL, 'magdalena.k@demo.pl', NULL);
GO
INSERT INTO dbo_CustomerContact (ContactId, CustomerId, IsDefault, Position, FirstName, LastName, PhoneNo, CellPhoneNo, Fax, Email, Remarks) VALUES (8, 6, 1, 'Właściciel', 'Marek', 'Lewandowski', '22 600 10 05', '600 100 005', NULL, 'marek.k@demo.pl', NULL);
GO
INSERT INTO dbo_CustomerContact (ContactId, CustomerId, IsDefault, Position, FirstName, LastName, PhoneNo, CellPhoneNo, Fax, Email, Remarks) VALUES (9, 7, 1, 'Właściciel', 'Ewa', 'Zielińska', '22 600 10 06', '600 100 006', NULL, 'ewa.k@demo.pl', NULL);
GO
INSERT INTO dbo_CustomerContact (ContactId, CustomerId, IsDefault, Position, FirstName, LastName, PhoneNo, CellPhoneNo, Fax, Email, Remarks) VALUES (10, 7, 0, 'Zaopatrzeniowiec', 'Adam', 'Wiśniewski', NULL, '601 200 006', NULL, NULL, 'Dzwonić rano');
GO
INSERT INTO dbo_CustomerContact (ContactId, CustomerId, IsDefault, Position, FirstName, LastName, PhoneNo, CellPhoneNo, Fax, Email, Remarks) VALUES (11, 8, 1, 'Właściciel', 'Paweł', 'Szymański', '22 600 10 07', '600 100 007', NULL, 'paweł.k@demo.pl', NULL);
GO
INSERT INTO dbo_CustomerContact (ContactId, CustomerId, IsDefault, Position, FirstName, LastName, PhoneNo, CellPhoneNo, Fax, Email, Remarks) VALUES (12, 9, 1, 'Właściciel', 'Agnieszka', 'Woźniak', '22 600 10 08', '600 100 008', NULL, 'agnieszka.k@demo.pl', NULL);
GO
INSERT INTO dbo_CustomerContact (ContactId, CustomerId, IsDefault, Position, FirstName, LastName, PhoneNo, CellPhoneNo, Fax, Email, Remarks) VALUES (13, 10, 1, 'Właściciel', 'Krzysztof', 'Dąbrowski', '22 600 10 09', '600 100 009', NULL, 'krzysztof.k@demo.pl', NULL);
GO
INSERT INTO dbo_CustomerContact (ContactId, CustomerId, IsDefault, Position, FirstName, LastName, PhoneNo, CellPhoneNo, Fax, Email, Remarks) VALUES (14, 10, 0, 'Zaopatrzeniowiec', 'Katarzyna', 'Kamińska', NULL, '601 200 009', NULL, NULL, 'Dzwonić rano');
GO
INSERT INTO dbo_CustomerContact (ContactId, CustomerId, IsDefault, Position, FirstName, LastName, PhoneNo, CellPhoneNo, Fax, Email, Remarks) VALUES (15, 11, 1, 'Właściciel', 'Barbara', 'Kozłowska', '22 600 10 10', '600 100 010', NULL, 'barbara.k@demo.pl', NULL);
GO
INSERT INTO dbo_CustomerContact (ContactId, CustomerId, IsDefault, Position, FirstName, LastName, PhoneNo, CellPhoneNo, Fax, Email, Remarks) VALUES (16, 12, 1, 'Właściciel', 'Adam', 'Jankowski', '22 600 10 11', '600 100 011', NULL, 'adam.k@demo.pl', NULL);
GO
INSERT INTO dbo_DeliveryAddress (DeliveryAddressId, CustomerId, IsDefault, FirstName, LastName, FirmName, PhoneNo, Street, LocumNumber, PostalCode, City, CountryCode, Email, Remarks, RODOanonimized) VALUES (1, 1, 1, 'Piotr', 'Wiśniewski', 'Sklep Spożywczy "Pod Lipą"', '22 700 20 01', 'ul. Magazynowa', '1', '00-001', 'Warszawa', 'PL', NULL, 'Rozładunek od zaplecza', 0);
GO
INSERT INTO dbo_DeliveryAddress (DeliveryAddressId, CustomerId, IsDefault, FirstName, LastName, FirmName, PhoneNo, Street, LocumNumber, PostalCode, City, CountryCode, Email, Remarks, RODOanonimized) VALUES (2, 3, 1, 'Tomasz', 'Kowalczyk', 'Market Osiedlowy Jagódka', '22 700 20 03', 'ul. Magazynowa', '3', '90-001', 'Łódź', 'PL', NULL, 'Rozładunek od zaplecza', 0);
GO
INSERT INTO dbo_DeliveryAddress (DeliveryAddressId, CustomerId, IsDefault, FirstName, LastName, FirmName, PhoneNo, Street, LocumNumber, PostalCode, City, CountryCode, Email, Remarks, RODOanonimized) VALUES (3, 5, 1, 'Marek', 'Lewandowski', 'Kiosk u Zosi', '22 700 20 05', 'ul. Magazynowa', '5', '80-001', 'Gdańsk', 'PL', NULL, 'Rozładunek od zaplecza', 0);
GO
INSERT INTO dbo_DeliveryAddress (DeliveryAddressId, CustomerId, IsDefault, FirstName, LastName, FirmName, PhoneNo, Street, LocumNumber, PostalCode, City, CountryCode, Email, Remarks, RODOanonimized) VALUES (4, 7, 1, 'Paweł', 'Szymański', 'Piekarnia Kłos', '22 700 20 07', 'ul. Magazynowa', '7', '20-001', 'Lublin', 'PL', NULL, 'Rozładunek od zaplecza', 0);
GO
INSERT INTO dbo_DeliveryAddress (DeliveryAddressId, CustomerId, IsDefault, FirstName, LastName, FirmName, PhoneNo, Street, LocumNumber, PostalCode, City, CountryCode, Email, Remarks, RODOanonimized) VALUES (5, 9, 1, 'Krzysztof', 'Dąbrowski', 'Apteka Zdrowie', '22 700 20 09', 'ul. Magazynowa', '9', '15-001', 'Białystok', 'PL', NULL, 'Rozładunek od zaplecza', 0);
GO
INSERT INTO dbo_DeliveryAddress (DeliveryAddressId, CustomerId, IsDefault, FirstName, LastName, FirmName, PhoneNo, Street, LocumNumber, PostalCode, City, CountryCode, Email, Remarks, RODOanonimized) VALUES (6, 11, 1, 'Adam', 'Jankowski', 'Stacja Paliw Orzeł', '22 700 20 11', 'ul. Magazynowa', '11', '45-001', 'Opole', 'PL', NULL, 'Rozładunek od zaplecza', 0);
GO
INSERT INTO dbo_CustomerBankAccount (AccountId, CustomerId, BankName, BankNumber, AccountNumber, IsDefault, Description) VALUES (1, 1, 'Bank Demo S.A.', '10201026', '11 1020 1026 0000 0001 0000 0001', 1, 'Rachunek główny');
GO
INSERT INTO dbo_CustomerBankAccount (AccountId, CustomerId, BankName, BankNumber, AccountNumber, IsDefault, Description) VALUES (2, 2, 'Bank Demo S.A.', '10201026', '12 1020 1026 0000 0002 0000 0002', 1, 'Rachunek główny');
GO
INSERT INTO dbo_CustomerBankAccount (AccountId, CustomerId, BankName, BankNumber, AccountNumber, IsDefault, Description) VALUES (3, 3, 'Bank Demo S.A.', '10201026', '13 1020 1026 0000 0003 0000 0003', 1, 'Rachunek główny');
GO
INSERT INTO dbo_CustomerBankAccount (AccountId, CustomerId, BankName, BankNumber, AccountNumber, IsDefault, Description) VALUES (4, 4, 'Bank Demo S.A.', '10201026', '14 1020 1026 0000 0004 0000 0004', 1, 'Rachunek główny');
GO
INSERT INTO dbo_CustomerBankAccount (AccountId, CustomerId, BankName, BankNumber, AccountNumber, IsDefault, Description) VALUES (5, 5, 'Bank Demo S.A.', '10201026', '15 1020 1026 0000 0005 0000 0005', 1, 'Rachunek główny');
GO
INSERT INTO dbo_CustomerBankAccount (AccountId, CustomerId, BankName, BankNumber, AccountNumber, IsDefault, Description) VALUES (6, 6, 'Bank Demo S.A.', '10201026', '16 1020 1026 0000 0006 0000 0006', 1, 'Rachunek główny');
GO
INSERT INTO dbo_CustomerBankAccount (AccountId, CustomerId, BankName, BankNumber, AccountNumber, IsDefault, Description) VALUES (7, 7, 'Bank Demo S.A.', '10201026', '17 1020 1026 0000 0007 0000 0007', 1, 'Rachunek główny');
GO
INSERT INTO dbo_CustomerBankAccount (AccountId, CustomerId, BankName, BankNumber, AccountNumber, IsDefault, Description) VALUES (8, 8, 'Bank Demo S.A.', '10201026', '18 1020 1026 0000 0008 0000 0008', 1, 'Rachunek główny');
GO
UPDATE dbo_Customer SET IsVatGroup = 1 WHERE CustomerId = 2;
GO
INSERT INTO dbo_CustomerVatGroup (CustomerGroupAssignmentId, CustomerId, Type, CustomerGroupId, DateFrom, DateTo, Role) VALUES (1, 4, 1, 2, strftime('%Y-%m-%d %H:%M:%f','now','localtime','-90 days'), NULL, 1);
GO
INSERT INTO dbo_UserCustomer (UserId, CustomerId, IsHided) VALUES (1, 1, 0);
GO
INSERT INTO dbo_UserCustomer (UserId, CustomerId, IsHided) VALUES (1, 2, 0);
GO
INSERT INTO dbo_UserCustomer (UserId, CustomerId, IsHided) VALUES (1, 3, 0);
GO
INSERT INTO dbo_UserCustomer (UserId, CustomerId, IsHided) VALUES (1, 4, 0);
GO
INSERT INTO dbo_UserCustomer (UserId, CustomerId, IsHided) VALUES (1, 5, 0);
GO
INSERT INTO dbo_UserCustomer (UserId, CustomerId, IsHided) VALUES (1, 6, 0);
GO
INSERT INTO dbo_UserCustomer (UserId, CustomerId, IsHided) VALUES (1, 7, 0);
GO
INSERT INTO dbo_UserCustomer (UserId, CustomerId, IsHided) VALUES (1, 8, 0);
GO
INSERT INTO dbo_UserCustomer (UserId, CustomerId, IsHided) VALUES (1, 9, 0);
GO
INSERT INTO dbo_UserCustomer (UserId, CustomerId, IsHided) VALUES (1, 10, 0);
GO
INSERT INTO dbo_UserCustomer (UserId, CustomerId, IsHided) VALUES (1, 11, 0);
GO
INSERT INTO dbo_UserCustomer (UserId, CustomerId, IsHided) VALUES (1, 12, 0);
GO
INSERT INTO dbo_Product (ProductId, CategoryId, CategoryTreeId, TaxSale, TaxSaleValue, TaxPurchase, TaxPurchaseValue, ProductType, Name, Name2, OriginalName, CatalogIndex, TradeIndex, SWWKU, PKWIU, Localisation, StockChange, Discountable, PromoDateBeg, PromoDateEnd, PromoNetPrice, PromoGrossPrice, PromoPriceDiscountable, Warning, ShowWarning, Description, Remarks, WarehouseLock, BarCode, PromoDiscountPercent, FullName, IndexProducer, CN_Code, Country, Producer, PLU) VALUES (1, 2, 2, '23', 23.0, '23', 23.0, 0, 'Woda mineralna 1,5 l', NULL, 'Woda mineralna 1,5 l', 'IDX-001', 'HND-001', NULL, '10.01.1', 'A-01', 1, 1, NULL, NULL, NULL, NULL, 0, NULL, 0, 'Opis: Woda mineralna 1,5 l', NULL, 0, '5900000000001;', 0.0, 'Woda mineralna 1,5 l', 'PRD-001', '2201 10 11', 'PL', 'Producent Demo', NULL);
GO
INSERT INTO dbo_Product (ProductId, CategoryId, CategoryTreeId, TaxSale, TaxSaleValue, TaxPurchase, TaxPurchaseValue, ProductType, Name, Name2, OriginalName, CatalogIndex, TradeIndex, SWWKU, PKWIU, Localisation, StockChange, Discountable, PromoDateBeg, PromoDateEnd, PromoNetPrice, PromoGrossPrice, PromoPriceDiscountable, Warning, ShowWarning, Description, Remarks, WarehouseLock, BarCode, PromoDiscountPercent, FullName, IndexProducer, CN_Code, Country, Producer, PLU) VALUES (2, 2, 2, '23', 23.0, '23', 23.0, 0, 'Sok pomarańczowy 1 l', NULL, 'Sok pomarańczowy 1 l', 'IDX-002', 'HND-002', NULL, '10.02.1', 'A-02', 1, 1, NULL, NULL, NULL, NULL, 0, NULL, 0, 'Opis: Sok pomarańczowy 1 l', NULL, 0, '5900000000002;', 0.0, 'Sok pomarańczowy 1 l', 'PRD-002', '2201 10 11', 'PL', 'Producent Demo', NULL);
GO
INSERT INTO dbo_Product (ProductId, CategoryId, CategoryTreeId, TaxSale, TaxSaleValue, TaxPurchase, TaxPurchaseValue, ProductType, Name, Name2, OriginalName, CatalogIndex, TradeIndex, SWWKU, PKWIU, Localisation, StockChange, Discountable, PromoDateBeg, PromoDateEnd, PromoNetPrice, PromoGrossPrice, PromoPriceDiscountable, Warning, ShowWarning, Description, Remarks, WarehouseLock, BarCode, PromoDiscountPercent, FullName, IndexProducer, CN_Code, Country, Producer, PLU) VALUES (3, 2, 2, '23', 23.0, '23', 23.0, 0, 'Cola 0,5 l', NULL, 'Cola 0,5 l', 'IDX-003', 'HND-003', NULL, '10.03.1', 'A-03', 1, 1, NULL, NULL, NULL, NULL, 0, NULL, 0, 'Opis: Cola 0,5 l', NULL, 0, '5900000000003;', 0.0, 'Cola 0,5 l', 'PRD-003', '2201 10 11', 'PL', 'Producent Demo', NULL);
GO
INSERT INTO dbo_Product (ProductId, CategoryId, CategoryTreeId, TaxSale, TaxSaleValue, TaxPurchase, TaxPurchaseValue, ProductType, Name, Name2, OriginalName, CatalogIndex, TradeIndex, SWWKU, PKWIU, Localisation, StockChange, Discountable, PromoDateBeg, PromoDateEnd, PromoNetPrice, PromoGrossPrice, PromoPriceDiscountable, Warning, ShowWarning, Description, Remarks, WarehouseLock, BarCode, PromoDiscountPercent, FullName, IndexProducer, CN_Code, Country, Producer, PLU) VALUES (4, 3, 3, '8', 8.0, '8', 8.0, 0, 'Czekolada mleczna 100 g', NULL, 'Czekolada mleczna 100 g', 'IDX-004', 'HND-004', NULL, '10.04.1', 'A-04', 1, 1, strftime('%Y-%m-%d %H:%M:%f','now','localtime','-5 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','+25 days'), 3.99, 4.31, 0, NULL, 0, 'Opis: Czekolada mleczna 100 g', NULL, 0, '5900000000004;', 0.0, 'Czekolada mleczna 100 g', 'PRD-004', NULL, 'PL', 'Producent Demo', NULL);
GO
INSERT INTO dbo_Product (ProductId, CategoryId, CategoryTreeId, TaxSale, TaxSaleValue, TaxPurchase, TaxPurchaseValue, ProductType, Name, Name2, OriginalName, CatalogIndex, TradeIndex, SWWKU, PKWIU, Localisation, StockChange, Discountable, PromoDateBeg, PromoDateEnd, PromoNetPrice, PromoGrossPrice, PromoPriceDiscountable, Warning, ShowWarning, Description, Remarks, WarehouseLock, BarCode, PromoDiscountPercent, FullName, IndexProducer, CN_Code, Country, Producer, PLU) VALUES (5, 3, 3, '8', 8.0, '8', 8.0, 0, 'Baton orzechowy', NULL, 'Baton orzechowy', 'IDX-005', 'HND-005', NULL, '10.05.1', 'A-05', 1, 1, NULL, NULL, NULL, NULL, 0, NULL, 0, 'Opis: Baton orzechowy', NULL, 0, '5900000000005;', 0.0, 'Baton orzechowy', 'PRD-005', NULL, 'PL', 'Producent Demo', NULL);
GO
INSERT INTO dbo_Product (ProductId, CategoryId, CategoryTreeId, TaxSale, TaxSaleValue, TaxPurchase, TaxPurchaseValue, ProductType, Name, Name2, OriginalName, CatalogIndex, TradeIndex, SWWKU, PKWIU, Localisation, StockChange, Discountable, PromoDateBeg, PromoDateEnd, PromoNetPrice, PromoGrossPrice, PromoPriceDiscountable, Warning, ShowWarning, Description, Remarks, WarehouseLock, BarCode, PromoDiscountPercent, FullName, IndexProducer, CN_Code, Country, Producer, PLU) VALUES (6, 3, 3, '8', 8.0, '8', 8.0, 0, 'Cukierki owocowe 1 kg', NULL, 'Cukierki owocowe 1 kg', 'IDX-006', 'HND-006', NULL, '10.06.1', 'A-06', 1, 1, NULL, NULL, NULL, NULL, 0, NULL, 0, 'Opis: Cukierki owocowe 1 kg', NULL, 0, '5900000000006;', 0.0, 'Cukierki owocowe 1 kg', 'PRD-006', NULL, 'PL', 'Producent Demo', NULL);
GO
INSERT INTO dbo_Product (ProductId, CategoryId, CategoryTreeId, TaxSale, TaxSaleValue, TaxPurchase, TaxPurchaseValue, ProductType, Name, Name2, OriginalName, CatalogIndex, TradeIndex, SWWKU, PKWIU, Localisation, StockChange, Discountable, PromoDateBeg, PromoDateEnd, PromoNetPrice, PromoGrossPrice, PromoPriceDiscountable, Warning, ShowWarning, Description, Remarks, WarehouseLock, BarCode, PromoDiscountPercent, FullName, IndexProducer, CN_Code, Country, Producer, PLU) VALUES (7, 4, 4, '23', 23.0, '23', 23.0, 0, 'Płyn do naczyń 1 l', NULL, 'Płyn do naczyń 1 l', 'IDX-007', 'HND-007', NULL, '10.07.1', 'A-07', 1, 1, NULL, NULL, NULL, NULL, 0, NULL, 0, 'Opis: Płyn do naczyń 1 l', NULL, 0, '5900000000007;', 0.0, 'Płyn do naczyń 1 l', 'PRD-007', NULL, 'PL', 'Producent Demo', NULL);
GO
INSERT INTO dbo_Product (ProductId, CategoryId, CategoryTreeId, TaxSale, TaxSaleValue, TaxPurchase, TaxPurchaseValue, ProductType, Name, Name2, OriginalName, CatalogIndex, TradeIndex, SWWKU, PKWIU, Localisation, StockChange, Discountable, PromoDateBeg, PromoDateEnd, PromoNetPrice, PromoGrossPrice, PromoPriceDiscountable, Warning, ShowWarning, Description, Remarks, WarehouseLock, BarCode, PromoDiscountPercent, FullName, IndexProducer, CN_Code, Country, Producer, PLU) VALUES (8, 4, 4, '23', 23.0, '23', 23.0, 0, 'Proszek do prania 2 kg', NULL, 'Proszek do prania 2 kg', 'IDX-008', 'HND-008', NULL, '10.08.1', 'A-08', 1, 1, NULL, NULL, NULL, NULL, 0, NULL, 0, 'Opis: Proszek do prania 2 kg', NULL, 0, '5900000000008;', 0.0, 'Proszek do prania 2 kg', 'PRD-008', NULL, 'PL', 'Producent Demo', NULL);
GO
INSERT INTO dbo_Product (ProductId, CategoryId, CategoryTreeId, TaxSale, TaxSaleValue, TaxPurchase, TaxPurchaseValue, ProductType, Name, Name2, OriginalName, CatalogIndex, TradeIndex, SWWKU, PKWIU, Localisation, StockChange, Discountable, PromoDateBeg, PromoDateEnd, PromoNetPrice, PromoGrossPrice, PromoPriceDiscountable, Warning, ShowWarning, Description, Remarks, WarehouseLock, BarCode, PromoDiscountPercent, FullName, IndexProducer, CN_Code, Country, Producer, PLU) VALUES (9, 4, 4, '23', 23.0, '23', 23.0, 0, 'Mydło w płynie 500 ml', NULL, 'Mydło w płynie 500 ml', 'IDX-009', 'HND-009', NULL, '10.09.1', 'A-09', 1, 1, NULL, NULL, NULL, NULL, 0, NULL, 0, 'Opis: Mydło w płynie 500 ml', NULL, 0, '5900000000009;', 0.0, 'Mydło w płynie 500 ml', 'PRD-009', NULL, 'PL', 'Producent Demo', NULL);
GO
INSERT INTO dbo_Product (ProductId, CategoryId, CategoryTreeId, TaxSale, TaxSaleValue, TaxPurchase, TaxPurchaseValue, ProductType, Name, Name2, OriginalName, CatalogIndex, TradeIndex, SWWKU, PKWIU, Localisation, StockChange, Discountable, PromoDateBeg, PromoDateEnd, PromoNetPrice, PromoGrossPrice, PromoPriceDiscountable, Warning, ShowWarning, Description, Remarks, WarehouseLock, BarCode, PromoDiscountPercent, FullName, IndexProducer, CN_Code, Country, Producer, PLU) VALUES (10, 1, 1, '5', 5.0, '5', 5.0, 0, 'Kawa mielona 250 g', NULL, 'Kawa mielona 250 g', 'IDX-010', 'HND-010', NULL, '10.10.1', 'A-10', 1, 1, NULL, NULL, NULL, NULL, 0, NULL, 0, 'Opis: Kawa mielona 250 g', NULL, 0, '5900000000010;', 0.0, 'Kawa mielona 250 g', 'PRD-010', NULL, 'PL', 'Producent Demo', NULL);
GO
INSERT INTO dbo_Product (ProductId, CategoryId, CategoryTreeId, TaxSale, TaxSaleValue, TaxPurchase, TaxPurchaseValue, ProductType, Name, Name2, OriginalName, CatalogIndex, TradeIndex, SWWKU, PKWIU, Localisation, StockChange, Discountable, PromoDateBeg, PromoDateEnd, PromoNetPrice, PromoGrossPrice, PromoPriceDiscountable, Warning, ShowWarning, Description, Remarks, WarehouseLock, BarCode, PromoDiscountPercent, FullName, IndexProducer, CN_Code, Country, Producer, PLU) VALUES (11, 1, 1, '5', 5.0, '5', 5.0, 0, 'Herbata czarna 100 torebek', NULL, 'Herbata czarna 100 torebek', 'IDX-011', 'HND-011', NULL, '10.11.1', 'A-11', 1, 1, NULL, NULL, NULL, NULL, 0, NULL, 0, 'Opis: Herbata czarna 100 torebek', NULL, 0, '5900000000011;', 0.0, 'Herbata czarna 100 torebek', 'PRD-011', NULL, 'PL', 'Producent Demo', NULL);
GO
INSERT INTO dbo_Product (ProductId, CategoryId, CategoryTreeId, TaxSale, TaxSaleValue, TaxPurchase, TaxPurchaseValue, ProductType, Name, Name2, OriginalName, CatalogIndex, TradeIndex, SWWKU, PKWIU, Localisation, StockChange, Discountable, PromoDateBeg, PromoDateEnd, PromoNetPrice, PromoGrossPrice, PromoPriceDiscountable, Warning, ShowWarning, Description, Remarks, WarehouseLock, BarCode, PromoDiscountPercent, FullName, IndexProducer, CN_Code, Country, Producer, PLU) VALUES (12, 1, 1, '5', 5.0, '5', 5.0, 0, 'Cukier 1 kg', NULL, 'Cukier 1 kg', 'IDX-012', 'HND-012', NULL, '10.12.1', 'A-12', 1, 1, NULL, NULL, NULL, NULL, 0, NULL, 0, 'Opis: Cukier 1 kg', NULL, 0, '5900000000012;', 0.0, 'Cukier 1 kg', 'PRD-012', NULL, 'PL', 'Producent Demo', NULL);
GO
INSERT INTO dbo_Product (ProductId, CategoryId, CategoryTreeId, TaxSale, TaxSaleValue, TaxPurchase, TaxPurchaseValue, ProductType, Name, Name2, OriginalName, CatalogIndex, TradeIndex, SWWKU, PKWIU, Localisation, StockChange, Discountable, PromoDateBeg, PromoDateEnd, PromoNetPrice, PromoGrossPrice, PromoPriceDiscountable, Warning, ShowWarning, Description, Remarks, WarehouseLock, BarCode, PromoDiscountPercent, FullName, IndexProducer, CN_Code, Country, Producer, PLU) VALUES (13, 1, 1, '5', 5.0, '5', 5.0, 0, 'Olej rzepakowy 1 l', NULL, 'Olej rzepakowy 1 l', 'IDX-013', 'HND-013', NULL, '10.13.1', 'A-13', 1, 1, NULL, NULL, NULL, NULL, 0, NULL, 0, 'Opis: Olej rzepakowy 1 l', NULL, 0, '5900000000013;', 0.0, 'Olej rzepakowy 1 l', 'PRD-013', NULL, 'PL', 'Producent Demo', NULL);
GO
INSERT INTO dbo_Product (ProductId, CategoryId, CategoryTreeId, TaxSale, TaxSaleValue, TaxPurchase, TaxPurchaseValue, ProductType, Name, Name2, OriginalName, CatalogIndex, TradeIndex, SWWKU, PKWIU, Localisation, StockChange, Discountable, PromoDateBeg, PromoDateEnd, PromoNetPrice, PromoGrossPrice, PromoPriceDiscountable, Warning, ShowWarning, Description, Remarks, WarehouseLock, BarCode, PromoDiscountPercent, FullName, IndexProducer, CN_Code, Country, Producer, PLU) VALUES (14, 5, 5, '23', 23.0, '23', 23.0, 1, 'Transport towaru', NULL, 'Transport towaru', 'IDX-014', 'HND-014', NULL, '10.14.1', 'A-14', 0, 1, NULL, NULL, NULL, NULL, 0, NULL, 0, 'Opis: Transport towaru', NULL, 0, '5900000000014;', 0.0, 'Transport towaru', 'PRD-014', NULL, 'PL', 'Producent Demo', NULL);
GO
INSERT INTO dbo_Product (ProductId, CategoryId, CategoryTreeId, TaxSale, TaxSaleValue, TaxPurchase, TaxPurchaseValue, ProductType, Name, Name2, OriginalName, CatalogIndex, TradeIndex, SWWKU, PKWIU, Localisation, StockChange, Discountable, PromoDateBeg, PromoDateEnd, PromoNetPrice, PromoGrossPrice, PromoPriceDiscountable, Warning, ShowWarning, Description, Remarks, WarehouseLock, BarCode, PromoDiscountPercent, FullName, IndexProducer, CN_Code, Country, Producer, PLU) VALUES (15, 1, 1, '23', 23.0, '23', 23.0, 5, 'Paleta EUR zwrotna', NULL, 'Paleta EUR zwrotna', 'IDX-015', 'HND-015', NULL, '10.15.1', 'A-15', 1, 1, NULL, NULL, NULL, NULL, 0, NULL, 0, 'Opis: Paleta EUR zwrotna', NULL, 0, '5900000000015;', 0.0, 'Paleta EUR zwrotna', 'PRD-015', NULL, 'PL', 'Producent Demo', NULL);
GO
INSERT INTO dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, UnitId, SaleUnitId, PurchaseUnitId, DefaultPriceId, LocalStock, LocalReserved, Stock, Reserved, StockMinimum, StockMaximum, PurchaseNetPrice, PurchaseGrossPrice, MinMarkUp) VALUES (1, 1, 1, 1, 1, 1, 1, 27.0, 0.0, 27.0, 0.0, 5.0, 500.0, 1.47, 1.81, 0.0);
GO
INSERT INTO dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, UnitId, SaleUnitId, PurchaseUnitId, DefaultPriceId, LocalStock, LocalReserved, Stock, Reserved, StockMinimum, StockMaximum, PurchaseNetPrice, PurchaseGrossPrice, MinMarkUp) VALUES (101, 1, 2, 1, 1, 1, 1, 6.0, 0.0, 6.0, 0.0, 5.0, 500.0, 1.47, 1.81, 0.0);
GO
INSERT INTO dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, UnitId, SaleUnitId, PurchaseUnitId, DefaultPriceId, LocalStock, LocalReserved, Stock, Reserved, StockMinimum, StockMaximum, PurchaseNetPrice, PurchaseGrossPrice, MinMarkUp) VALUES (2, 2, 1, 1, 1, 1, 1, 34.0, 0.0, 34.0, 0.0, 5.0, 500.0, 3.15, 3.87, 0.0);
GO
INSERT INTO dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, UnitId, SaleUnitId, PurchaseUnitId, DefaultPriceId, LocalStock, LocalReserved, Stock, Reserved, StockMinimum, StockMaximum, PurchaseNetPrice, PurchaseGrossPrice, MinMarkUp) VALUES (102, 2, 2, 1, 1, 1, 1, 7.0, 0.0, 7.0, 0.0, 5.0, 500.0, 3.15, 3.87, 0.0);
GO
INSERT INTO dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, UnitId, SaleUnitId, PurchaseUnitId, DefaultPriceId, LocalStock, LocalReserved, Stock, Reserved, StockMinimum, StockMaximum, PurchaseNetPrice, PurchaseGrossPrice, MinMarkUp) VALUES (3, 3, 1, 1, 1, 1, 1, 41.0, 0.0, 41.0, 0.0, 5.0, 500.0, 2.24, 2.76, 0.0);
GO
INSERT INTO dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, UnitId, SaleUnitId, PurchaseUnitId, DefaultPriceId, LocalStock, LocalReserved, Stock, Reserved, StockMinimum, StockMaximum, PurchaseNetPrice, PurchaseGrossPrice, MinMarkUp) VALUES (103, 3, 2, 1, 1, 1, 1, 8.0, 0.0, 8.0, 0.0, 5.0, 500.0, 2.24, 2.76, 0.0);
GO
INSERT INTO dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, UnitId, SaleUnitId, PurchaseUnitId, DefaultPriceId, LocalStock, LocalReserved, Stock, Reserved, StockMinimum, StockMaximum, PurchaseNetPrice, PurchaseGrossPrice, MinMarkUp) VALUES (4, 4, 1, 1, 1, 1, 1, 48.0, 0.0, 48.0, 0.0, 5.0, 500.0, 3.43, 3.7, 0.0);
GO
INSERT INTO dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, UnitId, SaleUnitId, PurchaseUnitId, DefaultPriceId, LocalStock, LocalReserved, Stock, Reserved, StockMinimum, StockMaximum, PurchaseNetPrice, PurchaseGrossPrice, MinMarkUp) VALUES (104, 4, 2, 1, 1, 1, 1, 9.0, 0.0, 9.0, 0.0, 5.0, 500.0, 3.43, 3.7, 0.0);
GO
INSERT INTO dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, UnitId, SaleUnitId, PurchaseUnitId, DefaultPriceId, LocalStock, LocalReserved, Stock, Reserved, StockMinimum, StockMaximum, PurchaseNetPrice, PurchaseGrossPrice, MinMarkUp) VALUES (5, 5, 1, 1, 1, 1, 1, 55.0, 0.0, 55.0, 0.0, 5.0, 500.0, 1.68, 1.81, 0.0);
GO
INSERT INTO dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, UnitId, SaleUnitId, PurchaseUnitId, DefaultPriceId, LocalStock, LocalReserved, Stock, Reserved, StockMinimum, StockMaximum, PurchaseNetPrice, PurchaseGrossPrice, MinMarkUp) VALUES (105, 5, 2, 1, 1, 1, 1, 10.0, 0.0, 10.0, 0.0, 5.0, 500.0, 1.68, 1.81, 0.0);
GO
INSERT INTO dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, UnitId, SaleUnitId, PurchaseUnitId, DefaultPriceId, LocalStock, LocalReserved, Stock, Reserved, StockMinimum, StockMaximum, PurchaseNetPrice, PurchaseGrossPrice, MinMarkUp) VALUES (6, 6, 1, 2, 2, 2, 1, 62.0, 0.0, 62.0, 0.0, 5.0, 500.0, 12.6, 13.61, 0.0);
GO
INSERT INTO dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, UnitId, SaleUnitId, PurchaseUnitId, DefaultPriceId, LocalStock, LocalReserved, Stock, Reserved, StockMinimum, StockMaximum, PurchaseNetPrice, PurchaseGrossPrice, MinMarkUp) VALUES (106, 6, 2, 2, 2, 2, 1, 11.0, 0.0, 11.0, 0.0, 5.0, 500.0, 12.6, 13.61, 0.0);
GO
INSERT INTO dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, UnitId, SaleUnitId, PurchaseUnitId, DefaultPriceId, LocalStock, LocalReserved, Stock, Reserved, StockMinimum, StockMaximum, PurchaseNetPrice, PurchaseGrossPrice, MinMarkUp) VALUES (7, 7, 1, 1, 1, 1, 1, 69.0, 0.0, 69.0, 0.0, 5.0, 500.0, 4.76, 5.85, 0.0);
GO
INSERT INTO dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, UnitId, SaleUnitId, PurchaseUnitId, DefaultPriceId, LocalStock, LocalReserved, Stock, Reserved, StockMinimum, StockMaximum, PurchaseNetPrice, PurchaseGrossPrice, MinMarkUp) VALUES (107, 7, 2, 1, 1, 1, 1, 12.0, 0.0, 12.0, 0.0, 5.0, 500.0, 4.76, 5.85, 0.0);
GO
INSERT INTO dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, UnitId, SaleUnitId, PurchaseUnitId, DefaultPriceId, LocalStock, LocalReserved, Stock, Reserved, StockMinimum, StockMaximum, PurchaseNetPrice, PurchaseGrossPrice, MinMarkUp) VALUES (8, 8, 1, 1, 1, 1, 1, 76.0, 0.0, 76.0, 0.0, 5.0, 500.0, 17.15, 21.09, 0.0);
GO
INSERT INTO dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, UnitId, SaleUnitId, PurchaseUnitId, DefaultPriceId, LocalStock, LocalReserved, Stock, Reserved, StockMinimum, StockMaximum, PurchaseNetPrice, PurchaseGrossPrice, MinMarkUp) VALUES (108, 8, 2, 1, 1, 1, 1, 13.0, 0.0, 13.0, 0.0, 5.0, 500.0, 17.15, 21.09, 0.0);
GO
INSERT INTO dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, UnitId, SaleUnitId, PurchaseUnitId, DefaultPriceId, LocalStock, LocalReserved, Stock, Reserved, StockMinimum, StockMaximum, PurchaseNetPrice, PurchaseGrossPrice, MinMarkUp) VALUES (9, 9, 1, 1, 1, 1, 1, 83.0, 0.0, 83.0, 0.0, 5.0, 500.0, 5.11, 6.29, 0.0);
GO
INSERT INTO dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, UnitId, SaleUnitId, PurchaseUnitId, DefaultPriceId, LocalStock, LocalReserved, Stock, Reserved, StockMinimum, StockMaximum, PurchaseNetPrice, PurchaseGrossPrice, MinMarkUp) VALUES (10, 10, 1, 1, 1, 1, 1, 90.0, 0.0, 90.0, 0.0, 5.0, 500.0, 10.43, 10.95, 0.0);
GO
INSERT INTO dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, UnitId, SaleUnitId, PurchaseUnitId, DefaultPriceId, LocalStock, LocalReserved, Stock, Reserved, StockMinimum, StockMaximum, PurchaseNetPrice, PurchaseGrossPrice, MinMarkUp) VALUES (11, 11, 1, 1, 1, 1, 1, 97.0, 0.0, 97.0, 0.0, 5.0, 500.0, 8.05, 8.45, 0.0);
GO
INSERT INTO dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, UnitId, SaleUnitId, PurchaseUnitId, DefaultPriceId, LocalStock, LocalReserved, Stock, Reserved, StockMinimum, StockMaximum, PurchaseNetPrice, PurchaseGrossPrice, MinMarkUp) VALUES (12, 12, 1, 2, 2, 2, 1, 104.0, 0.0, 104.0, 0.0, 5.0, 500.0, 2.73, 2.87, 0.0);
GO
INSERT INTO dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, UnitId, SaleUnitId, PurchaseUnitId, DefaultPriceId, LocalStock, LocalReserved, Stock, Reserved, StockMinimum, StockMaximum, PurchaseNetPrice, PurchaseGrossPrice, MinMarkUp) VALUES (13, 13, 1, 3, 3, 3, 1, 111.0, 0.0, 111.0, 0.0, 5.0, 500.0, 5.74, 6.03, 0.0);
GO
INSERT INTO dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, UnitId, SaleUnitId, PurchaseUnitId, DefaultPriceId, LocalStock, LocalReserved, Stock, Reserved, StockMinimum, StockMaximum, PurchaseNetPrice, PurchaseGrossPrice, MinMarkUp) VALUES (14, 14, 1, 1, 1, 1, 1, 0.0, 0.0, 0.0, 0.0, 5.0, 500.0, 35.0, 43.05, 0.0);
GO
INSERT INTO dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, UnitId, SaleUnitId, PurchaseUnitId, DefaultPriceId, LocalStock, LocalReserved, Stock, Reserved, StockMinimum, StockMaximum, PurchaseNetPrice, PurchaseGrossPrice, MinMarkUp) VALUES (15, 15, 1, 1, 1, 1, 1, 125.0, 0.0, 125.0, 0.0, 5.0, 500.0, 28.0, 34.44, 0.0);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (1, 1, 2.1, 2.58);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (1, 2, 1.89, 2.32);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (101, 1, 2.1, 2.58);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (101, 2, 1.89, 2.32);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (2, 1, 4.5, 5.54);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (2, 2, 4.05, 4.99);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (102, 1, 4.5, 5.54);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (102, 2, 4.05, 4.99);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (3, 1, 3.2, 3.94);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (3, 2, 2.88, 3.55);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (103, 1, 3.2, 3.94);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (103, 2, 2.88, 3.55);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (4, 1, 4.9, 5.29);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (4, 2, 4.41, 4.76);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (104, 1, 4.9, 5.29);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (104, 2, 4.41, 4.76);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (5, 1, 2.4, 2.59);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (5, 2, 2.16, 2.33);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (105, 1, 2.4, 2.59);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (105, 2, 2.16, 2.33);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (6, 1, 18.0, 19.44);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (6, 2, 16.2, 17.5);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (106, 1, 18.0, 19.44);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (106, 2, 16.2, 17.5);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (7, 1, 6.8, 8.36);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (7, 2, 6.12, 7.52);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (107, 1, 6.8, 8.36);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (107, 2, 6.12, 7.52);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (8, 1, 24.5, 30.13);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (8, 2, 22.05, 27.12);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (108, 1, 24.5, 30.13);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (108, 2, 22.05, 27.12);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (9, 1, 7.3, 8.98);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (9, 2, 6.57, 8.08);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (10, 1, 14.9, 15.65);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (10, 2, 13.41, 14.09);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (11, 1, 11.5, 12.08);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (11, 2, 10.35, 10.87);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (12, 1, 3.9, 4.09);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (12, 2, 3.51, 3.68);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (13, 1, 8.2, 8.61);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (13, 2, 7.38, 7.75);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (14, 1, 50.0, 61.5);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (14, 2, 45.0, 55.35);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (15, 1, 40.0, 49.2);
GO
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES (15, 2, 36.0, 44.28);
GO
INSERT INTO dbo_Barcode (BarcodeId, WarId, BarCode, ProductId, UnitId, DefQuantity, Description, IsDeletedByMobUser) VALUES (1, 1, '5900000000001', 1, 1, 1.0, NULL, 0);
GO
INSERT INTO dbo_Barcode (BarcodeId, WarId, BarCode, ProductId, UnitId, DefQuantity, Description, IsDeletedByMobUser) VALUES (2, 1, '5900000000002', 2, 1, 1.0, NULL, 0);
GO
INSERT INTO dbo_Barcode (BarcodeId, WarId, BarCode, ProductId, UnitId, DefQuantity, Description, IsDeletedByMobUser) VALUES (3, 1, '5900000000003', 3, 1, 1.0, NULL, 0);
GO
INSERT INTO dbo_Barcode (BarcodeId, WarId, BarCode, ProductId, UnitId, DefQuantity, Description, IsDeletedByMobUser) VALUES (4, 1, '5900000000004', 4, 1, 1.0, NULL, 0);
GO
INSERT INTO dbo_Barcode (BarcodeId, WarId, BarCode, ProductId, UnitId, DefQuantity, Description, IsDeletedByMobUser) VALUES (5, 1, '5900000000005', 5, 1, 1.0, NULL, 0);
GO
INSERT INTO dbo_Barcode (BarcodeId, WarId, BarCode, ProductId, UnitId, DefQuantity, Description, IsDeletedByMobUser) VALUES (6, 1, '5900000000006', 6, 2, 1.0, NULL, 0);
GO
INSERT INTO dbo_Barcode (BarcodeId, WarId, BarCode, ProductId, UnitId, DefQuantity, Description, IsDeletedByMobUser) VALUES (7, 1, '5900000000007', 7, 1, 1.0, NULL, 0);
GO
INSERT INTO dbo_Barcode (BarcodeId, WarId, BarCode, ProductId, UnitId, DefQuantity, Description, IsDeletedByMobUser) VALUES (8, 1, '5900000000008', 8, 1, 1.0, NULL, 0);
GO
INSERT INTO dbo_Barcode (BarcodeId, WarId, BarCode, ProductId, UnitId, DefQuantity, Description, IsDeletedByMobUser) VALUES (9, 1, '5900000000009', 9, 1, 1.0, NULL, 0);
GO
INSERT INTO dbo_Barcode (BarcodeId, WarId, BarCode, ProductId, UnitId, DefQuantity, Description, IsDeletedByMobUser) VALUES (10, 1, '5900000000010', 10, 1, 1.0, NULL, 0);
GO
INSERT INTO dbo_Barcode (BarcodeId, WarId, BarCode, ProductId, UnitId, DefQuantity, Description, IsDeletedByMobUser) VALUES (11, 1, '5900000000011', 11, 1, 1.0, NULL, 0);
GO
INSERT INTO dbo_Barcode (BarcodeId, WarId, BarCode, ProductId, UnitId, DefQuantity, Description, IsDeletedByMobUser) VALUES (12, 1, '5900000000012', 12, 2, 1.0, NULL, 0);
GO
INSERT INTO dbo_Barcode (BarcodeId, WarId, BarCode, ProductId, UnitId, DefQuantity, Description, IsDeletedByMobUser) VALUES (13, 1, '5900000000013', 13, 3, 1.0, NULL, 0);
GO
INSERT INTO dbo_Barcode (BarcodeId, WarId, BarCode, ProductId, UnitId, DefQuantity, Description, IsDeletedByMobUser) VALUES (15, 1, '5900000000015', 15, 1, 1.0, NULL, 0);
GO
INSERT INTO dbo_ProductUnit (ProductUniqueId, UnitId, ConversionRate, Divisible) VALUES (1, 4, 12.0, 0);
GO
INSERT INTO dbo_ProductUnit (ProductUniqueId, UnitId, ConversionRate, Divisible) VALUES (1, 1, 1.0, 0);
GO
INSERT INTO dbo_ProductUnit (ProductUniqueId, UnitId, ConversionRate, Divisible) VALUES (2, 4, 12.0, 0);
GO
INSERT INTO dbo_ProductUnit (ProductUniqueId, UnitId, ConversionRate, Divisible) VALUES (2, 1, 1.0, 0);
GO
INSERT INTO dbo_ProductUnit (ProductUniqueId, UnitId, ConversionRate, Divisible) VALUES (3, 4, 12.0, 0);
GO
INSERT INTO dbo_ProductUnit (ProductUniqueId, UnitId, ConversionRate, Divisible) VALUES (3, 1, 1.0, 0);
GO
INSERT INTO dbo_ProductUnit (ProductUniqueId, UnitId, ConversionRate, Divisible) VALUES (4, 4, 12.0, 0);
GO
INSERT INTO dbo_ProductUnit (ProductUniqueId, UnitId, ConversionRate, Divisible) VALUES (4, 1, 1.0, 0);
GO
INSERT INTO dbo_ProductUnit (ProductUniqueId, UnitId, ConversionRate, Divisible) VALUES (5, 4, 12.0, 0);
GO
INSERT INTO dbo_ProductUnit (ProductUniqueId, UnitId, ConversionRate, Divisible) VALUES (5, 1, 1.0, 0);
GO
INSERT INTO dbo_ProductUnit (ProductUniqueId, UnitId, ConversionRate, Divisible) VALUES (7, 4, 12.0, 0);
GO
INSERT INTO dbo_ProductUnit (ProductUniqueId, UnitId, ConversionRate, Divisible) VALUES (7, 1, 1.0, 0);
GO
INSERT INTO dbo_ProductUnit (ProductUniqueId, UnitId, ConversionRate, Divisible) VALUES (8, 4, 12.0, 0);
GO
INSERT INTO dbo_ProductUnit (ProductUniqueId, UnitId, ConversionRate, Divisible) VALUES (8, 1, 1.0, 0);
GO
INSERT INTO dbo_ProductUnit (ProductUniqueId, UnitId, ConversionRate, Divisible) VALUES (9, 4, 12.0, 0);
GO
INSERT INTO dbo_ProductUnit (ProductUniqueId, UnitId, ConversionRate, Divisible) VALUES (9, 1, 1.0, 0);
GO
INSERT INTO dbo_Location (LocationId, CompanyId, WarehouseId, Name, IsActive, FullPath, FullPathNames) VALUES (1, 1, 1, 'A', 1, '1', 'A');
GO
INSERT INTO dbo_LocationTree (LocationId, CompanyId, WarehouseId, ParentLocationId) VALUES (1, 1, 1, 0);
GO
INSERT INTO dbo_Location (LocationId, CompanyId, WarehouseId, Name, IsActive, FullPath, FullPathNames) VALUES (2, 1, 1, 'A-01', 1, '1\2', 'A\A-01');
GO
INSERT INTO dbo_LocationTree (LocationId, CompanyId, WarehouseId, ParentLocationId) VALUES (2, 1, 1, 1);
GO
INSERT INTO dbo_Location (LocationId, CompanyId, WarehouseId, Name, IsActive, FullPath, FullPathNames) VALUES (3, 1, 1, 'A-01-1', 1, '1\2\3', 'A\A-01\A-01-1');
GO
INSERT INTO dbo_LocationTree (LocationId, CompanyId, WarehouseId, ParentLocationId) VALUES (3, 1, 1, 2);
GO
INSERT INTO dbo_Location (LocationId, CompanyId, WarehouseId, Name, IsActive, FullPath, FullPathNames) VALUES (4, 1, 1, 'A-01-1-1', 1, '1\2\3\4', 'A\A-01\A-01-1\A-01-1-1');
GO
INSERT INTO dbo_LocationTree (LocationId, CompanyId, WarehouseId, ParentLocationId) VALUES (4, 1, 1, 3);
GO
INSERT INTO dbo_Location (LocationId, CompanyId, WarehouseId, Name, IsActive, FullPath, FullPathNames) VALUES (5, 1, 1, 'A-01-1-1-1', 1, '1\2\3\4\5', 'A\A-01\A-01-1\A-01-1-1\A-01-1-1-1');
GO
INSERT INTO dbo_LocationTree (LocationId, CompanyId, WarehouseId, ParentLocationId) VALUES (5, 1, 1, 4);
GO
INSERT INTO dbo_Location (LocationId, CompanyId, WarehouseId, Name, IsActive, FullPath, FullPathNames) VALUES (6, 1, 1, 'A-01-1-1-2', 1, '1\2\3\4\6', 'A\A-01\A-01-1\A-01-1-1\A-01-1-1-2');
GO
INSERT INTO dbo_LocationTree (LocationId, CompanyId, WarehouseId, ParentLocationId) VALUES (6, 1, 1, 4);
GO
INSERT INTO dbo_LocationUnit (LocationUnitId, LocationId, UnitId, ProductId) VALUES (1, 5, 1, 12);
GO
INSERT INTO dbo_ProductAssignment (ProductAssignmentId, ProductId, ProductAssignedId, Amount, MinAmount, Unit, UnitId, AmountAssignment, ConversionRate, Rounding, Type, AssOrder) VALUES (1, 8, 15, 1.0, 1.0, 'szt.', 1, 1.0, 1.0, 0, 'K', 1);
GO
INSERT INTO dbo_IndividualPrice (SourceType, SourceId, ProductUniqueId, PriceMode, PriceId, Discount, NetPrice, GrossPrice) VALUES (2, 2, 10, 1, 2, 5.0, NULL, NULL);
GO
INSERT INTO dbo_IndividualPrice (SourceType, SourceId, ProductUniqueId, PriceMode, PriceId, Discount, NetPrice, GrossPrice) VALUES (32, 2, 11, 2, NULL, NULL, 10.5, 11.03);
GO
INSERT INTO dbo_PriceHistory (PriceHistoryId, DocumentId, ProductId, Price, Date) VALUES (1, 1, 1, 2.1, strftime('%Y-%m-%d %H:%M:%f','now','localtime','-10 days'));
GO
INSERT INTO dbo_DocNumerationDef (DocumentCategory, DocumentType, ResourceId, Periodicity, ResourceDependency, NumerationMode, NumberTemplate) VALUES (1, 0, 0, 1, 2, 0, 'DH #/$$$$');
GO
INSERT INTO dbo_DocNumerationDef (DocumentCategory, DocumentType, ResourceId, Periodicity, ResourceDependency, NumerationMode, NumberTemplate) VALUES (1, 1, 0, 1, 2, 0, 'FV #/$$$$');
GO
INSERT INTO dbo_DocNumerationDef (DocumentCategory, DocumentType, ResourceId, Periodicity, ResourceDependency, NumerationMode, NumberTemplate) VALUES (1, 2, 0, 1, 2, 0, 'PA #/$$$$');
GO
INSERT INTO dbo_DocNumerationDef (DocumentCategory, DocumentType, ResourceId, Periodicity, ResourceDependency, NumerationMode, NumberTemplate) VALUES (1, -2, 0, 1, 2, 0, 'FP #/$$$$');
GO
INSERT INTO dbo_DocNumerationDef (DocumentCategory, DocumentType, ResourceId, Periodicity, ResourceDependency, NumerationMode, NumberTemplate) VALUES (4, 0, 0, 1, 2, 0, 'ZAM #/$$$$');
GO
INSERT INTO dbo_DocNumerationDef (DocumentCategory, DocumentType, ResourceId, Periodicity, ResourceDependency, NumerationMode, NumberTemplate) VALUES (4, 3, 0, 1, 2, 0, 'ZO #/$$$$');
GO
INSERT INTO dbo_DocNumerationDef (DocumentCategory, DocumentType, ResourceId, Periodicity, ResourceDependency, NumerationMode, NumberTemplate) VALUES (4, 4, 0, 1, 2, 0, 'ZD #/$$$$');
GO
INSERT INTO dbo_DocNumerationDef (DocumentCategory, DocumentType, ResourceId, Periodicity, ResourceDependency, NumerationMode, NumberTemplate) VALUES (4, 7, 0, 1, 2, 0, 'OF #/$$$$');
GO
INSERT INTO dbo_DocNumerationDef (DocumentCategory, DocumentType, ResourceId, Periodicity, ResourceDependency, NumerationMode, NumberTemplate) VALUES (3, 0, 0, 1, 1, 0, 'KAS #/***/$$$$');
GO
INSERT INTO dbo_DocNumerationDef (DocumentCategory, DocumentType, ResourceId, Periodicity, ResourceDependency, NumerationMode, NumberTemplate) VALUES (3, 21, 0, 1, 1, 0, 'KP #/***/$$$$');
GO
INSERT INTO dbo_DocNumerationDef (DocumentCategory, DocumentType, ResourceId, Periodicity, ResourceDependency, NumerationMode, NumberTemplate) VALUES (3, 22, 0, 1, 1, 0, 'KW #/***/$$$$');
GO
INSERT INTO dbo_DocNumerationDef (DocumentCategory, DocumentType, ResourceId, Periodicity, ResourceDependency, NumerationMode, NumberTemplate) VALUES (2, 0, 0, 1, 1, 0, 'MAG #/***/$$$$');
GO
INSERT INTO dbo_DocNumerationDef (DocumentCategory, DocumentType, ResourceId, Periodicity, ResourceDependency, NumerationMode, NumberTemplate) VALUES (2, 11, 0, 1, 1, 0, 'WZ #/***/$$$$');
GO
INSERT INTO dbo_DocNumerationDef (DocumentCategory, DocumentType, ResourceId, Periodicity, ResourceDependency, NumerationMode, NumberTemplate) VALUES (2, 12, 0, 1, 1, 0, 'SU #/***/$$$$');
GO
INSERT INTO dbo_DocNumerationDef (DocumentCategory, DocumentType, ResourceId, Periodicity, ResourceDependency, NumerationMode, NumberTemplate) VALUES (2, 13, 0, 1, 1, 0, 'RW #/***/$$$$');
GO
INSERT INTO dbo_DocNumerationDef (DocumentCategory, DocumentType, ResourceId, Periodicity, ResourceDependency, NumerationMode, NumberTemplate) VALUES (2, 14, 0, 1, 1, 0, 'PW #/***/$$$$');
GO
INSERT INTO dbo_DocNumerationDef (DocumentCategory, DocumentType, ResourceId, Periodicity, ResourceDependency, NumerationMode, NumberTemplate) VALUES (2, 15, 0, 1, 1, 0, 'MW #/***/$$$$');
GO
INSERT INTO dbo_DocNumerationDef (DocumentCategory, DocumentType, ResourceId, Periodicity, ResourceDependency, NumerationMode, NumberTemplate) VALUES (2, 16, 0, 1, 1, 0, 'MP #/***/$$$$');
GO
INSERT INTO dbo_DocNumerationDef (DocumentCategory, DocumentType, ResourceId, Periodicity, ResourceDependency, NumerationMode, NumberTemplate) VALUES (2, 17, 0, 1, 1, 0, 'REM #/***/$$$$');
GO
INSERT INTO dbo_DocNumerationDef (DocumentCategory, DocumentType, ResourceId, Periodicity, ResourceDependency, NumerationMode, NumberTemplate) VALUES (2, 18, 0, 1, 1, 0, 'PZ #/***/$$$$');
GO
INSERT INTO dbo_DocNumerationDef (DocumentCategory, DocumentType, ResourceId, Periodicity, ResourceDependency, NumerationMode, NumberTemplate) VALUES (2, 19, 0, 1, 1, 0, 'RO #/***/$$$$');
GO
INSERT INTO dbo_Document (DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId, UserId, Number, IssueDate, SellDate, IssuePlace, CreateDate, CompletionDate, PriceForm, AutoReservation, Priority, PaymentFormId, PaymentTerm, PaymentDate, SourceDocId, SourceDocNumber, SourceDocDate, Discount, DiscountMode, DiscountWorthNet, DiscountWorthGross, WorthNet, WorthGross, WorthPayments, Paid, Remarks, ContactId, RemoteDelFlag, PrintCount, DocStatusExtId, DocStatusExtRemarks, NumberValue, TargetWarehouseId, PrevDocumentId, Version, CurrencyWorthNet, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter, KsefId, KsefRequestDate, TechRemarks, ChildDocId, ChildDocNumber, DeliveryAddressId, DeliveryNumber, ShippingCompanyId, AttributeValueBinarySignatureCustomerId, AttributeValueBinarySignatureUserId, CreatorUserId, RouteId, DeliveryFormId, DocumentDirection, VerificationDate, CreateRO, SendToKsef) VALUES (1, 1, 0, 2, 1, 3, 3, 1, 'FV 1/DEMO', strftime('%Y-%m-%d %H:%M:%f','now','localtime','+0 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','+0 days'), 'Warszawa', strftime('%Y-%m-%d %H:%M:%f','now','localtime','+0 days'), NULL, 1, 0, 1, 2, 14, strftime('%Y-%m-%d %H:%M:%f','now','localtime','+14 days'), NULL, NULL, NULL, 0.0, 0, 0.0, 0.0, 6.3, 7.74, 7.74, 1, 'Dokument demonstracyjny', NULL, 0, 0, NULL, NULL, 1, NULL, NULL, 1, 6.3, 7.74, 7.74, 'PLN', 1.0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 1, 1, NULL, NULL, NULL, NULL, 0);
GO
INSERT INTO dbo_Document (DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId, UserId, Number, IssueDate, SellDate, IssuePlace, CreateDate, CompletionDate, PriceForm, AutoReservation, Priority, PaymentFormId, PaymentTerm, PaymentDate, SourceDocId, SourceDocNumber, SourceDocDate, Discount, DiscountMode, DiscountWorthNet, DiscountWorthGross, WorthNet, WorthGross, WorthPayments, Paid, Remarks, ContactId, RemoteDelFlag, PrintCount, DocStatusExtId, DocStatusExtRemarks, NumberValue, TargetWarehouseId, PrevDocumentId, Version, CurrencyWorthNet, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter, KsefId, KsefRequestDate, TechRemarks, ChildDocId, ChildDocNumber, DeliveryAddressId, DeliveryNumber, ShippingCompanyId, AttributeValueBinarySignatureCustomerId, AttributeValueBinarySignatureUserId, CreatorUserId, RouteId, DeliveryFormId, DocumentDirection, VerificationDate, CreateRO, SendToKsef) VALUES (2, 1, 0, 2, 1, 5, 5, 1, 'FV 2/DEMO', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-1 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','-1 days'), 'Warszawa', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-1 days'), NULL, 1, 0, 1, 2, 14, strftime('%Y-%m-%d %H:%M:%f','now','localtime','+13 days'), NULL, NULL, NULL, 0.0, 0, 0.0, 0.0, 63.7, 76.13, 0.0, 0, NULL, NULL, 0, 0, NULL, NULL, 2, NULL, NULL, 1, 63.7, 76.13, 0.0, 'PLN', 1.0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 1, 1, NULL, NULL, NULL, NULL, 0);
GO
INSERT INTO dbo_Document (DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId, UserId, Number, IssueDate, SellDate, IssuePlace, CreateDate, CompletionDate, PriceForm, AutoReservation, Priority, PaymentFormId, PaymentTerm, PaymentDate, SourceDocId, SourceDocNumber, SourceDocDate, Discount, DiscountMode, DiscountWorthNet, DiscountWorthGross, WorthNet, WorthGross, WorthPayments, Paid, Remarks, ContactId, RemoteDelFlag, PrintCount, DocStatusExtId, DocStatusExtRemarks, NumberValue, TargetWarehouseId, PrevDocumentId, Version, CurrencyWorthNet, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter, KsefId, KsefRequestDate, TechRemarks, ChildDocId, ChildDocNumber, DeliveryAddressId, DeliveryNumber, ShippingCompanyId, AttributeValueBinarySignatureCustomerId, AttributeValueBinarySignatureUserId, CreatorUserId, RouteId, DeliveryFormId, DocumentDirection, VerificationDate, CreateRO, SendToKsef) VALUES (3, 1, 0, 0, 1, 7, 7, 1, 'FV 3/DEMO', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-2 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','-2 days'), 'Warszawa', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-2 days'), NULL, 1, 0, 1, 2, 14, strftime('%Y-%m-%d %H:%M:%f','now','localtime','+12 days'), NULL, NULL, NULL, 0.0, 0, 0.0, 0.0, 34.5, 36.24, 0.0, 0, NULL, NULL, 0, 0, NULL, NULL, 3, NULL, NULL, 1, 34.5, 36.24, 0.0, 'PLN', 1.0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 1, 1, NULL, NULL, NULL, NULL, 0);
GO
INSERT INTO dbo_Document (DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId, UserId, Number, IssueDate, SellDate, IssuePlace, CreateDate, CompletionDate, PriceForm, AutoReservation, Priority, PaymentFormId, PaymentTerm, PaymentDate, SourceDocId, SourceDocNumber, SourceDocDate, Discount, DiscountMode, DiscountWorthNet, DiscountWorthGross, WorthNet, WorthGross, WorthPayments, Paid, Remarks, ContactId, RemoteDelFlag, PrintCount, DocStatusExtId, DocStatusExtRemarks, NumberValue, TargetWarehouseId, PrevDocumentId, Version, CurrencyWorthNet, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter, KsefId, KsefRequestDate, TechRemarks, ChildDocId, ChildDocNumber, DeliveryAddressId, DeliveryNumber, ShippingCompanyId, AttributeValueBinarySignatureCustomerId, AttributeValueBinarySignatureUserId, CreatorUserId, RouteId, DeliveryFormId, DocumentDirection, VerificationDate, CreateRO, SendToKsef) VALUES (4, 2, 0, 2, 1, 2, 2, 1, 'PA 1/DEMO', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-3 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','-3 days'), 'Warszawa', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-3 days'), NULL, 1, 0, 1, 1, 0, strftime('%Y-%m-%d %H:%M:%f','now','localtime','+11 days'), NULL, NULL, NULL, 0.0, 0, 0.0, 0.0, 38.2, 41.62, 41.62, 1, NULL, NULL, 0, 0, NULL, NULL, 1, NULL, NULL, 1, 38.2, 41.62, 41.62, 'PLN', 1.0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 1, NULL, NULL, NULL, NULL, NULL, 0);
GO
INSERT INTO dbo_Document (DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId, UserId, Number, IssueDate, SellDate, IssuePlace, CreateDate, CompletionDate, PriceForm, AutoReservation, Priority, PaymentFormId, PaymentTerm, PaymentDate, SourceDocId, SourceDocNumber, SourceDocDate, Discount, DiscountMode, DiscountWorthNet, DiscountWorthGross, WorthNet, WorthGross, WorthPayments, Paid, Remarks, ContactId, RemoteDelFlag, PrintCount, DocStatusExtId, DocStatusExtRemarks, NumberValue, TargetWarehouseId, PrevDocumentId, Version, CurrencyWorthNet, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter, KsefId, KsefRequestDate, TechRemarks, ChildDocId, ChildDocNumber, DeliveryAddressId, DeliveryNumber, ShippingCompanyId, AttributeValueBinarySignatureCustomerId, AttributeValueBinarySignatureUserId, CreatorUserId, RouteId, DeliveryFormId, DocumentDirection, VerificationDate, CreateRO, SendToKsef) VALUES (5, 2, 0, 2, 1, 9, 9, 1, 'PA 2/DEMO', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-4 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','-4 days'), 'Warszawa', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-4 days'), NULL, 1, 0, 1, 1, 0, strftime('%Y-%m-%d %H:%M:%f','now','localtime','+10 days'), NULL, NULL, NULL, 0.0, 0, 0.0, 0.0, 73.5, 90.39, 90.39, 1, NULL, NULL, 0, 0, NULL, NULL, 2, NULL, NULL, 1, 73.5, 90.39, 90.39, 'PLN', 1.0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 1, NULL, NULL, NULL, NULL, NULL, 0);
GO
INSERT INTO dbo_Document (DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId, UserId, Number, IssueDate, SellDate, IssuePlace, CreateDate, CompletionDate, PriceForm, AutoReservation, Priority, PaymentFormId, PaymentTerm, PaymentDate, SourceDocId, SourceDocNumber, SourceDocDate, Discount, DiscountMode, DiscountWorthNet, DiscountWorthGross, WorthNet, WorthGross, WorthPayments, Paid, Remarks, ContactId, RemoteDelFlag, PrintCount, DocStatusExtId, DocStatusExtRemarks, NumberValue, TargetWarehouseId, PrevDocumentId, Version, CurrencyWorthNet, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter, KsefId, KsefRequestDate, TechRemarks, ChildDocId, ChildDocNumber, DeliveryAddressId, DeliveryNumber, ShippingCompanyId, AttributeValueBinarySignatureCustomerId, AttributeValueBinarySignatureUserId, CreatorUserId, RouteId, DeliveryFormId, DocumentDirection, VerificationDate, CreateRO, SendToKsef) VALUES (6, 3, 0, 0, 1, 1, 1, 1, 'ZO 1/DEMO', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-5 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','-5 days'), 'Warszawa', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-5 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','+2 days'), 0, 1, 1, 2, 14, strftime('%Y-%m-%d %H:%M:%f','now','localtime','+9 days'), NULL, NULL, NULL, 0.0, 0, 0.0, 0.0, 26.4, 32.48, 0.0, 0, NULL, NULL, 0, 0, 1, NULL, 1, NULL, NULL, 1, 26.4, 32.48, 0.0, 'PLN', 1.0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 1, NULL, NULL, NULL, NULL, NULL, 0);
GO
INSERT INTO dbo_Document (DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId, UserId, Number, IssueDate, SellDate, IssuePlace, CreateDate, CompletionDate, PriceForm, AutoReservation, Priority, PaymentFormId, PaymentTerm, PaymentDate, SourceDocId, SourceDocNumber, SourceDocDate, Discount, DiscountMode, DiscountWorthNet, DiscountWorthGross, WorthNet, WorthGross, WorthPayments, Paid, Remarks, ContactId, RemoteDelFlag, PrintCount, DocStatusExtId, DocStatusExtRemarks, NumberValue, TargetWarehouseId, PrevDocumentId, Version, CurrencyWorthNet, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter, KsefId, KsefRequestDate, TechRemarks, ChildDocId, ChildDocNumber, DeliveryAddressId, DeliveryNumber, ShippingCompanyId, AttributeValueBinarySignatureCustomerId, AttributeValueBinarySignatureUserId, CreatorUserId, RouteId, DeliveryFormId, DocumentDirection, VerificationDate, CreateRO, SendToKsef) VALUES (7, 3, 0, 2, 1, 6, 6, 1, 'ZO 2/DEMO', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-6 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','-6 days'), 'Warszawa', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-6 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','+1 days'), 0, 1, 1, 2, 14, strftime('%Y-%m-%d %H:%M:%f','now','localtime','+8 days'), NULL, NULL, NULL, 0.0, 0, 0.0, 0.0, 7.2, 7.77, 0.0, 0, NULL, NULL, 0, 0, 1, NULL, 2, NULL, NULL, 1, 7.2, 7.77, 0.0, 'PLN', 1.0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 1, NULL, NULL, NULL, NULL, NULL, 0);
GO
INSERT INTO dbo_Document (DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId, UserId, Number, IssueDate, SellDate, IssuePlace, CreateDate, CompletionDate, PriceForm, AutoReservation, Priority, PaymentFormId, PaymentTerm, PaymentDate, SourceDocId, SourceDocNumber, SourceDocDate, Discount, DiscountMode, DiscountWorthNet, DiscountWorthGross, WorthNet, WorthGross, WorthPayments, Paid, Remarks, ContactId, RemoteDelFlag, PrintCount, DocStatusExtId, DocStatusExtRemarks, NumberValue, TargetWarehouseId, PrevDocumentId, Version, CurrencyWorthNet, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter, KsefId, KsefRequestDate, TechRemarks, ChildDocId, ChildDocNumber, DeliveryAddressId, DeliveryNumber, ShippingCompanyId, AttributeValueBinarySignatureCustomerId, AttributeValueBinarySignatureUserId, CreatorUserId, RouteId, DeliveryFormId, DocumentDirection, VerificationDate, CreateRO, SendToKsef) VALUES (8, 4, 0, 0, 1, 4, 4, 1, 'ZD 1/DEMO', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-7 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','-7 days'), 'Warszawa', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-7 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','+0 days'), 0, 0, 1, 2, 14, strftime('%Y-%m-%d %H:%M:%f','now','localtime','+7 days'), NULL, NULL, NULL, 0.0, 0, 0.0, 0.0, 54.7, 61.38, 0.0, 0, NULL, NULL, 0, 0, NULL, NULL, 1, NULL, NULL, 1, 54.7, 61.38, 0.0, 'PLN', 1.0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 1, NULL, NULL, NULL, NULL, NULL, 0);
GO
INSERT INTO dbo_Document (DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId, UserId, Number, IssueDate, SellDate, IssuePlace, CreateDate, CompletionDate, PriceForm, AutoReservation, Priority, PaymentFormId, PaymentTerm, PaymentDate, SourceDocId, SourceDocNumber, SourceDocDate, Discount, DiscountMode, DiscountWorthNet, DiscountWorthGross, WorthNet, WorthGross, WorthPayments, Paid, Remarks, ContactId, RemoteDelFlag, PrintCount, DocStatusExtId, DocStatusExtRemarks, NumberValue, TargetWarehouseId, PrevDocumentId, Version, CurrencyWorthNet, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter, KsefId, KsefRequestDate, TechRemarks, ChildDocId, ChildDocNumber, DeliveryAddressId, DeliveryNumber, ShippingCompanyId, AttributeValueBinarySignatureCustomerId, AttributeValueBinarySignatureUserId, CreatorUserId, RouteId, DeliveryFormId, DocumentDirection, VerificationDate, CreateRO, SendToKsef) VALUES (9, 7, 0, 0, 1, 8, 8, 1, 'OF 1/DEMO', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-8 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','-8 days'), 'Warszawa', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-8 days'), NULL, 1, 0, 1, 2, 14, strftime('%Y-%m-%d %H:%M:%f','now','localtime','+6 days'), NULL, NULL, NULL, 0.0, 0, 0.0, 0.0, 13.5, 16.62, 0.0, 0, NULL, NULL, 0, 0, NULL, NULL, 1, NULL, NULL, 1, 13.5, 16.62, 0.0, 'PLN', 1.0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 1, NULL, NULL, NULL, NULL, NULL, 0);
GO
INSERT INTO dbo_Document (DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId, UserId, Number, IssueDate, SellDate, IssuePlace, CreateDate, CompletionDate, PriceForm, AutoReservation, Priority, PaymentFormId, PaymentTerm, PaymentDate, SourceDocId, SourceDocNumber, SourceDocDate, Discount, DiscountMode, DiscountWorthNet, DiscountWorthGross, WorthNet, WorthGross, WorthPayments, Paid, Remarks, ContactId, RemoteDelFlag, PrintCount, DocStatusExtId, DocStatusExtRemarks, NumberValue, TargetWarehouseId, PrevDocumentId, Version, CurrencyWorthNet, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter, KsefId, KsefRequestDate, TechRemarks, ChildDocId, ChildDocNumber, DeliveryAddressId, DeliveryNumber, ShippingCompanyId, AttributeValueBinarySignatureCustomerId, AttributeValueBinarySignatureUserId, CreatorUserId, RouteId, DeliveryFormId, DocumentDirection, VerificationDate, CreateRO, SendToKsef) VALUES (10, -2, 0, 0, 1, 10, 10, 1, 'FP 1/DEMO', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-9 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','-9 days'), 'Warszawa', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-9 days'), NULL, 1, 0, 1, 2, 14, strftime('%Y-%m-%d %H:%M:%f','now','localtime','+5 days'), NULL, NULL, NULL, 0.0, 0, 0.0, 0.0, 45.0, 49.96, 0.0, 0, NULL, NULL, 0, 0, NULL, NULL, 1, NULL, NULL, 1, 45.0, 49.96, 0.0, 'PLN', 1.0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 1, NULL, NULL, NULL, NULL, NULL, 0);
GO
INSERT INTO dbo_Document (DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId, UserId, Number, IssueDate, SellDate, IssuePlace, CreateDate, CompletionDate, PriceForm, AutoReservation, Priority, PaymentFormId, PaymentTerm, PaymentDate, SourceDocId, SourceDocNumber, SourceDocDate, Discount, DiscountMode, DiscountWorthNet, DiscountWorthGross, WorthNet, WorthGross, WorthPayments, Paid, Remarks, ContactId, RemoteDelFlag, PrintCount, DocStatusExtId, DocStatusExtRemarks, NumberValue, TargetWarehouseId, PrevDocumentId, Version, CurrencyWorthNet, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter, KsefId, KsefRequestDate, TechRemarks, ChildDocId, ChildDocNumber, DeliveryAddressId, DeliveryNumber, ShippingCompanyId, AttributeValueBinarySignatureCustomerId, AttributeValueBinarySignatureUserId, CreatorUserId, RouteId, DeliveryFormId, DocumentDirection, VerificationDate, CreateRO, SendToKsef) VALUES (11, 11, 0, 2, 1, 1, 1, 1, 'WZ 1/DEMO', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-10 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','-10 days'), 'Warszawa', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-10 days'), NULL, 0, 0, 1, 2, 14, strftime('%Y-%m-%d %H:%M:%f','now','localtime','+4 days'), NULL, NULL, NULL, 0.0, 0, 0.0, 0.0, 11.7, 12.27, 0.0, 0, '', NULL, 0, 0, NULL, NULL, 1, NULL, NULL, 1, 11.7, 12.27, 0.0, 'PLN', 1.0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 1, NULL, NULL, NULL, NULL, NULL, 0);
GO
INSERT INTO dbo_Document (DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId, UserId, Number, IssueDate, SellDate, IssuePlace, CreateDate, CompletionDate, PriceForm, AutoReservation, Priority, PaymentFormId, PaymentTerm, PaymentDate, SourceDocId, SourceDocNumber, SourceDocDate, Discount, DiscountMode, DiscountWorthNet, DiscountWorthGross, WorthNet, WorthGross, WorthPayments, Paid, Remarks, ContactId, RemoteDelFlag, PrintCount, DocStatusExtId, DocStatusExtRemarks, NumberValue, TargetWarehouseId, PrevDocumentId, Version, CurrencyWorthNet, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter, KsefId, KsefRequestDate, TechRemarks, ChildDocId, ChildDocNumber, DeliveryAddressId, DeliveryNumber, ShippingCompanyId, AttributeValueBinarySignatureCustomerId, AttributeValueBinarySignatureUserId, CreatorUserId, RouteId, DeliveryFormId, DocumentDirection, VerificationDate, CreateRO, SendToKsef) VALUES (12, 11, 0, 0, 1, 11, 11, 1, 'WZ 2/DEMO', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-11 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','-11 days'), 'Warszawa', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-11 days'), NULL, 0, 0, 1, 2, 14, strftime('%Y-%m-%d %H:%M:%f','now','localtime','+3 days'), NULL, NULL, NULL, 0.0, 0, 0.0, 0.0, 113.6, 136.88, 0.0, 0, '', NULL, 0, 0, NULL, NULL, 2, NULL, NULL, 1, 113.6, 136.88, 0.0, 'PLN', 1.0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 1, NULL, NULL, NULL, NULL, NULL, 0);
GO
INSERT INTO dbo_Document (DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId, UserId, Number, IssueDate, SellDate, IssuePlace, CreateDate, CompletionDate, PriceForm, AutoReservation, Priority, PaymentFormId, PaymentTerm, PaymentDate, SourceDocId, SourceDocNumber, SourceDocDate, Discount, DiscountMode, DiscountWorthNet, DiscountWorthGross, WorthNet, WorthGross, WorthPayments, Paid, Remarks, ContactId, RemoteDelFlag, PrintCount, DocStatusExtId, DocStatusExtRemarks, NumberValue, TargetWarehouseId, PrevDocumentId, Version, CurrencyWorthNet, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter, KsefId, KsefRequestDate, TechRemarks, ChildDocId, ChildDocNumber, DeliveryAddressId, DeliveryNumber, ShippingCompanyId, AttributeValueBinarySignatureCustomerId, AttributeValueBinarySignatureUserId, CreatorUserId, RouteId, DeliveryFormId, DocumentDirection, VerificationDate, CreateRO, SendToKsef) VALUES (13, 12, 0, 2, 1, 3, 3, 1, 'SU 1/DEMO', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-12 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','-12 days'), 'Warszawa', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-12 days'), NULL, 0, 0, 1, 2, 14, strftime('%Y-%m-%d %H:%M:%f','now','localtime','+2 days'), NULL, NULL, NULL, 0.0, 0, 0.0, 0.0, 21.9, 26.94, 0.0, 0, '', NULL, 0, 0, NULL, NULL, 1, NULL, NULL, 1, 21.9, 26.94, 0.0, 'PLN', 1.0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 1, NULL, NULL, NULL, NULL, NULL, 0);
GO
INSERT INTO dbo_Document (DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId, UserId, Number, IssueDate, SellDate, IssuePlace, CreateDate, CompletionDate, PriceForm, AutoReservation, Priority, PaymentFormId, PaymentTerm, PaymentDate, SourceDocId, SourceDocNumber, SourceDocDate, Discount, DiscountMode, DiscountWorthNet, DiscountWorthGross, WorthNet, WorthGross, WorthPayments, Paid, Remarks, ContactId, RemoteDelFlag, PrintCount, DocStatusExtId, DocStatusExtRemarks, NumberValue, TargetWarehouseId, PrevDocumentId, Version, CurrencyWorthNet, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter, KsefId, KsefRequestDate, TechRemarks, ChildDocId, ChildDocNumber, DeliveryAddressId, DeliveryNumber, ShippingCompanyId, AttributeValueBinarySignatureCustomerId, AttributeValueBinarySignatureUserId, CreatorUserId, RouteId, DeliveryFormId, DocumentDirection, VerificationDate, CreateRO, SendToKsef) VALUES (14, 13, 0, 2, 1, 1, 1, 1, 'RW 1/DEMO', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-13 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','-13 days'), 'Warszawa', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-13 days'), NULL, 0, 0, 1, 2, 14, strftime('%Y-%m-%d %H:%M:%f','now','localtime','+1 days'), NULL, NULL, NULL, 0.0, 0, 0.0, 0.0, 11.1, 12.92, 0.0, 0, '', NULL, 0, 0, NULL, NULL, 1, NULL, NULL, 1, 11.1, 12.92, 0.0, 'PLN', 1.0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 1, NULL, NULL, NULL, NULL, NULL, 0);
GO
INSERT INTO dbo_Document (DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId, UserId, Number, IssueDate, SellDate, IssuePlace, CreateDate, CompletionDate, PriceForm, AutoReservation, Priority, PaymentFormId, PaymentTerm, PaymentDate, SourceDocId, SourceDocNumber, SourceDocDate, Discount, DiscountMode, DiscountWorthNet, DiscountWorthGross, WorthNet, WorthGross, WorthPayments, Paid, Remarks, ContactId, RemoteDelFlag, PrintCount, DocStatusExtId, DocStatusExtRemarks, NumberValue, TargetWarehouseId, PrevDocumentId, Version, CurrencyWorthNet, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter, KsefId, KsefRequestDate, TechRemarks, ChildDocId, ChildDocNumber, DeliveryAddressId, DeliveryNumber, ShippingCompanyId, AttributeValueBinarySignatureCustomerId, AttributeValueBinarySignatureUserId, CreatorUserId, RouteId, DeliveryFormId, DocumentDirection, VerificationDate, CreateRO, SendToKsef) VALUES (15, 14, 0, 2, 1, 1, 1, 1, 'PW 1/DEMO', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-14 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','-14 days'), 'Warszawa', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-14 days'), NULL, 0, 0, 1, 2, 14, strftime('%Y-%m-%d %H:%M:%f','now','localtime','+0 days'), NULL, NULL, NULL, 0.0, 0, 0.0, 0.0, 54.0, 58.32, 0.0, 0, '', NULL, 0, 0, NULL, NULL, 1, NULL, NULL, 1, 54.0, 58.32, 0.0, 'PLN', 1.0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 1, NULL, NULL, NULL, NULL, NULL, 0);
GO
INSERT INTO dbo_Document (DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId, UserId, Number, IssueDate, SellDate, IssuePlace, CreateDate, CompletionDate, PriceForm, AutoReservation, Priority, PaymentFormId, PaymentTerm, PaymentDate, SourceDocId, SourceDocNumber, SourceDocDate, Discount, DiscountMode, DiscountWorthNet, DiscountWorthGross, WorthNet, WorthGross, WorthPayments, Paid, Remarks, ContactId, RemoteDelFlag, PrintCount, DocStatusExtId, DocStatusExtRemarks, NumberValue, TargetWarehouseId, PrevDocumentId, Version, CurrencyWorthNet, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter, KsefId, KsefRequestDate, TechRemarks, ChildDocId, ChildDocNumber, DeliveryAddressId, DeliveryNumber, ShippingCompanyId, AttributeValueBinarySignatureCustomerId, AttributeValueBinarySignatureUserId, CreatorUserId, RouteId, DeliveryFormId, DocumentDirection, VerificationDate, CreateRO, SendToKsef) VALUES (16, 15, 0, 0, 1, 1, 1, 1, 'MW 1/DEMO', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-15 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','-15 days'), 'Warszawa', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-15 days'), NULL, 0, 0, 1, 2, 14, strftime('%Y-%m-%d %H:%M:%f','now','localtime','-1 days'), NULL, NULL, NULL, 0.0, 0, 0.0, 0.0, 59.6, 65.04, 0.0, 0, '', NULL, 0, 0, NULL, NULL, 1, 2, NULL, 1, 59.6, 65.04, 0.0, 'PLN', 1.0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 1, NULL, NULL, NULL, NULL, NULL, 0);
GO
INSERT INTO dbo_Document (DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId, UserId, Number, IssueDate, SellDate, IssuePlace, CreateDate, CompletionDate, PriceForm, AutoReservation, Priority, PaymentFormId, PaymentTerm, PaymentDate, SourceDocId, SourceDocNumber, SourceDocDate, Discount, DiscountMode, DiscountWorthNet, DiscountWorthGross, WorthNet, WorthGross, WorthPayments, Paid, Remarks, ContactId, RemoteDelFlag, PrintCount, DocStatusExtId, DocStatusExtRemarks, NumberValue, TargetWarehouseId, PrevDocumentId, Version, CurrencyWorthNet, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter, KsefId, KsefRequestDate, TechRemarks, ChildDocId, ChildDocNumber, DeliveryAddressId, DeliveryNumber, ShippingCompanyId, AttributeValueBinarySignatureCustomerId, AttributeValueBinarySignatureUserId, CreatorUserId, RouteId, DeliveryFormId, DocumentDirection, VerificationDate, CreateRO, SendToKsef) VALUES (17, 17, 0, 0, 1, 1, 1, 1, 'REM 1/DEMO', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-16 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','-16 days'), 'Warszawa', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-16 days'), NULL, 0, 0, 1, 2, 14, strftime('%Y-%m-%d %H:%M:%f','now','localtime','-2 days'), NULL, NULL, NULL, 0.0, 0, 0.0, 0.0, 9.6, 11.82, 0.0, 0, '', NULL, 0, 0, NULL, NULL, 1, NULL, NULL, 1, 9.6, 11.82, 0.0, 'PLN', 1.0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 1, NULL, NULL, NULL, NULL, NULL, 0);
GO
INSERT INTO dbo_Document (DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId, UserId, Number, IssueDate, SellDate, IssuePlace, CreateDate, CompletionDate, PriceForm, AutoReservation, Priority, PaymentFormId, PaymentTerm, PaymentDate, SourceDocId, SourceDocNumber, SourceDocDate, Discount, DiscountMode, DiscountWorthNet, DiscountWorthGross, WorthNet, WorthGross, WorthPayments, Paid, Remarks, ContactId, RemoteDelFlag, PrintCount, DocStatusExtId, DocStatusExtRemarks, NumberValue, TargetWarehouseId, PrevDocumentId, Version, CurrencyWorthNet, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter, KsefId, KsefRequestDate, TechRemarks, ChildDocId, ChildDocNumber, DeliveryAddressId, DeliveryNumber, ShippingCompanyId, AttributeValueBinarySignatureCustomerId, AttributeValueBinarySignatureUserId, CreatorUserId, RouteId, DeliveryFormId, DocumentDirection, VerificationDate, CreateRO, SendToKsef) VALUES (18, 18, 0, 2, 1, 4, 4, 1, 'PZ 1/DEMO', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-17 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','-17 days'), 'Warszawa', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-17 days'), NULL, 0, 0, 1, 2, 14, strftime('%Y-%m-%d %H:%M:%f','now','localtime','-3 days'), NULL, NULL, NULL, 0.0, 0, 0.0, 0.0, 42.6, 45.02, 0.0, 0, '', NULL, 0, 0, NULL, NULL, 1, NULL, NULL, 1, 42.6, 45.02, 0.0, 'PLN', 1.0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 1, NULL, NULL, NULL, NULL, NULL, 0);
GO
INSERT INTO dbo_Document (DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId, UserId, Number, IssueDate, SellDate, IssuePlace, CreateDate, CompletionDate, PriceForm, AutoReservation, Priority, PaymentFormId, PaymentTerm, PaymentDate, SourceDocId, SourceDocNumber, SourceDocDate, Discount, DiscountMode, DiscountWorthNet, DiscountWorthGross, WorthNet, WorthGross, WorthPayments, Paid, Remarks, ContactId, RemoteDelFlag, PrintCount, DocStatusExtId, DocStatusExtRemarks, NumberValue, TargetWarehouseId, PrevDocumentId, Version, CurrencyWorthNet, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter, KsefId, KsefRequestDate, TechRemarks, ChildDocId, ChildDocNumber, DeliveryAddressId, DeliveryNumber, ShippingCompanyId, AttributeValueBinarySignatureCustomerId, AttributeValueBinarySignatureUserId, CreatorUserId, RouteId, DeliveryFormId, DocumentDirection, VerificationDate, CreateRO, SendToKsef) VALUES (19, 19, 0, 0, 1, 2, 2, 1, 'RO 1/DEMO', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-18 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','-18 days'), 'Warszawa', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-18 days'), NULL, 0, 0, 1, 2, 14, strftime('%Y-%m-%d %H:%M:%f','now','localtime','-4 days'), NULL, NULL, NULL, 0.0, 0, 0.0, 0.0, 24.6, 25.83, 0.0, 0, '', NULL, 0, 0, NULL, NULL, 1, NULL, NULL, 1, 24.6, 25.83, 0.0, 'PLN', 1.0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 1, NULL, NULL, 1, NULL, NULL, 0);
GO
INSERT INTO dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, BaseQuantity, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, Realised, SerialNum, ExpDate, PriceTag, DetailType, PackagingIn, PackagingOut) VALUES (1, 1, NULL, NULL, 1, 1, 1, 0, 1, '23', 23.0, 2.1, 2.58, 0.0, 0.0, 2.1, 2.58, 3.0, 3.0, 0.0, 1, 1.0, 6.3, 7.74, NULL, 1, 2.1, 2.58, 6.3, 7.74, 0, NULL, NULL, NULL, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, BaseQuantity, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, Realised, SerialNum, ExpDate, PriceTag, DetailType, PackagingIn, PackagingOut) VALUES (2, 2, NULL, NULL, 1, 4, 1, 0, 1, '8', 8.0, 4.9, 5.29, 0.0, 0.0, 4.9, 5.29, 3.0, 3.0, 0.0, 1, 1.0, 14.7, 15.87, NULL, 1, 4.9, 5.29, 14.7, 15.87, 0, NULL, NULL, NULL, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, BaseQuantity, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, Realised, SerialNum, ExpDate, PriceTag, DetailType, PackagingIn, PackagingOut) VALUES (3, 2, NULL, NULL, 2, 8, 1, 0, 1, '23', 23.0, 24.5, 30.13, 0.0, 0.0, 24.5, 30.13, 2.0, 2.0, 0.0, 1, 1.0, 49.0, 60.26, NULL, 1, 24.5, 30.13, 49.0, 60.26, 0, NULL, NULL, NULL, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, BaseQuantity, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, Realised, SerialNum, ExpDate, PriceTag, DetailType, PackagingIn, PackagingOut) VALUES (4, 3, NULL, NULL, 1, 11, 1, 0, 1, '5', 5.0, 11.5, 12.08, 0.0, 0.0, 11.5, 12.08, 3.0, 3.0, 0.0, 1, 1.0, 34.5, 36.24, NULL, 1, 11.5, 12.08, 34.5, 36.24, 0, NULL, NULL, NULL, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, BaseQuantity, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, Realised, SerialNum, ExpDate, PriceTag, DetailType, PackagingIn, PackagingOut) VALUES (5, 4, NULL, NULL, 1, 10, 1, 0, 1, '5', 5.0, 14.9, 15.65, 0.0, 0.0, 14.9, 15.65, 2.0, 2.0, 0.0, 1, 1.0, 29.8, 31.3, NULL, 1, 14.9, 15.65, 29.8, 31.3, 0, NULL, NULL, NULL, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, BaseQuantity, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, Realised, SerialNum, ExpDate, PriceTag, DetailType, PackagingIn, PackagingOut) VALUES (6, 4, NULL, NULL, 2, 1, 1, 0, 1, '23', 23.0, 2.1, 2.58, 0.0, 0.0, 2.1, 2.58, 4.0, 4.0, 0.0, 1, 1.0, 8.4, 10.32, NULL, 1, 2.1, 2.58, 8.4, 10.32, 0, NULL, NULL, NULL, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, BaseQuantity, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, Realised, SerialNum, ExpDate, PriceTag, DetailType, PackagingIn, PackagingOut) VALUES (7, 5, NULL, NULL, 1, 8, 1, 0, 1, '23', 23.0, 24.5, 30.13, 0.0, 0.0, 24.5, 30.13, 3.0, 3.0, 0.0, 1, 1.0, 73.5, 90.39, NULL, 1, 24.5, 30.13, 73.5, 90.39, 0, NULL, NULL, NULL, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, BaseQuantity, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, Realised, SerialNum, ExpDate, PriceTag, DetailType, PackagingIn, PackagingOut) VALUES (8, 6, NULL, NULL, 1, 3, 1, 0, 1, '23', 23.0, 3.2, 3.94, 0.0, 0.0, 3.2, 3.94, 4.0, 4.0, 0.0, 1, 1.0, 12.8, 15.76, NULL, 1, 3.2, 3.94, 12.8, 15.76, 0, NULL, NULL, NULL, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, BaseQuantity, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, Realised, SerialNum, ExpDate, PriceTag, DetailType, PackagingIn, PackagingOut) VALUES (9, 6, NULL, NULL, 2, 7, 1, 0, 1, '23', 23.0, 6.8, 8.36, 0.0, 0.0, 6.8, 8.36, 2.0, 2.0, 0.0, 1, 1.0, 13.6, 16.72, NULL, 1, 6.8, 8.36, 13.6, 16.72, 0, NULL, NULL, NULL, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, BaseQuantity, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, Realised, SerialNum, ExpDate, PriceTag, DetailType, PackagingIn, PackagingOut) VALUES (10, 7, NULL, NULL, 1, 5, 1, 0, 1, '8', 8.0, 2.4, 2.59, 0.0, 0.0, 2.4, 2.59, 3.0, 3.0, 0.0, 1, 1.0, 7.2, 7.77, NULL, 1, 2.4, 2.59, 7.2, 7.77, 0, NULL, NULL, NULL, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, BaseQuantity, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, Realised, SerialNum, ExpDate, PriceTag, DetailType, PackagingIn, PackagingOut) VALUES (11, 8, NULL, NULL, 1, 9, 1, 0, 1, '23', 23.0, 7.3, 8.98, 0.0, 0.0, 7.3, 8.98, 3.0, 3.0, 0.0, 1, 1.0, 21.9, 26.94, NULL, 1, 7.3, 8.98, 21.9, 26.94, 0, NULL, NULL, NULL, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, BaseQuantity, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, Realised, SerialNum, ExpDate, PriceTag, DetailType, PackagingIn, PackagingOut) VALUES (12, 8, NULL, NULL, 2, 13, 1, 0, 1, '5', 5.0, 8.2, 8.61, 0.0, 0.0, 8.2, 8.61, 4.0, 4.0, 0.0, 3, 1.0, 32.8, 34.44, NULL, 1, 8.2, 8.61, 32.8, 34.44, 0, NULL, NULL, NULL, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, BaseQuantity, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, Realised, SerialNum, ExpDate, PriceTag, DetailType, PackagingIn, PackagingOut) VALUES (13, 9, NULL, NULL, 1, 2, 1, 0, 1, '23', 23.0, 4.5, 5.54, 0.0, 0.0, 4.5, 5.54, 3.0, 3.0, 0.0, 1, 1.0, 13.5, 16.62, NULL, 1, 4.5, 5.54, 13.5, 16.62, 0, NULL, NULL, NULL, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, BaseQuantity, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, Realised, SerialNum, ExpDate, PriceTag, DetailType, PackagingIn, PackagingOut) VALUES (14, 10, NULL, NULL, 1, 2, 1, 0, 1, '23', 23.0, 4.5, 5.54, 0.0, 0.0, 4.5, 5.54, 2.0, 2.0, 0.0, 1, 1.0, 9.0, 11.08, NULL, 1, 4.5, 5.54, 9.0, 11.08, 0, NULL, NULL, NULL, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, BaseQuantity, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, Realised, SerialNum, ExpDate, PriceTag, DetailType, PackagingIn, PackagingOut) VALUES (15, 10, NULL, NULL, 2, 6, 1, 0, 1, '8', 8.0, 18.0, 19.44, 0.0, 0.0, 18.0, 19.44, 2.0, 2.0, 0.0, 2, 1.0, 36.0, 38.88, NULL, 1, 18.0, 19.44, 36.0, 38.88, 0, NULL, NULL, NULL, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, BaseQuantity, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, Realised, SerialNum, ExpDate, PriceTag, DetailType, PackagingIn, PackagingOut) VALUES (16, NULL, 11, NULL, 1, 12, 1, 0, 1, '5', 5.0, 3.9, 4.09, 0.0, 0.0, 3.9, 4.09, 3.0, 3.0, 0.0, 2, 1.0, 11.7, 12.27, NULL, 1, 3.9, 4.09, 11.7, 12.27, 0, NULL, NULL, NULL, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, BaseQuantity, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, Realised, SerialNum, ExpDate, PriceTag, DetailType, PackagingIn, PackagingOut) VALUES (17, NULL, 12, NULL, 1, 8, 1, 0, 1, '23', 23.0, 24.5, 30.13, 0.0, 0.0, 24.5, 30.13, 4.0, 4.0, 0.0, 1, 1.0, 98.0, 120.52, NULL, 1, 24.5, 30.13, 98.0, 120.52, 0, NULL, NULL, NULL, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, BaseQuantity, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, Realised, SerialNum, ExpDate, PriceTag, DetailType, PackagingIn, PackagingOut) VALUES (18, NULL, 12, NULL, 2, 12, 1, 0, 1, '5', 5.0, 3.9, 4.09, 0.0, 0.0, 3.9, 4.09, 4.0, 4.0, 0.0, 2, 1.0, 15.6, 16.36, NULL, 1, 3.9, 4.09, 15.6, 16.36, 0, NULL, NULL, NULL, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, BaseQuantity, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, Realised, SerialNum, ExpDate, PriceTag, DetailType, PackagingIn, PackagingOut) VALUES (19, NULL, 13, NULL, 1, 9, 1, 0, 1, '23', 23.0, 7.3, 8.98, 0.0, 0.0, 7.3, 8.98, 3.0, 3.0, 0.0, 1, 1.0, 21.9, 26.94, NULL, 1, 7.3, 8.98, 21.9, 26.94, 0, NULL, NULL, NULL, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, BaseQuantity, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, Realised, SerialNum, ExpDate, PriceTag, DetailType, PackagingIn, PackagingOut) VALUES (20, NULL, 14, NULL, 1, 1, 1, 0, 1, '23', 23.0, 2.1, 2.58, 0.0, 0.0, 2.1, 2.58, 3.0, 3.0, 0.0, 1, 1.0, 6.3, 7.74, NULL, 1, 2.1, 2.58, 6.3, 7.74, 0, NULL, NULL, NULL, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, BaseQuantity, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, Realised, SerialNum, ExpDate, PriceTag, DetailType, PackagingIn, PackagingOut) VALUES (21, NULL, 14, NULL, 2, 5, 1, 0, 1, '8', 8.0, 2.4, 2.59, 0.0, 0.0, 2.4, 2.59, 2.0, 2.0, 0.0, 1, 1.0, 4.8, 5.18, NULL, 1, 2.4, 2.59, 4.8, 5.18, 0, NULL, NULL, NULL, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, BaseQuantity, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, Realised, SerialNum, ExpDate, PriceTag, DetailType, PackagingIn, PackagingOut) VALUES (22, NULL, 15, NULL, 1, 6, 1, 0, 1, '8', 8.0, 18.0, 19.44, 0.0, 0.0, 18.0, 19.44, 3.0, 3.0, 0.0, 2, 1.0, 54.0, 58.32, NULL, 1, 18.0, 19.44, 54.0, 58.32, 0, NULL, NULL, NULL, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, BaseQuantity, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, Realised, SerialNum, ExpDate, PriceTag, DetailType, PackagingIn, PackagingOut) VALUES (23, NULL, 16, NULL, 1, 7, 1, 0, 1, '23', 23.0, 6.8, 8.36, 0.0, 0.0, 6.8, 8.36, 2.0, 2.0, 0.0, 1, 1.0, 13.6, 16.72, NULL, 1, 6.8, 8.36, 13.6, 16.72, 0, NULL, NULL, NULL, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, BaseQuantity, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, Realised, SerialNum, ExpDate, PriceTag, DetailType, PackagingIn, PackagingOut) VALUES (24, NULL, 16, NULL, 2, 11, 1, 0, 1, '5', 5.0, 11.5, 12.08, 0.0, 0.0, 11.5, 12.08, 4.0, 4.0, 0.0, 1, 1.0, 46.0, 48.32, NULL, 1, 11.5, 12.08, 46.0, 48.32, 0, NULL, NULL, NULL, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, BaseQuantity, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, Realised, SerialNum, ExpDate, PriceTag, DetailType, PackagingIn, PackagingOut) VALUES (25, NULL, 17, NULL, 1, 3, 1, 0, 1, '23', 23.0, 3.2, 3.94, 0.0, 0.0, 3.2, 3.94, 3.0, 3.0, 0.0, 1, 1.0, 9.6, 11.82, NULL, 1, 3.2, 3.94, 9.6, 11.82, 0, NULL, NULL, NULL, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, BaseQuantity, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, Realised, SerialNum, ExpDate, PriceTag, DetailType, PackagingIn, PackagingOut) VALUES (26, NULL, 18, NULL, 1, 13, 1, 0, 1, '5', 5.0, 8.2, 8.61, 0.0, 0.0, 8.2, 8.61, 4.0, 4.0, 0.0, 3, 1.0, 32.8, 34.44, NULL, 1, 8.2, 8.61, 32.8, 34.44, 0, NULL, NULL, NULL, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, BaseQuantity, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, Realised, SerialNum, ExpDate, PriceTag, DetailType, PackagingIn, PackagingOut) VALUES (27, NULL, 18, NULL, 2, 4, 1, 0, 1, '8', 8.0, 4.9, 5.29, 0.0, 0.0, 4.9, 5.29, 2.0, 2.0, 0.0, 1, 1.0, 9.8, 10.58, NULL, 1, 4.9, 5.29, 9.8, 10.58, 0, NULL, NULL, NULL, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, BaseQuantity, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, Realised, SerialNum, ExpDate, PriceTag, DetailType, PackagingIn, PackagingOut) VALUES (28, NULL, 19, NULL, 1, 13, 1, 0, 1, '5', 5.0, 8.2, 8.61, 0.0, 0.0, 8.2, 8.61, 3.0, 3.0, 0.0, 3, 1.0, 24.6, 25.83, NULL, 1, 8.2, 8.61, 24.6, 25.83, 0, NULL, NULL, NULL, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit) VALUES (1, '23', 23.0, 6.3, 1.44, 7.74, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit) VALUES (2, '8', 8.0, 14.7, 1.17, 15.87, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit) VALUES (2, '23', 23.0, 49.0, 11.26, 60.26, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit) VALUES (3, '5', 5.0, 34.5, 1.74, 36.24, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit) VALUES (4, '5', 5.0, 29.8, 1.5, 31.3, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit) VALUES (4, '23', 23.0, 8.4, 1.92, 10.32, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit) VALUES (5, '23', 23.0, 73.5, 16.89, 90.39, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit) VALUES (6, '23', 23.0, 26.4, 6.08, 32.48, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit) VALUES (7, '8', 8.0, 7.2, 0.57, 7.77, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit) VALUES (8, '23', 23.0, 21.9, 5.04, 26.94, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit) VALUES (8, '5', 5.0, 32.8, 1.64, 34.44, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit) VALUES (9, '23', 23.0, 13.5, 3.12, 16.62, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit) VALUES (10, '23', 23.0, 9.0, 2.08, 11.08, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit) VALUES (10, '8', 8.0, 36.0, 2.88, 38.88, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit) VALUES (11, '5', 5.0, 11.7, 0.57, 12.27, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit) VALUES (12, '23', 23.0, 98.0, 22.52, 120.52, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit) VALUES (12, '5', 5.0, 15.6, 0.76, 16.36, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit) VALUES (13, '23', 23.0, 21.9, 5.04, 26.94, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit) VALUES (14, '23', 23.0, 6.3, 1.44, 7.74, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit) VALUES (14, '8', 8.0, 4.8, 0.38, 5.18, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit) VALUES (15, '8', 8.0, 54.0, 4.32, 58.32, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit) VALUES (16, '23', 23.0, 13.6, 3.12, 16.72, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit) VALUES (16, '5', 5.0, 46.0, 2.32, 48.32, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit) VALUES (17, '23', 23.0, 9.6, 2.22, 11.82, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit) VALUES (18, '5', 5.0, 32.8, 1.64, 34.44, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit) VALUES (18, '8', 8.0, 9.8, 0.78, 10.58, 0, 0.0, 0.0);
GO
INSERT INTO dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit) VALUES (19, '5', 5.0, 24.6, 1.23, 25.83, 0, 0.0, 0.0);
GO
INSERT INTO dbo_WarehouseDocDetail (WarehouseDocDetailId, ProductUniqueId, CustomerId, TradeOperationId, IssueDate, NetPrice, GrossPrice, Discount, UnitId) VALUES (1, 1, 3, 1, strftime('%Y-%m-%d %H:%M:%f','now','localtime','-30 days'), 2.05, 2.52, 0.0, 1);
GO
INSERT INTO dbo_Bill (BillId, Type, PayerId, CustomerId, DocumentId, Number, IssueDate, CreateDate, PaymentDate, WorthGross, WorthPayments, Paid, UserId, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter) VALUES (1, 1, 3, 3, 1, 'FV 1/DEMO', strftime('%Y-%m-%d %H:%M:%f','now','localtime','+0 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','+0 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','+14 days'), 7.74, 7.74, 1, 1, 7.74, 7.74, 'PLN', 1.0);
GO
INSERT INTO dbo_Bill (BillId, Type, PayerId, CustomerId, DocumentId, Number, IssueDate, CreateDate, PaymentDate, WorthGross, WorthPayments, Paid, UserId, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter) VALUES (2, 1, 5, 5, 2, 'FV 2/DEMO', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-1 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','-1 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','-20 days'), 76.13, 0.0, 0, 1, 76.13, 0.0, 'PLN', 1.0);
GO
INSERT INTO dbo_Bill (BillId, Type, PayerId, CustomerId, DocumentId, Number, IssueDate, CreateDate, PaymentDate, WorthGross, WorthPayments, Paid, UserId, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter) VALUES (3, 1, 7, 7, 3, 'FV 3/DEMO', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-2 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','-2 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','+12 days'), 36.24, 0.0, 0, 1, 36.24, 0.0, 'PLN', 1.0);
GO
INSERT INTO dbo_Bill (BillId, Type, PayerId, CustomerId, DocumentId, Number, IssueDate, CreateDate, PaymentDate, WorthGross, WorthPayments, Paid, UserId, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter) VALUES (101, 1, 5, 5, NULL, 'FV 12/2025/ARCH', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-60 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','-60 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','-46 days'), 320.0, 100.0, 0, 1, 320.0, 100.0, 'PLN', 1.0);
GO
INSERT INTO dbo_FinancialDocument (FinDocId, Type, Status, CustomerId, PayerId, UserId, TillId, Number, IssueDate, CreateDate, Amount, Remarks, RemoteDelFlag, PrintCount, NumberValue, CurrencyAmount, CurrencySymbol, CurrencyConverter, RouteId) VALUES (1, 21, 2, 1, 1, 1, 1, 'KP 1/DEMO', strftime('%Y-%m-%d %H:%M:%f','now','localtime','+0 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','+0 days'), 7.74, 'Zapłata za FV 1/DEMO', 0, 0, 1, 7.74, 'PLN', 1.0, NULL);
GO
INSERT INTO dbo_FinancialDocument (FinDocId, Type, Status, CustomerId, PayerId, UserId, TillId, Number, IssueDate, CreateDate, Amount, Remarks, RemoteDelFlag, PrintCount, NumberValue, CurrencyAmount, CurrencySymbol, CurrencyConverter, RouteId) VALUES (2, 22, 0, 2, 2, 1, 1, 'KW 1/DEMO', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-1 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','-1 days'), 50.0, 'Zwrot nadpłaty', 0, 0, 1, 50.0, 'PLN', 1.0, NULL);
GO
INSERT INTO dbo_FinancialDocDetail (FinDocDetailId, FinDocId, BillId, DocumentId, Amount, CurrencyAmount, CurrencySymbol, CurrencyConverter, CurrencyId) VALUES (1, 1, 1, 1, 7.74, 7.74, 'PLN', 1.0, 1);
GO
INSERT INTO dbo_DocOrderProducer (DocumentId, NumOrderProd, CustomerId, OrderDate, PaymentFormId, PaymentTerm, Status, Remarks, TechRemarks, AlertPointer, WarehouseId) VALUES (1, 'ZP 1/DEMO', 4, strftime('%Y-%m-%d %H:%M:%f','now','localtime','-2 days'), 2, 14, 0, 'Zamówienie u producenta', NULL, 0, 1);
GO
INSERT INTO dbo_DocOrderProducerDetail (DocumentDetailId, DocumentId, ProductUniqueId, Quantity, UnitId) VALUES (1, 1, 10, 24.0, 1);
GO
INSERT INTO dbo_DocOrderProducer_Order (DocOrderProducerId, OrderId) VALUES (1, 6);
GO
INSERT INTO dbo_Route (RouteId, UserId, RouteDate, Approved) VALUES (1, 1, (strftime('%Y-%m-%d','now','localtime','+0 days') || ' 00:00:00.000'), 1);
GO
INSERT INTO dbo_Route (RouteId, UserId, RouteDate, Approved) VALUES (2, 1, (strftime('%Y-%m-%d','now','localtime','+1 days') || ' 00:00:00.000'), 0);
GO
INSERT INTO dbo_RouteDetail (RouteId, CustomerId, HourPlan, HourBeg, HourEnd, Status, Annexed, Remarks, Mileage, RouteKindId, ContactId) VALUES (1, 1, (strftime('%Y-%m-%d','now','localtime','+0 days') || ' 09:00:00.000'), NULL, NULL, 0, 0, 'Prezentacja nowości', NULL, 1, 1);
GO
INSERT INTO dbo_RouteDetail (RouteId, CustomerId, HourPlan, HourBeg, HourEnd, Status, Annexed, Remarks, Mileage, RouteKindId, ContactId) VALUES (1, 2, (strftime('%Y-%m-%d','now','localtime','+0 days') || ' 11:00:00.000'), NULL, NULL, 0, 0, NULL, NULL, 1, 3);
GO
INSERT INTO dbo_RouteDetail (RouteId, CustomerId, HourPlan, HourBeg, HourEnd, Status, Annexed, Remarks, Mileage, RouteKindId, ContactId) VALUES (1, 6, (strftime('%Y-%m-%d','now','localtime','+0 days') || ' 14:00:00.000'), NULL, NULL, 0, 0, 'Odbiór zamówienia', NULL, 2, NULL);
GO
INSERT INTO dbo_RouteDetail (RouteId, CustomerId, HourPlan, HourBeg, HourEnd, Status, Annexed, Remarks, Mileage, RouteKindId, ContactId) VALUES (2, 3, (strftime('%Y-%m-%d','now','localtime','+1 days') || ' 10:00:00.000'), NULL, NULL, 0, 0, NULL, NULL, 1, NULL);
GO
INSERT INTO dbo_TargetProfile (TargetProfileId, Name) VALUES (1, 'Sprzedaż');
GO
INSERT INTO dbo_TargetAlgorithm (TargetAlgorithmId, Name) VALUES (1, 'Wartość sprzedaży netto');
GO
INSERT INTO dbo_TargetTemplate (TargetTemplateId, Name, TargetProfileId, TargetAlgorithmId) VALUES (1, 'Sprzedaż miesięczna', 1, 1);
GO
INSERT INTO dbo_Target (TargetId, Name, Description, TargetTemplateId, DateFrom, DateTo, TargetValue, CurrentValue, CurrentValueInPercent, TimeInPercent, CurrentTimeInPercent, TargetStatus) VALUES (1, 'Sprzedaż w bieżącym miesiącu', 'Cel sprzedaży netto', 1, strftime('%Y-%m-%d %H:%M:%f','now','localtime','-15 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','+15 days'), 20000.0, 8500.0, 42.5, 50.0, 50.0, 1);
GO
INSERT INTO dbo_Target (TargetId, Name, Description, TargetTemplateId, DateFrom, DateTo, TargetValue, CurrentValue, CurrentValueInPercent, TimeInPercent, CurrentTimeInPercent, TargetStatus) VALUES (2, 'Sprzedaż w poprzednim miesiącu', 'Cel sprzedaży netto', 1, strftime('%Y-%m-%d %H:%M:%f','now','localtime','-45 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','-16 days'), 18000.0, 19100.0, 106.1, 100.0, 100.0, 2);
GO
INSERT INTO dbo_Survey (SurveyId, Name, ValidFrom, ValidTo, SurveyTypeId, RequiredAfterVisit, Status, ModificationDate) VALUES (1, 'Ekspozycja towaru', strftime('%Y-%m-%d %H:%M:%f','now','localtime','-30 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','+60 days'), 1, 0, 0, strftime('%Y-%m-%d %H:%M:%f','now','localtime','-30 days'));
GO
INSERT INTO dbo_SurveyQuestion (SurveyQuestionId, SurveyId, Ordinal, Name) VALUES (1, 1, 1, 'Czy towar jest na półce?');
GO
INSERT INTO dbo_SurveyQuestion (SurveyQuestionId, SurveyId, Ordinal, Name) VALUES (2, 1, 2, 'Liczba facingów');
GO
INSERT INTO dbo_SurveyAnswer (SurveyAnswerId, SurveyQuestionId, SurveyAnswerTypeId, Ordinal, Name, DefaultValue, QuestionYesId, QuestionNoId) VALUES (1, 1, 1, 1, 'Tak/Nie', '1', NULL, NULL);
GO
INSERT INTO dbo_SurveyAnswer (SurveyAnswerId, SurveyQuestionId, SurveyAnswerTypeId, Ordinal, Name, DefaultValue, QuestionYesId, QuestionNoId) VALUES (2, 2, 2, 1, 'Liczba', '0', NULL, NULL);
GO
INSERT INTO dbo_Report (ReportId, Name, NameValue1, NameValue2, TypeValue1, TypeValue2, DateFrom, DateTo, Status) VALUES (1, 'Sprzedaż wg kontrahentów', 'Sprzedaż netto', 'Plan', 1, 1, strftime('%Y-%m-%d %H:%M:%f','now','localtime','-30 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','+0 days'), 3);
GO
INSERT INTO dbo_Report (ReportId, Name, NameValue1, NameValue2, TypeValue1, TypeValue2, DateFrom, DateTo, Status) VALUES (2, 'Sprzedaż wg towarów', 'Ilość', NULL, 1, NULL, strftime('%Y-%m-%d %H:%M:%f','now','localtime','-30 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','+0 days'), 0);
GO
INSERT INTO dbo_ReportValues (ReportId, ResourceId, Name, Value1, Value2) VALUES (1, 1, 'Sklep Spożywczy "Pod Lipą"', 1250.0, 1500.0);
GO
INSERT INTO dbo_ReportValues (ReportId, ResourceId, Name, Value1, Value2) VALUES (1, 2, 'Delikatesy Smak', 830.5, 800.0);
GO
INSERT INTO dbo_ReportValues (ReportId, ResourceId, Name, Value1, Value2) VALUES (1, 3, 'Hurtownia Tęcza', 2410.0, 3000.0);
GO
INSERT INTO dbo_ReportValues (ReportId, ResourceId, Name, Value1, Value2) VALUES (2, 1, 'Woda mineralna 1,5 l', 120.0, NULL);
GO
INSERT INTO dbo_ReportValues (ReportId, ResourceId, Name, Value1, Value2) VALUES (2, 10, 'Kawa mielona 250 g', 35.0, NULL);
GO
INSERT INTO dbo_ReportRequest (UserId, ReportId, DateFrom, DateTo, Status) VALUES (1, 1, strftime('%Y-%m-%d %H:%M:%f','now','localtime','-30 days'), strftime('%Y-%m-%d %H:%M:%f','now','localtime','+0 days'), 3);
GO
INSERT INTO dbo_UserMessage (MessageId, MessageDate, MessageBody, Status) VALUES (1, strftime('%Y-%m-%d %H:%M:%f','now','localtime','-1 days'), 'Witamy w wersji demonstracyjnej. Dane są przykładowe.', 0);
GO
INSERT INTO dbo_UserMessage (MessageId, MessageDate, MessageBody, Status) VALUES (2, strftime('%Y-%m-%d %H:%M:%f','now','localtime','+0 days'), 'Nowy cennik obowiązuje od poniedziałku.', 0);
GO
