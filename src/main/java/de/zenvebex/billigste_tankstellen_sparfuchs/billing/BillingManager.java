/*
 * Keeps the app's record of bought product ids in PreferenceStore in step with the billing client,
 * and answers access questions from that record. Every billing call goes through whenReady, which
 * connects first and retries on failure. launchInAppPurchase and launchSubscription start a flow,
 * and the a(int, List) callback adds the bought ids to the stored list. queryOwnedPurchases, or
 * queryPurchases through InventoryQuery and its two handlers, rebuild the whole list via
 * saveOwnedSkus. The has… checks, getPremiumSku and getPremiumState only read the stored list, so
 * they reflect the last sync, and StateListener is told after each change.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.billing;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.zenvebex.billigste_tankstellen_sparfuchs.billing.receiver.BillingReceiver;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.PreferenceStore;

/**
 * Registered with the billing client builder in the constructor, so the overridden a(int, List)
 * below is called with purchase results; the connected flag, retryCount and the two purchase lists
 * are shared by all requests on one instance.
 */
public class BillingManager implements com.android.billingclient.api.i, com.android.billingclient.api.j {
    /**
     * Shared by every whenReady call and reset only after a successful connection, so failures
     * from one call use up the retries of later ones.
     */
    private int retryCount = 0;

    /**
     * Filled by InappResponseHandler and SubsResponseHandler; null means that answer has not
     * arrived yet, which is how each handler knows whether to wait for the other one.
     */
    List<com.android.billingclient.api.g> inappPurchases = null;
    List<com.android.billingclient.api.g> subsPurchases = null;

    /**
     * Work that must run only once the billing connection is up; whenReady runs it at once or
     * after connecting.
     */
    interface ReadyCallback {
        void onReady();
    }

    // Stores the given SKUs and tells the listener whether the owned set differs from the stored one
    private void saveOwnedSkus(ArrayList<String> skus) {
        ArrayList<String> purchasedSkus = new ArrayList<>();
        // Stored ids; entries matching the input are removed from this list below, so what is left
        // are ids that were stored but are not in the input.
        ArrayList<String> currentSkus = prefs.getPurchasedProducts();
        boolean stateChanged = false;
        for (String currentSku : skus) {
            // Any input id not already stored marks a change.
            if (!prefs.isPurchasedProduct(currentSku)) {
                stateChanged = true;
            }
            ArrayList<String> toRemove = new ArrayList<>();
            for (String oldSku: currentSkus) {
                if (oldSku.equals(currentSku)) {
                    toRemove.add(oldSku);
                }
            }
            // Example: stored [a, b] and input [a, c]: c is new, so a change is marked, and after
            // the loop only b remains here.
            currentSkus.removeAll(toRemove);
            purchasedSkus.add(currentSku);
        }
        // A leftover stored id also counts as a change; stored [a] with input [a] leaves nothing
        // here and reports no change.
        if (currentSkus.size() > 0) {
            stateChanged = true;
        }
        // The stored list is replaced by the input in its order, duplicates included, whether or
        // not anything changed.
        prefs.setPurchasedProducts(purchasedSkus);
        listener.onStateChanged(stateChanged, false);
    }

