/*
 * Checks the main settings without premium. Choices for start screen, sort order and result count
 * are stored and shown as summaries. The total-cost sort is refused with a snackbar, the price
 * alarm row is disabled, and the coupon row opens CouponActivity. choose is shared with the other
 * settings tests for picking a list entry through its dialog.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.TestSupport;
import de.zenvebex.billigste_tankstellen_sparfuchs.coupon.CouponActivity;

@RunWith(RobolectricTestRunner.class)
public class MainSettingsActivityTest {

    /** Taps the list row and the entry at index in its dialog, as the user does. */
    static void choose(Preference preference, int index) {
        preference.performClick();
        // Idling after the tap lets the dialog appear, so getLatestDialog returns it.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position and id both receive index, so the chosen entry is the row at that index of the
        // dialog's list.
        list.performItemClick(list.getChildAt(index), index, index);
        // The second idle lets the choice be applied before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void choicesAreStoredAndShownLsdAndAlarmNeedPremium() {
        TestSupport.finishIntroduction();
        MainSettingsActivity activity = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        MainSettingsFragment fragment = (MainSettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.mainSettingsFragment);
        ListPreference start = fragment.findPreference("tmpstartscreen");
        ListPreference sort = fragment.findPreference("tmpsortalgorithm");
        ListPreference count = fragment.findPreference("tmpresultcount");

        choose(start, 3);
        choose(sort, 1);
        choose(count, 3);
        assertEquals("Karte", start.getSummary());
        // The start screen is stored as the chosen index itself (3 for index 3). Sort is reported
        // as index plus one, so index 1 gives 2.
        assertEquals(3, TestSupport.prefs().getStartScreen());
        assertEquals("Entfernung", sort.getSummary());
        assertEquals("20", count.getSummary());
        // What the list screens send with their searches.
        assertEquals(2, activity.getSortMode());
        assertEquals(20, activity.getResultCount());

        // Without premium, index 2 is refused. The summary and the stored sort value stay those of
        // index 1, and a snackbar gives the reason.
        choose(sort, 2);
        assertEquals("Entfernung", sort.getSummary());
        assertEquals(2, TestSupport.prefs().getSortAlgorithm());
        assertEquals(activity.getString(R.string.lsdAvailableInPremium),
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());

        Preference alarm = fragment.findPreference("tmppricealarm");
        // Without premium the alarm row is disabled and explains why in its summary.
        assertFalse(alarm.isEnabled());
        assertEquals("Nur mit Premium", alarm.getSummary());

        fragment.findPreference("redeemCoupon").performClick();
        assertEquals(CouponActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
