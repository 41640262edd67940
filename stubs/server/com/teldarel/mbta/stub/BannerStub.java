/*
 * Part of the stub server (see StubServer): stands in for the commuter server's banners (BANNER_IMAGE_ENDPOINT): the banner list and its images.
 */
package com.teldarel.mbta.stub;

final class BannerStub {

    private BannerStub() {
    }

    static void install(StubServer server) {
    }
}
