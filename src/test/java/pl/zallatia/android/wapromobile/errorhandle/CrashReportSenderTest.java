/*
 * Hands two exceptions to ExceptionHandler, a replication error and then an ordinary one. It polls
 * the crash report file until the second message appears, then checks that the first message is
 * absent.
 */
package pl.zallatia.android.wapromobile.errorhandle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Replication.ReplicationException;
import pl.zallatia.android.wapromobile.WaproMobileApplication;

/** Handled errors go to the crash report file through ACRA, except replication errors. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportSenderTest {

    @Test
    public void replicationErrorsAreLeftOutOfTheReport() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        File report = app.getCrashReportFile();

        // The replication error goes first, so once the later message is in the file, anything
        // written for it earlier would be there too.
        ExceptionHandler.handleException(new ReplicationException("Serwer replikacji nie odpowiada"));
        shadowOf(Looper.getMainLooper()).idle();

        ExceptionHandler.handleException(new IllegalArgumentException("Nieprawidłowa ilość towaru"));
        shadowOf(Looper.getMainLooper()).idle();
        String written = "";
        // Reads the file up to 100 times at 50 ms intervals, about 5 seconds, until the expected
        // text appears.
        for (int i = 0; i < 100 && !written.contains("Nieprawidłowa ilość towaru"); i++) {
            Thread.sleep(50);
            if (report.exists())
                written = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        }
        // The file content is the failure message, so a failing run shows what was written.
        assertTrue(written, written.contains("Nieprawidłowa ilość towaru"));
        assertFalse(written, written.contains("Serwer replikacji nie odpowiada"));
    }
}
