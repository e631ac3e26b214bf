// Stand-in for Play Services analytics GoogleAnalytics (obfuscated c_2): hands out trackers that
// write their hits to the log.
package com.google.android.gms.analytics;

import android.content.Context;

public class c_2 {

    private static c_2 instance;

    public static synchronized c_2 a(Context context) {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    // newTracker(xml resource); the stand-in does not read the configuration.
    public k a(int configResId) {
        return new k();
    }
}
