package de.zenvebex.billigste_tankstellen_sparfuchs.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import app.prileza.FuelPrice;
import app.station.MapStation;
import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.billing.BillingActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.billing.BillingManager;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.LocalDatabaseHelper;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.PreferenceStore;
import de.zenvebex.billigste_tankstellen_sparfuchs.feedback.FeedbackActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.ApiClient;
import de.zenvebex.billigste_tankstellen_sparfuchs.o.DataSyncManager;
import de.zenvebex.billigste_tankstellen_sparfuchs.settings.MainSettingsActivity;

/**
 * Base of every screen. Hands out the shared helpers, keeps the toolbar and the error state, sends
 * analytics hits and calls the hooks refreshPremiumState, onBillingUpdate and onSettingsChanged.
 * It sets no layout, so a screen without one (StartupActivity) works as well.
 */
public class BaseActivity extends AppCompatActivity implements BillingManager.StateListener {

    private PreferenceStore settings;
    private BillingManager billingManager;
    private LocalDatabaseHelper databaseHelper;
    private ApiClient apiClient;
    private DataSyncManager messageSource;
    private Toolbar toolbar;
    private int errorState;
    private int errorCode;
    /**
     * Premium state last handed to refreshPremiumState, compared on every billing update.
     */
    private BillingManager.PremiumState premiumState;
    /**
     * Search parameters last seen, so onSettingsChanged fires only when one of them changed.
     */
    private String searchState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        premiumState = getBillingManager().getPremiumState();
        checkSettingsChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getAnalyticsApplication().sendScreenView(getActivityName(), getBillingManager().hasAnyPremium());
        // Settings changed on another screen take effect when this one shows again.
        checkSettingsChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A coupon trial changes the state without a billing answer, so it is compared here too.
        checkPremiumState();
        // Loads the owned purchases; the answer arrives in onStateChanged.
        getBillingManager().resumePendingPurchase();
    }

    @Override
    protected void onDestroy() {
        if (billingManager != null) {
            billingManager.unregisterReceiver();
        }
        super.onDestroy();
    }

    @Override
    public void onStateChanged(boolean listChanged, boolean requestRestore) {
        checkPremiumState();
        onBillingUpdate();
    }

    private void checkPremiumState() {
        BillingManager.PremiumState state = getBillingManager().getPremiumState();
        if (state.differsFrom(premiumState)) {
            premiumState = state;
            refreshPremiumState();
        }
    }

    // region helpers
    public PreferenceStore getSettings() {
        if (settings == null) {
            settings = new PreferenceStore(this);
        }
        return settings;
    }

    public BillingManager getBillingManager() {
        if (billingManager == null) {
            billingManager = new BillingManager(this, getSettings());
            billingManager.setStateListener(this);
            billingManager.setTracker(getAnalytics());
        }
        return billingManager;
    }

    public LocalDatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = new LocalDatabaseHelper(this);
        }
        return databaseHelper;
    }

    public ApiClient getApiClient() {
        if (apiClient == null) {
            apiClient = new ApiClient(this);
        }
        return apiClient;
    }

    public DataSyncManager getMessageSource() {
        if (messageSource == null) {
            messageSource = new DataSyncManager(this);
        }
        return messageSource;
    }
    // endregion

    // region toolbar and error state
    /**
     * Call after setContentView: the layout must hold a Toolbar with the id toolbar.
     */
    public void initToolbar(Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * States: 0 none, 1 no location, 2 no internet, 3 server error, 4 no favourites, 5 unknown.
     * The error code is the request's code behind the state.
     */
    public void setErrorState(int errorState, int errorCode) {
        this.errorState = errorState;
        this.errorCode = errorCode;
    }

    public int getErrorState() {
        return errorState;
    }

    public int getErrorCode() {
        return errorCode;
    }
    // endregion

    // region hooks
    /**
     * Called when the premium state changed. Overrides call super first.
     */
    public void refreshPremiumState() {
    }

    /**
     * Called after the purchases were loaded or changed.
     */
    public void onBillingUpdate() {
    }

    /**
     * Called when a search parameter (fuel type, sort, counts, car values) changed.
     */
    public void onSettingsChanged() {
    }
    // endregion

    // region analytics
    private AnalyticsApplication getAnalyticsApplication() {
        return (AnalyticsApplication) getApplication();
    }

    public com.google.android.gms.analytics.Tracker getAnalytics() {
        return getAnalyticsApplication().getTracker();
    }

    public String getActivityName() {
        return getClass().getSimpleName();
    }

    public void trackResultCount(int resultCount) {
        getAnalyticsApplication().sendResultCount(getActivityName(), resultCount);
    }

    public void trackTiming(String action, long ms) {
        getAnalyticsApplication().sendTiming(action, getActivityName(), ms);
    }

    public void trackAction(String action) {
        getAnalyticsApplication().sendAction(action, getActivityName());
    }
    // endregion

    // region navigation
    public void openPremium() {
        Intent intent = new Intent(this, BillingActivity.class);
        intent.putExtra("extra_from", getActivityName());
        startActivity(intent);
    }

    public void openSettings() {
        startActivity(new Intent(this, MainSettingsActivity.class));
    }

    public void openFeedback() {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    public void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareAppText));
        startActivity(Intent.createChooser(intent, getString(R.string.shareAppTitle)));
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view == null) {
            view = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Opens the place search; the result comes back to the activity under requestCode.
     */
    public static void startPlaceAutocomplete(Activity activity, int requestCode, AutocompleteActivityMode mode) {
        activity.startActivityForResult(new Autocomplete.IntentBuilder(mode).build(activity), requestCode);
    }
    // endregion

    // region car profile and search parameters
    /**
     * Makes the car the selected profile and copies its values into the settings, which the
     * searches read. A null car changes nothing.
     */
    public void setCarProfile(MapStation car) {
        if (car == null) {
            return;
        }
        getSettings().setSelectedCarProfile(car.getId());
        getSettings().setFuelType(car.getFuelType());
        getSettings().setFuelConsumption(car.getFuelConsumption());
        getSettings().setTankVolume(car.getTankVolume());
        checkSettingsChanged();
    }

    private void checkSettingsChanged() {
        String state = getFuelType() + ";" + getSortMode() + ";" + getResultCount() + ";" + getLiter()
                + ";" + getConsumption() + ";" + getHourlyWage();
        boolean changed = searchState != null && !searchState.equals(state);
        searchState = state;
        if (changed) {
            onSettingsChanged();
        }
    }

    /**
     * 1 E5, 2 E10, 3 Diesel.
     */
    public int getFuelType() {
        return FuelPrice.normalizeFuelType(getSettings().getFuelType());
    }

    /**
     * 1 price, 2 distance, 3 price with driving costs.
     */
    public int getSortMode() {
        return getSettings().getSortAlgorithm();
    }

    public int getResultCount() {
        return getSettings().getResultCount();
    }

    /**
     * Litres to fill up: the tank volume of the selected car.
     */
    public double getLiter() {
        return getSettings().getTankVolume();
    }

    public double getConsumption() {
        return getSettings().getFuelConsumption();
    }

    public double getHourlyWage() {
        return getSettings().getConsumptionFactor();
    }

    /**
     * No setting restricts the searches to open stations, so closed ones are listed too.
     */
    public boolean getOpeningFilter() {
        return false;
    }
    // endregion
}
