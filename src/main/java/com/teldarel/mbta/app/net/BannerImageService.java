/*
 * Retrofit interface with one call that fetches banner images from /banner_images as an RxJava
 * Observable of the wrapped list.
 */
package com.teldarel.mbta.app.net;

import com.teldarel.mbta.app.models.BannerImage;
import com.teldarel.mbta.app.models.BannerImageResponseBody;

import java.util.List;

import retrofit.http.GET;

import rx.Observable;

public interface BannerImageService {

    @GET("/banner_images")
    Observable<BannerImageResponseBody<List<BannerImage>>> getBannerImages();
}
