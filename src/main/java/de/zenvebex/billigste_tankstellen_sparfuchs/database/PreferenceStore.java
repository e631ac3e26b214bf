/*
 * Wraps the app's default SharedPreferences so that each setting, counter, cached server value and
 * price alarm option is read and written through a typed getter or setter with a fixed key and a
 * default. Getters only read the preferences; each setter opens a fresh editor and mostly uses
 * apply, while the hidden-message list and the notification queue use commit. Favorites, queued
 * notifications, hidden messages and purchased products are kept as string sets and copied before
 * any change. The setters for the price alarm's enabled state, favorites mode, location mode, fuel
 * type, price, location and radius write only on a real change and then clear the
 * price_alarm_saved flag in the same edit. Favorite toggles also clear that flag while the alarm
 * and its favorites mode are on.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;

import androidx.preference.PreferenceManager;

import app.prileza.IntList;
import app.station.GeoLocation;
import app.station.Station;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Kann Daten jeglicher Art permanent speichern und laden.
 */
public class PreferenceStore {

    /**
     * Default shared preferences of the given context; the one store that every method here reads
     * and writes.
     */
    private SharedPreferences preferences;
    /**
     * Used only for the package lookup in saveAppVersion.
     */
    private Context context;

    public PreferenceStore(Context context) {
        this.context = context;
        // Resolved once per instance, so every method works against the same default preferences
        // file.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public ArrayList<Integer> getNotificationQueue() {
        // The set returned by getStringSet must not be modified, so it is only read here; an unset
        // key gives an empty queue.
        Set<String> queueSet = this.preferences.getStringSet("server_user_notification_queue", new HashSet<String>());
        ArrayList<Integer> queue = new ArrayList<>();
        for (String queueMember : queueSet) {
            // Entries that are not decimal integers are skipped silently instead of failing the
            // whole read.
            try {
                queue.add(Integer.valueOf(queueMember));
            } catch (NumberFormatException e) {
            }
        }
        return queue;
    }

    public long getPriceAlarmPauseUntil() {
        // Returns 0 when no pause has been stored.
        return this.preferences.getLong("pricealarm_pause_until", 0);
    }

    public short getPriceAlarmPrice() {
        // Stored as an int and narrowed to short; setPriceAlarmPrice writes a short, so stored
        // values fit. Defaults to 1009 when never set.
        return (short) this.preferences.getInt("price_alarm_price", 1009);
    }

