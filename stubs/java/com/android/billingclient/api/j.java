// Stand-in for a Play Billing listener (obfuscated j) that BillingManager implements without any
// method for it; nothing calls it.
package com.android.billingclient.api;

public interface j {
}
