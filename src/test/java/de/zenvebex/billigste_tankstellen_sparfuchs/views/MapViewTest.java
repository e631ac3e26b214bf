/*
 * Tests how MapView turns station JSON into map markers, with Robolectric. setUp builds the view
 * with the shared test preferences and fuel type 1, and keeps its map. show() waits for the map,
 * hands over brands and stations, then waits until markers exist. The tests read marker titles and
 * icon pixels back from that map; zoom() moves the camera and waits before titles are read.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import app.station.Brand;
import app.station.BrandList;
import app.station.StationList;
import de.zenvebex.billigste_tankstellen_sparfuchs.TestSupport;

/**
 * Native graphics mode gives bitmaps real pixels, which has() depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest {

    private MapView view;
    private GoogleMap map;

    @Before
    public void setUp() {
        // AsyncTask work then runs at once on the calling thread, so work the view hands to
        // AsyncTask is finished by the time a wait ends.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        view = new MapView(TestSupport.app());
        view.setPrefs(TestSupport.prefs());
        // Type 1 is the only price type station() writes, so every station has a price under the
        // selected fuel.
        view.setFuelType(1);
        map = view.getMap();
    }

    @Test
    public void markerShowsLogoPriceFavouriteAndCheapestOrClosedColours() throws Exception {
        BrandList brands = new BrandList();
        Brand logo = new Brand();
        logo.setLogo(Bitmap.createBitmap(new int[] {Color.RED}, 1, 1, Bitmap.Config.ARGB_8888));
        // The brand is keyed by the hashCode of its name. The 1×1 Color.RED logo means a red pixel
        // in an icon proves the logo was drawn.
        brands.put("freie".hashCode(), logo);
        TestSupport.prefs().setFavoriteId(2, true);
        // S3 has the lowest price (1600) but is closed, so the cheapest colour must go to S2 at
        // 1650.
        show(brands, station(1, 0, true, 1700, "nordkraft"), station(2, 0.01, true, 1650, "freie"),
                station(3, 0.02, false, 1600, "nordkraft"));

        Bitmap usual = icon("S1"), cheapest = icon("S2"), closed = icon("S3");
        assertTrue(has(usual, Color.WHITE) && has(usual, 0xFF212121) && !has(usual, 0xFFFF9800));
        assertTrue(has(cheapest, 0xFFF1F8E9) && has(cheapest, Color.RED) && has(cheapest, 0xFFFF9800));
        assertTrue(has(closed, 0xFFEEEEEE) && !has(closed, 0xFFF1F8E9));
    }

    @Test
    public void routeMarkersAreThinnedByZoom() throws Exception {
        view.setIsRoute(true);
        // 445 m apart along a meridian; at zoom 9 a stretch closes once 1 km is reached
        show(new BrandList(), station(1, 0, false, 1600, "a"), station(2, 0.004, true, 1700, "a"),
                station(3, 0.008, true, 1650, "a"), station(4, 0.012, true, 1480, "a"), station(5, 0.016, true, 1500, "a"));

        zoom(9); // the cheapest open one of S1-S3, then S4, which closes that stretch and starts the last
        // S4 is listed once, although it closes the first stretch and also wins the last (1480
        // against S5's 1500).
        assertEquals(List.of("S3", "S4"), titles());
        // At zoom 12 the 445 m gaps keep all five markers, closed S1 included.
        zoom(12);
        assertEquals(List.of("S1", "S2", "S3", "S4", "S5"), titles());
    }

    private void show(BrandList brands, JSONObject... stations) throws Exception {
        TestSupport.waitFor(() -> true); // the map arrives
        view.setBrands(brands);
        view.setStations(StationList.fromJson(new JSONArray(List.of(stations))));
        // The markers appear only after setStations returns, so this waits for the first one.
        TestSupport.waitFor(() -> !map.getMarkers().isEmpty());
    }

    private void zoom(int level) {
        // The camera is centred on S1's point. The camera change arrives through a posted
        // callback, and the wait lets it run.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(50.9, 6.9), level));
        TestSupport.waitFor(() -> true);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // getMarkers() keeps the order in which markers were added, so the expected lists also fix
        // the order in which the view adds them.
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    private Bitmap icon(String title) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals(title)) {
                return marker.getIcon().getBitmap();
            }
        }
        // A missing marker fails the test with its title as the message.
        throw new AssertionError(title);
    }

    private static boolean has(Bitmap bitmap, int colour) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // The match is exact ARGB, so a colour counts only if some pixel carries it
                // unblended.
                if (bitmap.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * All stations lie on the 6.9 meridian at latitude 50.9 + north, so their spacing follows from
     * north alone. The tests look markers up by the name "S" + id.
     */
    private static JSONObject station(int id, double north, boolean open, int e5, String brand) throws Exception {
        return new JSONObject().put("id", id).put("name", "S" + id).put("brand", brand).put("street", "Weg")
                .put("cityName", "Köln").put("latitude", 50.9 + north).put("longitude", 6.9).put("isOpen", open)
                .put("prices", new JSONArray().put(new JSONObject().put("type", 1).put("price", e5).put("time", 0)));
    }
}
