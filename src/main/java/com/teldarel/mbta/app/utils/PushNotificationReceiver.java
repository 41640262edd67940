/*
 * Receives Urban Airship channel and notification callbacks and only logs them through Timber,
 * with the channel id, alert text, notification id or button id as each one applies. No state is
 * kept between callbacks.
 */
package com.teldarel.mbta.app.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;

import timber.log.Timber;

/**
 * Custom AirshipReceiver to handle events.
 */
public class PushNotificationReceiver extends AirshipReceiver {

    /**
     * channelId is the id the Airship SDK assigned to this install's push registration.
     */
    @Override
    protected void onChannelCreated(@NonNull Context context, @NonNull String channelId) {
        Timber.d("Channel created. Channel Id: %s", channelId);
    }

    @Override
    protected void onChannelUpdated(@NonNull Context context, @NonNull String channelId) {
        Timber.d("Channel updated. Channel Id: %s", channelId);
    }

    /**
     * Unlike the other callbacks, this one receives no channel id or message, so only the failure
     * itself is logged.
     */
    @Override
    protected void onChannelRegistrationFailed(Context context) {
        Timber.d("Channel registration failed.");
    }

    /**
     * notificationPosted tells whether the SDK showed a notification for this push; the message is
     * only logged either way.
     */
    @Override
    protected void onPushReceived(@NonNull Context context, @NonNull PushMessage message,
                                  boolean notificationPosted) {
        Timber.d("Received push message. Alert: %s. posted notification: %s",
                message.getAlert(), notificationPosted);
    }

    @Override
    protected void onNotificationPosted(@NonNull Context context,
                                        @NonNull NotificationInfo notificationInfo) {
        Timber.d("Notification posted. Alert: %s. NotificationId: %s",
                notificationInfo.getMessage().getAlert(), notificationInfo.getNotificationId());
    }

    @Override
    protected boolean onNotificationOpened(@NonNull Context context,
                                           @NonNull NotificationInfo notificationInfo) {
        Timber.d("Notification opened. Alert: %s. NotificationId: %s",
                notificationInfo.getMessage().getAlert(), notificationInfo.getNotificationId());
        // Returning false leaves the open to the Airship SDK's default handling.
        return false;
    }

    @Override
    protected boolean onNotificationOpened(@NonNull Context context,
                                           @NonNull NotificationInfo notificationInfo,
                                           @NonNull ActionButtonInfo actionButtonInfo) {
        // Only the button id and the notification id are logged here, not the alert text.
        Timber.d("Notification action button opened. Button ID: %s. NotificationId: %s",
                actionButtonInfo.getButtonId(), notificationInfo.getNotificationId());
        // Returning false again leaves the action to the SDK's default handling.
        return false;
    }

    /**
     * A dismissed notification is only logged; nothing is cleaned up.
     */
    @Override
    protected void onNotificationDismissed(@NonNull Context context,
                                           @NonNull NotificationInfo notificationInfo) {
        Timber.d("Notification dismissed. Alert: %s. Notification ID: %s",
                notificationInfo.getMessage().getAlert(), notificationInfo.getNotificationId());
    }

}
