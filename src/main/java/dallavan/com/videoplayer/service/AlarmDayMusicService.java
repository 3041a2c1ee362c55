/*
 * Alarm target for music: when it fires, it passes the alarm to the live alarm dialog through that
 * dialog's handler, or cancels the alarm itself when no handler is set.
 */
package dallavan.com.videoplayer.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.Nullable;

import dallavan.com.videoplayer.dialog.AlarmDialog;
import dallavan.com.videoplayer.util.PrefsHelper;

public class AlarmDayMusicService extends IntentService {

    public AlarmDayMusicService() {
        super("CopyToRealmService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Message code 121112 goes to AlarmDialog's static handler only while that handler is set;
        // otherwise the alarm is cancelled so it stops firing.
        if (AlarmDialog.handler != null) {
            final Message message = new Message();
            message.what = 121112;
            AlarmDialog.handler.sendMessage(message);
        } else {
            cancelAlarm(AlarmDialog.STOP_ALARM_REQUEST_CODE);
        }
    }

    /**
     * Rebuilds the scheduled PendingIntent with the same component and request code so cancel
     * matches it, then clears START_ALARM_MUSIC.
     */
    private void cancelAlarm(final int requestCode) {
        AlarmManager alarm = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);

        final Intent intent = new Intent(getApplicationContext(), AlarmDayMusicService.class);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarm.cancel(pendingIntent);
        PrefsHelper.setBoolean(getApplicationContext(), "START_ALARM_MUSIC", false);
    }
}