    // Sends an e-commerce hit for a purchase or a removal to the analytics tracker
    private void trackPurchase(boolean addPurchase, com.android.billingclient.api.g purchase) {
        if (this.analyticsTracker != null) {
            Map<String, String> builtHit;
            // The removal hit takes its product id from purchaseSku, the id of the last launched
            // flow, not from the purchase argument.
            if (!addPurchase) {
                com.google.android.gms.analytics.ecommerce.Product product = new com.google.android.gms.analytics.ecommerce.Product();
                product.setId(purchaseSku);
                product.setQuantity(1);

                com.google.android.gms.analytics.ecommerce.ProductAction productAction = new com.google.android.gms.analytics.ecommerce.ProductAction("remove");
                productAction.setProductListSource(this.purchaseSource);

                com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder hitBuilder = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder();
                hitBuilder.addProduct(product);
                hitBuilder.setProductAction(productAction);

                builtHit = hitBuilder.build();
            } else {
                com.google.android.gms.analytics.ecommerce.Product product = new com.google.android.gms.analytics.ecommerce.Product();
                product.setId(purchase.e());
                product.setQuantity(1);

                // The value of a() is sent as the transaction id; both hit kinds carry
                // purchaseSource from the last launch.
                String orderId = purchase.a();
                com.google.android.gms.analytics.ecommerce.ProductAction productAction = new com.google.android.gms.analytics.ecommerce.ProductAction("purchase");
                productAction.setTransactionId(orderId);
                productAction.setProductListSource(this.purchaseSource);

                com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder hitBuilder = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder();
                hitBuilder.addProduct(product);
                hitBuilder.setProductAction(productAction);

                builtHit = hitBuilder.build();
            }
            this.analyticsTracker.send(builtHit);
        }
    }

    /**
     * Plain snapshot of the access values built by getPremiumState; callers compare two snapshots
     * with differsFrom to see whether anything shown needs to change.
     */
    public static class PremiumState {
        private boolean restoreFlag;
        private boolean showDonate;
        private int adState;
        private boolean premiumOption;
        private boolean premium;
        private boolean premiumAccess;
        private boolean fullAccess;
        private boolean lifetimeAccess;
        private boolean extendedAccess;

        public void setAdState(int adState) {
            this.adState = adState;
        }

        public void setFullAccess(boolean fullAccess) {
            this.extendedAccess = fullAccess;
        }

        public boolean isFullAccess() {
            return extendedAccess;
        }

        /**
         * Compares every value through its getter and stops at the first mismatch; a null argument
         * counts as different, so a first snapshot always reports a change.
         */
        public boolean differsFrom(PremiumState premiumState) {
            if (premiumState == null) {
                return true;
            }
            if (premiumState.isFullAccess() != isFullAccess()) {
                return true;
            }
            if (premiumState.getAdState() != getAdState()) {
                return true;
            }
            if (premiumState.isPremiumAccess() != isPremiumAccess()) {
                return true;
            }
            if (premiumState.isExtendedAccess() != isExtendedAccess()) {
                return true;
            }
            if (premiumState.isLifetimeAccess() != isLifetimeAccess()) {
                return true;
            }
            if (premiumState.isPremium() != isPremium()) {
                return true;
            }
            if (premiumState.isShowDonate() != isShowDonate()) {
                return true;
            }
            if (premiumState.isPremiumOption() != isPremiumOption()) {
                return true;
            }
            if (premiumState.isRestoreFlag() != isRestoreFlag()) {
                return true;
            }
            return false;
        }

        public void setPremiumAccess(boolean premiumAccess) {
            this.fullAccess = premiumAccess;
        }

        public boolean isPremiumAccess() {
            return fullAccess;
        }

        public void setExtendedAccess(boolean extendedAccess) {
            this.premiumAccess = extendedAccess;
        }

        public boolean isExtendedAccess() {
            return premiumAccess;
        }

        public void setLifetimeAccess(boolean lifetimeAccess) {
            this.lifetimeAccess = lifetimeAccess;
        }

        public boolean isLifetimeAccess() {
            return lifetimeAccess;
        }

        public int getAdState() {
            return adState;
        }

        public void setPremiumOption(boolean premiumOption) {
            this.premiumOption = premiumOption;
        }

        public void setPremium(boolean premium) {
            this.premium = premium;
        }

        public boolean isPremiumOption() {
            return premiumOption;
        }

        public void setShowDonate(boolean showDonate) {
            this.showDonate = showDonate;
        }

        public boolean isPremium() {
            return premium;
        }

        public boolean isRestoreFlag() {
            return restoreFlag;
        }

        public boolean isShowDonate() {
            return showDonate;
        }
    }


    /**
     * Receives both purchase lists together, only after the in-app and subscription answers of one
     * queryPurchases call have both arrived; neither list is null then.
     */
    public interface InventoryListener {
        void onInventoryLoaded(List<com.android.billingclient.api.g> inappPurchases, List<com.android.billingclient.api.g> subsPurchases);
    }

