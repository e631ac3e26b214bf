/*
 * Keeps car profiles, search history and brand logos in a local SQLite database at schema version
 * 6. It creates the three tables on first open and migrates older files step by step. Most methods
 * run on an AsyncTask background thread and hand their result to one of the nested callback
 * interfaces in onPostExecute, which runs on the UI thread. The brand-info insert, update, delete
 * and query methods run synchronously on the caller's thread. Car profiles travel as MapStation
 * objects, and bitmaps are stored as PNG bytes in BLOB columns and decoded back with
 * BitmapFactory.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import app.station.Brand;
import app.station.BrandList;
import app.station.GeoLocation;
import app.station.MapStation;
import app.station.MapStationList;
import app.station.SearchHistoryEntry;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class LocalDatabaseHelper extends SQLiteOpenHelper {

  /**
   * Opens tanknavigator.db at version 6. Raising this number makes SQLiteOpenHelper call onUpgrade
   * with the old number the next time the database is opened.
   */
  public LocalDatabaseHelper(Context context) {
    super(context, "tanknavigator.db", null, 6);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Fresh installs get every table in its current shape here, including current_tankvolume and
    // last_search, so onUpgrade only has to bring older files up to this same layout.
    db.execSQL("CREATE TABLE carprofiles (" +
      "id INTEGER PRIMARY KEY, name TEXT, fueltype INTEGER, fuelconsumption REAL, " +
      "tankvolume REAL, current_tankvolume REAL, image BLOB )");
    db.execSQL("CREATE TABLE searchhistory (" +
      "id INTEGER PRIMARY KEY, searchstring TEXT, count INTEGER, lat REAL, last_search INTEGER, lon REAL)");
    db.execSQL("CREATE TABLE brandinfos (" +
      "id INTEGER PRIMARY KEY," +
      "brand_name TEXT, time INTEGER, image BLOB )");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // The steps are separate if-blocks rather than else-ifs, so a file several versions behind
    // runs every step that applies. For example, oldVersion 1 creates searchhistory, then
    // brandinfos, then adds and seeds current_tankvolume.
    if (oldVersion <= 1) {
      db.execSQL("CREATE TABLE searchhistory (" +
        "id INTEGER PRIMARY KEY, searchstring TEXT, count INTEGER, lat REAL, last_search INTEGER, lon REAL)");
    }
    // Only version 2 needs this ALTER. A version-1 file already received last_search from the
    // CREATE above, and SQLite rejects adding a column that already exists.
    if (oldVersion == 2) {
      db.execSQL("ALTER TABLE searchhistory ADD COLUMN last_search INTEGER");
    }
    // Files at version 4 or lower have no brandinfos table, so it is created with the same layout
    // that onCreate uses.
    if (oldVersion <= 4) {
      db.execSQL("CREATE TABLE brandinfos (" +
        "id INTEGER PRIMARY KEY," +
        "brand_name TEXT, time INTEGER, image BLOB )");
    }
    // The new column is NULL on existing rows, so the UPDATE starts every old profile with a full
    // tank. For example, tankvolume 50 gives current_tankvolume 50.
    if (oldVersion <= 5) {
      db.execSQL("ALTER TABLE carprofiles ADD COLUMN current_tankvolume REAL");
      db.execSQL("UPDATE carprofiles SET current_tankvolume = tankvolume");
    }
  }

  /**
   * Runs synchronously on the calling thread. It is only reached from the background task in
   * deleteCarProfileIfNotLast.
   */
  private void deleteCarProfileById(long id) {
    SQLiteDatabase db = getWritableDatabase();
    String[] args = new String[1];
    args[0] = String.valueOf(id);
    db.delete("carprofiles", "id = ?", args);
  }

  /**
   * Inserts a brand info
   *
   * @param brandInfo info
   * @return ID of the inserted entry, or 0 if the brand info has no logo
   */
  public long insertBrandInfo(Brand brandInfo) {
    // Stays 0 when there is no logo, meaning nothing was written. SQLiteDatabase.insert returns -1
    // if the insert itself fails.
    long id = 0;
    if (brandInfo.getLogo() != null) {
      ContentValues cv = new ContentValues();
      cv.put("brand_name", brandInfo.getName());
      cv.put("time", brandInfo.getStartTime());

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // PNG is lossless, so the quality argument 0 has no effect on the stored bytes.
      brandInfo.getLogo().compress(Bitmap.CompressFormat.PNG, 0, baos);
      cv.put("image", baos.toByteArray());
      SQLiteDatabase db = getWritableDatabase();
      id = db.insert("brandinfos", "id", cv);
    }
    return id;
  }

  /**
   * Reads every brandinfos row synchronously. With bitmap false the image BLOB is not selected at
   * all. Columns 0 to 2 are the same in both projections, so the same getters work either way.
   */
  public BrandList queryBrandInfos(boolean bitmap) {
    String[] cols = null;
    if (bitmap) {
      cols = new String[]{"id", "brand_name", "time", "image"};
    } else {
      cols = new String[]{"id", "brand_name", "time"};
    }
    SQLiteDatabase db = getReadableDatabase();
    Cursor result = db.query("brandinfos", cols, null, null, null, null, null);
    BrandList infos = new BrandList();
    while (result.moveToNext()) {
      Brand info = new Brand();
      info.setId(result.getInt(0));
      info.setName(result.getString(1));
      info.setStartTime(result.getLong(2));
      if (bitmap) {
        byte[] logoBytes = result.getBlob(3);
        // A NULL or empty blob leaves the brand without a logo instead of decoding nothing.
        if (logoBytes != null && logoBytes.length > 0) {
          info.setLogo(BitmapFactory.decodeByteArray(logoBytes, 0, logoBytes.length));
        }
      }
      // Entries are keyed by the hash code of the brand name, not by the row id.
      infos.put(info.getName().hashCode(), info);
    }
    result.close();
    return infos;
  }

	/**
	 * Counts the profiles on a background thread and deletes the given one only when at least two
	 * exist, so the last profile is never removed. The callback gets true whenever the delete was
	 * issued, even if no row had that id.
	 */
	public void deleteCarProfileIfNotLast(final long carProfileId, final DeleteCallback callback) {
		AsyncTask<Long, Object, Boolean> counter = new AsyncTask<Long, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(Long... params) {
				SQLiteDatabase db = getReadableDatabase();
				Cursor result = db.rawQuery("SELECT id FROM carprofiles", null);
				// The row count of a plain id query gives the number of profiles.
				int count = result.getCount();
				result.close();
				if (count >= 2) {
					deleteCarProfileById(carProfileId);
					return true;
				} else {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean deleted) {
				if (callback != null) {
					callback.onDeleteChecked(carProfileId, deleted);
				}
			}
		};
		counter.execute();
	}

  public void saveSearch(final SearchHistoryEntry result) {
    // Searches without a location are dropped without any feedback.
    if (result == null) return;
    if (result.getLocation() == null) return;
    AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
      @Override
      protected Object doInBackground(Object... params) {
        String searchString = result.getName();
        int count = result.getCount();
        double lat = result.getLocation().getLatitude();
        double lon = result.getLocation().getLongitude();
        String[] cols = new String[]{"id", "searchstring"};
        SQLiteDatabase db = getReadableDatabase();
        // Looks up existing rows with the same search string. Each match has its count bumped
        // through incrementSearchCount, which queues its own AsyncTask rather than updating
        // inline. The stored coordinates of matched rows are kept.
        Cursor cursor = db.query(
          "searchhistory", cols, "searchstring = ?",
          new String[]{searchString}, null, null, "count DESC");
        boolean found = false;
        while (cursor.moveToNext()) {
          long id = cursor.getLong(0);
          incrementSearchCount(id);
          found = true;
        }
        cursor.close();
        // When no row matched, a new row is inserted with the entry's own count and the current
        // time in milliseconds.
        if (!found) {
          ContentValues cv = new ContentValues();
          cv.put("searchstring", searchString);
          cv.put("lat", lat);
          cv.put("lon", lon);
          cv.put("count", count);
          cv.put("last_search", System.currentTimeMillis());
          db = getWritableDatabase();
          db.insert("searchhistory", "searchstring", cv);
        }
        return null;
      }
    };
    task.execute();
  }

  /**
   * Loads one profile by id in the background. The callback receives null when no row has that id.
   */
  public void loadCarProfile(final CarProfileCallback callback, final long id) {
    AsyncTask<Object, Object, MapStation> task = new AsyncTask<Object, Object, MapStation>() {
      @Override
      protected MapStation doInBackground(Object... args) {
        String[] cols = new String[]{
          "id",
          "name",
          "fueltype",
          "fuelconsumption",
          "tankvolume",
          "current_tankvolume",
          "image"
        };
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("carprofiles", cols, "id = ?", new String[]{String.valueOf(id)},
          null, null, "name DESC");
        // The cursor is closed on both the found and the not-found path.
        if (cursor.moveToNext()) {
          MapStation station = new MapStation(cursor.getLong(0));
          station.setName(cursor.getString(1));
          station.setFuelType(cursor.getInt(2));
          station.setFuelConsumption(cursor.getDouble(3));
          station.setTankVolume(cursor.getDouble(4));
          station.setCurrentTankVolume(cursor.getDouble(5));
          byte[] imgBytes = cursor.getBlob(6);
          if (imgBytes != null && imgBytes.length > 0) {
            Bitmap bm = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
            station.setIcon(bm);
          }
          cursor.close();
          return station;
        }
        cursor.close();
        return null;
      }

      @Override
      protected void onPostExecute(MapStation station) {
        if (callback != null) {
          callback.onCarProfileLoaded(station);
        }
      }
    };
    task.execute();
  }

  /**
   * Inserts each station as its own row, without a surrounding transaction, and changes the passed
   * objects in place. Each station gets its new row id, or -1 on failure, and a non-positive
   * current volume is replaced by the tank volume. For example, tankVolume 60 with current 0
   * stores 60.
   */
  public void insertCarProfiles(final CarProfileInsertCallback callback, MapStation ... station) {
    AsyncTask<MapStation, Object, MapStationList> task = new AsyncTask<MapStation, Object, MapStationList>() {
      @Override
      protected MapStationList doInBackground(MapStation[] stations) {
        MapStationList inserted = new MapStationList();
        for (MapStation station : stations) {
          ContentValues vals = new ContentValues();
          vals.put("name", station.getName());
          vals.put("fueltype", station.getFuelType());
          vals.put("fuelconsumption", station.getFuelConsumption());
          vals.put("tankvolume", station.getTankVolume());
          if (station.getCurrentTankVolume() <= 0) {
            station.setCurrentTankVolume(station.getTankVolume());
          }
          vals.put("current_tankvolume", station.getCurrentTankVolume());
          ByteArrayOutputStream icon = new ByteArrayOutputStream();
          if (station.getIcon() != null) {
            station.getIcon().compress(Bitmap.CompressFormat.PNG, 0, icon);
            vals.put("image", icon.toByteArray());
          }
          long insertId = getWritableDatabase().insert("carprofiles", "name", vals);
          // The list holds the same object, so the id set on the next line is visible to the
          // callback.
          inserted.add(station);
          station.setId(insertId);
        }
        return inserted;
      }

      @Override
      protected void onPostExecute(MapStationList mapStationList) {
        if (callback != null) {
          callback.onCarProfilesInserted(mapStationList);
        }
      }
    };
    task.execute(station);
  }

  /**
   * Updates rows matched by each station's id; stations with no matching row are still returned.
   * The current volume is written as given, with no fill-up default.
   */
  public void updateCarProfiles(final CarProfileUpdateCallback callback, MapStation ... station) {
    AsyncTask<MapStation, Object, MapStationList> task = new AsyncTask<MapStation, Object, MapStationList>() {
      @Override
      protected MapStationList doInBackground(MapStation[] stations) {
        MapStationList updated = new MapStationList();
        for (MapStation station : stations) {
          ContentValues vals = new ContentValues();
          vals.put("name", station.getName());
          vals.put("fueltype", station.getFuelType());
          vals.put("fuelconsumption", station.getFuelConsumption());
          vals.put("tankvolume", station.getTankVolume());
          vals.put("current_tankvolume", station.getCurrentTankVolume());
          // With a null icon the image column is left out of the update, so an existing stored
          // image is kept.
          if (station.getIcon() != null) {
            ByteArrayOutputStream icon = new ByteArrayOutputStream();
            station.getIcon().compress(Bitmap.CompressFormat.PNG, 0, icon);
            vals.put("image", icon.toByteArray());
          }
          getWritableDatabase().update(
            "carprofiles", vals, "id = ?",
            new String[]{String.valueOf(station.getId())});
          updated.add(station);
        }
        return updated;
      }

      @Override
      protected void onPostExecute(MapStationList mapStationList) {
        if (callback != null) {
          callback.onCarProfilesUpdated(mapStationList);
        }
      }
    };
    task.execute(station);
  }

  /**
   * Load all car profiles
   *
   * @param callback callback which is executed when the operation finished
   */
  public void loadCarProfiles(final CarProfileListCallback callback) {
    AsyncTask<Object, Object, MapStationList> task = new AsyncTask<Object, Object, MapStationList>() {
      @Override
      protected void onPostExecute(MapStationList result) {
        if (callback != null) {
          callback.onCarProfilesLoaded(result);
        }
      }

      @Override
      protected MapStationList doInBackground(Object... args) {
        MapStationList list = new MapStationList();
        String[] cols = new String[]{
          "id",
          "name",
          "fueltype",
          "fuelconsumption",
          "tankvolume",
          "current_tankvolume",
          "image"
        };
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("carprofiles", cols, null, null, null, null, "name ASC");
        while (cursor.moveToNext()) {
          MapStation station = new MapStation(cursor.getLong(0));
          station.setName(cursor.getString(1));
          station.setFuelType(cursor.getInt(2));
          station.setFuelConsumption(cursor.getDouble(3));
          station.setTankVolume(cursor.getDouble(4));
          station.setCurrentTankVolume(cursor.getDouble(5));
          byte[] imgBytes = cursor.getBlob(6);
          if (imgBytes != null && imgBytes.length > 0) {
            Bitmap bm = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
            station.setIcon(bm);
          }
          list.add(station);
        }
        cursor.close();
        return list;
      }
    };
    task.execute();
  }

  /**
   * Entries come back sorted by count first and then by most recent search. For example, two
   * entries with count 3 appear with the newer one first.
   */
  public void loadSearchHistory(final SearchHistoryCallback cb) {
    AsyncTask<Object, Object, ArrayList<SearchHistoryEntry>> task = new AsyncTask<Object, Object, ArrayList<SearchHistoryEntry>>() {
      @Override
      protected void onPostExecute(ArrayList<SearchHistoryEntry> history) {
        if (cb != null) {
          cb.onSearchHistoryLoaded(history);
        }
      }

      @Override
      protected ArrayList<SearchHistoryEntry> doInBackground(Object... params) {
        String[] cols = new String[]{"id", "searchstring", "lat", "lon", "count", "last_search"};
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(
          "searchhistory", cols, null,
          null, null, null, "count DESC, last_search DESC");
        ArrayList<SearchHistoryEntry> history = new ArrayList<>();
        while (cursor.moveToNext()) {
          GeoLocation loc = new GeoLocation(cursor.getDouble(2), cursor.getDouble(3));
          SearchHistoryEntry res = new SearchHistoryEntry(cursor.getLong(0), cursor.getString(1), loc, cursor.getInt(4));
          res.setLastSearch(cursor.getLong(5));
          history.add(res);
        }
        cursor.close();
        return history;
      }
    };
    task.execute();
  }

  /**
   * Removes every row with that brand name, synchronously on the calling thread.
   */
  public void deleteBrandInfo(String brandName) {
    SQLiteDatabase db = getWritableDatabase();
    db.delete("brandinfos", "brand_name=?", new String[]{brandName});
  }

  /**
   * Runs queryBrandInfos on a background thread and delivers the result to the callback on the UI
   * thread.
   */
  public void loadBrandInfos(final boolean bitmap, final BrandInfosCallback callback) {
    AsyncTask<Object, Object, BrandList> task =  new AsyncTask<Object, Object, BrandList>() {
      @Override
      protected BrandList doInBackground(Object... params) {
        return queryBrandInfos(bitmap);
      }

      @Override
      protected void onPostExecute(BrandList brands) {
        super.onPostExecute(brands);
        if (callback != null) {
          callback.onBrandInfosLoaded(brands);
        }
      }
    };
    task.execute();
  }

  /**
   * Adds one to the count and sets last_search to now, in the background. The id and timestamp are
   * numbers concatenated into the SQL text.
   */
  public void incrementSearchCount(final long id) {
    AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
      @Override
      protected Object doInBackground(Object... params) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("UPDATE searchhistory SET count = count + 1, last_search = " +
          System.currentTimeMillis() + " WHERE id = " + id);
        return null;
      }
    };
    task.execute();
  }

  /**
   * Unlike insertBrandInfo there is no logo check, so getLogo must not return null here. The row
   * is chosen by getId, so the Brand must carry the id read back by queryBrandInfos.
   */
  public void updateBrandInfo(Brand info) {
    ContentValues vals = new ContentValues();
    vals.put("brand_name", info.getName());
    vals.put("time", info.getStartTime());
    ByteArrayOutputStream icon = new ByteArrayOutputStream();
    info.getLogo().compress(Bitmap.CompressFormat.PNG, 0, icon);
    vals.put("image", icon.toByteArray());
    SQLiteDatabase db = getWritableDatabase();
    db.update("brandinfos", vals, "id=?", new String[]{String.valueOf(info.getId())});
  }

  /**
   * Deletes in the background and reports nothing back to the caller.
   */
  public void deleteSearchHistoryEntry(final long id) {
    AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
      @Override
      protected Object doInBackground(Object... params) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM searchhistory WHERE id = " + id);
        return null;
      }
    };
    task.execute();
  }

  /**
   * Receives the requested profile id together with whether the delete was issued.
   */
  public static interface DeleteCallback {
		public void onDeleteChecked(long profileId, boolean deleted);
	}

  public static interface CarProfileCallback{
		public void onCarProfileLoaded(MapStation carProfile);
	}

  public static interface CarProfileInsertCallback {
    public void onCarProfilesInserted(MapStationList profiles);
  }

  public static interface CarProfileUpdateCallback {
      public void onCarProfilesUpdated(MapStationList profiles);
  }

  public static interface CarProfileListCallback {
		public void onCarProfilesLoaded(MapStationList profiles);
	}

  public static interface SearchHistoryCallback {
    public void onSearchHistoryLoaded(ArrayList<SearchHistoryEntry> history);
  }

  /**
   * Called when brand information has been loaded from the database
   */
  public interface BrandInfosCallback {
    public void onBrandInfosLoaded(BrandList list);
  }
}
