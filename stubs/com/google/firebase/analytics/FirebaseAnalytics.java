// Stand-in for Firebase Analytics (not rebuilt): each event goes to the Android log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Logs "name {key=value, ...}" with the keys sorted. */
    public void logEvent(String name, Bundle params) {
        Map<String, String> values = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                // Only String values show, and any other type logs as null, while the real call
                // also sends numbers.
                values.put(key, params.getString(key));
            }
        }
        Log.i("FirebaseAnalytics", name + " " + values);
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }
}
