/*
 * Holds the static set-up steps that the Robolectric tests share. They reach the application and
 * open a new PreferenceStore over it on each call. They seed a car profile and a finished
 * introduction, and give the GPS provider a fix with location permission granted. They give or
 * clear premium through b_2, and run the main looper until a condition holds. Tests call them
 * before building activities, so each screen starts from the state these writes leave.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.android.billingclient.api.b_2;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.function.BooleanSupplier;

import app.station.MapStation;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.LocalDatabaseHelper;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.PreferenceStore;

/** Set-up the job tests share. */
public final class TestSupport {

    /** Köln centre; the replacement server's data has stations around it. */
    public static final double LAT = 50.94;
    public static final double LON = 6.96;

    /**
     * Only static helpers; no instances.
     */
    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static PreferenceStore prefs() {
        // Every call builds a new PreferenceStore over the same application rather than caching
        // one.
        return new PreferenceStore(app());
    }

    /**
     * Stores a car profile as the introduction does and selects it. Database tasks run inline from
     * here on.
     */
    public static MapStation addCarProfile(String name, int fuelType) {
        // Makes AsyncTask work run on the calling thread, so the insert below finishes before
        // car.getId() is read. The override stays in force for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MapStation car = new MapStation();
        car.setName(name);
        car.setFuelType(fuelType);
        car.setFuelConsumption(6.7);
        car.setTankVolume(35.0);
        new LocalDatabaseHelper(app()).insertCarProfiles(null, car);
        // Relies on the inline executor set above: the id is read only after insertCarProfiles has
        // returned.
        prefs().setSelectedCarProfile(car.getId());
        prefs().setFuelType(fuelType);
        return car;
    }

    /** A finished introduction: the next start goes to the chosen start screen. */
    public static MapStation finishIntroduction() {
        // A startup count of 1 and accepted privacy are what let StartupActivity skip the
        // introduction, as StartupActivityTest shows.
        prefs().setStartupCount(1);
        prefs().setPrivacyAccepted(true);
        return addCarProfile("Mein Auto", 1);
    }

    /** Grants the location permission and gives the platform GPS provider a fix. */
    public static void setDeviceLocation(double lat, double lon) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        // The provider is enabled first, and the fix is then delivered as that provider's
        // location.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
    }

    /**
     * Premium, as only a test may give it: a purchase handed to the billing stand-in. The stand-in
     * keeps it across tests, so a test that calls this calls takePremium() in its @After.
     */
    public static void givePremium() {
        b_2.givePurchaseForTest("de.zenvebex.billigste_tankstellen_sparfuchs.premium");
    }

    public static void takePremium() {
        // Clears every purchase given through givePurchaseForTest.
        b_2.resetPurchasesForTest();
    }

    /** Runs the main looper until the condition holds (network answers arrive from a worker). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds of wall-clock time, and the condition is checked at least
        // once even if the deadline has already passed.
        long end = System.currentTimeMillis() + 10000;
        do {
            // Runs whatever workers have posted to the main looper since the last pass, and then
            // tests the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep gives worker threads time to answer between looper passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of continuing silently.
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("condition not met within 10 s");
    }
}
