/*
 * Plays songs from the queue shared through HomeActivity (songQueue, currentSong) on one
 * MediaPlayer, and keeps a foreground notification, home-screen widgets, a media session and audio
 * focus in step with playback. Clients either bind through LocalBinder and call methods directly,
 * or send intents whose actions onStartCommand maps to play, pause, skip, repeat and shuffle.
 * prepareSong must load a path before play or resume have a player to start. onCompletion and the
 * two skip methods choose the next index from the shuffle flag and the repeat mode (0, 1 or 2)
 * stored through PrefsHelper; in shuffle mode they draw ids at random from shuffleQueue and often
 * pass the choice to HomeActivity.playHandler instead of loading it here. State flows back to the
 * activity as Messages to its handlers and through the "CHECK_SONG_PLAYING" preference.
 */
package dallavan.com.videoplayer.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.custtom_view.widget.BigWidget;
import dallavan.com.videoplayer.custtom_view.widget.StandardWidget;
import dallavan.com.videoplayer.dialog.AlarmDialog;
import dallavan.com.videoplayer.model.item.BaseItem;
import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.ultility.music.MediaButtonIntentReceiver;
import dallavan.com.videoplayer.ultility.music.MusicNotification;
import dallavan.com.videoplayer.util.DurationFormatter;
import dallavan.com.videoplayer.util.PrefsHelper;
import dallavan.com.videoplayer.visualizer.VisualizerManager;
import dallavan.com.videoplayer.util.AppKeys;

import com.shoaib.video.music.videoplayer.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * prepareSong registers this instance as the completion and error listener of each player it
 * creates, so onCompletion and onError below serve that player.
 */
