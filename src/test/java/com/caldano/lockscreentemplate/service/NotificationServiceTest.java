package com.caldano.lockscreentemplate.service;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.service.notification.StatusBarNotification;

import com.caldano.lockscreentemplate.budle.NotificationCancelBundle;
import com.caldano.lockscreentemplate.budle.NotificationRequestBundle;
import com.caldano.lockscreentemplate.data.AppPreferences;
import com.caldano.lockscreentemplate.data.IntentActions;
import com.caldano.lockscreentemplate.domain.notification.BaseNotification;
import com.caldano.lockscreentemplate.domain.notification.Notification;
import com.caldano.lockscreentemplate.domain.notification.ReplyMessageNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    /** The SMS provider's inbox, answering queries through SQLite. */
    public static class SmsProvider extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) opens an in-memory database that lasts as long as the
         * provider object.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // The columns are the ones inbox() writes: address, body, date and read.
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER, read INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("sms", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("sms", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationService service;

    @Before
    public void bindService() {
        // Created and then bound, as the system binds a notification listener, so each test starts
        // with a fresh service.
        service = Robolectric.buildService(NotificationService.class).create().bind().get();
    }

    private StatusBarNotification post(String packageName, int id, String title) {
        // Builds the notification on channel c, with its text formed as the title plus " text",
        // which the forwarding test checks.
        android.app.Notification notification = new android.app.Notification.Builder(app, "c")
                .setContentTitle(title).setContentText(title + " text").build();
        shadowOf(service).addActiveNotification(packageName, id, notification);
        StatusBarNotification[] active = service.getActiveNotifications();
        // The new notification is the last entry, and its key is what later assertions compare
        // against.
        return active[active.length - 1];
    }

    /** The notifications forwarded since the last call. */
    private List<BaseNotification> forwarded() {
        // Idles first so the receivers scheduled by sendBroadcast have run before the record is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<BaseNotification> posted = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (IntentActions.ACTION_NOTIFICATION_POSTED.equals(intent.getAction())) {
                posted.add((BaseNotification) intent.getParcelableExtra(IntentActions.EXTRA_NOTIFICATION));
            }
        }
        shadowOf(app).clearBroadcastIntents();
        return posted;
    }

    @Test
    public void requestForwardsAllowedNotificationsAndCancelRemovesThem() {
        StatusBarNotification allowed = post("com.allowed", 1, "Hi");
        post("com.other", 2, "Other");

        // Only com.allowed is listed in the request, so just one of the two active notifications
        // is forwarded, with its title, text and key copied.
        app.sendBroadcast(new Intent(IntentActions.ACTION_NOTIFICATION_REQUEST).putExtra(
                IntentActions.EXTRA_NOTIFICATION_REQUEST, new NotificationRequestBundle(Arrays.asList("com.allowed"))));
        List<BaseNotification> posted = forwarded();
        assertEquals(1, posted.size());
        Notification notification = (Notification) posted.get(0);
        assertEquals("com.allowed", notification.packageName);
        assertEquals("Hi", notification.title);
        assertEquals("Hi text", notification.text);
        assertEquals(allowed.getKey(), notification.key);

        service.onNotificationRemoved(allowed);
        // Removal is reported at once, without idling, as ACTION_NOTIFICATION_REMOVED with the
        // same key. forwarded() cleared the earlier broadcasts, so this one is first.
        Intent removed = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(IntentActions.ACTION_NOTIFICATION_REMOVED, removed.getAction());
        assertEquals(allowed.getKey(), ((Notification) removed.getParcelableExtra(IntentActions.EXTRA_NOTIFICATION)).key);

        // The cancel crosses processes: its bundle is parcelled on the way.
        Intent cancel = new Intent(IntentActions.ACTION_NOTIFICATION_CANCEL).putExtra(IntentActions.EXTRA_NOTIFICATION_CANCEL,
                new NotificationCancelBundle(notification.key, notification.packageName, notification.tag, notification.id));
        Parcel parcel = Parcel.obtain();
        cancel.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        app.sendBroadcast(Intent.CREATOR.createFromParcel(parcel));
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling by key removes com.allowed and leaves only com.other active.
        assertEquals(1, service.getActiveNotifications().length);
        assertEquals("com.other", service.getActiveNotifications()[0].getPackageName());
    }

    /** Another installed app's broadcasts neither cancel notifications nor request them. */
    @Test
    public void otherAppsCannotCancelOrRequestNotifications() throws Exception {
        StatusBarNotification allowed = post("com.allowed", 1, "Hi");
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        // A context for another installed package, so its broadcasts are sent from that package
        // rather than from this app.
        Context otherApp = app.createPackageContext("com.other", 0);

        otherApp.sendBroadcast(new Intent(IntentActions.ACTION_NOTIFICATION_REQUEST).putExtra(
                IntentActions.EXTRA_NOTIFICATION_REQUEST, new NotificationRequestBundle(Arrays.asList("com.allowed"))));
        otherApp.sendBroadcast(new Intent(IntentActions.ACTION_NOTIFICATION_CANCEL).putExtra(IntentActions.EXTRA_NOTIFICATION_CANCEL,
                new NotificationCancelBundle(allowed.getKey(), "com.allowed", null, 1)));
        assertTrue(forwarded().isEmpty());
        assertEquals(1, service.getActiveNotifications().length);
    }

    @Test
    public void smsAppNotificationBecomesRepliesForUnreadInboxMessages() {
        // Reading the inbox needs the provider under the sms authority, READ_SMS granted and quick
        // reply turned on.
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        AppPreferences.setQuickReplySms(app, true);
        // Two unread messages and one read message. Only the unread ones become replies.
        inbox("555", "first", 1000, 0);
        inbox("556", "second", 2000, 0);
        inbox("557", "already read", 3000, 1);

        StatusBarNotification sms = post("com.android.mms", 7, "2 messages");
        service.onNotificationPosted(sms);
        List<BaseNotification> posted = forwarded();
        // One reply for each unread message, newest first: 556 at 2000 comes before 555 at 1000.
        // The SMS app's own notification is not among the forwarded items.
        assertEquals(2, posted.size());
        ReplyMessageNotification newest = (ReplyMessageNotification) posted.get(0);
        assertEquals("556", newest.phoneNumber);
        assertEquals("second", newest.text);
        assertEquals(Long.valueOf(2000), newest.date);
        assertEquals("555", ((ReplyMessageNotification) posted.get(1)).phoneNumber);

        // Only messages not forwarded before go out again.
        inbox("558", "third", 4000, 0);
        // After 558 is added, posting the same notification again yields only that new message,
        // still as a reply.
        service.onNotificationPosted(sms);
        posted = forwarded();
        assertEquals(1, posted.size());
        assertEquals("third", posted.get(0).text);
        assertTrue(posted.get(0) instanceof ReplyMessageNotification);
    }

    private void inbox(String address, String body, long date, int read) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("read", read);
        // Inserts one row through the content resolver. A read value of 0 marks the message unread
        // and 1 marks it read.
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
    }
}
