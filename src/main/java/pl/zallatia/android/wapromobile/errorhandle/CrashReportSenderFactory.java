/*
 * Supplies ACRA with a CrashReportSender that writes to a crash log in the app's external files
 * directory, and keeps that file in a static field so other code can find it.
 */
package pl.zallatia.android.wapromobile.errorhandle;

import android.content.Context;

import java.io.File;

import org.acra.config.CoreConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

public class CrashReportSenderFactory implements ReportSenderFactory
{
    static File _crashFile;

    @Override
    public boolean enabled(CoreConfiguration config)
    {
        return true;
    }

    @Override
    public ReportSender create(Context context, CoreConfiguration config)
    {
        _crashFile = CrashReportSender.getCrashReportFile(context.getExternalFilesDir(null).getAbsolutePath());

        return new CrashReportSender(_crashFile);
    }

    /**
     * Returns null until create has run at least once.
     */
    public static File getCrashFile()
    {
        return _crashFile;
    }
}