public class SongPlayingService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Actions that onStartCommand switches on; CLOSE_NOTIFICATION_ACTION below is handled the same
     * way.
     */
    public static final String PLAY_SONG_ACTION = "ACTION_PLAY_SONG";
    public static final String NEXT_SONG_ACTION = "ACTION_NEXT_SONG";
    public static final String PREVIOUS_SONG_ACTION = "ACTION_PREVIOUS_SONG";
    public static final String PLAY_OR_PAUSE_ACTION = "ACTION_PLAY_OR_PAUSE_SONG";
    public static final String CLICK_NOTIFY_ACTION = "ACTION_CLICK_NOTIFY";
    public static final String STOP_MUSIC_ACTION = "STOP_MUSIC";
    public static final String REPEAT_ACTION = "ACTION_REPEAT";
    public static final String SHUFFLE_ACTION = "ACTION_SHUFFLE";
    /**
     * Loads HomeActivity.currentSong through prepareSong without starting playback.
     */
    public static final String START_SERVICE_WIDGET_ACTION = "ACTION_START_SERVICE_WIDGET";
    /**
     * Channel for the short-lived placeholder notification posted in onCreate.
     */
    private static final String VIDEO_CHANNEL_ID = "video_channel";
    /**
     * Channel for the playback notification; updateNotification creates it again on each call,
     * which the platform treats as a no-op once it exists.
     */
    public static final String SONG_CHANNEL_ID = "CHANNEL_ID_SONG_PLAYING";
    /**
     * Sent as arg1 to HomeActivity.settingsHandler, which toggles repeat or shuffle itself;
     * onStartCommand only toggles the preferences directly when that handler is null.
     */
    public static final int MSG_REPEAT = 212;
    public static final int MSG_SHUFFLE = 321;
    public static final String CLOSE_NOTIFICATION_ACTION = "CLOSE_NOTIFI";

    /**
     * The same binder goes to every client; getService hands out this instance, so bound callers
     * invoke its public methods directly.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Cleared after each successful prepare in prepareSong.
     */
    public boolean isStopped = false;

    private MediaPlayer mediaPlayer;
    /**
     * Index into HomeActivity.songQueue of the loaded song. prepareSong finds it by matching the
     * path, the skip methods and onCompletion move it, and many methods call
     * songQueue.get(currentIndex) without a bounds check.
     */
    private int currentIndex = 0;
    private Context context;
    /**
     * Whether playback should continue. The skip methods start the newly prepared song only when
     * this is true, and the focus listener's pause does not clear it.
     */
    private boolean isPlaying = false;
    /**
     * False after a failed prepare or a player error; resume refuses to start while it is false,
     * and skipToPrevious uses it to decide whether to start and announce the new song.
     */
    private boolean canPlay = true;

    private AudioManager audioManager;
    private MediaSessionCompat mediaSession;
    /**
     * Headset-button press counters, shared statically. The first press schedules one check 500 ms
     * later, and that check resets both counters to zero.
     */
    public static int tapCount;
    public static int pendingTapCount;
    /**
     * Last playback notification built by updateNotification. It is also what the placeholder
     * timer in onCreate checks, and what play and resumeForFocusGain pass to startForeground.
     */
    private Notification notification;
    /**
     * The playback notification and the onCreate placeholder use different ids, so posting one
     * does not replace the other.
     */
    private int foregroundNotificationId = AppKeys.NOTIFY_ID_PRIMARY;
    private int channelNotificationId = AppKeys.NOTIFY_ID_SECONDARY;

    /**
     * Item ids not yet drawn in the current shuffle round. Each draw picks one at random and
     * removes it; when it is empty, the repeat mode decides whether it is refilled from songQueue.
     */
    List<Long> shuffleQueue = new ArrayList<>();
    private String dataSource;
    private MediaButtonIntentReceiver mediaButtonReceiver;
    /**
     * Set by the first onError after a prepareSong call, and also after a prepare that throws, so
     * later errors for the same load skip the cleanup.
     */
    private boolean hasError = false;
    private AlarmManager alarmManager;
    private boolean prepareFailed = false;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder {
        public SongPlayingService getService() {
            return SongPlayingService.this;
        }
    }

    /**
     * Chooses the song after the current one ends, but does not load it. The choice goes to
     * HomeActivity.playHandler as an ACTION_NEXT message, and the notification is refreshed.
     * Shuffle and repeat modes are read fresh from preferences on each call.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp == null) return;
        if (PrefsHelper.getBoolean(getApplicationContext(), "KEY_SHUFFLE_MUSIC")) {
            Random rand = new Random();
            boolean shouldStop = true;
            // An empty queue means every id of this shuffle round has been drawn.
            if (shuffleQueue.size() == 0) {
                int repeat = PrefsHelper.getInt(getApplicationContext(), "KEY_RELOAD_MUSIC");
                switch (repeat) {
                    // Repeat mode 0 ends playback once a shuffle round is finished.
                    case 0:
                        pause();
                        break;
                    case 1:
                        // The refill adds every id, including the song that just ended, so it may
                        // be drawn again first.
                        for (VideoItem song : HomeActivity.songQueue) {
                            shuffleQueue.add(song.getItemId());
                        }
                        shouldStop = false;
                        break;
                    // Repeat mode 2 and any other stored value continue with the queue still
                    // empty; the mode-2 branch below never draws from it.
                    default:
                        shouldStop = false;
                        break;
                }
            } else {
                shouldStop = false;
            }
            if (shouldStop) return;
            // Repeat mode 2 replays the same song: currentIndex is unchanged and the shuffle queue
            // is left alone.
            if (PrefsHelper.getInt(getApplicationContext(), "KEY_RELOAD_MUSIC") == 2) {
                if (HomeActivity.playHandler != null) {
                    Message msg = new Message();
                    msg.arg1 = HomeActivity.ACTION_NEXT;
                    msg.obj = HomeActivity.songQueue.get(currentIndex);
                    HomeActivity.playHandler.sendMessage(msg);
                }
                updateNotification(isPlaying);
            } else {
                // Long.valueOf makes remove take the Object overload, so the id is removed by
                // value rather than used as a position.
                long nextSongId = shuffleQueue.get(rand.nextInt(shuffleQueue.size()));
                shuffleQueue.remove(Long.valueOf(nextSongId));
                // If the drawn id is no longer in songQueue, currentIndex keeps its old value and
                // that song is sent again.
                for (int i = 0; i < HomeActivity.songQueue.size(); i++) {
                    if (HomeActivity.songQueue.get(i).getItemId() == nextSongId) {
                        currentIndex = i;
                        break;
                    }
                }
                if (HomeActivity.playHandler != null) {
                    Message msg = new Message();
                    msg.arg1 = HomeActivity.ACTION_NEXT;
                    msg.obj = HomeActivity.songQueue.get(currentIndex);
                    HomeActivity.playHandler.sendMessage(msg);
                }
                updateNotification(isPlaying);
            }
        } else {
            // Without shuffle, move one position forward and then apply the repeat mode to that
            // position.
            currentIndex++;
            switch (PrefsHelper.getInt(getApplicationContext(), "KEY_RELOAD_MUSIC")) {
                case 0:
                    // Example with 3 songs: at index 2 the increment gives 3, which is past 2, so
                    // the index goes back to 2 and playback pauses on the last song.
                    if (currentIndex > HomeActivity.songQueue.size() - 1) {
                        currentIndex--;
                        pause();
                    } else {
                        if (HomeActivity.playHandler != null) {
                            Message msg = new Message();
                            msg.arg1 = HomeActivity.ACTION_NEXT;
                            msg.obj = HomeActivity.songQueue.get(currentIndex);
                            HomeActivity.playHandler.sendMessage(msg);
                        }
                        updateNotification(isPlaying);
                    }
                    break;
                case 1:
                    // Repeat all: with 3 songs, index 2 becomes 3 and then wraps to 0, so the
                    // first song is sent.
                    if (currentIndex > HomeActivity.songQueue.size() - 1) {
                        currentIndex = 0;
                    }
                    if (HomeActivity.playHandler != null) {
                        Message msg = new Message();
                        msg.arg1 = HomeActivity.ACTION_NEXT;
                        msg.obj = HomeActivity.songQueue.get(currentIndex);
                        HomeActivity.playHandler.sendMessage(msg);
                    }
                    updateNotification(isPlaying);
                    break;
                case 2:
                    // Repeat one undoes the increment, so the same song is sent again.
                    currentIndex--;
                    if (HomeActivity.playHandler != null) {
                        Message msg = new Message();
                        msg.arg1 = HomeActivity.ACTION_NEXT;
                        msg.obj = HomeActivity.songQueue.get(currentIndex);
                        HomeActivity.playHandler.sendMessage(msg);
                    }
                    updateNotification(isPlaying);
                    break;
            }
        }
    }

    /**
     * Points the visualizer at the current player's audio session; a player created by prepareSong
     * may have a different session id from the one the visualizer last used.
     */
    public void refreshVisualizer() {
        if (mediaPlayer != null) {
            VisualizerManager.getInstance().attachAudio((AudioManager) getSystemService(Context.AUDIO_SERVICE), mediaPlayer.getAudioSessionId());
            VisualizerManager.getInstance().setAudioSessionId(mediaPlayer.getAudioSessionId());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // On Android O and later, a service started with startForegroundService must call
        // startForeground soon after it starts. This placeholder meets that rule and is withdrawn
        // after 200 ms, unless the playback notification has replaced it by then: stopForeground
        // would remove that one and take the service out of the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(VIDEO_CHANNEL_ID, "Backup Data", importance);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, VIDEO_CHANNEL_ID);
            Notification notification = notificationBuilder
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Backup data")
                    .build();
            // The placeholder uses channelNotificationId, which differs from the playback
            // notification's id.
            startForeground(channelNotificationId, notification);
            // The Handler binds to the looper of the thread running onCreate, so the check runs on
            // that thread 200 ms later.
            new android.os.Handler().postDelayed(() -> {
                // this.notification is the field set by updateNotification, not the local
                // placeholder built above.
                if (this.notification == null) stopForeground(true);
            }, 200);
        }
        // Before Lollipop, media buttons are received through a receiver registered at priority
        // 1000; on later releases they reach the media session set up below. onDestroy unregisters
        // it under the same version check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (mediaButtonReceiver == null) {
                IntentFilter filter = new IntentFilter("android.intent.action.MEDIA_BUTTON");
                mediaButtonReceiver = new MediaButtonIntentReceiver();
                filter.setPriority(1000);
                registerReceiver(mediaButtonReceiver, filter);
            }
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        setupMediaSession();
    }

    @Override
    public void onDestroy() {
        // Unregisters only under the version check used for registration in onCreate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (mediaButtonReceiver != null) {
                unregisterReceiver(mediaButtonReceiver);
            }
        }
        if (VisualizerManager.getInstance() != null) {
            VisualizerManager.getInstance().release();
        }
        mediaSession.release();
        // Clearing CHECK_SONG_PLAYING before updateWidgets lets the widgets draw a stopped state.
        PrefsHelper.setBoolean(getApplicationContext(), "CHECK_SONG_PLAYING", false);
        updateWidgets();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Audio focus is given up by request on O and later, and by listener on older
            // releases; both pass the same listener that requestAudioFocus registers.
            audioManager.abandonAudioFocusRequest(new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setOnAudioFocusChangeListener(audioFocusListener).build());
        } else {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The body runs once per prepareSong call, which clears hasError. Returning false makes
        // MediaPlayer call onCompletion afterwards, which moves on according to the shuffle and
        // repeat settings.
        if (hasError) return false; else hasError = true;
        // Blocks resume until the next prepareSong sets canPlay again.
        canPlay = false;
        if (mediaPlayer != null) {
            // pause runs first so the preference, notification and widgets show a paused state
            // before the player goes away; pause returns early when no song is selected.
            pause();
            mediaPlayer.stop();
            mediaPlayer.release();
            // With the field null, play, resume, seekTo and updateProgress return early until a
            // new player is created.
            mediaPlayer = null;
        }
        // Removes the notification and takes the service out of the foreground.
        stopForeground(true);
        Toast.makeText(this, R.string.can_not_play, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Acts only while CHECK_SONG_PLAYING is true, which play sets and pause clears. The focus
     * helpers leave that flag set, so a later AUDIOFOCUS_GAIN can resume a song paused for focus
     * loss. A duckable loss is handled as a full pause.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (PrefsHelper.getBoolean(getApplicationContext(), "CHECK_SONG_PLAYING")) {
                        resumeForFocusGain();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (PrefsHelper.getBoolean(getApplicationContext(), "CHECK_SONG_PLAYING")) {
                        pauseForFocusLoss();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (PrefsHelper.getBoolean(getApplicationContext(), "CHECK_SONG_PLAYING")) {
                        pauseForFocusLoss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called at the end of every prepareSong. It requests transient focus, and on O and later it
     * accepts a delayed gain, so focus may arrive later through the listener's AUDIOFOCUS_GAIN
     * case.
     */
    private void requestAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(audioFocusListener)
                    .build();
            audioManager.requestAudioFocus(audioFocusRequest);
        } else {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    /**
     * Unlike pause, this leaves isPlaying and CHECK_SONG_PLAYING unchanged, so the activity is
     * sent isPlaying as it stands and the listener can resume on regain. stopForeground(false)
     * keeps the notification shown while the service leaves the foreground.
     */
    private void pauseForFocusLoss() {
        if (mediaPlayer == null) return;
        mediaPlayer.pause();
        VisualizerManager.getInstance().disable();
        if (HomeActivity.updateHandler != null) {
            Message msg = new Message();
            msg.arg1 = isPlaying ? 1 : 0;
            msg.obj = HomeActivity.songQueue.get(currentIndex);
            msg.arg2 = HomeActivity.ACTION_UPDATE;
            HomeActivity.updateHandler.sendMessage(msg);
        }
        updateNotification(false);
        stopForeground(false);
        updateWidgets();
    }

    /**
     * The counterpart of pauseForFocusLoss: it restarts the player, re-attaches the visualizer and
     * returns to the foreground with the notification that updateNotification has just built.
     */
    private void resumeForFocusGain() {
        if (mediaPlayer == null) return;
        mediaPlayer.start();
        VisualizerManager.getInstance().attachAudio((AudioManager) getSystemService(Context.AUDIO_SERVICE), mediaPlayer.getAudioSessionId());
        VisualizerManager.getInstance().setAudioSessionId(mediaPlayer.getAudioSessionId());
        if (HomeActivity.updateHandler != null) {
            Message msg = new Message();
            msg.arg1 = isPlaying ? 1 : 0;
            msg.obj = HomeActivity.songQueue.get(currentIndex);
            msg.arg2 = HomeActivity.ACTION_UPDATE;
            HomeActivity.updateHandler.sendMessage(msg);
        }
        updateNotification(true);
        startForeground(foregroundNotificationId, notification);
        updateWidgets();
    }

    /**
     * Any exception during setup is printed and swallowed, so mediaSession can be left null;
     * onStartCommand calls this again whenever the field is null.
     */
    private void setupMediaSession() {
        try {
            mediaSession = new MediaSessionCompat(getApplicationContext(), "MediaNotification");
            mediaSession.setActive(true);
            mediaSession.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                    KeyEvent event = (KeyEvent) mediaButtonEvent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                    if (event == null) return false;
                    int action = event.getAction();
                    android.os.Handler handler = new android.os.Handler();
                    // One press of the headset button plays or pauses, a double press skips to
                    // the next song
                    if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK && action == KeyEvent.ACTION_DOWN) {
                        pendingTapCount++;
                        tapCount++;
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (tapCount >= 2) {
                                    skipToNext(isPlaying, true);
                                } else if (PrefsHelper.getBoolean(getApplicationContext(), "CHECK_SONG_PLAYING")) {
                                    pause();
                                } else {
                                    play();
                                }
                                pendingTapCount = 0;
                                tapCount = 0;
                            }
                        };
                        // Only the first press schedules the check; later presses within 500 ms
                        // only raise tapCount. Example: a press at 0 ms schedules the check for
                        // 500 ms, and a second press at 300 ms makes tapCount 2, so the check
                        // skips to the next song with wrap-around and then resets both counts.
                        if (pendingTapCount == 1) {
                            handler.postDelayed(runnable, 500);
                        }
                    }
                    // The headset button is handled here alone; the framework's own handling of it
                    // would act on the same presses again.
                    return event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK;
                }

                @Override
                public void onPause() { pause(); }

                @Override
                public void onPlay() { play(); updateWidgets(); }

                @Override
                public void onSkipToNext() { skipToNext(isPlaying, false); }

                @Override
                public void onSkipToPrevious() { skipToPrevious(isPlaying, false); }

                @Override
                public void onStop() { }
            });
            // Asks the session to receive both media buttons and transport controls, which reach
            // the callback above.
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the RemoteViews through each widget provider's buildRemoteViews and pushes them to
     * every placed instance of that provider by ComponentName. Both providers are covered, so it
     * is called after each change to play state, song, repeat or shuffle.
     */
    private void updateWidgets() {
        ComponentName widgetStandard = new ComponentName(this, StandardWidget.class);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        int[] widgetIds = widgetManager.getAppWidgetIds(widgetStandard);
        Intent updateIntent = new Intent(this, StandardWidget.class);
        updateIntent.setAction(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        RemoteViews updateRemoteViews = StandardWidget.buildRemoteViews(getApplicationContext());
        widgetManager.updateAppWidget(widgetStandard, updateRemoteViews);

        ComponentName widgetBig = new ComponentName(this, BigWidget.class);
        widgetIds = AppWidgetManager.getInstance(this).getAppWidgetIds(widgetBig);
        updateIntent = new Intent(this, BigWidget.class);
        updateIntent.setAction(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        updateRemoteViews = BigWidget.buildRemoteViews(getApplicationContext());
        AppWidgetManager.getInstance(this).updateAppWidget(widgetBig, updateRemoteViews);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starting the service by intent can run before a previous media session setup has
        // succeeded, so setup is retried here.
        if (mediaSession == null) {
            setupMediaSession();
        }
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case PLAY_SONG_ACTION:
                    play();
                    break;
                case NEXT_SONG_ACTION:
                    // Passing true makes next and previous wrap around the ends of the queue in
                    // non-shuffle mode, and refill an empty shuffle queue.
                    skipToNext(isPlaying, true);
                    break;
                case PREVIOUS_SONG_ACTION:
                    skipToPrevious(isPlaying, true);
                    break;
                case PLAY_OR_PAUSE_ACTION:
                    // The toggle reads the CHECK_SONG_PLAYING preference, not the isPlaying field,
                    // to decide between pause and play.
                    if (PrefsHelper.getBoolean(getApplicationContext(), "CHECK_SONG_PLAYING")) pause(); else play();
                    break;
                case STOP_MUSIC_ACTION:
                    // Cancels the pending stop alarm so it does not fire again, then pauses.
                    cancelAlarm(AlarmDialog.STOP_ALARM_REQUEST_CODE);
                    pause();
                    break;
                case CLOSE_NOTIFICATION_ACTION:
                    pause();
                    stopForeground(true);
                    break;
                case REPEAT_ACTION:
                    // When the activity is alive it owns the toggle; otherwise the repeat mode
                    // cycles 0, 1, 2 here. Example: a stored 2 becomes 3, which is over 2, so it
                    // wraps to 0.
                    if (HomeActivity.settingsHandler != null) {
                        Message msg = new Message();
                        msg.arg1 = MSG_REPEAT;
                        HomeActivity.settingsHandler.sendMessage(msg);
                    } else {
                        int repeatState = PrefsHelper.getInt(getApplicationContext(), "KEY_RELOAD_MUSIC");
                        repeatState++;
                        if (repeatState > 2) repeatState = 0;
                        PrefsHelper.setInt(getApplicationContext(), "KEY_RELOAD_MUSIC", repeatState);
                        updateWidgets();
                    }
                    break;
                case SHUFFLE_ACTION:
                    if (HomeActivity.settingsHandler != null) {
                        Message msg = new Message();
                        msg.arg1 = MSG_SHUFFLE;
                        HomeActivity.settingsHandler.sendMessage(msg);
                    } else {
                        boolean isShuffle = PrefsHelper.getBoolean(getApplicationContext(), "KEY_SHUFFLE_MUSIC");
                        isShuffle = !isShuffle;
                        PrefsHelper.setBoolean(getApplicationContext(), "KEY_SHUFFLE_MUSIC", isShuffle);
                        updateWidgets();
                        // Rebuilds the queue to match the new flag: every id except the current
                        // song's when shuffle is on, and empty when it is off.
                        resetShuffleQueue(HomeActivity.songQueue);
                    }
                    break;
                case START_SERVICE_WIDGET_ACTION:
                    VideoItem currentSong = HomeActivity.currentSong;
                    // The getResolution() value is used as the data source path, as it is
                    // everywhere else in this class.
                    if (currentSong != null) prepareSong(currentSong.getResolution());
                    break;
                default:
                    break;
            }
        }
        // START_NOT_STICKY: the system does not recreate the service by itself after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Replaces the player with a fresh one, prepares it synchronously (the call blocks until the
     * source is ready) and records the matching queue index, but does not start playback. If
     * preparing throws, the failing song is skipped: isPlaying is forced to true and skipToNext
     * runs with wrap-around. Audio focus is requested in both cases.
     */
    public void prepareSong(String path) {
        canPlay = true;
        dataSource = path;
        hasError = false;
        // The old player is released before it is replaced, which frees its native resources; any
        // other holder of that instance must not use it again.
        if (mediaPlayer == null) mediaPlayer = new MediaPlayer(); else {
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
        }
        try {
            mediaPlayer.setDataSource(dataSource);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.prepare();
            isStopped = false;
            // The index is found by path; if two entries share a path, the first one wins.
            for (int i = 0; i < HomeActivity.songQueue.size(); i++) {
                if (HomeActivity.songQueue.get(i).getResolution().equals(dataSource)) {
                    currentIndex = i;
                    break;
                }
            }
        } catch (Exception e) {
            canPlay = false;
            prepareFailed = true;
            mediaPlayer.setOnCompletionListener(this);
            Toast.makeText(this, R.string.can_not_play, Toast.LENGTH_SHORT).show();
            for (int index = 0; index < HomeActivity.songQueue.size(); index++) {
                if (HomeActivity.songQueue.get(index).getResolution().equals(dataSource)) {
                    currentIndex = index;
                    break;
                }
            }
            // Forcing isPlaying to true makes the next song start even if the failed one was only
            // being loaded.
            isPlaying = true;
            skipToNext(isPlaying, true);
            hasError = true;
            e.printStackTrace();
        }
        // Runs after a failure too, once skipToNext has returned.
        requestAudioFocus();
    }

    /**
     * Restarts the loaded player without the selection check or the activity message that play
     * does. updateNotification still puts the service back in the foreground.
     */
    public void resume() {
        if (mediaPlayer == null) return;
        if (!canPlay) return;
        mediaPlayer.start();
        isPlaying = true;
        updateNotification(isPlaying);
        updateWidgets();
        // The visualizer is disabled before being attached to the player's current audio session.
        if (VisualizerManager.getInstance() != null) VisualizerManager.getInstance().disable();
        VisualizerManager.getInstance().attachAudio((AudioManager) getSystemService(Context.AUDIO_SERVICE), mediaPlayer.getAudioSessionId());
        VisualizerManager.getInstance().setAudioSessionId(mediaPlayer.getAudioSessionId());
    }

    /**
     * Frees the player and the visualizer; the mediaPlayer field is left as it was.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) mediaPlayer.release();
        if (VisualizerManager.getInstance() != null) VisualizerManager.getInstance().release();
    }

    /**
     * Does nothing without a selected song or an existing player, so prepareSong must run
     * first.
     */
    public void play() {
        if (HomeActivity.currentSong == null) {
            Toast.makeText(getApplicationContext(), R.string.not_selected_song, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mediaPlayer == null) return;
        // Starts the player in whatever state it is in; play does not prepare anything itself.
        mediaPlayer.start();
        isPlaying = true;
        VisualizerManager.getInstance().attachAudio((AudioManager) getSystemService(Context.AUDIO_SERVICE), mediaPlayer.getAudioSessionId());
        VisualizerManager.getInstance().setAudioSessionId(mediaPlayer.getAudioSessionId());
        if (HomeActivity.updateHandler != null) {
            Message msg = new Message();
            msg.arg1 = isPlaying ? 1 : 0;
            msg.obj = HomeActivity.songQueue.get(currentIndex);
            msg.arg2 = HomeActivity.ACTION_UPDATE;
            HomeActivity.updateHandler.sendMessage(msg);
        }
        updateNotification(isPlaying);
        // CHECK_SONG_PLAYING is what the notification toggle, the headset tap and the focus
        // listener read to tell whether music is playing.
        PrefsHelper.setBoolean(getApplicationContext(), "CHECK_SONG_PLAYING", true);
        // Called again after updateNotification, with the notification it has just built.
        startForeground(foregroundNotificationId, notification);
        updateWidgets();
    }

    /**
     * The PendingIntent matches the pending alarm only if its component, action and request code equal
     * those used when the alarm was set. START_ALARM_MUSIC is cleared even when no alarm was
     * pending.
     */
    private void cancelAlarm(int requestCode) {
        alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent myIntent = new Intent(getApplicationContext(), SongPlayingService.class).setAction(STOP_MUSIC_ACTION);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), requestCode, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        PrefsHelper.setBoolean(getApplicationContext(), "START_ALARM_MUSIC", false);
    }

    /**
     * The position is in milliseconds, as MediaPlayer.seekTo takes it; with no player this does
     * nothing.
     */
    public void seekTo(int position) {
        if (mediaPlayer != null) mediaPlayer.seekTo(position);
    }

    /**
     * Returns the song moved to, or null when nothing was chosen. In shuffle mode this draws at
     * random just like skipToNext, so it does not go back through history. Without shuffle it
     * loads the previous index itself, reusing the player through reset, and falls back one more
     * step each time a prepare fails.
     */
    public VideoItem skipToPrevious(boolean isPlaying, boolean isCheckRepeatMusic) {
        VideoItem skipVideo = null;
        if (PrefsHelper.getBoolean(getApplicationContext(), "KEY_SHUFFLE_MUSIC")) {
            boolean shouldStop = true;
            Random rand = new Random();
            if (shuffleQueue.size() == 0) {
                if (isCheckRepeatMusic) {
                    for (VideoItem song : HomeActivity.songQueue) {
                        shuffleQueue.add(song.getItemId());
                    }
                    shouldStop = false;
                } else {
                    int repeat = PrefsHelper.getInt(getApplicationContext(), "KEY_RELOAD_MUSIC");
                    switch (repeat) {
                        case 0:
                            pause();
                            break;
                        case 1:
                            for (VideoItem song : HomeActivity.songQueue) {
                                shuffleQueue.add(song.getItemId());
                            }
                            shouldStop = false;
                            break;
                        default:
                            shouldStop = false;
                            break;
                    }
                }
            } else {
                shouldStop = false;
            }
            if (shouldStop) return skipVideo;
            // With isCheckRepeatMusic true a random song is drawn even in repeat mode 2; with
            // false, mode 2 sends the current song again.
            if (isCheckRepeatMusic) {
                long nextSongId = shuffleQueue.get(rand.nextInt(shuffleQueue.size()));
                shuffleQueue.remove(Long.valueOf(nextSongId));
                for (int i = 0; i < HomeActivity.songQueue.size(); i++) {
                    if (HomeActivity.songQueue.get(i).getItemId() == nextSongId) {
                        currentIndex = i;
                        skipVideo = HomeActivity.songQueue.get(currentIndex);
                        break;
                    }
                }
                if (HomeActivity.playHandler != null) {
                    Message msg = new Message();
                    msg.arg1 = HomeActivity.ACTION_NEXT;
                    msg.obj = HomeActivity.songQueue.get(currentIndex);
                    HomeActivity.playHandler.sendMessage(msg);
                }
                updateNotification(this.isPlaying);
            } else {
                if (PrefsHelper.getInt(getApplicationContext(), "KEY_RELOAD_MUSIC") == 2) {
                    if (HomeActivity.playHandler != null) {
                        Message msg = new Message();
                        msg.arg1 = HomeActivity.ACTION_NEXT;
                        msg.obj = HomeActivity.songQueue.get(currentIndex);
                        HomeActivity.playHandler.sendMessage(msg);
                    }
                    updateNotification(this.isPlaying);
                } else {
                    long nextSongId = shuffleQueue.get(rand.nextInt(shuffleQueue.size()));
                    shuffleQueue.remove(Long.valueOf(nextSongId));
                    for (int i = 0; i < HomeActivity.songQueue.size(); i++) {
                        if (HomeActivity.songQueue.get(i).getItemId() == nextSongId) {
                            currentIndex = i;
                            skipVideo = HomeActivity.songQueue.get(currentIndex);
                            break;
                        }
                    }
                    if (HomeActivity.playHandler != null) {
                        Message msg = new Message();
                        msg.arg1 = HomeActivity.ACTION_NEXT;
                        msg.obj = HomeActivity.songQueue.get(currentIndex);
                        HomeActivity.playHandler.sendMessage(msg);
                    }
                    updateNotification(this.isPlaying);
                }
            }
        } else {
            if (HomeActivity.currentSong == null) {
                return skipVideo;
            }
            // The argument replaces the field, so the caller decides whether the previous song
            // starts playing.
            this.isPlaying = isPlaying;
            canPlay = true;
            currentIndex--;
            // Example with 4 songs at index 0: the decrement gives -1, which becomes 3 with
            // wrap-around, or goes back to 0 without it.
            if (currentIndex < 0) {
                if (isCheckRepeatMusic) {
                    currentIndex = HomeActivity.songQueue.size() - 1;
                } else {
                    currentIndex++;
                }
            }
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer.reset();
            }
            try {
                skipVideo = HomeActivity.songQueue.get(currentIndex);
                mediaPlayer.setDataSource(HomeActivity.songQueue.get(currentIndex).getResolution());
                // The id is stored before prepare, so the preference names this song even if
                // preparing it fails.
                PrefsHelper.setLong(getApplicationContext(), "ID_SONG_PLAYING", HomeActivity.songQueue.get(currentIndex).getItemId());
                mediaPlayer.prepare();
            } catch (IOException e) {
                Toast.makeText(getApplicationContext(), R.string.can_not_play, Toast.LENGTH_SHORT).show();
                canPlay = false;
                // Each failure steps one further back without wrap-around; at index 0 it pauses
                // and drops the player instead.
                if (currentIndex > 0) {
                    skipToPrevious(this.isPlaying, false);
                } else {
                    pause();
                    mediaPlayer = null;
                }
                e.printStackTrace();
            }
            // canPlay is false after a failed prepare, so the player is not started and no update
            // is sent from this call.
            if (isPlaying && canPlay) mediaPlayer.start();
            if (canPlay) {
                Message msg = new Message();
                msg.arg1 = this.isPlaying ? 1 : 0;
                msg.obj = HomeActivity.songQueue.get(currentIndex);
                msg.arg2 = 3;
                // currentSong changes only when the new song loaded, and the activity is told
                // through arg2 3.
                HomeActivity.currentSong = HomeActivity.songQueue.get(currentIndex);
                if (HomeActivity.updateHandler != null) HomeActivity.updateHandler.sendMessage(msg);
                updateNotification(this.isPlaying);
                updateWidgets();
            }
        }
        return skipVideo;
    }

    /**
     * With shuffle on and isChangeMusic true, the queue is rebuilt from songQueue without the
     * current song, so currentSong must be non-null then. With shuffle off the queue is always
     * emptied.
     */
    public void refillShuffleQueue(boolean isChangeMusic) {
        if (PrefsHelper.getBoolean(getApplicationContext(), "KEY_SHUFFLE_MUSIC")) {
            if (isChangeMusic && shuffleQueue != null) {
                shuffleQueue.clear();
                for (VideoItem song : HomeActivity.songQueue) {
                    shuffleQueue.add(song.getItemId());
                }
                shuffleQueue.remove(Long.valueOf(HomeActivity.currentSong.getItemId()));
            }
        } else {
            if (shuffleQueue != null) {
                shuffleQueue.clear();
            }
        }
    }

    /**
     * Shows progress as a whole percentage, 0 to 100. Example: 45000 ms into a 180000 ms song
     * gives 45000 * 100 / 180000 = 25. A duration of 0 is replaced by 1 to avoid dividing by zero.
     */
    public void updateProgress(SeekBar seekBar, TextView curTime) {
        if (mediaPlayer == null) return;
        int total = mediaPlayer.getDuration();
        if (total == 0) total = 1;
        seekBar.setProgress(mediaPlayer.getCurrentPosition() * 100 / total);
        curTime.setText(DurationFormatter.formatDuration(mediaPlayer.getCurrentPosition()));
    }

    /**
     * The caller must pass a valid songQueue index, since other methods call
     * songQueue.get(currentIndex) without checking it.
     */
    public void setCurrentIndex(int index) { currentIndex = index; }

    /**
     * Pauses and clears CHECK_SONG_PLAYING, so the focus listener will not resume. It keeps the
     * notification but leaves the foreground. A selected song is required, as in play.
     */
    public void pause() {
        if (HomeActivity.currentSong == null) {
            Toast.makeText(getApplicationContext(), R.string.not_selected_song, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mediaPlayer == null) return;
        mediaPlayer.pause();
        isPlaying = false;
        PrefsHelper.setBoolean(getApplicationContext(), "CHECK_SONG_PLAYING", false);
        VisualizerManager.getInstance().disable();
        if (HomeActivity.updateHandler != null) {
            Message msg = new Message();
            if (isPlaying) msg.arg1 = 0;
            msg.obj = HomeActivity.songQueue.get(currentIndex);
            msg.arg2 = HomeActivity.ACTION_UPDATE;
            HomeActivity.updateHandler.sendMessage(msg);
        }
        // updateNotification calls startForeground, so stopForeground(false) must follow it for
        // the service to end up out of the foreground.
        updateNotification(isPlaying);
        stopForeground(false);
        updateWidgets();
    }

    /**
     * Returns the song moved to, or null when nothing was chosen; returns currentSong unchanged
     * when songQueue is null. In shuffle mode it hands the drawn song to playHandler when one
     * exists, and otherwise loads it here through prepareSong. In that mode the isPlaying argument
     * is not read; the field decides whether to resume.
     */
    public VideoItem skipToNext(boolean isPlaying, boolean isCheckRepeatMusic) {
        if (HomeActivity.songQueue == null) return HomeActivity.currentSong;
        VideoItem skipVideo = null;
        if (PrefsHelper.getBoolean(getApplicationContext(), "KEY_SHUFFLE_MUSIC")) {
            boolean shouldStop = true;
            Random rand = new Random();
            if (shuffleQueue.size() == 0) {
                if (isCheckRepeatMusic) {
                    for (VideoItem song : HomeActivity.songQueue) {
                        shuffleQueue.add(song.getItemId());
                    }
                    shouldStop = false;
                } else {
                    int repeat = PrefsHelper.getInt(getApplicationContext(), "KEY_RELOAD_MUSIC");
                    switch (repeat) {
                        case 0:
                            pause();
                            break;
                        case 1:
                            for (VideoItem song : HomeActivity.songQueue) {
                                shuffleQueue.add(song.getItemId());
                            }
                            shouldStop = false;
                            break;
                        default:
                            shouldStop = false;
                            break;
                    }
                }
            } else {
                shouldStop = false;
            }
            if (shouldStop) return skipVideo;
            if (isCheckRepeatMusic) {
                // The size check guards the random draw, since nextInt needs a positive bound.
                if (shuffleQueue != null && shuffleQueue.size() > 0) {
                    long nextSongId = shuffleQueue.get(rand.nextInt(shuffleQueue.size()));
                    shuffleQueue.remove(Long.valueOf(nextSongId));
                    for (int i = 0; i < HomeActivity.songQueue.size(); i++) {
                        if (HomeActivity.songQueue.get(i).getItemId() == nextSongId) {
                            currentIndex = i;
                            skipVideo = HomeActivity.songQueue.get(currentIndex);
                            break;
                        }
                    }
                    // When the activity has a play handler, loading is left to it and this method
                    // returns right away.
                    if (HomeActivity.playHandler != null) {
                        Message msg = new Message();
                        msg.arg1 = HomeActivity.ACTION_NEXT;
                        msg.obj = HomeActivity.songQueue.get(currentIndex);
                        HomeActivity.playHandler.sendMessage(msg);
                        updateNotification(this.isPlaying);
                        return skipVideo;
                    }
                    // Without a play handler the song is loaded here and currentSong is updated to
                    // match.
                    prepareSong(HomeActivity.songQueue.get(currentIndex).getResolution());
                    HomeActivity.currentSong = HomeActivity.songQueue.get(currentIndex);
                    if (this.isPlaying) {
                        resume();
                    } else {
                        updateNotification(this.isPlaying);
                        updateWidgets();
                    }
                    PrefsHelper.setLong(getApplicationContext(), "ID_SONG_PLAYING", HomeActivity.songQueue.get(currentIndex).getItemId());
                }
            } else {
                // Repeat modes 0 and 1 draw a new random song; mode 2 sends the current one again.
                if (PrefsHelper.getInt(getApplicationContext(), "KEY_RELOAD_MUSIC") != 2) {
                    long nextSongId = shuffleQueue.get(rand.nextInt(shuffleQueue.size()));
                    shuffleQueue.remove(Long.valueOf(nextSongId));
                    for (int i = 0; i < HomeActivity.songQueue.size(); i++) {
                        if (HomeActivity.songQueue.get(i).getItemId() == nextSongId) {
                            currentIndex = i;
                            skipVideo = HomeActivity.songQueue.get(currentIndex);
                            break;
                        }
                    }
                    if (HomeActivity.playHandler != null) {
                        Message msg = new Message();
                        msg.arg1 = HomeActivity.ACTION_NEXT;
                        msg.obj = HomeActivity.songQueue.get(currentIndex);
                        HomeActivity.playHandler.sendMessage(msg);
                        updateNotification(this.isPlaying);
                        return skipVideo;
                    }
                    prepareSong(HomeActivity.songQueue.get(currentIndex).getResolution());
                    HomeActivity.currentSong = HomeActivity.songQueue.get(currentIndex);
                    if (this.isPlaying) {
                        resume();
                    } else {
                        updateNotification(this.isPlaying);
                        updateWidgets();
                    }
                    PrefsHelper.setLong(getApplicationContext(), "ID_SONG_PLAYING", HomeActivity.songQueue.get(currentIndex).getItemId());
                } else {
                    if (HomeActivity.playHandler != null) {
                        Message msg = new Message();
                        msg.arg1 = HomeActivity.ACTION_NEXT;
                        msg.obj = HomeActivity.songQueue.get(currentIndex);
                        HomeActivity.playHandler.sendMessage(msg);
                    }
                    updateNotification(this.isPlaying);
                }
            }
        } else {
            if (HomeActivity.currentSong == null) return skipVideo;
            this.isPlaying = isPlaying;
            currentIndex++;
            // Example with 3 songs at index 2: the increment gives 3, which equals the size, so
            // the index becomes 0 with wrap-around, or stays at 2 and the last song reloads
            // without it.
            if (currentIndex == HomeActivity.songQueue.size()) {
                if (isCheckRepeatMusic) {
                    currentIndex = 0;
                } else {
                    currentIndex--;
                }
            }
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            } else {
                mediaPlayer = new MediaPlayer();
            }
            // Clamps an index that is past the end, for example after songQueue shrank below the
            // stored index.
            if (currentIndex >= HomeActivity.songQueue.size()) {
                currentIndex = HomeActivity.songQueue.size() - 1;
            }
            boolean prepared = true;
            try {
                skipVideo = HomeActivity.songQueue.get(currentIndex);
                mediaPlayer.setDataSource(HomeActivity.songQueue.get(currentIndex).getResolution());
                // Stored before prepare, so the preference names this song even if preparing it
                // fails.
                PrefsHelper.setLong(getApplicationContext(), "ID_SONG_PLAYING", HomeActivity.songQueue.get(currentIndex).getItemId());
                mediaPlayer.prepare();
            } catch (Exception e) {
                prepared = false;
                Toast.makeText(getApplicationContext(), R.string.can_not_play, Toast.LENGTH_SHORT).show();
                // Each failure steps one further forward without wrap-around; on the last song it
                // pauses and drops the player.
                if (currentIndex < HomeActivity.songQueue.size() - 1) {
                    skipToNext(this.isPlaying, false);
                } else {
                    currentIndex = HomeActivity.songQueue.size() - 1;
                    pause();
                    mediaPlayer = null;
                }
                e.printStackTrace();
            }
            // The argument, not the field, decides whether to start, though the field was set from
            // it above.
            if (isPlaying && prepared) mediaPlayer.start();
            if (prepared) {
                Message msg = new Message();
                msg.arg1 = this.isPlaying ? 1 : 0;
                msg.obj = HomeActivity.songQueue.get(currentIndex);
                // arg2 tells the activity which action changed the song: 2 here, 3 from
                // skipToPrevious, ACTION_UPDATE for play and pause changes.
                msg.arg2 = 2;
                HomeActivity.currentSong = HomeActivity.songQueue.get(currentIndex);
                if (HomeActivity.updateHandler != null) HomeActivity.updateHandler.sendMessage(msg);
                updateNotification(this.isPlaying);
                updateWidgets();
            }
        }
        return skipVideo;
    }

    /**
     * Starts a new shuffle round: every id in musicList except the current song's, or an empty
     * queue when shuffle is off. A null list leaves the queue untouched.
     */
    public void resetShuffleQueue(List<VideoItem> musicList) {
        if (musicList == null) return;
        if (PrefsHelper.getBoolean(getApplicationContext(), "KEY_SHUFFLE_MUSIC")) {
            shuffleQueue.clear();
            for (VideoItem song : musicList) {
                shuffleQueue.add(song.getItemId());
            }
            BaseItem playingSong = HomeActivity.currentSong;
            if (playingSong != null) {
                shuffleQueue.remove(Long.valueOf(playingSong.getItemId()));
            }
        } else {
            shuffleQueue.clear();
        }
    }

    /**
     * Builds the playback notification for the given state and always promotes the service to the
     * foreground with it, even when paused; pause and pauseForFocusLoss demote it afterwards. If
     * building throws, the exception is printed and the field keeps the previous notification.
     */
    private void updateNotification(boolean isPlaying) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel songChannel = new NotificationChannel(SONG_CHANNEL_ID, "VideoPlayer", importance);

            songChannel.enableVibration(false);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(songChannel);
            }
        }
        try {
            notification = MusicNotification.buildNotification(
                    getApplicationContext(),
                    mediaSession,
                    isPlaying,
                    HomeActivity.currentSong);
            startForeground(foregroundNotificationId, notification);
        } catch (NullPointerException err) {
            err.printStackTrace();
        } catch (IndexOutOfBoundsException err) {
            err.printStackTrace();
        } catch (RuntimeException err) {
            err.printStackTrace();
        }
    }

    /**
     * Appends without checking for duplicates. An id added twice can be drawn twice, since each
     * draw removes one occurrence. When shuffle is off the queue is emptied instead, and musicList
     * is not read.
     */
    public void addAllToShuffleQueue(List<VideoItem> musicList) {
        if (PrefsHelper.getBoolean(getApplicationContext(), "KEY_SHUFFLE_MUSIC")) {
            for (VideoItem song : musicList) {
                shuffleQueue.add(song.getItemId());
            }
        } else {
            shuffleQueue.clear();
        }
    }

    /**
     * Same rule as addAllToShuffleQueue, for one song.
     */
    public void addToShuffleQueue(VideoItem music) {
        if (PrefsHelper.getBoolean(getApplicationContext(), "KEY_SHUFFLE_MUSIC")) {
            shuffleQueue.add(music.getItemId());
        } else {
            shuffleQueue.clear();
        }
    }
}
