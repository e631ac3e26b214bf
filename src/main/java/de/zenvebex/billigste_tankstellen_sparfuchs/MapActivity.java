/*
 * Shows petrol stations on a map around a place that comes from a location update or from an
 * address typed into the toolbar search view. The MapView is inflated in a posted Runnable after
 * onCreate, so every lifecycle call and callback has to allow it to be null. The GoogleMap arrives
 * later still, in onMapReady. Each new place moves the camera and may call loadStations, whose
 * NearbyRequest answer goes to onStations (results) or onError (error bar). A swipe layout with
 * swiping turned off serves as the loading indicator, and brand infos and ads are added as they
 * become available.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.model.LatLng;

import app.station.BrandList;
import app.station.GeoLocation;
import app.station.Station;
import app.station.StationList;

import de.zenvebex.billigste_tankstellen_sparfuchs.billing.AdViewHelper;
import de.zenvebex.billigste_tankstellen_sparfuchs.common.NavigationDrawerActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.LocalDatabaseHelper;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.ApiClient;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.NearbyRequest;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.Request;
import de.zenvebex.billigste_tankstellen_sparfuchs.views.AdressInputView;
import de.zenvebex.billigste_tankstellen_sparfuchs.views.MapView;
import de.zenvebex.billigste_tankstellen_sparfuchs.views.RefreshLayout;

import java.util.ArrayList;

/**
 * Shows nearby PetrolStations based on the chosen position.
 *
 */
public class MapActivity extends NavigationDrawerActivity implements ApiClient.ResponseErrorListener, com.google.android.gms.maps.OnMapReadyCallback, NearbyRequest.NearbyListener, MapView.OnMarkerCreatedListener, AdressInputView.AddressSearchListener, MapView.OnPetrolStationClickedListener, LocalDatabaseHelper.BrandInfosCallback {

    /**
     * Null until the posted Runnable in onCreate runs, so every forwarding call checks it first.
     */
    private MapView mapView;
    /**
     * Null until onMapReady; moveCameraTo returns without doing anything while it is null.
     */
    private com.google.android.gms.maps.GoogleMap googleMap;
    /**
     * Lets the anonymous Runnable pass the activity as context and listener, because inside it
     * this refers to the Runnable.
     */
    private MapActivity activity;
    /**
     * Grows across responses through addMissing and is what gets saved in the Bundle.
     */
    private StationList stations;
    private GeoLocation searchLocation;
    /**
     * Time in milliseconds of the last request sent; isLocationOutdated uses it to decide whether
     * a new location needs a reload.
     */
    private long lastRefresh;

