/*
 * Shows the current ride on a Google map: a purple route line read from the shapes table, depart
 * and arrive flags, a dot for each stop, and markers for the current train and other trains with
 * their train numbers drawn as text. onCreateView binds the view and adds a child
 * SupportMapFragment, and when the map is ready it is configured and refreshRealTimeTripUi runs.
 * That method registers a map-loaded callback, which redraws everything through
 * showRealTimePosition. The map field and the inherited trip are shared state, and drawing is only
 * scheduled when both are non-null. The camera is fitted to the trip only on the first draw after
 * each view creation.
 */
package com.teldarel.mbta.app.fragment;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.application.MBTAApplication;
import com.teldarel.mbta.app.db.DatabaseHandler;
import com.teldarel.mbta.app.models.RealTimeTrainData;
import com.teldarel.mbta.app.models.Stop;
import com.teldarel.mbta.app.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MyRideMapFragment extends MyRideFragment {

    public static final String TAG = MyRideMapFragment.class.getSimpleName();
    /**
     * Set on each view creation and cleared by drawPath after the first camera fit, so later
     * refreshes keep the user's pan and zoom.
     */
    private boolean loadedForFirstTime;

    /**
     * Null until onMapReady delivers the map, and reset to null in onDestroyView.
     */
    GoogleMap map;

    @BindView(R.id.map) ViewGroup mapContainer;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_ride_map, container,
                false);

        ButterKnife.bind(this, view);

        showMap();
        loadedForFirstTime = true;
        return view;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference makes refreshes that arrive after the view is gone fail the null
        // check in refreshRealTimeTripUi instead of drawing on a stale map.
        map = null;
    }

    @Override public void onStart() {
        super.onStart();

        // Reports a screen view to Google Analytics each time the fragment starts.
        Tracker t = ((MBTAApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("My Ride Map screen");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override public void refreshRealTimeTripUi() {
        super.refreshRealTimeTripUi();

        if((trip != null) && (map != null)) {
            // Drawing waits for the map-loaded callback, which is required by newLatLngBounds in
            // drawPath because the map must be laid out first; a new callback replaces any earlier
            // one that has not fired yet.
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override public void onMapLoaded() {
                    // Rechecked because the callback can fire after the fragment is paused or
                    // after the trip has been cleared.
                    if(MyRideMapFragment.this.isResumed() && (trip != null)) {
                        showRealTimePosition();
                    }
                }
            });
        }
    }

    private void showMap() {

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        SupportMapFragment mapFragment = new SupportMapFragment();
        fragmentTransaction.replace(R.id.map, mapFragment);
        fragmentTransaction.commit();
        // The map arrives asynchronously; onMapReady stores it, applies the UI settings and then
        // calls refreshRealTimeTripUi, so a trip loaded before the map was ready still gets drawn.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                map.getUiSettings().setMyLocationButtonEnabled(false);
                map.getUiSettings().setCompassEnabled(false);
                map.getUiSettings().setZoomControlsEnabled(true);
                map.getUiSettings().setRotateGesturesEnabled(false);
                refreshRealTimeTripUi();
            }
        });
    }

    private void showRealTimePosition() {
        //noinspection TryWithIdenticalCatches
        try {
            // Clearing first removes the previous markers and line so repeated refreshes do not
            // stack copies; an exception from the database or from missing stop data is printed,
            // and the train markers are still added below.
            map.clear();

            List<Double> cords = getTripCords(trip.getTripId());
            drawPath(cords);
            drawStops();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        for (RealTimeTrainData otherTrainData : trip.getAllOtherRealTimeTrainData()) {
            addTrainMarker(otherTrainData, R.drawable.icon_other_train);
        }
        RealTimeTrainData realTimeData = trip.getCurrentRealTimeTrainData();
        addTrainMarker(realTimeData, R.drawable.icon_current_train);


        //noinspection TryWithIdenticalCatches
        try {
            // Builds the spoken description: map label, train id, destination stop name and, when
            // real-time data exist, the next stop id; a failure here is caught and leaves the
            // drawn map untouched.
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.content_desc_my_ride_map))
                  .append(getString(R.string.activity_my_ride_train))
                  .append(" ")
                  .append(trip.getTrainId())
                  .append(" ")
                  .append(getString(R.string.content_desc_my_ride_progress_to))
                  .append(" ")
                  .append(trip.getArrivesAt().getStopName())
                  .append(".");
            if(realTimeData != null) {
                sb.append(getString(R.string.content_desc_my_ride_status_next_stop, realTimeData.getDestination().getStopId()));
            }
            mapContainer.setContentDescription(sb.toString());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Places two markers at the same position: the rotated train icon and an unrotated white
     * train-number label.
     */
    private void addTrainMarker(RealTimeTrainData realTimeData, int trainIconResId) {
        addTrainMarkerIcon(realTimeData, trainIconResId);
        addTrainMarkerText(realTimeData, R.color.white);
    }

    private void addTrainMarkerIcon(RealTimeTrainData realTimeData, int trainIconResId) {
        // Trains with no real-time data or no train number are skipped, and addTrainMarkerText
        // applies the same test so the icon and the label always appear together.
        if (realTimeData != null && realTimeData.getTrainNum() != null) {
            //noinspection TryWithIdenticalCatches
            try {
                // The icon is resized to 150 by 150 and anchored a third of the way from its left
                // edge.
                Marker marker = map.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(
                                ImageUtils.resizeMapIcons(getResources(),
                                        trainIconResId,
                                        150,
                                        150))).anchor(0.33f, 0.5f)
                        .position(new LatLng(realTimeData.getLatitude(),
                                realTimeData.getLongitude())));
                // A heading of 90 leaves the icon unrotated, and a heading of 0 gives -90, turning
                // it a quarter turn counter-clockwise.
                marker.setRotation(realTimeData.getHeading() - 90);
            } catch (Exception e) {
                Timber.e(e, "Error: can not add train marker to the map");
            }
        }
    }

    private void addTrainMarkerText(RealTimeTrainData realTimeData, int textColorResId) {
        if (realTimeData != null && realTimeData.getTrainNum() != null) {
            //noinspection TryWithIdenticalCatches
            try {
                int width = 100;
                int height = 100;

                Bitmap.Config conf = Bitmap.Config.ARGB_8888;
                Bitmap bmp = Bitmap.createBitmap(width, height, conf); // this creates a MUTABLE bitmap
                Canvas canvas = new Canvas(bmp);

                Paint paint = new Paint();
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setTextSize(20);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(ContextCompat.getColor(getContext(), textColorResId));

                // xPos and yPos represent the x,y coordinate of the text, with (0,0)
                // being the point at the top left corner of the canvas/image.
                float xPos = canvas.getWidth() / 2.0f;
                // Ascent is negative and descent positive, so subtracting their average lowers the
                // baseline until the text is vertically centred; with ascent -19 and descent 5 the
                // average is -7 and the baseline is 50 + 7 = 57.
                float yPos = (int) ((canvas.getHeight() / 2.0f) - ((paint.descent() + paint.ascent()) / 2)) ;

                canvas.drawText(realTimeData.getTrainNum(), xPos, yPos, paint);

                // Anchored at its centre so the label's middle sits on the train position.
                map.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(bmp))
                        .anchor(0.5f, 0.5f)
                        .position(new LatLng(realTimeData.getLatitude(),
                                realTimeData.getLongitude())));
            } catch (Exception e) {
                Timber.e(e, "Error: can not add train marker to the map");
            }
        }
    }

    /**
     * Returns a flat list that alternates latitude and longitude, so it always has an even length
     * and is empty when no rows match; the given id is matched against trips.service_id.
     */
    private List<Double> getTripCords(String tripId){
        DatabaseHandler dbHandler = MBTAApplication.getDatabaseHandler();
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        Cursor cursor = db.rawQuery("select shapes.lat, shapes.long from shapes, trips where " +
                "trips.service_id=? and shapes.shape_id=trips.shape_id", new String[]{tripId});
        List<Double> cords = new ArrayList<>();
        while(cursor.moveToNext()){
            double lat = cursor.getDouble(0);
            double lon = cursor.getDouble(1);
            cords.add(lat);
            cords.add(lon);
        }
        cursor.close();
        return cords;
    }


    /**
     * Reads the list two entries at a time, so [42.35, -71.06, 42.36, -71.05] gives two points; it
     * then adds flags at the departure and arrival stops and fits the camera to those two stops.
     */
    private void drawPath(List<Double> cords) {

        final PolylineOptions line = new PolylineOptions();
        line.width(10);
        line.color(ContextCompat.getColor(getContext(), R.color.MBTA_PURPLE));
        for(int i = 0; i < cords.size(); i=i+2){
            line.add(new LatLng(cords.get(i), cords.get(i+1)));
        }

        map.addPolyline(line);
        final Stop departsFrom = trip.getDepartsFrom();
        final Stop arrivesAt = trip.getArrivesAt();
        LatLng departure = new LatLng(departsFrom.getLatitude(), departsFrom.getLongitude());
        LatLng arrival = new LatLng(arrivesAt.getLatitude(), arrivesAt.getLongitude());

        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(departure)
                .include(arrival).build();

        Bitmap resizedDepartFlag = resizeBitmap((BitmapDrawable) getResources().getDrawable(R.drawable.depart), 50, 26);

        Bitmap resizedArriveFlag = resizeBitmap((BitmapDrawable) getResources().getDrawable(R.drawable.arrive), 50, 26);
        // An anchor of (0.5, 1.0) puts the bottom centre of each flag on its stop.
        map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(resizedDepartFlag)).anchor(0.5f, 1.0f).position(departure));

        map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(resizedArriveFlag)).anchor(0.5f, 1.0f).position(arrival));

        if (loadedForFirstTime){
            // The 90-pixel padding keeps the flags away from the screen edges; this runs only on
            // the first draw, as the flag is cleared straight after.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 90));
            loadedForFirstTime = false;
        }
    }

    /**
     * Converts the dp sizes to pixels with the system display metrics and scales without
     * filtering; at density 2.0, 50 by 26 dp becomes 100 by 52 pixels, and fractional pixels are
     * truncated by the int cast.
     */
    private Bitmap resizeBitmap(BitmapDrawable bitmapDrawable, int width, int height){
        bitmapDrawable.setLevel(1234);
        BitmapDrawable bd = (BitmapDrawable) bitmapDrawable.getCurrent();
        Bitmap b = bd.getBitmap();
        float width_px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                width, Resources.getSystem().getDisplayMetrics());
        float height_px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                height, Resources.getSystem().getDisplayMetrics());
        return Bitmap.createScaledBitmap(b, (int)width_px, (int)height_px, false);
    }

    private void drawStops() {
        List<Stop> stops = trip.getAllStops();
        // One 7 dp dot bitmap is made and reused for every stop marker, each centred on its stop.
        Bitmap resizedDot = resizeBitmap((BitmapDrawable) getResources().getDrawable(R.drawable.dot), 7, 7);
        for (Stop s : stops){
            LatLng position = new LatLng(s.getLatitude(), s.getLongitude());
            map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(resizedDot)).anchor(0.5f, 0.5f).position(position));
        }
    }
}
