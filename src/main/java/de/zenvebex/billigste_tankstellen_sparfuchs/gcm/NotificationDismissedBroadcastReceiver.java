/*
 * Runs when the price-alarm notification is swiped away: it empties the stored queue of station
 * ids, so the next alarm starts a fresh list, and cancels notification id 1.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import de.zenvebex.billigste_tankstellen_sparfuchs.database.PreferenceStore;

public class NotificationDismissedBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        PreferenceStore store = new PreferenceStore(context);
        store.clearNotificationQueue();

        System.out.println("Notifications cleared");

        NotificationManagerCompat.from(context).cancel(1);
    }
}
