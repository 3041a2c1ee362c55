/*
 * Turns headset and media key presses into SongPlayingService commands. The play/pause, next and
 * previous keys map straight to an action, while the headset hook key counts presses over a 500 ms
 * window so that one press toggles playback and two or more skip to the next song.
 */
package dallavan.com.videoplayer.ultility.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;

import dallavan.com.videoplayer.service.SongPlayingService;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

    /**
     * Static so the counts survive across broadcasts, since the system makes a new receiver for
     * each one.
     */
    static int clickCount = 0;
    static int pendingClickCount = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            return;
        }
        final Intent serviceIntent = new Intent(context, SongPlayingService.class);
        final KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }
        final int action = event.getAction();

        final Handler handler = new Handler();

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
                if (action == KeyEvent.ACTION_DOWN) {
                    clickCount++;
                    pendingClickCount++;

                    // Runs once per window: one press gives ACTION_PLAY_OR_PAUSE_SONG and two or
                    // more give ACTION_NEXT_SONG, e.g. presses at 0 ms and 300 ms leave
                    // pendingClickCount at 2. Resetting both counts opens the next window.
                    final Runnable runnable = () -> {
                        if (pendingClickCount == 1) {
                            serviceIntent.setAction("ACTION_PLAY_OR_PAUSE_SONG");
                        }
                        if (pendingClickCount >= 2) {
                            serviceIntent.setAction("ACTION_NEXT_SONG");
                        }
                        context.startService(serviceIntent);
                        clickCount = 0;
                        pendingClickCount = 0;
                    };

                    // Only the first press posts the runnable; later presses within 500 ms just
                    // raise the counts it reads.
                    if (clickCount == 1) {
                        handler.postDelayed(runnable, 500); // Wait briefly to tell a single click from a double click
                    }
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (action == KeyEvent.ACTION_DOWN) {
                    serviceIntent.setAction("ACTION_PLAY_OR_PAUSE_SONG");
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                if (action == KeyEvent.ACTION_DOWN) {
                    serviceIntent.setAction("ACTION_NEXT_SONG");
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                if (action == KeyEvent.ACTION_DOWN) {
                    serviceIntent.setAction("ACTION_PREVIOUS_SONG");
                }
                break;
        }
        context.startService(serviceIntent);
        // Stops this ordered broadcast from reaching lower-priority receivers.
        abortBroadcast();
    }
}
