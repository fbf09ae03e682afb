package ZallaTia.Common.Exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

import ZallaTia.Common.R;

/**
 * An exception no code catches goes to the application's global handler (set in
 * WaproMobileApplication.onCreate): the crash screen opens with the error and the process ends
 * with status 1. The exit is caught here so the test JVM goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityCrashScreenTest {

    @Test
    public void uncaughtExceptionOpensTheCrashScreenAndEndsTheProcess() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler global = Thread.getDefaultUncaughtExceptionHandler();
        ExitTrap trap = new ExitTrap();
        System.setSecurityManager(trap);
        try {
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("Brak połączenia z drukarką");
            });
            worker.start();
            worker.join();
            // the exit the handler's closing thread attempts is refused; its exception ends here
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });

            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(ActivityCrashScreen.class.getName(), started.getComponent().getClassName());
            ActivityCrashScreen screen = Robolectric.buildActivity(ActivityCrashScreen.class, started).setup().get();
            assertEquals("Wystąpił błąd w aplikacji", ((TextView) screen.findViewById(R.id.textTitle)).getText().toString());
            String message = ((TextView) screen.findViewById(R.id.textMessage)).getText().toString();
            assertTrue(message, message.startsWith("Nieznany błąd\n\n"));
            assertTrue(message, message.contains("IllegalStateException: Brak połączenia z drukarką"));

            for (int i = 0; i < 100 && trap.status == null; i++)
                Thread.sleep(50);
            assertEquals(Integer.valueOf(1), trap.status);
        } finally {
            System.setSecurityManager(null);
            Thread.setDefaultUncaughtExceptionHandler(global);
        }
    }

    /** Refuses System.exit and keeps its status; allows everything else. */
    static final class ExitTrap extends SecurityManager {
        volatile Integer status;

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            this.status = status;
            throw new SecurityException("exit " + status);
        }
    }
}
