package de.zenvebex.billigste_tankstellen_sparfuchs.common;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.k;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;

public class AnalyticsApplication extends Application {
	private k tracker;

	/**
	 * Synchronized so that concurrent first callers build only one tracker; every later call
	 * returns the same cached instance.
	 */
	synchronized public k getTracker() {
		if (tracker == null) {
			com.google.android.gms.analytics.c_2 analytics = com.google.android.gms.analytics.c_2.a((Context) this);
			tracker = analytics.a(R.xml.global_tracker);
			tracker.a(true);
			tracker.d(true);
		}
		return tracker;
	}

	public void sendResultCount(String context, int resultCount){
		Log.i("analytics", "result-count in " + context + ": " + resultCount);
		// Each send goes through getTracker, so whichever of these methods runs first creates the
		// tracker.
		k tracker = getTracker();
		com.google.android.gms.analytics.d_2 resultBuilder = new com.google.android.gms.analytics.d_2();
		resultBuilder.a("ResultCount");
		resultBuilder.b(context);
		resultBuilder.a((long) resultCount);
		tracker.a(resultBuilder.a());
	}

	public void sendAction(String action, String context){
		Log.i("analytics", "action in " + context + ": " + action);
		k tracker = getTracker();
		com.google.android.gms.analytics.d_2 resultBuilder = new com.google.android.gms.analytics.d_2();
		resultBuilder.b(context);
		resultBuilder.a(action);
		tracker.a(resultBuilder.a());
	}

	public void sendTiming(String action, String context, long ms){
		// Seconds are used for the log line only, e.g. 2500 ms logs as "2.5 s"; the raw
		// milliseconds are what gets sent.
		Log.i("analytics", "loading time in " + action + "/" + context + ": " + (ms / 1000D) + " s");
		k tracker = getTracker();
		com.google.android.gms.analytics.h timingBuilder = new com.google.android.gms.analytics.h();
		timingBuilder.a(action);
		timingBuilder.b(context);
		timingBuilder.a(ms);
		tracker.a(timingBuilder.a());
	}

	public void sendScreenView(String context, boolean isPremium){
		Log.i("analytics", "Now activie: " + context);
		k tracker = getTracker();
		tracker.f(context);
		com.google.android.gms.analytics.f<com.google.android.gms.analytics.g> screenViewBuilder = new com.google.android.gms.analytics.g();
		// Screen views for non-premium users are sent without the "Premium" value.
		if(isPremium){
			screenViewBuilder.a(1,"Premium");
		}
		tracker.a(screenViewBuilder.a());
	}

}
