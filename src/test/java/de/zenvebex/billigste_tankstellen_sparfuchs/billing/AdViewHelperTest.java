/*
 * Checks that MapActivity shows an AdView after a finished introduction, and no longer shows one
 * once premium is given and the screen has paused and resumed. showsAd walks the view tree depth
 * first and returns true at the first AdView whose ancestors are all shown. The decor view is
 * captured once and inspected again after the resume.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.zenvebex.billigste_tankstellen_sparfuchs.MapActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AdViewHelperTest {

    @After
    public void tearDown() {
        // Clears the purchase given in the test, so other tests start without premium.
        TestSupport.takePremium();
    }

    private static boolean showsAd(View view) {
        // A view that is not shown cannot show an ad below it either, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof AdView) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsAd(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theMapShowsTheAdUntilPremiumArrives() {
        TestSupport.finishIntroduction();
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = controller.get().getWindow().getDecorView();
        assertTrue(showsAd(decor));

        TestSupport.givePremium();
        // The test expects the ad to be re-evaluated only across pause and resume; giving premium
        // alone is not asserted to hide it.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(showsAd(decor));
    }
}
