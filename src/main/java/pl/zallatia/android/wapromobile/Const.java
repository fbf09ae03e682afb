/*
 * Holds shared limits, status labels, a currency text and the key strings for Android
 * SharedPreferences files and their entries. The class has no behaviour, and other classes read
 * these fields directly. The int, boolean and String fields are compile-time constants, so javac
 * copies their values into every class that uses them, and changing one means rebuilding those
 * classes. The BigDecimal fields are built once, when the class loads. For preference keys, the
 * string text is what gets written to storage, so editing a text hides any value already saved
 * under the old text.
 */
package pl.zallatia.android.wapromobile;

import java.math.BigDecimal;
import java.math.MathContext;

public class Const 
{
	/**
	 * Both day limits are 999, the largest three-digit number, so any value checked against them
	 * fits in three digits.
	 */
	public static final int KMaxDataPlatnosciDni = 999;
	public static final int KMaxDataRealizacjiDni = 999;	
	/**
	 * These are length caps in characters; the two remarks caps differ, 500 for the K-prefixed one
	 * and 1000 for the D-prefixed one, so a change must use the cap that matches its check.
	 */
	public static final int KMaxDocNumberLength = 30;
	public static final int KMaxSourceNumberLength = 50;
	public static final int KMaxRemarksLength = 500;
	public static final int DMaxRemarksLength = 1000;
	 /**
	  * The double constructor takes the binary double nearest the literal, and DECIMAL128 then
	  * keeps up to 34 significant digits of that value.
	  */
	 public static final BigDecimal KMaxKwota = new BigDecimal(999999999.99, MathContext.DECIMAL128);
	    /**
	     * The quantity cap has four decimal places, 99999.9999, and is built from a double in the
	     * same way as the amount cap.
	     */
	    public static final BigDecimal KMaxIlosc = new BigDecimal(99999.9999, MathContext.DECIMAL128);
	    /**
	     * This is the only negative bound in the group, -99.99, and it is built from a double like
	     * the others.
	     */
	    public static final BigDecimal KMaxRabat = new BigDecimal(-99.99, MathContext.DECIMAL128);
	    public static final BigDecimal KMaxNarzut = new BigDecimal(999.99, MathContext.DECIMAL128);
	    /**
	     * This is the largest bound here, 9999999999.9999, with fourteen significant digits, well
	     * inside the 34 that DECIMAL128 keeps.
	     */
	    public static final BigDecimal KMaxWorth = new BigDecimal(9999999999.9999, MathContext.DECIMAL128);
	    
	    //wskazuje czy PDF EXPORT jest wlaczony 
		public static final boolean PDF_EXPORT_ENABLED = true;
		
