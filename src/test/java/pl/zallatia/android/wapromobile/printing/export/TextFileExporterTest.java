/*
 * Checks the text-file printer path from end to end. The first test saves a printer configuration
 * of the text-file type, selects invoice FV 2/DEMO on the trade document list and prints it, then
 * reads the written file back as UTF-8. The second builds a one-row print holding a transparent
 * bitmap, exports it with TextFileExporter and inspects the raw bytes of the image command. Both
 * tests sign in first and share the tearDown.
 */
package pl.zallatia.android.wapromobile.printing.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import ZallaTia.Data.DataRow;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.document.TradeDocumentListActivity;
import pl.zallatia.android.wapromobile.activity.survey.JobScreens;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintQRCode;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintRow;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintSection;
import pl.zallatia.android.wapromobile.repository.DemoDatabase;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.Mail.DocumentCube;

/** The printer type "text file" of the settings: printing the checked invoice FV 2/DEMO from the sales list writes it to a text file, with no printer connection; an image on a thermal print leaves its transparent pixels blank. */
@RunWith(RobolectricTestRunner.class)
public class TextFileExporterTest {

    /**
     * Runs after each of the two tests, so the next test never inherits this one's database
     * connection or cached parameters.
     */
    @After
    public void tearDown() throws Exception {
        DemoDatabase.close();
    }

    @Test
    public void invoicePrintedFromTheSalesListOnTheTextFilePrinterIsSavedAsText() throws Exception {
        // Signed in at every level, as the splash and login screens leave the app (the prints read the cached company).
        WaproMobileApplication app = Screens.signIn();
        PrinterConfiguration config = new PrinterConfiguration(app, false);
        // The type is stored by its value, and the UTF-8 code page matches the charset the file is
        // decoded with below.
        config.setPrinterType(PrinterType.KTextFilePrintout.getValue());
        config.setCodePage(Conversion.UTF8);
        config.setDeviceIpMacAddress("");
        config.setDeviceIpAddress("");
        config.save();
        // The expected path is the one DocumentCube gives for document 2 of the invoice type
        // numbered FV 2/DEMO, plus .txt; deleting it first means file.exists() below can only
        // become true through this print.
        File file = new File(new DocumentCube(2, DocumentType.Faktura.getValue(), "FV 2/DEMO", null).getFilePath() + ".txt");
        file.delete();

        TradeDocumentListActivity list = Robolectric.buildActivity(TradeDocumentListActivity.class, app.getIntent(WindowType.TradeDocument, false)).setup().get();
        ListView rows = JobScreens.list(list);
        // Clicks every row whose Number column is FV 2/DEMO; if no row matches, nothing is
        // selected and the file below never appears.
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if ("FV 2/DEMO".equals(((DataRow) rows.getAdapter().getItem(i)).getValueAsString("Number")))
                rows.performItemClick(null, i, i);
        // The cast picks the overload taking an Integer.
        list.printSelectedDocuments((Integer) null);

        // The wait needs both the file and a value from the printed content, so the reads below
        // see the written text and not just a created file.
        Screens.waitUntil(() -> file.exists() && new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("76,13"));
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("FV 2/DEMO"));
        assertTrue(text, text.contains("Czekolada mleczna 100 g"));
    }

    @Test
    public void transparentPixelsOfAnImagePrintNoDots() throws Exception {
        WaproMobileApplication app = Screens.signIn();
        PrintBase print = new PrintBase(null) {
            @Override
            public void create(Integer documentId) {
            }
        };
        PrintSection section = new PrintSection(print, 4);
        print.addSection(section);
        PrintRow row = section.createRow();
        // 8 x 24 pixels, all fully transparent.
        row.add(new PrintQRCode.Builder(row).bitmap(Bitmap.createBitmap(8, 24, Bitmap.Config.ARGB_8888)).build());
        TextFileExporter exporter = new TextFileExporter(print, app);
        exporter.setIsCompart(true);
        exporter.export();

        // findFirst().get() throws if no chunk starts with 0x1B 'a'; 24 pixel rows fit in 3 bytes
        // per column, so 8 columns give 24 bytes at offsets 11 to 34, the end index 35 being
        // exclusive.
        byte[] image = exporter.getBytes(Conversion.UTF8).stream().filter(b -> b.length > 1 && b[0] == 0x1B && b[1] == 'a').findFirst().get();
        // After ESC a, ESC 3 and ESC * with the width: 8 columns of 3 bytes, no dot set.
        assertArrayEquals(new byte[24], Arrays.copyOfRange(image, 11, 35));
    }
}
