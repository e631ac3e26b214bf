/*
 * Delivers price-alarm pushes through PushHost and inspects notification 1 as it grows from one
 * station to a summary of two. The single-station version opens DetailsActivity with the station
 * in DetailsActivity.sharedStation, and carries a view action and a mute action. The combined
 * version opens PriceAlarmActivity with all queued station ids. The alarm is enabled with a price
 * limit before the first push, and the test ends by checking that a disabled alarm posts nothing.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import apiserver.ApiServer;
import de.zenvebex.billigste_tankstellen_sparfuchs.DetailsActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.PriceAlarmActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class GCMListenerServiceTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(ApiServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Reads back the intent a PendingIntent wraps, so targets and actions can be compared without
     * sending it.
     */
    private static Intent target(android.app.PendingIntent pendingIntent) {
        return shadowOf(pendingIntent).getSavedIntent();
    }

    @Test
    public void cheapStationsGiveNotificationOneUntilTheAlarmIsOff() throws Exception {
        TestSupport.finishIntroduction();
        TestSupport.prefs().setPriceAlarmEnabled(true);
        TestSupport.prefs().setPriceAlarmPrice((short) 2500);

        // Stations 1012 (Köln) and 1023 (Frankfurt) are always open.
        PushHost.push(1012);
        Notification single = PushHost.notification();
        assertEquals("Günstig bei Freie Tankstelle Sülz", single.extras.getString(Notification.EXTRA_TITLE));
        // The pattern accepts either decimal separator and any price with three decimals, so the
        // check does not depend on the exact price.
        assertTrue(single.extras.getCharSequence(Notification.EXTRA_TEXT).toString().matches("Super E5: \\d[.,]\\d{3} €"));
        assertEquals(DetailsActivity.class.getName(), target(single.contentIntent).getComponent().getClassName());
        assertEquals(1012, DetailsActivity.sharedStation.getId());
        assertEquals(Intent.ACTION_VIEW, target(single.actions[0].actionIntent).getAction());
        assertEquals(PriceAlarmMuteActivity.class.getName(), target(single.actions[1].actionIntent).getComponent().getClassName());

        PushHost.push(1023);
        Notification several = PushHost.notification();
        // The second push reuses notification id 1 instead of adding a notification. Its title
        // names one station plus a count of the rest, and its lines list both.
        assertTrue(several.extras.getString(Notification.EXTRA_TITLE).endsWith(" und 1 weitere"));
        assertEquals(2, several.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        Intent list = target(several.contentIntent);
        assertEquals(PriceAlarmActivity.class.getName(), list.getComponent().getClassName());
        ArrayList<Integer> ids = (ArrayList<Integer>) list.getSerializableExtra("station_ids");
        assertTrue(ids.containsAll(Arrays.asList(1012, 1023)));
        assertEquals("Pausieren", several.actions[0].title.toString());

        TestSupport.prefs().setPriceAlarmEnabled(false);
        // Clearing the posted notifications first lets the null check below show that the push
        // with the alarm off posted nothing new.
        NotificationManagerCompat.from(TestSupport.app()).cancelAll();
        PushHost.push(1019);
        assertNull(PushHost.notification());
    }
}
