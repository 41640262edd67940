/*
 * Binds an API predictions response with Gson: the "data" array becomes real-time predictions and
 * the "included" array becomes vehicle records. Both entry types implement Relationship, which
 * exposes the trip and stop ids nested under their relationships. filterOnTrain narrows both lists
 * in place to one train by matching that train number against each entry's trip id. Each entry's
 * toString renders its stop id, stop sequence and status for logging.
 */
package com.teldarel.mbta.app.models;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.teldarel.mbta.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Predictions {
    @SerializedName("data")
    private ArrayList<MbtaRealTimePrediction> predictions;
    @SerializedName("included")
    private ArrayList<VehicleInformation> vehicleInformations;

    public ArrayList<MbtaRealTimePrediction> getPredictions() {
        return predictions;
    }

    public ArrayList<VehicleInformation> getVehicleInformations() {
        return vehicleInformations;
    }

    /**
     * Keeps only the vehicle information and predictions for the given train number.
     */
    public void filterOnTrain(String trainNum) {
        // Both lists must be non-null: calling iterator() on a null list throws a
        // NullPointerException, for example when the response had no "included" array.
        filterOnTrain(vehicleInformations, trainNum);
        filterOnTrain(predictions, trainNum);
    }

    /**
     * Removes entries through Iterator.remove, because removing from the list inside a for-each
     * loop would throw ConcurrentModificationException. The wildcard lets this one method filter
     * both the prediction list and the vehicle list.
     */
    private static void filterOnTrain(@NonNull List<? extends Relationship> entries, String trainNum) {
        Iterator<? extends Relationship> iter = entries.iterator();
        while(iter.hasNext()) {
            Relationship entry = iter.next();
            // Each entry must carry relationships with trip data, or this call throws a
            // NullPointerException.
            if(!entry.relationship().isSameTrain(trainNum)) {
                iter.remove();
            }
        }
    }

    /**
     * Keeps only the "id" of a resource identifier; Gson ignores the other keys.
     */
    class TypeIdData {
        String id;
    }

    /**
     * Mirrors the {"data": {...}} nesting that wraps each trip and stop relationship.
     */
    class TypeIdDataWrapper {
        @SerializedName("data")
        TypeIdData typeIdData;
    }

    interface Relationship {
        Relationships relationship();
    }

    class Relationships {
        TypeIdDataWrapper trip;
        TypeIdDataWrapper stop;

        /**
         * Walks trip, then data, then id; it throws a NullPointerException if any link is missing.
         */
        String getTripId() {
            return trip.typeIdData.id;
        }

        String getStopId() {
            return stop.typeIdData.id;
        }

        /**
         * Matches the train number at the end of the trip id, so "CR-Weekday-Lowell-1401" is
         * train 1401 and not 401.
         */
        boolean isSameTrain(String trainNum) {
            return trainNum.equals(StringUtils.getTrainNumberFromTripId(trip.typeIdData.id));
        }
        /**
         * Compares stop ids only, so two entries for different trips at the same stop match.
         */
        boolean isSameStop(Relationships o){
            return stop.typeIdData.id.equals(o.stop.typeIdData.id);
        }

    }

     /**
      * Gson fills these fields by name from a vehicle's attributes; they have no setters.
      */
     class VehicleInformationAttributes {
        double latitude;
        double longitude;
        int bearing;
        String currentStatus;
        int currentStopSequence;
        int speed;

        int getSpeed() {
            return speed;
        }

        double getLongitude() {
            return longitude;
        }

        double getLatitude() {
            return latitude;
        }

        int getCurrentStopSequence() {
            return currentStopSequence;
        }

        String getCurrentStatus() {
            return currentStatus;
        }

        int getBearing() {
            return bearing;
        }
     }


    /**
     * Vehicle record from the "included" array; the JSON "id" lands in vehicleId.
     */
    class  VehicleInformation implements Relationship {
        @SerializedName("relationships")
        Relationships relationships;
        @SerializedName("id")
        String vehicleId;
        VehicleInformationAttributes attributes;

        String getVehicleId() {
            return vehicleId;
        }

        @Override
        public Relationships relationship() {
            return relationships;
        }

        VehicleInformationAttributes getAttributes() {
            return attributes;
        }

        @Override
        public String toString() {
            // Returns an empty string when either part is missing, so logging a partial record
            // does not throw here.
            if(relationships == null || attributes == null)
                return "";
            return new StringBuilder(relationships.getStopId())
                    .append("[")
                    .append(attributes.currentStopSequence)
                    .append("]: ")
                    .append(attributes.currentStatus)
                    .toString();
        }
    }

    /**
     * Arrival and departure times stay as the raw strings from the response; nothing here parses
     * them.
     */
    public class PredictionAttributes {
        String arrivalTime;
        String departureTime;
        String status;
        String track;
        int stopSequence;

        public String getTrack() {
            return track;
        }

        public String getStatus() {
            return status;
        }

        public String getDepartureTime() {
            return departureTime;
        }

        public String getArrivalTime() {
            return arrivalTime;
        }

        public int getStopSequence() {
            return stopSequence;
        }
    }

    public class MbtaRealTimePrediction implements Relationship {
        Relationships relationships;
        PredictionAttributes attributes;

        @Override
        public Relationships relationship() {
            return relationships;
        }

        public PredictionAttributes getAttributes() {
            return attributes;
        }

        @Override
        public String toString() {
            if(relationships == null || attributes == null)
                return "";
            return new StringBuilder(relationships.getStopId())
                    .append("[")
                    .append(attributes.stopSequence)
                    .append("]: ")
                    .append(attributes.status)
                    .toString();
        }
    }
}
