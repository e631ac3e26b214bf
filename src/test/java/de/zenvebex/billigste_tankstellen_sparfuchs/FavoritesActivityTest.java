/*
 * Robolectric tests of the favourites screen against a local ApiServer. Before each test a car
 * profile exists and location access is granted, with no position known yet. One test stars three
 * stations and checks the listing, the price order, removal with a snackbar, and undo. The other
 * checks the message shown when nothing is starred.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.List;

import apiserver.ApiServer;
import app.station.Station;
import de.zenvebex.billigste_tankstellen_sparfuchs.views.ErrorView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class FavoritesActivityTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(ApiServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void noFix() {
        TestSupport.addCarProfile("Mein Auto", 1);
        // With no position known, the request goes out without a location, and the test expects
        // price order.
        ListRows.locationWithoutFix();
    }

    @Test
    public void unstarringRemovesTheRowUntilUndo() {
        for (int id : new int[]{1009, 1013, 1020}) {
            TestSupport.prefs().setFavoriteId(id, true);
        }
        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        List<String> shown = ListRows.names(activity);
        // Four rows: an info card first, then the three favourites.
        assertEquals(4, shown.size());
        assertEquals("Willkommen", shown.get(0));
        // Without a location the server sorts by price (sort mode 1).
        PetrolStationListAdapter adapter = (PetrolStationListAdapter) ListRows.list(activity).getAdapter();
        int cheaper = 0;
        // Loop starts at 1 to skip the info card; the fuel type 1 prices must never fall from row
        // to row.
        for (int i = 1; i < 4; i++) {
            int price = ((Station) adapter.getItem(i)).getFuelPrices().findFuelPrice(1).getPrice();
            assertTrue(price >= cheaper);
            cheaper = price;
        }

        // Unstarring the second favourite removes its row and its id at once.
        ListRows.click(ListRows.rows(activity).get(2), R.id.petrolStationItemFavorites);
        List<String> left = ListRows.names(activity);
        assertEquals(3, left.size());
        assertFalse(left.contains(shown.get(2)));
        assertEquals(2, TestSupport.prefs().getFavoriteIds().size());
        assertEquals("Favorit entfernt", ListRows.snackbar(activity));

        // Undo brings back the same rows in the same order.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(shown, ListRows.names(activity));
        // The ids are compared as sets, because the order of the stored ids is not part of the
        // check.
        assertEquals(new HashSet<>(List.of(1009, 1013, 1020)), new HashSet<>(TestSupport.prefs().getFavoriteIds()));
    }

    @Test
    public void withoutFavoritesTheScreenSaysSo() {
        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        ErrorView errorView = activity.findViewById(R.id.errorView);
        // With no favourites stored, the error view is visible and carries the empty message.
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals("Noch keine Favoriten", errorView.message.getText().toString());
    }
}
