/*
 * Hands out one Google Analytics tracker per TrackerName. The first request for a name creates it
 * from the activity's GoogleAnalytics instance and the tracking id in the app's resources, and
 * every later call returns that same object.
 */
package lorlavo.vending.advert;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import lorlavo.vending.R;

/**
 * Gives the Google Analytics tracker of each kind, made once and kept.
 */
public class Analytics {

    public enum TrackerName {
        APP_TRACKER
    }

    private Activity act;
    /**
     * Filled lazily by getTracker and never emptied.
     */
    private HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    public Analytics(Activity act) {
        this.act = act;
    }

    public Tracker getTracker(TrackerName name) {
        if (!trackers.containsKey(name)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(act);
            trackers.put(name, analytics.newTracker(act.getResources().getString(R.string.analytics_tracking_id)));
        }
        return trackers.get(name);
    }
}
