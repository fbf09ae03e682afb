-- Stand-in data of the back office (ReplicationServer --seed, loaded into an empty data folder):
-- the sales rep JAN (password "jan", system 3000002; Password is the app's SHA-1 password hash),
-- the company (its default till: the field till), a warehouse, the currency and two customers assigned to the rep.
INSERT INTO dbo_User (UserId, Name, Login, Password, IsAdmin, SystemId, GlobalAutoincrement, ReportWarehouseId, ITextLicences, CompanyId) VALUES (2, 'Jan Kowalski', 'JAN', '5C04D4CC1D219192E6440A4CBF1BC0913131562A', 0, '3000002', 2, 1, 0, 1);
INSERT INTO dbo_Company (CompanyId, Name, FullName, Nip, Regon, PostalCode, City, Street, LocumNumber, DefaultTillId) VALUES (1, 'Hurtownia Centrala', 'Hurtownia Centrala Sp. z o.o.', '5260001246', '012345678', '00-950', 'Warszawa', 'ul. Marszałkowska', '10', 2);
INSERT INTO dbo_Warehouse (WarehouseId, Name, Symbol, SynchronizeSymbol) VALUES (1, 'Magazyn główny', 'MAG', 'MAG');
INSERT INTO dbo_Currency (CurrencyId, Symbol, Rate) VALUES (1, 'PLN', 1.0);
INSERT INTO dbo_Customer (CustomerId, PayerId, CustomerStatus, CountryCode, Name, FullName, NIP, Recipient, Supplier, TaxPayer, PostalCode, City, Street, LocumNumber, UserId, DeleteProposal) VALUES (101, 101, 1, 'PL', 'Sklep Pod Dębem', 'Sklep Pod Dębem s.c.', '5250001009', 1, 0, 1, '30-001', 'Kraków', 'ul. Dębowa', '3', 2, 0);
INSERT INTO dbo_Customer (CustomerId, PayerId, CustomerStatus, CountryCode, Name, FullName, NIP, Recipient, Supplier, TaxPayer, PostalCode, City, Street, LocumNumber, UserId, DeleteProposal) VALUES (102, 102, 1, 'PL', 'Market Jutrzenka', 'Market Jutrzenka Sp. z o.o.', '6750001923', 1, 0, 1, '31-100', 'Kraków', 'ul. Słoneczna', '12', 2, 0);
INSERT INTO dbo_UserCustomer (UserId, CustomerId, IsHided) VALUES (2, 101, 0);
INSERT INTO dbo_UserCustomer (UserId, CustomerId, IsHided) VALUES (2, 102, 0);
-- The parameters of the system, the access rights of level 0, the tills and the numbering of documents
-- are those of the app's demo data: loaded from src/main/assets/db/demo.sql.
-- demo rows: dbo_Parameter dbo_AccessDefinition dbo_Till dbo_DocNumerationDef dbo_ResourceAssignment
