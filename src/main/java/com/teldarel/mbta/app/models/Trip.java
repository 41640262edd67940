package com.teldarel.mbta.app.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.teldarel.mbta.app.application.MBTAApplication;
import com.teldarel.mbta.app.application.TripsCoordinator;
import com.teldarel.mbta.app.db.MbtaDataCallback;
import com.teldarel.mbta.app.net.MbtaServiceManager;
import com.teldarel.mbta.app.utils.DateUtils;
import com.teldarel.mbta.app.utils.JsonUtils;
import com.teldarel.mbta.app.utils.StringUtils;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import retrofit.RetrofitError;

import timber.log.Timber;

/**
 * The Trip represents a subset of the operation of an MBTA Train.
 *
 */
public class Trip implements Serializable {
	private static final String PRECISE_ID_DELIMITER = "/";
	private static final String TRANSIENT_TRIP_ID_POSTFIX = "trans";

	private String tripId;
	boolean timeIsDepartsBy = true; //to determine if the stop time represents a departure time or an arrival time.
	private String trainId;
	private String serviceId;
	private Stop departsFrom;
	private Stop arrivesAt;
	private CRLine line;
	private MbtaDayType day;
	private boolean isSelected;
	private List<Stop> allStops;
	private List<RealTimeTrainData> realTimeData = new ArrayList<>();
	private List<RealTimeTrainData> allOtherRealTimeTrainData = new ArrayList<>();
	private RealTimeTrainData currentRealTimeTrainData;
	private boolean isRealTimeDataUnreachable;
	private Trip returnTrip;
	private TripSequence tripSequence;
	private long startDateMillis;
	private long endDateMillis;
	private List<ServiceException> serviceExceptions;
	private ServiceException outOfDateException;
	private ServiceException transienceException;
	private int rider = -1;
	private String mFileName; //The name of the serialization file for this trip
	private double onTimePerformance;
    /**
     * A subordinate trip never pushes changes to its return trip and never consults it. Only the
     * primary trip of a pair propagates its sequence, transience and return-trip link, and only it
     * asks the partner about exceptions and deletion.
     */
    private boolean subordinate;
	public double getOnTimePerformance() {
		return onTimePerformance;
	}

	public void setOnTimePerformance(double onTimePerformance) {
		this.onTimePerformance = onTimePerformance;
	}

	public int getRider() {
		return rider;
	}

	public void setRider(int i){
		rider = i;
	}

	public Trip() {
	}

	public List<Stop> getAllStops() {
		return allStops;
	}

	private Stop findStop(Stop stopToFind) {
		if (allStops != null) {
			for (Stop currentStop : allStops) {
				if (stopToFind.equals(currentStop)) {
					return currentStop;
				}
			}
		}

		return null;
	}

	public void setAllStops(List<Stop> allStops) {
		this.allStops = allStops;
	}

	public void setTrainId(int trainId) {
		// Values are zero-padded to three digits: 7 becomes "007", while 1234 stays "1234".
		setTrainId(String.format(Locale.US, "%03d", trainId));
	}