    /**
     * Called with listChanged true after a purchase and with the computed flag after a full sync;
     * requestRestore is false in every call in this class.
     */
    public interface StateListener {
        void onStateChanged(boolean listChanged, boolean requestRestore);
    }

    /**
     * Set from FLAG_DEBUGGABLE of the application; when true, every access check passes and
     * getAdState returns 0 even without purchases.
     */
    private boolean debuggable;
    com.android.billingclient.api.b_2 billingClient;
    private Context context;
    private PreferenceStore prefs;
    private String pendingInappSku;
    private String pendingSubsSku;
    /**
     * Activity, source and id of the most recent launch, kept for trackPurchase and for
     * resumePendingPurchase.
     */
    private Activity purchaseActivity;
    private String purchaseSource;
    private String purchaseSku;
    private BillingReceiver receiver;

    /**
     * Price texts; the getters fall back to fixed strings while these are null or empty.
     */
    private String shortPrice;
    private String mediumPrice;
    private String longPrice;
    private String largePrice;

    private com.google.android.gms.analytics.Tracker analyticsTracker;
    /**
     * True after a connection callback reported response code 0, false again after a disconnect
     * callback; whenReady skips connecting while it is true.
     */
    private boolean connected;
    private StateListener listener;

    /**
     * Called by the response handlers once both lists are set; null lists are skipped, and the
     * concatenated ids replace the stored list through saveOwnedSkus.
     */
    final void mergePurchases() {
        ArrayList<String> mergedSkus = new ArrayList<>();
        if (inappPurchases != null) {
            for (com.android.billingclient.api.g purchase: inappPurchases) {
                mergedSkus.add(purchase.e());
            }
        }
        if (subsPurchases != null) {
            for (com.android.billingclient.api.g purchase: subsPurchases) {
                mergedSkus.add(purchase.e());
            }
        }
        saveOwnedSkus(mergedSkus);
    }

    public BillingManager(final Activity context, PreferenceStore prefs) {
        this.context = context;
        this.prefs = prefs;
        // Masks the application flags with FLAG_DEBUGGABLE; any nonzero result means a debuggable
        // build.
        debuggable = ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        com.android.billingclient.api.b_2.b_3 builder = com.android.billingclient.api.b_2.a(context);
        // Registers this instance, so purchase results come back to the a(int, List) override
        // below.
        builder.a(this);
        this.billingClient = builder.a();
        this.connected = false;
        // Starts an initial connection whose only effect is the connected flag; a nonzero response
        // code leaves it false, so the first whenReady call connects again.
        this.billingClient.a(new com.android.billingclient.api.d_2() {
            @Override
            public void a() {
                BillingManager.this.connected = false;
            }

            @Override
            public void a(int responseCode) {
                if (responseCode == 0) {
                    BillingManager.this.connected = true;
                }
            }
        });
    }

    public void unregisterReceiver() {
        if (this.receiver != null) {
            this.context.unregisterReceiver(receiver);
        }
    }

    /**
     * Does nothing unless responseCode is 0 and the list is non-null; for each purchase it sends
     * an analytics hit and updates the stored list and the subscription flag, then it notifies and
     * resyncs.
     */
    @Override
    public void a(int responseCode, List<com.android.billingclient.api.g> purchases) {
        if (responseCode == 0 && purchases != null) {
            for (com.android.billingclient.api.g purchase:purchases) {
                if (this.analyticsTracker != null) {
                    trackPurchase(true, purchase);
                }

                // Re-read on each pass, so the write for the previous purchase is seen.
                ArrayList<String> purchaseLists = prefs.getPurchasedProducts();

                // Only one premium option is kept; a new one replaces the previous ones
                if (purchase.e().equals("premium_option_1") || purchase.e().equals("premium_option_2") || purchase.e().equals("premium_option_3") || purchase.e().equals("premium_option_4")) {
                    // Example: stored [premium_option_1, x] and a new premium_option_3 gives [x,
                    // premium_option_3]; other ids are appended even if already present.
                    ArrayList<String> toRemove = new ArrayList<>();
                    for (String sku: purchaseLists) {
                        if (sku.equals("premium_option_1") || sku.equals("premium_option_2") || sku.equals("premium_option_4") || sku.equals("premium_option_3")) {
                            toRemove.add(sku);
                        }
                    }
                    purchaseLists.removeAll(toRemove);
                }
                purchaseLists.add(purchase.e());

                // The flag is the negation of f(); every purchase overwrites it, so with several
                // purchases the last one decides.
                if (!purchase.f()) {
                    prefs.setBillingSubscriptionActive(true);
                } else {
                    prefs.setBillingSubscriptionActive(false);
                }

                prefs.setPurchasedProducts(purchaseLists);
            }

            if (this.listener != null) {
                listener.onStateChanged(true, false);
            }

            // Follows up with a full query, whose result replaces the list just written.
            this.queryOwnedPurchases();
        }
    }