	//nazwy statusow pozycji dokumentu
	public static final String StatusNowy = "Nowy";
	/**
	 * Each status is a plain literal, so text from elsewhere with the same characters matches it
	 * through equals.
	 */
	public static final String StatusZweryfikowany = "Zweryfikowany";
	public static final String StatusOdebranyDoEdycji = "Odebrany do weryfikacji";
	/**
	 * The Unicode escapes here and in two other labels write non-ASCII letters, so the source file
	 * stays ASCII whatever its encoding.
	 */
	public static final String StatusOdlozony = "Od\u0142o\u017cony";
	public static final String StatusPotwierdzony = "Potwierdzony";
	public static final String StatusOczekujacy = "Oczekuj\u0105cy";
	public static final String StatusNieznany = "Nieznany";
	public static final String StatusBledny = "B\u0142\u0119dny";
	
	
	//praca z plikiem preferencji
	public static final String SHPREF_APP_CONFIG = "WAPROMOBILE_PREFS_APP_CONFIG";//plik preferencji do konfiguracji aplikacji
	/**
	 * These keys belong with the application config file name above; only each string's text
	 * reaches storage, not the constant's name.
	 */
	public static final String SHPref_app_AlikeBacodes = "preferences_alike_barcodes";
	public static final String SHPref_app_WagoweBarcodes = "preferences_wagowe_barcodes";
	public static final String SHPref_app_FrightBillSearch = "preferences_fright_bills";
	public static final String SHPref_app_WagoweBarcodesPLUlength = "preferences_wagowe_barcodes_plu_length";
	public static final String SHPref_app_ProductIndexClickable = "ProductIndexClickable";
	public static final String SHPref_app_SortByDocumentPos = "SortByDocumentPos";
	public static final String SHPref_app_CameraAutoFlashOn = "preferences_front_light";
	/**
	 * This value is stored under the text preferences_camera_portrait, and saved values follow
	 * that text whatever the constant is called.
	 */
	public static final String SHPref_app_CameraLandscape = "preferences_camera_portrait";
	public static final String SHPref_app_UseReader = "UseReader";
	public static final String SHPref_app_ReaderSoundConfirm = "ReaderSoundConfirm";
	public static final String SHPref_app_ReaderUsesBroadcastReceiverAPI = "ReaderUsesBroadcastReceiverAPI";
	public static final String SHPref_app_ReaderBroadcastAction = "ReaderBroadcastAction";
	public static final String SHPref_app_ReaderBroadcastExtras = "ReaderBroadcastExtras";
	/**
	 * The leading underscore is part of the stored key text, unlike most neighbouring keys.
	 */
	public static final String SHPref_app_EnableFingerprintLogin = "_EnableFingerprintLogin";
	public static final String SHPref_app_UseGMail = "UseGMail";
	public static final String SHPref_app_Last_Login = "LastLogin";	
	public static final String SHPref_app_SearchFilter_Barcode = "SearchFilterBarcode";
	public static final String SHPref_app_SearchPanelAlwaysOnDisplay = "SearchPanelAlwaysOnDisplay";
	public static final String SHPref_app_UseIndexPanelOnDocumentPositions = "UseIndexPanelOnDocumentPositions";
	/**
	 * There is one default price-form key per two-letter document prefix, seven in all, and each
	 * is a separate entry.
	 */
	public static final String SHPref_app_FV_DefPriceForm = "FV_DefPriceForm";
	public static final String SHPref_app_PA_DefPriceForm = "PA_DefPriceForm";
	public static final String SHPref_app_WZ_DefPriceForm = "WZ_DefPriceForm";
	public static final String SHPref_app_ZO_DefPriceForm = "ZO_DefPriceForm";
	public static final String SHPref_app_SU_DefPriceForm = "SU_DefPriceForm";
	public static final String SHPref_app_MW_DefPriceForm = "MW_DefPriceForm";
	public static final String SHPref_app_ZD_DefPriceForm = "ZD_DefPriceForm";
	public static final String SHPref_app_LicenceVersion = "LicenceVersion";//wersja licencji
	public static final String SHPref_app_DemoVersion = "DemoVersion";//wersja DEMO
	public static final String SHPref_app_LowMemoryWarning = "LowMemoryWarning";

	public static final String SHPref_app_OpenDocumentListOptionsMenu = "Open_Document_List_Options_Menu";	
	public static final String SHPref_app_OpenConsumerAndProductListOptionsMenu = "Open_ConsumerAndProduct_List_Options_Menu";	
	
	//LICENCJA
	public static final String SHPREF_LICENCE_CONFIG = "WAPROMOBILE_PREFS_LICENCE_CONFIG";//plik preferencji licencji
	/**
	 * This is the only key listed with the licence preference file declared just above it.
	 */
	public static final String SHPref_licence_isLicenced = "IsLicenced";

	//ID
	public static final String SHPREF_VERSION_CONFIG = "WAPROMOBILE_PREFS_VERSION_CONFIG";
	/**
	 * The version and variant keys go with the version preference file declared just above.
	 */
	public static final String SHPref_version = "AppVersion";
	public static final String SHPref_variant = "AppVariant";

	//USTAWIENIA APLIKACJI
	public static final String SHPREF_SETTINGS = "WAPROMOBILE_PREFS_SETTINGS";
	
