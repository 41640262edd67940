package com.teldarel.mbta.app.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * Shows the platform date picker, starting on today, and hands the chosen day to the
 * DateTimeSetter as a Calendar at the current time of day.
 */
public class DatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private DateTimeSetter dateTimeSetter;

    /**
     * Used when the framework re-creates the dialog; such a dialog has no setter and its choice
     * goes nowhere.
     */
    public DatePicker() {
    }

    public DatePicker(DateTimeSetter dateTimeSetter) {
        this.dateTimeSetter = dateTimeSetter;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, now.get(Calendar.YEAR),
                now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
        if (dateTimeSetter != null) {
            Calendar cal = Calendar.getInstance();
            cal.set(year, month, dayOfMonth);
            dateTimeSetter.setDate(cal);
        }
    }
}
