/*
 * With premium given, choosing the third sort entry in the main settings sets sort mode 3 and
 * opens the LSD configuration screen. Choosing an answer there and saving finishes that screen and
 * changes the hourly factor the settings report. Tear-down withdraws premium.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class LSDConfigurationActivityTest {

    @After
    public void takePremium() {
        TestSupport.takePremium();
    }

    @Test
    public void totalCostSortOpensTheHabitWhoseChoiceSetsTheFactor() {
        TestSupport.givePremium();
        TestSupport.finishIntroduction();
        MainSettingsActivity settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        MainSettingsFragment fragment = (MainSettingsFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.mainSettingsFragment);
        // Index 2 is the third list entry, and getSortMode reports 3, one above the index.
        // MainSettingsActivityTest shows the same mapping, where index 1 gives 2.
        MainSettingsActivityTest.choose(fragment.findPreference("tmpsortalgorithm"), 2);
        assertEquals(3, settings.getSortMode());

        LSDConfigurationActivity activity = Robolectric.buildActivity(LSDConfigurationActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.lsdConfigurationRatherMore).performClick();
        // Saving goes through the options menu item, not a button.
        shadowOf(activity).clickMenuItem(R.id.lsdConfigurationSave);

        assertTrue(activity.isFinishing());
        // The factor the total-cost searches send (10 before).
        assertEquals(7.0, settings.getHourlyWage(), 0);
    }
}
