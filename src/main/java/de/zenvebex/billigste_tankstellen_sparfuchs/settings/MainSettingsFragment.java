/*
 * Shows the main settings screen: start screen, sort order, result count, price alarm, coupon,
 * about links, and one entry per car profile plus an add entry. The activity supplies settings,
 * billing and the profile list through setters, and each setter runs the matching refresh. Those
 * refreshes return early until the preferences are bound in onCreate and their inputs are present.
 * Clicks on profile entries and on the add entry go back to the activity, which starts the editor
 * and later calls refreshCarProfileList. List changes write straight to the settings store,
 * translating between list values and stored codes.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.snackbar.Snackbar;

import app.prileza.StationPrice;
import app.station.FuelPrice;
import app.station.MapStation;
import app.station.MapStationList;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.billing.BillingManager;
import de.zenvebex.billigste_tankstellen_sparfuchs.coupon.CouponActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.PreferenceStore;

import java.text.NumberFormat;

public class MainSettingsFragment
        extends PreferenceFragmentCompat
        implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    private PreferenceStore settings;
    private MainSettingsActivity activity;
    /**
     * Source of the profile limit and of both premium checks.
     */
    private BillingManager billingState;
    /**
     * The same list object the activity edits; clicks look profiles up in it by id.
     */
    private MapStationList carProfiles;

    private ListPreference startScreenPref;
    private ListPreference sortPref;
    private ListPreference resultCountPref;
    private Preference addCarPref;
    private Preference priceAlarmPref;
    private Preference couponPref;
    private Preference facebookPref;
    private Preference googlePlusPref;
    private Preference impressumPref;
    private Preference appVersionPref;
    private PreferenceCategory carProfileCategory;
    /**
     * Full-access flag that gates the LSD sort option in onPreferenceChange.
     */
    private boolean hasPremium;

    /**
     * Current sort code (1 price, 2 distance, 3 LSD); the configuration screen opens only when
     * switching into 3.
     */
    int sortMode;

    private float dpToPx(float dp)
    {
        // Converts dp to pixels for the current screen; for example, 36 dp at density 2.0 gives
        // 72.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    private static Intent buildViewIntent(Context context, String url)
    {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    private static String getAppVersionName(Context context)
    {
        // Returns an empty string when the package lookup fails.
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    private static Intent buildFacebookIntent(Context context)
    {
        // getPackageInfo throws when the social network's app is not installed, and any exception
        // falls back to the web page.
        try {
            // Check to see if Facebook is installed
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/H02XJ7gwN/j"));
        } catch (Exception e) {
            // If not installed, open the URL
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleApp"));
        }
    }

    /**
     * Rebuilds the whole car profile category. It does nothing until the category, the profile
     * list, billing, settings and a context are all present, so either setter may call it first.
     */
    private void refreshCarProfiles()
    {
        if (carProfileCategory == null || carProfiles == null || billingState == null || settings == null || getContext() == null) {
            return;
        }

        // getAdState serves as the profile limit here and in onPreferenceClick, where 0 means no
        // limit.
        int maxProfiles = billingState.getAdState();

        // Gets the limit and the selected profile before the loop reads each profile's highlighted
        // flag.
        carProfiles.selectStation(maxProfiles, settings.getSelectedCarProfile());

        // Every call rebuilds from scratch, so repeated calls never duplicate entries, and the add
        // entry always ends up last.
        carProfileCategory.removeAll();
        for (StationPrice stationPrice : carProfiles) {
            MapStation carProfile = (MapStation) stationPrice;
            Preference preference = new Preference(getContext());
            String title = carProfile.getBrand();

            // Profiles that are not highlighted get their brand text wrapped in the deactivated
            // title format.
            if (!carProfile.getHighlighted()) {
                title = getString(R.string.carProfileTitleDeactivated, stationPrice.getBrand());
            }

            preference.setTitle(title);

            Drawable icon;
            if (carProfile.getIcon() != null) {
                // Profile images are drawn circular, while the default car icon stays square.
                icon = toIconDrawable(carProfile.getIcon(), true);
            } else {
                Bitmap defaultSkin =
                        BitmapFactory.decodeResource(getResources(), R.drawable.ic_drive_eta_black_48dp);
                icon = toIconDrawable(defaultSkin, false);
            }

            preference.setIcon(icon);
            preference.setOnPreferenceClickListener(this);
            carProfileCategory.addPreference(preference);

            // The price goes through the locale's integer format; for example, 12000 shows as
            // 12.000 in a German locale.
            String summary = getString(
                R.string.carProfileInfo,
                FuelPrice.getFuelTypeName(getContext(), stationPrice.getFuelType()),
                NumberFormat.getIntegerInstance().format(stationPrice.getPrice())
            );

            preference.setSummary(summary);
            // The id as key lets onPreferenceClick find the profile again.
            preference.setKey(String.valueOf(carProfile.getId()));
        }

        // Built anew because removeAll dropped the old entry; onPreferenceClick matches clicks
        // against this field by identity.
        addCarPref = new Preference(getContext());
        addCarPref.setTitle(R.string.addCar);
        addCarPref.setIcon(toIconDrawable(
                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_black_24dp),
                    false)
        );
        addCarPref.setOnPreferenceClickListener(this);
        carProfileCategory.addPreference(addCarPref);
    }

    private void bindPreferences()
    {
        // main_settings must be added first, since findPreference looks these keys up in it;
        // onCreate keeps that order.
        startScreenPref = (ListPreference) findPreference("tmpstartscreen");
        sortPref = (ListPreference) findPreference("tmpsortalgorithm");
        resultCountPref = (ListPreference) findPreference("tmpresultcount");
        priceAlarmPref = findPreference("tmppricealarm");
        couponPref = findPreference("redeemCoupon");
        facebookPref = findPreference("aboutFacebook");
        googlePlusPref = findPreference("aboutGooglePlus");
        impressumPref = findPreference("aboutImpressum");
        appVersionPref = findPreference("aboutAppVersion");

        couponPref.setOnPreferenceClickListener(this);
        facebookPref.setOnPreferenceClickListener(this);
        googlePlusPref.setOnPreferenceClickListener(this);
        impressumPref.setOnPreferenceClickListener(this);
        appVersionPref.setOnPreferenceClickListener(this);

        startScreenPref.setOnPreferenceChangeListener(this);
        sortPref.setOnPreferenceChangeListener(this);
        resultCountPref.setOnPreferenceChangeListener(this);

        priceAlarmPref.setOnPreferenceClickListener(this);

        carProfileCategory = (PreferenceCategory) findPreference("carProfilePreferenceCategory");
        // Draws only if the activity has already supplied profiles, billing and settings;
        // otherwise a later setter does it.
        refreshCarProfiles();
    }

    private void updatePreferenceSummaries()
    {
        // Runs from both setSettings and onCreate, and only the later of the two gets past this
        // check.
        if (settings == null || startScreenPref == null)
        {
            return;
        }

        int startScreen = settings.getStartScreen();
        // An unknown start screen code shows as the nearby screen with list value 0.
        if (startScreen == 1) {
            startScreenPref.setSummary(R.string.manualSearchActivityTitle);
            startScreenPref.setValue("1");
        } else if (startScreen == 2) {
            startScreenPref.setSummary(R.string.favoritesActivityTitle);
            startScreenPref.setValue("2");
        } else if (startScreen == 3) {
            startScreenPref.setSummary(R.string.mapActivityTitle);
            startScreenPref.setValue("3");
        }
	    else if (startScreen == 4) {
		    startScreenPref.setSummary(R.string.routeActivityTitle);
		    startScreenPref.setValue("4");
	    }
        else {
            startScreenPref.setSummary(R.string.nearbyActivityTitle);
            startScreenPref.setValue("0");
        }

        // Stored sort codes are one above the list values: stored 2 (distance) selects list value
        // 1, stored 3 selects 2, and any other code shows price as 0.
        sortMode = settings.getSortAlgorithm();
        if (sortMode == 2) {
            sortPref.setSummary(R.string.settingsSortDistance);
            sortPref.setValue("1");
        } else if (sortMode == 3) {
            sortPref.setSummary(R.string.settingsSortLSD);
            sortPref.setValue("2");
        } else {
            sortPref.setSummary(R.string.settingsSortPrice);
            sortPref.setValue("0");
        }

        String resultCount = String.valueOf(settings.getResultCount());
        resultCountPref.setSummary(resultCount);
        resultCountPref.setValue(resultCount);

        // Uses the activity set in onAttach as the context; an empty name on lookup failure leaves
        // just "App Version ".
        appVersionPref.setTitle("App Version " + getAppVersionName(activity));
    }

    private void openLsdConfiguration()
    {
        startActivity(new Intent(getContext(), LSDConfigurationActivity.class));
    }

    public Drawable toIconDrawable(Bitmap bitmap, boolean circular)
    {
        // Scales to a 36 dp square whatever the source's aspect ratio, without filtering; for
        // example, at density 3.0 a 200×100 bitmap becomes 108×108.
        int iconSize = (int)dpToPx(36);
        bitmap = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, false);

        Drawable icon;
        if (circular)
        {
            RoundedBitmapDrawable roundedDrawable =
                    RoundedBitmapDrawableFactory.create(getResources(), bitmap);

            roundedDrawable.setCircular(true);
            icon = roundedDrawable;
        }
        else
        {
            icon = new BitmapDrawable(getResources(), bitmap);
        }

        return icon;
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s)
    {
        // Preferences are loaded in onCreate
    }

    public void setCarProfiles(MapStationList carProfileList)
    {
        carProfiles = carProfileList;
        refreshCarProfiles();
    }

    public void setBilling(BillingManager billing)
    {
        billingState = billing;
        hasPremium = billing.hasFullAccess();

        refreshPremiumState();
    }

    public void setSettings(PreferenceStore settings)
    {
        this.settings = settings;
        updatePreferenceSummaries();
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        if (preference == addCarPref) {
            // A limit of 0 means unlimited; for example, with a limit of 1 and one profile, the
            // snackbar offers premium and the editor does not open.
            int maxProfiles = billingState.getAdState();
            int profileCount = this.carProfiles != null ? carProfiles.size() : 0;

            if (maxProfiles != 0 && profileCount >= maxProfiles) {
                Snackbar snackbar = Snackbar.make(getView(), R.string.carProfileMaxCountReached, Snackbar.LENGTH_LONG);
                final MainSettingsFragment self = this;
                snackbar.setAction(R.string.actionGoPremium, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                       self.activity.openPremium();
                    }
                });

                snackbar.show();
                return true;
            }

            if (activity != null) {
                activity.addCarProfile();
            }

            return true;
        }

        if (preference == priceAlarmPref) {
            startActivity(new Intent(this.getContext(), PriceAlarmActivity.class));
            return true;
        }

        // The link and coupon entries start their screen and then fall through to return false.
        if (preference == facebookPref)
        {
            Intent intent = buildFacebookIntent(activity);
            startActivity(intent);
        }
        else if (preference == googlePlusPref)
        {
            Intent intent = buildViewIntent(activity, "http://googleplus.app.example");
            startActivity(intent);
        }
        else if (preference == impressumPref)
        {
            Intent intent = buildViewIntent(activity, "https://www.app.example/impressum-datenschutz/");
            startActivity(intent);
        }
        else if (preference == appVersionPref)
        {
            Intent intent = buildViewIntent(
                    activity,
                    "https://play.google.com/store/apps/details?id=com.example.app"
            );

            startActivity(intent);
        }
        else if (preference == couponPref)
        {
            Intent intent = new Intent(getContext(), CouponActivity.class);
            startActivity(intent);
        }
        else
        {
            try
            {
                // Profile entries carry their id as key, and a key that is not a number fails to
                // parse, so the click is not consumed.
                long carProfileId = Long.parseLong(preference.getKey());
                MapStation carProfile = (MapStation) carProfiles.findById(carProfileId);
                if (carProfile != null)
                {
                    this.activity.editCarProfile(carProfile);
                }
                return true;
            }
            catch (NumberFormatException e)
            {
                return false;
            }
        }

        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        if (preference == startScreenPref) {
            // List values 0 to 4 are stored as they are; any other value changes nothing but still
            // returns true.
            int value = Integer.valueOf((String) newValue);

            if (value == 0) {
                settings.setStartScreen(0);
                preference.setSummary(R.string.nearbyActivityTitle);
            } else if (value == 1) {
                settings.setStartScreen(1);
                preference.setSummary(R.string.manualSearchActivityTitle);
            } else if (value == 2) {
                settings.setStartScreen(2);
                preference.setSummary(R.string.favoritesActivityTitle);
            } else if (value == 3) {
                settings.setStartScreen(3);
                preference.setSummary(R.string.mapActivityTitle);
            } else if (value == 4) {
                settings.setStartScreen(4);
                preference.setSummary(R.string.routeActivityTitle);
            }
        } else if (preference == sortPref) {
            // List values 0, 1 and 2 are stored as sort codes 1, 2 and 3.
            int value = Integer.valueOf((String) newValue);

            if (value == 0) {
                settings.setSortAlgorithm(1);
                sortMode = 1;
                preference.setSummary(R.string.settingsSortPrice);
            } else if (value == 1) {
                settings.setSortAlgorithm(2);
                sortMode = 2;
                preference.setSummary(R.string.settingsSortDistance);
            } else if (value == 2) {
                // Without full access, the snackbar offers premium, and returning false keeps the
                // old list selection.
                if (!hasPremium) {
                    Snackbar snackbar = Snackbar.make(getView(), R.string.lsdAvailableInPremium, Snackbar.LENGTH_LONG);
                    final MainSettingsFragment self = this;
                    snackbar.setAction(R.string.actionGoPremium, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            self.activity.openPremium();
                        }
                    });

                    snackbar.show();
                    return false;
                }

                settings.setSortAlgorithm(3);
                preference.setSummary(R.string.settingsSortLSD);

                // The configuration screen opens only on a switch into this mode, not when it is
                // picked again.
                if (sortMode != 3) {
                    sortMode = 3;
                    openLsdConfiguration();
                }
            }
        }
		else if (preference == resultCountPref) {
            // The chosen text is stored as an int; for example, "50" becomes 50.
            int value = Integer.valueOf((String) newValue);
            settings.setResultCount(value);
            preference.setSummary(String.valueOf(value));
        }

        return true;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The cast ties this fragment to MainSettingsActivity; any other host throws a
        // ClassCastException.
        activity = (MainSettingsActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must be added before binding, and binding must come before the summaries, which
        // need the bound preferences.
        addPreferencesFromResource(R.xml.main_settings);
        bindPreferences();

        updatePreferenceSummaries();
    }

    public void refreshPremiumState()
    {
        if (billingState == null || priceAlarmPref == null) {
            return;
        }

        // The price alarm entry follows premium access, while the LSD sort gate uses full access.
        boolean hasPremium = billingState.hasPremiumAccess();
        priceAlarmPref.setEnabled(hasPremium);
        if (!billingState.hasPremiumAccess()) {
            priceAlarmPref.setSummary(R.string.premiumOnly);
        } else {
            priceAlarmPref.setSummary("");
        }

        this.hasPremium = billingState.hasFullAccess();

        // Redraws the profiles because their limit comes from billing.
        refreshCarProfiles();
    }

    public void refreshCarProfileList()
    {
        // The activity calls this after it changes the shared list.
        refreshCarProfiles();
    }
}
