/*
 * Robolectric test of the first-run introduction. It jumps to the setup page and checks that the
 * pager grows to a seventh page only once privacy is accepted and a fuel type the page accepts is
 * chosen. It then swipes onto that blank page, which finishes the introduction and opens the
 * nearby screen. Finally it checks the saved car profile and preferences.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.station.MapStation;
import app.station.MapStationList;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.LocalDatabaseHelper;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class IntroductionActivityTest {

    @Test
    public void setupPageSavesTheFirstCarAndOpensNearby() {
        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        assertEquals(intro.getString(R.string.introductionActivityFirstPageTitle),
                ((TextView) intro.findViewById(R.id.intorductionActivityTitle)).getText().toString());
        ViewPager pager = intro.findViewById(R.id.vpPager);
        pager.setCurrentItem(5, false); // the setup page after the five info pages

        intro.findViewById(R.id.appWelcomeScreenSetupSettingsFuelTypeE10).performClick();
        // Choosing a fuel type before accepting privacy only shows the privacy hint.
        assertEquals(View.VISIBLE, intro.findViewById(R.id.pleaseAcceptPrivacy).getVisibility());
        // Six pages mean there is nothing beyond the setup page yet.
        assertEquals(6, pager.getAdapter().getCount()); // nothing to swipe onto yet
        intro.findViewById(R.id.acceptPrivacy).performClick();
        // Even after acceptance, this fuel type shows a warning and adds no page.
        intro.findViewById(R.id.appWelcomeScreenSetupSettingsFuelTypeSuperPlus).performClick();
        assertEquals(View.VISIBLE, intro.findViewById(R.id.invalidFuelTypeWarning).getVisibility());
        assertEquals(6, pager.getAdapter().getCount());
        intro.findViewById(R.id.appWelcomeScreenSetupSettingsFuelTypeE10).performClick();
        // E10 after acceptance adds the seventh page.
        assertEquals(7, pager.getAdapter().getCount());

        intro.findViewById(R.id.privacyMoreInfo).performClick();
        Intent privacyPage = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacyPage.getAction());
        assertEquals("https", privacyPage.getData().getScheme());

        // The user swipes on: the pager scrolls to the blank page frame by frame.
        pager.setCurrentItem(6, true);
        // Robolectric's clock does not move by itself, so 30 frames of 16 ms (480 ms) are advanced
        // by hand and computeScroll drives the scroller each frame.
        for (int frame = 0; frame < 30; frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            pager.computeScroll();
        }
        // Reaching the blank page finishes the introduction asynchronously.
        TestSupport.waitFor(intro::isFinishing);

        assertEquals(NearbyActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        MapStationList[] cars = new MapStationList[1];
        // The one-slot array holds the callback's result, because a lambda cannot assign a local
        // variable.
        new LocalDatabaseHelper(intro).loadCarProfiles(loaded -> cars[0] = loaded);
        TestSupport.waitFor(() -> cars[0] != null);
        assertEquals(1, cars[0].size());
        MapStation car = cars[0].get(0);
        // The saved profile gets the default name, the chosen fuel type and 35 litres, and it is
        // selected in the preferences.
        assertEquals(intro.getString(R.string.carProfileDefaultCarName), car.getName());
        assertEquals(2, car.getFuelType());
        assertEquals(35.0, car.getTankVolume(), 0);
        PreferenceStore prefs = TestSupport.prefs();
        assertEquals(car.getId(), prefs.getSelectedCarProfile());
        assertEquals(2, prefs.getFuelType());
        // Consumption is a double, so it is compared within 0.001.
        assertEquals(6.7, prefs.getFuelConsumption(), 0.001);
        assertEquals(35.0, prefs.getTankVolume(), 0);
        assertTrue(prefs.isPrivacyAccepted());
    }
}
