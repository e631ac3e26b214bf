package de.zenvebex.billigste_tankstellen_sparfuchs;

import android.os.Bundle;
import android.view.Menu;

import androidx.core.app.NotificationManagerCompat;

import fuel.api.client.core.model.Coordinates;
import fuel.api.client.core.model.PetrolStation;
import fuel.api.client.core.model.PetrolStationList;

import de.zenvebex.billigste_tankstellen_sparfuchs.common.BaseDrawerActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.ApiRequest;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.StationsRequest;

import java.util.ArrayList;

/**
 * Shows the stations whose ids arrive in the "station_ids" extra. The station action callbacks
 * here are empty.
 */
public class PriceAlarmActivity extends BaseDrawerActivity implements PetrolStationListFragment.OnRefreshRequestedListener, StationsRequest.Listener, PetrolStationActionListener {

    private PetrolStationListFragment listFragment;
    private PetrolStationList petrolStations;
    private long lastRefresh;
    private ArrayList<Integer> stationIds;

    /**
     * Location is optional. Every id from the intent is sent, so stationIds must be non-null.
     * lastRefresh records when the request is sent, not when it answers.
     */
    private void loadStations() {
        StationsRequest petrolStationsSearch = new StationsRequest(getRequestQueue());
        if (getCurrentLocation() != null) {
            petrolStationsSearch.setLocation(getCurrentLocation());
        }
        for (Integer stationId : stationIds) {
            petrolStationsSearch.addStationId(stationId);
        }
        petrolStationsSearch.setRadius(getRadius());
        petrolStationsSearch.setFuelType(getFuelType());
        petrolStationsSearch.setSortOrder(getSortOrder());
        petrolStationsSearch.setBrandFilter(getBrandFilter());
        petrolStationsSearch.setOpenFilter(getOpenFilter());

        petrolStationsSearch.setListener(this);
        petrolStationsSearch.execute();
        lastRefresh = System.currentTimeMillis();

        listFragment.setRefreshing(true);
    }

    @Override
    public void onFuelTypeChanged() {
        super.onFuelTypeChanged();
        listFragment.setFuelType(getFuelType());
        loadStations();
    }

    @Override
    public void onPurchaseStateChanged() {
        super.onPurchaseStateChanged();
        // listFragment is only assigned in onCreate, so it may still be null here.
        if (listFragment != null) {
            listFragment.setAdsEnabled(getBilling().isAdsEnabled());
        }
    }

    @Override
    protected ArrayList<com.google.android.gms.common.api.Api<? extends com.google.android.gms.common.api.Api.d_2.d_3>> getGoogleApis() {
        ArrayList apis = new ArrayList<>();
        apis.add(com.google.android.gms.location.f.c);
        return apis;
    }

    @Override
    public void checkForRefresh() {
        // Passes no locations, unlike onLocationChanged, which passes both.
        if (shouldRefresh(null, null, lastRefresh)) {
            loadStations();
        }
    }

    @Override
    public int getNavigationDrawerItemId() {
        return 0;
    }

    @Override
    public void setErrorState(int errorCode, int errorMessageId) {
        super.setErrorState(errorCode, errorMessageId);
        if (listFragment != null) {
            listFragment.setError(errorCode, errorCode);
        }
    }

    @Override
    public void onLocationChanged(Coordinates previousLocation, Coordinates currentLocation) {
        if (shouldRefresh(previousLocation, currentLocation, lastRefresh)) {
            loadStations();
        }
    }

    @Override
    public void onFavoriteToggled(PetrolStation station) {

    }

    @Override
    public void onStationsLoaded(StationsRequest petrolStationSearch, PetrolStationList petrolStations) {
        // Results that arrive without a fragment are dropped. The list is kept for
        // onSaveInstanceState.
        if (listFragment != null) {
            this.petrolStations = petrolStations;
            listFragment.setPetrolStations(petrolStations);
            listFragment.setRefreshing(false);
            setResultCount(petrolStations.size());
            logRequest("list", petrolStationSearch.getRequestDetails());
        }
    }

    @Override
    public void onRequestFailed(ApiRequest task, int errorCode) {
        // Maps the request's error code to the error state shown in the list
        int resultCode;
        // For example, 1 becomes 2; 1100, 500 and 2 become 3; 404 becomes 5. The raw code is
        // passed on as the second argument.
        switch (errorCode) {
            case 1: resultCode = 2; break;
            case 1100: resultCode = 3; break;
            case 500: resultCode = 3; break;
            case 2: resultCode = 3; break;
            default: resultCode = 5; break;
        }

        setErrorState(resultCode, errorCode);
    }

    @Override
    public void onActionClicked(PetrolStation station) {

    }

    @Override
    public void onSecondaryActionClicked(PetrolStation station) {

    }

    @Override
    public void onRefreshRequested() {
        loadStations();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby);
        super.setupActivity(savedInstanceState);

        NotificationManagerCompat.from(this).cancel(1);

        if (savedInstanceState != null) {
            petrolStations = PetrolStationList.fromList((ArrayList<PetrolStation>) savedInstanceState.getSerializable("petrol_station_list"));
            lastRefresh = savedInstanceState.getLong("last_refresh");
        }

        stationIds = getIntent().getIntegerArrayListExtra("station_ids");
        // finish() does not end onCreate; the remaining setup still runs.
        if (stationIds == null) {
            finish();
        }

        getAppPreferences().clearPriceAlarm();

        listFragment = (PetrolStationListFragment) getSupportFragmentManager().findFragmentById(R.id.petrolStationsNearbyListFragment);
        listFragment.setOnRefreshRequestedListener((PetrolStationListFragment.OnRefreshRequestedListener) this);
        listFragment.setRefreshing(true);
        listFragment.setFuelType(getFuelType());
        // Must come before setPetrolStations below, which reads favorites from the preferences.
        listFragment.setPreferences(getAppPreferences());
        listFragment.setAdsEnabled(getBilling().isAdsEnabled());
        listFragment.setActionListener((PetrolStationActionListener) this);
        // A restored list is shown at once instead of waiting for a new request.
        if (petrolStations != null) {
            listFragment.setPetrolStations(petrolStations);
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
        // The last loaded list is stored here and restored in onCreate.
        savedInstanceState.putSerializable("petrol_station_list", petrolStations);
        savedInstanceState.putLong("last_refresh", lastRefresh);
    }

}
