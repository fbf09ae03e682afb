/*
 * Keeps one printer's settings as a persisted entity: the constructor calls loadPreferences, which
 * builds a PrinterConfigurationPref from the context and fiscal flag and reads every setting with
 * a default, and save writes them back under the same keys and commits. Most setters store the
 * value, report it through onPropertyChange and call modified; the setters for printer type,
 * protocol and connection type then re-send behaviors for the properties that depend on them.
 * getBehaviors works out, from the current printer type, protocol and connection type, whether
 * each named property is visible, and hands any other name to the base class.
 */
package pl.zallatia.android.wapromobile.printing;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Validation.Behavior;
import ZallaTia.Common.Validation.BehaviorType;
import ZallaTia.Common.Validation.PropertyBehavior;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.printing.printer.GraphicPrinterModelType;
import pl.zallatia.android.wapromobile.printing.printer.ThermalPrinterModelType;
import pl.zallatia.android.wapromobile.utils.connection.ConnectionType;
import pl.zallatia.android.wapromobile.utils.preferences.PrinterConfigurationPref;

public class PrinterConfiguration extends BasePersistanceEntityElement
{
	/**
	 * Public and not final, so it can be changed at run time; loadPreferences uses it as the
	 * ConnectTimeout value when none is stored.
	 */
	public static int DefaultConnectTimeout = 5;

	private Context _context;
	/**
	 * Set once in the constructor and passed to PrinterConfigurationPref, so it decides which
	 * stored settings this instance reads and writes.
	 */
	private boolean _isFiscal;
	/**
	 * Stays null until loadPreferences runs; save checks for null, while
	 * getListOfPrinterIpAddressAdapter uses it directly.
	 */
	private PrinterConfigurationPref _prefs = null;
	
	/**
	 * The Integer fields hold enum codes from getValue of PrinterType, PrinterModel,
	 * PrinterProtocol and similar enums; getBehaviors treats a null code as the None constant.
	 */
	private Integer _printerType;
	private Integer _printerModel;
	private Integer _printerProtocol;
	private Integer _printerGraphicModelType;
	private Integer _printerThermalModelType;
	private Integer _codePage;
	private Boolean _printLengthA4;
	private Boolean _printSignFields;
	private Boolean _fiscalOptionsForFV;

	private Boolean _nipWarning;
	private Boolean _blueToothCloseConnection;
	private Boolean _PrintAfterSaveFiscalDocument;
	private Boolean _NoAskBeforePrintingFiscal;
	private Integer _PositionBuyer;
	private Integer _PositionNumber;
	private Integer _PrintCopyFaktura;
	private Integer _connectionType;
	private Integer _connectTimeout;
	/**
	 * Holds 9100 when no port is stored; getDevicePort unboxes it to int.
	 */
	private Integer _devicePort;
	private String _deviceIpMacAddress;
	private String _deviceIpAddress;
	private String _fiscalDeviceIpMacAddress;
	
	public Boolean getPrintSignFields()
	{
		return _printSignFields;
	}

