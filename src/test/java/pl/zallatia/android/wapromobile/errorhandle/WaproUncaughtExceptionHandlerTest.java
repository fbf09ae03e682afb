/*
 * Installs a security manager that refuses System.exit and records its status, then runs a thread
 * that throws, with WaproUncaughtExceptionHandler as its handler. After the thread ends, the test
 * checks the exit status of 10 and that FatalErrorActivity was started. It builds that activity
 * from the recorded intent to check its text, then waits for the crash report file and checks that
 * it holds the exception's message.
 */
package pl.zallatia.android.wapromobile.errorhandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.Screens.texts;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.error.FatalErrorActivity;

/**
 * A thread handed to WaproUncaughtExceptionHandler: the fatal error screen opens, ACRA writes the
 * report through CrashReportSender (found through its factory) and the process ends with status 10
 * (the exit is caught here so the test JVM goes on).
 */
@RunWith(RobolectricTestRunner.class)
public class WaproUncaughtExceptionHandlerTest {

    @Test
    public void fatalErrorScreenOpensReportIsWrittenAndProcessEnds() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        ExitTrap trap = new ExitTrap();
        // The trap is installed before the thread starts, so the exit call from the handler is
        // caught. The finally block removes it even if join fails.
        System.setSecurityManager(trap);
        try {
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("Nie można zapisać dokumentu FV 12/2026");
            });
            worker.setUncaughtExceptionHandler(new WaproUncaughtExceptionHandler(app));
            worker.start();
            // The SecurityException thrown from checkExit escapes the handler. The JVM ignores
            // exceptions thrown by an uncaught exception handler, so the worker thread simply ends
            // and join returns.
            worker.join();
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(Integer.valueOf(10), trap.status);

        // Robolectric records started activities rather than launching them, so the screen is
        // built from the recorded intent below.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FatalErrorActivity.class.getName(), started.getComponent().getClassName());
        FatalErrorActivity screen = Robolectric.buildActivity(FatalErrorActivity.class, started).setup().get();
        assertTrue(texts(screen.getWindow().getDecorView()).contains("Błąd krytyczny"));

        File report = app.getCrashReportFile();
        // Waits up to 100 × 50 ms for the file to appear; if it never does, readAllBytes throws
        // and the test fails.
        for (int i = 0; i < 100 && !report.exists(); i++)
            Thread.sleep(50);
        String written = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        assertTrue(written, written.contains("Nie można zapisać dokumentu FV 12/2026"));
    }

    /** Refuses System.exit and keeps its status; allows everything else. */
    static final class ExitTrap extends SecurityManager {
        /**
         * Written on the worker thread and read on the test thread; volatile makes the write
         * visible.
         */
        volatile Integer status;

        /**
         * Empty permission checks allow everything, so only exit is refused.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // The status is kept before throwing, and the throw stops Runtime.exit from ending the
            // test JVM.
            this.status = status;
            throw new SecurityException("exit " + status);
        }
    }
}
