/*
 * Drives ManualSearchActivity under Robolectric in a German locale against a local ApiServer that
 * runs for the whole class. Each test first stores a car profile, then starts the screen through
 * start(). One test plays the place search by hand: a click on the address input records an
 * AutocompleteActivity request, the Geocoder of that activity is primed through its shadow, and
 * the result is fed back to the screen. The other test seeds the search history database and
 * checks the order of the entries, a search on tap and removal on long press, reading the history
 * through historyButtons and button.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import apiserver.ApiServer;
import app.station.GeoLocation;
import app.station.SearchHistoryEntry;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.LocalDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class ManualSearchActivityTest {

    /**
     * Shared by both tests; it is started once before the class and stopped after it.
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
    public void car() {
        // Runs before each test, so every screen starts with one car profile stored.
        TestSupport.addCarProfile("Mein Auto", 1);
    }

    private static ManualSearchActivity start() {
        ManualSearchActivity activity = Robolectric.buildActivity(ManualSearchActivity.class).setup().get();
        // setup() runs create, start and resume; idling the main looper afterwards lets work
        // posted during set-up finish before a test reads views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aPickedAddressIsSearchedAndRemembered() {
        TestSupport.prefs().setSortAlgorithm(2);
        ManualSearchActivity activity = start();
        MapActivityTest.assertAddressFillsToolbar(activity);
        // Nothing has been saved to the history in this test, so the first-use hint is showing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.manualSearchActivity_history_firstuse).getVisibility());

        // The user taps the address field and types into the place search, which the Geocoder answers.
        ViewGroup input = activity.findViewById(R.id.manualSearchAdressInputView);
        // Child 0 of the input view is the field; its click starts the place search for result,
        // which the shadow records instead of launching.
        input.getChildAt(0).performClick();
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The place search is built from the recorded intent, so it sees exactly the request the
        // screen made.
        AutocompleteActivity places = Robolectric.buildActivity(AutocompleteActivity.class, search).setup().get();
        Address address = new Address(Locale.GERMANY);
        address.setAddressLine(0, "Domkloster 4, Köln");
        address.setLatitude(50.9413);
        address.setLongitude(6.9583);
        ((ShadowGeocoder) Shadow.extract(places.getGeocoder())).setFromLocation(Collections.singletonList(address));
        // The form is the first child of the content frame: its child 0 is the text field and
        // child 1 the button that runs the search.
        ViewGroup form = (ViewGroup) ((ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Dom Köln");
        form.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not pass results between activities by itself, so the result code and
        // intent of the place search are handed to the screen here.
        shadowOf(activity).receiveResult(search, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());

        assertEquals("nordkraft, Bahnhofstraße 168, Köln", ListRows.names(activity).get(1));
        assertEquals(View.GONE, activity.findViewById(R.id.history_card).getVisibility());
        // A fresh start() reads the history again, which shows the search was stored and not only
        // displayed.
        assertEquals(Collections.singletonList("Domkloster 4, Köln"), historyButtons(start()));
    }

    @Test
    public void theHistoryListsSearchesMostUsedFirst() {
        // Entries are saved out of order with last arguments 4, 3, 1, 2; the expected order below
        // follows these numbers from highest to lowest.
        LocalDatabaseHelper database = new LocalDatabaseHelper(TestSupport.app());
        database.saveSearch(new SearchHistoryEntry("Köln", new GeoLocation(TestSupport.LAT, TestSupport.LON), 4));
        database.saveSearch(new SearchHistoryEntry("Hamburg", new GeoLocation(53.55, 10.0), 3));
        database.saveSearch(new SearchHistoryEntry("Frankfurt", new GeoLocation(50.11, 8.68), 1));
        database.saveSearch(new SearchHistoryEntry("Bonn", new GeoLocation(50.73, 7.1), 2));
        ManualSearchActivity activity = start();
        assertEquals(Arrays.asList("Köln", "Hamburg", "Bonn", "Frankfurt"), historyButtons(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.history_howto_remove).getVisibility());

        // Tapping an entry searches there and counts it.
        button(activity, "Frankfurt").performClick();
        // The row shows the station's own address, which ends in "Frankfurt am Main", not the
        // history label "Frankfurt".
        assertTrue(ListRows.names(activity).get(1).endsWith("Frankfurt am Main"));
        assertEquals(View.GONE, activity.findViewById(R.id.history_card).getVisibility());

        // A long press offers the removal.
        assertTrue(button(activity, "Hamburg").performLongClick());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, button(activity, "Hamburg").getVisibility());
        // Frankfurt now comes before Bonn: the tap above raised its count from 1 to 2, equal to
        // Bonn's, and the list puts it first.
        assertEquals(Arrays.asList("Köln", "Frankfurt", "Bonn"), historyButtons(start()));
    }

    /**
     * Only Button children are collected, in layout order; any other views in the container are
     * skipped.
     */
    private static List<String> historyButtons(ManualSearchActivity activity) {
        LinearLayout list = activity.findViewById(R.id.history_layout_list_container);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof Button) {
                names.add(((Button) list.getChildAt(i)).getText().toString());
            }
        }
        return names;
    }

    /**
     * Returns the first Button whose label equals name exactly; when none matches, the test fails
     * with the name as the message.
     */
    private static View button(ManualSearchActivity activity, String name) {
        LinearLayout list = activity.findViewById(R.id.history_layout_list_container);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof Button && ((Button) list.getChildAt(i)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }
}
