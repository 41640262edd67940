/*
 * Part of the stub server (see StubServer): stands in for the commuter server (BANNER_IMAGE_ENDPOINT, PUSH_NOTIFICATION_ENDPINT): banners and push subscriptions.
 */
package com.teldarel.mbta.stub;

final class CommuterStub {

    private CommuterStub() {
    }

    static void install(StubServer server) {
    }
}