	//Konfiguracja SKW
	public static final String SHPREF_COMPANY_CONFIG = "WAPROMOBILE_PREFS_COMPANY_CONFIG";//plik preferencji do konfiguracji 
	/**
	 * The company keys reuse the texts Name, Surname, Phone, Fax and Email that the seller group
	 * also uses, so the two sets stay apart only while they are written to different preference
	 * files.
	 */
	public static final String SHPref_Company_Name = "Name";
	public static final String SHPref_Company_Surname = "Surname";
	public static final String SHPref_Company_Phone = "Phone";
	public static final String SHPref_Company_MobilePhone = "MobilePhone";
	public static final String SHPref_Company_Fax = "Fax";
	public static final String SHPref_Company_Email = "Email";
	//Konfiguracja SHPref_Company_IsAgreement
	public static final String SHPref_Company_EmailForAgreement = "EmailForAgreement";//email pracodawcy do wyslania zgody 
	public static final String SHPref_Company_IsAgreement = "IsAgreement";//czy SKW wyslala zgode o telemetrii na maile pracodawcy
	public static final String SHPref_Company_IsAgreementEmail = "IsAgreementEmail";//czy SKW wyslala zgode o telemetrii na maile
	
	
	//Konfiguracja SELER
	public static final String SHPREF_SELER_CONFIG = "WAPROMOBILE_PREFS_SELER_CONFIG";//plik preferencji do konfiguracji 
	/**
	 * SelerName is its own entry beside Name; from Name onward, several texts repeat company key
	 * texts, as noted for the company group.
	 */
	public static final String SHPref_SELER_SelerName = "SelerName";
	public static final String SHPref_SELER_Name = "Name";
	public static final String SHPref_SELER_Surname = "Surname";
	public static final String SHPref_SELER_Nip = "Nip";
	public static final String SHPref_SELER_PostalCode = "PostalCode";
	public static final String SHPref_SELER_City = "City";
	public static final String SHPref_SELER_Street = "Street";
	/**
	 * The stored text is LocumNuber, which differs from the constant name, and reading saved
	 * values needs this exact text.
	 */
	public static final String SHPref_SELER_LocumNumber = "LocumNuber";
	public static final String SHPref_SELER_Phone = "Phone";
	public static final String SHPref_SELER_Fax = "Fax";
	public static final String SHPref_SELER_Email = "Email";
	public static final String SHPref_SELER_IsSaleInAsseco = "IsSaleInAsseco";
	
	//Konfigracja REPL
	public static final String SHPref_repl_address = "repl_address";
	/**
	 * All replication keys share the repl_ prefix, which keeps them distinct from other groups if
	 * they share a file.
	 */
	public static final String SHPref_repl_addressArray = "repl_address_array";
	public static final String SHPref_repl_port = "repl_port";
	public static final String SHPref_repl_timeout = "repl_timeout";
	public static final String SHPref_repl_userName = "repl_userName";
	public static final String SHPref_repl_password = "repl_password";
	public static final String SHPref_repl_interval = "repl_interval";
	public static final String SHPref_repl_systemId = "repl_systemId";
	
	//Konfigracja POCZTA
	public static final String SHPref_mail_from = "mail_from";
	/**
	 * The mail keys share the mail_ prefix; mail_from and mail_emailFrom are two separate entries.
	 */
	public static final String SHPref_mail_server = "mail_server";
	public static final String SHPref_mail_port = "mail_port";
	public static final String SHPref_mail_login = "mail_login";
	public static final String SHPref_mail_haslo = "mail_haslo";
	public static final String SHPref_mail_emailFrom = "mail_emailFrom";
	
	//Konfiguracja SIECI
	public static final String SHPREF_VARIANT_CONFIG = "WAPROMOBILE_PREFS_VARIANT_CONFIG";//plik preferencji do konfiguracji 
	/**
	 * Each _Array key is a separate entry beside its single-value counterpart, so the two can hold
	 * different values.
	 */
	public static final String SHPref_connection_ConnectionType = "ConnectionType";
	public static final String SHPref_connection_DeviceIpAddress = "DeviceIpAddress";
	public static final String SHPref_connection_DeviceIpAddress_Array = "DeviceIpAddressArray";
	public static final String SHPref_connection_DevicePort = "DevicePort";
	public static final String SHPref_connection_ConnectTimeout = "ConnectTimeout";
	public static final String SHPref_connection_DeviceIpMacAddress = "DeviceIpMacAddress";
	public static final String SHPref_connection_FiscalDeviceIpMacAddress = "FiscalDeviceIpMacAddress";

	//Konfiguracja DRUKARKI
	