    public String getPriceAlarmRingtone() {
        // When never set, falls back to the string form of the system's default notification sound
        // URI. Once setPriceAlarmRingtone has stored an empty string, that empty string is
        // returned instead.
        return this.preferences.getString("price_alarm_ringtone", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
    }

    public boolean isPriceAlarmSaved() {
        // Defaults to true, so an alarm whose options were never changed counts as saved; each
        // change-detecting alarm setter writes false.
        return this.preferences.getBoolean("price_alarm_saved", true);
    }

    public boolean isPrivacyAccepted() {
        return this.preferences.getBoolean("PRIVACY_ACCEPTED", false);
    }

    public ArrayList<String> getPurchasedProducts() {
        Set<String> purchasedProducts = this.preferences.getStringSet("purchased_products_cache", new HashSet<String>());
        ArrayList<String> purchasedProductsList = new ArrayList<>();
        // Copied into a new list so callers can change it without touching the stored set; order
        // follows the set's iteration and is unspecified.
        for (String product : purchasedProducts) {
            purchasedProductsList.add(product);
        }
        return purchasedProductsList;
    }

    public int getResultCount() {
        return this.preferences.getInt("result_count", 10);
    }

    public long getSelectedCarProfile() {
        return this.preferences.getLong("selected_car_profile", 0);
    }

    public String getServerUserAuth() {
        return this.preferences.getString("server_user_auth", "");
    }

    public String getServerUserGcmId() {
        return this.preferences.getString("server_user_gcmid", "");
    }

    public int getServerUserId() {
        return this.preferences.getInt("server_user_id", 0);
    }

    public long getServerUserLastIntentStart() {
        return this.preferences.getLong("SERVER_USER_LAST_INTENT_START", 0);
    }

    public int getSortAlgorithm() {
        return this.preferences.getInt("sort_algorithm", 1);
    }

    public int getStartScreen() {
        return this.preferences.getInt("start_screen", 0);
    }

    public int getStartupCount() {
        return this.preferences.getInt("startup_count", 0);
    }

    public int getStartupUniqueCount() {
        return this.preferences.getInt("startup_unique_count", 0);
    }

    public double getTankVolume() {
        // Stored as a float and widened to double, so a value written by setTankVolume comes back
        // with float precision only; defaults to 35.
        return this.preferences.getFloat("tank_volume", 35f);
    }

    public boolean isPremiumTestActive() {
        // Absolute wall-clock time in milliseconds; the default 0 means no trial was ever started.
        long validUntil = this.preferences.getLong("test_premium_features_active_until", 0);
        long now = System.currentTimeMillis();
        // The end is exclusive: with an end of 1000 and a current time of 999 the trial is active,
        // at 1000 it is not. Changing the device clock changes the result.
        return now < validUntil;
    }

    public boolean isUpgrade1To2Successful() {
        return this.preferences.getBoolean("UPGRADE_1_TO_2_SUCCESSFUL", false);
    }

    public boolean isServerUserRegisteredAndUpdated() {
        return this.preferences.getBoolean("server_user_registered_and_updated", false);
    }

    public int incrementStartupCount() {
        // Both counters advance by one per call, in two separate apply edits. Only the startup
        // count is returned: a stored 4 becomes 5, which is written and returned.
        int newStartupCount = getStartupCount() + 1;
        setStartupCount(newStartupCount);
        setStartupUniqueCount(getStartupUniqueCount() + 1);
        return newStartupCount;
    }

    public void saveAppVersion() {
        // Zero marks a failed lookup, so the write below is skipped.
        int versionCode = 0;
        try {
            // Looks up this app's own package with no extra flags.
            PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // When the lookup failed, the previously stored version stays in place, or getAppVersion
        // keeps returning its default 40.
        if (versionCode != 0) {
            this.preferences.edit().putInt("pref_app_version", versionCode).apply();
        }
    }

    public void markNavigationDrawerLearned() {
        this.preferences.edit().putBoolean("navigation_drawer_learned", true).apply();
    }

    public void clearNotificationQueue() {
        // Writes an empty set rather than removing the key; getNotificationQueue and
        // isNotificationQueued treat both the same way.
        this.preferences.edit().putStringSet("server_user_notification_queue", new HashSet<String>()).apply();
    }

    public void setFuelConsumption(double value) {
        // Narrowed to float to match the getFloat in getFuelConsumption.
        this.preferences.edit().putFloat("fuel_consumption", (float) value).apply();
    }

    public void setMessageNotShownAgain(int messageId, boolean value) {
        // Does nothing when the id is already in the wanted state, so repeated calls cause no
        // write.
        if (getMessagesNotShownAgain().contains(messageId) != value) {
            Set<String> messagesNotShownAgain = this.preferences.getStringSet("MESSAGES_NOT_SHOW_AGAIN", new HashSet<String>());
            // A copy is built because the set returned by getStringSet must not be modified in
            // place.
            Set<String> newMessagesNotShownAgain = new HashSet<>();
            for (String notShownAgainId : messagesNotShownAgain) {
                newMessagesNotShownAgain.add(notShownAgainId);
            }
            if (value) {
                newMessagesNotShownAgain.add(String.valueOf(messageId));
            } else {
                // Matches are collected first and removed afterwards, so the set is not changed
                // while it is being iterated.
                ArrayList<String> messagesNotShownAgainToDelete = new ArrayList<>();
                for (String notShownAgainId : newMessagesNotShownAgain) {
                    if (notShownAgainId.equals(String.valueOf(messageId))) {
                        messagesNotShownAgainToDelete.add(notShownAgainId);
                    }
                }
                newMessagesNotShownAgain.removeAll(messagesNotShownAgainToDelete);
            }
            // Uses commit, so the write reaches storage before the method returns, unlike the
            // apply used by most setters here.
            this.preferences.edit().putStringSet("MESSAGES_NOT_SHOW_AGAIN", newMessagesNotShownAgain).commit();
        }
    }

    public void setLastBrandImageDownloaded(long value) {
        this.preferences.edit().putLong("LAST_BRAND_IMAGE_DOWNLOADED", value).apply();
    }

    public void setActiveAppCampaigns(IntList activeAppCampaigns) {
        // Stored as the list's string form; getActiveAppCampaigns reads it back through
        // IntList.parse.
        this.preferences.edit().putString("active_app-campaigns", activeAppCampaigns.toString()).apply();
    }

    public void setFavorite(Station station, boolean isOn) {
        // A null station, or one already in the wanted state, is ignored. isFavorite(station) also
        // resets the station's own flag from the stored set before the comparison.
        if (station != null && isFavorite(station) != isOn) {
            // The saved flag is cleared only when the alarm is on and its favorites mode is on;
            // otherwise a favorite toggle leaves the flag alone.
            if (isPriceAlarmEnabled() && isPriceAlarmFavoritesEnabled()) {
                setPriceAlarmSaved(false);
            }
            // The station object is updated before the set is written.
            station.setFavorite(isOn);
            Set<String> favoritesList = this.preferences.getStringSet("favoritesList", new HashSet<String>());
            Set<String> newFavoritesList = new HashSet<>();
            for (String favorite : favoritesList) {
                newFavoritesList.add(favorite);
            }
            if (isOn) {
                // Ids are stored as decimal strings, for example station 42 as "42", which is the
                // form isFavorite and getFavoriteIds expect.
                newFavoritesList.add(String.valueOf(station.getId()));
            } else {
                ArrayList<String> favoritesToDelete = new ArrayList<>();
                for (String favorite : newFavoritesList) {
                    if (favorite.equals(String.valueOf(station.getId()))) {
                        favoritesToDelete.add(favorite);
                    }
                }
                // Collect-then-remove keeps the copied set unchanged while it is being iterated.
                newFavoritesList.removeAll(favoritesToDelete);
            }
            this.preferences.edit().putStringSet("favoritesList", newFavoritesList).apply();
        }
    }

    public void setPriceAlarmLocation(String name, GeoLocation location) {
        // The current values are read before the null check; a null name or location makes the
        // call a no-op.
        String currentName = getPriceAlarmLocationName();
        GeoLocation currentLocation = getPriceAlarmLocation();
        if (name != null && location != null) {
            // Writes only when the name or the coordinates differ from what is stored.
            if (!currentName.equals(name) || !currentLocation.equals(location)) {
                // Coordinates are narrowed to float, so getPriceAlarmLocation returns them with
                // float precision; the saved flag is cleared in the same edit.
                this.preferences.edit()
                        .putString("price_alarm_location_name", name)
                        .putFloat("price_alarm_location_lat", (float) location.getLatitude())
                        .putFloat("price_alarm_location_lon", (float) location.getLongitude())
                        .putBoolean("price_alarm_saved", false)
                        .apply();
            }
        }
    }

    public void setPurchasedProducts(ArrayList<String> products) {
        // Duplicate ids in the list collapse into one entry, and list order is not kept.
        Set<String> productsSet = new HashSet<>();
        productsSet.addAll(products);
        this.preferences.edit().putStringSet("purchased_products_cache", productsSet).apply();
    }

    public void setPriceAlarmPrice(short price) {
        // Compares with the stored price, or with the default 1009 when none is set, so storing
        // 1009 on a fresh install writes nothing.
        if (price != getPriceAlarmPrice()) {
            this.preferences.edit()
                    .putInt("price_alarm_price", price)
                    .putBoolean("price_alarm_saved", false)
                    .apply();
        }
    }

    public void setBillingSubscriptionActive(boolean value) {
        this.preferences.edit().putBoolean("BILLING_SUBSCRIPTION_ACTIVE", value).apply();
    }

    public boolean isFavorite(int stationId) {
        // Linear scan that compares decimal strings; an unset or empty set gives false.
        Set<String> favoritesList = this.preferences.getStringSet("favoritesList", new HashSet<String>());
        for (String favorite : favoritesList) {
            if (favorite.equals(String.valueOf(stationId))) {
                return true;
            }
        }
        return false;
    }

    public boolean isFavorite(Station station) {
        // Side effect: the station's flag is overwritten with the stored state, so after this call
        // the two always agree.
        boolean isFavorite = isFavorite(station.getId());
        station.setFavorite(isFavorite);
        return isFavorite;
    }

    public boolean isPurchasedProduct(String id) {
        // A plain equality scan; a null id never matches and gives false.
        Set<String> purchasedProducts = this.preferences.getStringSet("purchased_products_cache", new HashSet<String>());
        for (String purchasedProduct : purchasedProducts) {
            if (purchasedProduct.equals(id)) {
                return true;
            }
        }
        return false;
    }

    public void setTankVolume(double value) {
        this.preferences.edit().putFloat("tank_volume", (float) value).apply();
    }

    public void setNotificationQueued(int stationId, boolean value) {
        // Skips the write when the station is already queued or already absent, matching the
        // requested state.
        if (isNotificationQueued(stationId) != value) {
            Set<String> messageQueue = this.preferences.getStringSet("server_user_notification_queue", new HashSet<String>());
            Set<String> newMessageQueue = new HashSet<>();
            for (String id : messageQueue) {
                newMessageQueue.add(id);
            }
            if (value) {
                newMessageQueue.add(String.valueOf(stationId));
            } else {
                ArrayList<String> messagesToRemove = new ArrayList<>();
                for (String id : newMessageQueue) {
                    if (id.equals(String.valueOf(stationId))) {
                        messagesToRemove.add(id);
                    }
                }
                newMessageQueue.removeAll(messagesToRemove);
            }
            // Uses commit, like setMessageNotShownAgain, so the queue is on storage before the
            // method returns.
            this.preferences.edit().putStringSet("server_user_notification_queue", newMessageQueue).commit();
        }
    }

    public void setLastDonationServerMessageTime(long value) {
        this.preferences.edit().putLong("LAST_DONATION_SERVER_MESSAGE_TIME", value).apply();
    }

    public void setPriceAlarmRingtone(String value) {
        // Null becomes an empty string, so the key is always present after this call and the
        // getter stops falling back to the default sound.
        if (value == null) {
            value = "";
        }
        this.preferences.edit().putString("price_alarm_ringtone", value).apply();
    }

    public void setPriceAlarmSaved(boolean value) {
        this.preferences.edit().putBoolean("price_alarm_saved", value).apply();
    }

    public boolean isUpgradePending() {
        return this.preferences.getInt("startCounter", 0) > 0;
    }

    /**
     * Writes the start counter that isUpgradePending reads; false marks the version 1 data as
     * handled.
     */
    public void setUpgradePending(boolean value) {
        this.preferences.edit().putInt("startCounter", value ? 1 : 0).apply();
    }

    public boolean isNotificationQueued(int stationId) {
        Set<String> messageQueue = this.preferences.getStringSet("server_user_notification_queue", new HashSet<String>());
        for (String id : messageQueue) {
            if (id.equals(String.valueOf(stationId))) {
                return true;
            }
        }
        return false;
    }

    public IntList getActiveAppCampaigns() {
        // When the key is unset, an empty string is handed to IntList.parse.
        return IntList.parse(this.preferences.getString("active_app-campaigns", ""));
    }

    public void setDrivingHabitude(int value) {
        this.preferences.edit().putInt("driving_habitude", value).apply();
    }

    public void setFavoriteId(int id, boolean value) {
        // Same steps as setFavorite, but keyed by id alone, so no Station object is updated.
        if (isFavorite(id) != value) {
            if (isPriceAlarmEnabled() && isPriceAlarmFavoritesEnabled()) {
                setPriceAlarmSaved(false);
            }
            Set<String> favoritesList = this.preferences.getStringSet("favoritesList", new HashSet<String>());
            Set<String> newFavoritesList = new HashSet<>();
            for (String favorite : favoritesList) {
                newFavoritesList.add(favorite);
            }
            if (value) {
                newFavoritesList.add(String.valueOf(id));
            } else {
                ArrayList<String> favoritesToDelete = new ArrayList<>();
                for (String favorite : newFavoritesList) {
                    if (favorite.equals(String.valueOf(id))) {
                        favoritesToDelete.add(favorite);
                    }
                }
                newFavoritesList.removeAll(favoritesToDelete);
            }
            this.preferences.edit().putStringSet("favoritesList", newFavoritesList).apply();
        }
    }

    public void setLastProTippServerMessageTime(long value) {
        this.preferences.edit().putLong("LAST_PRO_TIPP_SERVER_MESSAGE_TIME", value).apply();
    }

    public void setServerUserAuth(String value) {
        this.preferences.edit().putString("server_user_auth", value).apply();
    }

    public void setPrivacyAccepted(boolean value) {
        this.preferences.edit().putBoolean("PRIVACY_ACCEPTED", value).apply();
    }

    public int getDrivingHabitude() {
        // The default 20 is neither of the two values that getConsumptionFactor maps specially, so
        // it yields 10.0.
        return this.preferences.getInt("driving_habitude", 20);
    }

    public void setLastServerMessageId(int value) {
        this.preferences.edit().putInt("LAST_SERVER_SERVER_MESSAGE_ID", value).apply();
    }

    public void setLastServerMessageTime(long value) {
        this.preferences.edit().putLong("LAST_SERVER_SERVER_MESSAGE_TIME", value).apply();
    }

    public void setServerUserGcmId(String value) {
        this.preferences.edit().putString("server_user_gcmid", value).apply();
    }

    public void setServerUserRegistered(boolean value) {
        this.preferences.edit().putBoolean("server_user_registered", value).apply();
    }

    public ArrayList<Integer> getFavoriteIds() {
        Set<String> favoritesList = this.preferences.getStringSet("favoritesList", new HashSet<String>());
        ArrayList<Integer> favorites = new ArrayList<>();
        for (String stationId : favoritesList) {
            // Parsed without a catch, unlike the queue and hidden-message readers, so every stored
            // id must be a decimal integer. Both favorite setters keep that rule by writing
            // String.valueOf of an int.
            favorites.add(Integer.valueOf(stationId));
        }
        return favorites;
    }

    public void setPriceAlarmLedColor(int value) {
        this.preferences.edit().putInt("price_alarm_led_color", value).apply();
    }

    public void setPriceAlarmLastSetupTry(long value) {
        this.preferences.edit().putLong("PRICE_ALARM_LAST_SETUP_TRY", value).apply();
    }

    public void setUpgrade1To2Successful(boolean value) {
        this.preferences.edit().putBoolean("UPGRADE_1_TO_2_SUCCESSFUL", value).apply();
    }

    public double getFuelConsumption() {
        // Stored as a float with default 6.7 and widened to double, so float precision applies.
        return this.preferences.getFloat("fuel_consumption", 6.7f);
    }

    public void setPriceAlarmLocationRadius(int value) {
        // Compared with the stored radius or its default 20000; writes the radius and clears the
        // saved flag only on a real change.
        if (value != getPriceAlarmLocationRadius()) {
            this.preferences.edit().putInt("price_alarm_location_radius", value).putBoolean("price_alarm_saved", false).apply();
        }
    }

    public void setPriceAlarmPauseUntil(long value) {
        this.preferences.edit().putLong("pricealarm_pause_until", value).apply();
    }

    public void setServerUserRegisteredAndUpdated(boolean value) {
        this.preferences.edit().putBoolean("server_user_registered_and_updated", value).apply();
    }

    public int getFuelType() {
        // The fuel type is kept under the fuel_price key, which setFuelType writes as well.
        return this.preferences.getInt("fuel_price", 1);
    }

    public void setServerUserId(int value) {
        this.preferences.edit().putInt("server_user_id", value).apply();
    }

    public void setServerUserLastIntentStart(long value) {
        this.preferences.edit().putLong("SERVER_USER_LAST_INTENT_START", value).apply();
    }

    public void setPriceAlarmEnabled(boolean value) {
        // Like the other alarm setters, a call with the current value writes nothing and keeps the
        // saved flag.
        if (value != isPriceAlarmEnabled()) {
            this.preferences.edit()
                    .putBoolean("price_alarm_enabled", value)
                    .putBoolean("price_alarm_saved", false)
                    .apply();
        }
    }

    public double getConsumptionFactor() {
        double consumptionFactor;
        int drivingHabitude = getDrivingHabitude();
        // Maps the driving habitude to a factor: 30 gives 7.0, 10 gives 14.0, and any other value,
        // including the default 20, gives 10.0.
        if (drivingHabitude == 30) {
            consumptionFactor = 7.0d;
        } else if (drivingHabitude == 10) {
            consumptionFactor = 14.0d;
        } else {
            consumptionFactor = 10.0d;
        }
        return consumptionFactor;
    }

    public void setFuelType(int value) {
        this.preferences.edit().putInt("fuel_price", value).apply();
    }

    public void setPremiumTestActiveUntil(long value) {
        this.preferences.edit().putLong("test_premium_features_active_until", value).apply();
    }

    public void setPriceAlarmFavoritesEnabled(boolean value) {
        if (value != isPriceAlarmFavoritesEnabled()) {
            this.preferences.edit()
                    .putBoolean("price_alarm_favorites_enabled", value)
                    .putBoolean("price_alarm_saved", false)
                    .apply();
        }
    }

    public int getAppVersion() {
        // Returns 40 until saveAppVersion has stored a nonzero version code.
        return this.preferences.getInt("pref_app_version", 40);
    }

    public void setPriceAlarmFuelType(int value) {
        if (value != getPriceAlarmFuelType()) {
            this.preferences.edit()
                    .putInt("price_alarm_fuel_type", value)
                    .putBoolean("price_alarm_saved", false)
                    .apply();
        }
    }

    public void setSelectedCarProfile(long value) {
        this.preferences.edit().putLong("selected_car_profile", value).apply();
    }

    public void setPriceAlarmLocationEnabled(boolean value) {
        if (value != isPriceAlarmLocationEnabled()) {
            this.preferences.edit()
                    .putBoolean("price_alarm_location_enabled", value)
                    .putBoolean("price_alarm_saved", false)
                    .apply();
        }
    }

    public long getLastBrandImageDownloaded() {
        return this.preferences.getLong("LAST_BRAND_IMAGE_DOWNLOADED", 0);
    }

    public void setResultCount(int value) {
        this.preferences.edit().putInt("result_count", value).apply();
    }

    public long getLastDonationServerMessageTime() {
        return this.preferences.getLong("LAST_DONATION_SERVER_MESSAGE_TIME", 0);
    }

    public void setSortAlgorithm(int value) {
        this.preferences.edit().putInt("sort_algorithm", value).apply();
    }

    public long getLastProTippServerMessageTime() {
        return this.preferences.getLong("LAST_PRO_TIPP_SERVER_MESSAGE_TIME", 0);
    }

    public void setStartScreen(int value) {
        this.preferences.edit().putInt("start_screen", value).apply();
    }

    public int getLastServerMessageId() {
        return this.preferences.getInt("LAST_SERVER_SERVER_MESSAGE_ID", 0);
    }

    public void setStartupCount(int value) {
        this.preferences.edit().putInt("startup_count", value).apply();
    }

    public long getLastServerMessageTime() {
        return this.preferences.getLong("LAST_SERVER_SERVER_MESSAGE_TIME", 0);
    }

    public void setStartupUniqueCount(int value) {
        this.preferences.edit().putInt("startup_unique_count", value).apply();
    }

    public long getLastTanktalerServerMessageTime() {
        return this.preferences.getLong("LAST_TANKTALER_SERVER_MESSAGE_TIME", 0);
    }

    public ArrayList<Integer> getMessagesNotShownAgain() {
        Set<String> messagesNotShowAgain = this.preferences.getStringSet("MESSAGES_NOT_SHOW_AGAIN", new HashSet<String>());
        ArrayList<Integer> messageIds = new ArrayList<>();
        for (String stringId : messagesNotShowAgain) {
            try {
                // Non-numeric entries are skipped, as in getNotificationQueue;
                // setMessageNotShownAgain compares against this list.
                messageIds.add(Integer.valueOf(stringId));
            } catch (NumberFormatException e) {
            }
        }
        return messageIds;
    }

    public boolean isNavigationDrawerLearned() {
        return this.preferences.getBoolean("navigation_drawer_learned", false);
    }

    public boolean isPriceAlarmEnabled() {
        return this.preferences.getBoolean("price_alarm_enabled", false);
    }

    public boolean isPriceAlarmFavoritesEnabled() {
        // Defaults to true, so on a fresh install a favorite toggle clears the saved flag as soon
        // as the alarm itself is enabled.
        return this.preferences.getBoolean("price_alarm_favorites_enabled", true);
    }

    public int getPriceAlarmFuelType() {
        return this.preferences.getInt("price_alarm_fuel_type", 1);
    }

    public int getPriceAlarmLedColor() {
        // Returned when no LED colour has been stored.
        return this.preferences.getInt("price_alarm_led_color", 39372);
    }

    public long getPriceAlarmLastSetupTry() {
        return this.preferences.getLong("PRICE_ALARM_LAST_SETUP_TRY", 0);
    }

    public boolean isPriceAlarmLocationEnabled() {
        return this.preferences.getBoolean("price_alarm_location_enabled", false);
    }

    public GeoLocation getPriceAlarmLocation() {
        // Unset coordinates default to 0, so an unconfigured alarm location reads as latitude 0
        // and longitude 0.
        double priceAlarmLocationLat = this.preferences.getFloat("price_alarm_location_lat", 0f);
        double priceAlarmLocationLon = this.preferences.getFloat("price_alarm_location_lon", 0f);
        return new GeoLocation(priceAlarmLocationLat, priceAlarmLocationLon);
    }

    public String getPriceAlarmLocationName() {
        // Empty when unset; setPriceAlarmLocation compares new names against this value.
        return this.preferences.getString("price_alarm_location_name", "");
    }

    public int getPriceAlarmLocationRadius() {
        // The same default also serves the change check in setPriceAlarmLocationRadius.
        return this.preferences.getInt("price_alarm_location_radius", 20000);
    }
}
