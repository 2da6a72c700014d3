/*
 * Application subclass that sets up app-wide services when the process starts: the setup library,
 * Firebase Analytics and the category database, whose helper is handed to the DatabaseManager
 * singleton that activities then read through getInstance(). It also creates analytics trackers on
 * first request and caches one per TrackerType.
 */
package com.zalberen.emojimaker;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalberen.emojimaker.database.CategoryDatabaseHelper;
import com.zalberen.emojimaker.database.DatabaseManager;

import java.util.HashMap;

import setup.core.AppSetup;

public class Controller extends Application {
    private static CategoryDatabaseHelper dataHelper;
    private static Context appContext;

    public enum TrackerType {
        APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER
    }

    HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

    /**
     * Synchronized so two callers cannot create duplicate trackers for one type. APP_TRACKER uses
     * a property id string, while GLOBAL_TRACKER and ECOMMERCE_TRACKER each get their own tracker
     * from the global_tracker XML configuration.
     */
    public synchronized Tracker getTracker(TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker = null;
            if (trackerId == TrackerType.APP_TRACKER)
                tracker = analytics.newTracker("UA-XXXXXXXXX-X");
            else
                tracker = analytics.newTracker(R.xml.global_tracker);

            trackers.put(trackerId, tracker);
        }
        return trackers.get(trackerId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppSetup.initialize(this);
        FirebaseAnalytics.getInstance(this);
        appContext = getApplicationContext();
        dataHelper = new CategoryDatabaseHelper(appContext);
        // Must run before any activity calls DatabaseManager.getInstance().
        DatabaseManager.initializeInstance(dataHelper);

    }
}
