/*
 * Signs in, starts the day and clears customer 1's stored position. It grants location permissions
 * and gives the GPS provider a fresh last known fix, so the device does have a position. It then
 * opens the route detail card for route 1 and customer 1, finds the geolocation question among the
 * dialog's texts and answers yes. After pumping the main looper for about a second, it checks that
 * the customer is still not localized and that the card stays open.
 */
package pl.zallatia.android.wapromobile.entity.gps;

import static pl.zallatia.android.wapromobile.Screens.execute;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.Screens.findByText;
import static pl.zallatia.android.wapromobile.Screens.signIn;
import static pl.zallatia.android.wapromobile.activity.survey.JobScreens.*;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.route.RouteDetailCardActivity;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;

/**
 * The visit card of a customer with no position asks to take the current one. "Yes" asks the fused
 * location client, which needs Google Play services: Robolectric has none, so the request fails,
 * the failure is reported and the customer keeps no position (the success path needs a device).
 */
@RunWith(RobolectricTestRunner.class)
public class VisitLocationTest {

    @After
    public void tearDown() throws Exception {
        close();
    }

    @Test
    public void withoutPlayServicesTheVisitCardLeavesTheCustomerUnlocated() throws Exception {
        WaproMobileApplication app = signIn();
        // startDay comes from the JobScreens wildcard import and is done before the route card is
        // opened.
        startDay(app);
        execute("update dbo_Customer set Latitude = null, Longitude = null where CustomerId = @Id", "@Id", 1);
        // Both fine and coarse permissions are granted, so a missing permission is not what stops
        // the request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.1079);
        here.setLongitude(17.0385);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A last known GPS fix is present, so the failure cannot come from the location manager
        // lacking a position.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        EntityData visit = new EntityData();
        Entity routeDetail = new Entity(EntityType.RouteDetail.getValue());
        visit.setValue(routeDetail, "RouteId", 1);
        visit.setValue(routeDetail, "CustomerId", 1);
        // The route detail card reads its route and customer from container data registered under
        // its window type before it is built.
        app.addContainerData(WindowType.RouteDetailCard.getValue(), visit);
        RouteDetailCardActivity card = Robolectric.buildActivity(RouteDetailCardActivity.class, app.getIntent(WindowType.RouteDetailCard, false)).setup().get();

        // The latest dialog is expected to be the geolocation question, and its text is checked
        // before the tap.
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(texts(question.getWindow().getDecorView()).contains(app.getString(R.string.geolocationQuestion)));
        findByText(question.getWindow().getDecorView(), app.getString(R.string.YES_TEXT)).performClick();
        // Twenty rounds of idling with 50 ms sleeps give about a second for the posted work and
        // its failure report to run. The expected result is that nothing changes, so there is no
        // condition to wait for.
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertFalse(Customer.find(1).isLocalized());
        // The card stays open after the failed request.
        assertFalse(card.isFinishing());
    }
}
