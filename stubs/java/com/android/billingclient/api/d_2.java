// Stand-in for Play Billing BillingClientStateListener (obfuscated d_2): a() = disconnected,
// a(int) = setup finished with a response code.
package com.android.billingclient.api;

public interface d_2 {

    void a();

    void a(int responseCode);
}
