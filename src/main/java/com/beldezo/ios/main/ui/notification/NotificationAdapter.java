/*
 * Shows notifications and one music-control item in a RecyclerView whose backing list follows
 * posted and removed notifications. Listener callbacks only queue PostNotificationTask or
 * RemoveNotificationTask on the handler, so list changes run one at a time in arrival order on the
 * handler's thread. Most changes then schedule refreshTask, which sorts the list and rebinds
 * everything 200 ms later. The music item is kept apart: onMusicStartPlaying places it at position
 * 0, while updateMusic and updateMusicPosition fill shared fields that bindMusic reads and rebind
 * position 0.
 */
package com.beldezo.ios.main.ui.notification;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v4.util.ArraySet;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.logging.core.AppLogger;
import com.caldano.lockscreentemplate.data.ApiLevelUtils;
import com.caldano.lockscreentemplate.data.AppPreferences;
import com.caldano.lockscreentemplate.domain.notification.BaseNotification;
import com.caldano.lockscreentemplate.domain.notification.MusicNotification;
import com.caldano.lockscreentemplate.domain.notification.Notification;
import com.caldano.lockscreentemplate.domain.notification.ReplyMessageNotification;
import com.caldano.lockscreentemplate.domain.notification.SortableNotification;
import com.caldano.lockscreentemplate.listener.NotificationListener;
import com.beldezo.ios.main.ui.settings.manager.SettingsManager;
import com.beldezo.ios.main.ui.view.BlurringRelaltiveLayout;
import com.beldezo.ios.main.ui.view.CircularImageView;
import com.beldezo.ios.main.ui.view.common.WidthProvider;
import com.beldezo.ios.main.util.DrawableResolver;
import com.beldezo.ios.remotecontroller.event.ControlAction;
import com.beldezo.ios.remotecontroller.event.RemoteMusicState;
import com.phonex.ios12.locker.R;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements NotificationListener {

    /**
     * Reassigned on every type-0 holder creation, so it points only at the most recently created
     * notification holder.
     */
    public NotificationViewHolder notificationHolder;
    private SeekProgressListener progressListener;
    /**
     * The single music item shared by the list and bindMusic. Whichever of onMusicStartPlaying or
     * updateMusic runs first creates it.
     */
    private MusicNotification musicNotification;
    /**
     * Handed to each holder's blurring layout on bind, so it has to be set before items bind to
     * take effect.
     */
    private View blurredView;
    /**
     * Backing list for positions and view types. It is changed by the posted tasks, the refresh
     * task's sort and onMusicStartPlaying.
     */
    private List<SortableNotification> notifications = new ArrayList<SortableNotification>();
    /**
     * Gets each holder as it binds and is cleared whenever a posted notification is processed.
     */
    private ArraySet<RecyclerView.ViewHolder> boundHolders = new ArraySet<>();

    /**
     * Latest state passed to updateMusic. Its package name keeps that app's notifications from
     * being added as new entries.
     */
    private RemoteMusicState remoteMusicState;
    /** The player's position in ms, shown by the music item. */
    private long musicPosition;

    // resources
    private final Context context;

    // listeners
    private NotificationActionListener actionListener;

    /**
     * Read once in the constructor, so a later preference change is not seen by this adapter.
     */
    private boolean hideSensitiveNotifications;

    public NotificationAdapter(Context context, NotificationActionListener actionListener, SeekProgressListener progressListener) {
        this.context = context;
        this.actionListener = actionListener;
        this.progressListener = progressListener;

        hideSensitiveNotifications = AppPreferences.isHideSensitiveNotifications(context.getApplicationContext());

        removedCount = 0;
    }

    public void setBlurredView(ImageView imageView) {
        this.blurredView = imageView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: {
                int layoutResourceId = SettingsManager.getInstance().getNotificationLayout();
                View notificationView = LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, parent, false);
                notificationHolder = new NotificationViewHolder(notificationView);
                return notificationHolder;
            }
            case 1:
                return new MusicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_music_view, parent, false));
        }

        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderGen, int position) {

        if (holderGen instanceof NotificationViewHolder) {
            try {
                final BaseNotification notification = (BaseNotification) notifications.get(position);
                NotificationViewHolder holder = (NotificationViewHolder) holderGen;
                holder.bind(notification);

                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("NotificationRecyclerA", "onClick: deleteButton");
                        actionListener.onDelete(notification);
                    }
                });

                holder.openButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("NotificationRecyclerA", "onClick: openButton");
                        actionListener.onOpen(notification);
                    }
                });

                boundHolders.add(holder);
            } catch (Exception e) {
                Log.e("NotificationRecyclerA", " message" + e.getMessage());
            }

        } else if (holderGen instanceof MusicViewHolder) {
            // The music holder takes no position and binds from the shared music fields.
            MusicViewHolder holder = (MusicViewHolder) holderGen;
            holder.bindMusic();
            AppLogger.log("HOLDER: notification view holder");
            boundHolders.add(holder);
        } else {
            Log.e("NotificationRecyclerA", "HOLDER: null");
        }
    }


    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }


    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemViewType(int position) {
        if (notifications.get(position) instanceof BaseNotification) return 0;
        else if (notifications.get(position) instanceof MusicNotification) return 1;
        else return -1;
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    private final Object lock = new Object();
    /**
     * Created with the Looper of the thread that constructs the adapter, and every post and remove
     * task runs there one after another.
     */
    private final Handler handler = new Handler();
    /**
     * Sorts by the natural order of SortableNotification before a full refresh, so item positions can
     * change after every refresh.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            Collections.sort(notifications);
            NotificationAdapter.this.notifyDataSetChanged();
        }
    };

    /**
     * Each call queues another run 200 ms later. Calls are not merged, so three changes in a burst
     * sort and rebind three times.
     */
    private void scheduleRefresh() {
        Log.e("NotificationRecyclerA", "update");
        handler.postDelayed(refreshTask, 200);
    }

    @Override
    public void onNotificationPosted(BaseNotification notification) {
        PostNotificationTask task = new PostNotificationTask(notification);
        handler.post(task);
    }

    private class PostNotificationTask implements Runnable {

        private final SortableNotification notification;

        public PostNotificationTask(BaseNotification postedNotification) {
            if (postedNotification instanceof Notification) {
                Log.e("NotificationRecyclerA", "POSTED NOTIFICATION: " + ((Notification) postedNotification).key +
                        " date:  text: " + postedNotification.text + " date: " + postedNotification.date);
            }
            notification = postedNotification;
        }

        @Override
        public void run() {
            boundHolders.clear();

            // Without notification keys, entries are matched by package name. The loop does not
            // stop at a match, so every entry of that package is replaced. For example, [A(pkg x),
            // B(pkg y)] with C(pkg x) posted becomes [C, B].
            if (!ApiLevelUtils.hasNotificationKeys()) {
                boolean shouldAdd = true;
                for (int i = 0; i < notifications.size(); i++) {
                    if (notification instanceof BaseNotification && notifications.get(i) instanceof BaseNotification
                            && ((BaseNotification) notification).packageName.equals(((BaseNotification) notifications.get(i)).packageName)) {
                        notifications.set(i, notification);
                        scheduleRefresh();
                        shouldAdd = false;
                    }
                }
                if (shouldAdd) {
                    notifications.add(notification);
                    scheduleRefresh();
                }
            } else {
                // With keys, it looks for the first entry whose key equals the posted one,
                // comparing Notification with Notification and ReplyMessageNotification with
                // ReplyMessageNotification.
                int index = 0;
                boolean shouldAdd = true;
                if (ApiLevelUtils.hasNotificationKeys()) {
                    for (SortableNotification n : notifications) {
                        if (n instanceof BaseNotification) {
                            if (!notifications.isEmpty() && n instanceof Notification && notification instanceof Notification) {
                                if (((Notification) notification).key.equals(((Notification) n).key)) {
                                    shouldAdd = false;
                                }
                            } else if (!notifications.isEmpty() && n instanceof ReplyMessageNotification && notification instanceof ReplyMessageNotification) {
                                if (((ReplyMessageNotification) notification).key.equals(((ReplyMessageNotification) n).key)) {
                                    shouldAdd = false;
                                }
                            }
                            if (shouldAdd == false) {
                                break;
                            }
                        }
                        // Counts every entry, including the music item, so index is a list
                        // position. The break above leaves it on the match; a match in the third
                        // entry gives index 2.
                        index++;
                    }
                }
                // without a matching key nothing is replaced
                if (shouldAdd) {
                    index = 0;
                }

                // A notification from the package the music state reports is never added as a new
                // entry. At most it replaces the entry with its key.
                boolean excluded = false;
                // Before any music state arrives, nothing is excluded.
                if (remoteMusicState != null) {
                    // The cast holds because onNotificationPosted only accepts BaseNotification.
                    excluded = ((BaseNotification) notification).packageName.equals(remoteMusicState.getPackageName());
                }

                // A new, not excluded notification is appended. A matched one replaces its entry
                // even when excluded. A new but excluded one is dropped with no refresh.
                if (!excluded && shouldAdd) {
                    notifications.add(notification);
                    scheduleRefresh();
                } else if (!shouldAdd) {
                    // replace the existing entry instead of adding a duplicate
                    notifications.set(index, notification);
                    scheduleRefresh();
                }
            }
        }
    }

    /**
     * Counts removal tasks run; the count is logged and set as a Crashlytics key.
     */
    private int removedCount = 0; // for crash report

    Handler uiHandler = new Handler();

    @Override
    public void onNotificationRemoved(BaseNotification notification) {
        Log.e("NotificationRecyclerA", "onNotificationRemoved: " + Integer.toString(removedCount));
        RemoveNotificationTask task = new RemoveNotificationTask(notification);
        handler.post(task);
    }

    private class RemoveNotificationTask implements Runnable {
        private final BaseNotification notification;

        public RemoveNotificationTask(BaseNotification removedNotification) {
            notification = removedNotification;
        }

        @Override
        public void run() {
            ++removedCount;
            Log.e("NotificationRecyclerA", "onNotificationRemoved: " + Integer.toString(removedCount));
            // These keys are attached to later crash reports alongside the removal count.
            Crashlytics.setBool("SmsQuick", AppPreferences.isQuickReplySms(context));
            Crashlytics.setBool("QuickReply", AppPreferences.isQuickReply(context));
            Crashlytics.setInt("NotificationsRemoved", removedCount);
            // A null notification changes nothing and triggers no refresh.
            if (notification != null) {
                // Without keys, only the first entry of the same package is removed, while posting
                // replaces every entry of that package.
                if (!ApiLevelUtils.hasNotificationKeys()) {
                    for (int i = 0; i < notifications.size(); i++) {
                        if (notifications.get(i) instanceof BaseNotification
                                && ((BaseNotification) notifications.get(i)).packageName.equals(notification.packageName)) {
                            notifications.remove(i);
                            scheduleRefresh();
                            break;
                        }
                    }
                }

                // These type checks run on every API level, after the package-based removal when
                // keys are unavailable. Key and package must both match. A removed Notification
                // can match a stored Notification or ReplyMessageNotification, but a removed
                // ReplyMessageNotification matches only a ReplyMessageNotification.
                if (notification instanceof Notification) {
                    // assumption that remove and post happens on the same thread!
                    String key = ((Notification) notification).key;
                    String packageName = ((Notification) notification).packageName;
                    for (int i = 0; i < notifications.size(); ++i) {
                        if (notifications.get(i) instanceof BaseNotification) {
                            BaseNotification bn = (BaseNotification) notifications.get(i);
                            if (bn instanceof ReplyMessageNotification) {
                                if (((ReplyMessageNotification) bn).key.equals(key) && ((ReplyMessageNotification) bn).packageName.equals(packageName)) {
                                    notifications.remove(i);
                                    notifyItemRemoved(i);
                                    break;
                                }
                            } else if (bn instanceof Notification) {
                                if (((Notification) bn).key.equals(key) && ((Notification) bn).packageName.equals(packageName)) {
                                    notifications.remove(i);
                                    notifyItemRemoved(i);
                                    break;
                                }
                            }
                        }
                    }
                } else if (notification instanceof ReplyMessageNotification) {
                    String key = ((ReplyMessageNotification) notification).key;
                    String packageName = ((ReplyMessageNotification) notification).packageName;
                    for (int i = 0; i < notifications.size(); ++i) {
                        if (notifications.get(i) instanceof BaseNotification) {
                            BaseNotification bn = (BaseNotification) notifications.get(i);
                            if (bn instanceof ReplyMessageNotification) {
                                if (((ReplyMessageNotification) bn).key.equals(key) && ((ReplyMessageNotification) bn).packageName.equals(packageName)) {
                                    notifications.remove(i);
                                    notifyItemRemoved(i);
                                    break;
                                }
                            }
                        }
                    }
                }

                // Every non-null removal ends in a full rebind, whether or not an entry matched.
                notifyDataSetChanged();
            }
        }
    }

    public boolean isEmpty() {
        synchronized (lock) {
            return notifications.isEmpty();
        }
    }

    /**
     * Puts the music item at position 0 unless a MusicNotification is already first. For example,
     * [A, B] becomes [music, A, B] with an insert notice for 0. It then marks the item playing and
     * rebinds position 0.
     */
    public void onMusicStartPlaying() {
        Log.e("NotificationRecyclerA", "onMusicStartPlaying");
        if (this.notifications.size() > 0) {
            if (!(this.notifications.get(0) instanceof MusicNotification)) {
                AppLogger.log(Integer.valueOf(1));

                if (musicNotification == null) {
                    musicNotification = new MusicNotification();
                }

                this.notifications.add(0, musicNotification);
                Log.e("NotificationRecyclerA", "music inserted");
                notifyItemInserted(0);

            }

        } else {
            AppLogger.log(Integer.valueOf(2));

            if (musicNotification == null) {
                musicNotification = new MusicNotification();
            }

            this.notifications.add(0, musicNotification);
            notifyItemInserted(0);
            Log.e("NotificationRecyclerA", "music inserted");
        }

        musicNotification.setPlaying(true);
        notifyItemChanged(0);
    }

    /**
     * Must follow onMusicStartPlaying or updateMusic, since it dereferences the shared music item.
     */
    public void onMusicStopPlaying() {
        AppLogger.log();
        musicNotification.setPlaying(false);
        notifyItemChanged(0);
    }

    /**
     * Copies metadata into the shared item and keeps the state for the package exclusion in
     * PostNotificationTask. It does not insert the item, so it shows only after
     * onMusicStartPlaying has added it.
     */
    public void updateMusic(RemoteMusicState remoteMusicState) {
        this.remoteMusicState = remoteMusicState;
        if (musicNotification == null) {
            musicNotification = new MusicNotification();
        }
        musicNotification.setArtist(remoteMusicState.getArtist());
        musicNotification.setTitle(remoteMusicState.getTitle());
        musicNotification.setDuration(remoteMusicState.getDuration());
        musicNotification.setArtboard(remoteMusicState.getArtboard());

        notifyItemChanged(0);
    }

    /**
     * Stored on the adapter, not on the music item, and read by bindMusic on the rebind of
     * position 0.
     */
    public void updateMusicPosition(long position) {
        musicPosition = position;
        notifyItemChanged(0);
    }

    /**
     * Inner class that reads the adapter's music fields directly, which is why bindMusic takes no
     * arguments.
     */
    public class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView playPauseButton;
        private final ImageView nextButton;
        private final ImageView previousButton;
        private final ImageView artboard;
        private final BlurringRelaltiveLayout blurringLayout;
        private final TextView title;
        private final TextView artist;
        private final SeekBar seekBar;
        private final ProgressBar progressBar;
        private final TextView currentTime;
        private final TextView durationTime;
        private AudioManager audioManager;

        public MusicViewHolder(final View itemView) {
            super(itemView);
            itemView.setFocusable(false);
            itemView.setFocusableInTouchMode(false);

            title = (TextView) itemView.findViewById(R.id.vh_music_title);
            artist = (TextView) itemView.findViewById(R.id.vh_music_artist);
            playPauseButton = (ImageView) itemView.findViewById(R.id.vh_music_play_pause);
            nextButton = (ImageView) itemView.findViewById(R.id.vh_music_next_song);
            previousButton = (ImageView) itemView.findViewById(R.id.vh_music_previous_song);
            artboard = (ImageView) itemView.findViewById(R.id.vh_music_artboard);
            blurringLayout = (BlurringRelaltiveLayout) itemView.findViewById(R.id.blurring_view_noti);
            seekBar = (SeekBar) itemView.findViewById(R.id.vh_music_seekbar);
            progressBar = (ProgressBar) itemView.findViewById(R.id.vh_music_progress_bar);
            currentTime = (TextView) itemView.findViewById(R.id.vh_music_currentTime);
            durationTime = (TextView) itemView.findViewById(R.id.vh_music_durationTime);
            // Read in bindMusic to set the volume bar.
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            playPauseButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            previousButton.setOnClickListener(this);
            // The seek bar shows volume as a percent from 0 to 100. Only drags by the user reach
            // progressListener, because the setProgress call in bindMusic reports fromUser as
            // false.
            seekBar.setMax(100);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && progressListener != null) {
                        progressListener.onSeekProgress(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        private void bindMusic() {
            blurringLayout.setBlurredView(blurredView);
            title.setText(musicNotification.getTitle());
            artist.setText(musicNotification.getArtist());
            artboard.setImageBitmap(musicNotification.getArtboard());
            // Both bar values are in ms; a duration of 225000 with a position of 90000 fills 40
            // percent.
            progressBar.setMax((int) musicNotification.getDuration());

            // Shows the duration in milliseconds as minutes and seconds; for example, 225000
            // becomes "03:45". One hour or more wraps around: 3900000 shows "05:00". Formatted in
            // UTC, so a time zone's offset does not shift the minutes.
            Date date = new Date(musicNotification.getDuration());
            SimpleDateFormat format = new SimpleDateFormat("mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            durationTime.setText(format.format(date));
            currentTime.setText(format.format(new Date(musicPosition)));
            progressBar.setProgress((int) musicPosition);

            if (musicNotification.isPlaying()) {
                playPauseButton.setImageResource(R.drawable.ic_toolbar_pause_black);
            } else {
                playPauseButton.setImageResource(R.drawable.ic_toolbar_play_black);
            }

            float volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The float level makes the division fractional. A level of 7 out of 15 gives 46.67,
            // truncated to 46.
            int volPercent = (int) (volumeLevel / maxVolume * 100);

            Log.e("NotificationRecyclerA", "music level: " + volPercent);
            seekBar.setProgress(volPercent);

        }

        @Override
        public void onClick(View v) {
            // Posts the matching ControlAction on the default EventBus, where subscribers act on
            // it.
            if (v == playPauseButton) {
                EventBus.getDefault().post(ControlAction.PLAY_PAUSE);
            } else if (v == nextButton) {
                EventBus.getDefault().post(ControlAction.NEXT);
            } else if (v == previousButton) {
                EventBus.getDefault().post(ControlAction.PREVIOUS);
            }

        }


    }

    /**
     * Its getWidth reports the width of the action area, in pixels.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder implements WidthProvider {

        private final BlurringRelaltiveLayout blurringLayout;
        private final TextView titleView;
        private final TextView textView;
        private final TextView timeView;
        private final ImageView iconView;
        private final TextView appNameView;
        private final CircularImageView circleIconView;
        public final View contentView;
        public final LinearLayout actionContentView;
        public final AppCompatTextView openButton;
        public final AppCompatTextView deleteButton;
        private BaseNotification notification;


        public NotificationViewHolder(View itemView) {
            super(itemView);

            blurringLayout = (BlurringRelaltiveLayout) itemView.findViewById(R.id.blurring_view_noti);
            circleIconView = (CircularImageView) itemView.findViewById(R.id.notification_icon_image_view_circle);
            iconView = (ImageView) itemView.findViewById(R.id.notification_icon_image_view);
            titleView = (TextView) itemView.findViewById(R.id.notification_title_text_view);
            timeView = (TextView) itemView.findViewById(R.id.notification_time_text_view);
            textView = (TextView) itemView.findViewById(R.id.notification_text_text_view);
            appNameView = (TextView) itemView.findViewById(R.id.notification_app_name_text_view);

            contentView = itemView.findViewById(R.id.main_notification_content);
            actionContentView = (LinearLayout) itemView.findViewById(R.id.action_notification_content);
            openButton = (AppCompatTextView) itemView.findViewById(R.id.notification_open);
            deleteButton = (AppCompatTextView) itemView.findViewById(R.id.notification_delete);
        }

        /**
         * A Notification counts only if it carries a remote-action intent, and a
         * ReplyMessageNotification always counts.
         */
        private boolean hasReplyAction(BaseNotification notification) {
            if (notification instanceof Notification) {
                return ((Notification) notification).remoteActionPendingIntent != null;
            } else if (notification instanceof ReplyMessageNotification) {
                return true;
            }
            return false;
        }

        private void bind(BaseNotification notification) {
            blurringLayout.setBlurredView(blurredView);
            this.notification = notification;

            // The open button reads "reply" when a reply action exists and "open" otherwise.
            if (hasReplyAction(this.notification)) {
                openButton.setText(context.getResources().getText(R.string.reply));
            } else {
                openButton.setText(context.getResources().getText(R.string.notification_open));
            }

            titleView.setText(notification.getTitle());
            // With a null appName the view is not updated and keeps its current text.
            if (notification.appName != null) {
                appNameView.setText(notification.appName.toUpperCase());
            }
            timeView.setText(formatTime(notification.date));
            textView.setText(notification.text);
            // The image bytes are read as text to choose one of three cases. "null" shows the app
            // icon, "message" shows the message drawable, and anything else is decoded as a bitmap
            // into the circular view. GONE frees the circle's space in the app-icon case, while
            // INVISIBLE keeps it in the others.
            if (notification.imageByteArray != null) {
                // Converted with the platform default charset.
                String dataString = new String(notification.imageByteArray);
                if (dataString.equals("null")) {
                    circleIconView.setVisibility(View.GONE);
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageDrawable(DrawableResolver.getAppIcon(notification.packageName, iconView.getContext()));
                } else {
                    if (dataString.equals("message")) {
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setImageResource(R.drawable.message);
                        circleIconView.setVisibility(View.INVISIBLE);
                    } else {
                        circleIconView.setVisibility(View.VISIBLE);
                        // decodeByteArray returns null for bytes it cannot decode, leaving the
                        // circle empty.
                        circleIconView.setImageBitmap(BitmapFactory.decodeByteArray(notification.imageByteArray, 0,
                                notification.imageByteArray.length));
                        iconView.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                circleIconView.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(DrawableResolver.getAppIcon(notification.packageName, iconView.getContext()));
            }
        }

        private String formatTime(long time) {
            // More than one minute old gives a relative span at minute granularity; 90 s ago reads
            // as 1 minute ago. Anything newer, including a future time, gives the "just now"
            // string.
            long timeDiff = System.currentTimeMillis() - time;
            if (timeDiff > DateUtils.MINUTE_IN_MILLIS) {
                return (String) DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                        DateUtils.MINUTE_IN_MILLIS);
            } else {
                return itemView.getContext().getResources().getString(R.string.just_now);
            }
        }

        public BaseNotification getNotification() {
            return notification;
        }

        @Override
        public float getWidth() {
            return this.actionContentView.getWidth();
        }
    }

    /**
     * Receives the volume percent, from 0 to 100, dragged by the user.
     */
    public interface SeekProgressListener {
        void onSeekProgress(int progress);
    }


    public interface NotificationActionListener {
        void onOpen(BaseNotification notification);

        void onDelete(BaseNotification notification);
    }
}
