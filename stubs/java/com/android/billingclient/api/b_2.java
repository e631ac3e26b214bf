// Stand-in for Play Billing 1.x BillingClient (obfuscated b_2), Builder = b_2.b_3. Answers unpaid:
// the connection is set up at once (code 0 = OK), a purchase flow ends cancelled (1) without a
// purchase, and queries return only purchases a test gave with givePurchaseForTest.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class b_2 {

    /**
     * The list is static, so purchases given in one test stay for later ones and for every client
     * until resetPurchasesForTest runs.
     */
    private static final List<g> testPurchases = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private i purchasesListener;

    // newBuilder
    public static b_3 a(Context context) {
        return new b_3();
    }

    public static class b_3 {
        private i listener;

        // setListener
        public b_3 a(i listener) {
            this.listener = listener;
            return this;
        }

        // build
        public b_2 a() {
            b_2 client = new b_2();
            client.purchasesListener = listener;
            return client;
        }
    }

    // startConnection
    public void a(final d_2 listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The disconnect callback a() is never called in this stub, while the real client
                // reports a lost connection.
                listener.a(0);
            }
        });
    }

    // launchBillingFlow: the flow starts (0) and the user leaves it without buying (1)
    public int a(Activity activity, e params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesListener != null) {
                    purchasesListener.a(1, null);
                }
            }
        });
        return 0;
    }

    // queryPurchases
    public g.a_2 a(String skuType) {
        return new g.a_2(0, purchases(skuType));
    }

    // queryPurchaseHistoryAsync
    public void a(final String skuType, final h listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(0, purchases(skuType));
            }
        });
    }

    private static List<g> purchases(String skuType) {
        List<g> result = new ArrayList<>();
        synchronized (testPurchases) {
            for (g purchase : testPurchases) {
                if (purchase.type.equals(skuType)) {
                    result.add(purchase);
                }
            }
        }
        return result;
    }

    // For tests only: from now on every query reports an in-app purchase of sku.
    public static void givePurchaseForTest(String sku) {
        synchronized (testPurchases) {
            testPurchases.add(new g(sku, "inapp"));
        }
    }

    // For tests only: forget the purchases given.
    public static void resetPurchasesForTest() {
        synchronized (testPurchases) {
            testPurchases.clear();
        }
    }
}
