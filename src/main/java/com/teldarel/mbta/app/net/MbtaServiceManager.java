/*
 * Builds one static RestAdapter for each of the four backends when the class loads. Each adapter
 * uses a shared Gson for snake_case JSON, logs at FULL level through Timber, and may add headers
 * with an interceptor. The getters create each service proxy on first use and cache it in a static
 * field. Calling init() early only forces class loading. The GTFS interceptor reads shared
 * preferences on every request, so MBTAApplication.context must already be set before the first
 * download.
 */
package com.teldarel.mbta.app.net;

import android.preference.PreferenceManager;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.teldarel.mbta.app.BuildConfig;
import com.teldarel.mbta.app.application.Constants;
import com.teldarel.mbta.app.application.MBTAApplication;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

import timber.log.Timber;

public class MbtaServiceManager {

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    private static final String MBTA_BASE_URL = BuildConfig.COMMUTER_SERVER_URL;
    public static final String BANNER_IMAGE_ENDPOINT = BuildConfig.COMMUTER_SERVER_URL;
    public static final String MBTA_REAL_TIME_ENDPOINT = BuildConfig.REAL_TIME_SERVER_URL;
    /**
     * Only the GTFS endpoint appends a path, so /mbta_android.db.zip resolves to
     * GTFS_SERVER_URL/database/v2/mbta_android.db.zip. The banner and push adapters share the
     * commuter server root.
     */
    public static final String GTFS_ENDPOINT = BuildConfig.GTFS_SERVER_URL + "/database/v2";
    public static final String PUSH_NOTIFICATION_ENDPOINT = BuildConfig.COMMUTER_SERVER_URL;

    /**
     * Null until the matching getter first runs. After that, the getter returns the same proxy on
     * every call.
     */
    private static GtfsService gtfsServiceInstance;
    private static MbtaRealTimeService mbtaRealTimeServiceInstance;
    private static BannerImageService bannerImageServiceInstance;
    private static PushNotificationService pushNotificationServiceInstance;


    private static RestAdapter gtfsServiceAdapter = new RestAdapter.Builder()
            .setLogLevel(RestAdapter.LogLevel.FULL)
            .setEndpoint(GTFS_ENDPOINT)
            .setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    // Read on every request, so an etag newly saved under ETAG_KEY applies
                    // to the next download. Writers must use the same key.
                    String eTag = PreferenceManager.getDefaultSharedPreferences(
                            MBTAApplication.context).getString(Constants.ETAG_KEY, "");

                    // If-None-Match lets the server answer 304 Not Modified while the stored etag
                    // still matches, which avoids downloading the zip again. Cache-Control
                    // max-age=0 asks intermediate caches to revalidate instead of serving a stored
                    // copy.
                    request.addHeader("If-None-Match", eTag);
                    request.addHeader("Cache-Control", "max-age=0");

                }
            })
            .setConverter(new GsonConverter(GSON))
            .setLog(new RestAdapter.Log() {
                @Override
                public void log(String msg) {
                    // At FULL level, the headers and bodies of every request and response reach
                    // Timber at debug level.
                    Timber.d(msg);
                }
            })
            .build();

    /**
     * This adapter adds no headers, because each real-time call passes its API key as a query
     * parameter.
     */
    private static RestAdapter mbtaRealTimeServiceAdapter = new RestAdapter.Builder()
            .setLogLevel(RestAdapter.LogLevel.FULL)
            .setEndpoint(MBTA_REAL_TIME_ENDPOINT)
            .setConverter(new GsonConverter(GSON))
            .setLog(new RestAdapter.Log() {
                @Override
                public void log(String msg) {
                    Timber.d(msg);
                }
            })
            .build();

    private static RestAdapter bannerImageAdapter = new RestAdapter.Builder()
            .setLogLevel(RestAdapter.LogLevel.FULL)
            .setEndpoint(BANNER_IMAGE_ENDPOINT)
            .setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    // Sends a vendor media type in Accept. The push adapter sends exactly the same
                    // two headers.
                    request.addHeader("Accept", "application/vnd.commuter-app-server.example");
                    request.addHeader("Content-Type", "application/json");
                }
            })
            .setConverter(new GsonConverter(GSON))
            .setLog(new RestAdapter.Log() {
                @Override
                public void log(String msg) {
                    Timber.d(msg);
                }
            })
            .build();

    private static RestAdapter pushNotificationAdapter = new RestAdapter.Builder()
            .setLogLevel(RestAdapter.LogLevel.FULL)
            .setEndpoint(PUSH_NOTIFICATION_ENDPOINT)
            .setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    request.addHeader("Accept", "application/vnd.commuter-app-server.example");
                    request.addHeader("Content-Type", "application/json");
                }
            })
            .setConverter(new GsonConverter(GSON))
            .setLog(new RestAdapter.Log() {
                @Override
                public void log(String msg) {
                    Timber.d(msg);
                }
            })
            .build();

    public static void init() {
        //empty method so the static initializers in MbtaServiceManager are executed
    }

    /**
     * Creates the proxy from its adapter on the first call and returns that instance afterwards.
     * Creating it sends no request.
     */
    public static GtfsService getGtfsServiceInstance() {
        if (gtfsServiceInstance == null) {
            gtfsServiceInstance = gtfsServiceAdapter.create(GtfsService.class);
        }
        return gtfsServiceInstance;
    }

    public static MbtaRealTimeService getMbtaRealTimeServiceInstance() {
        if (mbtaRealTimeServiceInstance == null) {
            mbtaRealTimeServiceInstance = mbtaRealTimeServiceAdapter.create(MbtaRealTimeService.class);

        }
        return mbtaRealTimeServiceInstance;
    }

    public static BannerImageService getBannerImageServiceInstance() {
        if (bannerImageServiceInstance == null) {
            bannerImageServiceInstance = bannerImageAdapter.create(BannerImageService.class);
        }
        return bannerImageServiceInstance;
    }

    /**
     * Uses the same lazy caching as the other getters, backed by the push adapter.
     */
    public static PushNotificationService getPushNotificationInstance()
    {
        if (pushNotificationServiceInstance == null)
        {
            pushNotificationServiceInstance = pushNotificationAdapter.create(PushNotificationService.class);
        }
        return pushNotificationServiceInstance;
    }


}
