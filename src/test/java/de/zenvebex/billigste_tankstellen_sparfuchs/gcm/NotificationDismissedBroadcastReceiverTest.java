/*
 * Pushes one station so it lands in the stored notification queue. It then sends the
 * notification's delete intent, as swiping it away would, and checks that the queue is emptied and
 * notification 1 is gone. The ApiServer runs for the whole class, and the alarm is enabled with a
 * price limit before the push.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import apiserver.ApiServer;
import de.zenvebex.billigste_tankstellen_sparfuchs.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class NotificationDismissedBroadcastReceiverTest {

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
    public void dismissingClearsTheQueue() throws Exception {
        TestSupport.finishIntroduction();
        TestSupport.prefs().setPriceAlarmEnabled(true);
        TestSupport.prefs().setPriceAlarmPrice((short) 2500);
        PushHost.push(1012);
        assertEquals(Arrays.asList(1012), TestSupport.prefs().getNotificationQueue());

        PushHost.notification().deleteIntent.send();
        // Sending only queues the delivery. Idling the main looper runs it before the queue is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(TestSupport.prefs().getNotificationQueue().isEmpty());
        assertNull(PushHost.notification());
    }
}
