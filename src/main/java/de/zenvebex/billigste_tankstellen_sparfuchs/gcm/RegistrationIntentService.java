/*
 * Obtains a push token, makes sure the server has it, then uploads the price-alarm settings.
 * onHandleIntent skips the token step when nothing has changed. Otherwise it records the start
 * time and calls register for a new user (id 0) or updateToken for a known one. setupPriceAlarm
 * runs afterwards unless fetching the token throws. Registration flags, user id, auth and token
 * all live in the preferences, where the next run reads them.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.PreferenceStore;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.ApiClient;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.PriceAlarmRegisterRequest;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.PriceAlarmSetupRequest;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.PriceAlarmUpdateRequest;

import java.io.IOException;

public class RegistrationIntentService extends IntentService
{
    private ApiClient apiClient;
    private PreferenceStore preferences;

    /**
     * The name passed to IntentService labels its worker thread.
     */
    public RegistrationIntentService()
    {
        super("preisalarm-registration");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Log.i("preisalarm-registration", "register new InstanceID");

        InstanceID instanceID = InstanceID.getInstance(this);
        try
        {
            // getToken blocks, which is acceptable because onHandleIntent runs on the
            // IntentService worker thread; an IOException skips everything, including the settings
            // upload.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);
            Log.i("preisalarm-registration", "token received");

            this.apiClient = new ApiClient(this);
            this.preferences = new PreferenceStore(this);

            // Skips the registration if the server already has this exact token, or if another run started
            // within the last 10000 ms (10 s).
            if ((preferences.isServerUserRegisteredAndUpdated() && preferences.getServerUserGcmId().equals(token)) || System.currentTimeMillis() - preferences.getServerUserLastIntentStart() <= 10000) // dont do anything
            {
                Log.i("preisalarm-registration", "register: nothing changed");
                setupPriceAlarm();
                return;
            }
            // Stamped before the network calls, so another run that starts within the 10 s window
            // skips instead of registering a second time.
            preferences.setServerUserLastIntentStart(System.currentTimeMillis());

            // A stored id of 0 marks an unregistered user; updateToken can reset the id to 0 and
            // fall back to register.
            if (preferences.getServerUserId() == 0) // -> create user
            {
                register(token);
            }
            else // -> update token
            {
                updateToken(token);
            }
            setupPriceAlarm();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * On failure both flags are cleared while the user id stays 0, so the next run tries to
     * register again. On success the returned auth and id are stored with the token, which lets
     * later runs skip the token step.
     */
    private void register(String token)
    {
        Log.i("preisalarm-registration", "register token");
        PriceAlarmRegisterRequest r = new PriceAlarmRegisterRequest(this.apiClient);
        r.setGcmId(token);
        r.execute();

        if (r.hasError())
        {
            Log.i("preisalarm-registration", "registration failed: " + r.getErrorCode());
            preferences.setServerUserRegistered(false);
            preferences.setServerUserRegisteredAndUpdated(false);
        }
        else
        {
            Log.i("preisalarm-registration", "registration successful: ");
            preferences.setServerUserRegistered(true);
            preferences.setServerUserRegisteredAndUpdated(true);
            preferences.setServerUserAuth(r.getAuthId());
            preferences.setServerUserId(r.getUserId());
            preferences.setServerUserGcmId(token);
        }
    }

    /**
     * Sends the stored alarm settings when the alarm is on, the user is registered and the settings
     * changed since the last upload. The request sets the saved flag; 900 clears the registration.
     */
    private void setupPriceAlarm()
    {
        // Also returns early while the user has no server id, e.g. after a failed registration.
        if (!preferences.isPriceAlarmEnabled() || preferences.getServerUserId() == 0 || preferences.isPriceAlarmSaved())
            return;

        PriceAlarmSetupRequest r = new PriceAlarmSetupRequest(this.apiClient);
        r.setUserId(preferences.getServerUserId())
                .setAuthId(preferences.getServerUserAuth())
                .setFuelType(preferences.getPriceAlarmFuelType())
                .setPriceEdge(preferences.getPriceAlarmPrice())
                .addStationIds(preferences.getFavoriteIds())
                .setStationIdsEnabled(preferences.isPriceAlarmFavoritesEnabled())
                .addLocation(new PriceAlarmSetupRequest.SearchLocation(preferences.getPriceAlarmLocation(), preferences.getPriceAlarmLocationRadius()))
                .setLocationsEnabled(preferences.isPriceAlarmLocationEnabled())
                .setSettings(preferences);
        r.execute();
        Log.i("preisalarm-registration", "setup: " + (r.hasError() ? "failed " + r.getErrorCode() : "saved"));
    }

    /**
     * Error code 900 drops the stored id and auth and registers again with the same token. Any
     * other error only clears the updated flag, so the skip check fails on the next run and the
     * update is retried.
     */
    private void updateToken(String token)
    {
        PriceAlarmUpdateRequest r = new PriceAlarmUpdateRequest(this.apiClient);
        r.setAuthId(preferences.getServerUserAuth());
        r.setUserId(preferences.getServerUserId());
        r.setGcmId(token);
        r.execute();
        if (r.hasError())
        {
            Log.i("preisalarm-registration", "update failed: " + r.getErrorCode());
            if (r.getErrorCode() == 900)
            {
                preferences.setServerUserId(0);
                preferences.setServerUserAuth("");
                register(token);
            }
            else
                preferences.setServerUserRegisteredAndUpdated(false);
        }
        else
        {
            Log.i("preisalarm-registration", "update successful: ");
            preferences.setServerUserRegisteredAndUpdated(true); // dont override the server-auth here!
            preferences.setServerUserGcmId(token);
        }
    }
}
