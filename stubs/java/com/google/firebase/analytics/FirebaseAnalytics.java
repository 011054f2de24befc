// Stand-in for the Firebase Analytics SDK, which is not available here. It sends nothing: events
// are written to the log and the last ones are kept in memory only.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayDeque;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final int KEPT_EVENTS = 50;
    private static FirebaseAnalytics instance;

    private final ArrayDeque<String> lastEvents = new ArrayDeque<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        String event = name + " " + params;
        synchronized (lastEvents) {
            if (lastEvents.size() == KEPT_EVENTS) lastEvents.removeFirst();
            lastEvents.addLast(event);
        }
        Log.d(TAG, "logEvent " + event);
    }

    public static class Param {
        public static final String SCREEN_CLASS = "screen_class";
        public static final String SCREEN_NAME = "screen_name";
    }

    public static class Event {
        public static final String SCREEN_VIEW = "screen_view";
    }
}
