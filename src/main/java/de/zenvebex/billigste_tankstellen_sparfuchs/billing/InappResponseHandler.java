/*
 * Takes the in-app purchase answer for one InventoryQuery, stores it on the shared BillingManager
 * and, once the subscription answer is in too, reports both and saves the merged ids.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.billing;

import java.util.ArrayList;
import java.util.List;

class InappResponseHandler implements com.android.billingclient.api.h {
    final InventoryQuery billingManager;

    InappResponseHandler(InventoryQuery billingManager) {
        this.billingManager = billingManager;
    }

    @Override
    public void a(int responseCode, List<com.android.billingclient.api.g> purchases) {
        // Null becomes empty so the field turns non-null, the marker SubsResponseHandler checks;
        // responseCode is not looked at.
        if (purchases == null) {
            purchases = new ArrayList<>();
        }
        billingManager.manager.inappPurchases = purchases;

        // Report only once both the in-app and the subscription results are there
        if (billingManager.manager.subsPurchases != null) {
            billingManager.listener.onInventoryLoaded(billingManager.manager.inappPurchases, billingManager.manager.subsPurchases);
            billingManager.manager.mergePurchases();
        }
    }
}
