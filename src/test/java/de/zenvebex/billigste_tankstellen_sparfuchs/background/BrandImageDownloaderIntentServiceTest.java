/*
 * Runs BrandImageDownloaderIntentService against the local ApiServer and inspects the brand rows
 * that LocalDatabaseHelper keeps. The first run adds, replaces and deletes logos to match the
 * server's list. A failed logo download keeps the stored logo and time. Later runs depend on wifi
 * and on the time since the last download. The server starts once per class; each test seeds rows
 * with storeBrand and triggers exactly one synchronous run per sync call.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

import apiserver.ApiServer;
import app.station.Brand;
import app.station.BrandList;
import de.zenvebex.billigste_tankstellen_sparfuchs.TestSupport;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.LocalDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class BrandImageDownloaderIntentServiceTest {

    private static ApiServer server;
    private final LocalDatabaseHelper database = new LocalDatabaseHelper(TestSupport.app());

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(ApiServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private void storeBrand(String name, long time) {
        Brand brand = new Brand();
        brand.setName(name);
        brand.setStartTime(time);
        // A 4×4 bitmap, so every seeded row has a non-null logo to keep or replace.
        brand.setLogo(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        database.insertBrandInfo(brand);
    }

    /**
     * Sets the wifi network as connected or disconnected, then calls onHandleIntent directly on
     * the test thread, so the run is complete when sync returns.
     */
    private static void sync(boolean wifi) {
        ConnectivityManager connectivity = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                null, ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        Robolectric.buildIntentService(BrandImageDownloaderIntentService.class).create().get()
                .onHandleIntent(new Intent());
    }

    @Test
    public void firstRunStoresNewReplacesChangedAndDeletesRemovedLogos() {
        long before = System.currentTimeMillis();
        storeBrand("Freie ", 1); // logos are keyed by the lower-cased, trimmed name
        // Stored with the current time but absent from the server's list, so the first run must
        // delete it.
        storeBrand("altmarke", before);

        // Without wifi, because no previous download time is stored. The laterRuns test shows that
        // wifi only matters once a download time exists.
        sync(false);

        BrandList brands = database.queryBrandInfos(true);
        // Five remain: the server's brands including "freie", with "altmarke" removed.
        assertEquals(5, brands.size());
        // Rows are looked up by the hashCode of the normalized name. This is why the brand stored
        // as "Freie " is found under "freie".
        for (String name : new String[] {"blautank", "nordkraft", "rheinstern", "sonnenoel", "freie"}) {
            assertNotNull(brands.get(name.hashCode()).getLogo());
        }
        // Its stored time of 1 was older than the server's, so the logo was replaced and the time
        // now comes from this run.
        assertTrue(brands.get("freie".hashCode()).getStartTime() >= before);
        assertNull(brands.get("altmarke".hashCode()));
    }

    @Test
    public void aFailedDownloadKeepsTheStoredLogoAndTime() throws Exception {
        // A listed brand with a newer time whose logo the server answers with 404.
        Field listed = ApiServer.class.getDeclaredField("brands");
        listed.setAccessible(true);
        JSONObject remote = (JSONObject) listed.get(server);
        remote.put("ohnelogo", System.currentTimeMillis());
        try {
            storeBrand("ohnelogo", 1);
            sync(false);
        } finally {
            // Removed in finally, so later tests in the class see the usual list.
            remote.remove("ohnelogo");
        }
        Brand kept = database.queryBrandInfos(true).get("ohnelogo".hashCode());
        assertNotNull(kept.getLogo());
        // The time stays at 1 after the failure, so the stored entry still counts as older than
        // the server's.
        assertEquals(1, kept.getStartTime());
    }

    @Test
    public void laterRunsOnlyOnWifiAfterThreeHours() {
        // One hour in milliseconds.
        long hour = 60 * 60 * 1000;
        // Four hours have passed but there is no wifi, so nothing is downloaded and the brand
        // table stays empty.
        TestSupport.prefs().setLastBrandImageDownloaded(System.currentTimeMillis() - 4 * hour);
        sync(false);
        assertEquals(0, database.queryBrandInfos(false).size());

        // Wifi is on but only two hours have passed, which is still too soon.
        TestSupport.prefs().setLastBrandImageDownloaded(System.currentTimeMillis() - 2 * hour);
        sync(true);
        assertEquals(0, database.queryBrandInfos(false).size());

        // With both wifi and more than three hours since the last download, the run stores all
        // five brands.
        TestSupport.prefs().setLastBrandImageDownloaded(System.currentTimeMillis() - 4 * hour);
        sync(true);
        assertEquals(5, database.queryBrandInfos(false).size());
    }
}
