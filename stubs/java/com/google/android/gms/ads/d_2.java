// Stand-in for Play Services ads AdRequest (obfuscated d_2) and its Builder (d_2.a_2); the
// placeholder AdView loads nothing, so the request carries nothing.
package com.google.android.gms.ads;

public class d_2 {

    public static class a_2 {

        // addTestDevice
        public a_2 b(String deviceId) {
            return this;
        }

        // addNetworkExtras
        public a_2 a(com.google.android.gms.ads.mediation.a0.a_2 extras) {
            return this;
        }

        // build
        public d_2 a() {
            return new d_2();
        }
    }
}
