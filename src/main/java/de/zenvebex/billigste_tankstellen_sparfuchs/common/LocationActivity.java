package de.zenvebex.billigste_tankstellen_sparfuchs.common;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.FusedLocationProviderClient;

import app.station.GeoLocation;
import de.zenvebex.billigste_tankstellen_sparfuchs.PermissionExplainationActivity;

import java.util.ArrayList;

/**
 * Base of the screens that follow the device location. While the screen is started it asks for
 * the location permission (explaining it first where the platform suggests so) and reports every
 * fix to onLocationUpdated. Without permission, provider or fix it calls onLocationUnavailable.
 */
public abstract class LocationActivity extends BaseActivity {

    /**
     * A search older than this is outdated.
     */
    private static final long MAX_SEARCH_AGE = 5 * 60 * 1000;
    /**
     * A move farther than this (in metres) makes a search outdated.
     */
    private static final double MAX_SEARCH_DISTANCE = 1000;
    private static final long UPDATE_INTERVAL = 30 * 1000;
    private static final int REQUEST_PERMISSION = 301;
    private static final int REQUEST_EXPLANATION = 302;

    private FusedLocationProviderClient locationClient;
    private GeoLocation currentLocation;
    private boolean permissionRequestRunning;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }
    };

    /**
     * The Play services APIs the screen needs; location is followed only when the list holds the
     * location API.
     */
    protected ArrayList<Api<? extends Api.ApiOptions.NotRequiredOptions>> getApiList() {
        ArrayList<Api<? extends Api.ApiOptions.NotRequiredOptions>> apis = new ArrayList<>();
        apis.add(com.google.android.gms.location.LocationServices.API);
        return apis;
    }

    /**
     * Called on every fix; oldLocation is the fix before (null for the first one).
     */
    public abstract void onLocationUpdated(GeoLocation oldLocation, GeoLocation newLocation);

    /**
     * Called when no location can be had: no permission, no enabled provider or no fix yet.
     */
    public void onLocationUnavailable() {
    }

    /**
     * The last fix, or null.
     */
    public GeoLocation getCurrentLocation() {
        return currentLocation;
    }

    /**
     * True when nothing was searched yet (lastRefreshMs 0), the search is older than five
     * minutes, the first fix arrived, or the fix moved more than a kilometre.
     */
    public boolean isLocationOutdated(GeoLocation oldLocation, GeoLocation newLocation, long lastRefreshMs) {
        if (lastRefreshMs == 0 || System.currentTimeMillis() - lastRefreshMs > MAX_SEARCH_AGE) {
            return true;
        }
        if (newLocation == null) {
            return false;
        }
        return oldLocation == null || oldLocation.distanceTo(newLocation) > MAX_SEARCH_DISTANCE;
    }

    /**
     * Hands the newest known fix to onLocationUpdated again (or asks for the permission first).
     */
    public void refreshLocation() {
        if (!hasLocationPermission()) {
            startLocation();
            return;
        }
        Location last = getLocationClient().getLastLocation();
        if (last != null) {
            onFix(last);
        } else {
            onLocationUnavailable();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getApiList().contains(com.google.android.gms.location.LocationServices.API)) {
            startLocation();
        }
    }

    @Override
    protected void onStop() {
        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationListener);
        }
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_EXPLANATION) {
            // The explanation was read: now the platform asks.
            requestPermission();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            permissionRequestRunning = false;
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocation();
            } else {
                onLocationUnavailable();
            }
        }
    }

    private FusedLocationProviderClient getLocationClient() {
        if (locationClient == null) {
            locationClient = new FusedLocationProviderClient(this);
        }
        return locationClient;
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);
    }

    private void startLocation() {
        if (!hasLocationPermission()) {
            // One request at a time: the screen starts again when the request returns.
            if (!permissionRequestRunning) {
                permissionRequestRunning = true;
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Intent intent = new Intent(this, PermissionExplainationActivity.class);
                    intent.putExtra("permissiontoexplain", 1);
                    startActivityForResult(intent, REQUEST_EXPLANATION);
                } else {
                    requestPermission();
                }
            }
            return;
        }

        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            onLocationUnavailable();
            return;
        }

        getLocationClient().requestLocationUpdates(UPDATE_INTERVAL, locationListener);
        if (currentLocation == null) {
            Location last = getLocationClient().getLastLocation();
            if (last != null) {
                onFix(last);
            } else {
                onLocationUnavailable();
            }
        }
    }

    private void onFix(Location location) {
        GeoLocation oldLocation = currentLocation;
        currentLocation = new GeoLocation(location.getLatitude(), location.getLongitude());
        onLocationUpdated(oldLocation, currentLocation);
    }
}
