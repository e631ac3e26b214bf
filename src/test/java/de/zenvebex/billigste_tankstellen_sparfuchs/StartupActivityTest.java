/*
 * Checks where StartupActivity sends the user on launch. The introduction comes first; afterwards
 * the stored start screen opens, except for the route screen without premium; a pending upgrade of
 * a version-one database goes through UpgradeActivity. The launch helper builds the activity and
 * asserts that it finished and started the two background services in order. It then returns the
 * class of the activity it started. tearDown clears any premium that a test gave, so later tests
 * start with no purchases.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.station.MapStationList;
import de.zenvebex.billigste_tankstellen_sparfuchs.background.BrandImageDownloaderIntentService;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.LocalDatabaseHelper;
import de.zenvebex.billigste_tankstellen_sparfuchs.gcm.RegistrationIntentService;
import de.zenvebex.billigste_tankstellen_sparfuchs.upgrade.UpgradeActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.upgrade.UpgradeIntentService;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    @After
    public void tearDown() {
        TestSupport.takePremium();
    }

    /** Launches the app; returns the screen it routes to after checking the logo and push services started. */
    private static String launch() {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // Startup never remains as a screen; finishing is the sign that it has routed on.
        assertTrue(startup.isFinishing());
        // getNextStartedService removes entries from the application's queue in order, so these
        // two checks require the logo downloader before registration. A third service started by
        // the same launch stays queued for the caller, which the upgrade test reads next.
        assertEquals(BrandImageDownloaderIntentService.class.getName(),
                shadowOf(TestSupport.app()).getNextStartedService().getComponent().getClassName());
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(TestSupport.app()).getNextStartedService().getComponent().getClassName());
        return shadowOf(startup).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartLeadsToTheIntroduction() {
        assertEquals(IntroductionActivity.class.getName(), launch());
    }

    @Test
    public void afterTheIntroductionTheChosenStartScreenOpens() {
        TestSupport.finishIntroduction();
        Class<?>[] screens = {NearbyActivity.class, ManualSearchActivity.class, FavoritesActivity.class,
                MapActivity.class};
        // The loop index is the stored start-screen value: 0 is Nearby, 1 ManualSearch, 2
        // Favorites and 3 Map.
        for (int screen = 0; screen < screens.length; screen++) {
            TestSupport.prefs().setStartScreen(screen);
            assertEquals(screens[screen].getName(), launch());
        }
    }

    @Test
    public void routeStartScreenNeedsPremium() {
        TestSupport.finishIntroduction();
        // Value 4 is the route screen. Without premium, startup falls back to Nearby and rewrites
        // the stored value to 0, as the next assertion checks.
        TestSupport.prefs().setStartScreen(4);
        assertEquals(NearbyActivity.class.getName(), launch());
        assertEquals(0, TestSupport.prefs().getStartScreen());

        TestSupport.givePremium();
        launch(); // this start loads the purchase; the next one knows it
        // Set again because the launch without premium reset the value to 0.
        TestSupport.prefs().setStartScreen(4);
        assertEquals(RouteActivity.class.getName(), launch());
    }

    @Test
    public void versionOneDataIsMigratedBeforeTheAppRoutes() {
        // Builds the version-one database by hand, with the carprofiles table, one row and version
        // 1. Together with the pending-upgrade flag, this makes startup route to UpgradeActivity
        // instead of a screen.
        SQLiteDatabase v1 = TestSupport.app().openOrCreateDatabase("tanknavigator.db", Context.MODE_PRIVATE, null);
        v1.execSQL("CREATE TABLE carprofiles (id INTEGER PRIMARY KEY, name TEXT, fueltype INTEGER, "
                + "fuelconsumption REAL, tankvolume REAL, image BLOB )");
        v1.execSQL("INSERT INTO carprofiles (name, fueltype, fuelconsumption, tankvolume) VALUES (?, ?, ?, ?)",
                new Object[]{"Kombi", 3, 5.5, 50.0});
        v1.setVersion(1);
        v1.close();
        TestSupport.prefs().setUpgradePending(true);

        assertEquals(UpgradeActivity.class.getName(), launch());
        // This is the third service the launch started, left in the queue after launch() consumed
        // the first two.
        Intent upgrade = shadowOf(TestSupport.app()).getNextStartedService();
        assertEquals(UpgradeIntentService.class.getName(), upgrade.getComponent().getClassName());
        // Runs the migration synchronously on the test thread with the exact intent that startup
        // sent, so the data is converted before the waiting screen is built.
        Robolectric.buildIntentService(UpgradeIntentService.class, upgrade).create().handleIntent();

        // With the migration finished, the waiting screen hands straight back to StartupActivity.
        UpgradeActivity waiting = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        assertEquals(StartupActivity.class.getName(),
                shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());
        // A one-element array lets the callback lambda store its result. waitFor keeps running the
        // main looper until the asynchronous load delivers it.
        MapStationList[] cars = new MapStationList[1];
        new LocalDatabaseHelper(TestSupport.app()).loadCarProfiles(loaded -> cars[0] = loaded);
        TestSupport.waitFor(() -> cars[0] != null);
        assertEquals("Kombi", cars[0].get(0).getName());
        // The row's tankvolume of 50.0 must come back as the current tank volume; a delta of 0
        // demands exact equality.
        assertEquals(50.0, cars[0].get(0).getCurrentTankVolume(), 0);

        // Version 2 starts for the first time: its introduction.
        assertEquals(IntroductionActivity.class.getName(), launch());
    }
}
