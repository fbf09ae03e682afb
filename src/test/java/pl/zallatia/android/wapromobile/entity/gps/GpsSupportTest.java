/*
 * Signs in through Screens, sets geolocation parameters and feeds a fixed GPS fix to Robolectric's
 * shadow LocationManager. Each test then either opens a customer card or runs a GpsSupport job
 * directly through a GpsSupportProcessor. Results are read back from the GeolocationLog repository
 * and from the customer row. The work finishes after the triggering call returns, so the tests
 * poll with waitUntil instead of asserting at once. Successful reads log status Ok with the
 * coordinates. A device with no position logs NoReadLocation. Verifying a customer that has no
 * stored position logs NoLocation.
 */
package pl.zallatia.android.wapromobile.entity.gps;

import static pl.zallatia.android.wapromobile.Screens.execute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.Screens.findByText;
import static pl.zallatia.android.wapromobile.Screens.signIn;
import static pl.zallatia.android.wapromobile.Screens.waitUntil;
import static pl.zallatia.android.wapromobile.activity.survey.JobScreens.*;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.IEntityElement;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.customer.CustomerCardActivity;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.gps.GeolocationLogRepository;

/** Geolocation of a visit and of a customer: the device position from Robolectric's location manager, written to the geolocation log. */
@RunWith(RobolectricTestRunner.class)
public class GpsSupportTest {

    @After
    public void tearDown() throws Exception {
        // close() comes from the JobScreens wildcard import and runs after every test.
        close();
    }

    /**
     * Grants fine location, builds a GPS fix with 8 m accuracy stamped with the current time,
     * enables the GPS provider and makes the fix its last known location. Without this the
     * location manager has no position to give.
     */
    private static void devicePosition(WaproMobileApplication app, double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(8);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Reads every geolocation log entry, using an empty identity.
     */
    private static List<IEntityElement> log() throws Exception {
        return new GeolocationLogRepository(null).getEntityList(new EntityIdentity());
    }

    /** RequestVisitGeolocation = 2: the customer card opened from a visit geolocates the visit at once, with no question. */
    @Test
    public void customerCardOfAVisitLogsTheVisitPosition() throws Exception {
        WaproMobileApplication app = signIn();
        // Value "2" of RequestVisitGeolocation is the mode described above: geolocate the visit at
        // once, with no question.
        setParameter(ParameterType.RequestVisitGeolocation, "2");
        devicePosition(app, 52.4064, 16.9252);

        EntityData visit = new EntityData();
        Entity customer = new Entity(EntityType.Customer.getValue());
        visit.addEntityElement(customer, Customer.find(1));
        // These values make the card a visit: a review with step counters and IsVisit set, tied to
        // route 1.
        visit.setValue(customer, "IsReview", true);
        visit.setValue(customer, "Title", "Klient");
        visit.setValue(customer, "StepsCount", 4);
        visit.setValue(customer, "CurrentStepIndex", 3);
        visit.setValue(customer, "IsVisit", true);
        visit.setValue(customer, "RouteId", 1);
        // The card's input is registered under its window type before the activity is built and
        // set up.
        app.addContainerData(WindowType.CustomerCard.getValue(), visit);
        Robolectric.buildActivity(CustomerCardActivity.class, app.getIntent(WindowType.CustomerCard, false)).setup();

        // Polls until exactly one log entry exists, so a second, unexpected entry would also keep
        // the test from reaching the checks.
        waitUntil(() -> log().size() == 1);
        GeolocationLog entry = (GeolocationLog) log().get(0);
        // The entry belongs to the RouteDetail entity with element id 1, not to the customer
        // entity.
        assertEquals(EntityType.RouteDetail.getValue(), entry.getEntityId().intValue());
        assertEquals(1, entry.getEntityElementId().intValue());
        assertEquals(GeolocationStatus.Ok, entry.getGeolocationStatus());
        // Coordinates are compared as floats with a 0.0001 tolerance.
        assertEquals(52.4064f, entry.getLatitude(), 0.0001f);
        assertEquals(16.9252f, entry.getLongitude(), 0.0001f);
        assertEquals(GeolocationExecutionPoint.CustomerCard.getValue(), entry.getGeolocationExecutionPointId().intValue());
    }

    /** RequestCustomerGeolocation on: the card's contact page offers to save the position; after "Tak" it is the customer's. */
    @Test
    public void customerCardSavesThePositionAfterConfirmation() throws Exception {
        WaproMobileApplication app = signIn();
        setParameter(ParameterType.RequestCustomerGeolocation, "1");
        devicePosition(app, 50.2649, 19.0238);
        // Customer 3's stored position is cleared, so the card treats it as not yet localized and
        // offers to save one.
        execute("update dbo_Customer set Latitude = null, Longitude = null where CustomerId = @Id", "@Id", 3);

        EntityData selected = new EntityData();
        Entity customer = new Entity(EntityType.Customer.getValue());
        selected.addEntityElement(customer, Customer.find(3));
        selected.setValue(customer, "IsReview", true);
        selected.setValue(customer, "Title", "Klient");
        selected.setValue(customer, "StepsCount", 0);
        selected.setValue(customer, "CurrentStepIndex", 0);
        app.addContainerData(WindowType.CustomerCard.getValue(), selected);
        CustomerCardActivity card = Robolectric.buildActivity(CustomerCardActivity.class, app.getIntent(WindowType.CustomerCard, false)).setup().get();
        // The contact page is opened by tapping its title text.
        findByText(card.getWindow().getDecorView(), app.getString(pl.zallatia.android.wapromobile.R.string.PageContactTitle)).performClick();
        android.view.View save = findByText(card.getWindow().getDecorView(), app.getString(pl.zallatia.android.wapromobile.R.string.SAVE_GEOLOCALIZATION));
        ((android.view.View) save.getParent()).performClick();

        android.app.AlertDialog question = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is the "Tak" confirmation; before it nothing is saved.
        question.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> Customer.find(3).isLocalized());
        assertEquals(50.2649f, Customer.find(3).getLatitude(), 0.0001f);
        // After saving, the card's label changes to the update text, which is polled for because
        // it appears once the save has finished.
        waitUntil(() -> findByText(card.getWindow().getDecorView(), app.getString(pl.zallatia.android.wapromobile.R.string.ACTUALIZE_GEOLOCALIZATION)) != null);
    }

