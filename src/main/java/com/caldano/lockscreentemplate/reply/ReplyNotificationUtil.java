package com.caldano.lockscreentemplate.reply;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.Action;
import android.support.v4.app.NotificationCompat.WearableExtender;
import android.support.v4.app.RemoteInput;
import android.telephony.SmsManager;
import android.util.Log;

import com.caldano.lockscreentemplate.domain.notification.BaseNotification;
import com.caldano.lockscreentemplate.domain.notification.Notification;
import com.caldano.lockscreentemplate.domain.notification.ReplyMessageNotification;

import java.util.List;

/**
 * Sends replies to messaging notifications, either by firing the reply action's PendingIntent with
 * RemoteInput results or by SMS.
 */
public class ReplyNotificationUtil {

    private static String logTag = "a";

    /**
     * Both type checks run independently; a notification matching neither type sends nothing.
     */
    public static void sendReply(BaseNotification baseNotification, Context context, String message) {
        if (baseNotification instanceof Notification)
            sendReplyViaAction((Notification) baseNotification, context, message);
        if (baseNotification instanceof ReplyMessageNotification)
            sendSms(((ReplyMessageNotification) baseNotification).phoneNumber, message);

    }

    public static void sendReplyViaAction(Notification notification, Context context, String message) {
        Bundle results = new Bundle();
        Intent fillInIntent = new Intent();
        // The action only wraps the stored PendingIntent for sending here; its icon and title are
        // never displayed.
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(-1, null, notification.remoteActionPendingIntent).build();
        // The result key must equal the key the target app put on its own RemoteInput, or the app
        // finds no text in the returned intent.
        RemoteInput[] remoteInputs = {new RemoteInput.Builder(notification.remoteActionResultKey).build()};
        results.putCharSequence(remoteInputs[0].getResultKey(), message);
        RemoteInput.addResultsToIntent(remoteInputs, fillInIntent, results);
        // A notification without a reply intent is skipped silently.
        if (action.actionIntent != null) {
            try {
                // The RemoteInput results in fillInIntent are merged into
                // the app's own intent when sent.
                action.actionIntent.send(context, 0, fillInIntent);
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No sent or delivery callbacks are passed, and any failure is only logged, so callers get no
     * signal of failure.
     */
    public static void sendSms(String phoneNumber, String message) {
        try {

            SmsManager smsManager = SmsManager.getDefault();
            // A text longer than one SMS goes out in parts, joined again on the receiving phone.
            smsManager.sendMultipartTextMessage(phoneNumber, null, smsManager.divideMessage(message), null, null);

        } catch (Exception e) {

            Log.e(logTag, "send sms: " + e.getLocalizedMessage());
        }

    }

    /**
     * Returns the result key of the reply input in the action at the package's fixed index, or ""
     * if the package is unknown, the list is empty or no key matches.
     */
    public static String getReplyKey(StatusBarNotification sbn) {
        String replyActionKey = "";
        WearableExtender wearableExtender = new WearableExtender(sbn.getNotification());
        List<Action> actions = wearableExtender.getActions();

        if (actions != null && actions.size() > 0) {
            for (int i = 0; i < actions.size(); i++) {
                Action act = actions.get(i);
                if (i == getActionIndex(sbn.getPackageName())) {
                    RemoteInput remoteInput = findRemoteInput(act, sbn.getPackageName());
                    if (remoteInput != null)
                        replyActionKey = remoteInput.getResultKey();
                }
            }
        }
        return replyActionKey;
    }

    /**
     * Selects the action in the same way as getReplyKey and returns its PendingIntent, or null.
     */
    public static PendingIntent getReplyIntent(StatusBarNotification sbn) {
        PendingIntent replyIntent = null;
        WearableExtender wearableExtender = new WearableExtender(sbn.getNotification());
        List<Action> actions = wearableExtender.getActions();

        if (actions != null && actions.size() > 0) {
            for (int i = 0; i < actions.size(); i++) {
                Action act = actions.get(i);
                if (i == getActionIndex(sbn.getPackageName())) {
                    replyIntent = act.getActionIntent();
                }
            }
        }
        return replyIntent;
    }

    /**
     * If several inputs match, the last one wins.
     */
    private static RemoteInput findRemoteInput(Action act, String packageName) {
        RemoteInput replyRemoteInput = null;

        RemoteInput[] remoteInputs = act.getRemoteInputs();
        if (remoteInputs != null && remoteInputs.length > 0) {

            for (RemoteInput input : remoteInputs) {
                if (isVoiceReply(input.getResultKey(), packageName)) {
                    replyRemoteInput = input;
                }
            }
        }

        return replyRemoteInput;
    }

    /**
     * Matches on a substring of the result key chosen per package; any other package gives false.
     */
    private static boolean isVoiceReply(String replyKey, String packageName) {
        boolean answer = false;

        if (packageName.equals("com.facebook.orca"))
            if (replyKey.contains("voice"))
                answer = true;

        if (packageName.equals("com.whatsapp"))
            if (replyKey.contains("voice"))
                answer = true;

        if (packageName.equals("com.viber.voip"))
            if (replyKey.contains("reply"))
                answer = true;

        if (packageName.equals("org.telegram.messenger"))
            if (replyKey.contains("voice"))
                answer = true;

        return answer;
    }

    // Position of the reply action among the wearable actions of each messenger.
    private static int getActionIndex(String packageName) {

        if (packageName.equals("com.facebook.orca"))
            return 1;

        if (packageName.equals("com.whatsapp"))
            return 0;

        if (packageName.equals("com.viber.voip"))
            return 0;

        if (packageName.equals("org.telegram.messenger"))
            return 0;

        // -1 never equals a loop index, so unknown packages yield no key and no intent.
        return -1;
    }


    /**
     * Only one package needs a reply intent; every other package, including unknown ones, counts
     * as sendable even with a null intent.
     */
    public static boolean isSendable(String packageName, PendingIntent replyIntent) {
        if (packageName.equals("org.telegram.messenger") && replyIntent == null)
            return false;

        return true;
    }
}
