/*
 * Retrofit interface for the real-time server. Its methods return the converted body directly, so
 * each call is synchronous and must run off the main thread.
 */
package com.teldarel.mbta.app.net;

import com.teldarel.mbta.app.models.Predictions;
import com.teldarel.mbta.app.models.RouteAlerts;

import retrofit.http.GET;
import retrofit.http.Query;

public interface MbtaRealTimeService {

    /**
     * The fixed include=vehicle query stays in the path, and Retrofit appends api_key and route
     * after it.
     */
    @GET("/predictions?include=vehicle")
    Predictions getPredictions(@Query("api_key") String apiKey, @Query("route") String routeList);

    @GET("/predictions")
    Predictions getTrackNumberPrediction(
            @Query("api_key") String apiKey,
            @Query("stop") String newTripDestinationStopId,
            @Query("trip") String newTripDestinationTripId
    );

    @GET("/alerts?include=routes")
    RouteAlerts getRouteAlerts(@Query("api_key") String apiKey, @Query("route") String routeList);
}
