/*
 * Lets the user pick a sound and a lead time for the departure alarm and the arrival alarm.
 * Creating the view starts a background load of the device's ringtones behind a progress dialog
 * the user cannot cancel, then pre-selects the spinners from the values WebUtils holds. Pausing
 * writes the chosen values to a properties file, pushes them to WebUtils and re-arms the alarm for
 * the trip TripsCoordinator has selected. The tones list is filled off the UI thread and read back
 * on it only after loading ends, so the sound spinners have no adapter until then.
 */
package com.teldarel.mbta.app.fragment.options;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.application.TripsCoordinator;
import com.teldarel.mbta.app.utils.WebUtils;

import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class AlarmFragment extends Fragment {

    @BindView(R.id.spinner_alarm_arrival_sound)
    Spinner arrivalSound;

    @BindView(R.id.spinner_alarm_arrival_time)
    Spinner arrivalTime;

    @BindView(R.id.spinner_alarm_departure_sound)
    Spinner departureSound;

    @BindView(R.id.spinner_alarm_departure_time)
    Spinner departureTime;

    /**
     * Labels of the time spinners, read from a string array resource; a label's text without its
     * letters is the stored alarm time.
     */
    List<String> times;
    /**
     * Each load replaces this list in the background task, and the sound spinners' adapters hold
     * this same list.
     */
    ArrayList<RingtoneListed> tones;
    /**
     * Kept so onDestroyView can dismiss the dialog if loading has not finished.
     */
    private ProgressDialog tonesDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);
        ButterKnife.bind(this, view);

        setRingTones();

        times = Arrays.asList(getResources().getStringArray(R.array.time_increments));

        String departTimeString = String.valueOf(WebUtils.getDepartAlarmTime());
        String arrivalTimeString = String.valueOf(WebUtils.getArriveAlarmTime());

        departureTime.setAdapter(new ArrayAdapter(getActivity(), R.layout.spinner_layout, times));
        arrivalTime.setAdapter(new ArrayAdapter(getActivity(), R.layout.spinner_layout, times));

        // Letters are stripped and the rest trimmed, so a label such as "10 min" compares as "10"
        // against the stored time; if nothing matches, the spinner stays on its first entry.
        for (String time : times) {
            String s = time.replaceAll("[A-Za-z]", "").trim();
            if(s.equals(departTimeString)) {
                departureTime.setSelection(times.indexOf(time));
            }
            if(s.equals(arrivalTimeString)){
                arrivalTime.setSelection(times.indexOf(time));
            }
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // These are null while the tone list is still loading or when it is empty; the stored
        // tones are then kept. Without stored tones the save below throws, the exception is
        // caught and nothing is stored.
        RingtoneListed departSound = (RingtoneListed) departureSound.getSelectedItem();
        RingtoneListed arriveSound = (RingtoneListed) arrivalSound.getSelectedItem();
        Uri departUri = departSound != null ? departSound.ringtoneUri : WebUtils.getDepartRingtoneUri();
        Uri arriveUri = arriveSound != null ? arriveSound.ringtoneUri : WebUtils.getArrivalRingtoneUri();
        String dtime = (String) departureTime.getSelectedItem();
        String atime = (String) arrivalTime.getSelectedItem();

        // The "None" label is stored as is; any other label keeps only its number, which is the
        // form onCreateView compares against.
        if (!dtime.equals("None")) {
            dtime = dtime.replaceAll("[A-Za-z]", "").trim();
        }
        if (!atime.equals("None")) {
            atime = atime.replaceAll("[A-Za-z]", "").trim();
        }

        OutputStream os = null;
        OutputStream fileOut = null;
        try {
            Properties properties = new Properties();
            properties.setProperty("depart_alarm_time", dtime);
            properties.setProperty("depart_ringtone_uri", departUri.toString());
            properties.setProperty("arrive_alarm_time", atime);
            properties.setProperty("arrive_ringtone_uri", arriveUri.toString());
            // The file is written before WebUtils is updated, so a failure while writing skips
            // both the in-memory update and the re-arming of the alarm.
            fileOut = getActivity().getApplicationContext().openFileOutput("preferences.properties", Context.MODE_MULTI_PROCESS);
            os = new ObjectOutputStream(fileOut);
            properties.store(os, null);
            WebUtils.setAlarmProperties(atime, dtime, arriveUri.toString(), departUri.toString());
            // Re-arms the alarm using the settings just stored in WebUtils.
            TripsCoordinator tc = TripsCoordinator.getInstance();
            tc.setAlarm(tc.getSelectedTrip());
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally {
            try {
                // Closing the object stream also closes fileOut beneath it.
                if (os != null) os.close();
            }
            catch (Exception e){
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tones still loading: their dialog goes with the screen.
        if (tonesDialog != null && tonesDialog.isShowing()) {
            tonesDialog.dismiss();
        }
    }

    private void setRingTones(){
        new AsyncTask<Void, Void, Void>(){
            // Created when the task is built, so getActivity() must be non-null at the time
            // setRingTones is called. The tones are read with the application's context, which
            // stays when the screen is left.
            final ProgressDialog dialog = tonesDialog = new ProgressDialog(getActivity());
            final Context context = getActivity().getApplicationContext();
            @Override
            protected void onPreExecute() {
                this.dialog.setCancelable(false);
                this.dialog.setMessage("Retrieving alarm tones.");
                this.dialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {

                Ringtone r;
                RingtoneManager rm = new RingtoneManager(context);
                rm.setType(RingtoneManager.TYPE_ALL);
                Cursor cursor = rm.getCursor();
                int amount = cursor.getCount();
                // With no rows, moveToFirst is called only so the log line runs. With rows, the
                // cursor stays before the first row, so the first moveToNext below lands on row 0.
                if (amount == 0 && !cursor.moveToFirst()) {
                    Log.d("MBTA_APP", "No alarms");
                }
                // A fresh list replaces any earlier one instead of adding to it.
                tones = new ArrayList<>(amount);
                try {
                    // Any exception ends the loop; the tones loaded so far are kept and shown.
                    while (!cursor.isAfterLast() && cursor.moveToNext()) {
                        // The cursor position serves as the RingtoneManager index for both the URI
                        // and the title.
                        int currentPosition = cursor.getPosition();
                        r = RingtoneManager.getRingtone(context, rm.getRingtoneUri(currentPosition));
                        r.stop();
                        RingtoneListed rl = new RingtoneListed(rm.getRingtoneUri(currentPosition), r.getTitle(context));
                        tones.add(rl);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result){
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                // The screen was left while the tones loaded.
                if (!isAdded()) {
                    return;
                }

                // ArrayAdapter shows each tone through RingtoneListed.toString, which returns its
                // title.
                departureSound.setAdapter(new ArrayAdapter(getActivity(), R.layout.spinner_layout, tones));
                arrivalSound.setAdapter(new ArrayAdapter(getActivity(), R.layout.spinner_layout, tones));
                Uri auri = WebUtils.getArrivalRingtoneUri();
                Uri duri = WebUtils.getDepartRingtoneUri();

                // Selects the tone whose URI equals the stored one. With no match, the spinner
                // keeps its first tone, and onPause will then save that tone.
                for (RingtoneListed tone : tones) {
                    if (tone.ringtoneUri.equals(auri)){
                        arrivalSound.setSelection(tones.indexOf(tone));
                    }
                    if (tone.ringtoneUri.equals(duri)){
                        departureSound.setSelection(tones.indexOf(tone));
                    }
                }
            }
        }.execute();
    }

    /**
     * Pairs a ringtone URI with the title shown in the spinners; equality is by identity, so
     * indexOf above finds the object itself.
     */
    private class RingtoneListed {
        RingtoneListed(Uri uri, String name){
            this.ringtoneUri = uri;
            this.ringtoneName = name;
        }
        Uri ringtoneUri;
        String ringtoneName;

        @Override
        public String toString(){
            return this.ringtoneName;
        }
    }
}
