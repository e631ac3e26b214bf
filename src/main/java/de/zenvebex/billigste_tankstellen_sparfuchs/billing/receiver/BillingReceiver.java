/*
 * Declares a broadcast receiver whose onReceive does nothing, so every broadcast delivered to it
 * is accepted and dropped.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.billing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts and ignores them.
 */
public class BillingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
