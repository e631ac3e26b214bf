/*
 * Drives the coupon screen under Robolectric against a local ApiServer that is started once for
 * the whole class on ApiServer.PORT. Each test gets a fresh activity from the field initialisers
 * and enters a code through redeem. The tests then check one of four outcomes: an invalid-code
 * error on the field, a hand-off to the store-code screen, the error bar when the server is
 * stopped, or the screen closing after a real premium change. Tear-down withdraws premium, so a
 * grant made in one test never reaches the next.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import apiserver.ApiServer;
import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(ApiServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void tearDown() {
        TestSupport.takePremium();
    }

    /**
     * JUnit creates a new instance for each test, so every test gets its own set-up activity. The
     * activity and code fields below read this one, so their textual order matters.
     */
    private final ActivityController<CouponActivity> controller = Robolectric.buildActivity(CouponActivity.class).setup();
    private final CouponActivity activity = controller.get();
    private final EditText code = activity.findViewById(R.id.couponActivityCode);

    private void redeem(String text) {
        code.setText(text);
        activity.findViewById(R.id.couponActivityRedeem).performClick();
    }

    @Test
    public void serverRefusesTheCodeAndNoPremiumIsGranted() {
        redeem("SOMMER2024");
        TestSupport.waitFor(() -> code.getError() != null);

        assertEquals(activity.getString(R.string.coupon_code_invalid), code.getError().toString());
        assertFalse(activity.getBillingManager().hasAnyPremium());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void googlePlayCodeOpensItsScreen() {
        // The surrounding spaces are part of the input on purpose: the assertion requires the
        // store screen despite them.
        redeem(" ABCD-EFGH-IJKL-MNOP-QRS ");

        assertEquals(RedeemGooglePlayCodeInstructionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverDownShowsTheErrorBar() throws Exception {
        // The shared server is stopped in the middle of the class. The finally block restarts it
        // on the same port, so later tests and stopServer still find a running instance.
        server.stop();
        try {
            redeem("SOMMER2024");
            TextView errorBar = activity.findViewById(R.id.errorStateBar);
            TestSupport.waitFor(() -> errorBar.getVisibility() == View.VISIBLE);

            assertEquals(activity.getString(R.string.error_no_internet), errorBar.getText().toString());
            // A failed connection must show only the bar and leave the field without an error,
            // unlike the refused-code case.
            assertNull(code.getError());
        } finally {
            server = ApiServer.start(ApiServer.PORT);
        }
    }

    @Test
    public void closesOnlyWhenThePremiumStateReallyChanges() {
        // A pause and resume with no change in premium state must keep the screen open. After
        // givePremium the same cycle must finish it.
        controller.pause().resume();
        // Idling the main looper runs the work posted during resume before the finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        TestSupport.givePremium();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
