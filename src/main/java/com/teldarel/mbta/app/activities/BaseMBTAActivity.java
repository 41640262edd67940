package com.teldarel.mbta.app.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.teldarel.mbta.app.Events.DBSuccessEvent;
import com.teldarel.mbta.app.Events.RequestUpdateDbEvent;
import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.application.Constants;
import com.teldarel.mbta.app.application.MBTAApplication;
import com.teldarel.mbta.app.application.TripsCoordinator;
import com.teldarel.mbta.app.net.MbtaServiceManager;
import com.teldarel.mbta.app.utils.GtfsUtils;
import com.teldarel.mbta.app.utils.WebUtils;

import java.io.File;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Base of the app's activities: it is registered on the application bus while resumed, and it
 * holds the schedule database check and update.
 */
public class BaseMBTAActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        MBTAApplication.getBus().register(this);
    }

    @Override
    protected void onPause() {
        MBTAApplication.getBus().unregister(this);
        super.onPause();
    }

    public boolean isNetworkConnected() {
        return isNetworkConnected(this);
    }

    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Asks the database server whether a newer schedule database exists (the stored etag goes out
     * as If-None-Match). A 200 answer posts RequestUpdateDbEvent with the response; a 304, an
     * error or no network posts DBSuccessEvent so the current database is used. Retrofit calls back
     * on the main thread, where the bus posts.
     */
    public static void syncDatabaseIfNeeded(Context context) {
        if (!isNetworkConnected(context)) {
            MBTAApplication.getBus().post(new DBSuccessEvent());
            return;
        }
        MbtaServiceManager.getGtfsServiceInstance().getGtfsFile(new Callback<Response>() {
            @Override
            public void success(Response body, Response response) {
                if (response != null && response.getStatus() == 200) {
                    MBTAApplication.getBus().post(new RequestUpdateDbEvent(response));
                } else {
                    MBTAApplication.getBus().post(new DBSuccessEvent());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A 304 Not Modified also arrives here, since Retrofit treats any non-2xx answer as
                // an error.
                Response response = error.getResponse();
                if (response == null || response.getStatus() != 304) {
                    Timber.e(error, "Schedule database check failed");
                }
                MBTAApplication.getBus().post(new DBSuccessEvent());
            }
        });
    }

    /**
     * Downloads, unzips and swaps in the database sent with the response, behind a progress
     * dialog. On success the etag is stored and the saved trips are checked against the new
     * database; on failure the current database stays. Either way DBSuccessEvent follows.
     */
    public void showDialogAndUpdateDB(final Response response) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.pages_updating_schedules));
        dialog.show();

        final Context appContext = getApplicationContext();
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return updateDatabase(appContext, response);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean updated) {
                        Timber.d("Schedule database updated: " + updated);
                        dismissAndGoOn(dialog);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.e(throwable, "Schedule database update failed");
                        dismissAndGoOn(dialog);
                    }
                });
    }

    private void dismissAndGoOn(ProgressDialog dialog) {
        if (dialog.isShowing() && !isFinishing()) {
            dialog.dismiss();
        }
        MBTAApplication.getBus().post(new DBSuccessEvent());
    }

    /**
     * Runs off the main thread. swapDbFiles stores the new "dbName" and reopens the database
     * handler; nothing is changed when the download or the unzip fails. The lines and stops the
     * splash loaded from the former database are loaded again from the new one.
     */
    private static boolean updateDatabase(Context context, Response response) throws Exception {
        File zipFile = GtfsUtils.downloadZipFile(response);
        if (zipFile == null) {
            return false;
        }
        File dbFile = GtfsUtils.unzipGTFS(zipFile.getParent(), zipFile.getName());
        zipFile.delete();
        if (dbFile == null || !dbFile.exists()) {
            return false;
        }
        if (!GtfsUtils.swapDbFiles(dbFile, context)) {
            return false;
        }
        WebUtils.populateMbta(MBTAApplication.getDatabaseHandler());
        String eTag = getETag(response);
        if (eTag != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Constants.ETAG_KEY, eTag).apply();
        }
        TripsCoordinator.getInstance().syncTripsWithGtfs();
        return true;
    }

    private static String getETag(Response response) {
        for (Header header : response.getHeaders()) {
            if ("ETag".equalsIgnoreCase(header.getName())) {
                return header.getValue();
            }
        }
        return null;
    }
}
