/*
 * Robolectric tests of the station details screen, run against a local ApiServer started once per
 * class on a fixed port. Each test seeds a car profile and the device location. It opens
 * DetailsActivity either from a view intent that carries a link or through the static
 * sharedStation field. open() waits until every card of the RecyclerView is bound before any view
 * is checked. Premium is taken away after each test, so the test that grants it leaves the others
 * unaffected. fillUp formats expected prices with the same FuelPrice helper the screen output is
 * compared against.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import apiserver.ApiServer;
import app.prileza.FuelPrice;
import app.station.MapStation;
import app.station.MapStationList;
import app.station.Station;
import de.zenvebex.billigste_tankstellen_sparfuchs.billing.BillingActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.campaigns.TankTalerActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.LocalDatabaseHelper;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.ApiClient;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.StationIdsRequest;
import de.zenvebex.billigste_tankstellen_sparfuchs.views.FuelPriceHistoryView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE-h2000dp") // every card of the list laid out
public class DetailsActivityTest {

    /**
     * View intent for station 1009, the id that the favourite and share checks expect.
     */
    private static final Intent LINK = new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.fuelmap.example/1009"));

    /**
     * One server shared by every test in the class; it is stopped after the last one.
     */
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
    public void locate() {
        // The distance shown in the address text is measured from this location.
        TestSupport.setDeviceLocation(TestSupport.LAT, TestSupport.LON);
    }

    @After
    public void takePremium() {
        // Runs after every test, including those that never granted premium.
        TestSupport.takePremium();
    }

    @Test
    public void linkShowsTheStationWithFavouriteShareAndNavigation() {
        TestSupport.addCarProfile("Mein Auto", 1);
        DetailsActivity activity = open(LINK);

        // The station name appears in the collapsing toolbar and as the title of the first map
        // marker, with the camera at zoom 13.
        assertEquals("Nordkraft Ehrenfeld", ((CollapsingToolbarLayout) activity.findViewById(R.id.collapsingToolbarLayout)).getTitle());
        GoogleMap map = MapActivityTest.map(activity);
        assertEquals("Nordkraft Ehrenfeld", map.getMarkers().get(0).getTitle());
        assertEquals(13f, map.getCameraPosition().zoom, 0f);
        // Street, city and distance, one per line; the de-rDE qualifier gives the decimal comma in
        // the distance.
        assertEquals("Bahnhofstraße 168\nKöln\n0,4 km entfernt", text(activity, R.id.detailsInformationAdress));
        assertTrue(text(activity, R.id.detailsInformationOpeningTimes).startsWith("Mo-Fr 06:00 - 22:00"));
        ViewGroup prices = activity.findViewById(R.id.detailsInformationPriceContainer);
        // Three price rows, with Diesel the third; its price ends in the euro sign and its
        // last-change text is not empty.
        assertEquals(3, prices.getChildCount());
        assertEquals("Diesel", ((TextView) prices.getChildAt(2).findViewById(R.id.detailPriceItemLabelTextView)).getText().toString());
        assertTrue(((TextView) prices.getChildAt(2).findViewById(R.id.detailPriceItemPriceTextView)).getText().toString().endsWith(" €"));
        assertFalse(((TextView) prices.getChildAt(2).findViewById(R.id.detailPriceItemLastChangeTextView)).getText().toString().isEmpty());

        // The menu handler is called directly with a RoboMenuItem, so no menu has to be inflated.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.toggleFavorite));
        assertTrue(TestSupport.prefs().isFavorite(1009));
        // Sharing goes through a chooser; the wrapped intent's EXTRA_TEXT must contain the station
        // link.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains("http://share.fuelmap.example/1009"));
        // Starting navigation launches a geo: intent.
        activity.findViewById(R.id.actionStartNavigation).performClick();
        assertEquals("geo", shadowOf(activity).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void unknownLinkSaysNotFoundAndCloses() {
        TestSupport.addCarProfile("Mein Auto", 1);
        // Station 4711 is unknown to the server. The screen shows a toast and finishes only after
        // the answer arrives, hence the wait.
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.fuelmap.example/4711"))).setup().get();

        TestSupport.waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.petrolStationNotFound), ShadowToast.getTextOfLatestToast());
        // A notification's station is gone after the process was restarted: the screen closes.
        DetailsActivity.sharedStation = null;
        // With no intent data and no shared station, the screen finishes during setup itself.
        assertTrue(Robolectric.buildActivity(DetailsActivity.class).setup().get().isFinishing());
    }

    @Test
    public void fillUpCostPerCarProfileAndTheLitresAreSaved() {
        MapStation petrol = TestSupport.addCarProfile("Benziner", 1);
        TestSupport.addCarProfile("Diesel", 3);
        // Fetches station 1012 from the server; getStations stays null until the asynchronous
        // answer is in.
        StationIdsRequest lookup = new StationIdsRequest(new ApiClient(TestSupport.app()));
        lookup.addStationId(1012);
        lookup.execute();
        TestSupport.waitFor(() -> lookup.getStations() != null);
        Station station = (Station) lookup.getStations().get(0);
        DetailsActivity.sharedStation = station; // as the list and the map hand it over
        DetailsActivity activity = open(new Intent());

        ViewGroup cars = activity.findViewById(R.id.detailsCarProfilesContainer);
        // One row per car profile, in the order they were added.
        assertEquals(2, cars.getChildCount());
        assertEquals("Benziner", ((TextView) cars.getChildAt(0).findViewById(R.id.detailsCarProfileItemName)).getText().toString());
        // Expected cost: 35 litres times the station's price for the profile's fuel type,
        // formatted like the screen.
        assertEquals(fillUp(35, station, 1), text(cars.getChildAt(0), R.id.detailsCarProfileItemPriceForFillUp));
        assertEquals(fillUp(35, station, 3), text(cars.getChildAt(1), R.id.detailsCarProfileItemPriceForFillUp));

        // Tapping the tank volume opens a popup whose content is a SeekBar.
        cars.getChildAt(0).findViewById(R.id.detailsCarProfileItemTankVolume).performClick();
        PopupWindow slider = shadowOf(TestSupport.app()).getLatestPopupWindow();
        ((SeekBar) slider.getContentView()).setProgress(50);
        slider.dismiss();
        // After the slider is set to 50 and dismissed, the cost is based on 50 litres.
        assertEquals(fillUp(50, station, 1), text(cars.getChildAt(0), R.id.detailsCarProfileItemPriceForFillUp));
        List<MapStationList> stored = new ArrayList<>();
        // Loads profiles through a callback and waits for it; only the first profile's tank volume
        // is checked to have been saved as 50.
        new LocalDatabaseHelper(TestSupport.app()).loadCarProfiles(stored::add);
        TestSupport.waitFor(() -> !stored.isEmpty());
        for (Object car : stored.get(0)) {
            if (((MapStation) car).getId() == petrol.getId()) {
                assertEquals(50.0, ((MapStation) car).getCurrentTankVolume(), 0);
            }
        }
    }

    @Test
    public void priceHistoryFromTheServerWithPremiumElseSamplesBehindTheOverlay() {
        TestSupport.addCarProfile("Mein Auto", 1);
        DetailsActivity activity = open(LINK);
        // Three price history cards, each covered by the premium overlay without premium.
        List<View> cards = historyCards(activity);
        assertEquals(3, cards.size());
        for (View card : cards) {
            assertTrue(card.findViewById(R.id.premiumOnlyView).isShown());
        }
        // The overlay's button opens the billing screen.
        cards.get(0).findViewById(R.id.actionGoPremium).performClick();
        assertEquals(BillingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A fresh screen opened with premium loads its history from the server.
        TestSupport.givePremium();
        DetailsActivity premium = open(LINK);
        long now = System.currentTimeMillis();
        // Waits until the first chart starts within the last 49 hours, which the test takes as a
        // sign that the server history has replaced the samples.
        TestSupport.waitFor(() -> chart(historyCards(premium).get(0)).getMinTime() > now - 49 * 3600000L);
        cards = historyCards(premium);
        // Local midnight seven days back is where the 7-day chart must start; 23 more days back
        // gives the start of the 30-day chart.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        midnight.add(Calendar.DATE, -7);
        assertEquals(premium.getString(R.string.priceHistoryTitle7Days), text(cards.get(1), R.id.detailsPriceHistoryTitle));
        assertEquals(midnight.getTimeInMillis(), chart(cards.get(1)).getMinTime());
        midnight.add(Calendar.DATE, -23);
        assertEquals(premium.getString(R.string.priceHistoryTitle30Days), text(cards.get(2), R.id.detailsPriceHistoryTitle));
        assertEquals(midnight.getTimeInMillis(), chart(cards.get(2)).getMinTime());
        for (View card : cards) {
            assertFalse(card.findViewById(R.id.premiumOnlyView).isShown());
        }
    }

    @Test
    public void campaignCardAndComplaintButton() {
        TestSupport.addCarProfile("Mein Auto", 1);
        TestSupport.setDeviceLocation(TestSupport.LAT, TestSupport.LON);
        // Loading the nearby list lets the server's answer store the active campaigns, so 1000 is
        // active before the details screen opens.
        ListRows.rows(Robolectric.buildActivity(NearbyActivity.class).setup().get()); // its answer names the active campaigns
        assertTrue(TestSupport.prefs().getActiveAppCampaigns().contains(1000));
        DetailsActivity activity = open(LINK);

        // The services card's button opens the campaign screen.
        activity.findViewById(R.id.servicesMore).performClick();
        assertEquals(TankTalerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.detailsActivitySendComplaint).performClick();
        Intent complaint = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComplainActivity.class.getName(), complaint.getComponent().getClassName());
        // The complaint screen is built from the started intent, and its text names the station.
        ComplainActivity screen = Robolectric.buildActivity(ComplainActivity.class, complaint).setup().get();
        assertTrue(text(screen.getWindow().getDecorView(), R.id.complainText).contains("Nordkraft Ehrenfeld"));
        // Without a mail app the report stays open.
        shadowOf(TestSupport.app()).checkActivities(true);
        screen.findViewById(R.id.complainSend).performClick();
        assertFalse(screen.isFinishing());
    }

    private static DetailsActivity open(Intent intent) {
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.detailsActivityRecyclerView);
        // Waits until the adapter has items and every item has a child view, which relies on the
        // tall screen qualifier.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() == list.getAdapter().getItemCount());
        return activity;
    }

    private static List<View> historyCards(DetailsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.detailsActivityRecyclerView);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A card counts as a history card when it contains a FuelPriceHistoryView.
            if (list.getChildAt(i).findViewById(R.id.detailsPriceHistory) != null) {
                cards.add(list.getChildAt(i));
            }
        }
        return cards;
    }

    private static FuelPriceHistoryView chart(View card) {
        return card.findViewById(R.id.detailsPriceHistory);
    }

    private static String fillUp(int litres, Station station, int fuelType) {
        // Litres times the price of the given fuel type, passed through the same two-decimal
        // formatter and followed by " €".
        return FuelPrice.formatTwoDecimals(litres * station.getFuelPrices().findFuelPrice(fuelType).getPrice()) + " €";
    }

    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
