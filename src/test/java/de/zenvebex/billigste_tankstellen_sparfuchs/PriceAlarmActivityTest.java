/*
 * Opens PriceAlarmActivity the way an alarm notification does, with a list of station ids in the
 * intent, against a local ApiServer running for the class. The test checks that opening the screen
 * clears the posted notifications and the queued ones, lists just the given stations, and hides
 * its error view again after a pull to refresh. Premium is granted for the test and taken away in
 * @After.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class PriceAlarmActivityTest {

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
    public void noPremium() {
        TestSupport.takePremium();
    }

    @Test
    public void theAlarmNotificationOpensItsStations() {
        TestSupport.givePremium();
        TestSupport.addCarProfile("Mein Auto", 1);
        // Without a fix, the stations listed can only come from the ids in the intent.
        ListRows.locationWithoutFix();
        NotificationManager notifications = (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A posted notification and a queued entry are planted here so their removal can be seen
        // after the screen opens.
        notifications.notify(1, new Notification());
        TestSupport.prefs().setNotificationQueued(7, true);

        Intent intent = new Intent(TestSupport.app(), PriceAlarmActivity.class)
                .putIntegerArrayListExtra("station_ids", new ArrayList<>(Arrays.asList(1009, 1010, 1001)));
        PriceAlarmActivity activity = Robolectric.buildActivity(PriceAlarmActivity.class, intent).setup().get();
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(TestSupport.prefs().getNotificationQueue().isEmpty());
        List<String> rows = ListRows.names(activity);
        assertEquals(3, rows.size());
        assertTrue(rows.contains("nordkraft, Bahnhofstraße 168, Köln"));
        assertTrue(rows.contains("blautank, Hauptstraße 83, Hamburg"));
        // The price reads "1," followed by three digits, with the German decimal comma.
        assertTrue(ListRows.text(ListRows.rows(activity).get(0), R.id.petrolStationItemFuelPrice).matches("1,\\d{3}"));

        activity.onError(null, 1);
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.errorView).getVisibility());
        // The pull to refresh loads again, and the error view set by onError disappears.
        ListRows.pullToRefresh(activity);
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.errorView).getVisibility());
    }
}
