/*
 * Lets the user pick a place, either by typing an address in the toolbar search view or by tapping
 * a saved search, and lists the petrol stations near it. A chosen place is stored in
 * searchLocation, and startSearch sends a NearbyRequest for it. The answer arrives in onStations
 * and goes into the list fragment; failures arrive in onError and are turned into an error state
 * that the fragment shows. The search history is loaded from the database through a callback and
 * drawn as buttons, which re-run or delete a search. The station list, location and refresh time
 * survive recreation through the saved-instance Bundle.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import app.station.GeoLocation;
import app.station.SearchHistoryEntry;
import app.station.Station;
import app.station.StationList;

import de.zenvebex.billigste_tankstellen_sparfuchs.common.NavigationDrawerActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.LocalDatabaseHelper;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.ApiClient;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.NearbyRequest;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.Request;
import de.zenvebex.billigste_tankstellen_sparfuchs.views.AdressInputView;

import java.util.ArrayList;

/**
 * Shows nearby PetrolStations based on the chosen position.
 *
 */
public class ManualSearchActivity extends NavigationDrawerActivity implements PetrolStationListFragment.OnRefreshRequestedListener, ApiClient.ResponseErrorListener, AdressInputView.AddressSearchListener, NearbyRequest.NearbyListener, View.OnClickListener, View.OnLongClickListener, LocalDatabaseHelper.SearchHistoryCallback {

