package pl.zallatia.android.wapromobile.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.zallatia.android.wapromobile.WaproMobileApplication;

/** A link typed with spaces around it or an upper-case scheme opens in a viewer as the plain link. */
@RunWith(RobolectricTestRunner.class)
public class UrlHelperTest {

    @Test
    public void aLinkWithSpacesAndAnUpperCaseSchemeOpensNormalized() {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();

        new UrlHelper().Open(" HTTP://example.com/katalog ", false);

        assertEquals("http://example.com/katalog", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
