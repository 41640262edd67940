/*
 * Part of the stub server (see StubServer): stands in for the service desk (WebUtils.feedbackUrl, lostAndFoundUrl, sendImageUrl): stores the records it receives.
 */
package com.teldarel.mbta.stub;

final class ServiceDeskStub {

    private ServiceDeskStub() {
    }

    static void install(StubServer server) {
    }
}
