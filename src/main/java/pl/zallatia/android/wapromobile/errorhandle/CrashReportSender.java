/*
 * Acts as an ACRA report sender that appends each crash report to a local text file as
 * tab-separated key and value lines, closing each report with a blank line. Before writing, send
 * checks the exception class, cause and stack trace fields and drops any report that mentions
 * ReplicationException. The static getCrashReportFile helper derives the log file name from the
 * configured database name.
 */
package pl.zallatia.android.wapromobile.errorhandle;

import ZallaTia.Common.Logger;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

import org.acra.data.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

import pl.zallatia.android.wapromobile.Configuration;

public class CrashReportSender implements ReportSender {
    /**
     * Target file, fixed at construction; every send appends to it instead of overwriting it.
     */
    private final File ReportFile;

    private static final String KEY_EXCEPTION_CLASS = "EXCEPTION_CLASS";
    private static final String KEY_CAUSE = "CAUSE";
    private static final String KEY_STACK_TRACE = "STACK_TRACE";

    private static String ReportFileName = "wapro_mobile_crash_log.txt";


    public CrashReportSender(File reportFile) {
        this.ReportFile = reportFile;
    }

    /**
     * Builds the log path from the database name with any ".sqlite" removed, so "shop.sqlite"
     * becomes "shop_crash_log.txt" inside ReportDirectory.
     */
    public static File getCrashReportFile(String ReportDirectory) {
        String dbName = Configuration.getDatabaseName() + "_crash_log.txt";
        dbName = dbName.replace(".sqlite", "");

        return new File(ReportDirectory, dbName);
    }

    @Override
    public void send(Context context, CrashReportData errorContent) throws ReportSenderException {
        if (shouldIgnore(errorContent)) return;

        try (FileWriter fw = new FileWriter(ReportFile, true)) {

            for (Map.Entry<String, Object> entry : errorContent.toMap().entrySet()) {
                fw.append(entry.getKey()).append("\t").append(String.valueOf(entry.getValue())).append("\n");
            }
            fw.append("\n");

        } catch (IOException ex) {
            // Write failures are only logged, so a file problem never surfaces as a
            // ReportSenderException.
            Logger.logMessage(Logger.LogType.Error, "Cannot open report file to write!");
        }
    }

    private boolean shouldIgnore(CrashReportData report) {
        String exceptionClass = String.valueOf(report.toMap().get(KEY_EXCEPTION_CLASS));
        String cause          = String.valueOf(report.toMap().get(KEY_CAUSE));
        String stackTrace     = String.valueOf(report.toMap().get(KEY_STACK_TRACE));

        return containsReplicationException(exceptionClass)
            || containsReplicationException(cause)
            || containsReplicationException(stackTrace);
    }

    private boolean containsReplicationException(String text) {
        return text != null && text.contains("ReplicationException");
    }

    @Override
    public boolean requiresForeground()
    {
        // Returning true asks ACRA to run this sender in the app's own process.
        return true;
    }
}
