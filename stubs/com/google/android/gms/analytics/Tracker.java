// Stand-in for Google Analytics' tracker: send logs each hit (tag "GoogleAnalytics") with the tracking
// id, the app name and version and the current screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final String trackingId;
    private String appName;
    private String appVersion;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Does nothing here, while the real tracker installs a handler that reports uncaught
     * exceptions.
     */
    public void enableExceptionReporting(boolean enabled) {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void send(Map<String, String> hit) {
        Log.i("GoogleAnalytics", trackingId + " " + appName + " " + appVersion + " screen=" + screenName + " " + new TreeMap<>(hit));
    }
}
