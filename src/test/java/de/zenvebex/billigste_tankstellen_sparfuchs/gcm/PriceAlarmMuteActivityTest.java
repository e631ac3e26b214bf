/*
 * Opens the mute activity with the intent saved in the notification's second action. The test
 * checks that opening it alone removes the notification. It then checks that the one-day pause
 * button finishes the screen and stores a pause end one day ahead, and that a later push for the
 * same station is suppressed.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PriceAlarmMuteActivityTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(ApiServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void muteActionCancelsAndPausesTheAlarm() throws Exception {
        TestSupport.finishIntroduction();
        TestSupport.prefs().setPriceAlarmEnabled(true);
        TestSupport.prefs().setPriceAlarmPrice((short) 2500);
        PushHost.push(1012);
        assertNotNull(PushHost.notification());

        PriceAlarmMuteActivity mute = Robolectric.buildActivity(PriceAlarmMuteActivity.class,
                shadowOf(PushHost.notification().actions[1].actionIntent).getSavedIntent()).setup().get();
        assertNull(PushHost.notification());

        // The stored pause end should be before plus 24 × 3,600,000 ms, one day. The 1000 ms delta
        // below allows for the time the click takes.
        long before = System.currentTimeMillis();
        mute.findViewById(R.id.notificationPause1d).performClick();
        assertTrue(mute.isFinishing());
        assertEquals(before + 24 * 3600000L, TestSupport.prefs().getPriceAlarmPauseUntil(), 1000);

        // The same station that alerted before now gives no notification, because the pause is
        // still running.
        PushHost.push(1012);
        assertNull(PushHost.notification());
    }
}
