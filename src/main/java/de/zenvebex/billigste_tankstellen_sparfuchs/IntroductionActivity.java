/*
 * Runs the introduction shown on first start, using a ViewPager built by PageAdapter from five
 * info pages plus the fuel type fragment. Swiping past the last position fades the pager out. Once
 * past halfway, it stores the chosen fuel type, a default consumption and tank volume, and privacy
 * acceptance, and inserts a car profile. The database callback then selects the inserted profile
 * and replaces this activity with NearbyActivity.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.station.MapStation;
import app.station.MapStationList;

import de.zenvebex.billigste_tankstellen_sparfuchs.common.IntroductionFuelTypeFragment;
import de.zenvebex.billigste_tankstellen_sparfuchs.common.Page;
import de.zenvebex.billigste_tankstellen_sparfuchs.common.PageAdapter;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.LocalDatabaseHelper;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.PreferenceStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class IntroductionActivity extends FragmentActivity implements LocalDatabaseHelper.CarProfileInsertCallback {
    private ArrayList<Page> pages;
    /**
     * Holds this activity for use inside the anonymous page listener, where this refers to the
     * listener.
     */
    private IntroductionActivity activity;
    private IntroductionFuelTypeFragment pageController;
    /**
     * Guards the profile insert, which is triggered from a scroll callback that fires many times.
     */
    private boolean profileInsertStarted = false;
    private LocalDatabaseHelper databaseHelper;
    private PreferenceStore settings;
    /**
     * Last position reported by onPageSelected, which onPageScrolled reads to decide when to
     * insert the profile.
     */
    private int currentPage = 0;

    /**
     * Gives whole years: the year difference, minus one when this year's anniversary of the date
     * is still ahead. For example, with a year difference of 30, the date's month 1 and today's
     * month 0, the result is 29.
     */
    public static int calculateAge(GregorianCalendar date) {
        GregorianCalendar today = new GregorianCalendar();
        int yearDifference = today.get(Calendar.YEAR) - date.get(Calendar.YEAR);
        if (date.get(Calendar.MONTH) > today.get(Calendar.MONTH)
                ||
                (date.get(Calendar.MONTH) == today.get(Calendar.MONTH) && date.get(Calendar.DATE) > today.get(Calendar.DATE))) {
            yearDifference--;
        }
        return yearDifference;
    }

    @Override
    public void onCarProfilesInserted(MapStationList carProfiles) {
        if (carProfiles.size() > 0) {
            long carProfileId = carProfiles.get(0).getId();
            settings.setSelectedCarProfile(carProfileId);
        }
        startActivity(new Intent(this, NearbyActivity.class));
        finish();
        // The fade transition is applied right after finish, so the switch to NearbyActivity
        // cross-fades.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        databaseHelper = new LocalDatabaseHelper(this);
        settings = new PreferenceStore(this);
        activity = this;
        pages = new ArrayList();
        profileInsertStarted = false;

        // One calendar is reused for both dates. Milliseconds are never reset, which does not
        // matter because calculateAge compares only year, month and day.
        GregorianCalendar birthday = new GregorianCalendar();
        birthday.set(Calendar.YEAR, 1994);
        birthday.set(Calendar.MONTH, 1); //starts at 0!!! (0 == January)
        birthday.set(Calendar.DATE, 20);
        birthday.set(Calendar.HOUR_OF_DAY, 0);
        birthday.set(Calendar.MINUTE, 0);
        birthday.set(Calendar.SECOND, 0);
        int firstAge = calculateAge(birthday);

        birthday.set(Calendar.YEAR, 1995);
        birthday.set(Calendar.MONTH, 2); //starts at 0!!! (0 == January)
        birthday.set(Calendar.DATE, 15);
        birthday.set(Calendar.HOUR_OF_DAY, 0);
        birthday.set(Calendar.MINUTE, 0);
        birthday.set(Calendar.SECOND, 0);
        int secondAge = calculateAge(birthday);

        pages.add(new Page(
                getString(R.string.introductionActivityFirstPageTitle),
                getString(R.string.introductionActivityFirstPageDescription),
                R.drawable.nav_icon
        ));

        pages.add(new Page(
                getString(R.string.introductionActivityFunctionsPageTitle),
                getString(R.string.introductionActivityFunctionsPageDescription),
                R.drawable.introduction_funktionen
        ));

        pages.add(new Page(
                getString(R.string.introductionActivityDataPageTitle),
                getString(R.string.introductionActivityDataPageDescription),
                R.drawable.introduction_mtsk
        ));

        pages.add(new Page(
                getString(R.string.introductionActivityLSDPageTitle),
                getString(R.string.introductionActivityLSDPageDescription),
                R.drawable.introduction_lsd
        ));

        // The two computed ages are passed as string arguments into the team page description.
        pages.add(new Page(
                getString(R.string.introductionActivityTeamPageTitle),
                getString(R.string.introductionActivityTeamPageDescription, String.valueOf(firstAge), String.valueOf(secondAge)),
                R.drawable.introduction_team
        ));

        // The fuel type fragment is both a page in the adapter and the source of the chosen fuel
        // type and car name.
        pageController = new IntroductionFuelTypeFragment();
        final ViewPager pager = findViewById(R.id.vpPager);
        final PageAdapter pageAdapter = new PageAdapter(getSupportFragmentManager(), pages, pageController);
        pageController.setPageAdapter(pageAdapter);
        pager.setAdapter(pageAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // At position pages.size(), alpha falls from 1 to 0 as the offset goes from 0 to
                // 0.5; for example, an offset of 0.25 gives alpha 0.5, and any offset of 0.5 or
                // more gives 0.
                if (position == pages.size()) {
                    pager.setAlpha(Math.max(0, 1 - positionOffset * 2));
                    // This fires on every scroll step. profileInsertStarted keeps the profile from
                    // being inserted more than once.
                    if (positionOffset > 0.5 && currentPage == pages.size() + 1 && !profileInsertStarted) {
                        // The profile is built only after onPageSelected has reported position
                        // pages.size() + 1 and the scroll is past halfway.
                        MapStation profile = new MapStation();
                        profile.setFuelType(pageController.getSelectedFuelType());
                        // Fixed defaults of 6.7 for consumption and 35.0 for tank volume are
                        // written identically to the profile and to settings.
                        profile.setFuelConsumption(6.7);
                        profile.setTankVolume(35.0);
                        settings.setFuelType(pageController.getSelectedFuelType());
                        settings.setFuelConsumption(6.7);
                        settings.setTankVolume(35.0);
                        settings.setPrivacyAccepted(true);
                        // The car name is trimmed, and a blank name falls back to the default car
                        // name resource.
                        String carProfileName = pageController.getCarName().trim();
                        if (carProfileName.isEmpty())
                            carProfileName = getString(R.string.carProfileDefaultCarName);
                        profile.setName(carProfileName);
                        // The result of the insert comes back through onCarProfilesInserted, which
                        // leaves the introduction.
                        databaseHelper.insertCarProfiles(activity, profile);
                        profileInsertStarted = true;
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Records the selected page so onPageScrolled can tell when the user has reached
                // the page past the fuel type page.
                currentPage = position;
            }
        });
    }
}