	public static final String SHPREF_PRINT_CONFIG = "WAPROMOBILE_PREFS_PRINTER";//plik preferencji do konfiguracji 
	/**
	 * There are two printer files and six print-option files, and each is its own preference file
	 * name, so one option key can hold different values in different files.
	 */
	public static final String SHPREF_PRINT_FISCAL_CONFIG = "WAPROMOBILE_PREFS_PRINTER_FISCAL";//plik preferencji do konfiguracji 
	public static final String SHPREF_PRINT_ORDER_OPTIONS = "WAPROMOBILE_PREFS_PRINT_ORDER"; //wydrukZamówienia
	public static final String SHPREF_PRINT_FINANCIAL_OPTIONS = "WAPROMOBILE_PREFS_PRINT_FINANCIAL"; //wydrukFinansowych
	public static final String SHPREF_PRINT_WAREHOUSE_OPTIONS = "WAPROMOBILE_PREFS_PRINT_WAREHOUSE"; //wydrukMagazynowych
	public static final String SHPREF_PRINT_OFFER_OPTIONS = "WAPROMOBILE_PREFS_PRINT_OFFER"; //wydrukOfert
	public static final String SHPREF_PRINT_TRADE_OPTIONS = "WAPROMOBILE_PREFS_PRINT_TRADE"; //wydrukHandlowych
	public static final String SHPREF_PRINT_FISKAL_OPTIONS = "WAPROMOBILE_PREFS_PRINT_FISKAL"; //fiskalDrukarka
	
	/**
	 * These are printer keys; two of them start with an underscore, and that underscore is part of
	 * the stored text.
	 */
	public static final String SHPref_printer_PrinterModel = "PrinterModel";
	public static final String SHPref_printer_PrinterType = "PrinterType";
	public static final String SHPref_printer_PrinterGraphicModelType = "PrinterGraphicModelType";
	public static final String SHPref_printer_PrinterThermalModelType = "PrinterThermalModelType";
	public static final String SHPref_printer_PrinterProtocol = "PrinterProtocol";
	public static final String SHPref_printer_PrintAfterSaveFiscalDocument = "PrintAfterSaveFiscalDocument";
	public static final String SHPref_printer_FiscalOptionsForFV = "FiscalOptionsForFV";
	public static final String SHPref_printer_PrintCopyFaktura = "PrintCopyFaktura";
	public static final String SHPref_printer_PositionNumber = "PositionNumber";
	public static final String SHPref_printer_PositionBuyer = "PositionBuyer";
	public static final String SHPref_printer_CodePage = "CodePage";
	public static final String SHPref_printer_PrintLengthA4 = "PrintLengthA4";
	public static final String SHPref_printer_NipWarning = "_nipWarning";
	public static final String SHPref_printer_PrintSignFields = "_printSignFields";
	public static final String SHPref_printer_NoAskBeforePrintingFiscal = "NoAskBeforePrintingFiscal";
	public static final String SHPref_printer_blueToothCloseConnection = "blueToothCloseConnection";
	
	
	/**
	 * The print option keys are bare texts with no group prefix, so the file they are written to
	 * is what separates them.
	 */
	public static final String SHPref_print_IndexPrintMode = "IndexPrintMode";
	public static final String SHPref_print_NumOfCopies = "NumOfCopies";
	public static final String SHPref_print_PrintDocDetails = "PrintDocDetails";
	public static final String SHPref_print_PrintPrices = "PrintPrices";
	public static final String SHPref_print_PrintWarehouseDocument = "PrintWarehouseDocument";
	public static final String SHPref_print_PrintKSeF = "PrintKSeF";
	public static final String SHPref_print_PauseAfterFormFeed = "PauseAfterFormFeed";
	public static final String SHPref_print_PrintDeposit = "PrintDeposit";
	public static final String SHPref_print_PrintProductName = "PrintProductName";
	public static final String SHPref_print_PrintPKWiU = "PrintPKWiU";
	public static final String SHPref_print_PrintTitleOrginalOrCopy = "PrintTitleOrginalOrCopy";
	public static final String SHPref_print_DocumentRemarks = "DocumentRemarks";
	public static final String SHPref_print_PrintBarcode = "PrintBarcode";
	public static final String SHPref_print_PrintCNCode = "PrintCNCode";
	public static final String SHPref_print_UseColors = "UseColors";
	public static final String SHPref_print_PrintDetailRemarks = "PrintDetailRemarks";
	public static final String SHPref_print_PrintDiscount = "PrintDiscount";
	
	//Ankieta telemetryczna
	public static final String SHPref_User_IsAgreementTelemetry = "IsAgreementTelemetry";
	/**
	 * The Unicode escape keeps the non-ASCII letter of the currency text ASCII in the source.
	 */
	public static final String CurrencyValue = "z\u0142";

}
