/*
 * Shows the stations whose ids come in the launching intent, using PetrolStationListFragment for
 * the list. onCreate reads the ids and sets up the fragment. loadStations sends a
 * StationIdsRequest with those ids and the user's settings, and the reply arrives in onStations or
 * onError, which push stations or an error state into the fragment. Reloads come from a swipe,
 * from changed settings, or from location callbacks when isLocationOutdated returns true for
 * lastRefresh. The loaded list and the refresh time are kept across recreation.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import android.os.Bundle;
import android.view.Menu;

import androidx.core.app.NotificationManagerCompat;

import app.station.GeoLocation;
import app.station.Station;
import app.station.StationList;

import de.zenvebex.billigste_tankstellen_sparfuchs.common.NavigationDrawerActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.Request;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.StationIdsRequest;

import java.util.ArrayList;

public class PriceAlarmActivity extends NavigationDrawerActivity implements PetrolStationListFragment.OnRefreshRequestedListener, StationIdsRequest.StationIdsListener, PetrolStationActionListener {

    private PetrolStationListFragment listFragment;
    private StationList petrolStations;
    /**
     * Time in milliseconds when the last request was sent. It is passed to isLocationOutdated and
     * saved with the instance state.
     */
    private long lastRefresh;
    /**
     * Ids from the launching intent. loadStations iterates over them, so the field must not be
     * null there.
     */
    private ArrayList<Integer> stationIds;

    /**
     * Adds the location only when one is known, so the request can also be sent without it.
     * lastRefresh records when the request was sent, not when it was answered.
     */
    private void loadStations() {
        StationIdsRequest petrolStationsSearch = new StationIdsRequest(getApiClient());
        if (getCurrentLocation() != null) {
            petrolStationsSearch.setLocation(getCurrentLocation());
        }
        for (Integer stationId : stationIds) {
            petrolStationsSearch.addStationId(stationId);
        }
        petrolStationsSearch.setLiter(getLiter());
        petrolStationsSearch.setFuelType(getFuelType());
        petrolStationsSearch.setSortMode(getSortMode());
        petrolStationsSearch.setConsumption(getConsumption());
        petrolStationsSearch.setHourlyWage(getHourlyWage());

        petrolStationsSearch.setListener(this);
        petrolStationsSearch.execute();
        lastRefresh = System.currentTimeMillis();

        // The fragment's indicator is cleared by onStations on success, or by showError through
        // setErrorState.
        listFragment.setRefreshing(true);
    }

    @Override
    public void onSettingsChanged() {
        super.onSettingsChanged();
        listFragment.setFuelType(getFuelType());
        loadStations();
    }

    @Override
    public void refreshPremiumState() {
        super.refreshPremiumState();
        if (listFragment != null) {
            listFragment.setAdEnabled(getBillingManager().shouldShowAds());
        }
    }

    @Override
    protected ArrayList<com.google.android.gms.common.api.Api<? extends com.google.android.gms.common.api.Api.ApiOptions.NotRequiredOptions>> getApiList() {
        ArrayList apis = new ArrayList<>();
        apis.add(com.google.android.gms.location.LocationServices.API);
        return apis;
    }

    @Override
    public void onLocationUnavailable() {
        // Passes no locations, unlike onLocationUpdated, which gets both.
        if (isLocationOutdated(null, null, lastRefresh)) {
            loadStations();
        }
    }

    @Override
    public int getNavigationItemId() {
        return 0;
    }

    @Override
    public void setErrorState(int errorState, int errorCode) {
        super.setErrorState(errorState, errorCode);
        if (listFragment != null) {
            listFragment.showError(errorState, errorCode);
        }
    }

    @Override
    public void onLocationUpdated(GeoLocation previousLocation, GeoLocation currentLocation) {
        if (isLocationOutdated(previousLocation, currentLocation, lastRefresh)) {
            loadStations();
        }
    }

    /**
     * The fragment has already stored the favorite before calling here, so nothing more is done.
     */
    @Override
    public void onFavoriteClicked(Station station) {

    }

    @Override
    public void onStations(StationIdsRequest petrolStationSearch, StationList petrolStations) {
        if (listFragment != null) {
            this.petrolStations = petrolStations;
            listFragment.setStations(petrolStations);
            listFragment.setRefreshing(false);
            setErrorState(0, 0);
            trackResultCount(petrolStations.size());
            trackTiming("list", petrolStationSearch.getDuration());
        }
    }

    @Override
    public void onError(Request task, int errorCode) {
        // Maps the request's error code to the error state shown in the list
        int errorState;
        // For example, code 500 gives state 3 and code 1 gives 2, and any code not listed gives 5.
        switch (errorCode) {
            case 1: errorState = 2; break;
            case 1100: errorState = 3; break;
            case 500: errorState = 3; break;
            case 2: errorState = 3; break;
            default: errorState = 5; break;
        }

        setErrorState(errorState, errorCode);
    }

    @Override
    public void onShareClicked(Station station) {

    }

    @Override
    public void onNavigateClicked(Station station) {

    }

    @Override
    public void onRefreshRequested() {
        loadStations();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby);
        super.initToolbar(savedInstanceState);

        // Cancels the posted notification with id 1. The settings' notification queue is cleared
        // below as well.
        NotificationManagerCompat.from(this).cancel(1);

        if (savedInstanceState != null) {
            petrolStations = StationList.fromList((ArrayList<Station>) savedInstanceState.getSerializable("petrol_station_list"));
            lastRefresh = savedInstanceState.getLong("last_refresh");
        }

        stationIds = getIntent().getIntegerArrayListExtra("station_ids");
        if (stationIds == null) {
            finish();
        }

        getSettings().clearNotificationQueue();

        listFragment = (PetrolStationListFragment) getSupportFragmentManager().findFragmentById(R.id.petrolStationsNearbyListFragment);
        listFragment.setOnRefreshRequestedListener(this);
        listFragment.setRefreshing(true);
        listFragment.setFuelType(getFuelType());
        // Must come before setStations below, which reads favorites from the preferences.
        listFragment.setFavoriteStore(getSettings());
        listFragment.setAdEnabled(getBillingManager().shouldShowAds());
        listFragment.setActionListener(this);
        if (petrolStations != null) {
            listFragment.setStations(petrolStations);
        }
        if (getCurrentLocation() != null) {
            listFragment.setLocation(getCurrentLocation());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nearby, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the last loaded list and the request time under the keys onCreate reads back.
        savedInstanceState.putSerializable("petrol_station_list", petrolStations);
        savedInstanceState.putLong("last_refresh", lastRefresh);
    }

}