	/**
	 * Creates a new preference store on each call, then reads every field with its default. Only
	 * the printer type goes through its setter, so listeners see that change and dependent
	 * behaviors are re-sent; every other field is assigned directly, with no notification and no
	 * modified call.
	 */
	public void loadPreferences()
	{
		_prefs = new PrinterConfigurationPref(_context, _isFiscal);
		try
		{
			// A failing setter is passed to ExceptionHandler instead of stopping the load, so the
			// remaining fields still load. On the first load the protocol and connection type are
			// still null here, so the behaviors sent by setPrinterType are computed as if both
			// were None.
			setPrinterType(_prefs.getValue("PrinterType", PrinterType.KPrinterNone.getValue()));
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
		_printerModel = _prefs.getValue("PrinterModel", PrinterModel.Default.getValue());

		_printerProtocol = _prefs.getValue("PrinterProtocol", PrinterProtocol.POSNET.getValue());
		_printerGraphicModelType = _prefs.getValue("PrinterGraphicModelType", GraphicPrinterModelType.UNKNOWN.getValue());
		_printerThermalModelType = _prefs.getValue("PrinterThermalModelType", ThermalPrinterModelType.UNKNOWN.getValue());
		_codePage = _prefs.getValue("CodePage", 3);
		_printLengthA4 = _prefs.getValue("PrintLengthA4", false);
		_blueToothCloseConnection = _prefs.getValue("blueToothCloseConnection", false);
		_PrintAfterSaveFiscalDocument = _prefs.getValue("PrintAfterSaveFiscalDocument", false);
		_NoAskBeforePrintingFiscal = _prefs.getValue("NoAskBeforePrintingFiscal", false);
		_PrintCopyFaktura = _prefs.getValue("PrintCopyFaktura", 1);
		_PositionBuyer = _prefs.getValue("PositionBuyer", 1);
		_PositionNumber = _prefs.getValue("PositionNumber", 0);
		// The stored key is "_printSignFields", while onPropertyChange and getBehaviors use
		// "PrintSignFields"; save writes the same stored key, so the two must change together. The
		// same holds for "_nipWarning" and "NipWarning" below.
		_printSignFields = _prefs.getValue("_printSignFields", true);
		_fiscalOptionsForFV = _prefs.getValue("FiscalOptionsForFV", false);
		_nipWarning = _prefs.getValue("_nipWarning", false);

		_connectionType = _prefs.getValue("ConnectionType", ConnectionType.NONE.getValue());
		_connectTimeout = _prefs.getValue("ConnectTimeout", DefaultConnectTimeout);
		// A null default keeps an absent address as null rather than an empty string.
		_deviceIpMacAddress = _prefs.getValue("DeviceIpMacAddress", null);
		_deviceIpAddress = _prefs.getValue("DeviceIpAddress", null);
		_devicePort = _prefs.getValue("DevicePort", 9100);
		_fiscalDeviceIpMacAddress = _prefs.getValue("FiscalDeviceIpMacAddress", null);
	}

	/**
	 * Writes every field under the key loadPreferences reads it from, so a renamed key must change
	 * in both places. Nothing is written if the preference store was never created.
	 */
	public void save()
	{
		if (_prefs != null)
		{
			_prefs.setValue("PrinterType", _printerType);
			_prefs.setValue("PrinterModel", _printerModel);
			_prefs.setValue("PrinterProtocol", _printerProtocol);
			_prefs.setValue("PrinterGraphicModelType", _printerGraphicModelType);
			_prefs.setValue("PrinterThermalModelType", _printerThermalModelType);
			_prefs.setValue("CodePage", _codePage);
			_prefs.setValue("PrintLengthA4", _printLengthA4);
			_prefs.setValue("blueToothCloseConnection", _blueToothCloseConnection);
			_prefs.setValue("PrintAfterSaveFiscalDocument", _PrintAfterSaveFiscalDocument);
			_prefs.setValue("NoAskBeforePrintingFiscal", _NoAskBeforePrintingFiscal);
			_prefs.setValue("_printSignFields", _printSignFields);
			_prefs.setValue("FiscalOptionsForFV", _fiscalOptionsForFV);
			_prefs.setValue("_nipWarning", _nipWarning);
			_prefs.setValue("PrintCopyFaktura", _PrintCopyFaktura);
			_prefs.setValue("PositionBuyer", _PositionBuyer);
			_prefs.setValue("PositionNumber", _PositionNumber);
			//connection
			_prefs.setValue("ConnectionType", _connectionType);
			_prefs.setValue("ConnectTimeout", _connectTimeout);
			_prefs.setValue("DeviceIpMacAddress", _deviceIpMacAddress);
			_prefs.setValue("DeviceIpAddress", _deviceIpAddress);
			// Records the current IP address in the stored address list, which
			// getListOfPrinterIpAddressAdapter exposes; this runs on every save.
			_prefs.addAddressToList(_deviceIpAddress);
			_prefs.setValue("DevicePort", _devicePort);
			_prefs.setValue("FiscalDeviceIpMacAddress", _fiscalDeviceIpMacAddress);
			// Called only after all values are set, so the whole configuration goes out in one
			// commit.
			_prefs.Save();
		}
	}
	
	public Context getContext() {
		return _context;
	}

	/**
	 * The context and fiscal flag are assigned before loadPreferences because it builds the
	 * preference store from them.
	 */
	public PrinterConfiguration(Context context, boolean isFiscal)
	{
		super(null);
		_context = context;
		_isFiscal = isFiscal;
		loadPreferences();
	}

	public Integer getPrinterType()
	{
		return _printerType;
	}

	public Integer getPrinterModel()
	{
		return _printerModel;
	}
	
	/**
	 * Follows the usual setter order: assign the field, report the new value, then mark the entity
	 * modified.
	 */
	public void setPrinterModel(Integer printerModel) throws Exception
	{
		_printerModel = printerModel;
		onPropertyChange("PrinterModel", printerModel);
		modified();
		
	}
	
	/**
	 * The field is assigned first because getBehaviors reads getPrinterType. The printer type
	 * decides the visibility of nearly every other property, so each dependent property's behavior
	 * is recomputed and sent, for example so the protocol field appears when the type becomes
	 * KPosnetThermal.
	 */
	public void setPrinterType(Integer printerType) throws Exception
	{
		_printerType = printerType;
		onPropertyChange("PrinterType", printerType);
		modified();
		onPropertyBehaviorChange(getBehaviors("PrinterGraphicModelType"));
		onPropertyBehaviorChange(getBehaviors("PrinterThermalModelType"));
		onPropertyBehaviorChange(getBehaviors("PrinterProtocol"));
		onPropertyBehaviorChange(getBehaviors("CodePage"));
		onPropertyBehaviorChange(getBehaviors("PrintLengthA4"));
		onPropertyBehaviorChange(getBehaviors("ConnectionType"));
		onPropertyBehaviorChange(getBehaviors("ConnectTimeout"));
		onPropertyBehaviorChange(getBehaviors("DeviceIpAddress"));
		onPropertyBehaviorChange(getBehaviors("DevicePort"));
		onPropertyBehaviorChange(getBehaviors("blueToothCloseConnection"));
		onPropertyBehaviorChange(getBehaviors("PrintAfterSaveFiscalDocument"));
		onPropertyBehaviorChange(getBehaviors("NoAskBeforePrintingFiscal"));
		onPropertyBehaviorChange(getBehaviors("PrintSignFields"));
		onPropertyBehaviorChange(getBehaviors("NipWarning"));
		onPropertyBehaviorChange(getBehaviors("FiscalOptionsForFV"));
		onPropertyBehaviorChange(getBehaviors("PrintCopyFaktura"));
		onPropertyBehaviorChange(getBehaviors("PositionBuyer"));
		onPropertyBehaviorChange(getBehaviors("PositionNumber"));
		onPropertyBehaviorChange(getBehaviors("PrinterModel"));
	}

	public Integer getPrinterGraphicModelType()
	{
		return _printerGraphicModelType;
	}

	public void setPrinterGraphicModelType(Integer printerGraphicModelType) throws Exception
	{
		_printerGraphicModelType = printerGraphicModelType;
		onPropertyChange("PrinterGraphicModelType", printerGraphicModelType);
		modified();
	}

	public Integer getPrinterThermalModelType()
	{
		return _printerThermalModelType;
	}

	public void setPrinterThermalModelType(Integer printerThermalModelType) throws Exception
	{
		_printerThermalModelType = printerThermalModelType;
		onPropertyChange("PrinterThermalModelType", printerThermalModelType);
		modified();
	}

	public Integer getCodePage()
	{
		return _codePage;
	}

	public void setCodePage(Integer codePage) throws Exception
	{
		_codePage = codePage;
		onPropertyChange("CodePage", codePage);
		modified();
	}

	public Integer getPrinterProtocol()
	{
		return _printerProtocol;
	}

	/**
	 * CodePage and PrintCopyFaktura check that the protocol is not THERMAL, so only their
	 * behaviors are refreshed after a protocol change.
	 */
	public void setPrinterProtocol(Integer printerProtocol) throws Exception
	{
		_printerProtocol = printerProtocol;
		onPropertyChange("PrinterProtocol", printerProtocol);
		modified();
		onPropertyBehaviorChange(getBehaviors("CodePage"));
		onPropertyBehaviorChange(getBehaviors("PrintCopyFaktura"));
	}

	public Boolean getPrintLengthA4()
	{
		return _printLengthA4;
	}

	public void setPrintLengthA4(Boolean printLengthA4) throws Exception
	{
		_printLengthA4 = printLengthA4;
		onPropertyChange("PrintLengthA4", printLengthA4);
		modified();
	}
	
	public Boolean getNoAskBeforePrintingFiscal()
	{
		return _NoAskBeforePrintingFiscal;
	}

	public void setNoAskBeforePrintingFiscal(Boolean value) throws Exception
	{
		_NoAskBeforePrintingFiscal = value;
		onPropertyChange("NoAskBeforePrintingFiscal", value);
		modified();
	}

	public void setPrintSignFields(Boolean printSignFields) throws Exception
	{
		_printSignFields = printSignFields;
		onPropertyChange("PrintSignFields", printSignFields);
		modified();
	}

	public Boolean getFiscalOptionsForFV()
	{
		return _fiscalOptionsForFV;
	}

	public void setFiscalOptionsForFV(Boolean fiscalOptionsForFV) throws Exception
	{
		_fiscalOptionsForFV = fiscalOptionsForFV;
		onPropertyChange("FiscalOptionsForFV", fiscalOptionsForFV);
		modified();
	}
	public void setNipWarning(Boolean nipWarning) throws Exception
	{
		this._nipWarning = nipWarning;
		onPropertyChange("NipWarning", nipWarning);
		modified();
	}

	public Boolean getNipWarning()
	{
		return _nipWarning;
	}

	public Boolean getPrintAfterSaveFiscalDocument()
	{
		return _PrintAfterSaveFiscalDocument;
	}

	public void setPrintAfterSaveFiscalDocument(Boolean value) throws Exception
	{
		_PrintAfterSaveFiscalDocument = value;
		onPropertyChange("PrintAfterSaveFiscalDocument", value);
		modified();
	}

	public Integer getPositionBuyer()
	{
		return _PositionBuyer;
	}

	public void setPositionBuyer(Integer value) throws Exception
	{
		_PositionBuyer = value;
		onPropertyChange("PositionBuyer", value);
		modified();
	}

	public Integer getPositionNumber()
	{
		return _PositionNumber;
	}

	public void setPositionNumber(Integer value) throws Exception
	{
		_PositionNumber = value;
		onPropertyChange("PositionNumber", value);
		modified();
	}

	public Integer getPrintCopyFaktura()
	{
		return _PrintCopyFaktura;
	}

	public void setPrintCopyFaktura(Integer value) throws Exception
	{
		_PrintCopyFaktura = value;
		onPropertyChange("PrintCopyFaktura", value);
		modified();
	}
	
	public Boolean getblueToothCloseConnection()
	{
		return _blueToothCloseConnection;
	}
	
	public void setblueToothCloseConnection(Boolean closeBlueToothConnection) throws Exception
	{
		_blueToothCloseConnection = closeBlueToothConnection;
		onPropertyChange("blueToothCloseConnection", closeBlueToothConnection);
		modified();
	}

	public Integer getConnectionType()
	{
		return _connectionType;
	}

	/**
	 * Refreshes the properties whose visibility depends on Bluetooth or WiFi. DevicePort has no
	 * branch in getBehaviors, so it gets the base class behaviors.
	 */
	public void setConnectionType(Integer value) throws Exception
	{
		_connectionType = value;
		onPropertyChange("ConnectionType", value);
		modified();
		onPropertyBehaviorChange(getBehaviors("DeviceIpAddress"));
		onPropertyBehaviorChange(getBehaviors("DevicePort"));
		onPropertyBehaviorChange(getBehaviors("blueToothCloseConnection"));
		onPropertyBehaviorChange(getBehaviors("PositionBuyer"));
		onPropertyBehaviorChange(getBehaviors("PositionNumber"));
		onPropertyBehaviorChange(getBehaviors("PrintCopyFaktura"));
	}

	public Integer getConnectTimeout()
	{
		return _connectTimeout;
	}

	public void setConnectTimeout(Integer value) throws Exception
	{
		_connectTimeout = value;
		onPropertyChange("ConnectTimeout", value);
		modified();
	}

	public String getDeviceIpMacAddress()
	{
		return _deviceIpMacAddress;
	}

	/**
	 * Only assigns the field; unlike most setters it sends no property change and does not call
	 * modified.
	 */
	public void setDeviceIpMacAddress(String value)
	{
		_deviceIpMacAddress = value;
	}

	public String getDeviceIpAddress()
	{
		return _deviceIpAddress;
	}

	public void setDeviceIpAddress(String value) throws Exception
	{
		_deviceIpAddress = value;
		onPropertyChange("DeviceIpAddress", value);
		modified();
	}

	public int getDevicePort()
	{
		return _devicePort;
	}

	public void setDevicePort(int value) throws Exception
	{
		_devicePort = value;
		onPropertyChange("DevicePort", value);
		modified();
	}

	public String getFiscalDeviceIpMacAddress()
	{
		return _fiscalDeviceIpMacAddress;
	}

	/**
	 * Like setDeviceIpMacAddress, this only assigns the field.
	 */
	public void setFiscalDeviceIpMacAddress(String value)
	{
		_fiscalDeviceIpMacAddress = value;
	}
	
	/**
	 * Delegates to the preference store, so it relies on loadPreferences having run, which the
	 * constructor does.
	 */
	public ArrayAdapter<?> getListOfPrinterIpAddressAdapter()
	{
		return _prefs.getListOfPrinterIpAddressAdapter();
	}

	/**
	 * Decodes the protocol, printer type and connection type, falling back to None constants when
	 * a code is null or unknown, then returns one Visible behavior for each name it handles. For
	 * example, with printer type 9 (KPosnetThermal) the protocol, sign fields and fiscal options
	 * are visible, ConnectionType is hidden and ConnectTimeout stays visible.
	 */
	@Override
	public PropertyBehavior getBehaviors(String propertyName) throws Exception
	{
		PrinterProtocol protocol = PrinterProtocol.None;

		if (getPrinterProtocol() != null)
		{
			protocol = PrinterProtocol.getType(getPrinterProtocol());
		}
		PrinterType printerType = PrinterType.KPrinterNone;
		if (getPrinterType() != null)
		{
			printerType = PrinterType.getType(getPrinterType());
		}

		// These flags are derived once per call from the decoded printer type and shared by every
		// branch below.
		boolean useAnyPrinter = (printerType != PrinterType.KPrinterNone);
		boolean isOtherAppPrinter = (printerType == PrinterType.KOtherApplication);
		boolean isFilePrinter = (printerType == PrinterType.KTextFilePrintout || printerType == PrinterType.KPdfFilePrintout);
		boolean IsA4Printer = (printerType == PrinterType.KGraphicA4);
		boolean IsThermalPrinter = (printerType == PrinterType.KThermal);
		boolean isGoogleCloudPrint = (printerType == PrinterType.KGoogleCloudPrint);
		boolean isPosnetThermal = (printerType == PrinterType.KPosnetThermal);

		ConnectionType connectionType = ConnectionType.NONE;
		if (_connectionType != null)
		{
			connectionType = ConnectionType.getType(_connectionType);
		}
		List<Behavior> result = null;
		if (propertyName.equals("PrinterGraphicModelType"))
		{
			result = new ArrayList<Behavior>();
			Behavior behavior = new Behavior();
			behavior.setBehaviorType(BehaviorType.Visible);
			behavior.setValue(IsA4Printer);
			result.add(behavior);
		}
		else if (propertyName.equals("PrinterThermalModelType"))
		{
			result = new ArrayList<Behavior>();
			Behavior behavior = new Behavior();
			behavior.setBehaviorType(BehaviorType.Visible);
			behavior.setValue(IsThermalPrinter);
			result.add(behavior);
		}
		else if (propertyName.equals("CodePage"))
		{
			result = new ArrayList<Behavior>();
			Behavior behavior = new Behavior();
			behavior.setBehaviorType(BehaviorType.Visible);
			// Shown for any printer unless the protocol is THERMAL; because loadPreferences
			// defaults the protocol to POSNET, CodePage is visible for any printer type until the
			// protocol is changed.
			behavior.setValue(useAnyPrinter && protocol != PrinterProtocol.THERMAL);
			result.add(behavior);
		}
		else if (propertyName.equals("PrinterProtocol"))
		{
			result = new ArrayList<Behavior>();
			Behavior behavior = new Behavior();
			behavior.setBehaviorType(BehaviorType.Visible);
			behavior.setValue(useAnyPrinter && isPosnetThermal);
			result.add(behavior);
		}
		else if (propertyName.equals("NoAskBeforePrintingFiscal"))
		{
			result = new ArrayList<Behavior>();
			Behavior behavior = new Behavior();
			behavior.setBehaviorType(BehaviorType.Visible);
			behavior.setValue((useAnyPrinter && isPosnetThermal));
			result.add(behavior);
		}
		else if (propertyName.equals("PrintSignFields"))
		{
			result = new ArrayList<Behavior>();
			Behavior behavior = new Behavior();
			behavior.setBehaviorType(BehaviorType.Visible);
			behavior.setValue(useAnyPrinter && printerType == PrinterType.KPosnetThermal);
			result.add(behavior);

		}
		else if (propertyName.equals("NipWarning"))
		{
			result = new ArrayList<Behavior>();
			Behavior behavior = new Behavior();
			behavior.setBehaviorType(BehaviorType.Visible);
			behavior.setValue(useAnyPrinter && printerType == PrinterType.KPosnetThermal);
			result.add(behavior);

		}
		else if (propertyName.equals("FiscalOptionsForFV"))
		{
			result = new ArrayList<Behavior>();
			Behavior behavior = new Behavior();
			behavior.setBehaviorType(BehaviorType.Visible);
			behavior.setValue((isPosnetThermal && useAnyPrinter));
			result.add(behavior);
		}
		else if (propertyName.equals("PrintAfterSaveFiscalDocument"))
		{
			result = new ArrayList<Behavior>();
			Behavior behavior = new Behavior();
			behavior.setBehaviorType(BehaviorType.Visible);
			behavior.setValue((useAnyPrinter && isPosnetThermal));
			result.add(behavior);
		}
		else if (propertyName.equals("blueToothCloseConnection"))
		{
			result = new ArrayList<Behavior>();
			Behavior behavior = new Behavior();
			behavior.setBehaviorType(BehaviorType.Visible);
			// Example: type KThermal with a BLUETOOTH connection gives true, with WIFI gives
			// false; KPosnetThermal gives true whatever the connection.
			behavior.setValue((useAnyPrinter && (connectionType == ConnectionType.BLUETOOTH || isPosnetThermal)));
			result.add(behavior);
		}
		else if (propertyName.equals("PrinterModel"))
		{
			result = new ArrayList<Behavior>();
			Behavior behavior = new Behavior();
			behavior.setBehaviorType(BehaviorType.Visible);
			behavior.setValue((useAnyPrinter && printerType == PrinterType.KPosnetThermal));
			result.add(behavior);
		}
		else if (propertyName.equals("PositionBuyer") || propertyName.equals("PositionNumber"))
		{
			result = new ArrayList<Behavior>();
			Behavior behavior = new Behavior();
			behavior.setBehaviorType(BehaviorType.Visible);
			behavior.setValue((useAnyPrinter && (connectionType == ConnectionType.BLUETOOTH || isPosnetThermal)));
			result.add(behavior);
		}
		else if (propertyName.equals("PrintCopyFaktura"))
		{
			result = new ArrayList<Behavior>();
			Behavior behavior = new Behavior();
			behavior.setBehaviorType(BehaviorType.Visible);
			// Uses the same condition as blueToothCloseConnection and also needs the protocol not
			// to be THERMAL, so a Posnet thermal printer set to the THERMAL protocol hides it.
			behavior.setValue(useAnyPrinter
					&& (connectionType == ConnectionType.BLUETOOTH || isPosnetThermal) && protocol != PrinterProtocol.THERMAL);
			result.add(behavior);
		}
		else if (propertyName.equals("PrintLengthA4"))
		{
			result = new ArrayList<Behavior>();
			Behavior behavior = new Behavior();
			behavior.setBehaviorType(BehaviorType.Visible);
			// Depends only on the printer type being KThermal; that type already implies
			// useAnyPrinter.
			behavior.setValue(IsThermalPrinter);
			result.add(behavior);
		}
		else if (propertyName.equals("ConnectionType"))
		{
			result = new ArrayList<Behavior>();
			Behavior behavior = new Behavior();
			behavior.setBehaviorType(BehaviorType.Visible);
			// Hidden for no printer, for file output, cloud printing, KPosnetThermal and handing
			// off to another application.
			behavior.setValue(useAnyPrinter && !isFilePrinter && !isGoogleCloudPrint && !isPosnetThermal && !isOtherAppPrinter);
			result.add(behavior);
		}
		else if (propertyName.equals("ConnectTimeout"))
		{
			result = new ArrayList<Behavior>();
			Behavior behavior = new Behavior();
			behavior.setBehaviorType(BehaviorType.Visible);
			// Same exclusions as ConnectionType except KPosnetThermal, which keeps the timeout
			// visible.
			behavior.setValue(useAnyPrinter && !isFilePrinter && !isGoogleCloudPrint && !isOtherAppPrinter);
			result.add(behavior);
		}
		else if (propertyName.equals("DeviceIpAddress"))
		{
			result = new ArrayList<Behavior>();
			Behavior behavior = new Behavior();
			behavior.setBehaviorType(BehaviorType.Visible);
			// Same as ConnectionType but also requires the WIFI connection type, so a Bluetooth
			// connection hides the address field.
			behavior.setValue(useAnyPrinter && connectionType == ConnectionType.WIFI && !isFilePrinter && !isGoogleCloudPrint && !isPosnetThermal && !isOtherAppPrinter);
			result.add(behavior);
		}

		// Names without a branch here, such as DevicePort, get the base class behaviors.
		if (result == null)
		{
			return super.getBehaviors(propertyName);
		}
		return new PropertyBehavior(propertyName, result);
	}

	/**
	 * True only for five printer types. getType maps unknown codes to KPrinterNone, which is not
	 * among them, so those give false.
	 */
	public boolean isBluetoothPaired()
	{
		PrinterType printerType = PrinterType.getType(getPrinterType());

		if (printerType != null)
		{
			return (printerType == PrinterType.KTextA4 || printerType == PrinterType.KGraphicA4 || printerType == PrinterType.KThermal || printerType == PrinterType.KBrotherPJ622 || printerType == PrinterType.KPosnetThermal);
		}
		return false;
	}

	/**
	 * Uses the same five printer types as isBluetoothPaired, so both methods answer alike for
	 * every type.
	 */
	public boolean canUseWifi()
	{	
		PrinterType printerType = PrinterType.getType(getPrinterType());
		
		if (printerType != null)
		{
			return (printerType == PrinterType.KTextA4 || printerType == PrinterType.KGraphicA4 || printerType == PrinterType.KThermal || printerType == PrinterType.KBrotherPJ622 || printerType == PrinterType.KPosnetThermal);
		}
		
		return false;
		
	}
}