    /**
     * Deferred through whenReady, so nothing starts while the billing client cannot connect; the
     * response code is only logged, and an IllegalStateException from the launch is caught and
     * printed.
     */
    public void launchInAppPurchase(final Activity context, final String sku, final String source) {
        whenReady(new ReadyCallback() {
            @Override
            public void onReady() {
                // Stored before launching, because trackPurchase reads purchaseSource when the
                // result arrives.
                BillingManager.this.purchaseSource = source;
                BillingManager.this.purchaseActivity = context;
                BillingManager.this.purchaseSku = sku;
                ArrayList<String> currentSkus = new ArrayList<>();

                if (getPremiumSku() != null) {
                    currentSkus.add(getPremiumSku());
                }

                try {
                    com.android.billingclient.api.e.b_2 builder = com.android.billingclient.api.e.h();
                    builder.a(sku);
                    // The "inapp" type is what separates this from launchSubscription, which
                    // passes "subs".
                    builder.b("inapp");
                    int responseCode = BillingManager.this.billingClient.a(context, builder.a());
                    Log.d("billingmanager", "purchase response code " + responseCode);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                BillingManager.this.pendingSubsSku = null;
            }
        });
    }

    public void setTracker(com.google.android.gms.analytics.Tracker tracker) {
        this.analyticsTracker = tracker;
    }

    public void setStateListener(StateListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is called later from the response handlers, not from this method.
     */
    public void queryPurchases(InventoryListener listener) {
        whenReady(new InventoryQuery(this, listener));
    }

    // Runs the callback once the billing service is connected, retrying the connection up to five times
    public void whenReady(final ReadyCallback callback) {
        // A fresh connection callback per call, holding its own ReadyCallback; only success runs
        // that callback, so a request is dropped if every attempt fails.
        final com.android.billingclient.api.d_2 listener = new com.android.billingclient.api.d_2() {
            @Override
            public void a() {
                BillingManager.this.connected = false;
                Log.d("BILLING", "disconnected");
            }

            @Override
            public void a(int responseCode) {
                if (responseCode == 0) {
                    BillingManager.this.connected = true;
                    retryCount = 0;
                    callback.onReady();
                } else {
                    Log.d("BILLING", "error-code: " + responseCode);
                    // Trace: a retryCount of 0 to 4 schedules another attempt and then counts up,
                    // so at most five retries follow the first try, six attempts in all; at 5 or
                    // more the failure is only logged.
                    if (retryCount < 5) {
                        final com.android.billingclient.api.d_2 retryListener = this;
                        // The retry reuses this same callback object, so a later success still
                        // runs the original callback and resets the count.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BillingManager.this.billingClient.a(retryListener);
                            }
                        }, 500);
                    }
                    retryCount++;
                }
            }
        };
        // Already connected: the callback runs at once on the caller's thread instead of waiting
        // for a connection.
        if (this.connected == true) {
            callback.onReady();
        } else {
            this.billingClient.a(listener);
        }
    }

    /**
     * Reads only the stored list, so the result lags until the next sync or purchase callback.
     */
    public boolean isPurchased(String sku) {
        return prefs.isPurchasedProduct(sku);
    }

    // 2 without any premium (unless debuggable), 0 otherwise
    public int getAdState() {
        if (!hasAnyPremium() && !this.debuggable) {
            return 2;
        }
        return 0;
    }

    /**
     * True exactly when getAdState returns 2.
     */
    public boolean shouldShowAds() {
        return getAdState() != 0;
    }

    public void launchSubscription(final Activity context, final String sku, final String source) {
        whenReady(new ReadyCallback() {
            @Override
            public void onReady() {
                BillingManager.this.purchaseSource = source;
                BillingManager.this.purchaseActivity = context;
                BillingManager.this.purchaseSku = sku;
                ArrayList<String> currentSkus = new ArrayList<>();

                if (getPremiumSku() != null) {
                    currentSkus.add(getPremiumSku());
                }

                try {
                    com.android.billingclient.api.e.b_2 builder = com.android.billingclient.api.e.h();
                    builder.a(sku);
                    builder.b("subs");
                    int responseCode = BillingManager.this.billingClient.a(context, builder.a());
                    Log.d("billingmanager", "purchase response code " + responseCode);
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }

                BillingManager.this.pendingSubsSku = null;
            }
        });
    }

    /**
     * Like the three checks below, true when any premium id is stored or the build is debuggable;
     * all four give the same answer.
     */
    public boolean hasFullAccess() {
        if (!hasAnyPremium() && !this.debuggable) {
            return false;
        }
        return true;
    }

    public boolean hasPremiumAccess() {
        if (!hasAnyPremium() && !this.debuggable) {
            return false;
        }
        return true;
    }

    public boolean hasExtendedAccess() {
        if (!hasAnyPremium() && !this.debuggable) {
            return false;
        }
        return true;
    }

    public boolean hasLifetimeAccess() {
        if (!hasAnyPremium() && !this.debuggable) {
            return false;
        }
        return true;
    }

    /**
     * Checks the option ids from the highest number down, so with premium_option_2 and
     * premium_option_4 both stored it returns premium_option_4; the test flag counts only when no
     * option is stored, and null means none.
     */
    public String getPremiumSku() {
        if (isPurchased("premium_option_4")) {
            return "premium_option_4";
        }
        if (isPurchased("premium_option_3")) {
            return "premium_option_3";
        }
        if (isPurchased("premium_option_2")) {
            return "premium_option_2";
        }
        if (isPurchased("premium_option_1")) {
            return "premium_option_1";
        }
        if (prefs.isPremiumTestActive()) {
            return "premium-test-abo";
        }
        return null;
    }

    /**
     * Returns the stored text only if it is non-null and non-empty, otherwise a fixed euro string.
     */
    public String getShortPrice() {
        if (this.shortPrice != null && this.shortPrice.length() > 0) {
            return this.shortPrice;
        }
        return "0,59 €";
    }

    public String getMediumPrice() {
        if (this.mediumPrice != null && this.mediumPrice.length() > 0) {
            return this.mediumPrice;
        }
        return "1,29 €";
    }

    public String getLongPrice() {
        if (this.longPrice != null && this.longPrice.length() > 0) {
            return this.longPrice;
        }
        return "1,59 €";
    }

    public String getLargePrice() {
        if (this.largePrice != null && this.largePrice.length() > 0) {
            return this.largePrice;
        }
        return "2,59 €";
    }

    /**
     * Fills a new snapshot from the current checks, each of which reads the stored list.
     */
    public PremiumState getPremiumState() {
        PremiumState state = new PremiumState();
        state.setAdState(getAdState());
        state.setFullAccess(hasFullAccess());
        state.setPremiumAccess(hasPremiumAccess());
        state.setExtendedAccess(hasExtendedAccess());
        state.setLifetimeAccess(hasLifetimeAccess());
        state.setPremium(hasAnyPremium());
        state.setShowDonate(shouldShowDonate());
        state.setPremiumOption(hasPremiumOption());
        return state;
    }

    // Donation hint: only for users without premium (or the smallest option) who never donated and started the app more than three times
    public boolean shouldShowDonate() {
        // Holders of premium_option_1 still get the hint; holders of higher options or lifetime
        // ids do not.
        if (!hasAnyPremium() || "premium_option_1".equals(getPremiumSku())) {
            // A getStartupCount above 3 means the hint first appears at a count of 4; any stored
            // donation id or the remove_ads id suppresses it.
            if (!isPurchased("de.zenvebex.billigste_tankstellen_sparfuchs.spende_2.5") && !isPurchased("de.zenvebex.billigste_tankstellen_sparfuchs.spende_1") && !isPurchased("de.zenvebex.billigste_tankstellen_sparfuchs.spende_5") && !isPurchased("de.zenvebex.billigste_tankstellen_sparfuchs.remove_ads") && prefs.getStartupCount() > 3) {
                return true;
            }
        }

        return false;
    }

    /**
     * True for any of the four option ids, regardless of which one getPremiumSku picks.
     */
    public boolean hasPremiumOption() {
        return isPurchased("premium_option_1") || isPurchased("premium_option_2") || isPurchased("premium_option_3") || isPurchased("premium_option_4");
    }

    /**
     * Covers the plain premium id, the four options, the lifetime ids and the test flag from
     * prefs; every access check depends on this.
     */
    public boolean hasAnyPremium() {
        return isPurchased("de.zenvebex.billigste_tankstellen_sparfuchs.premium") || isPurchased("premium_option_1") || isPurchased("premium_lifetime_100") || isPurchased("premium_lifetime_150") || isPurchased("premium_lifetime_200") || isPurchased("premium_lifetime_500") || isPurchased("premium_option_2") || isPurchased("premium_option_3") || isPurchased("premium_option_4") || prefs.isPremiumTestActive();
    }

    /**
     * Options and the test flag are excluded, so this is a subset of hasAnyPremium.
     */
    public boolean hasLifetimePremium() {
        return isPurchased("de.zenvebex.billigste_tankstellen_sparfuchs.premium") || isPurchased("premium_lifetime_100") || isPurchased("premium_lifetime_150") || isPurchased("premium_lifetime_200") || isPurchased("premium_lifetime_500");
    }


    /**
     * First asks for a fresh sync, then 500 ms later relaunches a pending flow with the stored
     * activity and source; an in-app id wins over a subscription id.
     */
    public void resumePendingPurchase() {
        this.queryOwnedPurchases();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pendingInappSku != null) {
                    launchInAppPurchase(purchaseActivity, pendingInappSku, purchaseSource);
                } else if (pendingSubsSku != null) {
                    launchSubscription(purchaseActivity, pendingSubsSku, purchaseSource);
                }
            }
        }, 500);
    }

    /**
     * Asks for both purchase types synchronously once connected; if either result's b() is nonzero
     * the stored list is left untouched, otherwise the ids of both lists replace it.
     */
    public void queryOwnedPurchases() {
        whenReady(new ReadyCallback() {
            @Override
            public void onReady() {
                ArrayList<String> skus = new ArrayList<>();
                com.android.billingclient.api.g.a_2 inappPurchaseResults = BillingManager.this.billingClient.a("inapp");
                com.android.billingclient.api.g.a_2 subscriptionsResults = BillingManager.this.billingClient.a("subs");

                if (inappPurchaseResults.b() != 0) {
                    return;
                }

                if (subscriptionsResults.b() != 0) {
                    return;
                }

                // A null list is treated as empty, so with no purchases the stored list is cleared
                // and a change is reported if it held anything.
                if (inappPurchaseResults.a() != null) {
                    for (com.android.billingclient.api.g purchase: inappPurchaseResults.a()) {
                        skus.add(purchase.e());
                    }
                }

                if (subscriptionsResults.a() != null) {
                    for (com.android.billingclient.api.g purchase: subscriptionsResults.a()) {
                        skus.add(purchase.e());
                    }
                }

                BillingManager.this.saveOwnedSkus(skus);
            }
        });
    }
}
