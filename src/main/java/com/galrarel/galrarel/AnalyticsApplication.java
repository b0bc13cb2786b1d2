package com.galrarel.galrarel;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application (named in the manifest). It holds the one Google Analytics tracker that
 * Config.setGAScreenName and Config.setGAEvent send their hits through.
 */
public class AnalyticsApplication extends Application {

    // Placeholder property id; the real one belongs to the school's Analytics account.
    private static final String TRACKING_ID = "UA-00000000-0";

    private Tracker mTracker;

    /**
     * Returns the tracker, made on first use.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
