/*
 * Robolectric tests for the music sleep timer opened from btn_clock and for setting a song as the
 * ringtone. openTimer clicks btn_clock, finds the AlarmDialog by its tag and presses plus once per
 * minute wanted. The switch then schedules an alarm that many minutes ahead, turning it off
 * cancels it, and firing the alarm pauses the service. The ringtone test opens a song's options
 * dialog and checks the RINGTONE system setting holds that song's audio content URI.
 */
package dallavan.com.videoplayer.dialog;

import static dallavan.com.videoplayer.service.PlayingSupport.deliver;
import static dallavan.com.videoplayer.service.PlayingSupport.isPlaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.shoaib.video.music.videoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.TimeZone;

import dallavan.com.videoplayer.MediaSupport;
import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.service.PlayingSupport;
import dallavan.com.videoplayer.service.SongPlayingService;

/** The sleep timer from btn_clock, and a song set as the ringtone from its options. */
@RunWith(RobolectricTestRunner.class)
public class AlarmAndRingtoneTest {
    private static final long MINUTE = 60_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's view of the AlarmManager, used to read and fire the scheduled alarms.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void sleepTimerPausesTheMusicAndSwitchedOffIsCancelled() throws Exception {
        HomeActivity home = PlayingSupport.playFirstSong();
        SongPlayingService service = PlayingSupport.service(home);
        View timer = openTimer(home, 20);
        timer.findViewById(R.id.switch_alarm_muisc).performClick();
        // The alarm lands 20 minutes ahead, allowing 2000 ms for the time between scheduling and
        // this check.
        assertEquals(20 * MINUTE, alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis(), 2000);
        // Switching off cancels the alarm, leaving none scheduled.
        timer.findViewById(R.id.switch_alarm_muisc).performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        timer.findViewById(R.id.switch_alarm_muisc).performClick();
        deliver(service);
        // Sends the alarm's PendingIntent directly, as the alarm would when its time comes.
        alarms.peekNextScheduledAlarm().operation.send();
        deliver(service);
        assertFalse(isPlaying(service));
    }

    @Test
    public void timerPastMidnightFiresTomorrow() throws Exception {
        HomeActivity home = PlayingSupport.playFirstSong();
        // Set after playback starts and restored in finally, right after the alarm is scheduled.
        TimeZone zone = MediaSupport.setLocalTime(23, 50);
        try {
            openTimer(home, 30).findViewById(R.id.switch_alarm_muisc).performClick();
        } finally {
            TimeZone.setDefault(zone);
        }
        // 23:50 plus 30 minutes is 00:20 the next day, so the alarm must still sit 30 minutes
        // ahead rather than in the past.
        assertEquals(30 * MINUTE, alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis(), 2000);
    }

    @Test
    public void songOptionsSetItAsTheRingtone() throws Exception {
        HomeActivity home = PlayingSupport.playFirstSong();
        RecyclerView songs = home.findViewById(R.id.recyclerView_all_music);
        // Opens the options of the second row in the song list.
        songs.getChildAt(1).findViewById(R.id.btn_more_song).performClick();
        MediaSupport.settle(Duration.ofMillis(300));
        // The options dialog is a child of the fragment that holds the song list, found there by
        // its tag.
        MoreSongDialogFragment options = (MoreSongDialogFragment)
                FragmentManager.findFragment(songs).getChildFragmentManager().findFragmentByTag("DialogMoreItemSongFragment");
        // The song id is read from the arguments the dialog was given, so the expected URI matches
        // the song it acts on.
        long id = ((dallavan.com.videoplayer.model.item.VideoItem) options.getArguments().getSerializable("KEY_PUT_SONG_MORE")).getItemId();
        options.getView().findViewById(R.id.btn_set_as_ringtone).performClick();
        assertEquals("content://media/external/audio/media/" + id,
                Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
    }

    /** Opens the sleep timer from the player and sets it to so many minutes with the plus button. */
    private static View openTimer(HomeActivity home, int minutes) throws Exception {
        // With 20 clicks giving 20 minutes above, the dialog starts from zero and each plus click
        // adds a minute.
        home.findViewById(R.id.btn_clock).performClick();
        MediaSupport.settle(Duration.ofMillis(300));
        View timer = ((AlarmDialog) home.getSupportFragmentManager().findFragmentByTag("DialogAlarmSongFragment")).getView();
        for (int i = 0; i < minutes; i++) {
            timer.findViewById(R.id.btn_plus).performClick();
        }
        return timer;
    }
}
