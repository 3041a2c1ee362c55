/*
 * Smaller home-screen widget with the same controls, state restore and service hand-off as a
 * player widget, built from the widget_standard layout. Before showing anything it fills
 * HomeActivity's static queue and current song. It starts SongPlayingService when absent and
 * forwards control actions to it. When the same broadcast has just started the service, the
 * forward is postponed 300 ms on a Handler. ACTION_START_SERVICE_WIDGET is also accepted as a
 * forwardable action, and all other broadcasts go to the base provider, which ends in updateWidget
 * pushing a freshly built layout.
 */
package dallavan.com.videoplayer.custtom_view.widget;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.util.PrefsHelper;
import dallavan.com.videoplayer.service.SongPlayingService;
import dallavan.com.videoplayer.ultility.music.MusicLibrary;

import com.shoaib.video.music.videoplayer.R;

public class StandardWidget extends AppWidgetProvider {

    /**
     * The five PendingIntents share request code 0 and differ only by action, which is enough for
     * Android to keep each one distinct.
     */
    public static PendingIntent createActionIntent(Context context, String action) {
        Intent intent = new Intent(context, StandardWidget.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Does any work only while HomeActivity.songQueue is null. It picks the first item whose id
     * matches the stored ID_SONG_PLAYING and stops there; with no match, currentSong keeps its
     * earlier value.
     */
    private void loadCurrentSong(Context context) {
        if (HomeActivity.songQueue == null) {
            HomeActivity.songQueue = MusicLibrary.getPlayingSongs(context);
            long songId = PrefsHelper.getLong(context, "ID_SONG_PLAYING");
            for (VideoItem item : HomeActivity.songQueue) {
                if (item.getItemId() == songId) {
                    HomeActivity.currentSong = item;
                    break;
                }
            }
        }

    }

    /**
     * Reads HomeActivity's static song fields and PrefsHelper on every call, so the result
     * reflects their state at that moment.
     */
    public static RemoteViews buildRemoteViews(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_standard);
        remoteViews.setOnClickPendingIntent(R.id.iv_play_or_pause_widget, createActionIntent(context, "ACTION_PLAY_OR_PAUSE_SONG"));
        remoteViews.setOnClickPendingIntent(R.id.iv_previous_widget, createActionIntent(context, "ACTION_PREVIOUS_SONG"));
        remoteViews.setOnClickPendingIntent(R.id.iv_next_widget, createActionIntent(context, "ACTION_NEXT_SONG"));
        remoteViews.setOnClickPendingIntent(R.id.iv_shuffle_widget, createActionIntent(context, "ACTION_SHUFFLE"));
        remoteViews.setOnClickPendingIntent(R.id.iv_repeat_widget, createActionIntent(context, "ACTION_REPEAT"));

        Intent intent = new Intent(context, HomeActivity.class).setAction("ACTION_CLICK_NOTIFY");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        remoteViews.setOnClickPendingIntent(R.id.img_widgets, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        Bitmap bitmap = null;
        // An IndexOutOfBoundsException here skips both branches, so the artwork stays at the
        // layout default instead of logo_default_wideget.
        try {
            if (HomeActivity.currentSong != null) {
                // getSize() is the value passed as the album-art lookup key. A null bitmap or no
                // current song shows logo_default_wideget.
                bitmap = MusicLibrary.loadAlbumArt(context, HomeActivity.currentSong.getSize());
            }
            if (bitmap != null) {
                remoteViews.setImageViewBitmap(R.id.img_widgets, bitmap);
            } else {
                remoteViews.setImageViewResource(R.id.img_widgets, R.drawable.logo_default_wideget);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // A true flag shows the pause icon because tapping it would pause; otherwise the play icon
        // is shown.
        if (PrefsHelper.getBoolean(context, "CHECK_SONG_PLAYING")) {//trạng thái phát nhạc
            remoteViews.setImageViewResource(R.id.iv_play_or_pause_widget, R.drawable.ic_pause_notifi);
        } else {
            remoteViews.setImageViewResource(R.id.iv_play_or_pause_widget, R.drawable.ic_play_notifi);
        }

        // Only stored values 0, 1 and 2 set an icon; anything else leaves the layout's default
        // repeat image.
        switch (PrefsHelper.getInt(context, "KEY_RELOAD_MUSIC")) {
            case 0:
                remoteViews.setImageViewResource(R.id.iv_repeat_widget, R.drawable.ic_reload_music);
                break;
            case 1:
                remoteViews.setImageViewResource(R.id.iv_repeat_widget, R.drawable.ic_reload_all_music);
                break;
            case 2:
                remoteViews.setImageViewResource(R.id.iv_repeat_widget, R.drawable.ic_rep_music_1);
                break;
        }
        if (PrefsHelper.getBooleanDefaultTrue(context, "KEY_SHUFFLE_MUSIC")) {//Shuffle
            remoteViews.setImageViewResource(R.id.iv_shuffle_widget, R.drawable.ic_shuffe_music_select);
        } else {
            remoteViews.setImageViewResource(R.id.iv_shuffle_widget, R.drawable.ic_shuffe_music);
        }
        // Without a current song both stay null. Null or empty text becomes "Song Unknown" and
        // "Unknown", and the artist text comes from getThumbnail().
        String title = null;
        String artist = null;
        if (HomeActivity.currentSong != null) {
            title = HomeActivity.currentSong.getName();
            artist = HomeActivity.currentSong.getThumbnail();
        }
        remoteViews.setTextViewText(R.id.tv_title_widget, TextUtils.isEmpty(title) ? "Song Unknown" : title);
        remoteViews.setTextViewText(R.id.tv_artist_widget, TextUtils.isEmpty(artist) ? "Unknown" : artist);
        return remoteViews;
    }


    @Override
    public void onReceive(final Context context, Intent intent) {
        // Runs before every action, including update broadcasts, so buildRemoteViews sees a
        // restored current song.
        loadCurrentSong(context);
        // Records whether this call launched the service, which decides below whether forwarding
        // waits or happens at once.
        boolean startedService = false;
        if (!isServiceRunning(SongPlayingService.class, context)) {
            startedService = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, SongPlayingService.class).setAction("ACTION_START_SERVICE_WIDGET"));
            } else {
                context.startService(new Intent(context, SongPlayingService.class).setAction("ACTION_START_SERVICE_WIDGET"));
            }
        }
        final String action = intent.getAction();
        // ACTION_START_SERVICE_WIDGET is in this list, so such a broadcast sent to this provider
        // is forwarded to the service like a button action.
        if (action.equals("ACTION_PLAY_OR_PAUSE_SONG") ||
                action.equals("ACTION_START_SERVICE_WIDGET") ||
                action.equals("ACTION_NEXT_SONG") ||
                action.equals("ACTION_PREVIOUS_SONG") ||
                action.equals("ACTION_SHUFFLE") ||
                action.equals("ACTION_REPEAT")) {
            // new Handler() binds to the looper of the thread running onReceive, the main thread,
            // so run() executes there about 300 ms later; action and context are final so the
            // Runnable can capture them.
            if (startedService) {
                // Give the freshly started service a moment before forwarding the action
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent serviceIntent = new Intent(context, SongPlayingService.class);
                        serviceIntent.setAction(action);
                        context.startService(serviceIntent);
                    }
                }, 300);
            } else {
                // The service was already running, so the action is delivered without waiting.
                Intent serviceIntent = new Intent(context, SongPlayingService.class);
                serviceIntent.setAction(action);
                context.startService(serviceIntent);
            }
        } else {
            // Unmatched actions, such as the system widget update, go to AppWidgetProvider, which
            // calls onUpdate for updates.
            super.onReceive(context, intent);
        }

    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidget(context);
    }

    /**
     * Updates every placed instance of this provider through its ComponentName, not only the ids
     * given to onUpdate. Any exception is logged and the widget keeps its old view.
     */
    private void updateWidget(Context context) {
        try {
            RemoteViews remoteViews = buildRemoteViews(context);
            ComponentName widget = new ComponentName(context, StandardWidget.class);
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            widgetManager.updateAppWidget(widget, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the full running-service list; a match is any entry whose
        // class name equals the given class's full name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
