/*
 * Lists petrol stations around the device's current location, which comes from the base class.
 * Each location update passes the new position to the list fragment and calls startSearch when
 * isLocationOutdated says the data is stale; pull-to-refresh and settings changes also call
 * startSearch. The NearbyRequest answer goes to onStations (results) or onError (mapped error
 * state), and a missing location shows error state 1. The results and refresh time are kept in the
 * Bundle across recreation.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import android.os.Bundle;
import android.view.Menu;

import app.station.GeoLocation;
import app.station.Station;
import app.station.StationList;

import de.zenvebex.billigste_tankstellen_sparfuchs.common.NavigationDrawerActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.ApiClient;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.NearbyRequest;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.Request;

import java.util.ArrayList;

/**
 * Shows nearby PetrolStations based on the current position of the device.
 *
 */
public class NearbyActivity extends NavigationDrawerActivity implements  PetrolStationListFragment.OnRefreshRequestedListener, NearbyRequest.NearbyListener {

    private PetrolStationListFragment stationListFragment;
    /**
     * Latest results, kept so they can be saved and shown again after recreation.
     */
    private StationList stations;
    /**
     * Time in milliseconds of the last request sent, compared with new locations in
     * isLocationOutdated.
     */
    private long lastRefresh;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_nearby);
        super.initToolbar(b);
        // Restores the results and refresh time; a fresh start leaves the list empty until the
        // first search.
        if (b!=null) {
            stations = StationList.fromList((ArrayList<Station>) b.getSerializable("petrol_station_list"));
            lastRefresh = b.getLong("last_refresh");
        }

        stationListFragment = (PetrolStationListFragment) getSupportFragmentManager().findFragmentById(R.id.petrolStationsNearbyListFragment);
        stationListFragment.setPriceTriggerManager(getMessageSource());
        stationListFragment.setOnRefreshRequestedListener(this);
        stationListFragment.setFavoriteStore(getSettings());
        stationListFragment.setFuelType(getFuelType());
        stationListFragment.setAdEnabled(getBillingManager().shouldShowAds());
        if (stations != null) {
            stationListFragment.setStations(stations);
        }

        // If the base class already knows a position, the fragment gets it at once, without
        // waiting for a location update.
        if (getCurrentLocation() != null) {
            stationListFragment.setLocation(getCurrentLocation());
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        b.putSerializable("petrol_station_list",stations);
        b.putLong("last_refresh",lastRefresh);
    }

    @Override
    public  void onSettingsChanged() {
        super.onSettingsChanged();
        stationListFragment.setFuelType(getFuelType());
        // Searches again with the new fuel type and the other settings, if a location is known.
        startSearch();
    }

    @Override
    public void refreshPremiumState() {
        super.refreshPremiumState();
        stationListFragment.setAdEnabled(getBillingManager().shouldShowAds());
    }

    @Override
    protected ArrayList<com.google.android.gms.common.api.Api<? extends com.google.android.gms.common.api.Api.ApiOptions.NotRequiredOptions>> getApiList() {
        ArrayList<com.google.android.gms.common.api.Api<? extends com.google.android.gms.common.api.Api.ApiOptions.NotRequiredOptions>> al = new ArrayList();
        al.add(com.google.android.gms.location.LocationServices.API);
        return al;
    }

    @Override
    public int getNavigationItemId() {return R.id.navigationDrawerNearbySearch;}

    public void setErrorState(int errorState, int errorCode){
        super.setErrorState(errorState,errorCode);
        // The values passed in are forwarded as they are, so the fragment shows exactly what the
        // caller set.
        if (stationListFragment!=null) {stationListFragment.showError(errorState,errorCode);}
    }

        @Override
        public void onLocationUnavailable() {
            stationListFragment.setRefreshing(false);
            // Error state 1 with code 0 marks a missing location, after any running spinner is
            // stopped.
            setErrorState(1,0);
        }

    @Override
    public void onLocationUpdated(GeoLocation oldLocation, GeoLocation newLocation) {
        System.out.println("location change");
        if (stationListFragment!=null){
            // The fragment is updated on every location change, even when no new search follows.
            stationListFragment.setLocation(newLocation);
        }
        if (isLocationOutdated(oldLocation,newLocation,lastRefresh)){
            startSearch();
        }
    }




    @Override
    public void onStations(NearbyRequest request, StationList stations) {
        // Results are ignored while the fragment is not set; otherwise state 0 clears any error
        // shown.
        if (stationListFragment!=null){
            this.stations = stations;
            stationListFragment.setStations(stations);
            stationListFragment.setRefreshing(false);
            setErrorState(0, 0);
            trackResultCount(stations.size());
            trackTiming("list", request.getDuration());
        }
    }

    private void startSearch(){
        // Without a current location no request is sent; a pull-to-refresh indicator stops and the
        // no-location state stays shown.
        if (getCurrentLocation() != null ) {
            NearbyRequest r = new NearbyRequest(getApiClient());
            r.setLocation(getCurrentLocation());
            r.setCount(getResultCount());
            r.setSortMode(getSortMode());
            r.setFuelType(getFuelType());
            r.setOpeningFilter(getOpeningFilter());
            r.setConsumption(getConsumption());
            r.setHourlyWage(getHourlyWage());
            r.setListener(this);
            r.setMessageSource(getMessageSource());
            r.execute();
            // The time is taken when the request is sent, which decides when the next location
            // update counts as outdated.
            lastRefresh = System.currentTimeMillis();
            stationListFragment.setRefreshing(true);
        } else {
            stationListFragment.setRefreshing(false);
        }
    }

    @Override
    public void onError(Request request, int errorCode) {
            // Map the request error code to the error state shown in the list
            int errorState = 3;
            if (errorCode == 1100
                    || errorCode == 500
                    || errorCode == 2) {
                errorState = 3;
            } else if (errorCode == 1) {
                errorState = 2;
            }else {
                errorState = 5;
            }
            setErrorState(errorState,errorCode);
    }

    @Override
    public void onRefreshRequested() {
        // Pull-to-refresh repeats the search at the current location.
        startSearch();
    }

    @Override
    public void onBillingUpdate() {
        super.onBillingUpdate();
        if (stationListFragment != null) {
            stationListFragment.updatePriceTrigger();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nearby, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }
}
