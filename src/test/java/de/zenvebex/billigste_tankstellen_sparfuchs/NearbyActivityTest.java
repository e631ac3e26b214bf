/*
 * Drives NearbyActivity under Robolectric in German against a local ApiServer. The tests cover the
 * station list built from a device fix and the stored settings, the error view for a missing fix,
 * a lost connection and server error codes, and the missing ad for premium users. Rows are read
 * through ListRows; priceBackground, errorText and adView pick single views out of a row or the
 * fragment. Premium is taken away after every test, so a test that grants it does not affect the
 * next one.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import static de.zenvebex.billigste_tankstellen_sparfuchs.ListRows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;
import app.station.Station;
import de.zenvebex.billigste_tankstellen_sparfuchs.views.ErrorView;
import de.zenvebex.billigste_tankstellen_sparfuchs.views.RefreshLayout;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class NearbyActivityTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(ApiServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void noPremium() {
        // Runs after every test, including those that never granted premium.
        TestSupport.takePremium();
    }

    private static NearbyActivity start() {
        return Robolectric.buildActivity(NearbyActivity.class).setup().get();
    }

    @Test
    public void aFixListsTheStationsAsTheSettingsAsk() {
        TestSupport.addCarProfile("Diesel", 3);
        TestSupport.prefs().setResultCount(3);
        TestSupport.prefs().setSortAlgorithm(2);
        TestSupport.setDeviceLocation(50.96, 6.90);
        NearbyActivity activity = start();

        // Four names: a welcome card first, then the three stations allowed by setResultCount(3).
        assertEquals(Arrays.asList("Willkommen", "freie, Hauptstraße 71, Köln", "nordkraft, Bahnhofstraße 168, Köln",
                "sonnenoel, Ringstraße 179, Köln"), ListRows.names(activity));
        List<View> rows = ListRows.rows(activity);
        // Adapter item 1 matches row 1, because row 0 is the card.
        Station nearest = (Station) ((PetrolStationListAdapter) ListRows.list(activity).getAdapter()).getItem(1);
        // The price shown is the station's price for fuel 3, the fuel of the Diesel profile,
        // formatted the same way the row formats it.
        assertEquals(nearest.getFuelPrices().findFuelPrice(3).formatPrice().toString(),
                text(rows.get(1), R.id.petrolStationItemFuelPrice));
        // The decimal comma comes from the de-rDE qualifier.
        assertEquals("1,7 km", text(rows.get(1), R.id.petrolStationItemDistance));
        assertEquals("Durchgehend geöffnet", text(rows.get(1), R.id.petrolStationItemOpeningTimes));
        assertEquals("Geschlossen", text(rows.get(3), R.id.petrolStationItemOpeningTimes));
        assertEquals(R.drawable.petrol_station_price_background, priceBackground(rows.get(1)));
        // The shadow reports the resource the background was created from, which tells the closed
        // station's background apart from an open one's.
        assertEquals(R.drawable.petrol_station_price_background_closed, priceBackground(rows.get(3)));
        assertEquals(View.VISIBLE, adView(activity).getVisibility());

        ListRows.pullToRefresh(activity);
        // After a pull to refresh, the list again holds the card and three stations.
        assertEquals(4, ListRows.rows(activity).size());
    }

    @Test
    public void errorsShowInTheErrorView() throws Exception {
        TestSupport.addCarProfile("Mein Auto", 1);
        // The permission is granted but no fix is set, which gives the no-location message.
        shadowOf(TestSupport.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        NearbyActivity activity = start();
        assertEquals("Kein Standort verfügbar", errorText(activity));
        ((PetrolStationListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.petrolStationsNearbyListFragment)).onRefresh(); // a pull without a fix
        // A pull without a fix stops the refresh indicator at once and leaves the same message.
        assertFalse(((RefreshLayout) activity.findViewById(R.id.petrolStationListFragmentSwipeRefreshLayout)).isRefreshing());
        assertEquals("Kein Standort verfügbar", errorText(activity));

        server.stop();
        try {
            TestSupport.setDeviceLocation(TestSupport.LAT, TestSupport.LON);
            NearbyActivity offline = start();
            // The failure arrives after the load, so the test polls until the error state is no
            // longer 0.
            TestSupport.waitFor(() -> offline.getErrorState() != 0);
            assertEquals("Keine Internetverbindung", errorText(offline));
            assertFalse(((RefreshLayout) offline.findViewById(R.id.petrolStationListFragmentSwipeRefreshLayout)).isRefreshing());
        } finally {
            server = ApiServer.start(ApiServer.PORT);
        }
        // onError is called directly; 500 gets the server-error text, while 404 gets the generic
        // unknown-error text.
        activity.onError(null, 500);
        assertEquals("Der Server antwortet nicht richtig", errorText(activity));
        activity.onError(null, 404);
        assertEquals("Unbekannter Fehler", errorText(activity));
    }

    @Test
    public void premiumHasNoAdAndNoTip() {
        TestSupport.addCarProfile("Mein Auto", 1);
        TestSupport.givePremium();
        // Premium is granted and a message id is stored, and row 0 is already a station: no card
        // is put in front of the list.
        TestSupport.prefs().setLastServerMessageId(8);
        TestSupport.setDeviceLocation(TestSupport.LAT, TestSupport.LON);
        NearbyActivity activity = start();
        assertTrue(ListRows.names(activity).get(0).endsWith(", Köln"));
        AdView ad = adView(activity);
        // Passes whether the ad view is missing or only not shown.
        assertFalse(ad != null && ad.isShown());
    }

    private static int priceBackground(View row) {
        // The shadow of the drawable gives the resource id it was inflated from, for comparison
        // with R.drawable values.
        return shadowOf(row.findViewById(R.id.petrolStationItemFuelPrice).getBackground()).getCreatedFromResId();
    }

    private static String errorText(NearbyActivity activity) {
        ErrorView errorView = activity.findViewById(R.id.errorView);
        // The visibility check makes a hidden error view fail, even if it still holds an old
        // message.
        assertEquals(View.VISIBLE, errorView.getVisibility());
        return errorView.message.getText().toString();
    }

    private static AdView adView(NearbyActivity activity) {
        android.view.ViewGroup container = activity.findViewById(R.id.petrolStationsNearbyListFragment);
        // The ad, when there is one, is the last child of the fragment's container; any other last
        // child gives null.
        View last = container.getChildAt(container.getChildCount() - 1);
        return last instanceof AdView ? (AdView) last : null;
    }
}
