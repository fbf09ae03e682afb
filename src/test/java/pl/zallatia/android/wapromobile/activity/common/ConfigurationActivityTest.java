/*
 * Exercises the settings screen end to end. Values typed into its boxes are saved to preferences
 * and read back by a new screen, by Configuration and by printing; they are also exported and
 * imported as an XML file, filled from a scanned configuration code and from printer discovery,
 * and checked on save. Each test starts from a fresh demo database marked initialised and closes
 * it afterwards. Widgets are reached through private fields by name and menus through a RoboMenu.
 * The results of the camera, picker and discovery screens are fed back with receiveResult rather
 * than by running those screens, and Documents is a minimal content provider, so the import sees a
 * document URI with a display name.
 */
package pl.zallatia.android.wapromobile.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.Screens.field;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ZallaTia.Common.Dictionary.Language;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.TextBox.TextBox;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.barcodeScanner.CustomCaptureActivity;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.repository.DemoDatabase;
import pl.zallatia.android.wapromobile.utils.manager.SharedPreferencesManager;
import pl.zallatia.android.wapromobile.utils.preferences.EmailPref;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

/** Settings screen as the dashboard opens it. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationActivityTest {

    private WaproMobileApplication app;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new demo database, and the application is marked initialised before any
        // screen is built.
        app = DemoDatabase.create();
        app.setInitialized(true);
    }

    @After
    public void tearDown() throws Exception {
        DemoDatabase.close();
    }

    @Test
    public void changedSettingSurvivesRestartAndIsReadByReplicationAndPrinting() throws Exception {
        ActivityController<ConfigurationActivity> c = Robolectric.buildActivity(ConfigurationActivity.class, app.getIntent(WindowType.Configuration, false)).setup();
        ConfigurationActivity screen = c.get();
        ((TextBox) field(screen, "_replSerwerTextBox")).setText("127.0.0.1");
        ((TextBox) field(screen, "_replPortTextBox")).setText("2451");
        ((TextBox) field(screen, "_printIp")).setText("127.0.0.2");
        Screens.findByText(screen.getWindow().getDecorView(), app.getString(R.string.SaveBtnText)).performClick();
        // Idling runs anything Save posted; the screen finishing shows that the typed values
        // passed validation.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());

        // A second screen is built from scratch, so its boxes can only be filled from the stored
        // preferences, not from the first screen's state.
        ConfigurationActivity again = Robolectric.buildActivity(ConfigurationActivity.class, app.getIntent(WindowType.Configuration, false)).setup().get();
        assertEquals("127.0.0.1", ((TextBox) field(again, "_replSerwerTextBox")).getText().toString());
        assertEquals("2451", ((TextBox) field(again, "_replPortTextBox")).getText().toString());

        // Connection settings are loaded again from preferences so that the static getters reflect
        // the save; the port comes back as the int 2451.
        Configuration.initializeConnectionSettings(app);
        assertEquals("127.0.0.1", Configuration.getReplicationServerAddress());
        assertEquals(2451, Configuration.getReplicationServerPort());
        // The printer address typed on the same screen is read through PrinterConfiguration, which
        // shows that one Save stores both pages.
        assertEquals("127.0.0.2", new PrinterConfiguration(app, false).getDeviceIpAddress());
    }

    @Test
    public void exportedConfigurationImportsBackToTheSameValues() throws Exception {
        ConfigurationActivity first = open();
        // The first screen is saved untouched, so stored preferences exist before the second
        // screen edits on top of them.
        Screens.findByText(first.getWindow().getDecorView(), app.getString(R.string.SaveBtnText)).performClick();
        ConfigurationActivity screen = open();
        ((TextBox) field(screen, "_replUserNameTextBox")).setText("JAN");
        ((TextBox) field(screen, "_replPortTextBox")).setText("2452");
        clickMenu(screen, R.string.msgExportConfig);
        // Export writes a fixed file name under the application root directory for the running SDK
        // level, and its toast quotes the absolute path.
        File exported = new File(Configuration.getApplicationRootDirectory(Build.VERSION.SDK_INT), "wapro_config.xml");
        assertTrue(exported.exists());
        assertEquals(app.getString(R.string.msgWasEksportConfig, exported.getAbsolutePath()), ShadowToast.getTextOfLatestToast());

        ((TextBox) field(screen, "_replUserNameTextBox")).setText("ANNA_KOWALSKA");
        ((TextBox) field(screen, "_replPortTextBox")).setText("30000");
        // Different values are saved after the export, so the import below can bring back the
        // exported ones only by reading the file.
        Screens.findByText(screen.getWindow().getDecorView(), app.getString(R.string.SaveBtnText)).performClick();
        assertEquals("ANNA_KOWALSKA", new ReplicationPref(app).getLogin());

        ConfigurationActivity again = open();
        // Import goes through the picker path; afterwards both the boxes and the stored
        // preferences must hold the exported login and port 2452.
        importFile(again, exported);
        assertEquals(app.getString(R.string.msgReadConfig), ShadowToast.getTextOfLatestToast());
        assertEquals("JAN", ((TextBox) field(again, "_replUserNameTextBox")).getText().toString());
        assertEquals("2452", ((TextBox) field(again, "_replPortTextBox")).getText().toString());
        ReplicationPref pref = new ReplicationPref(app);
        assertEquals("JAN", pref.getLogin());
        assertEquals(2452, pref.getPort());
    }

    @Test
    public void importedPortOutOfRangeIsRefusedOnSave() throws Exception {
        // A hand-written preferences XML whose port is 70000, above the largest TCP port, 65535.
        File file = new File(app.getCacheDir(), "konfiguracja_z_innego_telefonu.xml");
        try (FileWriter w = new FileWriter(file)) {
            w.write("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                    + "    <string name=\"repl_userName\">EWA</string>\n    <int name=\"repl_port\" value=\"70000\" />\n</map>\n");
        }
        ConfigurationActivity screen = open();
        importFile(screen, file);
        // Import copies the value into the box without checking it; only Save validates it.
        assertEquals("70000", ((TextBox) field(screen, "_replPortTextBox")).getText().toString());

        Screens.findByText(screen.getWindow().getDecorView(), app.getString(R.string.SaveBtnText)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String all = Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The message is trimmed so that leading or trailing whitespace in the resource cannot
        // break the contains check.
        assertTrue(all, all.contains(app.getString(R.string.msgReplWrongPort).trim()));
        // The screen staying open shows that the save was refused.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void qrCodeFillsTheReplicationSettings() throws Exception {
        // With the camera permission granted, the QR menu item is expected to start the scanner
        // directly.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ConfigurationActivity screen = open();
        clickMenu(screen, R.string.msgImportConfigQRCode);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CustomCaptureActivity.class.getName(), request.intent.getComponent().getClassName());

        // The scanner is asked to read QR codes only.
        assertEquals("QR_CODE", request.intent.getStringExtra("SCAN_FORMATS"));
        // what the camera screen hands back for a read code (CustomCaptureActivity.finish)
        shadowOf(screen).receiveResult(request.intent, 1,
                new Intent().putExtra("BarcodeId", "cfg#,lJAN,hjan,k3000002,c60,i127.0.0.1,p2450"));

        // The code's comma-separated entries land in the login, password, timeout and server
        // boxes; its leading prefix is the part the next test shows is required.
        assertEquals("JAN", ((TextBox) field(screen, "_replUserNameTextBox")).getText().toString());
        assertEquals("jan", ((TextBox) field(screen, "_replUserPasswordTextBox")).getText().toString());
        assertEquals("60", ((TextBox) field(screen, "_replTimeOutTextBox")).getText().toString());
        assertEquals("127.0.0.1", ((TextBox) field(screen, "_replSerwerTextBox")).getText().toString());
        // the code is only put into the boxes; the save button stores it
        Screens.findByText(screen.getWindow().getDecorView(), app.getString(R.string.SaveBtnText)).performClick();
        ReplicationPref pref = new ReplicationPref(app);
        assertEquals("JAN", pref.getLogin());
        // The password is stored encrypted, so it is compared after decryptValue.
        assertEquals("jan", pref.decryptValue(pref.getPassword()));
        assertEquals(60, pref.getTimeout());
    }

    @Test
    public void qrCodeWithoutConfigurationPrefixIsRefused() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ConfigurationActivity screen = open();
        clickMenu(screen, R.string.msgImportConfigQRCode);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // Result code 1 is the read-code answer, as in the test above; this code lacks the
        // configuration prefix.
        shadowOf(screen).receiveResult(request.intent, 1, new Intent().putExtra("BarcodeId", "lJAN,hjan"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.BadQR), ShadowToast.getTextOfLatestToast());
        // The login box stays empty, so no part of the rejected code was applied.
        assertEquals("", ((TextBox) field(screen, "_replUserNameTextBox")).getText().toString());
    }

    @Test
    public void changedLanguageMakesTheDashboardAskForRestart() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, app.getIntent(WindowType.Dashboard, false)).setup().get();
        // The dashboard's menu is prepared into a RoboMenu, and the settings item is found by its
        // title and clicked, which starts the settings screen for a result.
        RoboMenu menu = new RoboMenu(dashboard);
        dashboard.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            if (app.getString(R.string.AppSettings).contentEquals(menu.getItem(i).getTitle()))
                ((RoboMenuItem) menu.getItem(i)).click();
        ShadowActivity.IntentForResult request = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(ConfigurationActivity.class.getName(), request.intent.getComponent().getClassName());

        // The settings screen is built from the dashboard's own request, so its result can be
        // returned to that request.
        ConfigurationActivity screen = Robolectric.buildActivity(ConfigurationActivity.class, request.intent).setup().get();
        ((ComboBox) field(screen, "_langComboBox")).setSelectedValue(Language.EN.getValue());
        Screens.findByText(screen.getWindow().getDecorView(), app.getString(R.string.SaveBtnText)).performClick();
        assertTrue(screen.isFinishing());
        // The chosen language code is stored under AppLangCode in the logData preferences; 0 is
        // only the default passed for the read.
        assertEquals(Language.EN.getValue(), new SharedPreferencesManager(app, "logData").getInt("AppLangCode", 0));

        // The settings screen's result code and Intent are handed back to the dashboard, which
        // answers with the restart question.
        shadowOf(dashboard).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        String all = Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(all, all.contains(app.getString(R.string.askRestart)));
    }

    @Test
    public void wrongSenderAddressIsRefused() throws Exception {
        ConfigurationActivity screen = open();
        ((TextBox) field(screen, "_mailEmailNadawcyTextBox")).setText("biuro.hurtownia.pl");
        // A sender address with no '@' is expected to fail validation on Save.
        Screens.findByText(screen.getWindow().getDecorView(), app.getString(R.string.SaveBtnText)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String all = Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(all, all.contains(app.getString(R.string.msgMailWrongEmailAdres).trim()));
        assertFalse(screen.isFinishing());
        // Nothing was written: the sender preference still reads as the default passed in.
        assertEquals("", new EmailPref(app).getValue("mail_emailFrom", ""));
    }

    @Test
    public void upWithoutCameraPermissionAsksBeforeLeaving() throws Exception {
        ConfigurationActivity screen = open();
        // Home/up is sent to the screen; instead of finishing, it shows a dialog warning that
        // changes can be lost.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        shadowOf(Looper.getMainLooper()).idle();
        String all = Screens.texts(Screens.dialog().getWindow().getDecorView());
        assertTrue(all, all.contains(app.getString(R.string.WarningChangesCanBeLost)));
    }

    @Test
    public void telemetryConsentIsStoredWithItsDate() throws Exception {
        ConfigurationActivity screen = open();
        ((CheckBox) field(screen, "_agreeTelemetryData")).setChecked(true);
        Screens.findByText(screen.getWindow().getDecorView(), app.getString(R.string.SaveBtnText)).performClick();
        // The consent is stored as text: "true", five spaces, then the save time as year/month/day
        // hours:minutes:seconds, which is the shape the regex checks.
        String consent = app.getAppConfigurationPrefs().getValue("IsAgreementTelemetry", "");
        assertTrue(consent, consent.matches("true {5}\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        // A newly opened screen reads the stored consent back into its checkbox.
        assertTrue(((CheckBox) field(open(), "_agreeTelemetryData")).isChecked());
    }

    private ConfigurationActivity open() throws Exception {
        // Each call builds a new settings screen through the full lifecycle from the application's
        // Intent for the Configuration window.
        return Robolectric.buildActivity(ConfigurationActivity.class, app.getIntent(WindowType.Configuration, false)).setup().get();
    }

    private void clickMenu(ConfigurationActivity screen, int title) throws Exception {
        // Items are found by their shown title, and each must be enabled. After the click the main
        // looper is idled, so the started Intent or toast is in place. An unknown title fails the
        // test rather than doing nothing.
        RoboMenu menu = new RoboMenu(screen);
        screen.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            if (app.getString(title).contentEquals(menu.getItem(i).getTitle())) {
                assertTrue(menu.getItem(i).isEnabled());
                ((RoboMenuItem) menu.getItem(i)).click();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError("no menu item " + app.getString(title));
    }

    @Test
    public void printerSearchOpensTheNetworkDiscoveryAndTheChosenPrinterFillsBothAddresses() throws Exception {
        ConfigurationActivity screen = open();
        // The printer page, as its tab is tapped.
        ((ZallaTia.Controls.Tab.Tab) field(screen, "_tab")).setCurrentTab(1);
        // Tab index 1 is the printer page; idling runs whatever the tab switch posted before the
        // search button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View search = searchButton(screen.getWindow().getDecorView());
        search.performClick();
        // The search button starts the network discovery screen for a result.
        ShadowActivity.IntentForResult discovery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(pl.zallatia.android.wapromobile.activity.printing.DnssdDiscoveryActivity.class.getName(), discovery.intent.getComponent().getClassName());
        // What the discovery screen hands back for the printer tapped in its list.
        shadowOf(screen).receiveResult(discovery.intent, Activity.RESULT_OK, new Intent().putExtra("PrinterIp", "192.168.1.50"));
        // One chosen address fills both the printer box and the fiscal printer box.
        assertEquals("192.168.1.50", ((TextBox) field(screen, "_printIp")).getText().toString());
        assertEquals("192.168.1.50", ((TextBox) field(screen, "_printFiscalIp")).getText().toString());
    }

    /** The first search button of the printer pages (next to the printer's address). */
    private static android.view.View searchButton(android.view.View view) {
        // Walks the tree depth first: an ImageButton counts only if its drawable was created from
        // the search icon resource. The first match in child order wins, and null means none was
        // found.
        if (view instanceof android.widget.ImageButton && ((android.widget.ImageButton) view).getDrawable() != null
                && shadowOf(((android.widget.ImageButton) view).getDrawable()).getCreatedFromResId() == R.drawable.ico_search)
            return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = searchButton(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Import from the menu: the document picker opens and answers with the file as a document. */
    private void importFile(ConfigurationActivity screen, File file) throws Exception {
        clickMenu(screen, R.string.msgImportConfig);
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // The import menu item must open the document picker through ACTION_OPEN_DOCUMENT.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // Registering the provider lets the screen query the document's display name through the
        // content resolver.
        Robolectric.setupContentProvider(Documents.class, Documents.AUTHORITY);
        Uri document = new Uri.Builder().scheme("content").authority(Documents.AUTHORITY).appendPath("document").appendPath(file.getName()).build();
        // The document's content as the resolver opens it (Robolectric's file descriptors can't be closed on Java 17).
        shadowOf(app.getContentResolver()).registerInputStream(document, new FileInputStream(file));
        // The picker's answer carries only the document URI as the result Intent's data.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A documents provider as the picker's: a document has its name, no _data column. */
    public static class Documents extends ContentProvider {
        /**
         * The authority under which Documents is registered; every document URI built here uses
         * it.
         */
        static final String AUTHORITY = "pl.zallatia.test.documents";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Builds one row whose columns follow the requested projection: DISPLAY_NAME gets the
            // URI's last path segment, and every other column, _data included, is null.
            MatrixCursor cursor = new MatrixCursor(projection);
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : projection)
                row.add(OpenableColumns.DISPLAY_NAME.equals(column) ? uri.getLastPathSegment() : null);
            return cursor;
        }

        /**
         * The remaining methods are inert: nothing can be written, and every document is reported
         * as text/xml.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "text/xml"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }
}
