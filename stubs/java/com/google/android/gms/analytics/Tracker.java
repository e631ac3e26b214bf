// Stand-in for Play Services analytics Tracker: a sent hit is written to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String screenName;

    /**
     * This is empty in this stub; the real tracker reports uncaught exceptions when this is
     * enabled.
     */
    public void enableExceptionReporting(boolean enabled) {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("analytics-stub", "hit on " + screenName + ": " + hit);
    }
}
