/*
 * Reads unread SMS from the system inbox, resolves each sender's number to a contact name, and
 * tells which notifying packages are known SMS apps. loadSmsInbox makes one inbox query and then
 * one contacts query per row, so its cost grows with the unread count.
 */
package com.caldano.lockscreentemplate.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads unread messages from the SMS provider, for quick reply to the messaging app's
 * notifications.
 */
public class MessageLogReader {
    private static final Uri INBOX = Uri.parse("content://sms/inbox");
    /**
     * Matches exact package names only; for any SMS app not listed here, isMessagingPackage
     * returns false.
     */
    private static final List<String> MESSAGING_PACKAGES = Arrays.asList(
            "com.android.mms",
            "com.google.android.apps.messaging",
            "com.samsung.android.messaging",
            "com.htc.sense.mms",
            "com.sonyericsson.conversations");

    /** Whether the package is an SMS app whose notifications stand for inbox messages. */
    public static boolean isMessagingPackage(String packageName) {
        return MESSAGING_PACKAGES.contains(packageName);
    }

    /** Unread inbox messages, newest first. */
    public static List<SmsMessage> loadSmsInbox(Context context) {
        List<SmsMessage> messages = new ArrayList<>();
        // Selects rows whose read column is 0, newest first; the projection order fixes the
        // indexes used below: 0 id, 1 address, 2 body, 3 date.
        Cursor cursor = context.getContentResolver().query(INBOX,
                new String[]{"_id", "address", "body", "date"}, "read = ?", new String[]{"0"}, "date DESC");
        // A null cursor gives an empty list instead of an exception.
        if (cursor == null) {
            return messages;
        }
        try {
            while (cursor.moveToNext()) {
                String address = cursor.getString(1);
                messages.add(new SmsMessage(cursor.getLong(0), cursor.getLong(3),
                        contactName(context, address), cursor.getString(2), address));
            }
        } finally {
            // Closed in finally, so an exception while reading rows still releases the inbox
            // cursor.
            cursor.close();
        }
        return messages;
    }

    private static String contactName(Context context, String number) {
        String name = number;
        try {
            // The number is URL-encoded before it is appended, so characters such as '+' or spaces
            // stay within one path segment.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                // When several contacts match, the name from the first row wins.
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (RuntimeException e) {
            // no contacts provider or no permission: keep the number
        }
        return name;
    }

    /**
     * True for a messaging app that is not the default SMS app, so its messages are handled by
     * another one.
     */
    public static boolean isSmsHandledElsewhere(Context context, String packageName) {
        // A listed package that is not the current default SMS app returns true; the default app
        // itself, and any unlisted package, return false.
        return isMessagingPackage(packageName)
                && !packageName.equals(Telephony.Sms.getDefaultSmsPackage(context));
    }
}
