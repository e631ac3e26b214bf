/*
 * Runs the navigation drawer: its menu starts the search, favorites, map and route screens or asks
 * the host activity to open premium, settings and feedback, and a header spinner picks the current
 * car profile and shows its icon. The host must be a NavigationDrawerActivity and injects prefs,
 * image loader and billing manager through setters; setPrefs has to come before setUp and setCars,
 * since both read prefs. Views exist only after onCreateView, so setters store state and touch
 * views only when present, and onCreateView replays the stored cars, selection and premium title.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import de.zenvebex.billigste_tankstellen_sparfuchs.FavoritesActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.ManualSearchActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.MapActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.NearbyActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.RouteActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.billing.BillingManager;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.LocalDatabaseHelper;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.PreferenceStore;
import app.prileza.StationPrice;
import app.station.MapStation;
import app.station.MapStationList;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment implements NavigationView.OnNavigationItemSelectedListener, AdapterView.OnItemSelectedListener, LocalDatabaseHelper.CarProfileCallback {

    // region variables
    private NavigationDrawerActivity host;
    /**
     * Index of the checked drawer menu item; saved in onSaveInstanceState and read back in
     * onCreate, so it must stay a valid index into the menu.
     */
    private int selectedNavPosition = 0;
    /**
     * True once state came from a saved bundle; setUp then skips the first-launch auto-open of the
     * drawer.
     */
    private boolean restored;

    /**
     * Whether the user has already opened the drawer once; until then it is shown on launch.
     * This shared preference tracks this.
     */
    private boolean drawerOpened;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;

    private DrawerLayout drawerLayout;
    private View drawerContainer;
    /**
     * Cars shown in the header spinner; null until setCars, and the handlers return early or skip
     * view work while it is null.
     */
    private MapStationList cars;
    private NavigationView navigationView;
    private ImageView currentCarImage;

    /**
     * Index into cars of the current car; setCars derives it from the stored profile id and
     * onItemSelected updates it.
     */
    private int selectedCarIndex;
    private MenuItem premiumMenuItem;

    private BillingManager billingManager;
    private LocalDatabaseHelper imageLoader;

    private Spinner carSpinner;
    private CarSelectionAdapter carAdapter;
    private PreferenceStore prefs;
    /**
     * Last position chosen through selectNavItemById; restoreNavSelection re-checks it after the
     * checked menu item has moved.
     */
    private int selectedNavIndex;
    // endregion

    // region lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment gets a bundle, so a fresh start keeps position 0 and restored
        // false.
        if(savedInstanceState != null){
            selectedNavPosition = savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_DRAWER_POSITION);
            restored = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be a NavigationDrawerActivity, otherwise this cast throws
        // ClassCastException on attach.
        host = (NavigationDrawerActivity) context;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // drawerToggle is created only in setUp, so setUp must have run before a configuration
        // change reaches this method.
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        navigationView = (NavigationView) view.findViewById(R.id.navigationDrawerView);

        // Re-checks the stored position, which after recreation is the one read in onCreate.
        navigationView.getMenu().getItem(selectedNavPosition).setChecked(true);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().findItem(R.id.navigationDrawerRoute);
        premiumMenuItem = navigationView.getMenu().findItem(R.id.navigationDrawerPremium);

        View navigationDrawerHeaderView = navigationView.getHeaderView(0);
        currentCarImage = (ImageView) navigationDrawerHeaderView.findViewById(R.id.navigationDrawerHeaderCurrentCar);
        carSpinner = (Spinner)  navigationDrawerHeaderView.findViewById(R.id.carSelectionSpinner);
        carAdapter = new CarSelectionAdapter(getContext());
        // cars may still be null here if setCars has not run yet; the selection and image are
        // applied only once a list exists.
        carAdapter.setCars(cars);
        carAdapter.notifyDataSetChanged();
        carSpinner.setAdapter(carAdapter);
        carSpinner.setOnItemSelectedListener(this);
        if(cars != null){
            carSpinner.setSelection(selectedCarIndex);
            updateCarImage();
        }

        // Sets the premium title if the billing manager arrived before the views; otherwise
        // setBillingManager sets it later.
        updatePremiumTitle();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_NAVIGATION_DRAWER_POSITION, selectedNavPosition);
    }
    // endregion

    // region public getter & setter
    public void setUp(int drawerContainerId, final DrawerLayout drawerLayout, Toolbar toolbar) {

        this.drawerContainer = getActivity().findViewById(drawerContainerId);
        this.drawerLayout = drawerLayout;
        // Requires setPrefs to have been called first, since the learned flag is read from prefs
        // here.
        drawerOpened = prefs.isNavigationDrawerLearned();

        // set a custom shadow that overlays the main content when the drawer opens
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // ActionBarDrawerToggle ties together the the proper interactions between the navigation
        // drawer and the action bar app icon.
        drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                drawerLayout,                    /* DrawerLayout object */
                toolbar /* nav drawer image to replace 'Up' caret */,
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The callback can arrive after the fragment is detached, when getActivity() would
                // be null, so it returns early.
                if (!isAdded()) {
                    return;
                }

                // The first open stores the learned flag once, so later launches no longer open
                // the drawer automatically.
                if (!drawerOpened) {
                    drawerOpened = true;
                    prefs.markNavigationDrawerLearned();
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                host.hideKeyboard();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!drawerOpened && !restored) {
            drawerLayout.openDrawer(drawerContainer);
        }

        // Defer code dependent on restoration of previous instance state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        drawerLayout.setDrawerListener(drawerToggle);
    }

    public LocalDatabaseHelper getImageLoader(){
        return imageLoader;
    }

    @Override
    public void onCarProfileLoaded(MapStation loadedCar) {
        // Copies the freshly loaded icon onto the list entry with the same id and redraws the
        // header only if that entry is the current car; an unknown id changes nothing.
        if(cars == null) return;
        for (int i = 0; i < cars.size(); i++) {
            MapStation car = cars.get(i);
            if(car.getId() == loadedCar.getId()) {
                car.setIcon(loadedCar.getIcon());
                if(selectedCarIndex == i){
                    updateCarImage();
                }
                break;
            }
        }
    }

    public void setCars(MapStationList cars) {
        this.cars = cars;
        if(carAdapter != null) {
            carAdapter.setCars(cars);
            carAdapter.notifyDataSetChanged();
        }
        // Needs a non-null list and prefs; the index falls back to 0 when no car has the stored
        // id, e.g. ids 4, 7, 9 with stored id 7 give index 1, while stored id 5 gives 0.
        long selectedCarProfile = prefs.getSelectedCarProfile();
        selectedCarIndex = 0;
        int i = 0;
        for(StationPrice car : cars){
            if(car.getId() == selectedCarProfile){
                selectedCarIndex = i;
                break;
            }
            i++;
        }
        if(billingManager != null) {
            billingManager.getAdState();
        }
        if(carSpinner != null) {
            // selectedCarIndex is updated before this call, so if it triggers onItemSelected the
            // position matches and the host is not given the car again.
            carSpinner.setSelection(selectedCarIndex);
        }
        updateCarImage();
    }

    public void addCar(MapStation car){
        if(cars == null) return;
        // A car without an icon that is flagged for reload is fetched through the image loader;
        // onCarProfileLoaded later copies the icon into the list entry.
        if(car.getIcon() == null && car.getIconToReload()) {
            getImageLoader().loadCarProfile(this, car.getId());
        }
        cars.add(car);
        // Needs carAdapter and carSpinner from onCreateView, as they are used without null checks;
        // selecting the last index selects the new car, and onItemSelected sees a position
        // different from selectedCarIndex and makes it current.
        carAdapter.notifyDataSetChanged();
        carSpinner.setSelection(cars.size() - 1);
    }

    public void setBillingManager(BillingManager billingManager) {
        this.billingManager = billingManager;
        updatePremiumTitle();
    }

    public void setImageLoader(LocalDatabaseHelper imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setPrefs(PreferenceStore prefs) {
        this.prefs = prefs;
    }

    public void onPremiumStatusChanged(){
        updatePremiumTitle();
    }

    public void setDrawerOpen(boolean open){
        if(drawerLayout != null) {
            if (open) {
                drawerLayout.openDrawer(drawerContainer);
            } else {
                drawerLayout.closeDrawer(drawerContainer);
            }
        }
    }

    public void selectNavItemById(int navigationDrawerId) {
        // Maps a menu id to its fixed menu position; any unlisted id falls back to 0, the nearby
        // search entry.
        int navPosition=0;
        if(navigationDrawerId == R.id.navigationDrawerNearbySearch) navPosition=0;
        else if(navigationDrawerId == R.id.navigationDrawerManualSearch) navPosition=1;
        else if(navigationDrawerId == R.id.navigationDrawerFavorites) navPosition=2;
        else if(navigationDrawerId == R.id.navigationDrawerMaps) navPosition=3;
        else if(navigationDrawerId == R.id.navigationDrawerRoute) navPosition=4;
        selectedNavIndex = navPosition;
        setNavPosition(navPosition);
    }

    public void restoreNavSelection() {
        setNavPosition(selectedNavIndex);
    }
    // endregion

    // region private methods
    private void setNavPosition(int position){
        // The position is stored even without a view so that onCreateView can check it later; the
        // drawer is closed in either case.
        selectedNavPosition = position;
        if (navigationView != null) {
            navigationView.getMenu().getItem(selectedNavPosition).setChecked(true);
        }
        setDrawerOpen(false);
    }

    private void updateCarImage() {
        // The size check keeps a stale index from reading past a shorter list. Before onCreateView
        // there is no image view yet; onCreateView then shows the car.
        if(currentCarImage != null && cars != null && cars.size() > selectedCarIndex){
            MapStation car = cars.get(selectedCarIndex);
            // Car icons are drawn as a circular bitmap; a missing icon falls back to the generic
            // car drawable.
            if(car.getIcon() != null){
                androidx.core.graphics.drawable.RoundedBitmapDrawable drawable = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(getResources(), car.getIcon());
                drawable.setCircular(true);
                currentCarImage.setImageDrawable(drawable);
            } else {
                currentCarImage.setImageResource(R.drawable.ic_directions_car_white_48dp);
            }
        }
    }

    private void updatePremiumTitle() {
        // Both the billing manager and the menu item must exist, so the title is set by whichever
        // of onCreateView or setBillingManager runs last.
        if(billingManager != null && premiumMenuItem != null){
            // When campaign 1000 is active and donate should be shown, the free title is used and
            // the regular title is skipped.
            if (host != null && host.getSettings().getActiveAppCampaigns().contains(1000) && host.getBillingManager().shouldShowDonate()) {
                premiumMenuItem.setTitle(R.string.navigationDrawerPremiumFree);
                return;
            }
                premiumMenuItem.setTitle(R.string.navigationDrawerPremium);
        }
    }
    // endregion

    // region OnNavigationItemSelectedListener
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Screen items only set activityToOpen and fall through; premium, settings and feedback
        // are handed to the host and return before the drawer is closed.
        Class activityToOpen = null;

        if(menuItem.getItemId() == R.id.navigationDrawerNearbySearch) activityToOpen = NearbyActivity.class;
        else if(menuItem.getItemId() == R.id.navigationDrawerFavorites) activityToOpen = FavoritesActivity.class;
        else if(menuItem.getItemId() == R.id.navigationDrawerManualSearch) activityToOpen = ManualSearchActivity.class;
        else if(menuItem.getItemId() == R.id.navigationDrawerMaps) activityToOpen = MapActivity.class;
        else if(menuItem.getItemId() == R.id.navigationDrawerRoute) activityToOpen = RouteActivity.class;
        else if(menuItem.getItemId() == R.id.navigationDrawerPremium) {
            host.openPremium();
            return true;
        }
        else if(menuItem.getItemId() == R.id.navigationDrawerSettings) {
            host.openSettings();
            return true;
        }
        else if(menuItem.getItemId() == R.id.navigationDrawerFeedback) {
            host.openFeedback();
            return true;
        }

        // The route screen needs lifetime access; without it a snackbar offers premium instead of
        // starting the activity. billingManager must be set before a route item is tapped.
        if(activityToOpen == RouteActivity.class && !billingManager.hasLifetimeAccess()) {
            Snackbar bar = Snackbar.make(getView(), R.string.routeAvailablePremium, Snackbar.LENGTH_LONG);
            bar.setAction(R.string.actionGoPremium, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.openPremium();
                }
            });
            bar.show();
        } else if (activityToOpen != null) {
            Intent intent = new Intent(getActivity(), activityToOpen);
            // REORDER_TO_FRONT brings an existing instance of the screen forward instead of
            // stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }

        // Reached for screen items and for the blocked route alike, so both close the drawer.
        setDrawerOpen(false);

        return true;
    }
    // endregion

    // region OnItemSelectedListener
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions 0 to cars.size()-1 are cars; position cars.size() acts as the add entry and
        // cars.size()+1 as the settings entry.
        if(cars == null){
            return;
        }
        if(position == cars.size()){
            // Resetting to the current car keeps the spinner from showing an action row as
            // selected.
            carSpinner.setSelection(selectedCarIndex);
            int adState = billingManager.getAdState();
            // A nonzero ad state caps the car count: with ad state 2 and 2 cars the limit snackbar
            // appears, with 3 cars allowed the add screen opens, and 0 never blocks.
            if(adState != 0 && adState <= cars.size()) {
                Snackbar bar = Snackbar.make(getView(), R.string.carProfileMaxCountReached, Snackbar.LENGTH_LONG);
                bar.setAction(R.string.actionGoPremium, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        host.openPremium();
                    }
                });
                bar.show();
            } else {
                host.openAddCarProfile();
            }
        } else if (position == cars.size() + 1){
            carSpinner.setSelection(selectedCarIndex);
            host.openSettings();
        } else if(selectedCarIndex != position) {
            MapStation car = cars.get(position);
            selectedCarIndex = position;
            updateCarImage();
            if(host != null) {
                host.setCarProfile(car);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
    // endregion

    // region private fields
    private static final String STATE_SELECTED_NAVIGATION_DRAWER_POSITION = "selected_navigation_drawer_position";
    // endregion
}
