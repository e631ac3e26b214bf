// Stand-in for Play Services analytics GoogleAnalytics: hands out trackers that write their hits
// to the log.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    /**
     * The context goes unused in this stub.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    // The stand-in does not read the configuration.
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
