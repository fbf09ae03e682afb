package pl.zallatia.android.wapromobile.utils.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A card payment goes to the outside Renbeza payment app; here there is none (the stand-in in
 * stubs/io/renbeza answers unpaid), so the manager shows its own failure message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RenbeZaManagerTest {

    @Test
    public void startTransaction_withoutPaymentAppShowsTheFailureToast() {
        RenbeZaManager manager = new RenbeZaManager(RuntimeEnvironment.getApplication());

        manager.startTransaction("KARTA", 12345L);

        assertEquals("Wystąpił błąd, aplikacja zewnętrzna nie została skonfigurowana "
                        + "(brak aplikacji płatniczej Renbeza, płatność nie została zrealizowana)",
                ShadowToast.getTextOfLatestToast());
    }
}
