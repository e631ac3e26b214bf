/*
 * Stands in for the push side of the app in tests. runRegistration executes the registration
 * service the app asked to start. push hands one station message to a fresh GCMListenerService.
 * notification reads back what was posted under id 1. Because push waits for its thread, a test
 * can call notification right after it and see the result.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.gcm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import de.zenvebex.billigste_tankstellen_sparfuchs.TestSupport;

/** Plays the push host in tests: runs the started registration service and delivers messages. */
public final class PushHost {

    private PushHost() {
    }

    /** Runs the next started RegistrationIntentService (others are passed over) until it stops. */
    public static void runRegistration() {
        Intent intent;
        // Started services are consumed in order, so any non-registration services ahead of it are
        // skipped and dropped from the queue.
        do {
            intent = shadowOf(TestSupport.app()).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(RegistrationIntentService.class.getName()));
        Intent started = intent;
        ServiceController<RegistrationIntentService> service =
                Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);
        // Blocks until the service stops itself, which is what marks its work as finished.
        TestSupport.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    /** Delivers a push message with the station id on a worker thread, as the host does. */
    public static void push(int stationId) throws InterruptedException {
        // A new service instance is used for each push, so the service object carries nothing over
        // between messages.
        GCMListenerService service = Robolectric.setupService(GCMListenerService.class);
        Bundle data = new Bundle();
        data.putString("stationId", String.valueOf(stationId));
        // join makes the delivery synchronous for the caller even though the handler runs off the
        // main thread.
        Thread host = new Thread(() -> service.onMessageReceived("1", data));
        host.start();
        host.join();
    }

    /** Notification 1, or null. */
    public static Notification notification() {
        NotificationManager manager = (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }
}
