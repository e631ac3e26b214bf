/*
 * Shows the details of one fuel station: a title, a small map that does not react to touch, and a
 * list from DetailsAdapter with prices, price history, car profiles and an optional campaign row.
 * The station comes from the static sharedStation set by the caller. When the activity is opened
 * through a VIEW link, it comes instead from a StationIdsRequest for the numeric id in the link's
 * first path segment, sent once a location fix or its absence is reported. Once a station is
 * known, loadPriceHistory fills the 2, 7 and 30 day histories and showStation pushes the station
 * into the map and the adapter. MapView lifecycle calls are forwarded from the activity's own
 * callbacks and are guarded by null checks, because the map is inflated late in onCreate.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.prileza.PriceHistory;
import app.prileza.FuelPrice;
import app.station.GeoLocation;
import app.station.MapStationList;
import app.station.Route;
import app.station.Station;
import app.station.StationList;

import de.zenvebex.billigste_tankstellen_sparfuchs.billing.AdViewHelper;
import de.zenvebex.billigste_tankstellen_sparfuchs.campaigns.TankTalerActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.common.LocationActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.LocalDatabaseHelper;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.ApiClient;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.HistoryRequest;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.Request;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.StationIdsRequest;
import de.zenvebex.billigste_tankstellen_sparfuchs.views.MapView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsActivity extends LocationActivity implements HistoryRequest.HistoryListener, StationIdsRequest.StationIdsListener, LocalDatabaseHelper.CarProfileListCallback, View.OnClickListener {
    /**
     * Handoff slot that readIntent reads for every start that is not a VIEW link, so the caller
     * must set it before starting this activity.
     */
    public static Station sharedStation;
    private DetailsAdapter adapter;
    private Station station;
    private ApiClient requestQueue;
    private SharedPreferences preferences;
    /**
     * Fuel type taken from the "fuel_price" preference (default 1) after
     * FuelPrice.normalizeFuelType, and passed to the adapter in showStation.
     */
    private int fuelType;
    private CollapsingToolbarLayout collapsingToolbar;
    private FloatingActionButton navigationButton;
    private MenuItem favoriteMenuItem;
    /**
     * Used only for link starts: the id parsed from the link is resent by loadStation on each
     * qualifying location callback.
     */
    private int stationId;
    private boolean openedFromLink;
    /**
     * Time of the last link lookup, passed to isLocationOutdated so a location update only
     * triggers a new lookup when that check allows it.
     */
    private long lastRequestTime;
    private AdView adView;
    private LinearLayout adContainer;
    private FrameLayout mapContainer;
    private boolean isFavorite;
    /**
     * Set to true by onResume and never reset in this class; onCreate reads it to decide whether
     * to forward onResume to a freshly created map.
     */
    private boolean resumed;
    private MapView mapView;
    private RecyclerView recyclerView;

    @Override
    protected ArrayList<com.google.android.gms.common.api.Api<? extends com.google.android.gms.common.api.Api.ApiOptions.NotRequiredOptions>> getApiList() {
        ArrayList<com.google.android.gms.common.api.Api<? extends com.google.android.gms.common.api.Api.ApiOptions.NotRequiredOptions>> apis = new ArrayList<>();
        apis.add(com.google.android.gms.location.LocationServices.API);
        return apis;
    }

    /**
     * Does nothing until both station and mapView exist, so it must be called again after the map
     * is inflated and after a linked station arrives.
     */
    private void showStation() {
        if (station != null && mapView != null) {
            collapsingToolbar.setTitle(station.getName());
            mapView.setRoute((Route) station.getRoute());
            mapView.setSingleStation(station);
            // The map is centred on the station only when there is no route or the route has no
            // points; otherwise it is left as setRoute and setSingleStation placed it.
            if (station.getRoute() == null || station.getRoute().getPoints() == null || station.getRoute().getPoints().size() == 0)
                mapView.centerOnSingleStation(true);
            adapter.setStation(station);
            adapter.setFuelType(fuelType);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLocationUpdated(GeoLocation oldLocation, GeoLocation newLocation) {
        // Link starts only: the lookup is resent when the check reports the old location as
        // outdated, and the timestamp is taken after sending.
        if (openedFromLink && isLocationOutdated(oldLocation, newLocation, lastRequestTime)) {
            loadStation(newLocation, stationId);
            lastRequestTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onLocationUnavailable() {
        // A link still resolves without a location: loadStation is sent with a null location.
        if (openedFromLink)
            loadStation(null, stationId);
    }

    @Override
    public void refreshPremiumState() {
        // A change in premium state can show or hide the ad and switch the adapter's highlight.
        super.refreshPremiumState();
        updateAdVisibility(getBillingManager().shouldShowAds());
        adapter.setHighlighted(getBillingManager().hasPremiumAccess());
    }

    private void updateFavoriteIcon() {
        // Needs both the station and the menu item, which can arrive in either order, so it is
        // called from readIntent, onStations, onCreateOptionsMenu and the favorite toggle.
        if (station != null && favoriteMenuItem != null)
            favoriteMenuItem.setIcon(isFavorite ? R.drawable.ic_star_white_24dp : R.drawable.ic_star_border_white_24dp);
    }

    public void openComplaint() {
        // Hands the current station to ComplainActivity through its static field, the same way
        // sharedStation is passed here; the station may still be null on a link start.
        ComplainActivity.pendingStation = station;
        Intent intent = new Intent(this, ComplainActivity.class);
        startActivity(intent);
    }

    public void onCampaignSelected(Campaign campaign) {
        // Only campaign id 1000, the TankTaler row added in initViews, opens an activity; any
        // other id is ignored.
        if (campaign.getId() == 1000) {
            Intent campaignIntent = new Intent(this, TankTalerActivity.class);
            startActivity(campaignIntent);
        }
    }

    private void loadPriceHistory() {
        // Premium users with a known station get three real requests through ApiClient; each
        // answer arrives through onHistory or onError.
        if (station != null && getBillingManager().hasPremiumAccess()) {
            HistoryRequest twoDayRequest = new HistoryRequest(requestQueue);
            twoDayRequest.setDays(2);
            twoDayRequest.setId(station.getId());

            // 172800000 ms is 48 × 3,600,000 ms, so this window is the last 48 hours ending now,
            // and it is the only request marked exact.
            twoDayRequest.setStartTime(System.currentTimeMillis() - 172800000);
            twoDayRequest.setEndTime(System.currentTimeMillis());
            twoDayRequest.setExact(true);

            twoDayRequest.setListener(this);
            twoDayRequest.execute();

            // The week and month windows both end at today's local midnight, so the current
            // partial day is left out of them.
            GregorianCalendar endTime = new GregorianCalendar();
            endTime.set(Calendar.HOUR_OF_DAY, 0);
            endTime.set(Calendar.MINUTE, 0);
            endTime.set(Calendar.SECOND, 0);
            endTime.set(Calendar.MILLISECOND, 0);
            long endTimeMillis = endTime.getTimeInMillis();
            // The calendar is changed in place: after this step it holds midnight seven days
            // before today.
            endTime.add(Calendar.DATE, -7);
            long startTimeMillis = endTime.getTimeInMillis();

            HistoryRequest weekRequest = new HistoryRequest(requestQueue);
            weekRequest.setDays(7);
            weekRequest.setId(station.getId());

            weekRequest.setStartTime(startTimeMillis);
            weekRequest.setEndTime(endTimeMillis);
            weekRequest.setExact(false);

            weekRequest.setListener(this);
            weekRequest.execute();

            // Adding -23 days to a calendar already moved back 7 days gives midnight 30 days
            // before today, which matches setDays(30).
            endTime.add(Calendar.DATE, -23);
            long monthStart = endTime.getTimeInMillis();

            HistoryRequest monthRequest = new HistoryRequest(requestQueue);
            monthRequest.setDays(30);
            monthRequest.setId(station.getId());

            monthRequest.setStartTime(monthStart);
            monthRequest.setEndTime(endTimeMillis);
            monthRequest.setExact(false);

            monthRequest.setListener(this);
            monthRequest.execute();
        } else {
            // Without premium access, or before a station is known, the bundled sample JSON
            // strings are fed straight into each request's onSuccess instead of calling execute. A
            // JSON parse failure prints the stack trace and skips the remaining samples in this
            // block.
            try {
                HistoryRequest twoDayRequest = new HistoryRequest(requestQueue);
                twoDayRequest.setDays(2);
                twoDayRequest.setListener(this);
                JSONObject sampleJsonObject = new JSONObject(getString(R.string.price_history_default_48h));
                twoDayRequest.onSuccess(sampleJsonObject);

                HistoryRequest weekRequest = new HistoryRequest(requestQueue);
                weekRequest.setDays(7);
                weekRequest.setListener(this);
                sampleJsonObject = new JSONObject(getString(R.string.price_history_default_7d));
                weekRequest.onSuccess(sampleJsonObject);

                HistoryRequest monthRequest = new HistoryRequest(requestQueue);
                monthRequest.setDays(30);
                monthRequest.setListener(this);
                sampleJsonObject = new JSONObject(getString(R.string.price_history_default_30d));
                monthRequest.onSuccess(sampleJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHistory(HistoryRequest request, PriceHistory history) {
        // Tags the history with its day count (2, 7 or 30), the same value the error path uses for
        // its empty history.
        history.setPayload(request.getDays());
        adapter.addPriceHistory(history);
        // Timing key is built from the day count, for example "history-7".
        trackTiming("history-" + request.getDays(), request.getDuration());
    }

    @Override
    public void onError(Request request, int code) {
        // A failed history leaves an empty history, so its chart shows "no data"; a failed station
        // lookup closes the screen.
        if (request instanceof HistoryRequest) {
            PriceHistory empty = new PriceHistory();
            empty.setPayload(((HistoryRequest) request).getDays());
            adapter.addPriceHistory(empty);
        } else {
            finish();
            // Error code 1 gets the no-internet message and any other code gets the server error
            // message; the toast is shown after finish has been called.
            Toast.makeText(this, code == 1 ? R.string.error_no_internet : R.string.error_server_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * For a VIEW intent with the path "/123", stationId becomes 123 and station stays null until
     * onStations. A path with no segments or a non-numeric first segment closes the screen.
     */
    private void readIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();

        if (Intent.ACTION_VIEW.equals(action)) {
            Uri data = intent.getData();
            List<String> path = data.getPathSegments();
            if (path.size() == 0) {
                finish();
                return;
            }
            openedFromLink = true;
            try {
                stationId = Integer.parseInt(path.get(0));
            } catch (NumberFormatException nfe) {
                // A link without a numeric id names no station either, so the screen closes.
                nfe.printStackTrace();
                finish();
                return;
            }
        } else {
            station = sharedStation;
            // Without a handed-over station, as after the process was restarted, there is nothing to show.
            if (station == null) {
                finish();
                return;
            }
            updateFavoriteIcon();
            // Favorite state is read from the settings store for the handed-over station.
            isFavorite = getSettings().isFavorite(station);
            openedFromLink = false;
        }
    }

    private void loadFuelPreference() {
        if (preferences == null)
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The preferences object is created once and reused on later calls.
        fuelType = FuelPrice.normalizeFuelType(preferences.getInt("fuel_price", 1));
    }

    /**
     * Sends a single-id lookup whose reply comes back through onStations, or through onError,
     * which then closes the screen.
     */
    private void loadStation(GeoLocation location, int stationId) {
        StationIdsRequest stationIdsRequest = new StationIdsRequest(getApiClient());
        stationIdsRequest.setListener(this);
        stationIdsRequest.addStationId(stationId);
        stationIdsRequest.setLocation(location);
        stationIdsRequest.execute();
    }

    @Override
    public void onStations(StationIdsRequest request, StationList stations) {
        if (stations.size() > 0) {
            // Only the first result is used; price history is requested before showStation pushes
            // the station to the views.
            station = (Station) stations.get(0);
            isFavorite = getSettings().isFavorite(station);
            updateFavoriteIcon();
            loadPriceHistory();
            showStation();
        } else {
            finish();
            Toast.makeText(this, R.string.petrolStationNotFound, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCarProfilesLoaded(MapStationList carProfiles) {
        // Car profiles loaded from the local database in onCreate go straight to the adapter.
        adapter.setCarProfiles(carProfiles);
    }

    /**
     * The ad view is created once, on the first call that asks for ads, and given full width
     * before it is added to adContainer. Hiding it only sets it to GONE and does not remove it.
     */
    private void updateAdVisibility(boolean show) {
        if (adView == null && show) {
            adView = AdViewHelper.createAdView(this, adContainer);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            adView.setLayoutParams(params);
            adContainer.addView(adView);
        } else if (!show) {
            if (adView != null)
                adView.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter is created and configured here, before readIntent or loadPriceHistory run,
     * because history callbacks add directly to it.
     */
    private void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.detailsActivityToolbar);
        setSupportActionBar(toolbar);

        collapsingToolbar = findViewById(R.id.collapsingToolbarLayout);

        recyclerView = (RecyclerView) findViewById(R.id.detailsActivityRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DetailsAdapter(this);
        adapter.setHighlighted(getBillingManager().hasPremiumAccess());
        // The TankTaler campaign row is only added when the campaign is active in the settings
        // and ads are shown.
        if (getSettings().getActiveAppCampaigns().contains(1000) && getBillingManager().shouldShowAds()) {
            adapter.setCampaign(new Campaign(1000, getString(R.string.campaignTankTaler), R.drawable.ic_tanktaler_black, true));
        }
        recyclerView.setAdapter(adapter);

        mapContainer = findViewById(R.id.mapsContainer);
        adContainer = findViewById(R.id.containerLayout);
        navigationButton = findViewById(R.id.actionStartNavigation);
        // The floating button is the only view routed to onClick.
        navigationButton.setOnClickListener(this);

        // The initial ad state follows the billing manager, just as refreshPremiumState updates it
        // later.
        updateAdVisibility(getBillingManager().shouldShowAds());
    }

    @Override
    public void onClick(View v) {
        // Navigation starts only once a station is known, which on link starts happens after
        // onStations.
        if (v == navigationButton) {
            if (station != null) {
                startActivity(station.createNavigationIntent());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: views and the adapter come first, then the intent picks the station, then
        // history and display. The map is inflated last, so the first showStation call does
        // nothing on the map and the second call fills it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        requestQueue = new ApiClient(this);
        loadFuelPreference();
        initViews(savedInstanceState);
        readIntent();
        loadPriceHistory();
        showStation();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDatabaseHelper().loadCarProfiles(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        // With attachToRoot set to true, inflate returns mapContainer itself, so the map view is
        // looked up inside that container.
        View mapLayout = inflater.inflate(R.layout.map_layout, mapContainer, true);
        mapView = mapLayout.findViewById(R.id.mapView);
        // The map is a static preview: touch, compass and the my-location button are all turned
        // off.
        mapView.setTouchEnabled(false);
        mapView.onCreate(savedInstanceState);
        mapView.setCompassEnabled(false);
        mapView.setMyLocationButtonEnabled(false);
        // mapView now exists, so this call puts the station, route and title on screen.
        showStation();
        if (resumed) {
            mapView.onResume();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.details, menu);
        // The menu item is looked up here and the icon set at once, in case the station and
        // favorite flag were already known.
        favoriteMenuItem = menu.findItem(R.id.toggleFavorite);
        updateFavoriteIcon();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // The map callbacks below are guarded by null checks, because they can run before onCreate
        // has inflated the map.
        super.onDestroy();
        if (mapView != null)
            mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.toggleFavorite:
                // The local flag always flips, but the setting is written only when a station is
                // known.
                isFavorite = !isFavorite;
                if (station != null)
                    getSettings().setFavorite(station, isFavorite);
                updateFavoriteIcon();
                return true;
            case R.id.share:
                if (station != null) {
                    startActivity(station.createShareIntent(this));
                    // The share action is tracked only when a share intent was actually started.
                    trackAction("share");
                }
                return true;
            // The home button simply finishes this activity.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The map writes its state into the same bundle before the base class saves its own state.
        if (mapView != null)
            mapView.onSaveInstanceState(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }
}
