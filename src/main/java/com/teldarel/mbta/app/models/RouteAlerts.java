/*
 * Binds an alerts response with Gson: "data" holds the alerts and "included" holds route
 * descriptions. getAlerts flattens each raw alert into an Alert and converts its timestamps
 * through DateUtils. Every alert is labelled with the long name of the route whose id was
 * requested. The start time comes from the first active period and the end time from the last.
 */
package com.teldarel.mbta.app.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.teldarel.mbta.app.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class RouteAlerts {
    @SerializedName("data")
    private ArrayList<RouteAlert> alerts;
    @SerializedName("included")
    private ArrayList<RouteDescription> routeDescriptions;
    /**
     * Returns an empty list when the response had no alerts. The route name is looked up once and
     * shared by every alert; an alert without attributes throws a NullPointerException.
     */
    public List<Alert> getAlerts(@NonNull String routeId) {
        ArrayList<Alert> parsedAlerts = new ArrayList<>();
        if(this.alerts != null) {
            String routeName = findRouteName(routeId);
            Alert alert;
            for(RouteAlert routeAlert : this.alerts) {
                alert = new Alert(routeAlert.getAlertId(), null,
                        routeAlert.getAttributes().getHeaderText(),
                        routeAlert.getAttributes().getDescriptionText(),
                        routeAlert.getAttributes().getUrl(),
                        routeAlert.getAttributes().getLastUpdated(),
                        routeAlert.getAttributes().getAlertLifecycle(),
                        routeAlert.getAttributes().getStartDate(),
                        routeAlert.getAttributes().getEndDate(),
                        routeName);
                parsedAlerts.add(alert);
            }
        }
        return parsedAlerts;
    }

    /**
     * A linear scan in which the first id match wins. Returns "" when there are no descriptions or
     * no match, but a matched route may still have a null long name.
     */
    private String findRouteName(@NonNull String routeId) {
        if(routeDescriptions != null) {
            for(RouteDescription routeD : routeDescriptions) {
                if(routeD.getId().equals(routeId)) {
                    return routeD.getAttributes().getLongName();
                }
            }
        }
        return "";
    }

    /**
     * Gson fills these private inner classes; nothing outside this class sees them.
     */
    private class RouteAlert {
        @SerializedName("id")
        String alertId;
        @SerializedName("attributes")
        RouteAlertAttributes attributes;

        String getAlertId() {
            return alertId;
        }

        RouteAlertAttributes getAttributes() {
            return attributes;
        }
    }

    private class RouteDescription {
        String id;
        RouteDescriptionAttributes attributes;
        String getId() {
            return id;
        }

        RouteDescriptionAttributes getAttributes() {
            return attributes;
        }

    }

    private class RouteDescriptionAttributes {
        String longName;

        String getLongName() {
            return longName;
        }
    }

    private class RouteAlertAttributes {
        @SerializedName("description")
        String descriptionText;
        @SerializedName("header")
        String headerText;
        @SerializedName("updated_at")
        String lastUpdated;
        String url;
        @SerializedName("active_period")
        ArrayList<EffectPeriod> effectPeriods;
        @SerializedName("lifecycle")
        String alertLifecycle;

        String getHeaderText() {
            return headerText;
        }

        String getDescriptionText() {
            return descriptionText;
        }

        String getUrl() {
            return url;
        }

        String getAlertLifecycle() {
            return alertLifecycle;
        }

        /**
         * Together with getEndDate, spans from the first listed period to the last. For periods
         * [A–B] and [C–D], the start is A and the end is D, provided the response lists the
         * periods in order. Returns null when there are no periods.
         */
        @Nullable
        String getStartDate() {
            if(effectPeriods != null && !effectPeriods.isEmpty()) {
                return effectPeriods.get(0).getEffectStart();
            }
            return null;
        }

        /**
         * Also null when the last period has no end.
         */
        @Nullable
        String getEndDate() {
            if(effectPeriods != null && !effectPeriods.isEmpty()){
                return effectPeriods.get(effectPeriods.size()-1).getEffectEnd();
            }
            return null;
        }

        /**
         * Converts the ISO offset timestamp through DateUtils, unlike the period getters, which
         * check for null first.
         */
        String getLastUpdated() {
            return DateUtils.convertIsoOffsetDateTimeToEpochTime(lastUpdated);
        }

    }

    private class EffectPeriod {
        @SerializedName("start")
        String effectStart;
        @SerializedName("end")
        String effectEnd;

        /**
         * A missing start or end returns null instead of reaching the converter.
         */
        @Nullable
        String getEffectStart() {
            return effectStart != null
                    ? DateUtils.convertIsoOffsetDateTimeToEpochTime(effectStart) : null;
        }

        @Nullable
        String getEffectEnd() {
            return effectEnd != null
                    ? DateUtils.convertIsoOffsetDateTimeToEpochTime(effectEnd) : null;
        }
    }
}
