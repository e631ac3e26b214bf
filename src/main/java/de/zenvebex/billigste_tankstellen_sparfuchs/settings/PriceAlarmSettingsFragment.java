/*
 * Shows and edits the price alarm settings, keeping each value in a field, saving each change at
 * once to PreferenceStore and redrawing the matching entry through updateSummary. onCreate
 * inflates the XML, creates the store and billing manager, binds the entries and their listeners,
 * and then loads the stored values. loadSettings returns early if the entries are not bound yet.
 * Clicks open the price or radius dialog, the place autocomplete, the billing screen or the system
 * ringtone picker. Their callbacks (the two listener interfaces and onActivityResult) write the
 * results back. Without premium access, the alarm is switched off and its checkbox is disabled.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.settings;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import app.station.FuelPrice;
import app.station.GeoLocation;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.billing.BillingActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.billing.BillingManager;
import de.zenvebex.billigste_tankstellen_sparfuchs.common.BaseActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.PreferenceStore;
import de.zenvebex.billigste_tankstellen_sparfuchs.views.NumberPickerDialog;
import de.zenvebex.billigste_tankstellen_sparfuchs.views.PriceAlarmDialog;

import java.text.NumberFormat;
import java.util.Locale;

public class PriceAlarmSettingsFragment extends androidx.preference.PreferenceFragmentCompat implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener,
        PriceAlarmDialog.PriceSetListener, NumberPickerDialog.ValuePickedListener {

    private PreferenceStore settings;
    private BillingManager billingManager;

    private boolean locationEnabled, alarmEnabled, favoritesEnabled;
    /**
     * Stored fuel type code 1, 2 or 3; the list preference uses the indexes 0, 1 and 2 instead,
     * and the two are mapped into each other in updateSummary and onPreferenceChange.
     */
    private int fuelType;
    /**
     * Alarm price in thousandths of a currency unit, e.g. 1599 means 1.599.
     */
    private short priceThreshold;
    private GeoLocation location;
    private String locationName;
    /**
     * Radius in meters, while the dialog works in whole kilometers; a value of zero or less counts
     * as not set.
     */
    private int radiusMeters;
    /**
     * Notification sound as a URI string; the empty string stands for the silent choice in the
     * picker, and null for nothing stored.
     */
    private String ringtoneUri;
    private int ledColor;


    private CheckBoxPreference alarmEnabledPreference, favoritesPreference, locationPreference;
    private Preference priceStrPreference, locationPlacePreference, radiusPreference, ringtonePreference, premiumOnlyPreference;
    private Preference advancedLedRingtonePreference;
    private ListPreference fuelTypePreference;
    private ListPreference ledColorPreference;

    /**
     * Copies the field belonging to the given entry into the UI as a checked state, a list
     * selection or a summary text. Entries are matched by identity against the bound fields, so
     * any other preference is ignored.
     */
    private void updateSummary(Preference pref) {
        if (pref == favoritesPreference)
            favoritesPreference.setChecked(favoritesEnabled);
        else if (pref == locationPreference)
            locationPreference.setChecked(locationEnabled);
        else if (pref == fuelTypePreference) {
            fuelTypePreference.setSummary(FuelPrice.getFuelTypeName(getContext(), fuelType)); //set name
            // Maps the fuel code to a list index: 2 gives "1", 3 gives "2", and every other code
            // gives "0".
            if (fuelType == 2)
                fuelTypePreference.setValue("1"); //set selection
            else if (fuelType == 3)
                fuelTypePreference.setValue("2");
            else
                fuelTypePreference.setValue("0");
        }
        else if (pref == alarmEnabledPreference) {
            alarmEnabledPreference.setChecked(alarmEnabled);
            // Without premium the checkbox can't be used, so the alarm can't be switched back on
            // here.
            alarmEnabledPreference.setEnabled(billingManager.hasPremiumAccess());
        }
        else if (pref == priceStrPreference) {
            // German currency format with exactly three decimals: 1599 / 1000D = 1.599, shown as
            // "1,599 €".
            NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.GERMANY);
            numberFormat.setMaximumFractionDigits(3);
            numberFormat.setMinimumFractionDigits(3);

            priceStrPreference.setSummary(numberFormat.format(priceThreshold / 1000D));
        }
        else if (pref == locationPlacePreference)
            locationPlacePreference.setSummary(locationName);
        else if (pref == radiusPreference) {
            // A radius of zero or less shows the explanatory text instead of a distance.
            if (radiusMeters <= 0) {
                radiusPreference.setSummary(R.string.settingsPriceAlarmAdvancedRadiusDescription);
                return;
            }

            NumberFormat numberFormat = NumberFormat.getIntegerInstance();

            // Integer division truncates, so 12500 m would show as "12 km". Values set through
            // onValuePicked are whole kilometers anyway.
            radiusPreference.setSummary(numberFormat.format(radiusMeters / 1000) + " km");
        }
        else if (pref == ledColorPreference) {
            ledColorPreference.setValue(String.valueOf(ledColor));

            String[] valuesLabel = getResources().getStringArray(R.array.preisalarmLEDColor),
                     values = getResources().getStringArray(R.array.preisalarmLEDColorValues);

            // Falls back to the first label when the stored color matches none of the values.
            String name = valuesLabel[0];

            // The loop doesn't stop at a match, so if values repeat, the label of the last match
            // wins.
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(ledColorPreference.getValue()))
                    name = valuesLabel[i];
            }

            ledColorPreference.setSummary(name);
        }
        else if (pref == ringtonePreference) {
            Uri uri = Uri.parse(ringtoneUri);

            System.out.println(ringtoneUri);

            Ringtone ringtone = RingtoneManager.getRingtone(getContext(), uri);

            // RingtoneManager gives no ringtone for this URI, so the "none" text is shown.
            if (ringtone == null) {
                ringtonePreference.setSummary(R.string.settingsPriceAlarmAdvancedRingtoneNone);
                return;
            }

            String name = ringtone.getTitle(getContext());

            ringtonePreference.setSummary(name);
        }
    }

    /**
     * Looks up each entry by its XML key and registers this fragment as its click or change
     * listener. This must run after addPreferencesFromResource, because findPreference can only
     * find entries that have been added.
     */
    private void bindPreferences() {
        alarmEnabledPreference = (CheckBoxPreference) findPreference("tmppreisalarmEnabled");
        priceStrPreference = findPreference("tmppreisalarmPriceStr");
        fuelTypePreference = (ListPreference) findPreference("tmppreisalarmFuelType");
        favoritesPreference = (CheckBoxPreference) findPreference("tmppreisalarmFavorits");
        locationPreference = (CheckBoxPreference) findPreference("tmppreisalarmLocation");
        locationPlacePreference = findPreference("tmppreisalarmLocationLocation");
        radiusPreference = findPreference("tmppreisalarmLocationRadius");
        ringtonePreference = findPreference("tmppreisalarmRingtone");
        ledColorPreference = (ListPreference) findPreference("tmppreisalarmLedColor");
        premiumOnlyPreference = findPreference("tmppref_preisalarmPremiumOnly");
        advancedLedRingtonePreference = findPreference("tmppreisalarmadvancedledcolorringtone");

        // From Android O on, notification sound and light are set per notification channel, so the
        // separate ringtone and LED entries are hidden and the combined advanced entry is shown
        // instead. Older versions hide the advanced entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ringtonePreference.setVisible(false);
            ledColorPreference.setVisible(false);
        }
        else
            advancedLedRingtonePreference.setVisible(false);

        // Entries that open a dialog or another screen get click listeners. Checkboxes and lists
        // get change listeners, whose new value is read in onPreferenceChange.
        priceStrPreference.setOnPreferenceClickListener(this);
        radiusPreference.setOnPreferenceClickListener(this);
        locationPlacePreference.setOnPreferenceClickListener(this);
        premiumOnlyPreference.setOnPreferenceClickListener(this);
        ringtonePreference.setOnPreferenceClickListener(this);
        alarmEnabledPreference.setOnPreferenceChangeListener(this);
        fuelTypePreference.setOnPreferenceChangeListener(this);
        favoritesPreference.setOnPreferenceChangeListener(this);
        locationPreference.setOnPreferenceChangeListener(this);
        ledColorPreference.setOnPreferenceChangeListener(this);
    }

    private void loadSettings() {
        // The check on ledColorPreference tells whether bindPreferences has run, since
        // updateSummary below relies on the bound entries.
        if (settings == null || ledColorPreference == null)
            return;

        alarmEnabled = settings.isPriceAlarmEnabled();
        priceThreshold = settings.getPriceAlarmPrice();
        fuelType = settings.getPriceAlarmFuelType();
        favoritesEnabled = settings.isPriceAlarmFavoritesEnabled();
        locationEnabled = settings.isPriceAlarmLocationEnabled();
        location = settings.getPriceAlarmLocation();
        locationName = settings.getPriceAlarmLocationName();
        radiusMeters = settings.getPriceAlarmLocationRadius();
        ringtoneUri = settings.getPriceAlarmRingtone();
        ledColor = settings.getPriceAlarmLedColor();

        premiumOnlyPreference.setVisible(!billingManager.hasPremiumAccess());

        // Without premium, the stored flag is cleared too, not just the field, so the alarm can't
        // stay switched on in storage.
        if (!billingManager.hasPremiumAccess()) {
            settings.setPriceAlarmEnabled(false);
            alarmEnabled = false;
        }

        // Runs only after every field has been loaded, because updateSummary reads the fields
        // rather than the store.
        updateSummary(favoritesPreference);
        updateSummary(ledColorPreference);
        updateSummary(locationPreference);
        updateSummary(ringtonePreference);
        updateSummary(fuelTypePreference);
        updateSummary(alarmEnabledPreference);
        updateSummary(priceStrPreference);
        updateSummary(locationPlacePreference);
        updateSummary(radiusPreference);
    }

    /**
     * Left empty; the entries are added in onCreate through addPreferencesFromResource.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.price_alarm_settings);

        // The store and billing manager are created first because loadSettings uses both; binding
        // has to come before loading for the reason in its guard.
        settings = new PreferenceStore(getActivity());
        billingManager = new BillingManager(getActivity(), settings);

        bindPreferences();
        loadSettings();
    }

// Listeners

    @Override
    public void onValuePicked(NumberPickerDialog numberPickerDialog, int value) {
        // The dialog picks kilometers (1 to 50), which are stored as meters: 7 becomes 7000.
        radiusMeters = value * 1000;
        settings.setPriceAlarmLocationRadius(radiusMeters);

        updateSummary(radiusPreference);
    }

    @Override
    public void onPriceSet(PriceAlarmDialog dialog, short price) {
        // The price comes in thousandths and is saved at once, then shown formatted by
        // updateSummary.
        priceThreshold = price;
        settings.setPriceAlarmPrice(price);

        updateSummary(priceStrPreference);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returns true for each entry it handles. The premium entry opens the billing screen and
        // then falls through to the final false.
        if (preference == priceStrPreference) {
            PriceAlarmDialog dialog = new PriceAlarmDialog(getContext());
            dialog.setPrice(priceThreshold);
            dialog.setOnPriceSetListener(this);
            dialog.getDialog().show();

            return true;
        }
        else if (preference == locationPlacePreference) {
            // Started on the activity with request code 432, so the result arrives in the
            // activity's onActivityResult, which forwards it here.
            BaseActivity.startPlaceAutocomplete(getActivity(), 432, AutocompleteActivityMode.FULLSCREEN);

            return true;
        }
        else if (preference == radiusPreference) {
            NumberPickerDialog dialog = new NumberPickerDialog(getContext(), getString(R.string.settingsPriceAlarmAdvancedRadius));
            dialog.setMinValue(1);
            dialog.setMaxValue(50);
            // The stored meters are shown as kilometers, e.g. 12000 becomes 12.
            dialog.setValue(radiusMeters / 1000);

            dialog.setOnValuePickedListener(this);
            dialog.show();

            return true;
        }
        else if (preference == premiumOnlyPreference) {
            startActivity(new Intent(getActivity(), BillingActivity.class));
        }
        else if (preference == ringtonePreference) {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);

            // Preselects the picker entry: nothing stored gives the default notification sound, an
            // empty string gives null (silent), and anything else gives the stored URI.
            Uri oldRingtone = Settings.System.DEFAULT_NOTIFICATION_URI;

            if (ringtoneUri != null)
                oldRingtone = ringtoneUri.length() == 0 ? null : Uri.parse(ringtoneUri);

            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, oldRingtone);

            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult under code 5343.
            startActivityForResult(intent, 5343);

            return true;
        }

        return false;
    }

    /**
     * Updates the field, saves it and refreshes the entry. Any other preference returns false, so
     * its change is rejected.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == favoritesPreference) {
            favoritesEnabled = (boolean) newValue;
            settings.setPriceAlarmFavoritesEnabled(favoritesEnabled);
        }
        else if (preference == ledColorPreference) {
            ledColor = Integer.valueOf((String) newValue);
            settings.setPriceAlarmLedColor(ledColor);
        }
        else if (preference == locationPreference) {
            locationEnabled = (boolean) newValue;
            settings.setPriceAlarmLocationEnabled(locationEnabled);
        }
        else if (preference == fuelTypePreference) {
            // Inverse of the mapping in updateSummary: index "1" gives code 2, "2" gives 3, and
            // anything else gives 1.
            int selection = Integer.valueOf((String) newValue);

            if (selection == 1)
                fuelType = 2;
            else if (selection == 2)
                fuelType = 3;
            else
                fuelType = 1;

            settings.setPriceAlarmFuelType(fuelType);
        }
        else if (preference == alarmEnabledPreference) {
            // This can only be reached while the checkbox is enabled, which needs premium access.
            alarmEnabled = (boolean) newValue;

            settings.setPriceAlarmEnabled(alarmEnabled);

        }
        else {
            return false;
        }

        updateSummary(preference);

        // Return true to update the state of the 'Preference'
        // with the new value.
        return true;
    }

    public void onApiConnected(com.google.android.gms.common.api.GoogleApiClient googleApiClient) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data are ignored, so the previous sound is kept. A null picked URI
        // (silent) is stored as an empty string, which onPreferenceClick maps back to a null
        // preselection.
        if (requestCode == 5343 && data != null) {
            Uri ringtoneURI = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            ringtoneUri = (ringtoneURI != null ? ringtoneURI.toString() : "");
            settings.setPriceAlarmRingtone(ringtoneUri);
            updateSummary(ringtonePreference);
        }
        else if (requestCode == 432) {
            // The place name and coordinates are saved together, then the summary shows the new
            // name.
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);

                locationName = place.getName();
                location = GeoLocation.fromLatLng(place.getLatLng());

                settings.setPriceAlarmLocation(locationName, location);
                updateSummary(locationPlacePreference);
            }
            else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // autocomplete reported an error
                Log.i("LOCATION", Autocomplete.getStatusFromIntent(data).getStatusMessage());
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                // The user canceled the operation.
                Log.i("LOCATION", "canceled");
            }
        }

        // The base class gets every result after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
