package com.teldarel.mbta.app.models;

import android.content.Context;

import com.teldarel.mbta.app.R;

public enum MbtaDayType {
    Sunday(R.plurals.sunday),
    Saturday(R.plurals.saturday),
    Weekday(R.plurals.weekday);

    private final int uiNameResId;

    MbtaDayType(int uiNameResId) {
        this.uiNameResId = uiNameResId;
    }

    /**
     * Matches dayType against each singular UI name in the current locale. Returns null when none
     * matches, and dayType must not be null.
     */
    public static MbtaDayType getDayFromString(Context context, String dayType) {
        for(MbtaDayType type : MbtaDayType.values()) {
            if(dayType.equals(type.getUiName(context))) {
                return type;
            }
        }
        return null;
    }

    //returns the singular name of the calendar type for the keyword 'such and such day type schedule'
    //this method should probably not be used from date calculations; it is better for those to use
    //the raw MbtaDayType enums when working logically. Use this mainly for the UI
    public String getUiName(Context context) {
        return getUiName(context, 1);
    }

    /**
     * quantity selects the plural form. A resource id of 0 or less yields null.
     */
    public String getUiName(Context context, int quantity) {
        return uiNameResId <= 0 ? null : context.getResources().getQuantityString(uiNameResId, quantity);
    }

}
