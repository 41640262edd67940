/*
 * Part of the stub server (see StubServer): stands in for the departures feed (WebUtils.platformUrl): today's departures as CSV.
 */
package com.teldarel.mbta.stub;

final class DeparturesStub {

    private DeparturesStub() {
    }

    static void install(StubServer server) {
    }
}
