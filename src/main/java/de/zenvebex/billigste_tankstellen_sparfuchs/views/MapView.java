/*
 * Extends the Google Maps view to show fuel station markers with generated icons, an optional
 * route line and, in route mode, one cheapest station per stretch of the route. Constructors call
 * initMap, which asks the base class for the map; once the map arrives it draws the route and
 * markers, applies stored UI settings, and only then calls any callback a caller passed to
 * getMapAsync. setStations, setBrands and setSingleStation call refreshMarkers, which builds
 * marker options in a background task and hands them to updateMarkers on the main thread.
 * updateMarkers draws either every marker or, in route mode, a zoom-dependent subset, and camera
 * changes rerun it in route mode. Info-window clicks are mapped back to stations through
 * stationMarkers.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.views;

import android.content.Context;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import app.prileza.GeoPoint;
import app.station.Brand;
import app.station.BrandList;
import app.station.FuelPrice;
import app.station.GeoLocation;
import app.station.Route;
import app.station.Station;
import app.station.StationList;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;

public class MapView extends com.google.android.gms.maps.MapView implements GoogleMap.OnMapLoadedCallback, GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener {

    private OnPetrolStationClickedListener petrolStationListener;
    /**
     * Marker options from the last finished refreshMarkers, in the same order as visibleStations;
     * updateMarkers draws from this list.
     */
    private ArrayList<MarkerOptions> markers;
    /**
     * Maps each built option to its station, so a marker added from an option can be linked back
     * to that station.
     */
    private HashMap<MarkerOptions, Station> markerStations;
    /**
     * Markers now on the map and their stations. It is rebuilt whenever the map is cleared, and
     * onInfoWindowClick looks stations up here.
     */
    private HashMap<Marker, Station> stationMarkers;
    /**
     * Set only by onMapLoaded; zoomToRoute does nothing before then.
     */
    private boolean mapReady;
    private GoogleMap googleMap;
    private OnMapReadyCallback mapReadyListener;
    private StationList stations;
    private Station singleStation;
    private boolean routeMode;
    private boolean touchEnabled;
    private Route route;
    private ArrayList<LatLng> routePoints;
    private Polyline routeOverlay;
    private BrandList brands;
    /**
     * Icons keyed by brand name, price text and three flags, so stations that would look alike
     * share one descriptor instead of rendering it again.
     */
    private HashMap<String, BitmapDescriptor> iconCache;
    private MapMarkerIcon iconFactory;
    private boolean compassEnabled;
    private boolean myLocationButtonEnabled;
    private OnMarkerCreatedListener markerCreatedListener;
    private StationList visibleStations;
    private int fuelType;
    /**
     * Remembers a centering request, so onMapReady can apply it if the request came before the map
     * existed.
     */
    private boolean singleStationCentered;
    /**
     * Radius used for the markers now drawn. A value of -1 forces the next route-mode
     * updateMarkers to redraw, because no zoom level yields -1.
     */
    private int clusterRadius;
    private PreferenceStore prefs;

    public MapView(Context context) {
        super(context);
        initMap();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMap();
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMap();
    }

    public MapView(Context context, GoogleMapOptions googleMapOptions) {
        super(context, googleMapOptions);
        initMap();
    }

    private void initMap() {
        this.stationMarkers = new HashMap<Marker, Station>();
        this.markerStations = new HashMap<MarkerOptions, Station>();
        this.compassEnabled = true;
        this.myLocationButtonEnabled = true;
        this.touchEnabled = true;
        this.markers = new ArrayList<MarkerOptions>();
        this.visibleStations = new StationList();
        this.iconCache = new HashMap<String, BitmapDescriptor>();
        // Calls the base method directly because this class overrides getMapAsync to only store
        // the caller's callback, which runs near the end of this setup.
        super.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                MapView.this.googleMap = googleMap;
                // mapReady is still false here, so the route is drawn but not framed; onMapLoaded
                // repeats this call and frames the route once the map has loaded.
                invalidateRoute(true, false);
                refreshMarkers();
                try {
                    // Without location permission this call throws SecurityException, and the map
                    // goes on without the location layer.
                    MapView.this.googleMap.setMyLocationEnabled(true);
                } catch (SecurityException e) {

                }
                if (mapReadyListener != null) {
                    mapReadyListener.onMapReady(googleMap);
                }
                MapView.this.googleMap.setOnMapLoadedCallback(MapView.this);
                MapView.this.googleMap.setOnInfoWindowClickListener(MapView.this);
                MapView.this.googleMap.setOnCameraChangeListener(MapView.this);
                // Settings changed through the setters before the map arrived were only stored;
                // they take effect here.
                MapView.this.googleMap.getUiSettings().setMyLocationButtonEnabled(MapView.this.myLocationButtonEnabled);
                MapView.this.googleMap.getUiSettings().setCompassEnabled(MapView.this.compassEnabled);
                MapView.this.googleMap.getUiSettings().setAllGesturesEnabled(MapView.this.isTouchEnabled());
                if (singleStationCentered) centerOnSingleStation(false);
            }
        });
        iconFactory = new MapMarkerIcon(getContext());
    }

    @Override
    public void getMapAsync(OnMapReadyCallback onMapReadyCallback) {
        // Does not start loading, because initMap already did. The stored callback runs after this
        // view's own setup in onMapReady, and only if it is stored before the map arrives.
        this.mapReadyListener = onMapReadyCallback;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Only route mode ties the shown markers to zoom; outside it, camera moves need no redraw.
        if (routeMode)
            updateMarkers();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if (petrolStationListener != null) {
            // Markers not added through updateMarkers, such as the single-station marker, are not
            // in this map and give null, so nothing is reported for them.
            Station clickedStation = stationMarkers.get(marker);
            if (clickedStation != null) {
                petrolStationListener.onPetrolStationClicked(clickedStation);
            }
        }
    }

    public void zoomToRoute(boolean animate) {
        // setRoute fills routePoints together with route, so a non-null route means the list
        // exists.
        if (mapReady && route != null && routePoints.size() > 0 && googleMap != null) {
            CameraUpdate update;
            LatLngBounds.Builder routeBounds = new LatLngBounds.Builder();
            for (LatLng routePoint : routePoints) {
                routeBounds.include(routePoint);
            }
            // Frames every route point with a 16 dp margin converted to pixels; for example, at
            // density 2 the padding is 32 px.
            update = CameraUpdateFactory.newLatLngBounds(routeBounds.build(), Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics())));
            if (animate) {
                googleMap.animateCamera(update);
            } else {
                googleMap.moveCamera(update);
            }
        }
    }

    /**
     * Rebuilds the route overlay from routePoints. It does nothing until both a route and the map
     * exist. With zoom set it then frames the route, animated when animateZoom is set.
     */
    public void invalidateRoute(boolean zoom, boolean animateZoom) {
        System.out.println("invalidateRoute");
        if (route != null && googleMap != null) {
            // Removes the previous line so that repeated calls keep a single route polyline on the
            // map.
            if (routeOverlay != null)
                routeOverlay.remove();

            PolylineOptions routeOptions = new PolylineOptions();
            routeOptions.addAll(routePoints);
            routeOptions.color(androidx.core.content.ContextCompat.getColor(getContext(), R.color.material_primary));
            routeOverlay = googleMap.addPolyline(routeOptions);
            if (zoom)
                zoomToRoute(animateZoom);
        }
    }

    public void centerOnSingleStation(boolean animate) {
        singleStationCentered = true;
        if (googleMap != null && singleStation != null) {
            // Zoom level 13 is fixed, whatever route or other markers are shown.
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(singleStation.getLocation().toLatLng(), 13f);
            if (animate) {
                googleMap.animateCamera(update);
            } else {
                googleMap.moveCamera(update);
            }
        }
    }

    @Override
    public void onMapLoaded() {
        // invalidateRoute from onMapReady could not frame the route because zoomToRoute waits for
        // mapReady, so the route is framed here.
        mapReady = true;
        invalidateRoute(true, false);
    }

    public void updateMarkers() {
        // The listener is told at the start of every call, before any marker is drawn, including
        // the calls caused by camera changes in route mode.
        if (markerCreatedListener != null) markerCreatedListener.onMarkerCreated(this);
        if (routeMode) {
            if (googleMap != null && visibleStations != null) {
                // Zoom picks the cluster radius: below 7 gives 25000, below 8 gives 10000, below 9
                // gives 2000, below 10 gives 1000, and 10 or more gives 0, which shows every
                // marker. For example, zoom 8.5 gives 2000.
                float zoom = googleMap.getCameraPosition().zoom;
                int distance;
                if (zoom < 7) distance = 25000;
                else if (zoom < 8) distance = 10000;
                else if (zoom < 9) distance = 2000;
                else if (zoom < 10) distance = 1000;
                else distance = 0;

                // Markers are rebuilt only when the radius changes, so panning or zooming within
                // one band leaves them as they are.
                if (distance != clusterRadius) {
                    Log.i("MapView", "new zoom level");
                    Log.i("MapView", "new zoom level: " + distance);
                    clusterRadius = distance;
                    // clear also removes the route line, so the line is redrawn right after
                    // without moving the camera.
                    googleMap.clear();
                    stationMarkers.clear();
                    invalidateRoute(false, false);
                    if (distance == 0) {
                        for (MarkerOptions marker : markers) {
                            stationMarkers.put(googleMap.addMarker(marker), markerStations.get(marker));
                        }
                    } else {
                        ArrayList<MarkerOptions> clusteredMarkers = new ArrayList<MarkerOptions>();
                        ArrayList<app.prileza.Station> clusteredStations = new StationList();
                        GeoPoint lastPoint = null;
                        double sumDistance = 0;
                        // -1 means the current segment has no candidate yet; minPrice is only
                        // compared once an index has been set.
                        int minPriceStationIndex = -1;
                        int minPrice = -1;
                        // Walks stations in list order, summing the distance between consecutive
                        // priced stations. A segment keeps the index of its cheapest open station.
                        // It closes when the sum reaches the radius, and the station that reaches it
                        // starts the next segment; the last segment closes after the loop.
                        // Example with radius 1000: A, then B 400 away, then C 700 further. At C
                        // the sum is 1100, so the cheaper of A and B is emitted and counting
                        // restarts at C.
                        for (int i = 0; i < visibleStations.size(); i++) {
                            Station station = (Station) visibleStations.get(i);
                            FuelPrice price = station.getFuelPrices().findFuelPrice(fuelType);
                            // Stations without a price for fuelType are skipped, so at any nonzero
                            // radius they get no marker. At radius 0 every marker is shown,
                            // placeholders included.
                            if (price != null) {
                                if (lastPoint != null)
                                    sumDistance += lastPoint.distanceTo(station.getLocation());
                                lastPoint = station.getLocation();
                                // The sum is 0 at a segment's first priced station and the radius
                                // is positive here, so this fires only after an index has been
                                // set.
                                if (sumDistance >= distance) {
                                    // markers and visibleStations are filled in the same loop
                                    // of refreshMarkers, so an index refers to the same station
                                    // in both.
                                    clusteredMarkers.add(markers.get(minPriceStationIndex));
                                    clusteredStations.add(visibleStations.get(minPriceStationIndex));
                                    sumDistance = 0;
                                    minPriceStationIndex = -1;
                                    minPrice = -1;
                                }
                                // The first priced station of a segment is taken even if
                                // closed. After that, an open station replaces a closed one or a
                                // dearer open one.
                                if (minPriceStationIndex == -1 || (station.isOpenNow() && (minPrice > price.getPrice()
                                        || !visibleStations.get(minPriceStationIndex).isOpenNow()))) {
                                    minPrice = price.getPrice();
                                    minPriceStationIndex = i;
                                }
                            }
                        }
                        // Emits the cheapest station of the last, unfinished segment.
                        if (minPriceStationIndex != -1) {
                            clusteredMarkers.add(markers.get(minPriceStationIndex));
                            clusteredStations.add(visibleStations.get(minPriceStationIndex));
                        }
                        for (MarkerOptions marker : clusteredMarkers) {
                            stationMarkers.put(googleMap.addMarker(marker), markerStations.get(marker));
                        }
                    }
                }
            }
        } else {
            // Loops over a copy of markers. The old markers and their click mappings go first.
            ArrayList<MarkerOptions> markersCopy = new ArrayList<MarkerOptions>();
            markersCopy.addAll(markers);
            googleMap.clear();
            stationMarkers.clear();
            for (MarkerOptions marker : markersCopy) {
                if (googleMap != null) stationMarkers.put(googleMap.addMarker(marker), markerStations.get(marker));
            }
        }
    }

    public void refreshMarkers() {
        // Runs only once stations, map and brands all exist; each setter and onMapReady try again,
        // so the order in which they arrive doesn't matter. prefs must be set by then, because the
        // task reads favorites from it, and fuelType should be too, because it picks the price.
        if (stations != null && googleMap != null && brands != null) {
            clusterRadius = -1;
            // Cheapest flags are set before the icons are built, because each icon depends on
            // them.
            stations.markCheapest(fuelType);
            // The task fills new lists; they replace the ones updateMarkers reads on the main
            // thread only once they are complete.
            final ArrayList<MarkerOptions> newMarkers = new ArrayList<MarkerOptions>();
            final StationList newStations = new StationList();
            final HashMap<MarkerOptions, Station> newMarkerStations = new HashMap<MarkerOptions, Station>();
            new AsyncTask<Object, Object, ArrayList<MarkerOptions>>() {
                @Override
                protected ArrayList<MarkerOptions> doInBackground(Object... params) {
                    // Runs off the main thread and only builds options; markers are added to the
                    // map later, in updateMarkers.
                    for (int i = 0; i < stations.size(); i++) {
                        Station station = (Station) stations.get(i);
                        SpannableStringBuilder priceText = null;
                        if (station.getFuelPrices() != null) {
                            FuelPrice fuelPrice = station.getFuelPrices().findFuelPrice(fuelType);
                            if (fuelPrice != null) {
                                priceText = fuelPrice.formatPrice();
                            }
                        }
                        // Stations with no price for this fuel still get a marker, showing
                        // placeholder text.
                        if (priceText == null) {
                            priceText = FuelPrice.createPlaceholder();
                        }

                        newStations.add(station);

                        String brandName = station.getBrand() != null ? station.getBrand().getName() : "unknown";
                        MarkerOptions marker = new MarkerOptions();
                        marker.position(station.getLocation().toLatLng());
                        // Brands are looked up by the hash of the brand name; a station with no
                        // brand uses the name unknown.
                        marker.icon(createMarkerIcon(station, brands.get(brandName.hashCode()), priceText, station.isOpenNow(), prefs.isFavorite(station), station.isCheapest()));
                        // Anchors the icon's bottom center on the station's position.
                        marker.anchor(0.5f, 1f);
                        marker.title(station.getName());
                        marker.snippet(station.getAddress().formatSingleLine());

                        newMarkerStations.put(marker, station);
                        newMarkers.add(marker);
                    }
                    return newMarkers;
                }

                public BitmapDescriptor createMarkerIcon(Station station, Brand brand, SpannableStringBuilder priceText, boolean available, boolean favorite, boolean cheapest) {
                    String brandName = station.getBrand() != null ? station.getBrand().getName() : "unknown";
                    // Stations with the same brand name, shown price and flags get the same key;
                    // for example, two open, non-favorite, non-cheapest stations of one brand at
                    // one price share one icon.
                    String key = brandName + "/" + priceText.toString() + "/" + available + "/" + favorite + "/" + cheapest;
                    BitmapDescriptor descriptor = iconCache.get(key);
                    if (descriptor == null) {
                        // iconFactory is shared, so every property is set before each createIcon.
                        // The brand image falls back to a default drawable when there is no logo,
                        // so no value carries over from the previous icon.
                        iconFactory.setAvailable(available);
                        iconFactory.setFavoriteVisible(favorite);
                        iconFactory.setPriceText(priceText);
                        iconFactory.setCheapest(cheapest);
                        if (brand != null && brand.getLogo() != null)
                            iconFactory.setBrandBitmap(brand.getLogo());
                        else iconFactory.setBrandResource(R.drawable.ic_local_gas_station_black_24dp);

                        // The icon is rendered using this view's current width and height.
                        descriptor = iconFactory.createIcon(getWidth(), getHeight());
                        iconCache.put(key, descriptor);
                    }
                    return descriptor;
                }

                @Override
                protected void onPostExecute(ArrayList<MarkerOptions> markers) {
                    MapView.this.markers = markers;
                    visibleStations = newStations;
                    markerStations = newMarkerStations;
                    // A camera change while the task ran may have drawn the old lists at this zoom.
                    clusterRadius = -1;
                    updateMarkers();
                }
            }.execute();
        }
        // Adds a plain marker outside stationMarkers and the background task; the next clear in
        // updateMarkers removes it, and info-window clicks on it reach no listener.
        if (singleStation != null && googleMap != null) {
            MarkerOptions marker = new MarkerOptions();
            marker.position(singleStation.getLocation().toLatLng());
            marker.title(singleStation.getName());
            googleMap.addMarker(marker);
        }
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public BrandList getBrands() {
        return brands;
    }

    public Station getSingleStation() {
        return singleStation;
    }

    public StationList getStations() {
        return stations;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With touch disabled, this view neither intercepts nor handles events, so they go to
        // other views; setTouchEnabled also turns off the map's own gestures.
        if (isTouchEnabled())
            return super.onInterceptTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isTouchEnabled()) return super.onTouchEvent(ev);
        return false;
    }

    public void setBrands(BrandList brands) {
        this.brands = brands;
        refreshMarkers();
    }

    public void setCompassEnabled(boolean compassEnabled) {
        this.compassEnabled = compassEnabled;
        if (googleMap != null)
            this.googleMap.getUiSettings().setCompassEnabled(compassEnabled);
    }

    /**
     * Read at the next refreshMarkers. This setter starts no redraw, so set it before setStations
     * or setBrands.
     */
    public void setFuelType(int fuelType) {
        this.fuelType = fuelType;
    }

    public void setIsRoute(boolean isRoute) {
        // Read by onCameraChange and updateMarkers; setting it starts no redraw.
        this.routeMode = isRoute;
    }

    public void setMyLocationButtonEnabled(boolean myLocationButtonEnabled) {
        this.myLocationButtonEnabled = myLocationButtonEnabled;
        if (googleMap != null) {
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(myLocationButtonEnabled);
        }
    }

    public void setOnMarkerCreatedListener(OnMarkerCreatedListener markerCreatedListener) {
        this.markerCreatedListener = markerCreatedListener;
    }

    public void setOnPetrolStationClickedListener(OnPetrolStationClickedListener petrolStationListener) {
        this.petrolStationListener = petrolStationListener;
    }

    /**
     * Must be set before refreshMarkers builds markers, because favorites are read from it.
     */
    public void setPrefs(PreferenceStore prefs) {
        this.prefs = prefs;
    }

    public void setRoute(Route route) {
        // A null route is ignored, and the previous route stays.
        if (route != null) {
            this.route = route;
            this.routePoints = new ArrayList<LatLng>();
            // Each point is cast to GeoLocation and converted; the list is built anew rather than
            // appended to.
            for (Object location : route.getPoints()) {
                routePoints.add(((GeoLocation) location).toLatLng());
            }
            // The route is drawn and framed with animation; before the map exists, this waits for
            // onMapReady and onMapLoaded.
            invalidateRoute(true, true);
        }
    }

    public void setSingleStation(Station singleStation) {
        this.singleStation = singleStation;
        refreshMarkers();
    }

    public void setStations(StationList stations) {
        this.stations = stations;
        refreshMarkers();
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
        if (googleMap != null) {
            this.googleMap.getUiSettings().setAllGesturesEnabled(isTouchEnabled());
        }
    }

    public interface OnPetrolStationClickedListener {
        public void onPetrolStationClicked(Station station);
    }

    public interface OnMarkerCreatedListener {
        public void onMarkerCreated(MapView mapView);
    }
}
