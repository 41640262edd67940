/*
 * Part of the stub server (see StubServer): stands in for the commuter server's push subscriptions (PUSH_NOTIFICATION_ENDPINT).
 */
package com.teldarel.mbta.stub;

final class CommuterStub {

    private CommuterStub() {
    }

    static void install(StubServer server) {
    }
}
