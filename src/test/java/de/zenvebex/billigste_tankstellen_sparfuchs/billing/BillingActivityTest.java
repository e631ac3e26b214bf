/*
 * Drives BillingActivity against the billing client and its answers. One test shows the feature
 * list and plan prices, starts a purchase that grants nothing, and checks that each reload gives
 * one toast. The other gives a purchase first and checks the state bar and access flags. idle
 * advances the main looper clock by one second so that delayed posts also run. launchedSku reads
 * BillingManager's private purchaseSku by reflection and is shared with DonationActivityTest.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.TestSupport;
import de.zenvebex.billigste_tankstellen_sparfuchs.common.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    @After
    public void tearDown() {
        TestSupport.takePremium();
    }

    /** The product the activity's BillingManager last started a purchase flow for. */
    public static String launchedSku(BaseActivity activity) throws Exception {
        // Reads a private field by name, so renaming purchaseSku breaks both this class and
        // DonationActivityTest at run time.
        Field sku = BillingManager.class.getDeclaredField("purchaseSku");
        sku.setAccessible(true);
        return (String) sku.get(activity.getBillingManager());
    }

    private static void idle() {
        // idleFor moves the looper clock forward by a second as well as running pending tasks, so
        // delayed posts run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void premiumScreenShowsFeaturesAndPlansAndBuysNothingUnpaid() throws Exception {
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.billingRecyclerView);
        // The premium list has ten entries. With no purchase, the state bar stays hidden.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.premiumStateBar).getVisibility());

        // Clicking the item at position 1 must expand it and show its large image.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.premiumFeatureBigImage).getVisibility());

        activity.findViewById(R.id.billingActivityButtonChoosePrice).performClick();
        idle();
        // The exact strings use a comma decimal separator and the euro sign, so any change to
        // price data or formatting breaks these assertions.
        assertEquals("0,59 €", ((TextView) activity.findViewById(R.id.billingRadioItemAdPrice)).getText().toString());
        assertEquals("1,29 €", ((TextView) activity.findViewById(R.id.billingRadioItemCheapPrice)).getText().toString());
        assertEquals("1,59 €", ((TextView) activity.findViewById(R.id.billingRadioItemMiddlePrice)).getText().toString());
        assertEquals("2,59 €", ((TextView) activity.findViewById(R.id.billingRadioItemExpensivePrice)).getText().toString());

        // No plan was picked, so starting the subscription launches the default, premium_option_3.
        activity.findViewById(R.id.billingActivityChoosePriceStartAbo).performClick();
        idle();
        assertEquals("premium_option_3", launchedSku(activity));
        // Starting a purchase flow grants nothing, and the state bar stays hidden.
        assertFalse(activity.getBillingManager().hasAnyPremium());
        assertEquals(View.GONE, activity.findViewById(R.id.premiumStateBar).getVisibility());

        // Each reload reports once, with this run's answers.
        activity.findViewById(R.id.billingActivityReloadPremium).performClick();
        idle();
        activity.findViewById(R.id.billingActivityReloadPremium).performClick();
        idle();
        // Two clicks give exactly two toasts, so each reload reports once.
        assertEquals(2, ShadowToast.shownToastCount());
        // The latest toast shows zero for both counts, since this run has no purchases.
        assertEquals(activity.getString(R.string.refreshedPurchaseHistoryResult, 0, 0), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void givenPurchaseShowsInStateBarAndOpensPremium() {
        TestSupport.givePremium();
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class).setup().get();
        idle();

        TextView stateBar = activity.findViewById(R.id.premiumStateBar);
        assertEquals(View.VISIBLE, stateBar.getVisibility());
        assertEquals(activity.getString(R.string.premiumStatePremiumUnlimited), stateBar.getText().toString());
        BillingManager billing = activity.getBillingManager();
        // The single given product counts as lifetime, premium and full access at once, and it
        // turns off ads.
        assertTrue(billing.hasLifetimeAccess() && billing.hasPremiumAccess() && billing.hasFullAccess());
        assertFalse(billing.shouldShowAds());
    }
}
