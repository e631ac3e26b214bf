/*
 * Shows a list of petrol stations in a RecyclerView with pull-to-refresh, an error view that can
 * replace the list, an optional banner ad and an info card supplied by a DataSyncManager. The host
 * activity pushes state in through setters such as stations, location, fuel type, favorites store,
 * ad flag and refresh flag, and these are kept in fields, so they may be called before onAttach or
 * onCreateView. onAttach builds the adapter from those fields and onCreateView wires the views to
 * it. Row actions come back through PetrolStationActionListener, are handled here, and are then
 * forwarded to the action listener the host set. A swipe calls onRefresh, which turns the
 * indicator on and asks the OnRefreshRequestedListener to reload, and the host ends it through
 * setRefreshing or showError.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import app.prileza.Alert;
import app.station.GeoLocation;
import app.station.Station;
import app.station.StationList;

import de.zenvebex.billigste_tankstellen_sparfuchs.billing.AdViewHelper;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.PreferenceStore;
import de.zenvebex.billigste_tankstellen_sparfuchs.o.DataSyncManager;
import de.zenvebex.billigste_tankstellen_sparfuchs.views.ErrorView;
import de.zenvebex.billigste_tankstellen_sparfuchs.views.RefreshLayout;

import java.util.ArrayList;

public class PetrolStationListFragment extends Fragment implements androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener, PetrolStationActionListener, DataSyncManager.DataSyncListener {

    private LinearLayout contentLayout;
    private FragmentActivity activity;
    private RecyclerView recyclerView;
    private StationList petrolStations;
    private PetrolStationListAdapter adapter;
    private GeoLocation location;
    private RefreshLayout refreshLayout;
    private OnRefreshRequestedListener refreshRequestedListener;
    /**
     * Kept apart from the view so that a refresh state set before onCreateView is applied once the
     * view is created.
     */
    private boolean refreshing = false;
    /**
     * Remembered so that onAttach can pass the ad setting on, even when it was set before a
     * Context existed.
     */
    private boolean adsEnabled;
    private int fuelType;

    /**
     * currentAnimatedPosition carries the adapter's last animated row across recreation through
     * onSaveInstanceState and onCreate. errorState and errorCode hold the last values given to
     * showError.
     */
    private int currentAnimatedPosition, errorState, errorCode;
    private PreferenceStore preferences;
    private DefaultItemAnimator itemAnimator;
    private PetrolStationActionListener actionListener;
    private ErrorView errorView;

    private AdView adView;
    private DataSyncManager priceTriggerManager;

    /**
     * Builds the banner at most once, with full width and wrapped height, and appends it to
     * contentLayout after the list. A false value only hides an existing banner.
     */
    private void updateAdView(boolean show) {
        if (adView == null && show && getContext() != null) {
            adView = AdViewHelper.createAdView(getContext(), contentLayout);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            adView.setLayoutParams(layoutParams);
            contentLayout.addView(adView);
        } else if (!show && adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets each station's favorite flag to whether its id is among the stored favorite ids, so a
     * station taken off the favorites loses its flag too. Each station is checked against the
     * whole id list. Does nothing while no stations are set, but preferences is read first and
     * must already be set.
     */
    private void updateFavorites() {
        ArrayList<Integer> favStationIds = preferences.getFavoriteIds();
        if (petrolStations != null) {
            for (app.prileza.Station station : petrolStations) {
                boolean isFav = false;
                for (Integer favStationId : favStationIds) {
                    if (favStationId == station.getId()) {
                        isFav = true;
                    }
                }
                station.setFavorite(isFav);
            }
        }
    }

    /**
     * errorState 0 means no error and shows the list. Any other value swaps the list for the error
     * view. Skipped until onCreateView has set both views.
     */
    private void updateErrorView() {
        if (errorView != null) {
            if (errorState != 0) {
                errorView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                errorView.showError(errorState, errorCode);
            } else {
                errorView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Changes the list and gives the adapter only that position, so just one row is removed from
     * view. The position must exist in petrolStations.
     */
    public void removeStation(int position) {
        petrolStations.remove(position);
        adapter.notifyStationRemoved(position);
    }

    public void showError(int errorState, int errorCode) {
        this.errorState = errorState;
        this.errorCode = errorCode;
        // An error ends the request, so the indicator stops and a pull can try again.
        setRefreshing(false);
        updateErrorView();
    }

    /**
     * The index may run from 0 to the current size. The adapter is told about only that row.
     */
    public void insertStation(int index, Station station) {
        petrolStations.add(index, station);
        adapter.notifyStationInserted(index);
    }

    /**
     * Notifies the alert, and if it allows opting out, shows a long snackbar whose action asks the
     * manager to mark it dismissed. The card is picked again from the manager right away, not
     * after the snackbar action.
     */
    public void onTriggerDismissed(Alert trigger) {
        trigger.notifyListener();
        if (trigger.isAllowDontShowAgain()) {
            System.out.println("show snackbar!");
            Snackbar snackbar = Snackbar.make(refreshLayout, trigger.getDoNotShowAgainString(), Snackbar.LENGTH_LONG);
            snackbar.setAction(trigger.getDoNotShowAgainActionString(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no manager set, the tap does nothing.
                    if (priceTriggerManager != null) {
                        priceTriggerManager.markDismissed(trigger);
                    }
                }
            });
            snackbar.show();
        }
        updatePriceTrigger();
    }

    /**
     * Stored for onAttach as well. When an adapter exists, every row is redrawn with the new
     * location.
     */
    public void setLocation(GeoLocation location) {
        this.location = location;
        if (adapter != null) {
            adapter.setLocation(location);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFavoriteClicked(Station station) {
        preferences.setFavorite(station, !station.isFavorite());
        if (actionListener != null) {
            actionListener.onFavoriteClicked(station);
        }
    }

    /**
     * Applies the stored favorites to the new list before the adapter gets it, then resets the
     * adapter's last animated position and redraws every row.
     */
    public void setStations(StationList stations) {
        this.petrolStations = stations;
        updateFavorites();
        if (adapter != null) {
            adapter.setStations(stations);
            resetAnimatedPosition(true);
        }
    }

    public void setOnRefreshRequestedListener(OnRefreshRequestedListener listener) {
        this.refreshRequestedListener = listener;
    }

    public void setActionListener(PetrolStationActionListener listener) {
        this.actionListener = listener;
    }

    public void setFavoriteStore(PreferenceStore prefs) {
        this.preferences = prefs;
    }

    /**
     * Registers this fragment as the manager's listener, so onMessagesReady refreshes the card.
     * The manager must not be null.
     */
    public void setPriceTriggerManager(DataSyncManager priceTriggerManager) {
        this.priceTriggerManager = priceTriggerManager;
        priceTriggerManager.setListener(this);
        updatePriceTrigger();
    }

    @Override
    public void onMessagesReady() {
        updatePriceTrigger();
    }

    /**
     * Sets the adapter's last animated position to -1 and redraws every row. The animate argument
     * is not read.
     */
    public void resetAnimatedPosition(boolean animate) {
        if (adapter != null) {
            adapter.setLastAnimatedPosition(-1);
            adapter.notifyDataSetChanged();
        }
    }

    public void setFuelType(int fuelType) {
        this.fuelType = fuelType;
        if (adapter != null) {
            adapter.setFuelType(fuelType);
        }
    }

    /**
     * Opens the alert's link with whichever app handles ACTION_VIEW. Any exception from parsing or
     * starting it is caught, and the card is picked again either way.
     */
    public void onTriggerClicked(Alert trigger) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(trigger.getMoreInfoLink())));
        } catch (Exception e) {

        }
        updatePriceTrigger();
    }

    @Override
    public void onShareClicked(Station station) {
        // The intent is started before the listener is notified, so the listener is not called if
        // startActivity throws. onNavigateClicked uses the opposite order.
        startActivity(station.createShareIntent(getContext()));
        if (actionListener != null) {
            actionListener.onShareClicked(station);
        }
    }

    /**
     * The flag is stored even before a view exists, and onCreateView applies it later.
     */
    public void setRefreshing(boolean enabled) {
        refreshing = enabled;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(enabled);
        }
    }

    @Override
    public void onNavigateClicked(Station station) {
        if (actionListener != null) {
            actionListener.onNavigateClicked(station);
        }
        startActivity(station.createNavigationIntent());
    }

    public void setAdEnabled(boolean enabled) {
        adsEnabled = enabled;
        updateAdView(enabled);
    }

    @Override
    public void onRefresh() {
        System.out.println("on Refresh");
        setRefreshing(true);
        if (refreshRequestedListener != null) {
            refreshRequestedListener.onRefreshRequested();
        }
    }

    /**
     * Needs both an adapter and a manager. Whatever pickMessage returns is passed to the adapter
     * as its info card.
     */
    public void updatePriceTrigger() {
        if (adapter != null && priceTriggerManager != null) {
            Alert pricePreview = priceTriggerManager.pickMessage();
            adapter.setInfoCard(pricePreview);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (FragmentActivity) context;
        adapter = new PetrolStationListAdapter(activity, this);
        adapter.setActionListener(this);
        adapter.setFuelType(fuelType);
        adapter.setLastAnimatedPosition(currentAnimatedPosition);
        adapter.setLocation(location);
        adapter.setStations(petrolStations);
        updatePriceTrigger();
        updateAdView(adsEnabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the row from which the adapter last animated. onAttach runs before
            // onCreate, so the adapter picks up this value only on a later attach.
            currentAnimatedPosition = savedInstanceState.getInt("currentAnimatedPosition");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_petrol_station_list, null);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.container);
        itemAnimator = new DefaultItemAnimator();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.petrolStationListFragmentRecyclerView);

        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.petrolStationListFragmentSwipeRefreshLayout);
        errorView = (ErrorView) rootView.findViewById(R.id.errorView);

        setRefreshing(refreshing);

        refreshLayout.setOnRefreshListener(this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(itemAnimator);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads favorites from preferences every time the fragment resumes, and redraws the
        // rows, whose stars may have been changed on another screen.
        updateFavorites();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (adapter != null) {
            outState.putInt("currentAnimatedPosition", adapter.getLastAnimatedPosition());
        }
    }

    /**
     * Implemented by the host to start a new load after a swipe. The host must then end the
     * indicator through setRefreshing(false) or showError.
     */
    public interface OnRefreshRequestedListener {
        void onRefreshRequested();
    }

}
