// Stand-in for Play Billing Purchase (obfuscated g): e() = sku, a() = order id, f() = auto
// renewing; g.a_2 = PurchasesResult: b() = response code, a() = purchases.
package com.android.billingclient.api;

import java.util.List;

public class g {

    private final String sku;
    final String type;

    g(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String e() {
        return sku;
    }

    public String a() {
        // The order id is built from the sku, so purchases of one sku share it; real order ids are
        // unique.
        return "test-order-" + sku;
    }

    public boolean f() {
        return false;
    }

    public static class a_2 {
        private final int responseCode;
        private final List<g> purchases;

        a_2(int responseCode, List<g> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int b() {
            return responseCode;
        }

        public List<g> a() {
            return purchases;
        }
    }
}
