// Stand-in for Play Services ads network extras (obfuscated mediation.a0.a_2), built from a Bundle
// that the placeholder AdView does not use.
package com.google.android.gms.ads.mediation;

import android.os.Bundle;

public class a0 {

    public static class a_2 {

        public a_2(Bundle extras) {
        }
    }
}
