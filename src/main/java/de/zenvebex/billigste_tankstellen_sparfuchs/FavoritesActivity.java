/*
 * Lists the user's favorite stations. loadFavorites reads the favorite ids from settings and sends
 * a single StationIdsRequest for all of them, with location, sort mode, fuel type, liters,
 * consumption, hourly wage and message source. onStations then hands the result to the
 * PetrolStationListFragment. Reloads come from pull-to-refresh, settings changes, a location the
 * check reports as outdated, or no location at all. Unfavoriting a row removes it immediately and
 * shows a Snackbar whose undo puts it back at the same index; the loaded list and the last refresh
 * time are saved in the instance state.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;


import com.google.android.material.snackbar.Snackbar;

import app.station.GeoLocation;
import app.station.Station;
import app.station.StationList;

import de.zenvebex.billigste_tankstellen_sparfuchs.common.NavigationDrawerActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.ApiClient;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.Request;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.StationIdsRequest;

import java.util.ArrayList;

public class FavoritesActivity extends NavigationDrawerActivity implements ApiClient.ResponseErrorListener, PetrolStationListFragment.OnRefreshRequestedListener, PetrolStationActionListener, StationIdsRequest.StationIdsListener {
    /**
     * Last list received from the server; onFavoriteClicked looks up indices in it, and
     * onSaveInstanceState saves it.
     */
    private StationList favorites;
    /**
     * Only the most recent removal is remembered, so a second removal before undo replaces the
     * first.
     */
    private Station removedStation;
    private int removedIndex;
    private View.OnClickListener undoListener;
    /**
     * Time the last request was sent, saved across recreation and passed to isLocationOutdated.
     */
    private long lastRefresh;
    private ArrayList<Integer> favoriteIds;
    private View contentView;
    private PetrolStationListFragment listFragment;

    @Override
    protected ArrayList<com.google.android.gms.common.api.Api<? extends com.google.android.gms.common.api.Api.ApiOptions.NotRequiredOptions>> getApiList() {
        ArrayList<com.google.android.gms.common.api.Api<? extends com.google.android.gms.common.api.Api.ApiOptions.NotRequiredOptions>> apis = new ArrayList<>();
        apis.add(com.google.android.gms.location.LocationServices.API);
        return apis;
    }

    @Override
    public void onRefreshRequested() {
        loadFavorites();
    }

    @Override
    public void onSettingsChanged() {
        super.onSettingsChanged();
        listFragment.setFuelType(getFuelType());
        loadFavorites();
    }

    @Override
    public void refreshPremiumState() {
        super.refreshPremiumState();
        listFragment.setAdEnabled(getBillingManager().shouldShowAds());
    }


    /**
     * Share and navigate clicks are accepted but do nothing on this screen.
     */
    @Override
    public void onShareClicked(Station station) {
    }

    @Override
    public void onNavigateClicked(Station station) {

    }

    @Override
    public void onFavoriteClicked(Station station) {
        // The fragment has already toggled the flag: a station that is a favorite again is kept.
        if (station.isFavorite())
            return;
        removedStation = station;
        // Index in the last loaded list. If the station is not found (-1), no row is removed but
        // the Snackbar is still shown.
        removedIndex = favorites.indexOf(station);
        if (removedIndex != -1)
            listFragment.removeStation(removedIndex);
        Snackbar snackbar = Snackbar.make(contentView, R.string.deletedFav, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.undo, undoListener);
        snackbar.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getNavigationItemId() {
        return R.id.navigationDrawerFavorites;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nearby, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Maps request error codes to the error types shown by the fragment: for example, 500 gives
     * type 3, 1 gives type 2 and 404 gives type 5. The original code is passed on alongside the
     * type.
     */
    @Override
    public void onError(Request request, int error) {
        int errorType;
        switch (error) {
            case 1100:
            case 500:
            case 2:
                errorType = 3;
                break;
            case 1:
                errorType = 2;
                break;
            default:
                errorType = 5;
                break;
        }
        setErrorState(errorType, error);
    }

    @Override
    public void setErrorState(int errorType, int errorCode) {
        // The fragment is updated only when it exists, since listFragment is assigned only in
        // onCreate.
        super.setErrorState(errorType, errorCode);
        if (listFragment != null) {
            listFragment.showError(errorType, errorCode);
        }
    }

    @Override
    public void onLocationUpdated(GeoLocation oldLocation, GeoLocation newLocation) {
        // Every location fix moves the fragment's location, but a reload happens only when the
        // check against lastRefresh reports the old location as outdated.
        if (listFragment != null)
            listFragment.setLocation(newLocation);
        if (isLocationOutdated(oldLocation, newLocation, lastRefresh))
            loadFavorites();
    }

    private void loadFavoriteIds() {
        favoriteIds = getSettings().getFavoriteIds();
    }

    private void loadFavorites() {
        // The ids are re-read from settings on every load, so favorites added or removed elsewhere
        // are picked up; with none, error type 4 is shown and no request is sent.
        loadFavoriteIds();
        if (favoriteIds != null && favoriteIds.size() != 0) {
            StationIdsRequest stationIdsRequest = new StationIdsRequest(getApiClient());
            // The location is attached only when one is known.
            if (getCurrentLocation() != null)
                stationIdsRequest.setLocation(getCurrentLocation());
            for (Integer id : favoriteIds)
                stationIdsRequest.addStationId(id);
            int sortMode = getSortMode();
            // Without a last location the sort mode is forced to 1, whatever getSortMode returns.
            if (getCurrentLocation() == null)
                sortMode = 1;
            stationIdsRequest.setSortMode(sortMode);
            stationIdsRequest.setFuelType(getFuelType());
            stationIdsRequest.setLiter(getLiter());
            stationIdsRequest.setConsumption(getConsumption());
            stationIdsRequest.setHourlyWage(getHourlyWage());
            stationIdsRequest.setMessageSource(getMessageSource());
            stationIdsRequest.setListener(this);
            stationIdsRequest.execute();
            // The timestamp marks when the request was sent, not when it was answered.
            lastRefresh = System.currentTimeMillis();
            listFragment.setRefreshing(true);
        } else {
            setErrorState(4, 0);
        }
    }

    @Override
    public void onBillingUpdate() {
        super.onBillingUpdate();
        if (listFragment != null)
            listFragment.updatePriceTrigger();
    }

    @Override
    public void onStations(StationIdsRequest request, StationList stations) {
        if (listFragment != null) {
            favorites = stations;
            listFragment.setStations(stations);
            listFragment.setRefreshing(false);
            setErrorState(0, 0);
            trackResultCount(stations.size());
            trackTiming("list", request.getDuration());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby);
        super.initToolbar(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState != null) {
                // Restores the list and refresh time saved in onSaveInstanceState under the same
                // keys.
                favorites = StationList.fromList((ArrayList) savedInstanceState.getSerializable("petrol_station_list"));
                lastRefresh = savedInstanceState.getLong("last_refresh");
            }
        }
        loadFavoriteIds();
        // The fragment comes from the layout and is configured before any stations are given to
        // it.
        listFragment = (PetrolStationListFragment) getSupportFragmentManager().findFragmentById(R.id.petrolStationsNearbyListFragment);
        listFragment.setPriceTriggerManager(getMessageSource());
        listFragment.setOnRefreshRequestedListener(this);
        listFragment.setFuelType(getFuelType());
        listFragment.setFavoriteStore(getSettings());
        listFragment.setAdEnabled(getBillingManager().shouldShowAds());
        listFragment.setActionListener(this);
        if (favorites != null)
            listFragment.setStations(favorites);
        if (getCurrentLocation() != null)
            listFragment.setLocation(getCurrentLocation());
        contentView = findViewById(R.id.activityNearbyContainer);
        // Undo marks the station as a favorite again, both on the object and in settings, and
        // reinserts it at the index it was removed from.
        undoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removedStation.setFavorite(true);
                getSettings().setFavorite(removedStation, true);
                listFragment.insertStation(removedIndex, removedStation);
            }
        };
    }

    @Override
    public void onLocationUnavailable() {
        // Without a location, favorites still load, sorted with sort mode 1.
        loadFavorites();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The key must match the one read in onCreate.
        savedInstanceState.putSerializable("petrol_station_list", favorites);
        savedInstanceState.putLong("last_refresh", lastRefresh);
    }
}
