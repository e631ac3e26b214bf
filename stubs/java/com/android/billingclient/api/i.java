// Stand-in for Play Billing PurchasesUpdatedListener (obfuscated i).
package com.android.billingclient.api;

import java.util.List;

public interface i {

    void a(int responseCode, List<g> purchases);
}
