/*
 * Per-train statistics. The fields are private and have no setters, so code outside the class can
 * only fill them reflectively, by their capitalised names.
 */
package com.teldarel.mbta.app.models;

public class TrainStatistics {
    private int CapacityUtilization;
    private String LastTrainDate;
    private double PctUnderFive;
    private double PctUnderTen;
    private String TrainNumber;

    public TrainStatistics() {
        // -1 stays when nothing overwrites it, which sets a missing value apart from a real 0.
        CapacityUtilization = -1;
    }

    public int getCapacityUtilization() {
        return CapacityUtilization;
    }

    public String getLastTrainDate() {
        return LastTrainDate;
    }

    public double getPctUnderFive() {
        return PctUnderFive;
    }

    public double getPctUnderTen() {
        return PctUnderTen;
    }

    public String getTrainNumber() {
        return TrainNumber;
    }
}
