package dallavan.com.videoplayer.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.Nullable;

import dallavan.com.videoplayer.activity.video.VideoPlayerActivity;
import dallavan.com.videoplayer.activity.video.VideoViewActivity;
import dallavan.com.videoplayer.util.PrefsHelper;

/**
 * Alarm target for video playback. It sends MSG_PAUSE_PLAYBACK to whichever player handler is
 * alive. If neither is alive, it cancels the alarm.
 */
public class AlarmDayVideoService extends IntentService {

    public AlarmDayVideoService() {
        super("CopyToRealmService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // VideoPlayerActivity takes precedence. VideoViewActivity gets the message only when the
        // first handler is null, so at most one receives it.
        if (VideoPlayerActivity.sUpdateHandler != null) {
            final Message message = new Message();
            message.what = VideoPlayerActivity.MSG_PAUSE_PLAYBACK;
            VideoPlayerActivity.sUpdateHandler.sendMessage(message);
        } else if (VideoViewActivity.updateHandler != null) {
            final Message message = new Message();
            message.what = VideoViewActivity.MSG_PAUSE_PLAYBACK;
            VideoViewActivity.updateHandler.sendMessage(message);
        } else {
            cancelAlarm(VideoPlayerActivity.REQUEST_CODE_ALARM);
        }
    }

    /**
     * Must rebuild the scheduled PendingIntent, with the same component and request code
     * REQUEST_CODE_ALARM, for cancel to match it. It also clears START_ALARM so the alarm is not
     * treated as active.
     */
    private void cancelAlarm(final int requestCode) {
        AlarmManager alarm = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);

        final Intent intent = new Intent(getApplicationContext(), AlarmDayVideoService.class);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarm.cancel(pendingIntent);
        PrefsHelper.setBoolean(getApplicationContext(), "START_ALARM", false);
    }
}
