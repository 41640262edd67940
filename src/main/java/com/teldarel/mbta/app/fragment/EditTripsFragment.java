/*
 * Lets the user choose a departure stop, an arrival stop and a day, then loads the scheduled trips
 * for that choice and opens AddTripFragment with them. Each onStart runs populateData, which reads
 * all stops from the database and fills the departure list; when TripsCoordinator holds a trip
 * under edit, it also prefills the fields from that trip. Picking a departure starts a background
 * query for the stops that share a route with it. Picking an arrival builds the day list from the
 * fixed day names plus nearby holidays. The schedule button shows only while all three fields hold
 * valid text, and pressing it fetches trips off the main thread behind a progress dialog.
 */
package com.teldarel.mbta.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.adapters.StopsArrayAdapter;
import com.teldarel.mbta.app.application.MBTAApplication;
import com.teldarel.mbta.app.application.TripsCoordinator;
import com.teldarel.mbta.app.db.DatabaseHandler;
import com.teldarel.mbta.app.models.MbtaCalendar;
import com.teldarel.mbta.app.models.MbtaDayType;
import com.teldarel.mbta.app.models.ServiceException;
import com.teldarel.mbta.app.models.Stop;
import com.teldarel.mbta.app.models.Trip;
import com.teldarel.mbta.app.utils.DateUtils;
import com.teldarel.mbta.app.utils.WebUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EditTripsFragment extends MBTABaseFragment {

  public static final String TAG = EditTripsFragment.class.getSimpleName();

  /**
   * The departure and arrival fields receive stop ids through setText, and the days field receives
   * a day or holiday name; the is...SelectionValid checks read this text back, so any non-empty
   * stop text counts, while the day must also be in daySelection.
   */
  @BindView(R.id.days) AutoCompleteTextView days;
  @BindView(R.id.departs_text_view) AutoCompleteTextView departsTextView;
  @BindView(R.id.arrival_text_view) AutoCompleteTextView arrivalTextView;

  @BindView(R.id.button_departs_from_list)
  ImageButton buttonDepartFromList;
  @BindView(R.id.button_arrives_at_list)
  ImageButton buttonArrivesAtList;
  @BindView(R.id.button_days)
  ImageButton buttonDays;

  @BindView(R.id.arrives_at_container) ViewGroup arrivesAtContainer;
  @BindView(R.id.days_container) ViewGroup daysContainer;
  @BindView(R.id.see_schedule_button) Button showScheduleButton;

  @BindView(R.id.title_text_view) TextView titleTextView;

  /**
   * Stops with these names are listed ahead of all others, both in the departure list built in
   * populateData and in the arrival list's comparator.
   */
  private final Set<String> topStopsNames =
          new HashSet<String>(Arrays.asList("Back Bay", "North Station", "South Station"));
  /**
   * Fixed day names from R.array.days_array, loaded once in onCreate; they always head
   * daySelection, ahead of any holidays.
   */
  private List<String> dayTypeNames;
  /**
   * Kept so onDestroyView can dismiss a dialog that a trip load still shows.
   */
  private ProgressDialog timesDialog;
  List<Stop> otherStops;
  List<Stop> topStops;
  /**
   * Set in populateData; the arrival query in getArrivalList reads it, so populateData must run
   * before any departure is picked.
   */
  DatabaseHandler dbHandler = null;
  /**
   * Maps each holiday name shown in the days list to its exception and is rebuilt by
   * getDaySelection; showAvailableStaticTimes uses a hit here to tell a holiday from a regular
   * day.
   */
  private final Map<String, ServiceException> holidays = new HashMap<>();
  /**
   * Backing list of the days adapter and the set that isDaySelectionValid checks typed text
   * against.
   */
  private final List<String> daySelection = new ArrayList<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    dayTypeNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.days_array)));
  }

  @Override
  public int getRootLayoutResId() {
    return R.layout.fragment_edit_trips;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    final View view = inflater.inflate(getRootLayoutResId(), container, false);
    // Binding must happen here, before populateData, which runs later from onStart and uses every
    // bound view.
    ButterKnife.bind(this, view);
    titleTextView.setText(R.string.activity_schedule_title);
    return view;
  }

  private void populateData() {
    otherStops = new ArrayList<Stop>();
    topStops = new ArrayList<Stop>();

    dbHandler = MBTAApplication.getDatabaseHandler();
    // Get Stops
    Cursor cur =
            dbHandler.getReadableDatabase().rawQuery(
                    "select distinct stop_id, stop_name from stops order by stop_id", null);
    Stop s;

    // Each row becomes a Stop, and its name alone decides whether it joins the pinned group.
    while (cur.moveToNext()) {
      s = new Stop(cur.getString(0));
      s.setStopName(cur.getString(1));
      if (isTopStop(s.getStopName())) {
        topStops.add(s);
      } else {
        otherStops.add(s);
      }
    }

    // Each group is sorted separately, so the combined list is the pinned stops followed by all
    // others.
    Collections.sort(topStops);
    Collections.sort(otherStops);

    final ArrayList<Stop> stops = new ArrayList<>();
    stops.addAll(topStops);
    stops.addAll(otherStops);
    cur.close();
    // Flags each stop whose id is in the accessible-stop set.
    for (Stop stop : stops) {
      if (WebUtils.getMbta().getHandicapStopSet().contains(stop.getStopId())) {
        stop.setIsHandicapAcc(true);
      }
    }

    // All three fields are emptied and their listeners installed before any prefill, so a trip
    // under edit writes over the cleared text and not the other way round.
    setupDepartsView();
    setupArrivalView();
    setupDaysView();

    buttonDepartFromList.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        departsTextView.showDropDown();
      }
    });
    // The spoken description carries the stop count; for example, 120 stops formats the string
    // with 120.
    buttonDepartFromList.setContentDescription(
            getString(R.string.content_desc_edit_trips_choose_station, stops.size())
    );
    buttonArrivesAtList.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Moves the departure field's cursor to the start, so its beginning stays visible while
        // the arrival list opens.
        departsTextView.setSelection(0);
        arrivalTextView.showDropDown();
      }
    });
    buttonDays.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        days.showDropDown();
      }
    });

      /*
       * This will be the case when user starts this view with an Edit request
       * for a trip.
       */
    Trip undergoingEditTrip = TripsCoordinator.getInstance().getUndergoingEditTrip();
    // On the edit path, the prefill attaches the departure adapter itself and continues through
    // the arrival query. On the new-trip path, the full stop list is attached, and because arrival
    // is still empty the day row and the schedule button are hidden.
    if (undergoingEditTrip != null) {
      prepopulateSelections(undergoingEditTrip, stops);
    } else {
      departsTextView.setAdapter(new StopsArrayAdapter(getActivity(),
              R.layout.autocomplete_layout_small, stops));
      setDaySelection(null);
      setScheduleButtonVisibility();
    }
  }

  /**
   * Setup departure view.
   */
  private void setupDepartsView() {
    // Suggestions appear after one typed character.
    departsTextView.setThreshold(1);
    departsTextView.setText("");
    departsTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        departsTextView.showDropDown();
      }
    });
    departsTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Opens the list on focus only while the fragment is resumed, so focus that lands during
        // setup or restore does not pop up the dropdown.
        if (hasFocus && isResumed()) {
          departsTextView.showDropDown();
        }
      }
    });
    departsTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked item is a Stop; selecting it resets arrival and days and starts the arrival
        // query.
        onDepartureStopSelected((Stop) parent.getItemAtPosition(position), null);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(departsTextView.getWindowToken(), 0);
      }
    });
    departsTextView.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit, including the clears done when a new stop is chosen, rechecks whether the
        // schedule button may show.
        setScheduleButtonVisibility();
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
  }

  /**
   * Setup arrival view.
   */
  private void setupArrivalView() {
    arrivalTextView.setThreshold(1);
    arrivalTextView.setText("");
    arrivalTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        arrivalTextView.showDropDown();
      }
    });
    arrivalTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // On focus loss the cursor returns to the start, so a long entry shows its beginning.
        if (!hasFocus) {
          arrivalTextView.setSelection(0);
        } else {
          if (isResumed()) {
            arrivalTextView.showDropDown();
          }
        }
      }
    });
    arrivalTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes no trip, so no day is preselected; the user picks one from the rebuilt list.
        onArrivalStopSelected((Stop) parent.getItemAtPosition(position), null);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(arrivalTextView.getWindowToken(), 0);

      }
    });
    arrivalTextView.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        setScheduleButtonVisibility();
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
  }

  /**
   * Setup days view.
   */
  private void setupDaysView() {
    days.setText("");
    days.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        days.showDropDown();
      }
    });
    days.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
          days.setSelection(0);
        } else {
          if (isResumed()) {
            days.showDropDown();
          }
        }
      }
    });
    days.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only hides the keyboard; the chosen text itself fires the TextWatcher that updates the
        // button. Any view in the window supplies a usable token.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(departsTextView.getWindowToken(), 0);
      }
    });
    days.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        setScheduleButtonVisibility();
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
  }

  private boolean isTopStop(String stopName) {
    return topStopsNames.contains(stopName);
  }

  /**
   * Arrival and days are cleared before the query starts, so setDaySelection then finds arrival
   * empty and hides the day row until an arrival is chosen. The edit trip is passed on so the
   * query's callback can prefill the arrival.
   */
  private void onDepartureStopSelected(Stop stop, Trip undergoingEditTrip) {
    setHandicapIcon(departsTextView, stop.getStopId());
    arrivalTextView.setAdapter(null);
    arrivalTextView.setText("");
    days.setAdapter(null);
    days.setText("");
    getArrivalList(stop, undergoingEditTrip);
    setDaySelection(null);
  }

  /**
   * Clearing days first keeps the schedule button hidden until a day is chosen or prefilled from
   * the edit trip.
   */
  private void onArrivalStopSelected(Stop stop, Trip undergoingEditTrip) {
    setHandicapIcon(arrivalTextView, stop.getStopId());
    days.setAdapter(null);
    days.setText("");
    setDaySelection(undergoingEditTrip);
  }

  private void setDaySelection(Trip undergoingEditTrip) {
    // Both stop fields must be non-empty, or the day row hides; for example, with departure set
    // and arrival blank, only the hide branch runs.
    if (isDepartureSelectionValid() && isArrivalSelectionValid()) {
      daysContainer.setVisibility(View.VISIBLE);
      String departureStopId = departsTextView.getText().toString();
      String arrivalStopId = arrivalTextView.getText().toString();
      getDaySelection(departureStopId, arrivalStopId);
      // Prefills the day only if the edit trip's day text is still offered; a holiday no longer
      // returned leaves the field empty.
      if (undergoingEditTrip != null) {
        String dayType = undergoingEditTrip.getDayTypeText();
        if (daySelection.contains(dayType)) {
          // Set before the adapter is attached, so no filtering runs on the prefilled text.
          days.setText(dayType);
        }
      }
      days.setAdapter(new ArrayAdapter<String>(getActivity(),
              R.layout.spinner_layout, daySelection));
      buttonDays.setContentDescription(
              getString(R.string.content_desc_edit_trips_choose_day, daySelection.size())
      );
    } else {
      daysContainer.setVisibility(View.GONE);
    }
  }

  /**
   * Offers the fixed day types followed by the relevant holidays, with HOLIDAY_CONSIDERATION_RANGE_DAYS as the window.
   * Holidays are keyed by name. A repeated name appears twice in the list, and the map keeps the
   * later exception. Callers use the field, not the return value.
   */
  private List<String> getDaySelection(String departureStopId, String arrivalStopId) {
    daySelection.clear();
    daySelection.addAll(dayTypeNames);
    final List<ServiceException> holidayExceptions = TripsCoordinator.getRelevantHolidays(departureStopId, arrivalStopId, DateUtils.HOLIDAY_CONSIDERATION_RANGE_DAYS);
    holidays.clear();
    for (ServiceException holidayException : holidayExceptions) {
      String holidayName = holidayException.getHolidayName();
      daySelection.add(holidayName);
      holidays.put(holidayName, holidayException);
    }

    return daySelection;
  }

  /**
   * The departure text is set before the adapter is attached, so it runs no filtering; the call
   * then follows the normal departure path with the trip, which goes on to the arrival and day
   * prefill.
   */
  private void prepopulateSelections(Trip trip, ArrayList<Stop> stops) {
    // Populate departure
    Stop stop = trip.getDepartsFrom();
    departsTextView.setText(stop.getStopId());
    departsTextView.setAdapter(new StopsArrayAdapter(getActivity(),
            R.layout.autocomplete_layout_small, stops));
    onDepartureStopSelected(stop, trip);
  }

  private void setScheduleButtonVisibility() {
    // Visible only when departure and arrival are non-empty and the day text matches an offered
    // entry.
    showScheduleButton.setVisibility(isDepartureSelectionValid()
            && isArrivalSelectionValid()
            && isDaySelectionValid() ? View.VISIBLE : View.GONE);
  }

  private boolean isDepartureSelectionValid() {
    return !TextUtils.isEmpty(departsTextView.getText().toString());
  }

  private boolean isArrivalSelectionValid() {
    return !TextUtils.isEmpty(arrivalTextView.getText().toString());
  }

  private boolean isDaySelectionValid() {
    String day = days.getText().toString();
    // Membership in daySelection rejects typed text that is not an offered day or holiday.
    return !TextUtils.isEmpty(day) && daySelection.contains(day);
  }


  @OnClick(R.id.see_schedule_button)
  public void showSchedule() {
    showAvailableStaticTimes();
  }

  /**
   * Loads the stops that share a route with the given stop and sets them as arrival choices.
   */
  private void getArrivalList(final Stop stop, final Trip undergoingEditTrip) {

    // Database work runs in doInBackground, and the UI is touched only in onPostExecute.
    new AsyncTask<Stop, Void, ArrayList<Stop>>() {

      @Override
      protected ArrayList<Stop> doInBackground(Stop... params) {
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        List<String> routes = new ArrayList<String>();
        // First collects every route that serves the departure stop.
        Cursor cur =
                db.rawQuery("SELECT route_id from route_stops where stop_id=?",
                        new String[]{params[0].getStopId()});

        while (cur.moveToNext()) {
          routes.add(cur.getString(0));
        }
        cur.close();

        // The insertion-ordered set merges stops seen on several routes, as far as Stop's equals
        // and hashCode treat them as the same; the departure stop itself is skipped.
        LinkedHashSet<Stop> stopSet = new LinkedHashSet<Stop>();

        Stop s;
        for (String route : routes) {
          cur =
                  db.rawQuery(
                          "select route_stops.stop_id, stops.stop_name from route_stops, stops "
                                  + "where route_stops.route_id=? and stops.stop_id=route_stops.stop_id",
                          new String[]{route});

          while (cur.moveToNext()) {
            s = new Stop(cur.getString(0));
            if (!s.equals(stop)) {
              s.setStopName(cur.getString(1));
              if (WebUtils.getMbta().getHandicapStopSet().contains(s.getStopId())) {
                s.setIsHandicapAcc(true);
              }
              stopSet.add(s);
            }
          }
          cur.close();
        }

        return new ArrayList<Stop>(stopSet);
      }

      @Override
      protected void onPostExecute(ArrayList<Stop> stops) {
        // The screen was left while the query ran.
        if (!isAdded()) {
          return;
        }

        // Pinned stops come first, ordered by name among themselves, and all others are ordered by
        // stop id; for example, a pinned stop sorts ahead of any unpinned one, and two unpinned
        // stops compare by id.
        Collections.sort(stops, new Comparator<Stop>() {
          @Override
          public int compare(Stop s1, Stop s2) {
            String stopName1 = s1.getStopName();
            String stopName2 = s2.getStopName();
            if (topStopsNames.contains(stopName1) && topStopsNames.contains(stopName2)) {
              return stopName1.compareTo(stopName2);
            } else if (topStopsNames.contains(stopName1)) {
              return -1;
            } else if (topStopsNames.contains(stopName2)) {
              return 1;
            } else {
              return s1.getStopId().compareTo(s2.getStopId());
            }
          }
        });

        arrivesAtContainer.setVisibility(View.VISIBLE);
        buttonArrivesAtList.setContentDescription(
                getString(R.string.content_desc_edit_trips_choose_station, stops.size())
        );

        /*
         * This will be the case when user starts this view with an edit
         * request for a trip.
         */
        if (undergoingEditTrip != null) {
          // Prefills the arrival, and through onArrivalStopSelected the day, before the adapter
          // below is attached, so the set text runs no filtering.
          Stop arrivalStop = undergoingEditTrip.getArrivesAt();
          arrivalTextView.setText(arrivalStop.getStopId());
          onArrivalStopSelected(arrivalStop, undergoingEditTrip);
        }

        Context context = getActivity();
        // getActivity returns null once the fragment is detached, and the adapter is then skipped.
        if (context != null) {
          arrivalTextView.setAdapter(
                  new StopsArrayAdapter(context, R.layout.autocomplete_layout_small, stops)
          );
        }
      }
    }.execute(stop);
  }

  /**
   * Show available times.
   */
  private void showAvailableStaticTimes() {

    final String departs = departsTextView.getText().toString();
    final String arrival = arrivalTextView.getText().toString();
    final String day = days.getText().toString();

    // Day text that names a listed holiday takes its day type from the holiday's date; any other
    // text is parsed as a fixed day name.
    final ServiceException holidayException = holidays.get(day);
    final MbtaDayType dayType = (holidayException == null)
            ? MbtaDayType.getDayFromString(getActivity(), day)
            : DateUtils.getDayType(holidayException.getExceptionDate());
    new AsyncTask<Void, Void, List<Trip>>() {

      // The dialog is also stored in timesDialog, so onDestroyView can dismiss it.
      private final ProgressDialog dialog = timesDialog = new ProgressDialog(getActivity());

      @Override
      protected void onPreExecute() {
        // Not cancelable, so the user waits for the load to finish.
        dialog.setCancelable(false);
        dialog.setMessage("Retrieving times ...");
        dialog.show();
      }

      @Override
      protected List<Trip> doInBackground(Void... params) {
        MbtaCalendar calendarDate;
        int calendarOption;
        // The regular-day path passes USE_CALENDAR, the holiday path passes USE_CALENDAR_DATES
        // with the exception's own date.
        if (holidayException == null) { // regular day
          calendarDate = DateUtils.getDayTypeInstanceCalendar(new MbtaCalendar(), dayType, 0);
          calendarOption = TripsCoordinator.USE_CALENDAR;
        } else { // holiday
          calendarDate = holidayException.getExceptionDate();
          calendarOption = TripsCoordinator.USE_CALENDAR_DATES;
        }
        return TripsCoordinator.getAvailableTrips(departs, arrival, dayType, calendarDate, calendarOption);
      }

      @Override
      protected void onPostExecute(List<Trip> trips) {
        super.onPostExecute(trips);
        // Dismissed before the isAdded check, so the dialog does not stay up after a load finishes
        // for a screen that was left.
        if (dialog.isShowing()) {
          dialog.dismiss();
        }
        // The screen was left while the trips loaded.
        if (!isAdded()) {
          return;
        }
        // The trip passed on carries only stop ids and the day type, built from values captured
        // when the load started.
        final Trip exampleTrip = new Trip();
        exampleTrip.setDepartsFrom(new Stop(departs));
        exampleTrip.setArrivesAt(new Stop(arrival));
        exampleTrip.setDay(dayType);
        showAddTripsUi(exampleTrip, trips, holidayException);
      }
    }.execute();
  }

  /*
   * Sets the handicap icon if the current station is handicap accessible.
   */
  private void setHandicapIcon(AutoCompleteTextView view, String stopId) {
    if (WebUtils.getMbta().getHandicapStopSet().contains(stopId)) {
      // Puts a 20 by 20 dp icon at the field's end with 10 px padding; stops outside the
      // accessible set get no icon, which also clears one left by an earlier choice.
      Drawable d = getResources().getDrawable(R.drawable.handicap_icon_white);
      view.setCompoundDrawablesWithIntrinsicBounds(null, null,
              resize(d, 20, 20), null);
      view.setCompoundDrawablePadding(10);
    } else {
      view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }
  }

  private Drawable resize(Drawable image, int sizex, int sizey) {
    // The drawable must be a BitmapDrawable, or this cast throws ClassCastException.
    Bitmap b = ((BitmapDrawable) image).getBitmap();
    Bitmap bitmapResized = Bitmap.createScaledBitmap(b, resizeToPixelsFromDp(sizex),
            resizeToPixelsFromDp(sizey), false);
    return new BitmapDrawable(getResources(), bitmapResized);
  }

  private int resizeToPixelsFromDp(int dps) {
    float scale = getResources().getDisplayMetrics().density;
    // Rounds to the nearest pixel: 20 dp at density 2.0 gives 40.5, cast to 40; at density 1.5
    // gives 30.5, cast to 30.
    return (int) (dps * scale + 0.5f);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Hide the soft keyboard.
    InputMethodManager imm =
            (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
    // Any view in the window supplies the token needed to hide the keyboard.
    imm.hideSoftInputFromWindow(days.getWindowToken(), 0);
  }

  /**
   * Added to the back stack, so Back returns here. onStart then rebuilds the lists and clears the
   * fields. A trip under edit is handed on as the saved trip that the list changes. Committed even
   * after Home is pressed, so the times show on return.
   */
  private void showAddTripsUi(final Trip exampleTrip, final List<Trip> trips, final ServiceException exception) {
    // Read at the moment of the transaction, so it reflects the trip under edit when the trips
    // finished loading.
    final Trip undergoingEditTrip = TripsCoordinator.getInstance().getUndergoingEditTrip();
    getFragmentManager().beginTransaction()
            .replace(R.id.page_container, AddTripFragment.newInstance(exampleTrip, trips, null, undergoingEditTrip, exception, false, false))
            .addToBackStack("back stack root")
            .commitAllowingStateLoss();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Trips still loading: their dialog goes with the screen.
    if (timesDialog != null && timesDialog.isShowing()) {
      timesDialog.dismiss();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Get tracker.
    Tracker t = ((MBTAApplication) getActivity().getApplication()).getTracker();
    // Set screen name.
    t.setScreenName("My Trips edit screen");
    // Send a screen view.
    t.send(new HitBuilders.AppViewBuilder().build());
    populateData();
  }
}
