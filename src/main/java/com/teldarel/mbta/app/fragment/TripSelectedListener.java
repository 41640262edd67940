package com.teldarel.mbta.app.fragment;

import com.teldarel.mbta.app.models.Trip;

/**
 * Contract for reporting a chosen Trip and reading back the current selection.
 */
public interface TripSelectedListener {

    /**
     * Called when a Trip is selected
     * @param trip that was selected
     */
    void tripSelected(Trip trip);

    /**
     * Get the currently selected Trip
     */
    Trip getSelectedTrip();
}
