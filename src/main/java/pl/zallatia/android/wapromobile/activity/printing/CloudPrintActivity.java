/*
 * Shows a notice that the print service is closed, then reads the PDF stream, title and MIME type
 * from the PrinterOptions window data. The PDF is written to a file in the cache's cloudprint
 * folder and offered through a FileProvider URI in an app chooser for ACTION_VIEW. Missing data or
 * a missing FileToPrint only swaps the notice for the no-document message. Failures while reading,
 * writing or building the URI go to ExceptionHandler.
 */
package pl.zallatia.android.wapromobile.activity.printing;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * Google Cloud Print, which CloudPrintManager hands the (merged) PDF to, no longer exists: the PDF
 * left under the PrinterOptions container (FileToPrint, Title, Type) is written to the cache and
 * handed to a printing or viewing application on the device.
 */
public class CloudPrintActivity extends BaseActivity
{
    private static final String TITLE = "Google Cloud Print";
    private static final String MSG_SERVICE_CLOSED = "Usługa Google Cloud Print została wyłączona. Dokument zostanie przekazany do innej aplikacji drukującej.";
    private static final String MSG_NO_DOCUMENT = "Brak dokumentu do wydruku.";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        setWindowTitle(TITLE);

        // The notice is set before the try, so the user sees a message even when a later step
        // fails.
        TextView message = new TextView(this);
        message.setText(MSG_SERVICE_CLOSED);
        setContentView(message);

        try {
            WaproMobileApplication application = (WaproMobileApplication) getApplication();
            EntityData data = (EntityData) application.getContainerData(WindowType.PrinterOptions.getValue());
            Entity entity = new Entity(EntityType.Parameter.getValue());
            // A null container gives a null pdf, so the single check below covers both a missing
            // container and a missing file.
            ByteArrayOutputStream pdf = data != null ? (ByteArrayOutputStream) data.getValue(entity, "FileToPrint") : null;
            if (pdf == null) {
                message.setText(MSG_NO_DOCUMENT);
                return;
            }
            String title = (String) data.getValue(entity, "Title");
            String type = (String) data.getValue(entity, "Type");

            File dir = new File(getCacheDir(), "cloudprint");
            dir.mkdirs();
            // Every character other than letters, digits, space, underscore and hyphen becomes an
            // underscore, so "FS 7/A" gives "FS 7_A.pdf". A null title gives "wydruk.pdf", and an
            // equal title overwrites the earlier file.
            File file = new File(dir, (title != null ? title.replaceAll("[^\\p{L}\\p{N} _-]", "_") : "wydruk") + ".pdf");
            // try-with-resources closes the file even when writeTo throws.
            try (FileOutputStream out = new FileOutputStream(file)) {
                pdf.writeTo(out);
            }
            // getUriForFile throws IllegalArgumentException if no provider with this authority
            // covers the cache file.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A null type falls back to application/pdf.
            intent.setDataAndType(uri, type != null ? type : "application/pdf");
            // The receiving app gets read access to the content URI only through this flag.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // When no app handles the intent, nothing is started and the notice stays on screen.
            if (intent.resolveActivity(getPackageManager()) != null)
                startActivity(Intent.createChooser(intent, TITLE));
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }
}
