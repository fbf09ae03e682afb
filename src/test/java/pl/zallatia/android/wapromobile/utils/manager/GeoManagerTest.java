/*
 * Checks the geo: intents that GeoManager sends to a map app. The first test signs in, starts the
 * day and opens a visit card for customer 2. It clicks the parent of the view labelled with the
 * localise text, then expects an ACTION_VIEW geo: URI whose decoded part holds the customer's
 * street, city and postal code. The second test builds a GeoManager directly from an address and a
 * position, and expects one exact URI.
 */
package pl.zallatia.android.wapromobile.utils.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.Screens.findByText;
import static pl.zallatia.android.wapromobile.Screens.signIn;
import static pl.zallatia.android.wapromobile.activity.survey.JobScreens.*;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.route.RouteDetailCardActivity;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;

/** "Show on map" hands the customer's address, or its stored position, to a map app as a geo: address. */
@RunWith(RobolectricTestRunner.class)
public class GeoManagerTest {

    @After
    public void tearDown() throws Exception {
        close();
    }

    @Test
    public void visitCardCompassOpensTheMapAtTheCustomersAddress() throws Exception {
        WaproMobileApplication app = signIn();
        startDay(app);
        // The visit's route and customer ids are added to the app's container data under the
        // card's window type before the card activity is built.
        EntityData visit = new EntityData();
        Entity routeDetail = new Entity(EntityType.RouteDetail.getValue());
        visit.setValue(routeDetail, "RouteId", 1);
        visit.setValue(routeDetail, "CustomerId", 2);
        app.addContainerData(WindowType.RouteDetailCard.getValue(), visit);
        RouteDetailCardActivity card = Robolectric.buildActivity(RouteDetailCardActivity.class, app.getIntent(WindowType.RouteDetailCard, false)).setup().get();

        ((android.view.View) findByText(card.getWindow().getDecorView(), app.getString(R.string.localise)).getParent()).performClick();

        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo", map.getData().getScheme());
        Customer customer = Customer.find(2);
        // Decoding the scheme-specific part undoes the percent-encoding, so the address parts can
        // be compared as plain text.
        String query = Uri.decode(map.getData().getEncodedSchemeSpecificPart());
        assertTrue(query, query.contains(customer.getStreet()) && query.contains(customer.getCity()) && query.contains(customer.getPostalCode()));
    }

    @Test
    public void storedPositionGoesWithTheAddress() {
        // The constructor takes street, postal code, city and house number in that order.
        GeoManager geoManager = new GeoManager("Długa", "00-001", "Warszawa", "5");
        geoManager.setLatitude("52.2297");
        geoManager.setLongitude("21.0122");
        geoManager.localize();

        Uri uri = shadowOf((WaproMobileApplication) org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        // With the values above, the position goes in front as 52.2297,21.0122, and the encoded
        // query repeats it with the label "Długa 5, 00-001 Warszawa" in parentheses: street and
        // number first, then postal code and city.
        assertEquals("geo:52.2297,21.0122?q=" + Uri.encode("52.2297,21.0122(Długa 5, 00-001 Warszawa)"), uri.toString());
    }
}
