/*
 * Application subclass that lazily builds one Google Analytics tracker and offers helpers that log
 * each hit to logcat and then send it as an event, a timing or a screen view. Every helper goes
 * through getTracker, so the tracker is created on first use from the global_tracker XML
 * configuration. In each helper the context argument becomes the hit's category or screen name.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.common;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;

public class AnalyticsApplication extends Application {
	private Tracker tracker;

	/**
	 * Synchronized so that concurrent first calls create only one tracker; later calls return the
	 * cached instance with exception reporting and advertising-id collection already enabled.
	 */
	synchronized public Tracker getTracker() {
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker(R.xml.global_tracker);
			tracker.enableExceptionReporting(true);
			tracker.enableAdvertisingIdCollection(true);
		}
		return tracker;
	}

	public void sendResultCount(String context, int resultCount){
		Log.i("analytics", "result-count in " + context + ": " + resultCount);
		Tracker tracker = getTracker();
		HitBuilders.EventBuilder resultBuilder = new HitBuilders.EventBuilder();
		resultBuilder.setAction("ResultCount");
		resultBuilder.setCategory(context);
		resultBuilder.setValue(resultCount);
		tracker.send(resultBuilder.build());
	}

	public void sendAction(String action, String context){
		Log.i("analytics", "action in " + context + ": " + action);
		Tracker tracker = getTracker();
		HitBuilders.EventBuilder resultBuilder = new HitBuilders.EventBuilder();
		resultBuilder.setCategory(context);
		resultBuilder.setAction(action);
		tracker.send(resultBuilder.build());
	}

	public void sendTiming(String action, String context, long ms){
		// The log shows seconds, e.g. 2500 ms prints 2.5 s, while the hit itself carries the raw
		// milliseconds.
		Log.i("analytics", "loading time in " + action + "/" + context + ": " + (ms / 1000D) + " s");
		Tracker tracker = getTracker();
		HitBuilders.TimingBuilder timingBuilder = new HitBuilders.TimingBuilder();
		timingBuilder.setVariable(action);
		timingBuilder.setCategory(context);
		timingBuilder.setValue(ms);
		tracker.send(timingBuilder.build());
	}

	public void sendScreenView(String context, boolean isPremium){
		Log.i("analytics", "Now activie: " + context);
		Tracker tracker = getTracker();
		// The screen name is set on the tracker itself, so it also stays attached to hits sent
		// after this screen view.
		tracker.setScreenName(context);
		HitBuilders.HitBuilder<HitBuilders.ScreenViewBuilder> screenViewBuilder = new HitBuilders.ScreenViewBuilder();
		// Custom dimension 1 is set only for premium users; other screen views carry no value for
		// it.
		if(isPremium){
			screenViewBuilder.setCustomDimension(1,"Premium");
		}
		tracker.send(screenViewBuilder.build());
	}

}
