/*
 * Runs in the background to keep the local table of fuel-station brand logos in step with a remote
 * JSON list. onHandleIntent decides whether a sync is due and fetchBrandList loads the list. Each
 * remote entry is matched to a local brand by the hash of its name: newer entries get a fresh logo
 * through downloadBitmap, unknown ones are inserted, and local brands missing from the list are
 * deleted. The time of the last run is kept in PreferenceStore between runs.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.background;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.util.Log;

import app.station.Brand;
import app.station.BrandList;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.LocalDatabaseHelper;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.PreferenceStore;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.ApiClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandImageDownloaderIntentService extends IntentService {
	public BrandImageDownloaderIntentService() {
		super("brand_downloader");
	}

	/**
	 * Returns null when the connection fails; BitmapFactory also yields null for data it cannot
	 * decode, so callers treat null as a failed download. The stream is closed by
	 * try-with-resources.
	 */
	private Bitmap downloadBitmap(String link) {
		try (InputStream stream = new ApiClient(this).openConnection(link).getInputStream()) {
			return BitmapFactory.decodeStream(stream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the whole response into one string, joining lines without separators, which JSON
	 * parsing tolerates. Any I/O or parse error yields null, and the caller then skips the whole
	 * sync.
	 */
	private JSONArray fetchBrandList() {
		try {
			URLConnection connection = new ApiClient(this).openConnection(getString(R.string.api_base_url) + "brands/list.json");

			connection.setRequestProperty("User-Agent", ApiClient.buildUserAgent(this));
			connection.setConnectTimeout(10000);

			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line;
			StringBuilder builder = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			reader.close();

			String jsonString = builder.toString();
			return new JSONArray(jsonString);
		} catch (JSONException | IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ConnectivityManager mgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		boolean connected = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();

		PreferenceStore store = new PreferenceStore(this);
		long lastUpdate = store.getLastBrandImageDownloaded();
		Log.i("brand_downloader", "triggered");
		// at most every three hours on wifi, or whenever nothing was ever downloaded
		if (connected && lastUpdate < System.currentTimeMillis() - (1000 * 60 * 60 * 3) || lastUpdate == 0) {
			// The timestamp is stored before anything is fetched, so even a failed or partial run
			// counts, and the next attempt waits for the interval.
			store.setLastBrandImageDownloaded(System.currentTimeMillis());
            Log.i("brand_downloader", "download");
            LocalDatabaseHelper helper = new LocalDatabaseHelper(this);

			JSONArray list = fetchBrandList();

			if (list != null) {
				BrandList localList = helper.queryBrandInfos(false);
				// ids of local brands not (yet) found in the remote list; leftovers get deleted
				ArrayList<Integer> unseenIds = new ArrayList<>();
				for (int i = 0; i < localList.size(); i++) {
					unseenIds.add(localList.getIdAt(i));
				}
				try {
					for (int i = 0; i < list.length(); i++) {
						JSONObject current = list.getJSONObject(i);
						// Local brands are looked up by the hash code of their name, so a remote
						// entry matches only a local brand with exactly the same name.
						Brand local = localList.get(current.getString("name").hashCode());
						if (local != null) {
							int n = -1;
							boolean seen = false;
							for (Integer id : unseenIds) {
								n++;
								if (id == local.getName().hashCode()) {
									seen = true;
									break;
								}
							}
							// Removes the matched id so that only brands absent from the remote
							// list remain. Example: local A, B, C and remote A, B leave only C's
							// id, and C is deleted below.
							if (seen) unseenIds.remove(n);

							// Re-downloads only when the remote time is later than the stored
							// start time, which is set from the device clock whenever a logo is
							// saved.
							if (current.getLong("time") > local.getStartTime()) {
								// update image
								Bitmap download = downloadBitmap(current.getString("image"));
								// A failed download keeps the stored logo and time, so the next run tries again.
								if (download != null) {
									local.setLogo(download);
									local.setStartTime(System.currentTimeMillis());
									Log.i("brand_downloader","updated brand detected: " + local.getName());
									helper.updateBrandInfo(local);
								}
							} else {
                                Log.i("brand_downloader","nothing changed in brand: " + local.getName());
                            }
						} else {
							// download image
							Bitmap download = downloadBitmap(current.getString("image"));
							Brand newBrand = new Brand();
							newBrand.setName(current.getString("name"));
							newBrand.setStartTime(System.currentTimeMillis());
							// Without a logo the new brand is not inserted, so it counts as new
							// again on the next run.
							if (download != null) {
								newBrand.setLogo(download);
                                Log.i("brand_downloader","new brand detected: " + newBrand.getName());
								newBrand.setId(helper.insertBrandInfo(newBrand));
							}
						}
					}


					System.out.println("Delete: " + unseenIds.size());
					// Reached only when every remote entry parsed; a JSONException partway through
					// the list jumps to the catch and skips all deletions.
					for (int id : unseenIds) {
						Brand brand = localList.get(id);
						helper.deleteBrandInfo(brand.getName());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
