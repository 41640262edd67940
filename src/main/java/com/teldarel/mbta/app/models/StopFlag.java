/*
 * Vehicle status values, each paired with the exact string that appears in the raw status data.
 */
package com.teldarel.mbta.app.models;

public enum StopFlag {
    STOPPED_AT("STOPPED_AT"),
    IN_TRANSIT_TO("IN_TRANSIT_TO"),
    INCOMING_AT("INCOMING_AT");

    private String flag;

    StopFlag(String flag) {
        this.flag = flag;
    }

    /**
     * Exact, case-sensitive match that returns null for an unknown string. A null argument throws
     * a NullPointerException, which is why RealTimeTrainData checks for null first.
     */
    public static StopFlag getStopFlag(String flag) {
        StopFlag[] values = values();
        int length = values.length;
        StopFlag retType;
        for(int i = 0; i < length; i++) {
            retType = values[i];
            if(flag.equals(retType.getFlag())) {
                return retType;
            }
        }

        return null;
    }

    public String getFlag() {
        return flag;
    }
}
