/*
 * Shows a tabbed settings screen that loads replication, printer, fiscal printer, barcode scanner,
 * e-mail, system and telemetry-consent settings from their preference stores into controls, and
 * writes them back after validation. onCreate creates the stores and the replication and mail text
 * boxes, then preapareTabPages calls one builder per page; each builder reads its store and
 * creates or fills that page's controls. The save button and the export menu item both go through
 * checkAndSaveConfiguration, which runs the validators and then each save method in a fixed order.
 * Importing a file refreshes the controls through fillControlls, and scanning a configuration QR
 * code writes straight into the replication boxes. Back and up navigation ask for confirmation,
 * and a checkbox on the system page drives fingerprint enrolment, whose callbacks store encrypted
 * credentials in a separate preference store.
 */
package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.Language;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.Logger;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Controls.BarcodeScanner.Camera.CameraManager;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Buttons.ImageButton;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.KeyboardType;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Controls.VerticalSpacer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.zallatia.android.opt.presentation.shared.CustomExecutorService;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.barcodeScanner.CustomCaptureActivity;
import pl.zallatia.android.wapromobile.barcodescanner.BarcodeScannerConfiguration;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.entity.databaseInfo.DatabaseInfo;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.PrinterModel;
import pl.zallatia.android.wapromobile.printing.PrinterProtocol;
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.printing.printer.GraphicPrinterModelType;
import pl.zallatia.android.wapromobile.printing.printer.ThermalPrinterModelType;
import pl.zallatia.android.wapromobile.utils.FileManager;
import pl.zallatia.android.wapromobile.utils.connection.ConnectionType;
import pl.zallatia.android.wapromobile.utils.manager.FingerprintHandler;
import pl.zallatia.android.wapromobile.utils.manager.SharedPreferencesManager;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;
import pl.zallatia.android.wapromobile.utils.preferences.EmailPref;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

/**
 * The permission request codes, showToast, showMessageDialog and hasPermissions used here are
 * inherited through BaseActivity. The finger overlay and authentication methods below override
 * declarations higher in that hierarchy. fingerHelper is built with this activity, and the
 * activity is passed back to prepareAuth and startAuth.
 */
public class ConfigurationActivity extends BaseActivity {

    /** Id of the bottom buttons layout; the tab view is placed above it. */
    private static final int _BUTTONS_ID = 1;

    // Internal identifiers of configuration tab pages.
    private static final String PageReplicationName = "REPLICATION";
    /**
     * Keys passed to _tab.addPage in preapareTabPages, where the pages are added in the order
     * these constants are declared.
     */
    private static final String PagePrinterName = "PRINTER";
    /**
     * Registered only for the MobileTrader variant, so for other variants every later page sits
     * one position earlier. _currentTab holds a position, not a name: index 2 opens the fiscal
     * page for MobileTrader and the scanner page for any other variant.
     */
    private static final String PagePrinterFiscalName = "PRINTER_FISCAL";
    private static final String PageScannerName = "SCANNER";
    private static final String PageEmailName = "EMAIL";
    private static final String PageSystemName = "SYSTEMOWE";
    private static final String PageAgreeName = "ZGODY";

    /** Diagnostic information collected during configuration validation. */
    private String _message = "";

    // Configuration stores.
    private ReplicationPref _replPref = null;
    /**
     * Taken from the application's getAppConfigurationPrefs in onCreate, unlike the other stores,
     * which are constructed there. The system-page checkboxes and the telemetry consent are read
     * and written through it.
     */
    private AppConfigurationPref _appConfig = null;
    /**
     * Regular printer settings, built with false as the second constructor argument;
     * _printerFiscalConf passes true. Each store has its own page of controls and its own save and
     * fill method.
     */
    private PrinterConfiguration _printerConf = null;
    private PrinterConfiguration _printerFiscalConf = null;
    private BarcodeScannerConfiguration _barcodeScannerConf = null;

    // Shows the WiFi connection panel together with the printer IP editor.
    private final IControl.OnVisibleChanged _printIpVisibleChanged = new IControl.OnVisibleChanged() {
        @Override
        public void visibleChanged(boolean visible) {
            _wifiConnectionPanel.setVisible(visible);
        }
    };

    private EmailPref _mailPref = null;

    /**
     * Frames made by WizardHelper.createFrame in the printer builders. Each holds an IP box and
     * the device search button, and its visibility follows the IP box.
     */
    private Panel _wifiConnectionPanel;
    private Panel _wifiConnectionPanelFiscal;
    /**
     * Set to 1 right before the QR scan starts and cleared by the next onActivityResult. That
     * method uses it to treat the result as a scanned configuration code, whatever its request
     * code is.
     */
    private int QRCodeBeginRead = 0;

    /**
     * The replication and mail boxes are created in onCreate, before the pages are built, because
     * the view builders only configure and fill them. The QR import and the fill methods also
     * write into them directly.
     */
    private TextBox _replUserNameTextBox = null;
    private TextBox _replUserSystemIdTextBox = null;
    private TextBox _replUserPasswordTextBox = null;
    private NumericTextBox _replTimeOutTextBox = null;
    private TextBox _replSerwerTextBox = null;
    private NumericTextBox _replPortTextBox = null;
    private NumericTextBox _replAutoTimeIntervalBox = null;

    /**
     * Root layout passed to setContentView. Besides the save bar and the tabs, it also receives
     * the fingerprint overlay added by showFingerOverlay.
     */
    private RelativeLayout container;
    /**
     * Printer-page controls created by WizardHelper inside printerView. They stay null if that
     * builder fails before reaching them.
     */
    private ComboBox _printPrinterComboBox = null;
    private ComboBox _printerModelComboBox = null;
    private ComboBox _printerFiscalModelComboBox = null;
    private ComboBox _printPrinterProtocolComboBox = null;
    private ComboBox _printCodePageComboBox = null;
    private CheckBox _printPrintLengthA4CheckBox = null;
    private ComboBox _printConnectionTypeCombo = null;

    private TextBox _printIp = null;
    private NumericTextBox _printConnectTimeout = null;

    private CheckBox _blueToothCloseConnection = null;
    /**
     * The plain names belong to the printer page. The names ending in Fiscal and
     * _FiscalOptionsForFV are created only by printerFiscalView, which runs only for MobileTrader.
     */
    private CheckBox _PrintAfterSaveFiscalDocument = null;
    private CheckBox _NoAskBeforePrintingFiscal = null;
    private CheckBox _PrintSignFieldsFiscal = null;
    private CheckBox _PrintSignFields = null;
    private CheckBox _FiscalOptionsForFV = null;
    private CheckBox _NipWarningFiscal = null;
    private CheckBox _NipWarning = null;
    private NumericTextBox _printCopyFaktura = null;
    private ComboBox _printPositionBuyer = null;
    private ComboBox _printPositionNumber = null;

    /**
     * Fiscal-page counterparts of the printer controls above, filled by printerFiscalView and read
     * by savePrinterFiscalConf and fillPrinterFiscalControls.
     */
    private ComboBox _printFiscalPrinterComboBox = null;
    private ComboBox _printFiscalPrinterProtocolComboBox = null;
    private ComboBox _printFiscalCodePageComboBox = null;
    private CheckBox _printFiscalPrintLengthA4CheckBox = null;
    private ComboBox _printFiscalConnectionTypeCombo = null;
    private TextBox _printFiscalIp = null;
    private NumericTextBox _printFiscalConnectTimeout = null;

    private CheckBox _printFiscalBluetoothCloseConnection = null;
    private CheckBox _PrintFiscalAfterSaveFiscalDocument = null;
    private CheckBox _FiscalNoAskBeforePrintingFiscal = null;
    private NumericTextBox _printFiscalCopyFaktura = null;
    private final ComboBox _printFiscalPositionBuyer = null;
    private final ComboBox _printFiscalPositionNumber = null;

    /**
     * Mail page boxes, stored under the mail_ keys of _mailPref by saveMailConf. The password box
     * is encrypted on save and decrypted when loaded.
     */
    private TextBox _mailServerTextBox = null;
    private NumericTextBox _mailPortNumericTextBox = null;
    private TextBox _mailLoginTextBox = null;
    private TextBox _mailHasloTextBox = null;
    private TextBox _mailNadawcaTextBox = null;
    private TextBox _mailEmailNadawcyTextBox = null;

    /**
     * System-page checkboxes created in systemView. saveSystemConf writes a fixed fallback for any
     * that is null; for example, _searchByFrightBill is not created for MobileStocktakingBest and
     * is then saved as true.
     */
    private CheckBox _searchFilterBarcode = null;
    private CheckBox _cameraAutoFlashOn = null;
    private CheckBox _cameraLandscape = null;
    private CheckBox _alikeBarcodesList = null;
    private CheckBox _wagoweBarcodes = null;
    private CheckBox _searchByFrightBill = null;
    private CheckBox _productIndexClickable = null;
    private CheckBox _searchPanelAlwaysOnDisplay = null;
    private CheckBox _lowMemoryInfo = null;
    private CheckBox _openDocumentListOptionsMenu = null;
    private CheckBox _openConsumerAndProductListOptionsMenu = null;
    private CheckBox _useGMail = null;
    private CheckBox _useIndexPanelOnDocumentPositions = null;
    private CheckBox _sortByDocumentPos = null;

    /**
     * Scanner-page controls. For reader values that have a fixed broadcast, the reader combo's
     * listener fills and locks the broadcast boxes.
     */
    private ComboBox _readerComboBox = null;
    private CheckBox _readerSoundConfirm = null;
    private TextBox _readerBroadcastAction = null;
    private TextBox _readerBroadcastExtra = null;

    private CheckBox _agreeTelemetryData = null;
    /**
     * Consent value as loaded from IsAgreementTelemetry. saveSystemConf compares the checkbox with
     * it and rewrites the key, with a fresh timestamp, only when the two differ.
     */
    private boolean _agreeTelemetryDataState = false;

    private Tab _tab = null;
    /**
     * Page position to open, restored from the window's container data in onCreate and applied
     * once in onWindowFocusChanged. It stays 0, the replication page, when nothing is stored.
     */
    private int _currentTab = 0;

    /**
     * True until the first focus gain, so the restored page is selected once and later focus
     * changes, such as returning from a dialog, leave the user's current page alone.
     */
    private boolean _created = true;

    /**
     * Built in onCreate before the pages. systemView asks it whether a flash exists to decide
     * whether the flash checkbox is usable.
     */
    protected CameraManager _cameraManager = null;

    private final WaproMobileApplication _application = Application.getInstance().getApplication();
    /**
     * Static flag set to 1 just before the QR scan is launched and reset to 0 when that scan's
     * result reaches onActivityResult.
     */
    public static int SingleScan = 0;
    private ComboBox _langComboBox = null;
    /**
     * Separate preference store named logData, holding AppLangCode, PLUlen and the fingerprint
     * keys encryptedId, encryptedCode and FAuthOn. It must exist before systemView reads from it.
     */
    private SharedPreferencesManager pManager;
    private ComboBox _pluLenComboBox = null;
    /**
     * Created in systemView. The fingerprint checkbox listener and the auth callbacks use it to
     * check hardware, prepare and delete the login key, start and cancel listening, and encrypt
     * credentials.
     */
    public FingerprintHandler fingerHelper;
    private FingerprintManager fingerprintManager;
    private CheckBox _EnableFingerprintLogin = null;
    /**
     * Null until showFingerOverlay inflates it. onBackPressed treats a visible overlay as a cancel
     * request. hideFingerOverlay only makes it invisible, so it stays attached to container.
     */
    private View overlayView;

    /**
     * Looks only at the first entry of grantResults. A denial for one of the two storage request
     * codes offers to open the app's settings page; denials for other codes name no permission, so
     * nothing is shown. A grant continues the action that asked: the write code exports the
     * configuration and the read code opens the file chooser. A camera grant does nothing here, so
     * the QR import has to be chosen again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String permission = "";
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE || requestCode == REQUEST_READ_EXTERNAL_STORAGE)
                permission = getResources().getString(R.string.PermissionNameStorage);

            // permission stays empty for any request code other than the two storage codes, and an
            // empty name suppresses the dialog.
            if (permission.length() > 0) {
                String msg = getResources().getString(R.string.msgPermsAbout) + permission + getResources().getString(R.string.msgShowSettings);
                QuestionDialog dialog = new QuestionDialog();
                try {
                    dialog.showDialog(this, getResources().getString(R.string.msgAddPermiosiion), msg, _yesClick, _noClick);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Reached both when the first result is granted and when grantResults is empty. The
            // length checks below stop an empty result from exporting or opening the chooser.
            if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {

                if (grantResults.length > 0) {
                    try {
                        exportUserConfiguration();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (requestCode == REQUEST_READ_EXTERNAL_STORAGE) {
                if (grantResults.length > 0) {
                    chooseFileConfiguration();
                }
            }
        }
    }

    /**
     * Copies the settings preference file, whose path Configuration derives from the package name,
     * to wapro_config.xml in the application root directory for the current API level, then shows
     * the destination path in a toast. Any exception from copying goes to ExceptionHandler and is
     * not passed to the caller. It is called after a write-permission grant and by the export menu
     * item after a successful save.
     */
    private void exportUserConfiguration() {
        try {
            File outFile = new File(Configuration.getApplicationRootDirectory(Build.VERSION.SDK_INT), "wapro_config.xml");
            File inFile = new File(Configuration.getFullSettingsPrefPath(getApplicationContext().getPackageName()));
            FileManager.copyFile(inFile, outFile);
            showToast(String.format(getResources().getString(R.string.msgWasEksportConfig), outFile.getAbsolutePath()));
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Starts a QR-only scan through ZXing's IntentIntegrator, with CustomCaptureActivity as the
     * capture screen, camera 0, beep on, orientation locked and no barcode image. Without camera
     * permission it only requests it, and nothing here restarts the scan after the grant.
     */
    private void importQRCode() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            // Must be set before initiateScan, so that the result arriving in onActivityResult
            // goes to the QR parser instead of the file and printer-IP branches.
            QRCodeBeginRead = 1;
            IntentIntegrator intentIntegrator = new IntentIntegrator(this);
            intentIntegrator.setDesiredBarcodeFormats("QR_CODE");
            intentIntegrator.setPrompt(getResources().getString(R.string.ScanQRConf));
            intentIntegrator.setCameraId(0);
            intentIntegrator.setBeepEnabled(true);
            intentIntegrator.setOrientationLocked(true);
            intentIntegrator.setBarcodeImageEnabled(false);
            intentIntegrator.setCaptureActivity(CustomCaptureActivity.class);

            SingleScan = 1;
            intentIntegrator.initiateScan();
        }
    }

