package com.teldarel.mbta.app.models;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.teldarel.mbta.app.application.TripsCoordinator;
import com.teldarel.mbta.app.db.MbtaDataCallback;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * Centralized class that builds and maintains a collection of Trip objects meant to represent the
 * possible alternatives to a base trip. Because Trip objects by themselves know very little about
 * their "sequential context," i.e., their place in terms of other Trips, TripSequence is the logic
 * that is responsible for the maintenance of the context and the logic behind the navigation
 * between the context.
 */

public class TripSequence {

  private Trip rootTrip;
  private List<Trip> sequence;
  /** Syncs waiting on the main thread; the head one runs, and the next starts once its result is read. */
  private final Queue<Runnable> pendingSyncs = new ArrayDeque<>();

  public TripSequence(Trip trip) {
    rootTrip = trip;
  }

  /**
   * The callback receives the trip at the synced index, or null when no trips are kept.
   */
  public void getFocusedTrip(Trip previousTrip, final MbtaDataCallback<Trip> callback) {
    new SyncTripsTask() {
      @Override
      protected void onPostExecute(Integer updatedIndex) {
        super.onPostExecute(updatedIndex);
        // An empty sequence yields null instead of reaching get(), which would throw.
        callback.dataRetrieved(sequence.isEmpty() ? null : sequence.get(updatedIndex));
      }
    }.sync(previousTrip);
  }

  public void getEarlierTrip(Trip previousTrip, final MbtaDataCallback<Trip> callback) {
    new SyncTripsTask() {
      @Override
      protected void onPostExecute(Integer updatedIndex) {
        super.onPostExecute(updatedIndex);
        callback.dataRetrieved(getEarlierTrip(updatedIndex));
      }
    }.sync(previousTrip);
  }

  private Trip getEarlierTrip(int updatedIndex) {
    return isEarlierTripAvailable(updatedIndex) ? sequence.get(updatedIndex - 1) : null;
  }

  public void getLaterTrip(Trip previousTrip, final MbtaDataCallback<Trip> callback) {
    new SyncTripsTask() {
      @Override
      protected void onPostExecute(Integer updatedIndex) {
        super.onPostExecute(updatedIndex);
        callback.dataRetrieved(getLaterTrip(updatedIndex));
      }
    }.sync(previousTrip);
  }

  private Trip getLaterTrip(int updatedIndex) {
    return isLaterTripAvailable(updatedIndex) ? sequence.get(updatedIndex + 1) : null;
  }

  public void isEarlierTripAvailable(Trip previousTrip, final MbtaDataCallback<Boolean> callback) {
    new SyncTripsTask() {
      @Override
      protected void onPostExecute(Integer updatedIndex) {
        super.onPostExecute(updatedIndex);
        callback.dataRetrieved(isEarlierTripAvailable(updatedIndex));
      }
    }.sync(previousTrip);
  }

  private boolean isEarlierTripAvailable(int updatedIndex) {
    return updatedIndex > 0;
  }

  public void isLaterTripAvailable(Trip previousTrip, final MbtaDataCallback<Boolean> callback) {
    new SyncTripsTask() {
      @Override
      protected void onPostExecute(Integer updatedIndex) {
        super.onPostExecute(updatedIndex);
        callback.dataRetrieved(isLaterTripAvailable(updatedIndex));
      }
    }.sync(previousTrip);
  }

  private boolean isLaterTripAvailable(int updatedIndex) {
    // On an empty list size() - 1 is -1, so no later trip is reported.
    return updatedIndex >= 0 && updatedIndex < sequence.size() - 1;
  }

  /**
   * Each added trip is linked back to this sequence and stamped with the day it was fetched for.
   */
  private void addDatedTrips(List<Trip> datedTrips, MbtaCalendar start) {
    for (Trip datedTrip : datedTrips) {
      datedTrip.setTripSequence(this);
      datedTrip.setStartDate(start);
      sequence.add(datedTrip);
    }
  }

  /**
   * Determines whether a trip by the given start date should be added to the sequence. This is
   * based on whether there are already any trips on or beyond that date.
   */
  private boolean isCalendarDateRelevant(MbtaCalendar start) {
    return !containsTrips(start);
  }

  /**
   * Compares the given date against the most distant trip maintained.
   *
   * @param crtDate Date to test against
   * @return Whether any trips on or past the given date are maintained.
   */
  private boolean containsTrips(MbtaCalendar crtDate) {
    boolean containsTrips = false;
    if (!sequence.isEmpty()) {
      Trip lastTrip = sequence.get(sequence.size() - 1);
      // Only the last trip is checked, which relies on the list being kept in date order.
      containsTrips = lastTrip.getStartDate().compareConciseDate(crtDate) >= 0;
    }
    return containsTrips;
  }

