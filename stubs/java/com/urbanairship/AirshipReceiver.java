/* Stand-in for the Urban Airship SDK (not served by any registry): only the members this app calls. */
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;

/**
 * Dispatches the Airship broadcasts (actions and extras in {@link PushManager}) to the callbacks
 * that subclasses override.
 */
public class AirshipReceiver extends BroadcastReceiver {

    private static final String TAG = "AirshipReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case PushManager.ACTION_CHANNEL_UPDATED:
                String channelId = intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID);
                if (channelId == null) {
                    onChannelRegistrationFailed(context);
                } else if (intent.getBooleanExtra(PushManager.EXTRA_CHANNEL_CREATE_REQUEST, false)) {
                    onChannelCreated(context, channelId);
                } else {
                    onChannelUpdated(context, channelId);
                }
                break;
            case PushManager.ACTION_PUSH_RECEIVED: {
                NotificationInfo info = NotificationInfo.fromIntent(intent);
                if (info == null) {
                    return;
                }
                boolean posted = intent.hasExtra(PushManager.EXTRA_NOTIFICATION_ID);
                onPushReceived(context, info.getMessage(), posted);
                if (posted) {
                    onNotificationPosted(context, info);
                }
                break;
            }
            case PushManager.ACTION_NOTIFICATION_OPENED: {
                NotificationInfo info = NotificationInfo.fromIntent(intent);
                if (info == null) {
                    return;
                }
                String buttonId = intent.getStringExtra(PushManager.EXTRA_NOTIFICATION_BUTTON_ID);
                if (buttonId != null) {
                    onNotificationOpened(context, info, new ActionButtonInfo(buttonId));
                } else {
                    // The flag returned by either onNotificationOpened overload is ignored here;
                    // in the Airship SDK, a false result makes the SDK start the application's
                    // launch activity itself.
                    onNotificationOpened(context, info);
                }
                break;
            }
            case PushManager.ACTION_NOTIFICATION_DISMISSED: {
                NotificationInfo info = NotificationInfo.fromIntent(intent);
                if (info != null) {
                    onNotificationDismissed(context, info);
                }
                break;
            }
            default:
                break;
        }
    }

    protected void onChannelCreated(Context context, String channelId) {
    }

    protected void onChannelUpdated(Context context, String channelId) {
    }

    protected void onChannelRegistrationFailed(Context context) {
    }

    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
    }

    protected void onNotificationPosted(Context context, NotificationInfo notificationInfo) {
    }

    /** Returning true tells the SDK an activity was launched. */
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
        return false;
    }

    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo,
                                           ActionButtonInfo actionButtonInfo) {
        return false;
    }

    protected void onNotificationDismissed(Context context, NotificationInfo notificationInfo) {
    }

    public static class NotificationInfo {
        private final PushMessage message;
        private final int notificationId;

        private NotificationInfo(PushMessage message, int notificationId) {
            this.message = message;
            this.notificationId = notificationId;
        }

        /** Null when the intent carries no push payload. */
        static NotificationInfo fromIntent(Intent intent) {
            Bundle bundle = intent.getBundleExtra(PushManager.EXTRA_PUSH_MESSAGE);
            if (bundle == null) {
                Log.e(TAG, intent.getAction() + " without a push message");
                return null;
            }
            return new NotificationInfo(new PushMessage(bundle),
                    intent.getIntExtra(PushManager.EXTRA_NOTIFICATION_ID, -1));
        }

        public PushMessage getMessage() {
            return message;
        }

        public int getNotificationId() {
            return notificationId;
        }
    }

    public static class ActionButtonInfo {
        private final String buttonId;

        private ActionButtonInfo(String buttonId) {
            this.buttonId = buttonId;
        }

        public String getButtonId() {
            return buttonId;
        }
    }
}
