// Stand-in for Play Services analytics Tracker (obfuscated k): a sent hit is written to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class k {

    private String screenName;

    // enableExceptionReporting
    public void a(boolean enabled) {
    }

    // enableAutoActivityTracking
    public void d(boolean enabled) {
    }

    // setScreenName
    public void f(String screenName) {
        this.screenName = screenName;
    }

    // send
    public void a(Map<String, String> hit) {
        Log.i("analytics-stub", "hit on " + screenName + ": " + hit);
    }
}