    // Launch the file picker used to import replacement configuration XML files.
    private void chooseFileConfiguration() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("text/xml");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The request code is FakeStepType.FILE_CHOOSER's value, the same value onActivityResult
        // checks before importing the picked file.
        this.startActivityForResult(intent, FakeStepType.FILE_CHOOSER.getValue());
    }

    // On create.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowTitle(getResources().getString(R.string.ConfigTitleText));
        // The camera manager has to exist before the tabs are built, because systemView queries it
        // for a flash.
        _cameraManager = new CameraManager(getApplication(), true);
        setDisplayHomeAsUpEnabled(true);
        try {
            // The result is not kept. An exception from the lookup is handed to ExceptionHandler
            // and creation continues.
            DatabaseInfo.find();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        WaproMobileApplication application = (WaproMobileApplication) getApplication();
        // Container data saved for the configuration window may carry a Parameter entity value
        // named Tab. When it is present and non-null it becomes _currentTab, so reopening the
        // screen returns to that page position.
        EntityData entityData = (EntityData) application.getContainerData(WindowType.Configuration.getValue());

        if (entityData != null) {
            Object value;
            Entity entityTab = new Entity(EntityType.Parameter.getValue());

            if (entityData.isEntityValueFromDataCollection("Tab", entityTab)) {
                if (entityData.isEntityValueFromDataCollection("Tab", entityTab)) {
                    try {
                        value = entityData.getValue(entityTab, "Tab");
                        Integer i = (Integer) value;
                        if (i != null)
                            _currentTab = i;
                    } catch (LibraryException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Must be created before preapareTabPages, because systemView reads PLUlen, AppLangCode
        // and FAuthOn from it while building the page.
        pManager = new SharedPreferencesManager(this.getApplicationContext(), "logData");

        // The replication, printer, scanner and mail stores are created before the pages so each
        // builder can read its current values. The fiscal printer store takes true and the regular
        // one false.
        _replPref = new ReplicationPref(Application.getInstance().getApplication().getApplicationContext());
        _printerConf = new PrinterConfiguration(Application.getInstance().getApplication().getApplicationContext(), false);
        _printerFiscalConf = new PrinterConfiguration(Application.getInstance().getApplication().getApplicationContext(), true);
        _barcodeScannerConf = new BarcodeScannerConfiguration(Application.getInstance().getApplication().getApplicationContext());
        _mailPref = new EmailPref(Application.getInstance().getApplication().getApplicationContext());
        _appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();

        _replUserNameTextBox = new TextBox(this);
        _replUserSystemIdTextBox = new TextBox(this);
        _replUserPasswordTextBox = new TextBox(this);
        _replTimeOutTextBox = new NumericTextBox(this);
        _replSerwerTextBox = new TextBox(this);
        _replPortTextBox = new NumericTextBox(this);
        _replAutoTimeIntervalBox = new NumericTextBox(this);

        _mailServerTextBox = new TextBox(this);
        _mailPortNumericTextBox = new NumericTextBox(this);
        _mailLoginTextBox = new TextBox(this);
        _mailHasloTextBox = new TextBox(this);
        _mailNadawcaTextBox = new TextBox(this);
        _mailEmailNadawcyTextBox = new TextBox(this);

        // Builds every page and sets the content view. It runs last because the builders read the
        // stores and configure the boxes created above.
        preapareTabPages();
    }

    // Builds the options menu with import, export and about entries.
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean ret = super.onPrepareOptionsMenu(menu);

        // Every item uses id 0, so items are told apart by the listener attached to each one, not
        // by id. A listener that returns false lets the click go on to onOptionsItemSelected.
        MenuItem importConf = menu.add(0, 0, 0, getResources().getString(R.string.msgImportConfig));
        importConf.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_settings_in, null));
        importConf.setOnMenuItemClickListener(_importUserConfClickListener);

        MenuItem importConfQRCode = menu.add(0, 0, 0, getResources().getString(R.string.msgImportConfigQRCode));
        importConfQRCode.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_qrcode_read, null));
        importConfQRCode.setOnMenuItemClickListener(_importUserConfClickListenerQRCode);

        MenuItem exportConf = menu.add(0, 0, 0, getResources().getString(R.string.msgExportConfig));
        exportConf.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_settings_out, null));
        exportConf.setOnMenuItemClickListener(_exportUserConfClickListener);

        String settingsPrefPath = Configuration.getFullSettingsPrefPath(getApplicationContext().getPackageName());

        // Export stays disabled until the settings preference file exists at the path derived from
        // the package name.
        exportConf.setEnabled(FileManager.isFileExists(settingsPrefPath));
        MenuItem about = menu.add(0, 0, 0, getResources().getString(R.string.msgAbout));
        about.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_about, null));
        about.setOnMenuItemClickListener(_aboutClicked);
        // MenuBuilder exposes the switch that shows icons next to overflow menu items, which are
        // otherwise drawn without them.
        if (menu instanceof MenuBuilder)
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (QRCodeBeginRead == 1) {
                QRCodeBeginRead = 0;
                SingleScan = 0;
                // Only result code 1 is read as a scan, with its text under the BarcodeId extra.
                // Any other result code, such as a cancelled scan, goes to the superclass.
                if (resultCode == 1) {
                    String scannedCode = data.getExtras().getString("BarcodeId");

                    // A configuration code starts with cfg# and is a comma-separated list. Each
                    // entry begins with a one-letter tag: h password, l user name, k system id, c
                    // timeout, i server, p port; the rest of the entry is the value. Entries with
                    // other tags are skipped, a repeated tag lets the last entry win, and an empty
                    // entry between commas makes charAt throw. The values only fill the boxes;
                    // nothing is stored until the user saves.
                    if (scannedCode.startsWith("cfg#")) {
                        List<String> entries = Arrays.asList(scannedCode.split(","));
                        for (String entry : entries) {
                            if (entry.charAt(0) == 'h')
                                _replUserPasswordTextBox.setText(entry.substring(1));
                            if (entry.charAt(0) == 'l')
                                _replUserNameTextBox.setText(entry.substring(1));
                            if (entry.charAt(0) == 'k')
                                _replUserSystemIdTextBox.setText(entry.substring(1));
                            if (entry.charAt(0) == 'c')
                                _replTimeOutTextBox.setText(entry.substring(1));
                            if (entry.charAt(0) == 'i')
                                _replSerwerTextBox.setText(entry.substring(1));
                            if (entry.charAt(0) == 'p')
                                _replPortTextBox.setText(entry.substring(1));
                        }
                    } else {
                        showToast(getResources().getString(R.string.BadQR));
                    }
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }

            } else {
                // A picked XML file replaces the stored settings, and fillControlls then reloads
                // the controls from the refreshed stores.
                if (requestCode == FakeStepType.FILE_CHOOSER.getValue()) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            String path = FileManager.getPath(this, data.getData());
                            // The resolved path only gates the import. importConfigurationFile
                            // reads from the content URI and resolves the path again itself.
                            if (path != null && path.length() > 0) {
                                importConfigurationFile(data.getData());
                                fillControlls();
                            }
                        }
                    }
                } else {
                    // 123 is the request code getWifiDevices passes when opening the discovery
                    // window. A non-empty PrinterIp is written into both the printer and the
                    // fiscal printer address boxes.
                    if (requestCode == 123) {
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            String printerIpAddress = data.getStringExtra("PrinterIp");
                            if (printerIpAddress != null && printerIpAddress.length() > 0) {
                                _printIp.setTextValue(printerIpAddress);
                                _printFiscalIp.setTextValue(printerIpAddress);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Copies the chosen document over the settings preference file. When FileManager can resolve a
     * path, the content is first streamed into a cache file named temp_photo, because copyFile
     * works on File objects, and that cache file becomes the source. When the database already
     * holds data, the current system id is read before the copy and written back afterwards, so an
     * imported file cannot change it. This matches replicationView, which locks the system id box
     * in the same case.
     */
    protected void importConfigurationFile(Uri data) throws Exception {
        String realPath;
        realPath = FileManager.getPath(this, data);
        File inFile;

        if (realPath != null) {
            InputStream inputStream = getContentResolver().openInputStream(data);
            File file = new File(this.getApplicationContext().getCacheDir(), "temp_photo");
            FileOutputStream fos = new FileOutputStream(file);
            copyStreams(inputStream, fos);
            realPath = file.getPath();
        }
        try {
            inFile = new File(realPath);
            File outFile = new File(Configuration.getFullSettingsPrefPath(getApplicationContext().getPackageName()));
            String id = "";
            // True when DatabaseInfo.find() is empty. Only then does the system id from the
            // imported file stay in place.
            Boolean addedDatabase = DatabaseInfo.find().isEmpty();
            if (!addedDatabase)
                id = _replPref.getSystemId();
            // Overwrites the settings preference file with the imported one.
            FileManager.copyFile(inFile, outFile);
            if (!addedDatabase) {
                // Reloading brings the imported values into _replPref before the kept id is put
                // back. Save therefore writes the imported values plus the old id, not the values
                // held before the copy.
                _replPref.loadPreferences();
                _replPref.setSystemId(id);
                _replPref.Save();
            }

            showToast(getResources().getString(R.string.msgReadConfig));

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Copies input to output in 1024-byte chunks until read reports no more bytes. It then closes
     * output and, in the inner finally, input, so input is closed even when closing output throws.
     * Example: a 2500-byte stream is written as 1024, 1024 and 452 bytes before read returns -1.
     * Both streams are closed here, so callers must not reuse them.
     */
    public static void copyStreams(InputStream input, OutputStream output) throws IOException {
        try {
            // Read bytes and write to destination until eof.
            byte[] buf = new byte[1024];
            int len;
            while ((len = input.read(buf)) > 0) {
                output.write(buf, 0, len);
            }
        } finally {
            try {
                output.close();
            } finally {
                input.close();
            }
        }
    }

    /**
     * Create tabs.
     */
    private void preapareTabPages() {
        try {
            container = new RelativeLayout(this);
            container.setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.tabHeadersBackground));
            RelativeLayout.LayoutParams cl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            container.setLayoutParams(cl);

            View buttons = addStandardButton();
            container.addView(buttons);

            _tab = new Tab(this, false);
            _tab.setTabsStyle(TabsStyle.Normal);
            cl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Anchors the tabs above the view whose id is _BUTTONS_ID, which addStandardButton
            // gives to its wrapper layout.
            cl.addRule(RelativeLayout.ABOVE, _BUTTONS_ID);
            _tab.setLayoutParams(cl);

            TabPage pageReplication = new TabPage(this);
            pageReplication.setIndicator(getResources().getString(R.string.PageReplicationTitle));
            pageReplication.addView(replicationView());

            TabPage pagePrinter = new TabPage(this);
            pagePrinter.setIndicator(getResources().getString(R.string.PagePrinterTitle));
            pagePrinter.addView(printerView());

            TabPage pagePrinterFiscal = new TabPage(this);
            if (Variant.getVariant() == ApplicationVariant.MobileTrader) {
                pagePrinterFiscal.setIndicator(getResources().getString(R.string.PagePrinterFiscalTitle));
                pagePrinterFiscal.addView(printerFiscalView());
            }

            TabPage pageScanner = new TabPage(this);
            pageScanner.setIndicator(getResources().getString(R.string.PageScannerTitle));
            pageScanner.addView(scannerView());

            TabPage pageEmail = new TabPage(this);
            pageEmail.setIndicator(getResources().getString(R.string.PageEmailTitle));
            pageEmail.addView(emailView());

            TabPage pageSystem = new TabPage(this);
            pageSystem.setIndicator(getResources().getString(R.string.PageSystemTitle));
            pageSystem.addView(systemView());

            TabPage pageAgree = new TabPage(this);
            pageAgree.setIndicator(getResources().getString(R.string.PageAgreeTitle));
            pageAgree.addView(agreeView());

            _tab.addPage(PageReplicationName, pageReplication);
            _tab.addPage(PagePrinterName, pagePrinter);
            if (Variant.getVariant() == ApplicationVariant.MobileTrader) {
                _tab.addPage(PagePrinterFiscalName, pagePrinterFiscal);
            }
            _tab.addPage(PageScannerName, pageScanner);
            _tab.addPage(PageEmailName, pageEmail);
            _tab.addPage(PageSystemName, pageSystem);
            _tab.addPage(PageAgreeName, pageAgree);

            _tab.setTabWidthForText();
            container.addView(_tab);

            setContentView(container);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (_created && hasFocus) {
            _tab.setCurrentTab(_currentTab);
            _created = false;
        }
    }

    private String getMessage() {
        return _message;
    }

    private void setMessage(String message) {
        _message = message;
    }

    /**
     * Validates first and saves only when every check passes. The save order is replication, mail,
     * printer, the fiscal printer for MobileTrader, scanner, then system. Returns true after
     * saving so the caller can close the screen or export. A failed check shows the text the
     * validators accumulated and returns false. An exception from a save method propagates and
     * leaves the earlier sections already saved.
     */
    private boolean checkAndSaveConfiguration() throws Exception {
        boolean canCloseActivity = false;

        if (validate()) {
            saveReplicationConf();
            saveMailConf();
            savePrinterConf();
            if (Variant.getVariant() == ApplicationVariant.MobileTrader) {
                savePrinterFiscalConf();
            }
            saveScannerConf();
            saveSystemConf();
            canCloseActivity = true;
        } else {
            showMessageDialog(getResources().getString(R.string.WarningDialogTitle), getMessage(), null, getResources().getString(R.string.BackButtonText), R.drawable.toast_warning_ico);
        }
        return canCloseActivity;
    }

    /**
     * Reads every replication box, encrypts the password through _replPref and stores all values.
     * It then hands the user name and the encrypted password to the application info as
     * credentials. The interval is parsed first and compared with the stored one, and a difference
     * posts true to the replication restart flag. validate does not check the interval box, so
     * empty or non-numeric text there makes parseInt throw before anything in this section is
     * stored.
     */
    private void saveReplicationConf() throws Exception {
        int replicationInterval = Integer.parseInt(Objects.requireNonNull(_replAutoTimeIntervalBox.getText()).toString());

        // In replication mode 2 the box shows the parameter interval rather than the stored one.
        // When they differ, the first save posts the restart flag and stores the parameter value
        // as the local interval.
        if (_replPref.getInterval() != replicationInterval) {
            WaproMobileApplication.isReplicationRestartRequired().postValue(true);
        }
        String replicationUser = Objects.requireNonNull(_replUserNameTextBox.getText()).toString();
        _replPref.setLogin(replicationUser);
        _replPref.setSystemId(Objects.requireNonNull(_replUserSystemIdTextBox.getText()).toString());
        String replicationPassword = _replPref.encryptValue(Objects.requireNonNull(_replUserPasswordTextBox.getText()).toString());
        _replPref.setPassword(replicationPassword);
        _replPref.setTimeout(Integer.parseInt(Objects.requireNonNull(_replTimeOutTextBox.getText()).toString()));
        _replPref.setSerwerAdress(Objects.requireNonNull(_replSerwerTextBox.getText()).toString());
        // The server text is stored as the current address and is also added to the store's
        // address list.
        _replPref.addAddressToList(_replSerwerTextBox.getText().toString());
        _replPref.setPort(Integer.parseInt(Objects.requireNonNull(_replPortTextBox.getText()).toString()));

        _replPref.setInterval(Integer.parseInt(_replAutoTimeIntervalBox.getText().toString()));

        _replPref.Save();
        // The credential receives the encrypted password, the same value just stored in _replPref,
        // not the plain text typed in the box.
        ApplicationContext.getInstance().getApplicationInfo().setUserCredential(replicationUser, replicationPassword);
    }

    /**
     * Turns each printer control into a value, with a fallback when nothing is selected or typed:
     * type none, model None, POSNET protocol, code page 3 (the value paired with the second
     * code-page label), no connection, timeout 0, one copy, buyer position 1 and number position
     * 0. After saving, a THERMAL or None protocol hides the code page and copy count boxes. This
     * method never shows them again; that is left to the protocol combo listener.
     */
    private void savePrinterConf() throws Exception {
        // persist printer configuration values
        int printerType = _printPrinterComboBox.getSelectedValue() != null ? (int) _printPrinterComboBox.getSelectedValue() : PrinterType.KPrinterNone.getValue();
        int printerModel = _printerModelComboBox.getSelectedValue() != null ? (int) _printerModelComboBox.getSelectedValue() : PrinterModel.None.getValue();
        int printerProtocol = _printPrinterProtocolComboBox.getSelectedValue() != null ? (int) _printPrinterProtocolComboBox.getSelectedValue() : PrinterProtocol.POSNET.getValue();
        int printCodePage = _printCodePageComboBox.getSelectedValue() != null ? (int) _printCodePageComboBox.getSelectedValue() : 3;
        boolean printLengthA4 = _printPrintLengthA4CheckBox.isChecked();
        int connectionType = _printConnectionTypeCombo.getSelectedValue() != null ? (int) _printConnectionTypeCombo.getSelectedValue() : ConnectionType.NONE.getValue();
        int connectTimeout = _printConnectTimeout.getIntegerValue() != null ? _printConnectTimeout.getIntegerValue() : 0;
        boolean blueToothCloseConnection = _blueToothCloseConnection.isChecked();
        boolean PrintAfterSaveFiscalDocument = _PrintAfterSaveFiscalDocument.isChecked();
        boolean NoAskBeforePrintingFiscal = _NoAskBeforePrintingFiscal.isChecked();
        boolean PrintSignFields = _PrintSignFields.isChecked();
        boolean NipWarning = _NipWarning.isChecked();
        int PrintCopyFaktura = _printCopyFaktura.getIntegerValue() != null ? (int) _printCopyFaktura.getIntegerValue() : 1;
        int PositionBuyer = _printPositionBuyer != null && _printPositionBuyer.getSelectedValue() != null ? (int) _printPositionBuyer.getSelectedValue() : 1;
        int PositionNumber = _printPositionNumber != null && _printPositionNumber.getSelectedValue() != null ? (int) _printPositionNumber.getSelectedValue() : 0;

        _printerConf.setPrinterType(printerType);
        _printerConf.setPrinterModel(printerModel);
        _printerConf.setPrinterProtocol(printerProtocol);
        _printerConf.setCodePage(printCodePage);
        _printerConf.setPrintLengthA4(printLengthA4);
        _printerConf.setConnectionType(connectionType);
        _printerConf.setConnectTimeout(connectTimeout);
        _printerConf.setDeviceIpAddress(Objects.requireNonNull(_printIp.getText()).toString());
        _printerConf.setblueToothCloseConnection(blueToothCloseConnection);
        _printerConf.setPrintAfterSaveFiscalDocument(PrintAfterSaveFiscalDocument);
        _printerConf.setNoAskBeforePrintingFiscal(NoAskBeforePrintingFiscal);
        _printerConf.setPrintSignFields(PrintSignFields);
        _printerConf.setNipWarning(NipWarning);
        _printerConf.setPrintCopyFaktura(PrintCopyFaktura);
        _printerConf.setPositionBuyer(PositionBuyer);
        _printerConf.setPositionNumber(PositionNumber);

        _printerConf.save();

        if (_printerConf.getPrinterProtocol() == PrinterProtocol.THERMAL.getValue() || _printerConf.getPrinterProtocol() == PrinterProtocol.None.getValue()) {
            _printCodePageComboBox.setVisible(false);
            _printCopyFaktura.setVisible(false);
        }
    }

    /**
     * Same flow as savePrinterConf with the same fallbacks, but for the fiscal store and with the
     * extra FiscalOptionsForFV flag. The sign-field and NIP checkboxes read here are the fiscal
     * page's own. It is called only for MobileTrader, where printerFiscalView has created these
     * controls.
     */
    private void savePrinterFiscalConf() throws Exception {
        // persist fiscal printer configuration values
        int printerType = _printFiscalPrinterComboBox.getSelectedValue() != null ? (int) _printFiscalPrinterComboBox.getSelectedValue() : PrinterType.KPrinterNone.getValue();
        int printerModel = _printerFiscalModelComboBox.getSelectedValue() != null ? (int) _printerFiscalModelComboBox.getSelectedValue() : PrinterModel.None.getValue();
        int printerProtocol = _printFiscalPrinterProtocolComboBox.getSelectedValue() != null ? (int) _printFiscalPrinterProtocolComboBox.getSelectedValue() : PrinterProtocol.POSNET.getValue();
        int printCodePage = _printFiscalCodePageComboBox.getSelectedValue() != null ? (int) _printFiscalCodePageComboBox.getSelectedValue() : 3;
        boolean printLengthA4 = _printFiscalPrintLengthA4CheckBox.isChecked();
        int connectionType = _printFiscalConnectionTypeCombo.getSelectedValue() != null ? (int) _printFiscalConnectionTypeCombo.getSelectedValue() : ConnectionType.NONE.getValue();
        int connectTimeout = _printFiscalConnectTimeout.getIntegerValue() != null ? _printFiscalConnectTimeout.getIntegerValue() : 0;
        boolean blueToothCloseConnection = _printFiscalBluetoothCloseConnection.isChecked();
        boolean PrintAfterSaveFiscalDocument = _PrintFiscalAfterSaveFiscalDocument.isChecked();
        boolean NoAskBeforePrintingFiscal = _FiscalNoAskBeforePrintingFiscal.isChecked();
        boolean PrintSignFields = _PrintSignFieldsFiscal.isChecked();
        boolean NipWarning = _NipWarningFiscal.isChecked();
        boolean FiscalOptionsForFV = _FiscalOptionsForFV.isChecked();
        int PrintCopyFaktura = _printFiscalCopyFaktura.getIntegerValue() != null ? (int) _printFiscalCopyFaktura.getIntegerValue() : 1;
        int PositionBuyer = _printFiscalPositionBuyer != null && _printFiscalPositionBuyer.getSelectedValue() != null ? (int) _printFiscalPositionBuyer.getSelectedValue() : 1;
        int PositionNumber = _printFiscalPositionNumber != null && _printFiscalPositionNumber.getSelectedValue() != null ? (int) _printFiscalPositionNumber.getSelectedValue() : 0;

        _printerFiscalConf.setPrinterType(printerType);
        _printerFiscalConf.setPrinterModel(printerModel);
        _printerFiscalConf.setPrinterProtocol(printerProtocol);
        _printerFiscalConf.setCodePage(printCodePage);
        _printerFiscalConf.setPrintLengthA4(printLengthA4);
        _printerFiscalConf.setConnectionType(connectionType);
        _printerFiscalConf.setConnectTimeout(connectTimeout);
        _printerFiscalConf.setDeviceIpAddress(Objects.requireNonNull(_printFiscalIp.getText()).toString());
        _printerFiscalConf.setblueToothCloseConnection(blueToothCloseConnection);
        _printerFiscalConf.setPrintAfterSaveFiscalDocument(PrintAfterSaveFiscalDocument);
        _printerFiscalConf.setNoAskBeforePrintingFiscal(NoAskBeforePrintingFiscal);
        _printerFiscalConf.setPrintSignFields(PrintSignFields);
        _printerFiscalConf.setNipWarning(NipWarning);
        _printerFiscalConf.setFiscalOptionsForFV(FiscalOptionsForFV);
        _printerFiscalConf.setPrintCopyFaktura(PrintCopyFaktura);
        _printerFiscalConf.setPositionBuyer(PositionBuyer);
        _printerFiscalConf.setPositionNumber(PositionNumber);

        _printerFiscalConf.save();

        if (_printerFiscalConf.getPrinterProtocol() == PrinterProtocol.THERMAL.getValue() || _printerFiscalConf.getPrinterProtocol() == PrinterProtocol.None.getValue()) {
            _printFiscalCodePageComboBox.setVisible(false);
            _printFiscalCopyFaktura.setVisible(false);
        }
    }

    /**
     * Stores the reader choice, sound confirmation and the broadcast action and extra. A missing
     * control falls back to reader 0, sound on, or a single-space string. Reader -3 also sends
     * three configuration broadcasts, and reader -5 sends a profile configuration broadcast; both
     * happen before the values are saved.
     */
    private void saveScannerConf() throws Exception {
        // persist barcode scanner configuration values
        int useReader = _readerComboBox != null ? (int) _readerComboBox.getSelectedValue() : 0;
        boolean soundConfirm = _readerSoundConfirm != null ? _readerSoundConfirm.getChecked() : true;
        String broadcastAction = _readerBroadcastAction != null ? _readerBroadcastAction.getTextValue() : " ";
        String broadcastExtra = _readerBroadcastExtra != null ? _readerBroadcastExtra.getTextValue() : " ";

        _barcodeScannerConf.setUseReader(useReader);
        _barcodeScannerConf.setSoundConfirm(soundConfirm);
        _barcodeScannerConf.setBroadcastAction(broadcastAction);
        _barcodeScannerConf.setBroadcastExtra(broadcastExtra);

        if (useReader == -3) { // Newland API
            sendNewlandAPIConfigurationIntent();
            sendNewlandSoundConfigurationIntent(soundConfirm);
            sendNewlandPrefixSuffixConfigurationIntent();
        }
        if (useReader == -5) {
            sendDataWedgeProfileConfiguration();
        }
        _barcodeScannerConf.save();
    }

    /**
     * Broadcasts the scanner configuration action with scan mode 3. It sets the output action and
     * result key to the same strings the scanner page writes into the broadcast boxes for reader
     * -3, so scans arrive as the broadcast the stored configuration listens for.
     */
    private void sendNewlandAPIConfigurationIntent() {
        Intent intent = new Intent("ACTION_BAR_SCANCFG");
        intent.putExtra("EXTRA_SCAN_MODE", 3);
        intent.putExtra("BROADCAST_OUTPUT_ACTION", "nlscan.action.SCANNER_RESULT");
        intent.putExtra("BROADCAST_OUTPUT_EXTRA_KEY_RESULT_1", "SCAN_BARCODE1");
        sendBroadcast(intent);
    }

    /**
     * Turns the scanner's notification sound on with 1 or off with 0, following the sound
     * confirmation checkbox.
     */
    private void sendNewlandSoundConfigurationIntent(boolean soundConfirm) {
        Intent intent = new Intent("ACTION_BAR_SCANCFG");
        intent.putExtra("EXTRA_SCAN_NOTY_SND", soundConfirm ? 1 : 0);
        sendBroadcast(intent);
    }

    /**
     * Sends 0 for the auto-enter, prefix and suffix switches, turning all three off.
     */
    private void sendNewlandPrefixSuffixConfigurationIntent() {
        Intent intent = new Intent("ACTION_BAR_SCANCFG");
        intent.putExtra("EXTRA_SCAN_AUTOENT", 0);
        intent.putExtra("SCAN_PREFIX_ENABLE", 0);
        intent.putExtra("SCAN_SUFFIX_ENABLE", 0);
        sendBroadcast(intent);
    }

    /**
     * Builds a profile configuration named after the application, created if it does not exist
     * yet, enabled and associated with every activity of this package. The intent plugin is reset
     * and set to deliver results under pl.zallatia.wapromobile.zebra, the action the scanner page
     * writes for reader -5. The keystroke plugin is reset and turned off, so codes are not also
     * typed into focused fields.
     */
    private void sendDataWedgeProfileConfiguration() {
        Bundle profileConfig = new Bundle();
        Bundle configInt = new Bundle();
        Bundle parameterList = new Bundle();
        Bundle configKb = new Bundle();
        Bundle parameterListKb = new Bundle();
        Bundle appConfig = new Bundle();

        profileConfig.putString("PROFILE_NAME", Configuration.getApplicationName());
        profileConfig.putString("PROFILE_ENABLED", "true");
        profileConfig.putString("CONFIG_MODE", "CREATE_IF_NOT_EXIST");

        appConfig.putString("PACKAGE_NAME", getPackageName());
        appConfig.putStringArray("ACTIVITY_LIST", new String[]{"*"});

        // Intent output on, keystroke output off
        configInt.putString("PLUGIN_NAME", "INTENT");
        configInt.putString("RESET_CONFIG", "true");
        configKb.putString("PLUGIN_NAME", "KEYSTROKE");
        configKb.putString("RESET_CONFIG", "true");

        parameterList.putString("intent_output_enabled", "true");
        parameterList.putString("intent_action", "pl.zallatia.wapromobile.zebra");
        parameterList.putInt("intent_delivery", 2);
        parameterListKb.putString("keystroke_output_enabled", "false");

        configInt.putBundle("PARAM_LIST", parameterList);
        configKb.putBundle("PARAM_LIST", parameterListKb);

        ArrayList<Bundle> pluginConfigList = new ArrayList<Bundle>();

        pluginConfigList.add(configInt);
        pluginConfigList.add(configKb);

        profileConfig.putParcelableArrayList("PLUGIN_CONFIG", pluginConfigList);
        profileConfig.putParcelableArray("APP_LIST", new Bundle[]{appConfig});

        Intent intent = new Intent();
        intent.setAction("com.symbol.datawedge.api.ACTION");
        intent.putExtra("com.symbol.datawedge.api.SET_CONFIG", profileConfig);
        sendBroadcast(intent);
    }

    /**
     * Writes each mail box as a string under its mail_ key, the port included. The password is
     * encrypted through _mailPref before it is stored, and Save persists the six values together.
     * Only the sender address is validated beforehand, by checkMailValidate.
     */
    private void saveMailConf() {
        _mailPref.setValue("mail_server", Objects.requireNonNull(_mailServerTextBox.getText()).toString());
        _mailPref.setValue("mail_port", Objects.requireNonNull(_mailPortNumericTextBox.getText()).toString());
        _mailPref.setValue("mail_login", Objects.requireNonNull(_mailLoginTextBox.getText()).toString());

        _mailPref.setValue("mail_haslo", _mailPref.encryptValue(Objects.requireNonNull(_mailHasloTextBox.getText()).toString()));
        _mailPref.setValue("mail_from", Objects.requireNonNull(_mailNadawcaTextBox.getText()).toString());
        _mailPref.setValue("mail_emailFrom", Objects.requireNonNull(_mailEmailNadawcyTextBox.getText()).toString());

        _mailPref.Save();
    }

    /**
     * Copies the system checkboxes into _appConfig, using a fixed fallback for any box that was
     * never created, and writes the language and PLU length to pManager. Save persists _appConfig
     * after the optional telemetry update. When a language is selected, the activity result is set
     * to RESULT_OK for the caller.
     */
    private void saveSystemConf() throws LibraryException {

        _appConfig.setValue("LowMemoryWarning", _lowMemoryInfo != null ? _lowMemoryInfo.getChecked() : false);

        _appConfig.setValue("Open_Document_List_Options_Menu", _openDocumentListOptionsMenu != null ? _openDocumentListOptionsMenu.getChecked() : false);

        _appConfig.setValue("Open_ConsumerAndProduct_List_Options_Menu", _openConsumerAndProductListOptionsMenu != null ? _openConsumerAndProductListOptionsMenu.getChecked() : false);

        _appConfig.setValue("preferences_front_light", _cameraAutoFlashOn != null ? _cameraAutoFlashOn.getChecked() : false);

        _appConfig.setValue("preferences_camera_portrait", _cameraLandscape != null ? _cameraLandscape.getChecked() : false);

        _appConfig.setValue("UseGMail", _useGMail != null ? _useGMail.getChecked() : false);

        _appConfig.setValue("UseIndexPanelOnDocumentPositions", _useIndexPanelOnDocumentPositions != null ? _useIndexPanelOnDocumentPositions.getChecked() : false);

        _appConfig.setValue("SearchFilterBarcode", _searchFilterBarcode != null ? _searchFilterBarcode.getChecked() : false);

        // The fallbacks for null boxes are false for every key written above this line and true
        // for SortByDocumentPos and every key after it.
        _appConfig.setValue("SortByDocumentPos", _sortByDocumentPos != null ? _sortByDocumentPos.getChecked() : true);

        _appConfig.setValue("_EnableFingerprintLogin", _EnableFingerprintLogin != null ? _EnableFingerprintLogin.getChecked() : true);

        _appConfig.setValue("preferences_alike_barcodes", _alikeBarcodesList != null ? _alikeBarcodesList.getChecked() : true);

        _appConfig.setValue("preferences_wagowe_barcodes", _wagoweBarcodes != null ? _wagoweBarcodes.getChecked() : true);

        _appConfig.setValue("preferences_fright_bills", _searchByFrightBill != null ? _searchByFrightBill.getChecked() : true);

        _appConfig.setValue("ProductIndexClickable", _productIndexClickable != null ? _productIndexClickable.getChecked() : true);

        _appConfig.setValue("SearchPanelAlwaysOnDisplay", _searchPanelAlwaysOnDisplay != null ? _searchPanelAlwaysOnDisplay.getChecked() : true);

        // The combo's selected value is parsed from its text form. For the PLU combo that gives 0
        // for the label 4 and 1 for the label 5.
        if (_langComboBox != null && _langComboBox.getSelectedValue() != null) {
            pManager.putInt("AppLangCode", Integer.parseInt(_langComboBox.getSelectedValue().toString()));
        }

        if (_pluLenComboBox != null && _pluLenComboBox.getSelectedValue() != null) {
            pManager.putInt("PLUlen", Integer.parseInt(_pluLenComboBox.getSelectedValue().toString()));
        }

        // The stored text is the boolean, five spaces and getDateTime. A true value therefore
        // begins with true followed by a space, so agreeView's first five characters trimmed give
        // true; a false value fills all five characters with false. Both decode the same way.
        if (_agreeTelemetryDataState != (_agreeTelemetryData != null ? _agreeTelemetryData.getChecked() : false)) {
            _appConfig.setValue("IsAgreementTelemetry", (_agreeTelemetryData != null ? _agreeTelemetryData.getChecked() : false) + "     " + getDateTime());
        }

        _appConfig.Save();

        // Set after the save whenever a language is selected, whether or not it changed.
        if (_langComboBox != null && _langComboBox.getSelectedValue() != null) {
            setResult(Activity.RESULT_OK, new Intent());
        }
    }

    /**
     * Short-circuits: mail is checked only if replication passes, and the printer only if mail
     * passes. Each check restarts _message with its own page header, so a failure dialog lists
     * errors from the first failing page only.
     */
    private boolean validate() {
        return checkReplicationValidate() && checkMailValidate() && checkPrinterValidate();
    }

    /**
     * The sender address is checked only when it is non-empty, so an empty field passes. An
     * invalid address appends the error to the e-mail page header.
     */
    private boolean checkMailValidate() {
        boolean res = true;
        setMessage(String.format(getResources().getString(R.string.msgReplCheckError), getResources().getString(R.string.PageEmailTitle)));
        if (Objects.requireNonNull(_mailEmailNadawcyTextBox.getText()).toString().length() > 0) {
            if (!EntityValidationHelper.validateEmailAddress(_mailEmailNadawcyTextBox.getText().toString())) {
                setMessage(getMessage() + getResources().getString(R.string.msgMailWrongEmailAdres));
                res = false;
            }
        }
        return res;
    }

    /**
     * Timeout must be 1 to 1000 and port 1 to 65535 (0xFFFF); an empty box gives the matching
     * missing-value error. Both checks always run, so one dialog can report both. Example: timeout
     * 0 with port 65536 appends the wrong-timeout and wrong-port messages and returns false, while
     * 1000 with 65535 passes.
     */
    private boolean checkReplicationValidate() {
        boolean res = true;
        setMessage(String.format(getResources().getString(R.string.msgReplCheckError), getResources().getString(R.string.PageReplicationTitle)));

        if (_replTimeOutTextBox.getText() == null || _replTimeOutTextBox.getText().length() == 0) {
            setMessage(getMessage() + getResources().getString(R.string.msgReplNullTimeout));
            res = false;
        } else {
            if (!Objects.requireNonNull(_replTimeOutTextBox.getText()).toString().isEmpty()) {
                int timeOut = Integer.parseInt(_replTimeOutTextBox.getText().toString());
                if (timeOut > 1000 || timeOut <= 0) {
                    setMessage(getMessage() + getResources().getString(R.string.msgReplWrongTimeout));
                    res = false;
                }
            }
        }

        if (_replPortTextBox.getText() == null || _replPortTextBox.getText().length() == 0) {
            setMessage(getMessage() + getResources().getString(R.string.msgReplNullPort));
            res = false;
        } else {
            if (!Objects.requireNonNull(_replPortTextBox.getText()).toString().isEmpty()) {
                int port = Integer.parseInt(_replPortTextBox.getText().toString());
                if (port > 0xFFFF || port <= 0) {
                    setMessage(getMessage() + getResources().getString(R.string.msgReplWrongPort));
                    res = false;
                }
            }
        }
        return res;
    }

    /**
     * Only the printer connect timeout is checked, against 0 to 300 inclusive through
     * validateInteger. An empty box yields null and passes, and savePrinterConf then stores 0.
     */
    private boolean checkPrinterValidate() {
        boolean res = true;
        setMessage(String.format(getResources().getString(R.string.msgReplCheckError), getResources().getString(R.string.PagePrinterTitle)));

        Integer connectTimeout = _printConnectTimeout.getIntegerValue();
        if (connectTimeout != null) {
            if (!EntityValidationHelper.validateInteger("ConnectTimeout", getResources().getString(R.string.ConnectionTypeLabel), connectTimeout, false, 0, 300).isCorrect()) {

                setMessage(getMessage() + getResources().getString(R.string.msgPrinterWrongConnectTimeot));
                res = false;
            }
        }
        return res;
    }

    /**
     * Adds the save button at the bottom of the screen.
     *
     * @return layout holding the save button.
     */
    private View addStandardButton() throws LibraryException {
        Panel buttonsPanel = new Panel(this);
        buttonsPanel.setBackgroundColor(Color.WHITE);

        buttonsPanel.setOrientation(LinearLayout.HORIZONTAL);
        buttonsPanel.setPadding(3, 10, 3, 0);
        buttonsPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        buttonsPanel.setGravity(Gravity.BOTTOM);

        Button saveButton = new Button(this);
        saveButton.setButtonStyle(ButtonStyle.Navy);
        saveButton.setText(getResources().getString(R.string.SaveBtnText));
        saveButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
        saveButton.setOnClickListener(_onSaveBtnClickListener);

        buttonsPanel.addControl(saveButton, new ControlLayoutInfo(1, null));
        LinearLayout ll = new LinearLayout(this);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ll.setLayoutParams(rl);
        ll.setId(_BUTTONS_ID);
        ll.addView(buttonsPanel);
        return ll;
    }

    /**
     * Fills the replication boxes from _replPref and stacks them at positions 1 to 7 inside a
     * scroll view. Any exception is handed to ExceptionHandler, and the partly filled panel is
     * still returned.
     */
    private View replicationView() {
        Panel panel = new Panel(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.FILL_VERTICAL);
        panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        panel.setFocusable(true);
        panel.setFocusableInTouchMode(true);
        panel.setPadding(DisplayMeasure.getInstance().scalePixelLength(2),
                DisplayMeasure.getInstance().scalePixelLength(2),
                DisplayMeasure.getInstance().scalePixelLength(2),
                DisplayMeasure.getInstance().scalePixelLength(15));
        panel.setMargin(new OffsetValue(DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5), DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5)));

        try {
            int indexControl = 1;

            _replUserNameTextBox.setLabelText(getResources().getString(R.string.ReplUserNameLabel));
            _replUserNameTextBox.setMaxLength(50);
            _replUserNameTextBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _replUserNameTextBox.setText(_replPref.getLogin());

            _replUserSystemIdTextBox.setLabelText(getResources().getString(R.string.ReplUserSystemIdLabel));
            _replUserSystemIdTextBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _replUserSystemIdTextBox.setText(_replPref.getSystemId());

            // The system id can be edited only while DatabaseInfo.find() is empty, the same rule
            // importConfigurationFile follows when it keeps the id.
            DatabaseInfo databaseInfo = DatabaseInfo.find();
            _replUserSystemIdTextBox.setEnabled(databaseInfo.isEmpty());
            _replUserSystemIdTextBox.setSingleLine(true);
            _replUserSystemIdTextBox.setTextLines(1);

            _replUserPasswordTextBox.setLabelText(getResources().getString(R.string.ReplUserPasswordLabel));
            _replUserPasswordTextBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The stored password is encrypted. The box shows the decrypted text, and
            // saveReplicationConf encrypts it again on save.
            String pass = _replPref.decryptValue(_replPref.getPassword());
            _replUserPasswordTextBox.setText(pass);
            _replUserPasswordTextBox.setKeyboardType(KeyboardType.Password);

            _replTimeOutTextBox.setIsDecimal(false);
            _replTimeOutTextBox.setLabelText(getResources().getString(R.string.ReplTimeLabel));
            _replTimeOutTextBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _replTimeOutTextBox.setTextValue(String.valueOf(_replPref.getTimeout()));

            _replSerwerTextBox.setLabelText(getResources().getString(R.string.ReplAddressLabel));
            _replSerwerTextBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _replSerwerTextBox.setText(_replPref.getSerwerAdress());
            _replSerwerTextBox.setOnFocusChangeListener((view, b) -> {
                Editable adressText = _replSerwerTextBox.getText();
                if (adressText != null) {
                    // Spaces are stripped on both focus gain and focus loss, so an address typed
                    // with spaces is cleaned before saving reads the box.
                    String adress = (adressText.toString()).replace(" ", "");
                    _replSerwerTextBox.setText(adress);
                }
            });

            _replPortTextBox.setIsDecimal(false);
            _replPortTextBox.setLabelText(getResources().getString(R.string.ReplPortLabel));
            _replPortTextBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _replPortTextBox.setTextValue(String.valueOf(_replPref.getPort()));

            // The mode comes from the AutoreplicationMode parameter, 1 when absent. Mode 1 hides
            // the interval box. Mode 2 shows the parameter's interval, 0 when absent, read-only.
            // Mode 3 shows the stored interval and lets the user edit it. Below API 28 the box is
            // hidden whatever the mode.
            int replicationMode = ParameterManager.getInteger(ParameterType.AutoreplicationMode, 1);
            int interval = replicationMode == 2 ? ParameterManager.getInteger(ParameterType.AutoreplicationcIntervalMinutes, 0) : _replPref.getInterval();

            _replAutoTimeIntervalBox.setIsDecimal(false);
            _replAutoTimeIntervalBox.setLabelText(getResources().getString(R.string.ReplIntervalLabel));
            _replAutoTimeIntervalBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _replAutoTimeIntervalBox.setVisible(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && replicationMode > 1);
            _replAutoTimeIntervalBox.setEnabled(replicationMode == 3);
            _replAutoTimeIntervalBox.setText(String.valueOf(interval));

            panel.addControl(_replUserNameTextBox, new ControlLayoutInfo(indexControl++, null));
            panel.addControl(_replUserSystemIdTextBox, new ControlLayoutInfo(indexControl++, null));
            panel.addControl(_replUserPasswordTextBox, new ControlLayoutInfo(indexControl++, null));
            panel.addControl(_replTimeOutTextBox, new ControlLayoutInfo(indexControl++, null));
            panel.addControl(_replSerwerTextBox, new ControlLayoutInfo(indexControl++, null));
            panel.addControl(_replPortTextBox, new ControlLayoutInfo(indexControl++, null));
            panel.addControl(_replAutoTimeIntervalBox, new ControlLayoutInfo(indexControl, null));
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        ScrollView sv = new ScrollView(this);
        sv.addView(panel);
        return sv;
    }

    /**
     * Builds the printer page from WizardHelper controls that are handed _printerConf and a
     * property name, plus the WiFi address group and the copy count box. indexControl starts at 0:
     * type 0, graphic and thermal model lists 1 and 2, module 3, protocol 4, code page 5, A4 6,
     * connection 7, WiFi frame 8, timeout 9, the five checkboxes 10 to 14. The copy count is
     * placed at 18. A failure is logged, shown in a long toast and handed to ExceptionHandler, and
     * the partial panel is still returned.
     */
    private View printerView() {
        Panel panel = new Panel(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.FILL_VERTICAL);
        panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        panel.setFocusable(true);
        panel.setFocusableInTouchMode(true);
        panel.setPadding(DisplayMeasure.getInstance().scalePixelLength(2),
                DisplayMeasure.getInstance().scalePixelLength(2),
                DisplayMeasure.getInstance().scalePixelLength(2),
                DisplayMeasure.getInstance().scalePixelLength(15));
        panel.setMargin(new OffsetValue(DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5), DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5)));

        try {
            int indexControl = 0;

            /*################## PRINTER ###############################*/

            String[] labels = new String[9];
            // labels and values are parallel arrays: each label is shown for the PrinterType value
            // at the same position, so any new entry must go into both arrays at the same index.
            labels[0] = getResources().getString(R.string.PrinterTypeLabelNone);
            labels[1] = getResources().getString(R.string.PrinterTypeLabelCloudPrint);
            labels[2] = getResources().getString(R.string.PrinterTypeLabelGraphic);
            labels[3] = getResources().getString(R.string.PrinterTypeLabelPdfFile);
            labels[4] = getResources().getString(R.string.PrinterTypeLabelTextFile);
            labels[5] = getResources().getString(R.string.PrinterTypeLabelPosnetThermal);
            labels[6] = getResources().getString(R.string.PrinterTypeLabelTextA4);
            labels[7] = getResources().getString(R.string.PrinterTypeLabelThermal);
            labels[8] = getResources().getString(R.string.PrinterTypeLabelOtherApplication);

            Integer[] values = new Integer[9];
            values[0] = PrinterType.KPrinterNone.getValue();
            values[1] = PrinterType.KGoogleCloudPrint.getValue();
            values[2] = PrinterType.KGraphicA4.getValue();
            values[3] = PrinterType.KPdfFilePrintout.getValue();
            values[4] = PrinterType.KTextFilePrintout.getValue();
            values[5] = PrinterType.KPosnetThermal.getValue();
            values[6] = PrinterType.KTextA4.getValue();
            values[7] = PrinterType.KThermal.getValue();
            values[8] = PrinterType.KOtherApplication.getValue();

            _printPrinterComboBox = WizardHelper.addComboBoxControl(this, panel, indexControl++, _printerConf, "PrinterType", getResources().getString(R.string.PrinterTypeLabel), labels, values, false);
            _printPrinterComboBox.setEnableClear(false);

            // The model lists are built from the model type enumerations, so their sizes follow
            // GraphicPrinterModelType.getCount() and ThermalPrinterModelType.getCount(). Each
            // combo is handed its own property of _printerConf.
            String[] printerSubTypeLabels = new String[GraphicPrinterModelType.getCount()];
            Integer[] printerSubTypeValues = new Integer[GraphicPrinterModelType.getCount()];
            for (int i = 0; i < GraphicPrinterModelType.getCount(); i++) {
                GraphicPrinterModelType model = GraphicPrinterModelType.getModel(i);
                printerSubTypeValues[i] = model.getValue();
                printerSubTypeLabels[i] = model.getName();
            }

            ComboBox _printerSubTypeComboBox = WizardHelper.addComboBoxControl(this, panel, indexControl++, _printerConf, "PrinterGraphicModelType", getResources().getString(R.string.PrinterSubTypeLabel), printerSubTypeLabels, printerSubTypeValues, false);
            _printerSubTypeComboBox.setEnableClear(false);

            String[] printerSubTypeLabelsTermal = new String[ThermalPrinterModelType.getCount()];
            Integer[] printerSubTypeValuesTermal = new Integer[ThermalPrinterModelType.getCount()];
            for (int i = 0; i < ThermalPrinterModelType.getCount(); i++) {
                ThermalPrinterModelType model = ThermalPrinterModelType.getModel(i);
                printerSubTypeValuesTermal[i] = model.getValue();
                printerSubTypeLabelsTermal[i] = model.getName();
            }

            ComboBox printerSubTypeComboBoxTermal = WizardHelper.addComboBoxControl(this, panel, indexControl++, _printerConf, "PrinterThermalModelType", getResources().getString(R.string.PrinterSubTypeLabel), printerSubTypeLabelsTermal, printerSubTypeValuesTermal, false);
            printerSubTypeComboBoxTermal.setEnableClear(false);


            labels = new String[]{getResources().getString(R.string.bezOnline), "Online"};
            values = new Integer[]{PrinterModel.Default.getValue(), PrinterModel.Online.getValue()};

            _printerModelComboBox = WizardHelper.addComboBoxControl(this, panel, indexControl++, _printerConf, "PrinterModel", getResources().getString(R.string.Modul), labels, values, false);
            _printerModelComboBox.setEnableClear(false);

            labels = new String[]{"THERMAL", "POSNET"};
            values = new Integer[]{PrinterProtocol.THERMAL.getValue(), PrinterProtocol.POSNET.getValue()};
            _printPrinterProtocolComboBox = WizardHelper.addComboBoxControl(this, panel, indexControl++, _printerConf, "PrinterProtocol", getResources().getString(R.string.Protokul), labels, values, false);
            _printPrinterProtocolComboBox.setEnableClear(false);
            boolean state = false;

            if (_printPrinterProtocolComboBox.getSelectedValue() != Integer.valueOf(PrinterProtocol.THERMAL.getValue()) && _printPrinterComboBox.getSelectedValue() != Integer.valueOf(PrinterType.KPrinterNone.getValue()))
                state = true;
            // Re-runs the initial visibility test on every protocol change and shows or hides the
            // code page and copy count boxes together. Changing only the printer type does not
            // re-run it.
            _printPrinterProtocolComboBox.addOnSelectedChanged(() -> {
                if (_printPrinterProtocolComboBox.getSelectedValue() != Integer.valueOf(PrinterProtocol.THERMAL.getValue()) && _printPrinterComboBox.getSelectedValue() != Integer.valueOf(PrinterType.KPrinterNone.getValue())) {
                    _printCodePageComboBox.setVisible(true);
                    _printCopyFaktura.setVisible(true);
                } else {
                    _printCodePageComboBox.setVisible(false);
                    _printCopyFaktura.setVisible(false);
                }
            });

            /*
             * Code page for the POSNET protocol
             */

            labels = new String[]{getResources().getString(R.string.CodePageLatin), getResources().getString(R.string.CodePageWindows), getResources().getString(R.string.CodePageIBM), getResources().getString(R.string.CodePageMazovia)};
            // The values pair by position with the labels above. savePrinterConf falls back to 3,
            // the value paired with the second label, when nothing is selected.
            values = new Integer[]{2, 3, 4, 1};
            _printCodePageComboBox = WizardHelper.addComboBoxControl(this, panel, indexControl++, _printerConf, "CodePage", getResources().getString(R.string.CodePageLabel), labels, values, false);
            _printCodePageComboBox.setEnableClear(false);
            _printCodePageComboBox.setVisible(state);

            /*
             * Print length A4
             */

            _printPrintLengthA4CheckBox = WizardHelper.addCheckBoxControl(this, panel, indexControl++, _printerConf, "PrintLengthA4", getResources().getString(R.string.PrintLengthA4));

            /*
             * Printer connection type
             */

            labels = new String[]{getResources().getString(R.string.ConnectionTypeNone), getResources().getString(R.string.ConnectionTypeBluetooth), getResources().getString(R.string.ConnectionTypeWIFI)};
            values = new Integer[]{ConnectionType.NONE.getValue(), ConnectionType.BLUETOOTH.getValue(), ConnectionType.WIFI.getValue()};
            _printConnectionTypeCombo = WizardHelper.addComboBoxControl(this, panel, indexControl++, _printerConf, "ConnectionType", getResources().getString(R.string.ConnectionTypeLabel), labels, values, false);
            _printConnectionTypeCombo.setEnableClear(false);

            /*
             * WiFi printer address group with the device search button
             */
            _wifiConnectionPanel = WizardHelper.createFrame(this);

            _wifiConnectionPanel.setPadding(DisplayMeasure.getInstance().scalePixelLength(2),
                    DisplayMeasure.getInstance().scalePixelLength(0),
                    DisplayMeasure.getInstance().scalePixelLength(2),
                    DisplayMeasure.getInstance().scalePixelLength(0));

            // The frame takes one position in the main panel. Inside it, a horizontal panel puts
            // the weighted IP box column next to the search button.
            panel.addControl(_wifiConnectionPanel, new ControlLayoutInfo(indexControl++, null));

            int indexWifiView = 0;
            Panel wifiPanel = new Panel(this);
            wifiPanel.setOrientation(LinearLayout.HORIZONTAL);
            wifiPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _wifiConnectionPanel.addControl(wifiPanel, new ControlLayoutInfo(indexWifiView, null));

            Panel textBoxPanel = new Panel(this);
            textBoxPanel.setOrientation(LinearLayout.VERTICAL);
            textBoxPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

            textBoxPanel.setPadding(DisplayMeasure.getInstance().scalePixelLength(0),
                    DisplayMeasure.getInstance().scalePixelLength(5),
                    DisplayMeasure.getInstance().scalePixelLength(0),
                    DisplayMeasure.getInstance().scalePixelLength(10));
            wifiPanel.addControl(textBoxPanel, new ControlLayoutInfo(indexWifiView, null));

            _printIp = new TextBox(this);
            _printIp.setLabelText(getResources().getString(R.string.PrinterIp));
            _printIp.setRequired(false);
            _printIp.setEnabled(true);
            _printIp.setSingleLine(true);
            _printIp.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            _printIp.setText(_printerConf.getDeviceIpAddress());
            // The binding ties the box's TextValue to the DeviceIpAddress property of
            // _printerConf. savePrinterConf still reads the box text directly when saving.
            _printIp.addBinding(new Binding(_printerConf, _printIp, "DeviceIpAddress", "TextValue"));
            _printIp.setOnVisibleChanged(_printIpVisibleChanged);
            textBoxPanel.addControl(_printIp, new ControlLayoutInfo(indexWifiView, null));
            // Applies the IP box's current visibility to the frame once, in addition to the
            // listener attached above.
            _wifiConnectionPanel.setVisible(_printIp.isVisible());

            RelativeLayout relativeLayout = new RelativeLayout(this);
            relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            relativeLayout.setPadding(DisplayMeasure.getInstance().scalePixelLength(0),
                    DisplayMeasure.getInstance().scalePixelLength(12),
                    DisplayMeasure.getInstance().scalePixelLength(6),
                    DisplayMeasure.getInstance().scalePixelLength(7));

            wifiPanel.addView(relativeLayout);

            ImageButton button = new ImageButton(this);
            RelativeLayout.LayoutParams paramsButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsButton.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            button.setLayoutParams(paramsButton);
            button.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_search, null));
            button.setScaleType(ImageView.ScaleType.CENTER);

            // The search button opens WiFi device discovery. The chosen address comes back through
            // onActivityResult and is written into both IP boxes.
            button.setOnClickListener(view -> {
                try {
                    getWifiDevices();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });

            relativeLayout.addView(button);

            _printConnectTimeout = WizardHelper.addNumericTextBoxControl(this, panel, indexControl++, _printerConf, "ConnectTimeout", getResources().getString(R.string.ConnectTimeoutLabel), false);

            _blueToothCloseConnection = WizardHelper.addCheckBoxControl(this, panel, indexControl++, _printerConf, "blueToothCloseConnection", getResources().getString(R.string.msgblueToothCloseConnection));

            _PrintAfterSaveFiscalDocument = WizardHelper.addCheckBoxControl(this, panel, indexControl++, _printerConf, "PrintAfterSaveFiscalDocument", getResources().getString(R.string.msgPrintAfterSaveFiscalDocument));

            _NoAskBeforePrintingFiscal = WizardHelper.addCheckBoxControl(this, panel, indexControl++, _printerConf, "NoAskBeforePrintingFiscal", getResources().getString(R.string.msgNoAskBeforePrintingFiscal));

            _PrintSignFields = WizardHelper.addCheckBoxControl(this, panel, indexControl++, _printerConf, "PrintSignFields", getResources().getString(R.string.printSignFields));

            _NipWarning = WizardHelper.addCheckBoxControl(this, panel, indexControl++, _printerConf, "NipWarning", getResources().getString(R.string.nipWarning));

            _printCopyFaktura = WizardHelper.addNumericTextBoxControl(this, panel, 18, _printerConf, "PrintCopyFaktura", getResources().getString(R.string.CopyFakturaLabel), true);
            // The copy count accepts 1 to 10 and is required. It starts visible only when state is
            // true, the same as the code page box.
            _printCopyFaktura.setMinValue(new BigDecimal(1));
            _printCopyFaktura.setMaxValue(new BigDecimal(10));
            _printCopyFaktura.setRequired(true);
            _printCopyFaktura.setVisible(state);
        } catch (Exception e) {
            String message = getResources().getString(R.string.ErrMsgKonfiguration) + e.getMessage();
            Logger.logMessage(Logger.LogType.Error, "ConfigurationActivity/printerView " + message);
            Toast toast = Toast.makeText(Application.getInstance().getApplication().getApplicationContext(), message, Toast.LENGTH_LONG);
            toast.show();
            ExceptionHandler.handleException(e);
        }
        ScrollView sv = new ScrollView(this);
        sv.addView(panel);
        return sv;
    }

    /*Fiscal printer configuration*/
    private View printerFiscalView() {
        Panel panel = new Panel(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.FILL_VERTICAL);
        panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        panel.setFocusable(true);
        panel.setFocusableInTouchMode(true);
        panel.setPadding(DisplayMeasure.getInstance().scalePixelLength(2),
                DisplayMeasure.getInstance().scalePixelLength(2),
                DisplayMeasure.getInstance().scalePixelLength(2),
                DisplayMeasure.getInstance().scalePixelLength(15));
        panel.setMargin(new OffsetValue(DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5), DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5)));

        try {
            /*################## PRINTER ###############################*/

            String[] printerTypeLabels = new String[]{getResources().getString(R.string.PrinterTypeLabelNone), getResources().getString(R.string.PrinterTypeLabelPdfFile), getResources().getString(R.string.PrinterTypeLabelPosnetThermal), getResources().getString(R.string.PrinterTypeLabelThermal)};
            Integer[] printerTypeValues = new Integer[]{PrinterType.KPrinterNone.getValue(), PrinterType.KPdfFilePrintout.getValue(), PrinterType.KPosnetThermal.getValue(), PrinterType.KThermal.getValue()};
            _printFiscalPrinterComboBox = WizardHelper.addComboBoxControl(this, panel, 0, _printerFiscalConf, "PrinterType", getResources().getString(R.string.PrinterTypeLabel), printerTypeLabels, printerTypeValues, false);
            _printFiscalPrinterComboBox.setEnableClear(false);

            String[] printerModelLabels = new String[]{getResources().getString(R.string.bezOnline), "Online"};
            Integer[] printerModelValues = new Integer[]{PrinterModel.Default.getValue(), PrinterModel.Online.getValue()};
            _printerFiscalModelComboBox = WizardHelper.addComboBoxControl(this, panel, 3, _printerFiscalConf, "PrinterModel", getResources().getString(R.string.Modul), printerModelLabels, printerModelValues, false);
            _printerFiscalModelComboBox.setEnableClear(false);

            String[] printerProtocolLabels = new String[]{"THERMAL", "POSNET"};
            Integer[] printerProtocolValues = new Integer[]{PrinterProtocol.THERMAL.getValue(), PrinterProtocol.POSNET.getValue()};
            _printFiscalPrinterProtocolComboBox = WizardHelper.addComboBoxControl(this, panel, 3, _printerFiscalConf, "PrinterProtocol", getResources().getString(R.string.Protokul), printerProtocolLabels, printerProtocolValues, false);
            _printFiscalPrinterProtocolComboBox.setEnableClear(false);

            boolean state = false;
            // Same visibility test and listener as the printer page, applied to the fiscal code
            // page and copy count boxes.
            if (_printFiscalPrinterProtocolComboBox.getSelectedValue() != Integer.valueOf(PrinterProtocol.THERMAL.getValue()) && _printFiscalPrinterComboBox.getSelectedValue() != Integer.valueOf(PrinterType.KPrinterNone.getValue()))
                state = true;
            _printFiscalPrinterProtocolComboBox.addOnSelectedChanged(() -> {
                if (_printFiscalPrinterProtocolComboBox.getSelectedValue() != Integer.valueOf(PrinterProtocol.THERMAL.getValue()) && _printFiscalPrinterComboBox.getSelectedValue() != Integer.valueOf(PrinterType.KPrinterNone.getValue())) {
                    _printFiscalCodePageComboBox.setVisible(true);
                    _printFiscalCopyFaktura.setVisible(true);
                } else {
                    _printFiscalCodePageComboBox.setVisible(false);
                    _printFiscalCopyFaktura.setVisible(false);
                }
            });


            String[] printerSubTypeLabels = new String[ThermalPrinterModelType.getCount()];
            Integer[] printerSubTypeValues = new Integer[ThermalPrinterModelType.getCount()];
            for (int i = 0; i < ThermalPrinterModelType.getCount(); i++) {
                ThermalPrinterModelType model = ThermalPrinterModelType.getModel(i);
                printerSubTypeValues[i] = model.getValue();
                printerSubTypeLabels[i] = model.getName();
            }

            ComboBox _printerSubTypeComboBox = WizardHelper.addComboBoxControl(this, panel, 2, _printerFiscalConf, "PrinterThermalModelType", getResources().getString(R.string.PrinterSubTypeLabel), printerSubTypeLabels, printerSubTypeValues, false);
            _printerSubTypeComboBox.setEnableClear(false);

            /*
             * Code page for the POSNET protocol
             */

            String[] codePageLabels = new String[]{getResources().getString(R.string.CodePageLatin), getResources().getString(R.string.CodePageWindows), getResources().getString(R.string.CodePageIBM), getResources().getString(R.string.CodePageMazovia)};
            Integer[] codePageValues = new Integer[]{2, 3, 4, 1};
            _printFiscalCodePageComboBox = WizardHelper.addComboBoxControl(this, panel, 4, _printerFiscalConf, "CodePage", getResources().getString(R.string.CodePageLabel), codePageLabels, codePageValues, false);
            _printFiscalCodePageComboBox.setEnableClear(false);
            _printFiscalCodePageComboBox.setVisible(state);

            int indexControl = 5;
            _printFiscalPrintLengthA4CheckBox = WizardHelper.addCheckBoxControl(this, panel, indexControl++, _printerFiscalConf, "PrintLengthA4", getResources().getString(R.string.PrintLengthA4));

            String[] connectionTypeLabels = new String[]{getResources().getString(R.string.ConnectionTypeNone), getResources().getString(R.string.ConnectionTypeBluetooth), getResources().getString(R.string.ConnectionTypeWIFI)};
            Integer[] connectionTypeValues = new Integer[]{ConnectionType.NONE.getValue(), ConnectionType.BLUETOOTH.getValue(), ConnectionType.WIFI.getValue()};
            _printFiscalConnectionTypeCombo = WizardHelper.addComboBoxControl(this, panel, indexControl++, _printerFiscalConf, "ConnectionType", getResources().getString(R.string.ConnectionTypeLabel), connectionTypeLabels, connectionTypeValues, false);
            _printFiscalConnectionTypeCombo.setEnableClear(false);

            _wifiConnectionPanelFiscal = WizardHelper.createFrame(this);

            _wifiConnectionPanelFiscal.setPadding(DisplayMeasure.getInstance().scalePixelLength(2),
                    DisplayMeasure.getInstance().scalePixelLength(0),
                    DisplayMeasure.getInstance().scalePixelLength(2),
                    DisplayMeasure.getInstance().scalePixelLength(0));

            panel.addControl(_wifiConnectionPanelFiscal, new ControlLayoutInfo(indexControl++, null));

            int indexWifiView = 0;
            Panel wifiPanel = new Panel(this);
            wifiPanel.setOrientation(LinearLayout.HORIZONTAL);
            wifiPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _wifiConnectionPanelFiscal.addControl(wifiPanel, new ControlLayoutInfo(indexWifiView, null));

            Panel textBoxPanel = new Panel(this);
            textBoxPanel.setOrientation(LinearLayout.VERTICAL);
            textBoxPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

            textBoxPanel.setPadding(DisplayMeasure.getInstance().scalePixelLength(0),
                    DisplayMeasure.getInstance().scalePixelLength(5),
                    DisplayMeasure.getInstance().scalePixelLength(0),
                    DisplayMeasure.getInstance().scalePixelLength(10));
            wifiPanel.addControl(textBoxPanel, new ControlLayoutInfo(indexWifiView, null));

            _printFiscalIp = new TextBox(this);
            _printFiscalIp.setLabelText(getResources().getString(R.string.PrinterIp));
            _printFiscalIp.setRequired(false);
            _printFiscalIp.setEnabled(true);
            _printFiscalIp.setSingleLine(true);
            _printFiscalIp.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            _printFiscalIp.setText(_printerFiscalConf.getDeviceIpAddress());
            _printFiscalIp.addBinding(new Binding(_printerFiscalConf, _printFiscalIp, "DeviceIpAddress", "TextValue"));
            // Same coupling as _printIpVisibleChanged on the printer page, written as a lambda for
            // the fiscal frame.
            _printFiscalIp.setOnVisibleChanged(visible -> _wifiConnectionPanelFiscal.setVisible(visible));
            textBoxPanel.addControl(_printFiscalIp, new ControlLayoutInfo(indexWifiView, null));
            _wifiConnectionPanelFiscal.setVisible(_printFiscalIp.isVisible());

            RelativeLayout relativeLayout = new RelativeLayout(this);
            relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            relativeLayout.setPadding(DisplayMeasure.getInstance().scalePixelLength(0),
                    DisplayMeasure.getInstance().scalePixelLength(12),
                    DisplayMeasure.getInstance().scalePixelLength(6),
                    DisplayMeasure.getInstance().scalePixelLength(7));

            wifiPanel.addView(relativeLayout);

            ImageButton button = new ImageButton(this);
            RelativeLayout.LayoutParams paramsButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsButton.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            button.setLayoutParams(paramsButton);
            button.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_search, null));
            button.setScaleType(ImageView.ScaleType.CENTER);

            button.setOnClickListener(view -> {
                try {
                    getWifiDevices();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });

            relativeLayout.addView(button);

            _printFiscalConnectTimeout = WizardHelper.addNumericTextBoxControl(this, panel, indexControl++, _printerFiscalConf, "ConnectTimeout", getResources().getString(R.string.ConnectTimeoutLabel), false);

            _printFiscalBluetoothCloseConnection = WizardHelper.addCheckBoxControl(this, panel, indexControl++, _printerFiscalConf, "blueToothCloseConnection", getResources().getString(R.string.msgblueToothCloseConnection));

            _PrintFiscalAfterSaveFiscalDocument = WizardHelper.addCheckBoxControl(this, panel, indexControl++, _printerFiscalConf, "PrintAfterSaveFiscalDocument", getResources().getString(R.string.msgPrintAfterSaveFiscalDocument));

            _FiscalNoAskBeforePrintingFiscal = WizardHelper.addCheckBoxControl(this, panel, indexControl++, _printerFiscalConf, "NoAskBeforePrintingFiscal", getResources().getString(R.string.msgNoAskBeforePrintingFiscal));

            _PrintSignFieldsFiscal = WizardHelper.addCheckBoxControl(this, panel, indexControl++, _printerFiscalConf, "PrintSignFields", getResources().getString(R.string.printSignFields));

            _NipWarningFiscal = WizardHelper.addCheckBoxControl(this, panel, indexControl++, _printerFiscalConf, "NipWarning", getResources().getString(R.string.nipWarning));

            _FiscalOptionsForFV = WizardHelper.addCheckBoxControl(this, panel, indexControl++, _printerFiscalConf, "FiscalOptionsForFV", getResources().getString(R.string.fiscalOptionsForFV));

            _printFiscalCopyFaktura = WizardHelper.addNumericTextBoxControl(this, panel, 17, _printerFiscalConf, "PrintCopyFaktura", getResources().getString(R.string.CopyFakturaLabel), true);
            _printFiscalCopyFaktura.setMinValue(new BigDecimal(1));
            _printFiscalCopyFaktura.setMaxValue(new BigDecimal(10));
            _printFiscalCopyFaktura.setRequired(true);
            _printFiscalCopyFaktura.setVisible(state);

            // The red note is added with addView rather than addControl, so it follows whatever
            // the panel already holds.
            TextView edText = new TextView(this);
            edText.setText(getResources().getString(R.string.msgRed1));
            edText.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.failureRed));
            edText.setTextSize(13);
            edText.setPadding(24, 30, 30, 10);
            panel.addView(edText);

        } catch (Exception e) {
            String message = getResources().getString(R.string.msgErrKontrol) + e.getMessage();
            Logger.logMessage(Logger.LogType.Error, "ConfigurationActivity/printerView " + message);
            Toast toast = Toast.makeText(Application.getInstance().getApplication().getApplicationContext(), message, Toast.LENGTH_LONG);
            toast.show();
            ExceptionHandler.handleException(e);
        }
        ScrollView sv = new ScrollView(this);
        sv.addView(panel);
        return sv;
    }


    /**
     * Opens the WiFi discovery window through the application helper with request code 123, which
     * onActivityResult matches before reading PrinterIp. Both printer pages share this method, so
     * a result fills both IP boxes.
     */
    private void getWifiDevices() throws IOException {
        WaproMobileApplication application = (WaproMobileApplication) getApplication();
        application.startActivityForResult(this, WindowType.WifiDevicesDiscovery, 123);
    }

    /**
     * Builds the scanner page at positions 15 to 18: the reader combo, the sound checkbox and the
     * broadcast action and extra boxes, all handed _barcodeScannerConf. readerLabels and
     * readerValues are parallel, eleven entries each, so a new reader needs an entry in both
     * arrays at the same index.
     */
    private View scannerView() {
        Panel panel = new Panel(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.FILL_VERTICAL);
        panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        panel.setFocusable(true);
        panel.setFocusableInTouchMode(true);
        panel.setPadding(DisplayMeasure.getInstance().scalePixelLength(2),
                DisplayMeasure.getInstance().scalePixelLength(6),
                DisplayMeasure.getInstance().scalePixelLength(2),
                DisplayMeasure.getInstance().scalePixelLength(15));
        panel.setMargin(new OffsetValue(DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5), DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5)));

        try {
            int indexControl = 15;

            /* Reader */
            String[] readerLabels = new String[]{getResources().getString(R.string.ConnectionTypeNone), "Zebex/CipherLab RS30", "Zebra (recommended set suffix ENTER)", "SUNMI", "Bublaki", "Newland", "ZKC3503S", "Zebra TC21, TC51", "Honeywell EDA50k", "Gen2Wave RP", getResources().getString(R.string.ApiKonfiguration)};
            Integer[] readerValues = new Integer[]{0, 1, 2, 3, 4, -3, -4, -5, -6, -7, -100};

            _readerComboBox = WizardHelper.addComboBoxControl(this, panel, indexControl++, _barcodeScannerConf, "UseReader", getResources().getString(R.string.BarcodeScanerSettingsTitle), readerLabels, readerValues, false);
            _readerComboBox.setEnableClear(false);

            _readerSoundConfirm = WizardHelper.addCheckBoxControl(this, panel, indexControl++, _barcodeScannerConf, "SoundConfirm", getResources().getString(R.string.mgsReaderSoundConfirm));

            _readerBroadcastAction = WizardHelper.addTextBoxControl(this, panel, indexControl++, _barcodeScannerConf, "BroadcastAction", "Broadcast action", true, true, false);
            _readerBroadcastExtra = WizardHelper.addTextBoxControl(this, panel, indexControl++, _barcodeScannerConf, "BroadcastExtra", "Broadcast extra", true, true, false);

            // Readers -3, -4, -5, -6 and -7 get a fixed broadcast action and extra written in, and
            // both boxes are locked. Any other reader unlocks both boxes and marks them required
            // but keeps the text they hold. The strings for -3 and -5 match the configuration
            // broadcasts that saveScannerConf sends for those readers.
            _readerComboBox.addOnSelectedChanged(() -> {
                if (((Integer) _readerComboBox.getSelectedValue()).intValue() == -3) {
                    _readerBroadcastAction.setEnabled(false);
                    _readerBroadcastAction.setText("nlscan.action.SCANNER_RESULT");
                    _readerBroadcastExtra.setEnabled(false);
                    _readerBroadcastExtra.setText("SCAN_BARCODE1");
                } else if (((Integer) _readerComboBox.getSelectedValue()).intValue() == -4) {
                    _readerBroadcastAction.setEnabled(false);
                    _readerBroadcastAction.setText("com.zkc.scancode");
                    _readerBroadcastExtra.setEnabled(false);
                    _readerBroadcastExtra.setText("code");
                } else if (((Integer) _readerComboBox.getSelectedValue()).intValue() == -5) {
                    _readerBroadcastAction.setEnabled(false);
                    _readerBroadcastAction.setText("pl.zallatia.wapromobile.zebra");
                    _readerBroadcastExtra.setEnabled(false);
                    _readerBroadcastExtra.setText("com.symbol.datawedge.data_string");
                } else if (((Integer) _readerComboBox.getSelectedValue()).intValue() == -6) {
                    _readerBroadcastAction.setEnabled(false);
                    _readerBroadcastAction.setText("pl.wapro.honeywell");
                    _readerBroadcastExtra.setEnabled(false);
                    _readerBroadcastExtra.setText("data");
                } else if (((Integer) _readerComboBox.getSelectedValue()).intValue() == -7) {
                    _readerBroadcastAction.setEnabled(false);
                    _readerBroadcastAction.setText("com.amarula.barcodescanner.DECODE_RESULTS");
                    _readerBroadcastExtra.setEnabled(false);
                    _readerBroadcastExtra.setText("SCAN_RESULT");
                } else {
                    _readerBroadcastAction.setEnabled(true);
                    _readerBroadcastAction.setRequired(true);
                    _readerBroadcastExtra.setEnabled(true);
                    _readerBroadcastExtra.setRequired(true);
                }
            });
            // Re-selects the loaded reader after the listener is registered, so any change
            // notification it raises runs the listener against the stored reader.
            _readerComboBox.setSelectedValue((Integer) _readerComboBox.getSelectedValue());
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        ScrollView sv = new ScrollView(this);
        sv.addView(panel);
        return sv;
    }

    /**
     * Builds the system page from _appConfig values, with defaults for keys never written, plus
     * the fingerprint, PLU length and language controls backed by pManager. indexControl numbers
     * the checkbox and spacer pairs from the flash box at 0 to the index-panel spacer at 13. The
     * remaining controls use fixed positions 17 to 27.
     */
    private View systemView() {
        Panel panel = new Panel(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.FILL_VERTICAL);
        panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        panel.setFocusable(true);
        panel.setFocusableInTouchMode(true);
        panel.setPadding(DisplayMeasure.getInstance().scalePixelLength(2),
                DisplayMeasure.getInstance().scalePixelLength(6),
                DisplayMeasure.getInstance().scalePixelLength(2),
                DisplayMeasure.getInstance().scalePixelLength(15));
        panel.setMargin(new OffsetValue(DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5), DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5)));

        try {
            int indexControl = 0;

            _searchFilterBarcode = new CheckBox(this);
            _searchFilterBarcode.setLabelText(getResources().getString(R.string.msgSearchByEanCode));
            _searchFilterBarcode.setTextSize(13);
            _searchFilterBarcode.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Created first but placed at position 17, with its spacer at 18, below the controls
            // numbered from 0.
            _searchFilterBarcode.setChecked(_appConfig.getValue("SearchFilterBarcode", false));

            panel.addControl(_searchFilterBarcode, new ControlLayoutInfo(17, null));
            panel.addControl(new VerticalSpacer(this), new ControlLayoutInfo(18, null));

            /*
             * Flash
             * Auto Flash on/off
             */
            _cameraAutoFlashOn = new CheckBox(this);
            _cameraAutoFlashOn.setLabelText(getResources().getString(R.string.msgAutoFlashOn));
            _cameraAutoFlashOn.setTextSize(13);
            _cameraAutoFlashOn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Without a flash the box is unchecked and disabled, so saveSystemConf stores false
            // for preferences_front_light.
            if (_cameraManager.hasFlash()) {
                _cameraAutoFlashOn.setChecked(_appConfig.getValue("preferences_front_light", false));
            } else {
                _cameraAutoFlashOn.setChecked(false);
                _cameraAutoFlashOn.setEnabled(false);
            }
            panel.addControl(_cameraAutoFlashOn, new ControlLayoutInfo(indexControl++, null));
            panel.addControl(new VerticalSpacer(this), new ControlLayoutInfo(indexControl++, null));

            /*
             * Camera view
             * Camera Landscape
             */
            _cameraLandscape = new CheckBox(this);
            _cameraLandscape.setLabelText(getResources().getString(R.string.msgCameraLandscape));
            _cameraLandscape.setTextSize(13);
            _cameraLandscape.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _cameraLandscape.setChecked(_appConfig.getValue("preferences_camera_portrait", false));
            panel.addControl(_cameraLandscape, new ControlLayoutInfo(indexControl++, null));
            panel.addControl(new VerticalSpacer(this), new ControlLayoutInfo(indexControl++, null));

            /*
             * Logs Low memory
             */
            _lowMemoryInfo = new CheckBox(this);
            _lowMemoryInfo.setLabelText(getResources().getString(R.string.mgsLowMemoryWarning));
            _lowMemoryInfo.setTextSize(13);
            _lowMemoryInfo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _lowMemoryInfo.setChecked(_appConfig.getValue("LowMemoryWarning", false));
            panel.addControl(_lowMemoryInfo, new ControlLayoutInfo(indexControl++, null));
            panel.addControl(new VerticalSpacer(this), new ControlLayoutInfo(indexControl++, null));

            /*
             * Open Document List Options Menu
             */
            _openDocumentListOptionsMenu = new CheckBox(this);
            _openDocumentListOptionsMenu.setLabelText(getResources().getString(R.string.mgsOpenDocumentListOptionsMenu));
            _openDocumentListOptionsMenu.setTextSize(13);
            _openDocumentListOptionsMenu.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Defaults to checked except for the two stocktaking variants; fillSystemControls uses
            // the same default.
            _openDocumentListOptionsMenu.setChecked(_appConfig.getValue("Open_Document_List_Options_Menu", Variant.getVariant() != ApplicationVariant.MobileStocktakingBest && Variant.getVariant() != ApplicationVariant.MobileStocktakingSoftlab));
            panel.addControl(_openDocumentListOptionsMenu, new ControlLayoutInfo(indexControl++, null));
            panel.addControl(new VerticalSpacer(this), new ControlLayoutInfo(indexControl++, null));

            /*
             * Open Consumer And Product List Options Menu
             */
            _openConsumerAndProductListOptionsMenu = new CheckBox(this);
            _openConsumerAndProductListOptionsMenu.setLabelText(getResources().getString(R.string.mgsOpenConsumerAndProductListOptionsMenu));
            _openConsumerAndProductListOptionsMenu.setTextSize(13);
            _openConsumerAndProductListOptionsMenu.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _openConsumerAndProductListOptionsMenu.setChecked(_appConfig.getValue("Open_ConsumerAndProduct_List_Options_Menu", false));
            panel.addControl(_openConsumerAndProductListOptionsMenu, new ControlLayoutInfo(indexControl++, null));
            panel.addControl(new VerticalSpacer(this), new ControlLayoutInfo(indexControl++, null));

            /*
             * Use GMail
             */
            _useGMail = new CheckBox(this);
            _useGMail.setLabelText(getResources().getString(R.string.mgsUseGMail));
            _useGMail.setTextSize(13);
            _useGMail.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _useGMail.setChecked(_appConfig.getValue("UseGMail", true));
            panel.addControl(_useGMail, new ControlLayoutInfo(indexControl++, null));
            panel.addControl(new VerticalSpacer(this), new ControlLayoutInfo(indexControl++, null));

            /*
             * Use IndexPanel OnDocument Positions
             */
            _useIndexPanelOnDocumentPositions = new CheckBox(this);
            _useIndexPanelOnDocumentPositions.setLabelText(getResources().getString(R.string.mgsUseIndexPanelOnDocumentPositions));
            _useIndexPanelOnDocumentPositions.setTextSize(13);
            _useIndexPanelOnDocumentPositions.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _useIndexPanelOnDocumentPositions.setChecked(_appConfig.getValue("UseIndexPanelOnDocumentPositions", false));
            panel.addControl(_useIndexPanelOnDocumentPositions, new ControlLayoutInfo(indexControl++, null));
            panel.addControl(new VerticalSpacer(this), new ControlLayoutInfo(indexControl, null));

            /*
             * Sort By document position on document
             */
            _sortByDocumentPos = new CheckBox(this);
            _sortByDocumentPos.setLabelText(getResources().getString(R.string.mgsSortByDocumentPos));
            _sortByDocumentPos.setTextSize(13);
            _sortByDocumentPos.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _sortByDocumentPos.setChecked(_appConfig.getValue("SortByDocumentPos", true));
            // Shown only for MobileStorekeeper, but saveSystemConf writes its value for every
            // variant.
            _sortByDocumentPos.setVisible(Variant.getVariant() == ApplicationVariant.MobileStorekeeper);

            panel.addControl(_sortByDocumentPos, new ControlLayoutInfo(18, null));

            fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            // The fingerprint checkbox is visible only when the hardware check passes and the
            // UserLogin parameter is true. It starts checked only when both the stored
            // _EnableFingerprintLogin flag and pManager's FAuthOn are true.
            boolean manage_app = ParameterManager.getBoolean(ParameterType.UserLogin, false);
            fingerHelper = new FingerprintHandler(this);
            boolean deviceAvailable = fingerHelper.checkHardware();

            _EnableFingerprintLogin = new CheckBox(this);
            _EnableFingerprintLogin.setLabelText(getResources().getString(R.string.msgEnableFingerprintLogin));
            _EnableFingerprintLogin.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _EnableFingerprintLogin.setChecked(_appConfig.getValue("_EnableFingerprintLogin", false) && pManager.getBoolean("FAuthOn"));
            panel.addControl(_EnableFingerprintLogin, new ControlLayoutInfo(20, null));

            if (!deviceAvailable || !manage_app)
                _EnableFingerprintLogin.setVisible(false);
            // The listener is attached after setChecked, so loading the stored state does not
            // start an enrolment.
            _EnableFingerprintLogin.setOnCheckedChangeListener(_fingerprintCheckBoxListener);

            panel.addControl(new VerticalSpacer(this), new ControlLayoutInfo(21, null));

            /*
             * Alike barcodes list
             */
            _alikeBarcodesList = new CheckBox(this);
            _alikeBarcodesList.setLabelText(getResources().getString(R.string.msgAlikeBacodes));
            _alikeBarcodesList.setTextSize(13);
            _alikeBarcodesList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _alikeBarcodesList.setChecked(_appConfig.getValue("preferences_alike_barcodes", false));
            panel.addControl(_alikeBarcodesList, new ControlLayoutInfo(22, null));

            /*
             * Weight barcodes
             */
            _wagoweBarcodes = new CheckBox(this);
            _wagoweBarcodes.setLabelText(getResources().getString(R.string.msgWagoweBarcodes));
            _wagoweBarcodes.setTextSize(13);
            _wagoweBarcodes.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _wagoweBarcodes.setChecked(_appConfig.getValue("preferences_wagowe_barcodes", true));
            panel.addControl(_wagoweBarcodes, new ControlLayoutInfo(23, null));

            String[] logicTypeLbl2 = new String[]{"4", "5"};
            Integer[] logicTypeValues2 = {0, 1};
            // Handed no store: labels 4 and 5 carry values 0 and 1. The label shown is chosen by
            // using the stored PLUlen, 1 when absent, as an index, so a fresh install shows 5.
            // saveSystemConf stores the selected value back.
            _pluLenComboBox = WizardHelper.addComboBoxControl(this, panel, 24, null, "PLU", getResources().getString(R.string.plu_len), logicTypeLbl2, logicTypeValues2, false);
            _pluLenComboBox.setEnableClear(false);
            _pluLenComboBox.setText(logicTypeLbl2[pManager.getInt("PLUlen", 1)]);

            /*
             * Search by fright invoice
             */
            if (Variant.getVariant() != ApplicationVariant.MobileStocktakingBest) {
                _searchByFrightBill = new CheckBox(this);
                _searchByFrightBill.setLabelText(getResources().getString(R.string.mskSearchByFrightBill));
                _searchByFrightBill.setTextSize(13);
                _searchByFrightBill.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                _searchByFrightBill.setChecked(_appConfig.getValue("preferences_fright_bills", false));
                panel.addControl(_searchByFrightBill, new ControlLayoutInfo(25, null));
            }

            /*
             * Product index clickable
             */
            _productIndexClickable = new CheckBox(this);
            _productIndexClickable.setLabelText(getResources().getString(R.string.mskProductIndexClickable));
            _productIndexClickable.setTextSize(13);
            _productIndexClickable.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _productIndexClickable.setChecked(_appConfig.getValue("ProductIndexClickable", true));
            panel.addControl(_productIndexClickable, new ControlLayoutInfo(26, null));

            String[] logicTypeLbl = new String[]{getResources().getString(R.string.DefLang), "PL - Polski", "EN - English", "UA - Українська", "RU - Русский"};
            Integer[] logicTypeValues = {Language.System.getValue(), Language.PL.getValue(), Language.EN.getValue(), Language.UA.getValue(), Language.RU.getValue()};
            // The values are Language codes. The label shown is chosen by using the stored
            // AppLangCode, 0 when absent, as an index into logicTypeLbl, so 0 shows the DefLang
            // entry.
            _langComboBox = WizardHelper.addComboBoxControl(this, panel, 27, null, "Lang", getResources().getString(R.string.AppLang), logicTypeLbl, logicTypeValues, false);
            _langComboBox.setEnableClear(false);
            _langComboBox.setText(logicTypeLbl[pManager.getInt("AppLangCode", 0)]);

            /*
             * Search panel always on display
             */
            _searchPanelAlwaysOnDisplay = new CheckBox(this);
            _searchPanelAlwaysOnDisplay.setLabelText(getResources().getString(R.string.mskSearchPanelAlwaysOnDisplay));
            _searchPanelAlwaysOnDisplay.setTextSize(13);
            _searchPanelAlwaysOnDisplay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _searchPanelAlwaysOnDisplay.setChecked(_appConfig.getValue("SearchPanelAlwaysOnDisplay", false));
            panel.addControl(_searchPanelAlwaysOnDisplay, new ControlLayoutInfo(26, null));

        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        ScrollView sv = new ScrollView(this);
        sv.addView(panel);
        return sv;
    }

    /**
     * Checking the box, when the device can use fingerprints, clears the stored encrypted
     * credentials and FAuthOn, prepares auth and deletes the login key. It then runs prepareAuth
     * as the executor's first task and the overlay plus startAuth as its second. When fingerprints
     * cannot be used, it offers the security settings if no finger is enrolled, then unchecks the
     * box. Unchecking clears the same keys and deletes the login key.
     */
    private final CompoundButton.OnCheckedChangeListener _fingerprintCheckBoxListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {

                        if (fingerHelper.canDeviseUseFingerprint(fingerprintManager)) {
                            // Old credentials and the flag are cleared before enrolment starts, so
                            // an enrolment that never reaches onFingerAuth leaves FAuthOn false.
                            pManager.putString("encryptedId", "");
                            pManager.putString("encryptedCode", "");
                            pManager.putBoolean("FAuthOn", false);

                            fingerHelper.prepareAuth(ConfigurationActivity.this);
                            fingerHelper.deleteKey("login");
                            ExecutorService es = Executors.newSingleThreadExecutor();
                            CustomExecutorService cExecutor = new CustomExecutorService(es, ConfigurationActivity.this, "Wczytywanie listy kodów kreskowych...", 1, null);

                            cExecutor.execute(
                                    () -> {
                                        try {
                                            fingerHelper.prepareAuth(ConfigurationActivity.this);
                                        } catch (Exception e) {
                                        }
                                    },
                                    () -> {
                                        try {
                                            showFingerOverlay();
                                            fingerHelper.startAuth(ConfigurationActivity.this);
                                        } catch (Exception e) {
                                            try {
                                                ExceptionHandler.handleException(e);
                                            } catch (Exception ex) {
                                            }
                                        }
                                    });
                            cExecutor.shutdown();
                        } else {
                            if (!fingerHelper.getFingerAdded()) {
                                QuestionDialog dialog = new QuestionDialog();
                                try {
                                    dialog.showDialog(ConfigurationActivity.this, getResources().getString(R.string.fingerAdd), getResources().getString(R.string.questionSystemSettings), _goToSecurityOptionsYesClick, null);
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }
                            }
                            _EnableFingerprintLogin.setChecked(false);
                        }
                    } else {
                        pManager.putString("encryptedId", "");
                        pManager.putString("encryptedCode", "");
                        pManager.putBoolean("FAuthOn", false);
                        fingerHelper.deleteKey("login");
                    }
                }
            };

    /**
     * Dims the window behind to 0.7 and inflates the finger overlay into container with the
     * configuration texts. The overlay's decline text calls onFingerAuthFailed. Each call adds a
     * new overlay view, and overlayView keeps the latest one.
     */
    @Override
    public void showFingerOverlay() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.7f;
        getWindow().setAttributes(params);
        overlayView = LayoutInflater.from(this).inflate(R.layout.layout_finger_overlay, container, false);
        TextView desc = (TextView) overlayView.findViewById(R.id.finger_description);
        desc.setTextSize(16);
        desc.setText(R.string.finger_keystore_conf);
        TextView decline = (TextView) overlayView.findViewById(R.id.finger_decline);
        decline.setText(R.string.finger_decline_conf);
        decline.setOnClickListener(v -> onFingerAuthFailed());
        container.addView(overlayView);
    }

    @Override
    public void hideFingerOverlay() {
        overlayView.setVisibility(View.INVISIBLE);
    }

    /**
     * On success, hides the overlay and stores two values encrypted under the login key: the login
     * from ApplicationInfo and the stored replication password. It then sets FAuthOn. The password
     * comes from _replPref, so unsaved edits in the password box are not used.
     */
    @Override
    public void onFingerAuth() {
        hideFingerOverlay();
        ApplicationInfo applicationInfo = ApplicationContext.getInstance().getApplicationInfo();
        String encryptedValue = fingerHelper.encryptString("login", applicationInfo.getLogin());
        String encryptedPassword = fingerHelper.encryptString("login", _replPref.decryptValue(_replPref.getPassword()));

        pManager.putString("encryptedId", encryptedValue);
        pManager.putString("encryptedCode", encryptedPassword);
        pManager.putBoolean("FAuthOn", true);
        Toast.makeText(this, getResources().getString(R.string.msgFingerSucces), Toast.LENGTH_SHORT).show();
    }

    /**
     * Unchecks the box, stops listening and hides the overlay. Used both by the overlay's decline
     * text and by Back while the overlay is visible.
     */
    @Override
    public void onFingerAuthFailed() {
        _EnableFingerprintLogin.setChecked(false);
        fingerHelper.cancelListening();
        hideFingerOverlay();
    }

    private final OnClickListener _goToSecurityOptionsYesClick = view -> {
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        startActivity(intent);
        return true;
    };

    /**
     * Back first cancels a visible fingerprint overlay. Otherwise, with data in the database, it
     * asks for confirmation, and the OK button leaves only if handleBackKey returns true. With an
     * empty database it shows the BackBlockedBeforeReplication message and stays on this screen.
     */
    @Override
    public void onBackPressed() {
        if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
            onFingerAuthFailed();
        } else {
            try {

                // A non-empty DatabaseInfo.find() result decides whether leaving is offered at
                // all.
                if (!DatabaseInfo.find().isEmpty()) {
                    OnClickListener okClick = view -> {
                        boolean canCloseActivity = handleBackKey();
                        if (canCloseActivity) {
                            ConfigurationActivity.super.onBackPressed();
                        }
                        return true;
                    };


                    showMessageDialog(
                            getResources().getString(R.string.WarningDialogTitle),
                            getResources().getString(R.string.WarningChangesCanBeLost),
                            okClick, getResources().getString(R.string.OK),
                            null, getResources().getString(R.string.CloseText),
                            R.drawable.toast_warning_ico);
                } else {
                    showMessageDialog(getResources().getString(R.string.AttensionDialogTitle), getResources().getString(R.string.BackBlockedBeforeReplication), null, getResources().getString(R.string.OK), R.drawable.toast_warning_ico);
                }
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean[] menuOpenerListItemSelected = {false};
        OnClickListener okClick = view -> {
            boolean canCloseActivity = handleBackKey();
            if (canCloseActivity) {
                menuOpenerListItemSelected[0] = Boolean.TRUE;
                return ConfigurationActivity.super.onOptionsItemSelected(item);
            }
            return true;
        };

        try {
            if (!DatabaseInfo.find().isEmpty()) {
                // With camera permission not granted and data present, no dialog is shown for items
                // other than up navigation, and the method returns false.
                int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED || item.getItemId() == android.R.id.home) {

                    showMessageDialog(getResources().getString(R.string.WarningDialogTitle), getResources().getString(R.string.WarningChangesCanBeLost), okClick, getResources().getString(R.string.OK), null, getResources().getString(R.string.CloseText), R.drawable.toast_warning_ico);
                }
            } else {
                showMessageDialog(
                        getResources().getString(R.string.AttensionDialogTitle),
                        getResources().getString(R.string.BackBlockedBeforeReplication),
                        null, getResources().getString(R.string.OK),
                        R.drawable.toast_warning_ico);
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        return menuOpenerListItemSelected[0];
    }

    /**
     * Builds the consent page with one checkbox. The stored IsAgreementTelemetry text, false when
     * absent, is decoded from its first five characters trimmed. The result is kept in
     * _agreeTelemetryDataState for saveSystemConf to compare against.
     */
    private View agreeView() {
        Panel panel = new Panel(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.FILL_VERTICAL);
        panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        panel.setFocusable(true);
        panel.setFocusableInTouchMode(true);
        panel.setPadding(DisplayMeasure.getInstance().scalePixelLength(2),
                DisplayMeasure.getInstance().scalePixelLength(6),
                DisplayMeasure.getInstance().scalePixelLength(2),
                DisplayMeasure.getInstance().scalePixelLength(15));
        panel.setMargin(new OffsetValue(DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5), DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5)));

        try {
            int indexControl = 0;
            /*
             * Agree functionality
             */
            _agreeTelemetryData = new CheckBox(this);
            _agreeTelemetryData.setLabelText(getResources().getString(R.string.msgagreeTelemetryData));
            _agreeTelemetryData.setTextSize(13);
            _agreeTelemetryData.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _agreeTelemetryDataState = _appConfig.getValue("IsAgreementTelemetry", "false").substring(0, 5).trim().equals("true");
            _agreeTelemetryData.setChecked(_agreeTelemetryDataState);
            panel.addControl(_agreeTelemetryData, new ControlLayoutInfo(indexControl++, null));
            panel.addControl(new VerticalSpacer(this), new ControlLayoutInfo(indexControl++, null));
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        ScrollView sv = new ScrollView(this);
        sv.addView(panel);
        return sv;
    }

    /**
     * Fills the mail boxes from _mailPref at positions 1 to 6, with empty strings as defaults and
     * the password decrypted. Only the sender address box uses the e-mail keyboard, and only that
     * box is validated on save.
     */
    private View emailView() {
        Panel panel = new Panel(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.FILL_VERTICAL);
        panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        panel.setFocusable(true);
        panel.setFocusableInTouchMode(true);
        panel.setPadding(DisplayMeasure.getInstance().scalePixelLength(2),
                DisplayMeasure.getInstance().scalePixelLength(2),
                DisplayMeasure.getInstance().scalePixelLength(2),
                DisplayMeasure.getInstance().scalePixelLength(15));
        panel.setMargin(new OffsetValue(DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5), DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5)));

        try {
            int indexControl = 1;
            /*
             * Email panel
             * Mail server
             */
            _mailServerTextBox.setLabelText(getResources().getString(R.string.MailServerLabel));
            _mailServerTextBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _mailServerTextBox.setText(_mailPref.getValue("mail_server", ""));
            panel.addControl(_mailServerTextBox, new ControlLayoutInfo(indexControl++, null));

            /*
             * Mail Port
             */
            _mailPortNumericTextBox.setIsDecimal(false);
            _mailPortNumericTextBox.setLabelText(getResources().getString(R.string.MailPortLabel));
            _mailPortNumericTextBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _mailPortNumericTextBox.setText(_mailPref.getValue("mail_port", ""));
            panel.addControl(_mailPortNumericTextBox, new ControlLayoutInfo(indexControl++, null));

            /*
             * Mail login
             */
            _mailLoginTextBox.setLabelText(getResources().getString(R.string.MailLoginLabel));
            _mailLoginTextBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _mailLoginTextBox.setText(_mailPref.getValue("mail_login", ""));
            panel.addControl(_mailLoginTextBox, new ControlLayoutInfo(indexControl++, null));
            /*
             * Mail password
             */
            _mailHasloTextBox.setLabelText(getResources().getString(R.string.MailPasswordLabel));
            _mailHasloTextBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _mailHasloTextBox.setText(_mailPref.decryptValue(_mailPref.getValue("mail_haslo", "")));
            _mailHasloTextBox.setKeyboardType(KeyboardType.Password);
            panel.addControl(_mailHasloTextBox, new ControlLayoutInfo(indexControl++, null));
            /*
             * Mail name from
             */
            _mailNadawcaTextBox.setLabelText(getResources().getString(R.string.MailNameFromLabel));
            _mailNadawcaTextBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _mailNadawcaTextBox.setTextValue(_mailPref.getValue("mail_from", ""));
            panel.addControl(_mailNadawcaTextBox, new ControlLayoutInfo(indexControl++, null));
            /*
             * Mail email from
             */
            _mailEmailNadawcyTextBox.setLabelText(getResources().getString(R.string.MailAddresFromLabel));
            _mailEmailNadawcyTextBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _mailEmailNadawcyTextBox.setText(_mailPref.getValue("mail_emailFrom", ""));
            _mailEmailNadawcyTextBox.setKeyboardType(KeyboardType.Email);
            panel.addControl(_mailEmailNadawcyTextBox, new ControlLayoutInfo(indexControl, null));
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        ScrollView sv = new ScrollView(this);
        sv.addView(panel);
        return sv;
    }

    /**
     * Reloads the controls after a configuration file import; each fill method reloads its store
     * before pushing values. The fiscal page is refilled only for MobileTrader, where it exists,
     * and fillUserControls runs last to reset the consent state.
     */
    private void fillControlls() throws Exception {
        fillMailControls();
        fillReplicationControls();
        fillPrinterControls();
        if (Variant.getVariant() == ApplicationVariant.MobileTrader) {
            fillPrinterFiscalControls();
        }
        fillBarcodeScannerControls();
        fillSystemControls();
        fillUserControls();
    }

    /**
     * Resetting _agreeTelemetryDataState to the imported value means a later save rewrites the
     * consent key only if the user changes the box afterwards.
     */
    private void fillUserControls() {
        _appConfig.loadPreferences();
        _agreeTelemetryDataState = _appConfig.getValue("IsAgreementTelemetry", "false").substring(0, 5).trim().equals("true");
        _agreeTelemetryData.setChecked(_agreeTelemetryDataState);
    }

    private void fillSystemControls() {
        _appConfig.loadPreferences();
        _cameraAutoFlashOn.setChecked(_appConfig.getValue("preferences_front_light", false));
        _lowMemoryInfo.setChecked(_appConfig.getValue("LowMemoryWarning", false));
        _openDocumentListOptionsMenu.setChecked(_appConfig.getValue("Open_Document_List_Options_Menu", Variant.getVariant() != ApplicationVariant.MobileStocktakingBest && Variant.getVariant() != ApplicationVariant.MobileStocktakingSoftlab));
        _openConsumerAndProductListOptionsMenu.setChecked(_appConfig.getValue("Open_ConsumerAndProduct_List_Options_Menu", false));
        _useGMail.setChecked(_appConfig.getValue("UseGMail", true));
        _useIndexPanelOnDocumentPositions.setChecked(_appConfig.getValue("UseIndexPanelOnDocumentPositions", false));
    }

    /**
     * Loads the printer store and pushes each value into its control. The copy count is guarded
     * because printerView creates it last. A THERMAL or None protocol hides the code page and copy
     * count boxes, but this method never shows them.
     */
    private void fillPrinterControls() throws Exception {
        _printerConf.loadPreferences();
        _printPrinterComboBox.setSelectedValue(_printerConf.getPrinterType());
        _printerModelComboBox.setSelectedValue(_printerConf.getPrinterModel());
        _printPrinterProtocolComboBox.setSelectedValue(_printerConf.getPrinterProtocol());
        _printCodePageComboBox.setSelectedValue(_printerConf.getCodePage());
        _printPrintLengthA4CheckBox.setChecked(_printerConf.getPrintLengthA4());
        _printConnectionTypeCombo.setSelectedValue(_printerConf.getConnectionType());
        _printConnectTimeout.setValue(_printerConf.getConnectTimeout());
        _blueToothCloseConnection.setChecked(_printerConf.getblueToothCloseConnection());
        _PrintAfterSaveFiscalDocument.setChecked(_printerConf.getPrintAfterSaveFiscalDocument());
        _NoAskBeforePrintingFiscal.setChecked(_printerConf.getNoAskBeforePrintingFiscal());
        _PrintSignFields.setChecked(_printerConf.getPrintSignFields());
        _NipWarning.setChecked(_printerConf.getNipWarning());
        if (_printCopyFaktura != null) {
            _printCopyFaktura.setValue(_printerConf.getPrintCopyFaktura());
        }
        if (_printPositionBuyer != null) {
            _printPositionBuyer.setValue(_printerConf.getPositionBuyer());
        }
        if (_printPositionNumber != null) {
            _printPositionNumber.setValue(_printerConf.getPositionNumber());
        }
        if (_printerConf.getPrinterProtocol() == PrinterProtocol.THERMAL.getValue() || _printerConf.getPrinterProtocol() == PrinterProtocol.None.getValue()) {
            _printCodePageComboBox.setVisible(false);
            _printCopyFaktura.setVisible(false);
        }
    }

    private void fillPrinterFiscalControls() throws Exception {
        _printerFiscalConf.loadPreferences();
        _printFiscalPrinterComboBox.setSelectedValue(_printerFiscalConf.getPrinterType());
        _printerFiscalModelComboBox.setSelectedValue(_printerFiscalConf.getPrinterModel());
        _printFiscalPrinterProtocolComboBox.setSelectedValue(_printerFiscalConf.getPrinterProtocol());
        _printFiscalCodePageComboBox.setSelectedValue(_printerFiscalConf.getCodePage());
        _printFiscalPrintLengthA4CheckBox.setChecked(_printerFiscalConf.getPrintLengthA4());
        _printFiscalConnectionTypeCombo.setSelectedValue(_printerFiscalConf.getConnectionType());
        _printFiscalConnectTimeout.setValue(_printerFiscalConf.getConnectTimeout());
        _printFiscalBluetoothCloseConnection.setChecked(_printerFiscalConf.getblueToothCloseConnection());
        _PrintFiscalAfterSaveFiscalDocument.setChecked(_printerFiscalConf.getPrintAfterSaveFiscalDocument());
        _FiscalNoAskBeforePrintingFiscal.setChecked(_printerFiscalConf.getNoAskBeforePrintingFiscal());
        _PrintSignFieldsFiscal.setChecked(_printerFiscalConf.getPrintSignFields());
        _NipWarningFiscal.setChecked(_printerFiscalConf.getNipWarning());
        _FiscalOptionsForFV.setChecked(_printerFiscalConf.getFiscalOptionsForFV());
        if (_printFiscalCopyFaktura != null) {
            _printFiscalCopyFaktura.setValue(_printerFiscalConf.getPrintCopyFaktura());
        }
        if (_printerFiscalConf.getPrinterProtocol() == PrinterProtocol.THERMAL.getValue() || _printerFiscalConf.getPrinterProtocol() == PrinterProtocol.None.getValue()) {
            _printFiscalCodePageComboBox.setVisible(false);
            _printFiscalCopyFaktura.setVisible(false);
        }
    }

    /**
     * Sets the reader before the broadcast texts, so any text the reader listener writes is
     * replaced by the stored action and extra.
     */
    private void fillBarcodeScannerControls() throws Exception {
        _barcodeScannerConf.loadPreferences();
        _readerComboBox.setSelectedValue(_barcodeScannerConf.getUseReader());
        _readerSoundConfirm.setChecked(_barcodeScannerConf.getSoundConfirm());

        _readerBroadcastAction.setText(_barcodeScannerConf.getBroadcastAction());
        _readerBroadcastExtra.setText(_barcodeScannerConf.getBroadcastExtra());
    }

    /**
     * Reloads _replPref and refills the login, system id, decrypted password, timeout and port.
     */
    private void fillReplicationControls() throws Exception {
        _replPref.loadPreferences();
        _replUserNameTextBox.setText(_replPref.getLogin());
        _replUserSystemIdTextBox.setText(_replPref.getSystemId());
        String pass = _replPref.decryptValue(_replPref.getPassword());
        _replUserPasswordTextBox.setText(pass);
        _replTimeOutTextBox.setTextValue(String.valueOf(_replPref.getTimeout()));
        _replPortTextBox.setTextValue(String.valueOf(_replPref.getPort()));
    }

    private void fillMailControls() throws Exception {
        _mailPref.loadPreferences();
        _mailServerTextBox.setText(_mailPref.getValue("mail_server", ""));
        _mailPortNumericTextBox.setText(_mailPref.getValue("mail_port", ""));
        _mailLoginTextBox.setText(_mailPref.getValue("mail_login", ""));
        _mailHasloTextBox.setText(_mailPref.decryptValue(_mailPref.getValue("mail_haslo", "")));
        _mailNadawcaTextBox.setTextValue(_mailPref.getValue("mail_from", ""));
        _mailEmailNadawcyTextBox.setText(_mailPref.getValue("mail_emailFrom", ""));
    }

    /**
     * Save changes button listener.
     */
    private final View.OnClickListener _onSaveBtnClickListener = view -> {
        try {
            boolean canCloseActivity = checkAndSaveConfiguration();
            if (canCloseActivity) {
                ConfigurationActivity.this.finish();
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    };

    /**
     * Formats the current time as yyyy/MM/dd HH:mm:ss in the default locale and time zone. Its
     * only use is the consent timestamp.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * When the permission condition holds and the API level is below 33, requests read permission
     * and returns false; onRequestPermissionsResult opens the chooser after a grant. Otherwise the
     * chooser opens at once, so on API 33 and later no storage permission is requested.
     */
    private final MenuItem.OnMenuItemClickListener _importUserConfClickListener = item -> {

        String[] permissions = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE};

        if (hasPermissions(ConfigurationActivity.this, permissions) && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(ConfigurationActivity.this, permissions, REQUEST_READ_EXTERNAL_STORAGE);
            return false;
        }
        chooseFileConfiguration();
        return true;
    };

    /**
     * Requests the camera when the permission condition holds. Otherwise it starts the scan
     * through importQRCode, which checks the camera permission again itself.
     */
    private final MenuItem.OnMenuItemClickListener _importUserConfClickListenerQRCode = item -> {

        String[] permissions = new String[]{Manifest.permission.CAMERA};

        if (hasPermissions(ConfigurationActivity.this, permissions)) {
            ActivityCompat.requestPermissions(ConfigurationActivity.this, permissions, REQUEST_CAMERA);
            return false;
        }
        importQRCode();
        return true;
    };

    /**
     * Export saves first: the configuration is validated and written, and the file is exported
     * only when that succeeds, so the exported file carries the on-screen values. After a
     * write-permission grant, onRequestPermissionsResult exports directly without this save.
     * Exceptions from saving are rethrown wrapped in RuntimeException.
     */
    private final MenuItem.OnMenuItemClickListener _exportUserConfClickListener = item -> {

        String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (hasPermissions(ConfigurationActivity.this, permissions) && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(ConfigurationActivity.this, permissions, REQUEST_WRITE_EXTERNAL_STORAGE);
            return false;
        }

        try {
            boolean canCloseActivity = checkAndSaveConfiguration();
            if (canCloseActivity) {
                exportUserConfiguration();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return true;
    };

    /**
     * Opens this app's details page in system settings as a new task, where the denied storage
     * permission can be granted.
     */
    private final OnClickListener _yesClick = view -> {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + ConfigurationActivity.this.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ConfigurationActivity.this.startActivity(intent);
        return true;
    };

    private final OnClickListener _noClick = view -> true;


    /**
     * Opens the About window through the application helper and reports the item as handled.
     */
    private final MenuItem.OnMenuItemClickListener _aboutClicked = item -> {
        _application.startActivity(WindowType.About);
        return true;
    };
}
