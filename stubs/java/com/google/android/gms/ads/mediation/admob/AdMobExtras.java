// Stand-in for Play Services ads AdMobExtras, built from a Bundle that the placeholder AdView does
// not use.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public class AdMobExtras {

    public AdMobExtras(Bundle extras) {
    }
}
