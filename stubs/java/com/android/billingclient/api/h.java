// Stand-in for Play Billing PurchaseHistoryResponseListener (obfuscated h).
package com.android.billingclient.api;

import java.util.List;

public interface h {

    void a(int responseCode, List<g> purchases);
}