    private RefreshLayout refreshLayout;
    private AdressInputView addressInput;
    private AdView adView;
    private LinearLayout container;
    /**
     * Set by onResume, so a map view created after the activity has already resumed still receives
     * onResume.
     */
    private boolean resumed;
    private TextView errorStateBar;
    /**
     * May arrive before or after the map view exists, so both onBrandInfosLoaded and the Runnable
     * pass it on.
     */
    private BrandList brands;


    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_map);
        super.initToolbar(b);

        /**
         * Load the brand infos
         */
        getDatabaseHelper().loadBrandInfos(true, this);

        activity = this;
        //Add custom layout to toolbar
        getSupportActionBar().setCustomView(R.layout.toolbar_manual_search);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The address view takes the toolbar's whole width in place of the title.
        getSupportActionBar().getCustomView().setLayoutParams(new androidx.appcompat.widget.Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        // The keys are removed after reading because the same Bundle is later passed to
        // mapView.onCreate.
        if (b != null) {
            stations = StationList.fromList((ArrayList<Station>) b.getSerializable("maps_activity_petrol_station_list"));
            lastRefresh = b.getLong("maps_activity_last_refresh");
            searchLocation = (GeoLocation) b.getSerializable("maps_activity_petrol_search_location");
            b.remove("maps_activity_last_refresh");
            b.remove("maps_activity_petrol_search_location");
            b.remove("maps_activity_petrol_station_list");

        }

        //Find the Errorbar
        errorStateBar = (TextView) findViewById(R.id.errorStateBar);
        errorStateBar.setVisibility(View.GONE);


        //Configure the custom searchbar
        addressInput = (AdressInputView) getSupportActionBar().getCustomView().findViewById(R.id.manualSearchAdressInputView);
        addressInput.setParentActivity(this);
        addressInput.setOnAdressSearchListener(this);
        // The search view shows the restored place, which is null on a fresh start.
        addressInput.setCurrentPosition(searchLocation);

        container = (LinearLayout) findViewById(R.id.container);

        refreshLayout = (RefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Swiping is turned off; the layout is only driven by setRefreshing as a loading
        // indicator.
        refreshLayout.setSwipeEnabled(false);
        Handler h = new Handler();
        // A Handler created on the main thread runs this after onCreate has returned, so onResume
        // may already have run by then; the resumed flag covers that case.
        h.post(new Runnable() {
            @Override
            public void run() {
                // The map layout is attached inside refreshLayout, so its spinner sits over the
                // map.
                final View inflated = LayoutInflater.from(activity).inflate(R.layout.map_layout, refreshLayout, true);
                mapView = (MapView) inflated.findViewById(R.id.mapView);
                mapView.getMapAsync(activity);
                mapView.setPrefs(getSettings());
                mapView.setFuelType(getFuelType());
                // The map view is given the same Bundle, which no longer holds this activity's
                // three keys.
                mapView.onCreate(b);
                mapView.setOnMarkerCreatedListener(activity);
                mapView.setOnPetrolStationClickedListener(activity);
                mapView.setBrands(brands);

                if (stations != null) {
                    mapView.setStations(stations);
                }
                if (resumed) {
                    mapView.onResume();
                }
            }
        });

        // Ads go into the container, which was looked up above.
        showAds(getBillingManager().shouldShowAds());
    }


    @Override
    public void onDestroy() {
        // The null checks cover lifecycle calls that come before the posted Runnable has created
        // the map view.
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
        // Set after the forward, so the Runnable can tell that resume has already happened.
        resumed = true;
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The address view handles the result after the base class.
        addressInput.handleActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onSaveInstanceState(Bundle b) {
        if (mapView != null) {
            // The map view's state is written first, into the same Bundle as the activity's keys.
            mapView.onSaveInstanceState(b);
        }
        b.putLong("maps_activity_last_refresh", lastRefresh);
        b.putSerializable("maps_activity_petrol_station_list", stations);
        b.putSerializable("maps_activity_petrol_search_location", searchLocation);

        super.onSaveInstanceState(b);
    }

    @Override
    public void onSettingsChanged() {
        super.onSettingsChanged();
        if (mapView != null) {
            mapView.setFuelType(getFuelType());
        }
        // Reloads with the new settings for the current searchLocation.
        loadStations();
    }

    @Override
    public void refreshPremiumState() {
        super.refreshPremiumState();
        showAds(getBillingManager().shouldShowAds());
    }

    /**
     * The first call with true creates an ad view and appends it to the end of the container; a
     * call with false only hides an existing ad view.
     */
    private void showAds(boolean show) {
        if (adView == null && show) {
            adView = AdViewHelper.createAdView(this, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adView.setLayoutParams(lp);
            container.addView(adView);
        } else if (!show) {
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected ArrayList<com.google.android.gms.common.api.Api<? extends com.google.android.gms.common.api.Api.ApiOptions.NotRequiredOptions>> getApiList() {
        ArrayList<com.google.android.gms.common.api.Api<? extends com.google.android.gms.common.api.Api.ApiOptions.NotRequiredOptions>> al = new ArrayList();
        al.add(com.google.android.gms.location.LocationServices.API);
        return al;
    }

    @Override
    public void onLocationUnavailable() {
        // The same bar used for request errors shows the missing-location message.
        errorStateBar.setVisibility(View.VISIBLE);
        errorStateBar.setText(R.string.error_no_location);
    }

    @Override
    public int getNavigationItemId() {
        return R.id.navigationDrawerMaps;
    }

    @Override
    public void setErrorState(int errorState, int errorCode) {
        super.setErrorState(errorState, errorCode);
        if (errorStateBar != null) {
            // State 0 hides the bar. State 2 means no internet and state 3 a server error; any
            // other state, such as 5, shows the generic message.
            if (errorState == 0) {
                errorStateBar.setVisibility(View.GONE);
            } else {
                errorStateBar.setVisibility(View.VISIBLE);
                if (errorState == 2) {
                    errorStateBar.setText(R.string.error_no_internet);
                } else if (errorState == 3) {
                    errorStateBar.setText(R.string.error_server_error);
                } else {
                    errorStateBar.setText(R.string.error_unknown);
                }
            }
        }

    }


    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap map) {
        googleMap = map;
        //Center the map on Germany
        googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(50.703154, 10.532204), 5));
        // A position that came before the map is shown now.
        if (searchLocation != null) {
            // A place that arrived before the map was ready is applied now; a null old location
            // makes the camera animate.
            moveCameraTo(null, searchLocation);
        }

    }

    @Override
    public void onLocationUpdated(GeoLocation oldLocation, GeoLocation newLocation) {
        //Hide any errorstates
        errorStateBar.setVisibility(View.GONE);
        //Update the location
        searchLocation = newLocation;
        //Also update this location in the searchbox
        addressInput.setCurrentPosition(searchLocation);
        /**
         * Move the map; the kind of camera update depends on whether
         * the movement is larger than 2km
         */
        moveCameraTo(oldLocation,newLocation);

        //only update if needed
        if (isLocationOutdated(oldLocation, newLocation, lastRefresh)) {
            // Requests only when the inherited check, given both locations and lastRefresh, finds
            // the data outdated.
            loadStations();
        }
    }

    @Override
    public void onAddressSelected(final View origin, final String name, final GeoLocation location) {

        //Move the Camera
        moveCameraTo(searchLocation,location);

        //Save the new position
        searchLocation = location;
        loadStations();
        hideKeyboard();

    }

    @Override
    public void onBrandInfosLoaded(BrandList brands) {
        this.brands = brands;
        if (mapView != null) {
            mapView.setBrands(brands);
        }
    }

    @Override
    public void onStations(NearbyRequest request, StationList stations) {
        // Created on the first response; addMissing adds the new response's entries to the
        // accumulated list.
        if (this.stations == null) {
            this.stations = new StationList();
        }
        this.stations.addMissing(stations);
        if (mapView != null) {
            // The map gets only this response, not the accumulated list.
            mapView.setStations(stations);
        }

        trackResultCount(stations.size());
        trackTiming("list", request.getDuration());
    }

    @Override
    public void onError(Request request, int errorCode) {
        // The spinner normally stops in onMarkerCreated; a failed request stops it here instead.
        setRefreshing(false);
        // Map the request error code to the error state shown in the bar
        int errorState = 5;
        // Code 2 gives state 3 and code 1 gives state 2; every other code, for example 500, gives
        // state 5.
        if (errorCode == 2) {
            errorState = 3;
        } else if (errorCode == 1) {
            errorState = 2;
        } else {
            errorState = 5;
        }
        setErrorState(errorState, errorCode);
    }

    @Override
    public void onMarkerCreated(MapView mapView) {
        // Stops the spinner once the map reports that markers have been created.
        setRefreshing(false);
    }


    public void setRefreshing(boolean b) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(b);
        }
    }

    @Override
    public void onPetrolStationClicked(Station station) {
        // The station is handed over through a static field on DetailsActivity, not through the
        // Intent.
        DetailsActivity.sharedStation = station;
        startActivity(new Intent(this, DetailsActivity.class));
    }

    /**
     * Centres on the new place at zoom 13. A move over 2000, or one with no old location, is
     * animated, and a shorter move jumps straight there; for example, 1500 jumps and 3000
     * animates. Calls that come before onMapReady are ignored, and onMapReady applies the stored
     * place afterwards.
     */
    private void moveCameraTo(final GeoLocation oldLocation, final GeoLocation newLocation) {
        if (googleMap == null) {
            return;
        }

        // Moving the camera
        com.google.android.gms.maps.CameraUpdate center = com.google.android.gms.maps.CameraUpdateFactory
                .newLatLngZoom(newLocation.toLatLng(),
                        13);

        if(oldLocation == null || oldLocation.distanceTo(newLocation) > 2000) {
            googleMap.animateCamera(center);
        } else {
            googleMap.moveCamera(center);
        }
    }

    private void loadStations() {
        NearbyRequest r = new NearbyRequest(getApiClient());
        r.setLocation(searchLocation);
        // Count 25 and sort mode 2 are fixed here instead of being read from the settings.
        r.setCount(25);
        r.setSortMode(2);
        r.setFuelType(getFuelType());
        r.setOpeningFilter(getOpeningFilter());
        r.setConsumption(getConsumption());
        r.setHourlyWage(getHourlyWage());
        r.setListener(this);
        r.execute();
        // The time is recorded when the request is sent, so isLocationOutdated measures from the
        // send.
        lastRefresh = System.currentTimeMillis();


        setRefreshing(true);

        // Any old error is hidden while the new request runs.
        errorStateBar.setVisibility(View.GONE);
    }
}
