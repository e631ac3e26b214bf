// Stand-in for Play Billing BillingFlowParams (obfuscated e), Builder = e.b_2: a = sku, b = type.
// The stand-in flow buys nothing, so the parameters are not kept.
package com.android.billingclient.api;

public class e {

    // newBuilder
    public static b_2 h() {
        return new b_2();
    }

    public static class b_2 {

        public b_2 a(String sku) {
            return this;
        }

        public b_2 b(String skuType) {
            return this;
        }

        public e a() {
            return new e();
        }
    }
}
