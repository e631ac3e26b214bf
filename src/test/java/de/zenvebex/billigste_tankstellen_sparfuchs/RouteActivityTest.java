/*
 * Drives RouteActivity under Robolectric against a local ApiServer that runs for the whole class.
 * Without premium the screen forwards to NearbyActivity and finishes itself. With premium, loaded
 * by running StartupActivity first, it takes a start and a destination through its two address
 * inputs, draws the route and its stations on the map, and opens the details from a marker. The
 * helpers map and search come from MapActivityTest.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import apiserver.ApiServer;
import de.zenvebex.billigste_tankstellen_sparfuchs.views.MapView;

@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {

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
    public void takePremium() {
        // Runs after each test, so the premium granted in the second test does not carry over.
        TestSupport.takePremium();
    }

    @Test
    public void withoutPremiumTheRouteLeadsToNearby() {
        TestSupport.finishIntroduction();
        TestSupport.setDeviceLocation(TestSupport.LAT, TestSupport.LON);
        RouteActivity activity = Robolectric.buildActivity(RouteActivity.class).setup().get();

        assertEquals(NearbyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing()); // Back does not return to the route
    }

    @Test
    public void startAndDestinationShowTheRouteWithItsStations() {
        TestSupport.givePremium();
        TestSupport.finishIntroduction();
        TestSupport.setDeviceLocation(TestSupport.LAT, TestSupport.LON);
        Robolectric.buildActivity(StartupActivity.class).setup(); // the launch loads the purchase
        RouteActivity activity = Robolectric.buildActivity(RouteActivity.class).setup().get();
        GoogleMap map = MapActivityTest.map(activity);
        assertFalse(activity.isFinishing());

        ViewGroup start = activity.findViewById(R.id.manualSearchAdressStartInputView);
        // Child 1 of the start input offers the current position; child 0 then shows its label.
        start.getChildAt(1).performClick(); // the current position the input offers
        assertEquals(activity.getString(R.string.adressInputCurrentPosition), ((TextView) start.getChildAt(0)).getText().toString());
        MapActivityTest.search(activity, activity.findViewById(R.id.manualSearchAdressDestinationInputView), "Hamburg", 53.55, 10.0);
        // Markers appear only after the route loads, so the test polls for them.
        TestSupport.waitFor(() -> !map.getMarkers().isEmpty());

        List<LatLng> line = map.getPolylines().get(0).getPoints();
        // The route runs from the device fix to the destination's latitude.
        assertEquals(TestSupport.LAT, line.get(0).latitude, 1e-9);
        assertEquals(53.55, line.get(line.size() - 1).latitude, 1e-9);
        // The camera target is the midpoint of the two latitudes, so both ends of the route are
        // framed.
        assertEquals((TestSupport.LAT + 53.55) / 2, map.getCameraPosition().target.latitude, 1e-9); // framed
        assertTrue(map.getCameraPosition().zoom < 10);
        MapView mapView = activity.findViewById(R.id.mapView);
        // At this zoom, fewer markers are drawn than the map view holds stations.
        assertTrue(map.getMarkers().size() < mapView.getStations().size()); // thinned at this zoom
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing());

        Marker marker = map.getMarkers().get(0);
        // As on MapActivity, the info window opens DetailsActivity with the marker's station in
        // sharedStation.
        map.clickInfoWindow(marker);
        assertEquals(DetailsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(marker.getTitle(), DetailsActivity.sharedStation.getName());
    }
}
