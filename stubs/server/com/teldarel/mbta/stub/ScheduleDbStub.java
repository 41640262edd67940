/*
 * Part of the stub server (see StubServer): stands in for the schedule-database server (GTFS_ENDPOINT): the zipped schedule database with its ETag.
 */
package com.teldarel.mbta.stub;

final class ScheduleDbStub {

    private ScheduleDbStub() {
    }

    static void install(StubServer server) {
    }
}
