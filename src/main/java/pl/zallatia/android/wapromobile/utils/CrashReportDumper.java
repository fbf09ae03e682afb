/*
 * Copies a crash report into the application's report directory and tells the user the outcome
 * with a long toast. The copy keeps the report's file name inside the directory from
 * Configuration.getDirectoryForReport() and is made through file channels. The original is deleted
 * only after both streams close without error. Every message passes through Dictionary translation
 * with the UserMessage context.
 */
package pl.zallatia.android.wapromobile.utils;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import pl.zallatia.android.wapromobile.Configuration;

public class CrashReportDumper {

    public static void dumpCrashReport(Context context, File reportFile) {
        String msg = "";
        try {
            File newReport = Configuration.getDirectoryForReport();

            // A null file means there is no report, and it shows the same message as a missing
            // source file.
            if (reportFile != null) {
                String fileName = reportFile.getName();
                File dst = new File(newReport, fileName);

                try (FileInputStream fileInputStream = new FileInputStream(reportFile);
                     FileOutputStream fileOutputStream = new FileOutputStream(dst)) {
                    FileChannel src = fileInputStream.getChannel();
                    FileChannel destination = fileOutputStream.getChannel();

                    destination.transferFrom(src, 0, src.size());
                }

                msg = Dictionary.getInstance().translate("", "Plik raportu o b\u0142\u0119dach skopiowany " + dst.getAbsolutePath(), ContextType.UserMessage);

                // Reached only after the try-with-resources block has closed both streams without
                // an exception.
                reportFile.delete();
            } else {
                msg = Dictionary.getInstance().translate("", "Brak ostatnio wygenerowanych b\u0142\u0119d\u00f3w.\nPlik raportu nie zostanie utworzony.", ContextType.UserMessage);
            }
        } catch (FileNotFoundException ex) {
            // Raised when the source cannot be opened or the destination cannot be created; both
            // cases show the no-errors message.
            msg = Dictionary.getInstance().translate("", "Brak ostatnio wygenerowanych b\u0142\u0119d\u00f3w.\nPlik raportu nie zostanie utworzony.", ContextType.UserMessage);
        } catch (IOException ex) {
            msg = Dictionary.getInstance().translate("", "Brak dost\u0119pu do plik\u00f3w!", ContextType.UserMessage);
        }


        // The toast is skipped if translation returned null.
        if (msg != null) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

}
