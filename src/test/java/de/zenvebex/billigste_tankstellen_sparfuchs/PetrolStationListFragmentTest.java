/*
 * Exercises the rows and info cards of the station list shown by NearbyActivity, with a car
 * profile and a Köln fix set before each test and a local ApiServer running for the class.
 * rowActions clicks the favourite, share, navigation and container views of the first station row
 * and checks the stored preferences and the started intents. It then shows that a favourite set on
 * the details screen reaches the row after a pause and resume. infoCards goes through a sequence
 * of cards, where each pull to refresh brings the next card, ending with a premium tip when the
 * server sends no message.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import static de.zenvebex.billigste_tankstellen_sparfuchs.ListRows.click;
import static de.zenvebex.billigste_tankstellen_sparfuchs.ListRows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;

import apiserver.ApiServer;
import app.station.Station;
import de.zenvebex.billigste_tankstellen_sparfuchs.billing.DonationActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.views.LikeButtonView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class PetrolStationListFragmentTest {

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
    public void nearKoeln() {
        TestSupport.addCarProfile("Mein Auto", 1);
        TestSupport.setDeviceLocation(TestSupport.LAT, TestSupport.LON);
    }

    private static NearbyActivity start() {
        return Robolectric.buildActivity(NearbyActivity.class).setup().get();
    }

    @Test
    public void rowActions() {
        ActivityController<NearbyActivity> controller = Robolectric.buildActivity(NearbyActivity.class).setup();
        NearbyActivity activity = controller.get();
        View row = ListRows.rows(activity).get(1);
        // Row 1 and adapter item 1 are the same station, because row 0 is a card.
        Station station = (Station) ((PetrolStationListAdapter) ListRows.list(activity).getAdapter()).getItem(1);

        click(row, R.id.petrolStationItemFavorites);
        assertEquals(Collections.singletonList(station.getId()), TestSupport.prefs().getFavoriteIds());
        assertTrue(((LikeButtonView) row.findViewById(R.id.petrolStationItemFavorites)).isLiked());
        // The second click removes the id that the first click stored.
        click(row, R.id.petrolStationItemFavorites);
        assertTrue(TestSupport.prefs().getFavoriteIds().isEmpty());

        click(row, R.id.petrolStationItemShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent in EXTRA_INTENT.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The end index is indexOf(" €") + 2, so the space and the euro sign are included; if " €"
        // starts at 40, the text up to index 42 is compared.
        assertEquals(station.getName() + "\n" + text(row, R.id.petrolStationItemAdress) + "\nSuper E5: "
                + text(row, R.id.petrolStationItemFuelPrice) + " €", shared.substring(0, shared.indexOf(" €") + 2));
        // The shared text ends with a link built from the station id.
        assertTrue(shared.endsWith("\nhttp://share.fuelmap.example/" + station.getId()));

        click(row, R.id.petrolStationListDetailsStartNavigation);
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().startsWith("geo:?q="));

        click(row, R.id.petrolStationItemContainer);
        assertEquals(DetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The station reaches the details screen through the static sharedStation.
        assertEquals(station.getId(), DetailsActivity.sharedStation.getId());
        // A star set on the details screen shows on the row when the list comes back.
        shadowOf(Robolectric.buildActivity(DetailsActivity.class).setup().get()).clickMenuItem(R.id.toggleFavorite);
        // The favourite is stored by the details screen; pause and resume, followed by idling the
        // main looper, let the list redraw its rows with the new state.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((LikeButtonView) ListRows.rows(activity).get(1).findViewById(R.id.petrolStationItemFavorites)).isLiked());
    }

    @Test
    public void infoCards() {
        // With the stored id at 3, the first card is "Preise im Verlauf"; confirming it moves the
        // stored id to 5, so that card does not return.
        TestSupport.prefs().setLastServerMessageId(3);
        NearbyActivity activity = start();
        assertEquals("Preise im Verlauf", ListRows.names(activity).get(0));
        click(ListRows.rows(activity).get(0), R.id.petrolStationListInfoCardOK);
        assertTrue(ListRows.names(activity).get(0).endsWith(", Köln"));
        assertEquals(5, TestSupport.prefs().getLastServerMessageId());

        // Then the donation card: "more info" opens the donation screen.
        ListRows.pullToRefresh(activity);
        View donation = ListRows.rows(activity).get(0);
        click(donation, R.id.petrolStationListInfoCardAction);
        Intent link = shadowOf(activity).getNextStartedActivity();
        // The link is resolved through the package manager to show that it lands on
        // DonationActivity.
        assertEquals(DonationActivity.class.getName(), activity.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        click(donation, R.id.petrolStationListInfoCardOK);

        // The next answer brings the next message: a tip the user may hide for good.
        ListRows.pullToRefresh(activity);
        View card = ListRows.rows(activity).get(0);
        assertEquals("Abends ist Tanken oft günstiger als morgens.", text(card, R.id.petrolStationListInfoCardDescription));
        click(card, R.id.petrolStationListInfoCardOK);
        // Confirming the tip hides it from the list and offers, in a snackbar, to hide it for
        // good.
        assertEquals("Diesen Tipp nicht mehr zeigen?", ListRows.snackbar(activity));
        assertTrue(ListRows.names(activity).get(0).endsWith(", Köln"));
        // The snackbar action adds message 2 to the list of messages not to show again.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(Collections.singletonList(2), TestSupport.prefs().getMessagesNotShownAgain());

        // Without a server message a premium tip shows; "more info" opens the premium screen.
        ListRows.pullToRefresh(activity);
        card = ListRows.rows(activity).get(0);
        assertEquals("Mehr Infos", text(card, R.id.petrolStationListInfoCardAction));
        click(card, R.id.petrolStationListInfoCardAction);
        assertEquals("tanknavigator://premium", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
