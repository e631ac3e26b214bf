/*
 * Lets the user choose a start and a destination address, then shows a route with the petrol
 * stations along it on a map. Each address choice calls loadRoute, which sends a RouteRequest once
 * both ends are known. onRouteLoaded hands the route and stations to the MapView, and
 * onMarkerCreated or onError ends the refresh indicator. The MapView is inflated in a Runnable
 * posted from onCreate, so callbacks that arrive earlier keep their data in fields (route,
 * stations, brands) that the Runnable applies. Lifecycle calls are passed to the map once it
 * exists, and the route, stations, ends and address texts are kept across recreation. Without
 * lifetime access the activity opens NearbyActivity and finishes.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import app.station.BrandList;
import app.station.GeoLocation;
import app.station.Station;
import app.station.StationList;
import app.station.Route;

import de.zenvebex.billigste_tankstellen_sparfuchs.common.NavigationDrawerActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.Request;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.ApiClient;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.RouteRequest;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.LocalDatabaseHelper;
import de.zenvebex.billigste_tankstellen_sparfuchs.views.AdressInputView;
import de.zenvebex.billigste_tankstellen_sparfuchs.views.MapView;
import de.zenvebex.billigste_tankstellen_sparfuchs.views.RefreshLayout;
import de.zenvebex.billigste_tankstellen_sparfuchs.views.ThinyErrorView;

import java.util.ArrayList;

public class RouteActivity extends NavigationDrawerActivity
        implements ApiClient.ResponseErrorListener, OnMapReadyCallback, AdressInputView.AddressSearchListener,
        RouteRequest.Listener, MapView.OnMarkerCreatedListener, MapView.OnPetrolStationClickedListener,
        LocalDatabaseHelper.BrandInfosCallback {

    /**
     * Held so that the anonymous Runnable in onCreate can pass this activity as the map's callback
     * target.
     */
    private RouteActivity activity;
    private StationList petrolStations;
    private MapView mapView;
    private GoogleMap googleMap;
    private AdressInputView startInput, destinationInput;
    private RefreshLayout refreshLayout;
    private ThinyErrorView errorView;
    private long lastRefresh;
    /**
     * Set by the first onResume. The delayed map setup reads it to call mapView.onResume itself
     * when the activity resumed before the map existed.
     */
    private boolean resumed;
    private GeoLocation destination;
    private GeoLocation start;
    private Route route;
    /**
     * Address texts restored from saved state. onResume writes them into the inputs and then
     * clears them.
     */
    private String startName, destinationName;
    /**
     * Kept so that the map setup in the posted Runnable can apply brands that arrived before the
     * map existed.
     */
    private BrandList brands;

    private void loadRoute() {
        // Nothing is sent until both ends are set. Refreshing stays on until onMarkerCreated or
        // onError turns it off.
        if (start != null && destination != null) {
            RouteRequest routeLoadTask = new RouteRequest(getApiClient());
            routeLoadTask.addWaypoint(start);
            routeLoadTask.addWaypoint(destination);
            routeLoadTask.setFuelType(getFuelType());
            routeLoadTask.setListener(this);
            routeLoadTask.execute();
            lastRefresh = System.currentTimeMillis();

            setRefreshing(true);
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSettingsChanged() {
        super.onSettingsChanged();
        if (mapView != null) {
            mapView.setFuelType(getFuelType());
        }
        loadRoute();
    }

    @Override
    public void refreshPremiumState() {
        super.refreshPremiumState();
        // Without route access the user is sent to NearbyActivity. REORDER_TO_FRONT brings an
        // existing instance forward instead of stacking a new one. This activity finishes, so Back
        // does not return to it.
        if (!getBillingManager().hasLifetimeAccess()) {
            Intent intent = new Intent(this, NearbyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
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

    }

    @Override
    public int getNavigationItemId() {
        return R.id.navigationDrawerRoute;
    }

    @Override
    public void setErrorState(int errorState, int errorCode) {
        super.setErrorState(errorState, errorCode);
        // 0: no error, 2: no internet connection, 3: server error
        if (errorState == 0) {
            errorView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.VISIBLE);
            if (errorState == 2) {
                errorView.setMessage(R.string.error_no_internet);
            } else if (errorState == 3) {
                errorView.setMessage(R.string.error_server_error);
            } else {
                errorView.setMessage(R.string.error_unknown);
            }
        }
    }

    @Override
    public void onAddressSelected(View adressInputView, String adress, GeoLocation coords) {
        if (adressInputView == startInput) {
            start = coords;
            loadRoute();
        } else if (adressInputView == destinationInput) {
            destination = coords;
            loadRoute();
        }
        hideKeyboard();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(50.703154, 10.532204), 6));
    }

    @Override
    public void onLocationUpdated(GeoLocation previousLocation, GeoLocation currentLocation) {
        startInput.setCurrentPosition(currentLocation);
        destinationInput.setCurrentPosition(currentLocation);
        Log.d("dd", "new user location: " + currentLocation);
    }

    @Override
    public void onBrandInfosLoaded(BrandList brands) {
        this.brands = brands;
        if (mapView != null) {
            mapView.setBrands(this.brands);
        }
    }

    @Override
    public void onRouteLoaded(RouteRequest task, StationList stations, Route route) {
        // Refreshing is not cleared here; onMarkerCreated does that once the markers exist.
        // Results are kept even without a map, so the posted map setup can draw them.
        if (mapView != null) {
            mapView.setRoute(route);
        }

        if (mapView != null) {
            mapView.setStations(stations);
        }
        petrolStations = stations;
        this.route = route;
        trackResultCount(stations.size());
        trackTiming("list", task.getDuration());
    }

    @Override
    public void onError(Request task, int errorCode) {
        int errorState;
        setRefreshing(false);
        // Maps the request's error code to the error state shown in the error bar
        switch (errorCode) {
            case 1:
                errorState = 2;
                break;
            case 2:
                errorState = 3;
                break;
            default:
                errorState = 5;
                break;
        }

        setErrorState(errorState, errorCode);
    }

    @Override
    public void onMarkerCreated(MapView mapView) {
        setRefreshing(false);
    }

    /**
     * Does nothing while refreshLayout has not been looked up yet.
     */
    public void setRefreshing(boolean status) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(status);
        }
    }

    @Override
    public void onPetrolStationClicked(Station station) {
        DetailsActivity.sharedStation = station;
        startActivity(new Intent(this, DetailsActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        startInput.handleActivityResult(requestCode, resultCode, data);
        destinationInput.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        super.initToolbar(savedInstanceState);

        activity = this;
        // onBrandInfosLoaded may run before mapView exists. The brands field keeps the value so the
        // posted map setup can apply it.
        getDatabaseHelper().loadBrandInfos(true, this);
        if (!getBillingManager().hasLifetimeAccess()) {
            Intent intent = new Intent(this, NearbyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }

        // Each value is removed from the bundle after it is read. The same bundle is passed to
        // mapView.onCreate later, so the map does not see these entries.
        if (savedInstanceState != null) {
            petrolStations = StationList.fromList((ArrayList<Station>) savedInstanceState.getSerializable("route_activity_petrol_stations"));
            lastRefresh = savedInstanceState.getLong("route_activity_last_refresh");
            destination = (GeoLocation) savedInstanceState.getSerializable("route_activity_route_destination_location");
            start = (GeoLocation) savedInstanceState.getSerializable("route_activity_route_start_location");

            route = (Route) savedInstanceState.getSerializable("route_activity_route");
            startName = savedInstanceState.getString("route_activity_route_start_name");
            destinationName = savedInstanceState.getString("route_activity_route_destination_name");

            savedInstanceState.remove("route_activity_last_refresh");
            savedInstanceState.remove("route_activity_route_destination_location");
            savedInstanceState.remove("route_activity_route_start_location");
            savedInstanceState.remove("route_activity_route");
            savedInstanceState.remove("route_activity_route_start_name");
            savedInstanceState.remove("route_activity_route_destination_name");
            savedInstanceState.remove("route_activity_petrol_stations");
        }

        errorView = (ThinyErrorView) findViewById(R.id.errorStateBar);
        errorView.setVisibility(View.GONE);

        refreshLayout = (RefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Swiping is turned off, so the layout only shows the indicator that loadRoute and its
        // callbacks control.
        refreshLayout.setSwipeEnabled(false);

        startInput = (AdressInputView) findViewById(R.id.manualSearchAdressStartInputView);
        startInput.setOnAdressSearchListener(this);
        startInput.setUniqueId(4243);
        startInput.setParentActivity(this);

        destinationInput = (AdressInputView) findViewById(R.id.manualSearchAdressDestinationInputView);
        destinationInput.setParentActivity(this);
        destinationInput.setUniqueId(4244);
        destinationInput.setOnAdressSearchListener(this);
        if (savedInstanceState != null) {
            startInput.setText(savedInstanceState.getString("route_activity_route_start_name"));
        }
        if (savedInstanceState != null) {
            destinationInput.setText(savedInstanceState.getString("route_activity_route_destination_name"));
        }

        // The map is inflated after the rest of the layout has been set up
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                // Inflates map_layout into refreshLayout and attaches it at once, so that
                // findViewById can find the map.
                LayoutInflater.from(activity).inflate(R.layout.map_layout, refreshLayout, true);

                mapView = (MapView) findViewById(R.id.mapView);
                mapView.getMapAsync(activity);
                mapView.onCreate(savedInstanceState);
                mapView.setPrefs(getSettings());
                mapView.setFuelType(getFuelType());
                mapView.setIsRoute(true);
                mapView.setOnMarkerCreatedListener(activity);
                mapView.setOnPetrolStationClickedListener(activity);
                // brands may still be null here if the load has not finished. onBrandInfosLoaded
                // passes them to the map later.
                mapView.setBrands(brands);

                if (route != null) {
                    mapView.setRoute(route);
                }
                if (petrolStations != null) {
                    mapView.setStations(petrolStations);
                }

                if (resumed) {
                    mapView.onResume();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }

        resumed = true;
        // Restored names replace the inputs' text on the first resume after a restore only.
        if (startName != null) {
            startInput.setText(startName);
            startName = null;
        }
        if (destinationName != null) {
            destinationInput.setText(destinationName);
            destinationName = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        if (mapView != null) {
            mapView.onSaveInstanceState(savedInstanceState);
        }
        savedInstanceState.putSerializable("route_activity_route_destination_location", destination);
        savedInstanceState.putSerializable("route_activity_route_start_location", start);
        savedInstanceState.putSerializable("route_activity_route_start_name", startInput.getCurrentInput());
        savedInstanceState.putSerializable("route_activity_route_destination_name", destinationInput.getCurrentInput());

        savedInstanceState.putSerializable("route_activity_petrol_stations", petrolStations);
        savedInstanceState.putSerializable("route_activity_last_refresh", lastRefresh);
        savedInstanceState.putSerializable("route_activity_route", route);

        super.onSaveInstanceState(savedInstanceState);
    }

}
