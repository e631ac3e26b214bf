package de.zenvebex.billigste_tankstellen_sparfuchs.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.station.Brand;
import app.station.BrandList;
import app.station.MapStation;
import app.station.MapStationList;
import app.station.Station;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private final LocalDatabaseHelper db = new LocalDatabaseHelper(RuntimeEnvironment.getApplication());

    @Test
    public void carProfileIsStoredAndLoadedWithAFullTank() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MapStation car = new MapStation();
        car.setName("Kombi");
        car.setFuelType(3);
        car.setFuelConsumption(5.5);
        car.setTankVolume(60);
        db.insertCarProfiles(null, car);

        MapStationList[] loaded = new MapStationList[1];
        db.loadCarProfiles(profiles -> loaded[0] = profiles);
        shadowOf(Looper.getMainLooper()).idle();

        MapStation stored = loaded[0].get(0);
        assertEquals("Kombi", stored.getName());
        assertEquals(3, stored.getFuelType());
        assertEquals(5.5, stored.getFuelConsumption(), 0);
        assertEquals(60, stored.getTankVolume(), 0);
        assertEquals(60, stored.getCurrentTankVolume(), 0);
    }

    @Test
    public void brandLogosAreKeyedByTheLowerCasedName() {
        Brand brand = new Brand();
        brand.setKind("ARAL ");
        brand.setStartTime(1000);
        brand.setLogo(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        db.insertBrandInfo(brand);

        BrandList brands = db.queryBrandInfos(true);
        assertEquals(1, brands.size());
        assertEquals("aral".hashCode(), brands.getIdAt(0));
        assertEquals(1000, brands.get("aral".hashCode()).getStartTime());
        assertNull(brands.get("shell".hashCode()));
    }

    @Test
    public void favouriteFlagFollowsTheStoredIds() {
        PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        Station station = new Station();
        station.setId(42);
        prefs.setFavorite(station, true);
        assertTrue(station.isFavorite());

        Station sameStation = new Station();
        sameStation.setId(42);
        assertTrue(prefs.isFavorite(sameStation));
        assertTrue(sameStation.isFavorite());
        assertEquals(42, (int) prefs.getFavoriteIds().get(0));
    }
}
