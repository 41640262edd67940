/*
 * Shows a splash layout while a background task loads trips, alarm properties and MBTA stop data.
 * On start, debug and qa builds first show an alert, and its Ok button starts the load; other
 * builds start it at once. A static task reference stops a second load from starting while one is
 * running. onPostExecute calls syncDatabaseIfNeeded and then clears that reference. goToNextScreen
 * picks the next screen when a DBSuccessEvent is delivered through Otto: the safety screen on a
 * first run, otherwise the page manager.
 */
package com.teldarel.mbta.app.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.teldarel.mbta.app.BuildConfig;
import com.teldarel.mbta.app.Events.DBSuccessEvent;
import com.teldarel.mbta.app.Events.RequestUpdateDbEvent;
import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.application.MBTAApplication;
import com.teldarel.mbta.app.application.TripsCoordinator;
import com.teldarel.mbta.app.db.DatabaseHandler;
import com.teldarel.mbta.app.models.MBTA;
import com.teldarel.mbta.app.models.Trip;
import com.teldarel.mbta.app.utils.WebUtils;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SplashScreenActivity extends BaseMBTAActivity {

    // Splash screen timer
    private static int SPLASH_TIME_OUT = 3000;
    @SuppressLint("StaticFieldLeak")
    private static PopulateMbtaTask populateMbtaTask;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, or
        // it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // For example, a build type of "release" falls through to the else branch and starts
        // loading with no dialog.
        if (BuildConfig.BUILD_TYPE.equals("debug")) {
            showAlert(R.string.debug_build_alert_message);
        } else if (BuildConfig.BUILD_TYPE.equals("qa")) {
            showAlert(R.string.qa_build_alert_message);
        } else {
            populateMbta(this);
        }
    }

    private void showAlert(int messageStringResource) {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.alert_title))
                .setMessage(getResources().getString(messageStringResource))
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On debug and qa builds, loading waits until Ok is tapped, so nothing
                        // loads while the alert stays open.
                        populateMbta(SplashScreenActivity.this);
                        dialog.dismiss();
                    }
                }).show();
    }

    private static void populateMbta(Context context) {
        // The field is static, so the check holds across activity instances. A repeated onStart,
        // for example after returning to this screen, does not start another task while one is
        // running. Only onPostExecute resets the field.
        if (populateMbtaTask == null) {
            populateMbtaTask = new PopulateMbtaTask(context);
            populateMbtaTask.execute();
        }
    }

    @Subscribe
    @SuppressLint("CommitPrefEdits")
    public void goToNextScreen(DBSuccessEvent event) {
        // commit writes the first-time preference synchronously before navigating. This means the
        // safety screen appears only on the first launch that reaches this point.
        if (MBTAApplication.isRunningAppForFirstTime()) {
            SharedPreferences settings = getSharedPreferences(MBTAApplication.PREFS_NAME, MODE_PRIVATE);
            settings.edit().putBoolean(MBTAApplication.FIRST_TIME_PREF, false).commit();
            Intent i = new Intent(SplashScreenActivity.this, SafetyScreenActivity.class);

            // Starting Safety activity
            startActivity(i);
            // finish removes the splash from the back stack, so Back from the next screen does not
            // return here.
            finish();
        } else {
            Intent i = new Intent(SplashScreenActivity.this, PageManagerActivity.class);
            final List<Trip> trips = TripsCoordinator.getInstance().getTrips();

            if (trips.size() > 0) {
                i.putExtra(PageManagerActivity.EXTRA_TAB_INDEX, PageManagerActivity.TAB_MY_TRIPS);
            } else {
                i.putExtra(PageManagerActivity.EXTRA_TAB_INDEX, PageManagerActivity.TAB_MY_RIDE);
            }

            // Starting page manager activity
            startActivity(i);
            finish();
        }
    }

    @Subscribe
    public void onUpdateDbRequest(RequestUpdateDbEvent event) {
        showDialogAndUpdateDB(event.getResponse());
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        finish();
        dialogInterface.dismiss();
    }

    /**
     * Keeps the stop names from the handicap_accesible array in a set built in the constructor on
     * the calling thread. The set keeps the array's order and drops duplicate names.
     */
    private static class PopulateMbtaTask extends AsyncTask<Void, Void, Boolean> {
        private final Context appContext;
        private final Set<String> handicappedStops;

        PopulateMbtaTask(Context context) {
            // Only the application context is stored, so the task holds no reference to the
            // activity that created it.
            appContext = context.getApplicationContext();
            String[] stopNames = context.getResources().getStringArray(R.array.handicap_accesible);
            handicappedStops = new LinkedHashSet<>(Arrays.asList(stopNames));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean res;

            // Trip files load first and unconditionally. A failure while loading alarm properties
            // is printed and ignored, so stop data still loads afterwards.
            TripsCoordinator.getInstance().loadTripFiles();

            try {
                WebUtils.loadAlarmProperties(appContext);
            } catch (Exception e) {
                e.printStackTrace();
            }

            res = false;
            final DatabaseHandler db = MBTAApplication.getDatabaseHandler();
            // res becomes true as soon as populateMbta returns. An exception from populateMbta is
            // printed and leaves res false.
            try {
                MBTA mbta = WebUtils.populateMbta(db);
                res = true;
                mbta.setHandicapStopSet(handicappedStops);
            } catch (Exception e) {
                e.printStackTrace();
                return res;
            }

            return res;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread once loading ends, whatever the result. Clearing the static
            // reference afterwards lets a later onStart begin a fresh load.
            syncDatabaseIfNeeded(appContext);
            populateMbtaTask = null;
        }
    }
}
