/*
 * Tests the donation and campaign paths of the billing screens. Picking a donation and pressing
 * next must start that product's purchase flow, checked through BillingActivityTest.launchedSku,
 * without marking it purchased. With four starts and campaign 1000 active, the last entry of the
 * premium list must lead to TankTalerActivity, which then opens with its own title.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.prileza.IntList;
import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.TestSupport;
import de.zenvebex.billigste_tankstellen_sparfuchs.campaigns.TankTalerActivity;

@RunWith(RobolectricTestRunner.class)
public class DonationActivityTest {

    @Test
    public void nextStartsTheChosenDonationAndGrantsNothing() throws Exception {
        DonationActivity activity = Robolectric.buildActivity(DonationActivity.class).setup().get();

        // Selects the donation first; next then launches the spende_5 flow.
        activity.findViewById(R.id.donationCurry).performClick();
        activity.findViewById(R.id.donationNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("de.zenvebex.billigste_tankstellen_sparfuchs.spende_5", BillingActivityTest.launchedSku(activity));
        // Starting the flow does not count the product as purchased.
        assertFalse(activity.getBillingManager().isPurchased("de.zenvebex.billigste_tankstellen_sparfuchs.spende_5"));
    }

    @Test
    public void premiumScreenLeadsToTheTankTalerCampaign() {
        // The startup count and active campaign are written before the screen is built, so its
        // list includes the TankTaler entry as the last item.
        TestSupport.prefs().setStartupCount(4);
        IntList campaigns = new IntList();
        campaigns.add(1000);
        TestSupport.prefs().setActiveAppCampaigns(campaigns);
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class).setup().get();
        RecyclerView list = billing.findViewById(R.id.billingRecyclerView);
        // RecyclerView only creates views near the visible positions, so scrolling to the end is
        // needed before the button can be found.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();

        billing.findViewById(R.id.billingActivityTankTalerMore).performClick();
        Intent next = shadowOf(billing).getNextStartedActivity();
        assertEquals(TankTalerActivity.class.getName(), next.getComponent().getClassName());
        // The next intent is passed on, so the campaign screen starts with whatever extras the
        // premium screen put into it.
        Activity tankTaler = Robolectric.buildActivity(TankTalerActivity.class, next).setup().get();
        assertEquals(billing.getString(R.string.tankTalerActivityTitle), tankTaler.getTitle().toString());
    }
}
