/*
 * Sets up process-wide services when the application starts and exposes them through static
 * accessors. onCreate stores the application as a static context, creates an event bus, reads a
 * first-run flag from private preferences and builds the database handler. It then configures
 * crash reporting, push notifications, default fonts and a Firebase sign-in. The static fields
 * stay null until onCreate has run, so callers such as TripsCoordinator's constructor must run
 * after it. The analytics tracker is created lazily on first request.
 */
package com.teldarel.mbta.app.application;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.support.v7.app.AppCompatDelegate;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;
import com.teldarel.mbta.app.BuildConfig;
import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.db.DatabaseHandler;
import com.teldarel.mbta.app.net.MbtaServiceManager;
import com.squareup.otto.Bus;
import com.urbanairship.UAirship;

import io.fabric.sdk.android.Fabric;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Master application class for extending all sorts of useful things while keeping them easily accessible.
 */
public class MBTAApplication extends Application  {

    //constants
    public static final String PREFS_NAME = "mbta_prefs";
    public static final String FIRST_TIME_PREF = "my_first_time";


    //----basics----
    @SuppressLint("StaticFieldLeak")
    public static Context context;

    private static boolean runningAppForFirstTime;

    private static Bus bus;

    @SuppressLint("StaticFieldLeak")
    private static DatabaseHandler databaseHandler;

    Tracker globalTracker;

    @Override
    public void onCreate () {
        super.onCreate ();

        // Set before updateDatabaseHandler, which builds its handler from this static field.
        context = this;
        bus = new Bus();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled (true);

        MbtaServiceManager.init ();

        SharedPreferences settings = getSharedPreferences (PREFS_NAME,MODE_PRIVATE);
        // Defaults to true when the preference has never been stored.
        runningAppForFirstTime = settings.getBoolean (FIRST_TIME_PREF,true);

        updateDatabaseHandler ();

        //setup crashlytics
        setupCrashlytics ();

        //setup Urban Airship
        UAirship.shared ().getPushManager ().setUserNotificationsEnabled (true);

        //setup calligraphy
        CalligraphyConfig.initDefault (new CalligraphyConfig.Builder()
                .setDefaultFontPath("")
                .setFontAttrId(R.attr.fontPath)
                .build());

        //sign in to Firebase with the shared app account
        FirebaseAuth.getInstance ().signInWithEmailAndPassword (BuildConfig.FIREBASE_APP_EMAIL,BuildConfig.FIREBASE_APP_PASSWORD);
    }

    private void setupCrashlytics () {
        Crashlytics.Builder b = new Crashlytics.Builder ();
        // disabled(false) keeps crash reporting active in every build.
        CrashlyticsCore core = new CrashlyticsCore.Builder().disabled (false).build ();
        b.core (core);
        Crashlytics crashlyticsKit = b.build ();

        Fabric.with (this,crashlyticsKit);
    }

    //----analytics----
    synchronized public Tracker getTracker () {
        // The synchronized check ensures only one tracker is created, on the first call, with
        // verbose analytics logging.
        if (globalTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance (this);
            analytics.getLogger ().setLogLevel (Logger.LogLevel.VERBOSE);
            globalTracker = analytics.newTracker (R.xml.global_tracker);
        }
        return globalTracker;
    }

    public static Bus getBus () {
        return bus;
    }

    //----database----
    public static DatabaseHandler getDatabaseHandler () {
        return databaseHandler;
    }

    /**
     * Each call replaces the shared handler, so code holding an earlier reference keeps the old
     * one; TripsCoordinator fetches it for each query. An SQLException from opening is only
     * printed, and the new handler stays in place.
     */
    synchronized public static void updateDatabaseHandler () {
        databaseHandler = new DatabaseHandler (context);
        databaseHandler.createDataBase ();

        try {
            databaseHandler.openDataBase ();
        }
        catch (SQLException sqle) {
            sqle.printStackTrace ();
        }
    }

    /**
     * Returns the value read at startup, so later preference changes are not seen here.
     */
    public static boolean isRunningAppForFirstTime () {
        return runningAppForFirstTime;
    }
}
