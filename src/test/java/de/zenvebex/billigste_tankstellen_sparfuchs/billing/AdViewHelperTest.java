package de.zenvebex.billigste_tankstellen_sparfuchs.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import de.zenvebex.billigste_tankstellen_sparfuchs.NearbyActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AdViewHelperTest {

    @After
    public void tearDown() {
        TestSupport.takePremium();
    }

    private static boolean showsAd(View view) {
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

    private static <T extends Activity> void adGoesWithPremium(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = controller.get().getWindow().getDecorView();
        assertTrue(showsAd(decor));

        TestSupport.givePremium();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(showsAd(decor));
        TestSupport.takePremium();
    }

    @Test
    public void listAndMapShowTheAdUntilPremiumArrives() {
        TestSupport.finishIntroduction();
        adGoesWithPremium(NearbyActivity.class);
        adGoesWithPremium(MapActivity.class);
    }
}
