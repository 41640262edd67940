/*
 * Retrofit interface that downloads the zipped database asynchronously and hands the raw,
 * unconverted Response to the callback.
 */
package com.teldarel.mbta.app.net;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;

public interface GtfsService {

    @GET("/mbta_android.db.zip")
    void getGtfsFile(Callback<Response> downloadResponse);

}
