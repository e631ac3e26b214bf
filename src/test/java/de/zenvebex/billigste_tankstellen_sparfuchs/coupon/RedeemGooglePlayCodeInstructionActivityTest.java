/*
 * Checks the store-code instruction screen. Its button must launch a purchase for the premium
 * product, read back through BillingActivityTest.launchedSku. Once a lifetime purchase is owned, a
 * pause and resume must close the screen with the success toast. Purchase state is set through b_2
 * and reset in tear-down after each test.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.b_2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.billing.BillingActivityTest;

@RunWith(RobolectricTestRunner.class)
public class RedeemGooglePlayCodeInstructionActivityTest {

    @After
    public void tearDown() {
        b_2.resetPurchasesForTest();
    }

    @Test
    public void buttonStartsLifetimePurchaseAndOwnedLifetimeClosesTheScreen() throws Exception {
        ActivityController<RedeemGooglePlayCodeInstructionActivity> controller =
                Robolectric.buildActivity(RedeemGooglePlayCodeInstructionActivity.class).setup();
        RedeemGooglePlayCodeInstructionActivity activity = controller.get();

        activity.findViewById(R.id.googlePlayCouponStart).performClick();
        // Idling runs the posted launch so launchedSku can see it. The screen must stay open while
        // nothing is owned yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("de.zenvebex.billigste_tankstellen_sparfuchs.premium", BillingActivityTest.launchedSku(activity));
        assertFalse(activity.isFinishing());

        // The lifetime purchase is added only after the launch check, so the first part sees no
        // ownership.
        b_2.givePurchaseForTest("premium_lifetime_100");
        // The owned purchase is picked up through this pause and resume cycle followed by an idle
        // of the main looper.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.premiumLifetimeSuccessful), ShadowToast.getTextOfLatestToast());
    }
}