	public void setTrainId(String trainId) {
		this.trainId = trainId;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getTrainId() {
		return trainId;
	}

	public void setTimeIsDepartsBy(boolean timeIsDepartsBy) {
		this.timeIsDepartsBy = timeIsDepartsBy;
	}

	public boolean getTimeIsDepartsBy() {
		return this.timeIsDepartsBy;
	}

	public Stop getDepartsFrom() {

		return departsFrom;
	}

	public void setDepartsFrom(Stop departsFrom) {
		this.departsFrom = departsFrom;
	}

	public Stop getArrivesAt() {
		return arrivesAt;
	}

	public void setArrivesAt(Stop arrivesAt) {
		this.arrivesAt = arrivesAt;
	}

	public MbtaDayType getDay() {
		return day;
	}

	public void setDay(MbtaDayType day) {
		this.day = day;
	}

	public CRLine getLine() {
		return line;
	}

	public void setLine(CRLine line) {
		this.line = line;
	}

	public String getTripId() {
		return tripId;
	}

	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public synchronized boolean hasRealTimeData() {
		return realTimeData != null && !realTimeData.isEmpty();
	}

	public synchronized void setRealTimeData(List<RealTimeTrainData> realTimeData) {
		this.realTimeData = realTimeData;
	}

	public boolean isRealTimeDataUnreachable() {
		return isRealTimeDataUnreachable;
	}

	private void setIsRealTimeDataUnreachable(boolean isRealTimeDataUnreachable) {
		this.isRealTimeDataUnreachable = isRealTimeDataUnreachable;
	}

	/**
	 * Set the return trip for this trip.  Unless this trip is subordinate,
	 * this will also set this trip as the return trip for the given trip.
	 * 
	 * @param returnTrip - the return trip to set;
	 */
	public void setReturnTrip(Trip returnTrip) {
		this.returnTrip = returnTrip;
		// The back-link calls into the given trip, so that trip must be subordinate. If neither
		// trip of a pair is subordinate, the two calls bounce between them without end. Passing
		// null clears only this side.
		if (!subordinate && returnTrip != null) {
			returnTrip.setReturnTrip(this);
		}
	}

	public Trip getReturnTrip() {
		return returnTrip;
	}

	public StopTime getDepartureStopTime() {
		return departsFrom == null ? null : departsFrom.getDepartureTime();
	}

	public StopTime getArrivalStopTime() {
		return arrivesAt == null ? null : arrivesAt.getArrivalTime();
	}

	/**
	 * Get the real time estimated departure time if it's available.
	 * <br/>This is based on the "Departs from" stop for this trip.
	 * <br/>Defaults to the scheduled departure time if the real
	 * time data is unavailable or expired.
	 * 
	 * @return real time estimated departure time if it's available.
	 * Defaults to the scheduled departure time if the real
	 * time data is unavailable or expired.
	 */
	public long getRealTimeDepartureTimeMillis() {
		return getRealTimeDepartureTimeMillis(true);
	}

	public long getRealTimeDepartureTimeMillis(boolean returnHistoricDate) {
		return getRealTimeDepartureTimeMillis(departsFrom, returnHistoricDate);
	}

	public long getRealTimeDepartureTimeMillis(Stop stop, boolean returnHistoricDate) {
		long departureTimeMillis = -1;
		RealTimeTrainData data = getRealTimeData(stop);
		if (data != null && !data.isTrainInStatus(StopFlag.STOPPED_AT)) {
			//Retrieved the cached estimated departure date from the data endpoint.
			departureTimeMillis = data.getEstimatedDepartureMillis();
		} else {
			//Estimate the departure based on the scheduled time and the computed lateness (early trains are not moved forward)
			departureTimeMillis = getScheduledDepartureTimeMillis(stop, Math.max(0, getRealTimeLatenessMillis()), returnHistoricDate);
		}

		return departureTimeMillis;
	}

	/**
	 * Get the real time estimated arrival time if it's available.
	 * <br/>This is based on the "Arrives at" stop for this trip.
	 * <br/>Defaults to the scheduled arrival time if the real
	 * time data is unavailable or expired.
	 * 
	 * @return real time estimated arrival time if it's available.
	 * Defaults to the scheduled arrival date if the trip data is
	 * unavailable or expired.
	 */
	public long getRealTimeArrivalTimeMillis() {
		return getRealTimeArrivalTimeMillis(arrivesAt, true);
	}

	/**
	 * Get the real time estimated arrival time relative to the given stop if it's available.
	 * <br/>Defaults to the scheduled arrival time if the real
	 * time data is unavailable or expired.
	 * 
	 * @return real time estimated arrival time relative to the given stop if it's available.
	 * Defaults to the scheduled arrival date if the trip data is
	 * unavailable or expired.
	 */
	public long getRealTimeArrivalTimeMillis(Stop stop, boolean returnHistoricDate) {
		long arrivalTimeMillis = -1;

		RealTimeTrainData data = getRealTimeData(stop);

		if (data != null && !data.isTrainInStatus(StopFlag.STOPPED_AT)) {
			arrivalTimeMillis = data.getEstimatedArrivalMillis();
		} else {
			// Unlike departure, negative lateness is applied here, so an early train shows an
			// earlier arrival.
			arrivalTimeMillis = getScheduledArrivalTimeMillis(stop, getRealTimeLatenessMillis(), returnHistoricDate);
		}
		return arrivalTimeMillis;
	}

	/**
	 * Get the time in millis of the scheduled departure time at the "Departs from" stop.
	 * 
	 * @return time in millis of the scheduled departure time at the "Departs from" stop.
	 * Returns -1 if no scheduled time is found.
	 */
	public long getScheduledDepartureTimeMillis() {
		return getScheduledDepartureTimeMillis(0, true);
	}

	/**
	 * Get the time in millis of the scheduled departure time at the "Departs from" stop.
	 * @param plusMillis - offset in millis applied to the scheduled time.
	 * 
	 * @return time in millis of the scheduled departure time at the "Departs from" stop.
	 * Returns -1 if no scheduled time is found.
	 */
	public long getScheduledDepartureTimeMillis(int plusMillis, boolean returnHistoricDate) {
		return getScheduledDepartureTimeMillis(departsFrom, plusMillis, returnHistoricDate);
	}

	/**
	 * Get the time in millis of the scheduled arrival time at the "Arrives at" stop.
	 * 
	 * @return time in millis of the scheduled arrival time at the "Arrives at" stop.
	 * Returns -1 if no scheduled time is found.
	 */
	public long getScheduledArrivalTimeMillis() {
		return getScheduledArrivalTimeMillis(0);
	}

	/**
	 * Get the time in millis of the scheduled arrival time at the "Arrives at" stop.
	 * @param plusMillis - offset in millis applied to the scheduled time.
	 * 
	 * @return time in millis of the scheduled arrival time at the "Arrives at" stop.
	 * Returns -1 if no scheduled time is found.
	 */
	public long getScheduledArrivalTimeMillis(int plusMillis) {
		return getScheduledArrivalTimeMillis(arrivesAt, plusMillis, true);
	}

	/**
	 * Get the time in millis of the scheduled departure time at the given stop.
	 * 
	 * @return time in millis of the scheduled departure time at the given stop.
	 * Returns -1 if the stop is not part of this trip.
	 */
	public long getScheduledDepartureTimeMillis(Stop stop) {
		return getScheduledDepartureTimeMillis(stop, 0, true);
	}

	/**
	 * Get the time in millis of the scheduled departure time at the given stop.
	 * @param plusMillis - offset in millis applied to the scheduled time.
	 * 
	 * @return time in millis of the scheduled departure time at the given stop.
	 * Returns -1 if the stop is not part of this trip.
	 */
	public long getScheduledDepartureTimeMillis(Stop stop, int plusMillis, boolean returnHistoricDate) {
		// allStops must be set. A stop not found by equals gives -1 instead of a time.
		return allStops.contains(stop)
				? DateUtils.getUpcomingStopTimeMillis(getStartDate(), stop.getDepartureTime(), day, plusMillis, returnHistoricDate)
						: -1;
	}

	/**
	 * Get the time in millis of the scheduled arrival time at the given stop.
	 * 
	 * @return time in millis of the scheduled arrival time at the given stop.
	 * Returns -1 if the stop is not part of this trip.
	 */
	public long getScheduledArrivalTimeMillis(Stop stop) {
		return getScheduledArrivalTimeMillis(stop, 0, true);
	}

	/**
	 * Get the time in millis of the scheduled arrival time at the given stop.
	 * @param plusMillis - offset in millis applied to the scheduled time.
	 * 
	 * @return time in millis of the scheduled arrival time at the given stop.
	 * Returns -1 if the stop is not part of this trip.
	 */
	public long getScheduledArrivalTimeMillis(Stop stop, int plusMillis, boolean returnHistoricDate) {
		return allStops.contains(stop)
				? DateUtils.getUpcomingStopTimeMillis(getStartDate(), stop.getArrivalTime(), day, plusMillis, returnHistoricDate)
						: -1;
	}

	public List<Trip> getAvailableTrips(boolean reverseDirection) {
		return getAvailableTrips(reverseDirection, getTripInstanceCalendar(0),
				isTransient() ? TripsCoordinator.USE_CALENDAR_DATES : TripsCoordinator.USE_CALENDAR);
	}

	public List<Trip> getAvailableTrips(boolean reverseDirection, GregorianCalendar calendarDate, int calendarOption) {
		String departsFromId = reverseDirection
				? arrivesAt.getStopId()
						: departsFrom.getStopId();

		String arrivesAtId = reverseDirection
				? departsFrom.getStopId()
						: arrivesAt.getStopId();

		return TripsCoordinator.getAvailableTrips(departsFromId, arrivesAtId, day, calendarDate, calendarOption);
	}

	public List<Trip> getSubstituteTripSelection() {
		List<Trip> availableTrips = null;

		//There is a service exception in effect for this trip.
		//Retrieve trips available on the date of the exception.
		ServiceException exceptionService = getActiveServiceException();
		if (exceptionService != null) {
			int calendarOption;
			// PERMANENT exceptions use USE_CALENDAR and all others USE_CALENDAR_DATES, the same value
			// a transient trip passes in getAvailableTrips(boolean).
			switch (exceptionService.getExceptionInterval()) {
			case PERMANENT:
				calendarOption = TripsCoordinator.USE_CALENDAR;
				break;
			default:
				calendarOption = TripsCoordinator.USE_CALENDAR_DATES;
				break;
			}

			availableTrips = getAvailableTrips(false, exceptionService.getExceptionDate(), calendarOption);
		}

		return availableTrips;
	}

	/**
	 * Returns the instance calendar of this trip.
	 * <br/>(offset = 0) corresponds to the current instance.
	 * <br/>(offset = 1) corresponds to the next instance.
	 * <br/>(offset = -1) corresponds to the previous instance.
	 * @param offset of the instance from the current one (0 is current, 1 is next and -1 is previous)
	 * 
	 * @return the instance calendar of this trip, offset from the current instance specified.
	 */
	public MbtaCalendar getTripInstanceCalendar(int offset) {
		return getTripInstanceCalendar(offset, false);
	}

	/**
	 * Returns the instance calendar of this trip.
	 * @param offset of the instance from the current one (0 is current, 1 is next and -1 is previous)
	 * @param isPastInstanceOffsetted - Offset the returned date to the next instance if it is already past.
	 * @return The instance calendar of this trip, offset from the current instance specified.
	 */
	public MbtaCalendar getTripInstanceCalendar(int offset, boolean isPastInstanceOffsetted) {
		return getTripInstanceCalendar(getStartDate(), offset, isPastInstanceOffsetted);
	}

	public MbtaCalendar getTripInstanceCalendar(MbtaCalendar baseCalendar, int offset, boolean isPastInstanceOffsetted) {
		// When today's instance has already departed and the train is not en route, the next
		// instance is used instead.
		offset += isPastInstanceOffsetted && isPresentDayTripPast() ? 1 : 0;
		return DateUtils.getDayTypeInstanceCalendar(baseCalendar, day, offset);
	}

	public void setFileName(String fileName) {
		mFileName = fileName;
	}
	
	public String getFileName() {
		// The name is built from hex pieces of random ints until it reaches at least 12
		// characters. Each piece is 1 to 8 characters, so the name is 12 to 19 characters long,
		// and 16 with two full pieces. It is cached, so clones share the same file.
		if(mFileName == null) {
			Random rnd = new Random();
			StringBuffer sb = new StringBuffer();
			while(sb.length() < 12)
				sb.append(Integer.toHexString(rnd.nextInt()));

			mFileName = sb.toString();
		}
		return mFileName;
	}
	public void copyFileName(Trip other) {
		mFileName = other.getFileName();
	}

    public boolean isSubordinate() {
        return subordinate;
    }

    public void setSubordinate(boolean subordinate) {
        this.subordinate = subordinate;
    }

	/**
	 * Update the trip real time data from the predictions of the trip's line.
	 * 
	 * @return True if the operation succeeded, false otherwise.
	 */
	public boolean updateRealTimeData() {
		boolean hasUpdatedRealTime = true;
		// Nothing is fetched before the start date's onset. In that case the method reports
		// success and leaves the unreachable flag unchanged.
		if (getStartDate().isOnsetPast()) {
			isRealTimeDataUnreachable = false;

			try {
				Predictions predictions = MbtaServiceManager.getMbtaRealTimeServiceInstance().getPredictions(
						"YOUR_MBTA_API_KEY",
						line.getRouteId());

				// This must run before filterOnTrain, because it splits every vehicle on the line
				// into the tracked train and all others. After filtering, only the tracked train's
				// entries remain.
				setAllRealTimeTrainData(predictions);
				predictions.filterOnTrain(trainId);
				List<RealTimeTrainData> nextPredictedRealTimeTrainData = getSortedRealTimeTrainDataFromFilteredPredictions(predictions);

				// The list is cleared and refilled while holding this object's lock. Readers that
				// synchronize on the trip then never see it half-filled.
				synchronized (this) {
					//Update the trip's real-time data in a thread safe way
					realTimeData.clear();
					realTimeData.addAll(nextPredictedRealTimeTrainData);
				}
			} catch (RetrofitError rfError) {
				Timber.e(rfError.getCause(), "Error getting real-time data.");
				// Only HTTP and network failures mark the data as unreachable. Conversion and
				// unexpected failures still return false but leave the flag cleared.
				switch (rfError.getKind()) {
				case HTTP:
				case NETWORK:
					isRealTimeDataUnreachable = true;
					break;

				case CONVERSION:
				case UNEXPECTED:
				default:
					break;
				}
				hasUpdatedRealTime = false;
			} catch (Exception ex) {
				Timber.e(ex, "Error getting real-time data.");
				hasUpdatedRealTime = false;
			}
		}

		return hasUpdatedRealTime;
	}

	/**
	 * Get the real-time data for the current train relative to the given
	 * destination.
	 * 
	 * @param destination - Destination of the next stop.
	 * 
	 * @return The real-time data for the current train relative to the given
	 * destination.  Returns null if no destination is found.
	 */
	public synchronized RealTimeTrainData getRealTimeData(Stop destination) {
		RealTimeTrainData data = null;

		for (Iterator<RealTimeTrainData> iterator = realTimeData.iterator(); iterator.hasNext();) {
			RealTimeTrainData tempData = iterator.next();
			if (tempData.getDestination().equals(destination)) {
				data = tempData;
				break;
			}
		}
		return data;
	}

	public synchronized RealTimeTrainData getNextStopRealTimeData() {
		RealTimeTrainData data = null;
		int numberOfItems = realTimeData.size();
		for (int i = 0; i < numberOfItems; i++) {
			RealTimeTrainData tempData = realTimeData.get(i);
			// The first entry in transit to or incoming at a stop wins. For a train stopped at a
			// station, the following entry is used instead. A stopped entry that is last in the
			// list is passed over, which can leave null.
			if (tempData.isTrainInStatus(StopFlag.IN_TRANSIT_TO) ||
					tempData.isTrainInStatus(StopFlag.INCOMING_AT)) {
				data = tempData;
				break;
			} else if (i + 1 < numberOfItems &&
					tempData.isTrainInStatus(StopFlag.STOPPED_AT)) {
				//The train is stopped at this station; use the data of the next station.
				data = realTimeData.get(i + 1);
				break;
			}
		}
		return data;
	}

	/**
	 * Split the vehicles of the given predictions into the real-time data of the
	 * tracked train and the real-time data of all other trains on this line.
	 */
	private void setAllRealTimeTrainData(Predictions predictions) {
		allOtherRealTimeTrainData.clear();
		currentRealTimeTrainData = null;
		ArrayList<Predictions.VehicleInformation> jVehicles = predictions.getVehicleInformations();
		// iterate through each trip, processing them based on the trip being tracked
		if (jVehicles != null) {

			for (final Predictions.VehicleInformation jVehicle : jVehicles) {
				Predictions.Relationships jRel = jVehicle.relationship();

				// The tracked train keeps its own id. Other vehicles are numbered from their trip
				// id.
				if (jRel.isSameTrain(trainId)) {
					currentRealTimeTrainData = createRealTimeTrainData(jVehicle.getAttributes(), trainId);
				} else {
					RealTimeTrainData realTimeTrainData = createRealTimeTrainData(jVehicle.getAttributes(), StringUtils.getTrainNumberFromTripId(jRel.getTripId()));
					allOtherRealTimeTrainData.add(realTimeTrainData);
				}
			}
		}
	}

	private RealTimeTrainData createRealTimeTrainData(Predictions.VehicleInformationAttributes jAtt, String tripNum) {
		RealTimeTrainData realTimeTrainData = new RealTimeTrainData();
		realTimeTrainData.setTrainNum(tripNum);
		realTimeTrainData.setLatitude(jAtt.getLatitude());
		realTimeTrainData.setLongitude(jAtt.getLongitude());
		realTimeTrainData.setHeading(jAtt.getBearing());
		realTimeTrainData.setLateness("0");
		return realTimeTrainData;
	}

	public RealTimeTrainData getCurrentRealTimeTrainData() {
		return currentRealTimeTrainData;
	}

	public List<RealTimeTrainData> getAllOtherRealTimeTrainData() {
		return allOtherRealTimeTrainData;
	}

	/**
	 * Returns the lateness in millis.
	 * <br/>This is based on the lateness relative to the next upcoming stop.
	 * <br/>Defaults to 0 if no real time data is available.
	 * 
	 * @return the lateness in millis.  This is based on the lateness relative
	 * to the next upcoming stop.  Defaults to 0 if no real time data is available.
	 */
	public int getRealTimeLatenessMillis() {
		RealTimeTrainData data = getNextStopRealTimeData();
		// With no usable next-stop entry, lateness is 0, so estimates fall back to the plain
		// schedule.
		return data == null ? 0 : data.getLatenessMillis();
	}

	public void getEarlierTrip(MbtaDataCallback<Trip> callback) {
		tripSequence.getEarlierTrip(this, callback);
	}

	public void getLaterTrip(MbtaDataCallback<Trip> callback) {
		tripSequence.getLaterTrip(this, callback);
	}

	public void isEarlierTripAvailable(MbtaDataCallback<Boolean> callback) {
		tripSequence.isEarlierTripAvailable(this, callback);
	}

	public void isLaterTripAvailable(MbtaDataCallback<Boolean> callback) {
		tripSequence.isLaterTripAvailable(this, callback);
	}

	public TripSequence getTripSequence() {
		return tripSequence;
	}

	public void setTripSequence(TripSequence tripSequence) {
		this.tripSequence = tripSequence;

		if (!subordinate && returnTrip != null) {
			returnTrip.setTripSequence(tripSequence);
		}
	}

	public void setStartDate(MbtaCalendar startDate) {
		startDateMillis = startDate.getTimeInMillis();
	}

	/**
	 * A transient trip's start and end are both the exception date, so its stored millis are
	 * ignored.
	 */
	public MbtaCalendar getStartDate() {
		return isTransient()
				? transienceException.getExceptionDate()
						: MbtaCalendar.getCalendarInstance(startDateMillis);
	}

	public void setEndDate(MbtaCalendar endDate) {
		// The end date is snapped back to the last instance of this trip's day type, so day must
		// be set before this call.
		endDateMillis = DateUtils.getEarlierDayTypeInstanceCalendar(endDate, day).getTimeInMillis();
		updateOutOfDateException();
	}

	public void updateOutOfDateException() {
		//Find the next occurrence of the day type after the end date
		MbtaCalendar outOfDateCalendar = getTripInstanceCalendar(getEndDate(), 1, false);
		outOfDateException = new ServiceException(serviceId, outOfDateCalendar, ServiceExceptionType.REMOVAL,
				ServiceExceptionInterval.PERMANENT);
	}

	public MbtaCalendar getEndDate() {
		return isTransient()
				? transienceException.getExceptionDate()
						: MbtaCalendar.getCalendarInstance(endDateMillis);
	}

	public long getStartDateMillis() {
		return startDateMillis;
	}

	public void setStartDateMillis(long startDateMillis) {
		this.startDateMillis = startDateMillis;
	}

	public long getEndDateMillis() {
		return endDateMillis;
	}

	public void setEndDateMillis(long endDateMillis) {
		this.endDateMillis = endDateMillis;
	}

	public List<ServiceException> getServiceExceptions() {
		return serviceExceptions;
	}

	public void setServiceExceptions(List<ServiceException> serviceExceptions) {
		this.serviceExceptions = serviceExceptions;
	}

	public ServiceException getOutOfDateException() {
		return outOfDateException;
	}

	public void setOutOfDateException(ServiceException outOfDateException) {
		this.outOfDateException = outOfDateException;
	}

	public ServiceException getTransienceException() {
		return transienceException;
	}

	public void setTransienceException(ServiceException transienceException) {
		this.transienceException = transienceException;
		if (!subordinate && returnTrip != null) {
			returnTrip.setTransienceException(transienceException);
		}
	}

	/**
	 * @return True if the current instance of this trip occurs today,
	 * its departure time is past and the train is not en route, false otherwise.
	 */
	public boolean isPresentDayTripPast() {
		//Indicates that the current trip instance occurs today:
		boolean isTripDate = getTripInstanceCalendar(0).compareConciseDate(new MbtaCalendar()) == 0;
		return isTripDate && isPresentDayDepartureTimePast() && !isEnRoute();
	}

	/**
	 * @return true if the train is underway between its origin and destination, false otherwise.
	 */
	public boolean isEnRoute() {
		return getRealTimeArrivalTimeMillis() < getRealTimeDepartureTimeMillis();
	}

	/**
	 * Returns true if the departure time of this trip is in the past, false otherwise.
	 * @return True if the departure time of this trip is in the past, false otherwise.
	 */
	public boolean isPresentDayDepartureTimePast() {
		// The current instance is used, so the check reflects today's departure.
		return System.currentTimeMillis() > getRealTimeDepartureTimeMillis(false);
	}

	public String getPreciseId() {
		return getPreciseId(true, true, true);
	}

	public String getPreciseId(boolean includeStartDate, boolean includeTransientId, boolean includeReturnTrip) {
		String tripId = getTripId();
		// A trip without an id gets "", so two such trips compare equal.
		if (tripId == null) {
			tripId = "";
		} else {
			StringBuilder preciseId = new StringBuilder(tripId);
			// The format is
			// tripId/departureSec/arrivalSec[/startMillis][/trans][/returnPreciseId], for example
			// "T1/36000/39600/1500000000000/trans". The departure and arrival stops must be set
			// whenever tripId is non-null.
			preciseId.append(PRECISE_ID_DELIMITER).append(getDepartureStopTime().getTimeInSec());
			preciseId.append(PRECISE_ID_DELIMITER).append(getArrivalStopTime().getTimeInSec());
			if (includeStartDate) {
				preciseId.append(PRECISE_ID_DELIMITER).append(getStartDateMillis());
			}
			if (includeTransientId && isTransient()) {
				preciseId.append(PRECISE_ID_DELIMITER).append(TRANSIENT_TRIP_ID_POSTFIX);
			}
			if (includeReturnTrip && returnTrip != null) {
				// The return trip's id is built without its own return trip, so it nests only one
				// level deep.
				preciseId.append(PRECISE_ID_DELIMITER).append(returnTrip.getPreciseId(includeStartDate, includeTransientId, false));
			}
			tripId = preciseId.toString();
		}

		return tripId;
	}

	/**
	 * Compare two trips. Two distinct trips may have the same
	 * properties and it is often required that we single out trips
	 * with a key that includes the departure/arrival times.
	 * 
	 * @param trip to compare against
	 * @param considerIncludeStartDate - specify whether to consider the start date in the precise id.
	 * @param considerTransientId - specify whether to consider the transient id in the precise id.
	 * @param considerReturnTrip - specify whether to consider the return trip id in the precise id.
	 * 
	 * @return true if the trips share the same route id, arrival and departure time, and more depending on the specified params, false otherwise.
	 */
	public boolean preciseEquals(Trip trip, boolean considerIncludeStartDate, boolean considerTransientId, boolean considerReturnTrip) {
		return getPreciseId(considerIncludeStartDate, considerTransientId, considerReturnTrip)
				.equals(trip.getPreciseId(considerIncludeStartDate, considerTransientId, considerReturnTrip));
	}

	/**
	 * Compare the selection equality of two trips.
	 * @param trip to compare against
	 * 
	 * @return true if the trips share a same route and the same day type, false otherwise.
	 */
	public boolean selectionEquals(Trip trip) {
		// Transient trips compare by holiday name, because getDayTypeText returns it in place of
		// the day type.
		return  trip.getDepartsFrom().equals(departsFrom) &&
				trip.getArrivesAt().equals(arrivesAt) &&
				trip.getDayTypeText().equals(getDayTypeText());
	}

	/**
	 * Return the active service exception of this trip.
	 * The active service exception corresponds to the one occurring on the day the trip is to occur,
	 * null if it is not.
	 * Return null if the trip is transient (transient trips don't have service exceptions).
	 * @return The active service exception of this trip, the one occurring the day the trip is to occur,
	 * null if it is not.
	 */
	public ServiceException getActiveServiceException() {
		ServiceException serviceException = null;

		//Transient trips don't have active service exceptions
		if (!isTransient()) {
			// The instance is computed with past-instance shifting, so an exception on today's
			// already-departed run is not reported.
			MbtaCalendar presentDayTripCalendar = getTripInstanceCalendar(0, true);
			serviceException = getServiceException(presentDayTripCalendar);
			if (serviceException == null) {
				//there is no active service exception, let's check the return trip if it exists:
				if (returnTrip != null && !subordinate) {
					serviceException = returnTrip.getActiveServiceException();
				}
			}
		}

		return serviceException;
	}

	public ServiceException getServiceException(MbtaCalendar instanceCalendar) {
		ServiceException serviceException = null;

		//Try to fetch a service exception occurring on the instance date.
		if (instanceCalendar.compareConciseDate(getEndDate()) <= 0) {
			for (ServiceException currentServiceException : serviceExceptions) {
				if (currentServiceException.getExceptionType() == ServiceExceptionType.REMOVAL &&
						currentServiceException.getExceptionDate().compareConciseDate(instanceCalendar) == 0) {
					serviceException = currentServiceException;
					break;
				}
			}
		} else {
			serviceException = outOfDateException;
		}

		return serviceException;
	}

	public void setActiveServiceExceptionAcknowledged(boolean isAcknowledged) {
		ServiceException activeServiceException = getActiveServiceException();
		if (activeServiceException != null) {
			//Snap a picture of the service exception available in order to recover it later to update the return trip
			MbtaCalendar activeServiceExceptionCalendar = activeServiceException.getExceptionDate();

			//Fetch the same service exception from this trip (and its return trip) first
			ServiceException persistedServiceException = getServiceException(activeServiceExceptionCalendar);
			if (persistedServiceException != null) {
				persistedServiceException.setAcknowledged(isAcknowledged);
			}
			if (returnTrip != null) {
				persistedServiceException = returnTrip.getServiceException(activeServiceExceptionCalendar);
				if (persistedServiceException != null) {
					persistedServiceException.setAcknowledged(isAcknowledged);
				}
			}

			//Now persist the trip
			try {
				// Persisting happens only after both sides are updated. If the file is missing,
				// the acknowledgment stays in memory only.
				TripsCoordinator.getInstance().updateTrip(this);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public String getDayTypeText() {
		return isTransient()
				? transienceException.getHolidayName() :
					getDay().getUiName(MBTAApplication.context);
	}

	/**
	 * Checks whether the current object can be safely removed from the trips list.
	 * <br/>A trip can be set for deletion
	 * <br/>- If it has expired
	 * <br/>- If it is a holiday trip and has come and passed
	 * <br/>The deletion condition is met if this trip or its return trip are expired (or are to be removed).
	 * @return true if the trip is ready to be deleted, false otherwise.
	 */
	public boolean isToBeDeleted() {
		boolean isToBeDeleted = false;

		MbtaCalendar currentCalendar = new MbtaCalendar();
		MbtaCalendar tripEndCalendar = getEndDate();
		// A holiday trip expires once its exception date is before today.
		boolean isHolidayExpired = isTransient() && tripEndCalendar.compareConciseDate(currentCalendar) < 0;
		if (isHolidayExpired) {
			isToBeDeleted = true;
		} else {
			ServiceException activeServiceException = getActiveServiceException();
			// Only a permanent active exception that has itself expired marks the trip for
			// deletion.
			if (activeServiceException != null &&
					ServiceExceptionInterval.PERMANENT == activeServiceException.getExceptionInterval() &&
					activeServiceException.isExpired()) {
				isToBeDeleted =  true;
			} else {
				//Check whether the return trip of this trip is expired (or is to be removed).
				if (!subordinate && returnTrip != null && returnTrip.isToBeDeleted()) {
					isToBeDeleted = true;
				}
			}
		}

		return isToBeDeleted;
	}

	/**
	 * Flag indicating whether the trip is transient.
	 * A transient trip is a trip that is related to
	 * an holiday (that happens on a specific date).
	 * <br/>Note: The end date of this trip corresponds the date of the service exception.
	 * @return True if the trip is transient, false otherwise.
	 */
	public boolean isTransient() {
		return transienceException != null;
	}

	@Override
	public int hashCode() {
		// The cast keeps only the low 32 bits of the summed millis.
		return (int) (getScheduledDepartureTimeMillis() + getScheduledArrivalTimeMillis());
	}

	@Override
	public boolean equals(Object o) {
		boolean equals = false;

		if (o instanceof Trip) {
			Trip trip = (Trip) o;
			equals = getPreciseId().equals(trip.getPreciseId());
		}

		return equals;
	}

	@Override
	public String toString() {
		String s ;
		try {
			if(this.timeIsDepartsBy)
				s = DateUtils.STOP_TIME_DATE_FORMAT.format(getScheduledDepartureTimeMillis());
			else
				s = DateUtils.STOP_TIME_DATE_FORMAT.format(getScheduledArrivalTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
			s = "error";
		}
		return s;
	}

	@Override
	public Trip clone() {
		Trip clone = new Trip();
		Stop newDepartStop = new Stop();
		newDepartStop.setLongitude(this.getDepartsFrom().getLongitude());
		newDepartStop.setLatitude(this.getDepartsFrom().getLatitude());
		newDepartStop.setStopOrder(this.getDepartsFrom().getStopOrder());
		newDepartStop.setIsHandicapAcc(this.getDepartsFrom().getIsHandicapAcc());
		newDepartStop.setStopId(this.getDepartsFrom().getStopId());
		newDepartStop.setStopName(this.getDepartsFrom().getStopName());
		newDepartStop.setArrivalTime(this.getDepartsFrom().getArrivalTime());
		newDepartStop.setDepartureTime(this.getDepartsFrom().getDepartureTime());
		clone.setDepartsFrom(newDepartStop);

		Stop arrivesAt = new Stop();
		arrivesAt.setLongitude(this.getArrivesAt().getLongitude());
		arrivesAt.setLatitude(this.getArrivesAt().getLatitude());
		arrivesAt.setStopOrder(this.getArrivesAt().getStopOrder());
		arrivesAt.setIsHandicapAcc(this.getArrivesAt().getIsHandicapAcc());
		arrivesAt.setStopId(this.getArrivesAt().getStopId());
		arrivesAt.setStopName(this.getArrivesAt().getStopName());
		arrivesAt.setArrivalTime(this.getArrivesAt().getArrivalTime());
		arrivesAt.setDepartureTime(this.getArrivesAt().getDepartureTime());
		clone.setArrivesAt(arrivesAt);

		clone.setSelected(this.isSelected);

		// The stop list, service exception list, sequence and exceptions are shared with the
		// original, because the setters only assign references. Acknowledging an exception on the
		// clone therefore also changes the original. Only the two end stops and the real-time list
		// are new objects.
		clone.setAllStops(this.getAllStops());
		clone.setDay(this.getDay());
		clone.setLine(this.getLine());
		clone.setTimeIsDepartsBy(this.getTimeIsDepartsBy());
		clone.setTrainId(this.getTrainId());
		clone.setTripId(this.tripId);
		clone.setFileName(this.getFileName());
		clone.setServiceId(this.serviceId);

		ArrayList<RealTimeTrainData> copyRealTimeData = new ArrayList<>();
		copyRealTimeData.addAll(this.realTimeData);
		clone.setRealTimeData(copyRealTimeData);

		clone.setIsRealTimeDataUnreachable(this.isRealTimeDataUnreachable);

		// The return trip is not attached yet, so the sequence is not propagated here. The same
		// applies to the transience exception below.
		clone.setTripSequence(this.tripSequence);

		clone.setStartDateMillis(this.startDateMillis);
		clone.setEndDateMillis(this.endDateMillis);
		clone.setServiceExceptions(this.serviceExceptions);

		clone.setOutOfDateException(this.outOfDateException);
		clone.setTransienceException(this.transienceException);
		clone.setSubordinate(this.subordinate);

		// Only a primary trip clones its partner; the partner's clone is subordinate and does not
		// recurse. setSubordinate runs first so that the clone's own flag decides whether the
		// back-link is set.
		if (this.returnTrip != null && !this.subordinate) {
			clone.setReturnTrip(this.getReturnTrip().clone());
		}

		return clone;
	}

    public static class DepartureStopTimeComparator implements Comparator<Trip> {

        private boolean useOriginatingStop;

        public DepartureStopTimeComparator() {
            this(false);
        }

        public DepartureStopTimeComparator(boolean useOriginatingStop) {
            this.useOriginatingStop = useOriginatingStop;
        }

        @Override
        public int compare(Trip t1, Trip t2) {
            StopTime t1StopTime = useOriginatingStop
                    ? t1.getAllStops().get(0).getDepartureTime()
                    : t1.getDepartureStopTime();
            StopTime t2StopTime = useOriginatingStop
                    ? t2.getAllStops().get(0).getDepartureTime()
                    : t2.getDepartureStopTime();
            // Trips are ordered by stop time in seconds. With useOriginatingStop, the first entry
            // of allStops is used instead of the departure stop, so that list must be non-empty.
            return Integer.valueOf(t1StopTime.getTimeInSec()).compareTo(t2StopTime.getTimeInSec());
        }
    }

	public static String serializeTrip(Trip trip) {
		String serializedTrip = null;
		if (trip != null) {
			Trip clonedTrip = trip.clone();
			//We don't need to store the trip sequence data
			clonedTrip.setTripSequence(null);
			//The return trip relationship doesn't need to be persisted.
			Trip returnTrip = clonedTrip.getReturnTrip();
			if (returnTrip != null) {
				// This breaks the trip-to-return-trip cycle before JSON conversion. The cloned
				// return trip is subordinate, so only its own field is cleared.
				returnTrip.setReturnTrip(null);
			}
			serializedTrip = JsonUtils.toSerializable(clonedTrip);
		}

		return serializedTrip;
	}

	/**
	 * Deserialized the given trip and connect its return trip.
	 * <br/>The trip sequence needs to be initialized.
	 * 
	 * @param serializedTrip to deserialize.
	 * 
	 * @return the deserialized trip with a connected return trip, null if the serialized trip is empty.
	 */
	public static Trip deserializeTrip(String serializedTrip) {
		Trip trip = null;
		if (!TextUtils.isEmpty(serializedTrip)) {
			trip = JsonUtils.fromSerializable(serializedTrip, Trip.class);
			//Now connect its return trip
			if (trip != null) {
				Trip returnTrip = trip.getReturnTrip();
				if (returnTrip != null) {
					// This restores the back-link that serializeTrip removed. The trip sequence
					// stays null until the caller sets it.
					returnTrip.setReturnTrip(trip);
				}
			}
		}

		return trip;
	}

	private List<RealTimeTrainData> getSortedRealTimeTrainDataFromFilteredPredictions(Predictions predictions) {
		ArrayList<Predictions.VehicleInformation> upcomingVehicleStops =predictions.getVehicleInformations();
		ArrayList<Predictions.MbtaRealTimePrediction> predictionStops = predictions.getPredictions();

		List<RealTimeTrainData> nextRealTimeTrainData = new ArrayList<RealTimeTrainData>();
		if (upcomingVehicleStops != null && predictionStops != null) {
			// iterate through each trip, processing them based on the trip being tracked
			for (Predictions.VehicleInformation upcomingVehicleStop : upcomingVehicleStops) {
				Predictions.Relationships vehicleRel = upcomingVehicleStop.relationship();
				Predictions.VehicleInformationAttributes jAttributes = upcomingVehicleStop.getAttributes();
				final double longitude = jAttributes.getLongitude();
				final double latitude = jAttributes.getLatitude();
				final String vehicleID = upcomingVehicleStop.getVehicleId();
				final String curStatus = jAttributes.getCurrentStatus();
				final int heading = jAttributes.getBearing();

				boolean stopInfoFound = false;
				// Every prediction with a usable time produces an entry. The flag only records
				// whether any of them refers to the vehicle's current stop.
				for (Predictions.MbtaRealTimePrediction predictionStop : predictionStops) {
					if (vehicleRel.isSameStop(predictionStop.relationship())) {
						stopInfoFound = true;
					}
					final RealTimeTrainData trainData = buildNextRealTimeTrainData(
							vehicleRel,
							longitude,
							latitude,
							vehicleID,
							curStatus,
							heading,
							predictionStop);
					if (trainData != null) {
						nextRealTimeTrainData.add(trainData);
					}
				}

				// No prediction covers the stop the vehicle is at, so a schedule-based entry with
				// zero lateness stands in for it.
				if (!stopInfoFound) {
					RealTimeTrainData trainData = buildEstimatedRealTimeTrainData(upcomingVehicleStop);
					nextRealTimeTrainData.add(trainData);
				}
			}

			//Now sort the real-time train data based on their stop sequence
			Collections.sort(nextRealTimeTrainData, RealTimeTrainData.StopSequenceComparator.INSTANCE);

		}
		return nextRealTimeTrainData;
	}

	@Nullable
	private RealTimeTrainData buildNextRealTimeTrainData(Predictions.Relationships vehicleRel, double longitude, double latitude, String vehicleID, String curStatus, int heading, Predictions.MbtaRealTimePrediction predictionStop) {
		Predictions.Relationships relationships = predictionStop.relationship();
		Predictions.PredictionAttributes jPredAtt = predictionStop.getAttributes();

		final String stopId = relationships.getStopId();
		Stop stop = new Stop(stopId);
		final String ArrivalTimeSt = jPredAtt.getArrivalTime();
		final String DepartureTimeSt = jPredAtt.getDepartureTime();
		int departureTime;
		int arrivalTime;
		// If only one of the two times is present, it is used for both. If neither is present,
		// null is returned and the caller skips this prediction.
		if (DepartureTimeSt != null && DepartureTimeSt.length() > 0) {
			departureTime = Integer.parseInt(DateUtils.convertIsoOffsetDateTimeToEpochTime(DepartureTimeSt));
			if (ArrivalTimeSt != null && ArrivalTimeSt.length() > 0) {
				arrivalTime = Integer.parseInt(DateUtils.convertIsoOffsetDateTimeToEpochTime(ArrivalTimeSt));
			} else {
				arrivalTime = departureTime;
			}
		} else if (ArrivalTimeSt != null && ArrivalTimeSt.length() > 0){
			arrivalTime = Integer.parseInt(DateUtils.convertIsoOffsetDateTimeToEpochTime(ArrivalTimeSt));
			departureTime = arrivalTime;
		} else {
			// No time at all means no entry for this stop.
			return null;
		}

		RealTimeTrainData realTimeTrainData = new RealTimeTrainData();
		realTimeTrainData.setTrip(trainId);
		realTimeTrainData.setFlag(curStatus);
		// The multiplication is done in long so that it cannot overflow. An epoch time of
		// 1,500,000,000 s times 1000 is far beyond the int limit of about 2,147,000,000.
		long realDepartureTime = departureTime * 1000L;
		long realArrivalTime = arrivalTime * 1000L;
		stop.setScheduledArrivalDate(realArrivalTime);
		stop.setScheduledDepartureDate(realDepartureTime);
		realTimeTrainData.setDestination(stop);

		// The vehicle status belongs only to the stop the vehicle is currently related to. Every
		// other predicted stop gets an empty flag, so getNextStopRealTimeData cannot match it on
		// status.
		if(vehicleRel.isSameStop(relationships))
			realTimeTrainData.setFlag(curStatus);
		else
			realTimeTrainData.setFlag("");

		realTimeTrainData.setStopSequence(jPredAtt.getStopSequence());
		realTimeTrainData.setTrainNum(vehicleID);
		realTimeTrainData.setLatitude(latitude);
		realTimeTrainData.setLongitude(longitude);
		realTimeTrainData.setHeading(heading);
		realTimeTrainData.setArrivalTime(String.valueOf(arrivalTime));
		realTimeTrainData.setDepartureTime(String.valueOf(departureTime));

		//find the stop on this trip and compute the interval between this stop scheduled time and its real-time value
		String latenessStr = "0";
		Stop tripStop = findStop(stop);
		if (tripStop != null) {
			long scheduledTimeMillis = getScheduledArrivalTimeMillis(tripStop, 0, false);
			if (scheduledTimeMillis >= 0) {
				// Lateness is whole seconds, positive when late. For example, a real arrival of
				// 330,000 ms after the scheduled time gives "330". The >= 0 guard skips stops for
				// which the schedule lookup returned -1.
				latenessStr = Long.toString((realArrivalTime - scheduledTimeMillis) / 1000);
			}
		}

		realTimeTrainData.setLateness(latenessStr);
		return realTimeTrainData;
	}

	@NonNull
	private RealTimeTrainData buildEstimatedRealTimeTrainData(Predictions.VehicleInformation upcomingVehicleStop) {
		Predictions.VehicleInformationAttributes jAttributes = upcomingVehicleStop.getAttributes();
		double longitude = jAttributes.getLongitude();
		double latitude = jAttributes.getLatitude();
		final String vehicleID = upcomingVehicleStop.getVehicleId();
		String curStatus = jAttributes.getCurrentStatus();
		int heading = jAttributes.getBearing();
		// If no predictions exist for the vehicle, then use the current stop id from the vehicle.

		Stop stop = new Stop(upcomingVehicleStop.relationship().getStopId());
		Stop tripStop = findStop(stop);
		RealTimeTrainData realTimeTrainData = new RealTimeTrainData();
		realTimeTrainData.setTrip(trainId);
		// A stop off this trip stays as the vehicle names it, as for a predicted stop.
		realTimeTrainData.setDestination(tripStop != null ? tripStop : stop);
		realTimeTrainData.setFlag(curStatus);
		realTimeTrainData.setStopSequence(upcomingVehicleStop.getAttributes().getCurrentStopSequence());
		realTimeTrainData.setTrainNum(vehicleID);
		realTimeTrainData.setLatitude(latitude);
		realTimeTrainData.setLongitude(longitude);
		realTimeTrainData.setHeading(heading);

		// If the vehicle's stop is not on this trip, tripStop is null and both lookups return -1.
		// Integer division then turns -1 / 1000 into 0, so the strings hold "0".
		long scheduledArrivalTimeMillis = getScheduledArrivalTimeMillis(tripStop);
		long scheduledDepartureTimeMillis = getScheduledDepartureTimeMillis(tripStop);

		long scheduledArrivalTime = scheduledArrivalTimeMillis / 1000;
		long scheduledDepartureTime = scheduledDepartureTimeMillis / 1000;

		realTimeTrainData.setArrivalTime(String.valueOf(scheduledArrivalTime));
		realTimeTrainData.setDepartureTime(String.valueOf(scheduledDepartureTime));

		realTimeTrainData.setLateness("0");
		return realTimeTrainData;
	}
}
