/*
 * Tests BillingManager's access rules by writing PreferenceStore directly. own replaces the stored
 * product list, and the trial is a time at which it expires. The manager is built on a bare
 * Activity and shares the same store, so its answers follow each write straight away. The last
 * test queries the store and checks that a cached product it does not report is dropped.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import de.zenvebex.billigste_tankstellen_sparfuchs.TestSupport;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    private final PreferenceStore prefs = TestSupport.prefs();
    /**
     * Both fields are built again for each test instance, and the manager reads the same prefs
     * that own writes.
     */
    private final BillingManager billing =
            new BillingManager(Robolectric.buildActivity(Activity.class).get(), prefs);

    private void own(String... skus) {
        // Replaces the whole list, so after each call only the given products are owned.
        prefs.setPurchasedProducts(new ArrayList<>(Arrays.asList(skus)));
    }

    @Test
    public void premiumComesFromOwnedProductsOrAnUnexpiredTrial() {
        // Nothing owned gives ad state 2; owning premium_option_2 below changes it to 0.
        assertEquals(2, billing.getAdState());
        assertFalse(billing.hasPremiumAccess() || billing.hasLifetimeAccess() || billing.hasFullAccess());

        // A trial ending a minute from now counts as premium and reports premium-test-abo. One
        // that ended a millisecond ago counts as nothing and reports a null SKU.
        prefs.setPremiumTestActiveUntil(System.currentTimeMillis() + 60000);
        assertTrue(billing.hasPremiumAccess());
        assertEquals("premium-test-abo", billing.getPremiumSku());
        prefs.setPremiumTestActiveUntil(System.currentTimeMillis() - 1);
        assertFalse(billing.hasPremiumAccess());
        assertNull(billing.getPremiumSku());

        own("premium_option_2");
        assertEquals(0, billing.getAdState());
        assertEquals("premium_option_2", billing.getPremiumSku());
        assertFalse(billing.hasLifetimePremium());
        own("premium_lifetime_100");
        assertTrue(billing.hasLifetimePremium());
        // A donation product alone grants no premium.
        own("de.zenvebex.billigste_tankstellen_sparfuchs.spende_5");
        assertFalse(billing.hasAnyPremium());
    }

    @Test
    public void donateHintOnlyAfterThreeStartsWithoutDonationOrFullPremium() {
        // The donate hint's threshold: it does not show at three starts but does at four.
        prefs.setStartupCount(3);
        assertFalse(billing.shouldShowDonate());
        prefs.setStartupCount(4);
        assertTrue(billing.shouldShowDonate());
        // premium_option_1 still shows the hint, while premium_option_3 hides it, as does any
        // donation.
        own("premium_option_1");
        assertTrue(billing.shouldShowDonate());
        own("premium_option_3");
        assertFalse(billing.shouldShowDonate());
        own("de.zenvebex.billigste_tankstellen_sparfuchs.spende_2.5");
        assertFalse(billing.shouldShowDonate());
    }

    @Test
    public void cachedProductTheStoreNoLongerReportsIsRevoked() {
        own("premium_option_4");
        // A no-op listener is set before querying. The answer arrives through the main looper,
        // which is why the test idles before checking.
        billing.setStateListener((listChanged, restore) -> { });
        billing.queryOwnedPurchases();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(billing.hasAnyPremium());
    }
}
