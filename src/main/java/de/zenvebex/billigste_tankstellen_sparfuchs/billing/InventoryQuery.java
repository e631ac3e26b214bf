/*
 * Resets both purchase lists, then asks the billing client for in-app and subscription purchases,
 * each answer going to its own handler.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.billing;

class InventoryQuery implements BillingManager.ReadyCallback {
    final BillingManager manager;
    final BillingManager.InventoryListener listener;

    InventoryQuery(BillingManager manager, BillingManager.InventoryListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onReady() {
        // Clearing first lets each handler wait for the other one's answer in this round.
        manager.inappPurchases = null;
        manager.subsPurchases = null;
        manager.billingClient.a("inapp", new InappResponseHandler(this));
        manager.billingClient.a("subs", new SubsResponseHandler(this));
    }

}
