/*
 * Drives MapActivity under Robolectric against a local ApiServer that is started once for the
 * class. The first test follows the markers through a load from the device position, a change of
 * car profile and a typed address, then opens the details from a marker. The second test stops the
 * server to check the text of the error bar. The three static helpers are also called by other
 * test classes: map waits for the map's posted set-up, assertAddressFillsToolbar checks the
 * toolbar layout, and search plays the place search by hand and delivers its result back.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.location.Address;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowGeocoder;

import java.util.Collections;
import java.util.Locale;

import apiserver.ApiServer;
import de.zenvebex.billigste_tankstellen_sparfuchs.views.AdressInputView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapActivityTest {

    /**
     * Reassigned in errorBarTellsWhyNoStationsCame, which stops the server and starts a new one.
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

    @Test
    public void positionsLoadStationMarkersThatOpenTheDetails() {
        TestSupport.finishIntroduction();
        TestSupport.setDeviceLocation(TestSupport.LAT, TestSupport.LON);
        // The controller is kept so the lifecycle can be cycled after the car profile changes.
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        MapActivity activity = controller.get();
        GoogleMap map = map(activity);
        assertAddressFillsToolbar(activity);
        // Markers are added after the stations load, which does not happen at once, so the test
        // polls until the first one appears.
        TestSupport.waitFor(() -> map.getMarkers().size() > 0);
        assertEquals(TestSupport.LAT, map.getCameraPosition().target.latitude, 1e-9);
        // The camera is centred on the device fix at zoom 13.
        assertEquals(13f, map.getCameraPosition().zoom, 0f);
        assertEquals(8, map.getMarkers().size()); // the Köln stations
        assertTrue(map.getMarkers().get(0).getSnippet().endsWith("Köln"));

        // a car that takes diesel: the same stations again with other prices on their markers
        Bitmap e5Icon = map.getMarkers().get(0).getIcon().getBitmap();
        TestSupport.addCarProfile("Diesel", 3);
        // The new profile is stored while the screen is running; the wait below expects it to show
        // after this pause, stop, restart and resume.
        controller.pause().stop().restart().resume();
        // The marker count stays 8 while the icon of the first marker changes: the same stations
        // are redrawn, not replaced.
        TestSupport.waitFor(() -> !map.getMarkers().get(0).getIcon().getBitmap().sameAs(e5Icon));
        assertEquals(8, map.getMarkers().size());

        // an address typed into the toolbar replaces the markers of the earlier load
        search(activity, activity.getSupportActionBar().getCustomView().findViewById(R.id.manualSearchAdressInputView),
                "Hamburg", 53.55, 10.0);
        TestSupport.waitFor(() -> map.getMarkers().get(0).getSnippet().endsWith("Hamburg"));
        // The camera moves to the searched latitude, and the markers now belong to Hamburg.
        assertEquals(53.55, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(8, map.getMarkers().size());

        Marker marker = map.getMarkers().get(3);
        // A click on the info window starts DetailsActivity and hands over the station through the
        // static DetailsActivity.sharedStation.
        map.clickInfoWindow(marker);
        assertEquals(DetailsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(marker.getTitle(), DetailsActivity.sharedStation.getName());
    }

    @Test
    public void errorBarTellsWhyNoStationsCame() throws Exception {
        TestSupport.finishIntroduction();
        // The permission is granted but no location is set, so the screen has no fix and shows the
        // no-location error.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        GoogleMap map = map(activity);
        TextView bar = activity.findViewById(R.id.errorStateBar);
        assertTrue(bar.isShown());
        assertEquals(activity.getString(R.string.error_no_location), bar.getText().toString());

        // With the server stopped, the next load fails; the finally block starts a new one so
        // @AfterClass still finds a running server.
        server.stop();
        try {
            search(activity, activity.getSupportActionBar().getCustomView().findViewById(R.id.manualSearchAdressInputView),
                    "Köln", TestSupport.LAT, TestSupport.LON);
            TestSupport.waitFor(() -> bar.getText().toString().equals(activity.getString(R.string.error_no_internet)));
        } finally {
            server = ApiServer.start(ApiServer.PORT);
        }
        assertTrue(bar.isShown());
        // A failed load also ends the refresh indicator and leaves the map without markers.
        assertFalse(((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        assertTrue(map.getMarkers().isEmpty());
    }

    /** The map the screen draws on, once its posted set-up has run. */
    static GoogleMap map(Activity activity) {
        TestSupport.waitFor(() -> activity.findViewById(R.id.mapView) != null);
        return ((com.google.android.gms.maps.MapView) activity.findViewById(R.id.mapView)).getMap();
    }

    /** The address view stands in the title's place, across the toolbar. */
    static void assertAddressFillsToolbar(androidx.appcompat.app.AppCompatActivity activity) {
        // The DISPLAY_SHOW_TITLE bit has to be clear, so the title is not drawn next to the custom
        // view.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_SHOW_TITLE);
        View toolbar = activity.findViewById(R.id.toolbar);
        // Integer arithmetic: for a toolbar 1080 pixels wide, the custom view must be wider than
        // 720.
        assertTrue(activity.getSupportActionBar().getCustomView().getWidth() > toolbar.getWidth() * 2 / 3);
    }

    /** Taps the address input, types the text into the place search and hands its answer back. */
    static void search(Activity activity, View input, String text, double lat, double lon) {
        ((ViewGroup) input).getChildAt(0).performClick();
        // The request is kept so its intent both builds the place search and is paired with the
        // result handed back.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        AutocompleteActivity places = Robolectric.buildActivity(AutocompleteActivity.class, request.intent).setup().get();
        Address address = new Address(Locale.GERMANY);
        address.setAddressLine(0, text);
        address.setLatitude(lat);
        address.setLongitude(lon);
        ((ShadowGeocoder) Shadow.extract(places.getGeocoder())).setFromLocation(Collections.singletonList(address));
        ViewGroup form = (ViewGroup) ((ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(text);
        form.getChildAt(1).performClick();
        // Finishing means the place search has set its result; reading the result any earlier
        // could give an empty one.
        TestSupport.waitFor(places::isFinishing);
        shadowOf(activity).receiveResult(request.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
    }
}