    /** Without any position the job fails, logs that nothing was read and leaves the customer as it was. */
    @Test
    public void noPositionIsLoggedAndNothingStored() throws Exception {
        WaproMobileApplication app = signIn();
        // Permission is granted but no fix is set, so the device has nothing to report.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // before may be null; assertEquals on objects handles that, so the check holds for a
        // customer with or without a position.
        Float before = Customer.find(2).getLatitude();
        GpsSupport support = job(app, EntityType.Customer, 2, GeolocationType.GeolocationRequest);

        run(support);

        assertFalse(support.getIsSuccesfull());
        GeolocationLog entry = (GeolocationLog) log().get(0);
        assertEquals(GeolocationStatus.NoReadLocation, entry.getGeolocationStatus());
        // A failed read logs no latitude.
        assertNull(entry.getLatitude());
        assertEquals(before, Customer.find(2).getLatitude());
    }

    /** Checking a customer that has no stored position ends in "no location", and the job does not succeed. */
    @Test
    public void verificationOfACustomerWithoutPositionFails() throws Exception {
        WaproMobileApplication app = signIn();
        devicePosition(app, 52.2297, 21.0122);
        // The device has a position here, but customer 3 has none stored, so the outcome is
        // NoLocation rather than NoReadLocation.
        execute("update dbo_Customer set Latitude = null, Longitude = null where CustomerId = @Id", "@Id", 3);
        GpsSupport support = job(app, EntityType.Customer, 3, GeolocationType.VerificationRequest);

        run(support);

        assertFalse(support.getIsSuccesfull());
        assertEquals(GeolocationStatus.NoLocation, ((GeolocationLog) log().get(0)).getGeolocationStatus());
    }

    /**
     * Takes the GpsSupport for the CustomerCard execution point from the manager's single
     * instance. It points the support at one entity element and gives it one WithoutConfirmation
     * definition of the requested type, so no question is shown. The context is the application.
     */
    private static GpsSupport job(WaproMobileApplication app, EntityType entity, int elementId, GeolocationType type) throws Exception {
        GpsSupport support = GpsSupportManager.getInstance().getGpsSupport(GeolocationExecutionPoint.CustomerCard);
        support.setEntityId(entity.getValue());
        support.setEntityElementId(elementId);
        GeoloactionDefinition definition = new GeoloactionDefinition();
        definition.setGeolocationModeId(GeolocationMode.WithoutConfirmation);
        definition.setGeolocationType(type);
        support.setGeolocationDefinitionCollection(Collections.singletonList(definition));
        support.setContext(app);
        return support;
    }

    /** As the card runs it: a processor, its completion awaited. */
    private static void run(GpsSupport support) throws Exception {
        // The one-element array is a holder the lambda can change, since locals captured by a
        // lambda must be effectively final.
        boolean[] done = new boolean[1];
        GpsSupportProcessor processor = new GpsSupportProcessor(support);
        // The completion callback is set before process() starts, so it cannot be missed.
        processor.setGpsJobComplete(() -> done[0] = true);
        processor.process();
        waitUntil(() -> done[0]);
    }
}
