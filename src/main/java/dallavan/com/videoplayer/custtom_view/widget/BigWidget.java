/*
 * Home-screen widget that shows the current track and sends its button taps to SongPlayingService.
 * The track comes from the static queue and current song kept on HomeActivity. Each broadcast
 * first restores that shared song state if the queue is still null, then starts the service if it
 * is not running. It then either forwards one of five control actions to the service or passes the
 * broadcast to the base provider, whose update path rebuilds the layout through buildRemoteViews
 * and pushes it to every instance.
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
import android.text.TextUtils;
import android.widget.RemoteViews;

import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.util.PrefsHelper;
import dallavan.com.videoplayer.service.SongPlayingService;
import dallavan.com.videoplayer.ultility.music.MusicLibrary;

import com.shoaib.video.music.videoplayer.R;

public class BigWidget extends AppWidgetProvider {

    /**
     * All control intents share request code 0 and no flags, but Android still keeps them as
     * separate PendingIntents because their actions differ, so each button delivers its own action
     * to onReceive.
     */
    public static PendingIntent createActionIntent(Context context, String action) {
        Intent intent = new Intent(context, BigWidget.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Restores shared state only while HomeActivity.songQueue is null, so later calls do nothing.
     * The current song is the first queue item whose id equals the stored ID_SONG_PLAYING; if none
     * matches, currentSong keeps its previous value.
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

    public static RemoteViews buildRemoteViews(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_big);
        remoteViews.setOnClickPendingIntent(R.id.iv_play_or_pause_widget, createActionIntent(context, "ACTION_PLAY_OR_PAUSE_SONG"));
        remoteViews.setOnClickPendingIntent(R.id.iv_previous_widget, createActionIntent(context, "ACTION_PREVIOUS_SONG"));
        remoteViews.setOnClickPendingIntent(R.id.iv_next_widget, createActionIntent(context, "ACTION_NEXT_SONG"));
        remoteViews.setOnClickPendingIntent(R.id.iv_shuffle_widget, createActionIntent(context, "ACTION_SHUFFLE"));
        remoteViews.setOnClickPendingIntent(R.id.iv_repeat_widget, createActionIntent(context, "ACTION_REPEAT"));

        // NEW_TASK is needed because the activity is launched from outside any task, here from a
        // tap on the artwork.
        Intent intent = new Intent(context, HomeActivity.class).setAction("ACTION_CLICK_NOTIFY");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        remoteViews.setOnClickPendingIntent(R.id.img_widgets, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        Bitmap bitmap = null;
        // If art loading throws IndexOutOfBoundsException, neither the bitmap nor the bg_widget
        // fallback is set, so the layout's own image stays.
        try {
            if (HomeActivity.currentSong != null) {
                // Art is looked up by currentSong.getSize(). A null result, or no current song,
                // falls back to bg_widget.
                bitmap = MusicLibrary.loadAlbumArt(context, HomeActivity.currentSong.getSize());
            }
            if (bitmap != null) {
                remoteViews.setImageViewBitmap(R.id.img_widgets, bitmap);
            } else {
                remoteViews.setImageViewResource(R.id.img_widgets, R.drawable.bg_widget);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // With no stored value this reads as false, so the widget shows ic_pl_widget.
        if (PrefsHelper.getBoolean(context, "CHECK_SONG_PLAYING")) {//trạng thái phát nhạc
            remoteViews.setImageViewResource(R.id.iv_play_or_pause_widget, R.drawable.ic_ps_widget);
        } else {
            remoteViews.setImageViewResource(R.id.iv_play_or_pause_widget, R.drawable.ic_pl_widget);
        }

        // Stored modes 0, 1 and 2 each pick an icon; any other value sets none, leaving the
        // layout's default repeat icon.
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
        // Both stay null without a current song, and TextUtils.isEmpty treats null and "" alike,
        // so either case shows the placeholder. The artist line is filled from getThumbnail().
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
        // Runs on every broadcast, including system update broadcasts, so state is restored before
        // any layout is built.
        loadCurrentSong(context);
        // From API 26 a background start must use startForegroundService; older versions use plain
        // startService.
        if (!isServiceRunning(SongPlayingService.class, context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, SongPlayingService.class).setAction("ACTION_START_SERVICE_WIDGET"));
            } else {
                context.startService(new Intent(context, SongPlayingService.class).setAction("ACTION_START_SERVICE_WIDGET"));
            }
        }
        String action = intent.getAction();
        // If the service was just started, it gets the start intent and then this action
        // immediately after, with no delay.
        if (action.equals("ACTION_PLAY_OR_PAUSE_SONG") ||
                action.equals("ACTION_NEXT_SONG") ||
                action.equals("ACTION_PREVIOUS_SONG") ||
                action.equals("ACTION_SHUFFLE") ||
                action.equals("ACTION_REPEAT")) {
            Intent serviceIntent = new Intent(context, SongPlayingService.class);
            serviceIntent.setAction(action);
            context.startService(serviceIntent);
        } else {
            // Other broadcasts, such as the system's widget update, go to AppWidgetProvider, which
            // dispatches them to onUpdate.
            super.onReceive(context, intent);
        }

    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidget(context);
    }

    /**
     * Ignores the passed widget ids and updates every placed instance through the ComponentName.
     * An exception while building or pushing is only logged, so the previous view stays.
     */
    private void updateWidget(Context context) {
        try {
            RemoteViews remoteViews = buildRemoteViews(context);
            ComponentName widget = new ComponentName(context, BigWidget.class);
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            widgetManager.updateAppWidget(widget, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE requests the whole running-service list; matching is by fully
        // qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
