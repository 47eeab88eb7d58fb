/*
 * Listens to notifications posted and removed by other apps and rebroadcasts them to this app
 * only. A posted notification from a messaging package takes one path when quick-reply SMS is on
 * and READ_SMS is granted: it reads the SMS inbox and broadcasts each message not yet sent,
 * tracked in sentNotifications. Every other notification must be clearable, come from another app
 * and be in allowedPackages. allowedPackages stays empty until NotificationActionReceiver gets a
 * request broadcast; that request replaces the set and replays all active notifications, oldest
 * first. The same receiver handles cancel requests. It is registered on bind or rebind and removed
 * on unbind or destroy.
 */
package com.caldano.lockscreentemplate.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.logging.core.AppLogger;
import com.caldano.lockscreentemplate.budle.NotificationCancelBundle;
import com.caldano.lockscreentemplate.budle.NotificationRequestBundle;
import com.caldano.lockscreentemplate.data.ApiLevelUtils;
import com.caldano.lockscreentemplate.data.AppPreferences;
import com.caldano.lockscreentemplate.data.IntentActions;
import com.caldano.lockscreentemplate.data.MessageLogReader;
import com.caldano.lockscreentemplate.data.SmsMessage;
import com.caldano.lockscreentemplate.domain.notification.BaseNotification;
import com.caldano.lockscreentemplate.domain.notification.ContactTime;
import com.caldano.lockscreentemplate.domain.notification.Notification;
import com.caldano.lockscreentemplate.domain.notification.ReplyMessageNotification;
import com.caldano.lockscreentemplate.reply.ReplyNotificationUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @Description: This class is to handle the notifications from other apps
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationService extends NotificationListenerService {

    /**
     * Guards replacement of the allowedPackages reference. The getter hands back the set itself,
     * so reads of its contents happen outside the lock.
     */
    private final Object lock = new Object();

    private NotificationActionReceiver actionReceiver;


    private Set<String> allowedPackages = new HashSet<String>();
    /**
     * Holds one sender/date pair per SMS reply already broadcast, so the same inbox message is not
     * sent twice across notifications.
     */
    private List<ContactTime> sentNotifications = new ArrayList<ContactTime>();

    /**
     * The secure setting holds the flattened names of all enabled notification listeners. A
     * substring match on this service's flattened name gives the result, and a missing setting
     * gives false.
     */
    public static boolean isListenerEnabled(Context context) {
        ComponentName cn = new ComponentName(context, NotificationService.class);
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        Log.e("NotificationService", "isEnabled: " + Boolean.toString(flat != null && flat.contains(cn.flattenToString())));
        return flat != null && flat.contains(cn.flattenToString());
    }

    @Override
    public IBinder onBind(Intent intent) {
        IBinder binder = super.onBind(intent);
        registerActionReceiver();
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        registerActionReceiver();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        unregisterActionReceiver();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        unregisterActionReceiver();
        super.onDestroy();
    }

    /**
     * The null check keeps onBind and onRebind from registering twice. Only senders holding the
     * permission from IntentActions.notificationPermission can deliver to it, and the null handler
     * runs it on the main thread.
     */
    private void registerActionReceiver() {
        if (actionReceiver == null) {
            actionReceiver = new NotificationActionReceiver();
            registerReceiver(actionReceiver, IntentActions.notificationActionFilter(),
                    IntentActions.notificationPermission(this), null);
        }
    }

    /**
     * Setting the field to null lets a later bind register again, and stops a second unbind or
     * destroy from unregistering twice, which would throw.
     */
    private void unregisterActionReceiver() {
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
    }

    public Set<String> getAllowedPackages() {
        synchronized (lock) {
            return allowedPackages;
        }
    }

    public void setAllowedPackages(Set<String> allowedPackages) {
        synchronized (lock) {
            this.allowedPackages = allowedPackages;
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onNotificationPosted(StatusBarNotification sbn) {

        // The SMS path ignores allowedPackages; it only needs a messaging package, the quick-reply
        // setting and READ_SMS.
        if (MessageLogReader.isMessagingPackage(sbn.getPackageName()) && AppPreferences.isQuickReplySms(getApplicationContext())
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
            forwardReplyMessages(sbn);
        } else {
            forwardNotification(sbn);
        }
    }

    private void forwardReplyMessages(StatusBarNotification sbn) {
        List<SmsMessage> messages = MessageLogReader.loadSmsInbox(this);
        String appName = getAppName(sbn.getPackageName());

        // Pruning first drops records for messages no longer in the loaded inbox, so only the
        // messages still present are compared below.
        pruneSentNotifications(messages);

        for (int i = 0; i < messages.size(); i++) {
            SmsMessage message = messages.get(i);

            // Each message gets its own id and tag by adding its index: id 7 with i=2 gives 9, and
            // tag "t" gives "t2". A null tag becomes "null2" through string concatenation. The
            // icon bytes are those of the string "message" rather than an image.
            ReplyMessageNotification notification = new ReplyMessageNotification(message.date, "message".getBytes(),
                    message.sender, message.body, sbn.getPackageName(), sbn.getNotification().contentIntent,
                    MessageLogReader.isSmsHandledElsewhere(getApplicationContext(), sbn.getPackageName()), sbn.getId() + i, sbn.getTag() + i, message.getId() + "", appName,
                    message.getReplyTarget());

            sendReplyIfNew(notification);
        }
    }

    private void sendReplyIfNew(ReplyMessageNotification notification) {
        if (isNewReply(notification)) {
            broadcastNotification(notification);
            sentNotifications.add(new ContactTime(notification.phoneNumber, notification.date));
        }
    }

    private void pruneSentNotifications(List<SmsMessage> messages) {
        java.util.List<ContactTime> currentMessages = new ArrayList<ContactTime>();

        for (SmsMessage message : messages) {
            currentMessages.add(new ContactTime(message.phoneNumber, message.date));
        }

        sentNotifications.retainAll(currentMessages);
    }

    /**
     * A notification is new unless some recorded ContactTime's equals returns true for it. The
     * loop does not stop at the first match.
     */
    private boolean isNewReply(ReplyMessageNotification notification) {
        boolean isNew = true;
        for (ContactTime ct : sentNotifications) {
            if (ct.equals(notification)) {
                isNew = false;
            }
        }

        return isNew;
    }

    private void forwardNotification(StatusBarNotification sbn) {
        if (sbn.isClearable() && !isOwnPackage(sbn.getPackageName()) && isAllowedPackage(sbn.getPackageName())) {

            String appName = getAppName(sbn.getPackageName());

            // Keys exist only on API levels where ApiLevelUtils reports support; elsewhere an
            // empty key is sent and cancels fall back to package, tag and id.
            String notificationKey = "";
            if (ApiLevelUtils.isNotificationKeySupported()) {
                notificationKey = sbn.getKey();
            }

            Notification notification = null;

            Bundle extras = sbn.getNotification().extras;
            String title = getBundleText("android.title", extras);
            String contentText = getBundleText("android.text", extras);

            final int MAX_IMAGESIZE = 200;
            byte[] iconByte = null;

            Bitmap icon = null;

            try {
                // The large icon may not be a Bitmap, and then the cast throws; icon stays null
                // and the notification is sent without an image.
                icon = (Bitmap) extras.getParcelable("android.largeIcon");
            } catch (ClassCastException e) {

            }

            try {
                if (icon != null && (icon.getHeight() > MAX_IMAGESIZE || icon.getWidth() > MAX_IMAGESIZE)) {
                    icon = scaleBitmap(icon);
                }
            } catch (ClassCastException e) {

            }

            // With no icon the bytes of the string "null" are sent, so the receiver always gets a
            // non-null array.
            iconByte = "null".getBytes();
            if (icon != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect.
                icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
                iconByte = stream.toByteArray();
            }

            // Only notifications that ReplyNotificationUtil accepts for their package and reply
            // intent are broadcast; the rest are dropped after the icon work.
            if (ReplyNotificationUtil.isSendable(sbn.getPackageName(), ReplyNotificationUtil.getReplyIntent(sbn))) {

                notification = new com.caldano.lockscreentemplate.domain.notification.Notification(sbn.getPostTime(), iconByte, title, contentText, sbn.getPackageName(),
                        sbn.getNotification().contentIntent, MessageLogReader.isSmsHandledElsewhere(getApplicationContext(), sbn.getPackageName()), sbn.getId(), sbn.getTag(), notificationKey,
                        appName, ReplyNotificationUtil.getReplyKey(sbn), ReplyNotificationUtil.getReplyIntent(sbn));

                broadcastNotification(notification);

                // The icon has already been copied into iconByte, so its pixel memory can be freed
                // right after the broadcast.
                if (icon != null) {
                    icon.recycle();
                    icon = null;
                }
            }
        }
    }

    /**
     * Scales so the longer side becomes 200 and the other keeps the ratio, cut down by the int
     * cast. For 400x300 the scale is 0.5, giving 200x150. For 300x600 it is 1/3, giving 100x200. A
     * square goes through the width branch.
     */
    private Bitmap scaleBitmap(Bitmap icon) {
        Log.e("NotificationService", "bmpWidth: " + icon.getWidth());
        int MAX_IMAGESIZE = 200;
        int h = 0;
        int w = 0;
        float scale = 0;

        if (icon.getWidth() >= icon.getHeight()) {
            scale = ((float) MAX_IMAGESIZE / icon.getWidth());
            h = (int) (icon.getHeight() * scale);
            w = MAX_IMAGESIZE;
        } else {
            scale = ((float) MAX_IMAGESIZE / icon.getHeight());
            h = MAX_IMAGESIZE;
            w = (int) (icon.getWidth() * scale);
        }

        Log.e("NotificationService", "scale: " + scale);
        Log.e("NotificationService", "h: " + h + " w: " + w);
        return Bitmap.createScaledBitmap(icon, w, h, true);
    }

    private void broadcastNotification(BaseNotification notification) {
        Intent intent = IntentActions.notificationPostedIntent(notification);
        // Setting the package limits delivery to this app's own receivers.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private String getAppName(String packageName) {
        PackageManager manager = getPackageManager();
        String appName = "";

        // If the package has no label, the name after its last dot is used, so "com.example.mail"
        // gives "mail".
        try {
            appName = manager.getApplicationLabel(manager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            // fall back to the last segment of the package name
            String[] parts = packageName.split("\\.");

            if (parts.length > 0) {
                appName = parts[parts.length - 1];
            } else if (parts.length == 1) {
                appName = parts[0];
            }
        }

        return appName;
    }

    /**
     * Gives an empty string when the bundle is null or the key is missing, because the null value
     * makes toString throw and the exception is caught.
     */
    public String getBundleText(String key, Bundle bundle) {
        String value = "";

        try {
            value = bundle.getCharSequence(key).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

        Log.e("NotificationService", "removed: " + sbn.getPackageName());

        // The same filters as the posted path apply, so a removal is only reported for
        // notifications that could have been forwarded.
        if (sbn.isClearable() && !isOwnPackage(sbn.getPackageName()) && isAllowedPackage(sbn.getPackageName())) {

            String appName = getAppName(sbn.getPackageName());

            if (sbn.getPackageName().equals("com.htc.sense.mms")) {
                Log.e("NotificationService", "id: " + sbn.getId());
            }

            String notificationKey = "";
            if (ApiLevelUtils.isNotificationKeySupported()) {
                notificationKey = sbn.getKey();
            }

            // The removal carries only identity fields (time, package, id, tag, key, app name),
            // with no icon, blank title and text, and no reply data.
            Notification notification = new Notification(sbn.getPostTime(), null, " ", " ", sbn.getPackageName(), sbn.getNotification().contentIntent,
                    MessageLogReader.isSmsHandledElsewhere(getApplicationContext(), sbn.getPackageName()), sbn.getId(), sbn.getTag(), notificationKey, appName, null, null);
            Intent removedIntent = IntentActions.notificationRemovedIntent(notification);
            removedIntent.setPackage(getPackageName());
            sendBroadcast(removedIntent);
        }
    }

    private void postActiveNotifications() {
        AppLogger.trace();

        // Called after a new allowed-package set arrives, so notifications already on screen are
        // sent through the same routing as new ones.
        StatusBarNotification[] statusBarNotifications = getActiveNotifications();

        if (statusBarNotifications != null && statusBarNotifications.length > 0) {
            ArrayList<StatusBarNotification> notifications = new ArrayList<StatusBarNotification>(Arrays.asList(statusBarNotifications));
            // Sorts in ascending post time, so post times 300 and 100 are replayed as 100, then
            // 300.
            Collections.sort(notifications, new Comparator() {
                @Override
                public int compare(Object o, Object o2) {
                    return compareByPostTime((StatusBarNotification) o, (StatusBarNotification) o2);
                }

                public int compareByPostTime(StatusBarNotification first, StatusBarNotification second) {
                    return Long.valueOf(first.getPostTime()).compareTo(second.getPostTime());
                }
            });
            for (StatusBarNotification notification : notifications) {
                onNotificationPosted(notification);
            }
        }
    }

    private boolean isOwnPackage(String packageName) {
        return getPackageName().equals(packageName);
    }

    private boolean isAllowedPackage(String packageName) {
        // Until the first request broadcast the set is empty, so no regular notification is
        // forwarded before then.
        return getAllowedPackages().contains(packageName);
    }


    /**
     * Handles two actions. A request replaces allowedPackages with a copy of the bundle's keys and
     * replays active notifications. A cancel removes a notification by key where keys are
     * supported, or by package, tag and id where they are not.
     */
    private class NotificationActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(IntentActions.ACTION_NOTIFICATION_REQUEST)) {
                NotificationRequestBundle requestBundle = (NotificationRequestBundle) intent.getParcelableExtra(IntentActions.EXTRA_NOTIFICATION_REQUEST);

                if (requestBundle != null) {
                    // Copying into a new HashSet keeps later changes to the bundle's key
                    // collection out of the service's set.
                    setAllowedPackages(new HashSet<String>(requestBundle.keys));

                    for (String s : NotificationService.this.allowedPackages) {
                    }

                    postActiveNotifications();
                }

            } else if (action.equals(IntentActions.ACTION_NOTIFICATION_CANCEL)) {
                NotificationCancelBundle cancelBundle = (NotificationCancelBundle) intent.getParcelableExtra(IntentActions.EXTRA_NOTIFICATION_CANCEL);

                if (cancelBundle != null) {
                    // Cancel failures are only printed, so a bad or stale cancel request does not
                    // crash the receiver.
                    try {
                        if (ApiLevelUtils.isNotificationKeySupported()) {
                            cancelNotification(cancelBundle.key);
                        } else {
                            cancelNotification(cancelBundle.packageName, cancelBundle.tag, cancelBundle.id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
