package com.teldarel.mbta.app.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Shows the platform time picker, starting at the current time in the device's 12/24-hour
 * format, and hands the chosen time to the DateTimeSetter as a Calendar on today with zero
 * seconds.
 */
public class TimePicker extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private DateTimeSetter dateTimeSetter;

    /**
     * Used when the framework re-creates the dialog; such a dialog has no setter and its choice
     * goes nowhere.
     */
    public TimePicker() {
    }

    public TimePicker(DateTimeSetter dateTimeSetter) {
        this.dateTimeSetter = dateTimeSetter;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        return new TimePickerDialog(getActivity(), this, now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
        if (dateTimeSetter != null) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            dateTimeSetter.setTime(cal);
        }
    }
}