    /**
     * Place the list is searched around, set from the address view, a history entry or the
     * restored Bundle; startSearch does nothing while it is null.
     */
    private GeoLocation searchLocation;
    /**
     * Latest result list, kept so it can be saved in the Bundle and shown again after recreation.
     */
    private StationList stations;
    private PetrolStationListFragment stationListFragment;
    private AdressInputView addressInput;
    private CardView historyCard;
    /**
     * Set only by onSearchHistoryLoaded, which must run before renderSearchHistory because that
     * method reads its size.
     */
    private ArrayList<SearchHistoryEntry> searchHistory;
    /**
     * Time in milliseconds at which the last request was sent; here it is only saved and restored.
     */
    private long lastRefresh;


    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_manual_search);
        super.initToolbar(b);
        // Reads back the keys written by onSaveInstanceState; a fresh start leaves all three
        // fields unset.
        if (b != null && b != null) {
            stations = StationList.fromList((ArrayList<Station>) b.getSerializable("petrol_station_list"));
            lastRefresh = b.getLong("last_refresh");
            searchLocation = (GeoLocation) b.getSerializable("search_location");
        }

        //Add custom layout to toolbar
        getSupportActionBar().setCustomView(R.layout.toolbar_manual_search);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The address view takes the toolbar's whole width in place of the title.
        getSupportActionBar().getCustomView().setLayoutParams(new androidx.appcompat.widget.Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The history arrives later through onSearchHistoryLoaded, which renders it into the
        // layout set above.
        getDatabaseHelper().loadSearchHistory(this);
        addressInput = (AdressInputView) getSupportActionBar().getCustomView().findViewById(R.id.manualSearchAdressInputView);
        addressInput.setOnAdressSearchListener(this);
        addressInput.setParentActivity(this);

        //Load PetrolStationListFragment
        stationListFragment = (PetrolStationListFragment) getSupportFragmentManager().findFragmentById(R.id.petrolStationsNearbyListFragment);
        stationListFragment.setPriceTriggerManager(getMessageSource());
        stationListFragment.setOnRefreshRequestedListener(this);
        // The spinner starts off; startSearch turns it on and onStations turns it off again.
        stationListFragment.setRefreshing(false);
        stationListFragment.setFavoriteStore(getSettings());
        stationListFragment.setFuelType(getFuelType());
        stationListFragment.setAdEnabled(getBillingManager().shouldShowAds());
        if (stations != null) {
            stationListFragment.setStations(stations);
        }

        if (searchLocation != null) {
            stationListFragment.setLocation(searchLocation);
        }

        historyCard = (CardView) findViewById(R.id.history_card);


        // A restored, non-empty result takes the place of the history card; with no list or an
        // empty one the history stays visible.
        if(stations != null && stations.size() > 0) {
            historyCard.setVisibility(View.GONE);
        }

    }


    @Override
    protected void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        // These keys must match the ones read in onCreate, or restoring yields nothing.
        b.putSerializable("petrol_station_list", stations);
        b.putSerializable("search_location", searchLocation);
        b.putLong("last_refresh", lastRefresh);
    }

    @Override
    public void onSettingsChanged() {
        super.onSettingsChanged();
        stationListFragment.setFuelType(getFuelType());
        // Re-runs the search with the new settings, such as the fuel type; if no place has been
        // chosen yet, no request is sent.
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
    public int getNavigationItemId() {
        return R.id.navigationDrawerManualSearch;
    }

    @Override
    public void setErrorState(int errorState, int errorCode) {
        super.setErrorState(errorState, errorCode);
        // The guard covers calls that come before onCreate has looked up the fragment.
        if (stationListFragment != null) {
            stationListFragment.showError(getErrorState(), getErrorCode());
        }

    }

    @Override
    public void onAddressSelected(View origin, String name, GeoLocation location) {
        // Only the toolbar's address view starts a search here; other origins are ignored.
        if (origin == addressInput) {
            searchLocation = location;
            startSearch();
            hideKeyboard();
            System.out.println("Adding this search to the ManuelleSuche History:" + name);
            SearchHistoryEntry e = new SearchHistoryEntry(name, location, 1);
            getDatabaseHelper().saveSearch(e);
            historyCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLocationUpdated(GeoLocation oldLocation, GeoLocation newLocation) {

    }

    @Override
    public void onStations(NearbyRequest request, StationList stations) {
        // Results are dropped while the fragment is not set; otherwise they are stored for the
        // Bundle, and error state 0 clears any shown error.
        if (stationListFragment != null) {
            this.stations = stations;
            stationListFragment.setStations(stations);
            setErrorState(0, 0);
            stationListFragment.setRefreshing(false);
            trackResultCount(stations.size());
            trackTiming("list", request.getDuration());
        }
    }

    @Override
    public void onError(Request request, int errorCode) {
        // Map the request error code to the error state shown in the list
        int errorState = 3;
        if (errorCode == 1100 || errorCode == 500 || errorCode == 2) {
            errorState = 3;
        } else if (errorCode == 1) {
            errorState = 2;
        } else {
            errorState = 5;
        }
        setErrorState(errorState, errorCode);
    }

    @Override
    public void onSearchHistoryLoaded(ArrayList<SearchHistoryEntry> history) {
        // Replaces the whole list and rebuilds all of its views.
        searchHistory = history;
        renderSearchHistory();
    }

    @Override
    public void onRefreshRequested() {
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
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        //Let the address input view handle the result first
        addressInput.handleActivityResult(requestCode, resultCode, data);
        System.out.println("REQUEST1: " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLocationUnavailable() {

    }

    /**
     * Rebuilds the history from scratch on each call. An empty list shows the first-use hint and
     * stops there; otherwise each entry becomes a button, with thin dividers between the buttons.
     */
    private void renderSearchHistory() {

        // Remove all Views from the list
        LinearLayout list = (LinearLayout) findViewById(R.id.history_layout_list_container);
        list.removeAllViews();

        // Show the first-use hint when there is no entry
        if (searchHistory.size() == 0) {
            TextView description = (TextView) findViewById(R.id.manualSearchActivity_history_firstuse);
            description.setVisibility(View.VISIBLE);
            return;
        }

        //With four entries, the user is informed how to remove items
        if (searchHistory.size() == 4) {
            TextView description = (TextView) findViewById(R.id.history_howto_remove);
            description.setVisibility(View.VISIBLE);
        }

        //Create all Views for each entry
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < searchHistory.size(); i++) {
            Button b = (Button) inflater.inflate(R.layout.search_history_list_item, null, false);
            b.setText(searchHistory.get(i).getName());
            // The tag carries the entry, so onClick and onLongClick can recover it and tell
            // history buttons apart from other views.
            b.setTag(searchHistory.get(i));


            // A 1-pixel grey line goes before every button except the first, so 3 entries give 2
            // dividers.
            if (i > 0) {
                View v = new View(this);
                v.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));

                v.setBackgroundColor(getResources().getColor(R.color.grey_light));
                list.addView(v);
            }

            //Add all Button to the list
            list.addView(b);

            //Listen for simple and long clicks
            b.setOnClickListener(this);
            b.setOnLongClickListener(this);
        }


    }

    /**
     * startSearch initializes a search for PetrolStations based on the currently stored location.
     */
    private void startSearch() {
        // Without a place nothing happens, and the spinner is left as it is.
        if (searchLocation != null) {
            NearbyRequest r = new NearbyRequest(getApiClient());
            r.setLocation(searchLocation);
            r.setCount(getResultCount());
            r.setSortMode(getSortMode());
            r.setFuelType(getFuelType());
            r.setOpeningFilter(getOpeningFilter());
            r.setConsumption(getConsumption());
            r.setHourlyWage(getHourlyWage());
            r.setListener(this);
            r.setMessageSource(getMessageSource());
            r.execute();
            // The time is taken when the request is sent, not when it answers.
            lastRefresh = System.currentTimeMillis();
            stationListFragment.setRefreshing(true);
            // The fragment gets the search place, so the list is tied to the location that was
            // actually searched.
            stationListFragment.setLocation(searchLocation);
        }
    }

    /**
     * Short Click opens the result based on the search history entry
     */
    @Override
    public void onClick(View v) {
        // Only views tagged with a history entry react; any other clicked view is ignored.
        if (v.getTag() != null && v.getTag() instanceof SearchHistoryEntry) {
            SearchHistoryEntry e = (SearchHistoryEntry) v.getTag();
            addressInput.setText(e.getName());

            // Clearing focus keeps the address view from staying in edit mode after its text is
            // set from the entry.
            addressInput.clearFocus();

            searchLocation = e.getLocation();
            startSearch();
            // The stored count for this entry's id is raised, but the buttons on screen are not
            // rebuilt.
            getDatabaseHelper().incrementSearchCount(e.getId());
            historyCard.setVisibility(View.GONE);
        }

    }

    /**
     * Simple dialog to remove a single entry.
     */
    private void showDeleteDialog(final View v){
        // The entry and the view are final so the dialog's button callback can delete by id and
        // hide that one button.
        final SearchHistoryEntry e = (SearchHistoryEntry) v.getTag();
        AlertDialog ad = new AlertDialog.Builder(this).create();
        ad.setTitle(e.getName());
        ad.setMessage(getString(R.string.manualSearchActivity_history_delete_one));
        ad.setButton(DialogInterface.BUTTON_NEUTRAL, "Entfernen", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getDatabaseHelper().deleteSearchHistoryEntry(e.getId());
                // Only the button is hidden; searchHistory is not changed and the list is not
                // re-rendered.
                v.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });
        ad.show();
    }

    /**
     * Long Click offers to remove the history entry
     */
    @Override
    public boolean onLongClick(final View v) {
        // Returning true consumes the long click, so no short click follows and no search starts.
        if (v.getTag() != null && v.getTag() instanceof SearchHistoryEntry) {

            //Simple dialog to open
            showDeleteDialog(v);


            return true;
            }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The screen's own menu is inflated before the base class adds its items.
        getMenuInflater().inflate(R.menu.nearby, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }


}