  /**
   * Clears out any trips prior to the current date. Since the first trip we can confidently
   * maintain is for the current date, anything on a date prior means that has passed regardless of
   * the time.
   */
  private void clearPastTrips() {
    MbtaCalendar today = new MbtaCalendar();
    int seqSize = sequence.size();
    int firstIndexToKeep = 0;
    // Scanning stops at the first trip that is not past, so trimming assumes the list is
    // chronological.
    while (firstIndexToKeep < seqSize && isTripPast(sequence.get(firstIndexToKeep), today)) {
      firstIndexToKeep++;
    }

    sequence.subList(0, firstIndexToKeep).clear();
  }

  /**
   * A trip is considered past if its start date is prior to the given date, or if it is a
   * present-day trip that has already passed.
   *
   * @param crtTrip Subject
   * @param crtDate Date to test against
   * @return Whether the trip passed is in the past.
   */
  private boolean isTripPast(Trip crtTrip, MbtaCalendar crtDate) {
    MbtaCalendar startDate = crtTrip.getStartDate();
    int dateComparison = startDate.compareConciseDate(crtDate);
    if (dateComparison == 0) {
      // For a trip dated today whose scheduled arrival does not fall within crtDate, real-time
      // data is refreshed before isPresentDayTripPast reads it.
      if (!crtDate.includes(crtTrip.getScheduledArrivalTimeMillis())) {
        crtTrip.updateRealTimeData();
      }
    }

    return dateComparison < 0 || crtTrip.isPresentDayTripPast();
  }

  private int indexOf(Trip target) {
    int seqSize = sequence.size();
    int i = 0;
    while (i < seqSize && !sequence.get(i).preciseEquals(target, true, false, false)) {
      i++;
    }

    // A trip that is not found falls back to index 0, the first kept trip; an empty list also
    // gives 0.
    return i < seqSize ? i : 0;
  }

  public List<Trip> getSequence() {
    return sequence;
  }

  public void setSequence(List<Trip> sequence) {
    this.sequence = sequence;
  }

  /**
   * Rebuilds the sequence on a background thread and returns the trigger trip's index. Each public
   * method reads that index in onPostExecute, on the main thread, before the next sync starts.
   */
  private class SyncTripsTask extends AsyncTask<Trip, Void, Integer> {

    void sync(final Trip trip) {
      pendingSyncs.add(new Runnable() {
        @Override
        public void run() {
          execute(trip);
        }
      });
      if (pendingSyncs.size() == 1) {
        pendingSyncs.peek().run();
      }
    }

    @Override
    protected void onPostExecute(Integer updatedIndex) {
      // Posted, so it runs after the public method has read the list at updatedIndex.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          pendingSyncs.remove();
          if (!pendingSyncs.isEmpty()) {
            pendingSyncs.peek().run();
          }
        }
      });
    }

    @Override
    protected Integer doInBackground(Trip... trips) {
      // Works on a clone so refreshing real-time data and the start date leaves the caller's trip
      // unchanged.
      Trip triggerTrip = trips[0].clone();
      triggerTrip.updateRealTimeData();
      triggerTrip.setStartDate(triggerTrip.getTripInstanceCalendar(0, true));
      // The list is created on the first sync unless setSequence supplied one.
      if (sequence == null) {
        sequence = new ArrayList<>();
      }

      MbtaCalendar reference = rootTrip.getTripInstanceCalendar(0);
      rootTrip.setStartDate(reference);
      // Today's trips are fetched only while the newest kept trip is dated before today, so
      // repeated syncs do not add them twice.
      if (isCalendarDateRelevant(reference)) {
        List<Trip> datedTrips = triggerTrip.getAvailableTrips(false, reference, TripsCoordinator.USE_CALENDAR_DATES);
        addDatedTrips(datedTrips, reference);
      }
      // Pruning must come before indexOf so the returned index matches the trimmed list.
      clearPastTrips();
      int tripIndex = indexOf(triggerTrip);

      // When the trigger trip is last and dated today, the next day must be loaded for a later
      // trip to exist.
      boolean appendNextDay = tripIndex >= sequence.size() - 1 &&
          triggerTrip.getStartDate().compareConciseDate(reference) == 0;

      reference = rootTrip.getTripInstanceCalendar(1);
      // The next day is also loaded once the root trip has passed for today.
      if ((rootTrip.isPresentDayTripPast() || appendNextDay)
          && isCalendarDateRelevant(reference)) {
        List<Trip> datedTrips = triggerTrip.getAvailableTrips(false, reference, TripsCoordinator.USE_CALENDAR_DATES);
        addDatedTrips(datedTrips, reference);
      }

      return indexOf(triggerTrip);
    }
  }
}
