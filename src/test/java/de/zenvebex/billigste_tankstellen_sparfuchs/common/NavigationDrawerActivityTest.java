/*
 * Tests NavigationDrawerActivity through NearbyActivity with the local ApiServer and a simulated
 * fix. Each drawer item must start its screen. The route item without premium starts nothing and
 * shows a snackbar. The drawer opens by itself until the user opens it once. In the car spinner,
 * picking "add car" leads through AddCarProfileActivity back to a new selected profile that
 * searches again with its fuel type. A third profile is refused without premium.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import app.station.MapStation;
import de.zenvebex.billigste_tankstellen_sparfuchs.AddCarProfileActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.FavoritesActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.ManualSearchActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.MapActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.NearbyActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.TestSupport;
import de.zenvebex.billigste_tankstellen_sparfuchs.billing.BillingActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.feedback.FeedbackActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.settings.MainSettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerActivityTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(ApiServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static String snackbarText(NearbyActivity screen) {
        // Runs pending main-looper work first, so the snackbar has been shown before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) screen.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void drawerOpensTheScreens() {
        TestSupport.finishIntroduction();
        TestSupport.setDeviceLocation(TestSupport.LAT, TestSupport.LON);
        NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class).setup().get();
        DrawerLayout drawer = nearby.findViewById(R.id.drawer_layout);
        NavigationView navigation = nearby.findViewById(R.id.navigation_drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START)); // by itself, the user never opened it
        assertTrue(navigation.getMenu().findItem(R.id.navigationDrawerNearbySearch).isChecked());

        int[] items = {R.id.navigationDrawerNearbySearch, R.id.navigationDrawerManualSearch,
                R.id.navigationDrawerFavorites, R.id.navigationDrawerMaps, R.id.navigationDrawerPremium,
                R.id.navigationDrawerSettings, R.id.navigationDrawerFeedback};
        Class<?>[] screens = {NearbyActivity.class, ManualSearchActivity.class, FavoritesActivity.class,
                MapActivity.class, BillingActivity.class, MainSettingsActivity.class, FeedbackActivity.class};
        for (int i = 0; i < items.length; i++) {
            // Runs each item's handler. getNextStartedActivity consumes the start, so every pass
            // checks only the screen its own item opened.
            navigation.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(),
                    shadowOf(nearby).getNextStartedActivity().getComponent().getClassName());
        }
        navigation.getMenu().performIdentifierAction(R.id.navigationDrawerRoute, 0);
        // Without premium, the route item starts nothing and explains why in a snackbar.
        assertNull(shadowOf(nearby).getNextStartedActivity());
        assertEquals(nearby.getString(R.string.routeAvailablePremium), snackbarText(nearby));

        // Closed and reopened without animation. This opening counts as the user's, so the next
        // Nearby screen must start with the drawer closed.
        drawer.closeDrawer(Gravity.START, false);
        drawer.openDrawer(Gravity.START, false); // the user opens it
        NearbyActivity next = Robolectric.buildActivity(NearbyActivity.class).setup().get();
        assertFalse(((DrawerLayout) next.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    @Test
    public void carChoiceSelectsAndAddsProfilesUpToTheLimit() {
        MapStation first = TestSupport.finishIntroduction();
        TestSupport.setDeviceLocation(TestSupport.LAT, TestSupport.LON);
        NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class).setup().get();
        Spinner cars = nearby.findViewById(R.id.carSelectionSpinner);
        // Waits until the first price row exists, which means the search has answered.
        TestSupport.waitFor(() -> nearby.findViewById(R.id.petrolStationItemFuelPrice) != null);
        assertEquals(first.getName(), ((MapStation) cars.getSelectedItem()).getName());

        // Position 1 is the "add car" entry while only one profile exists.
        cars.setSelection(1); // "add car"
        Intent add = shadowOf(nearby).getNextStartedActivity();
        AddCarProfileActivity adder = Robolectric.buildActivity(AddCarProfileActivity.class, add).setup().get();
        ((EditText) adder.findViewById(R.id.addCarProfileName)).setText("Transporter");
        adder.findViewById(R.id.addCarProfileFuelDiesel).performClick();
        shadowOf(adder).clickMenuItem(R.id.addCarProfileSave);
        // Saving finishes the adder asynchronously, so the test waits before reading its result.
        TestSupport.waitFor(adder::isFinishing);
        // The current price is noted before the result arrives, so the new search can be
        // recognised by a changed price.
        String e5Price = priceShown(nearby);
        // The adder's result is passed back by hand, which selects the new profile.
        shadowOf(nearby).receiveResult(add, shadowOf(adder).getResultCode(), shadowOf(adder).getResultIntent());

        MapStation added = (MapStation) cars.getSelectedItem();
        assertEquals("Transporter", added.getName());
        assertEquals(1, cars.getSelectedItemPosition());
        assertEquals(added.getId(), TestSupport.prefs().getSelectedCarProfile());
        // The profile saved with Diesel gives fuel type 3, and it becomes the selected profile.
        assertEquals(3, nearby.getFuelType());
        // The list is searched again for Diesel.
        TestSupport.waitFor(() -> !priceShown(nearby).equals(e5Price));

        // Picking the first profile again restores its id and fuel type 1.
        cars.setSelection(0);
        assertEquals(first.getId(), TestSupport.prefs().getSelectedCarProfile());
        assertEquals(1, nearby.getFuelType());

        // With two profiles the "add car" entry moves to position 2. Without premium the limit is
        // reached, so nothing starts and a snackbar explains why.
        cars.setSelection(2); // "add car" with two profiles, no premium
        assertNull(shadowOf(nearby).getNextStartedActivity());
        assertEquals(nearby.getString(R.string.carProfileMaxCountReached), snackbarText(nearby));
    }

    private static String priceShown(NearbyActivity screen) {
        // findViewById returns the first matching row, which is the top station's price.
        return ((TextView) screen.findViewById(R.id.petrolStationItemFuelPrice)).getText().toString();
    }
}
