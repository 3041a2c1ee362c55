/*
 * Robolectric tests drive VideoPlayerActivity from three starts: a tap on a row of HomeActivity's
 * video list, an intent built as the app's lists build it, and another app's ACTION_VIEW. setUp
 * writes and registers two videos in one Trip folder. Each test goes through start(), which stores
 * the ActivityController in a field so later steps can pause, destroy or rotate that same
 * activity. The tap helper settles 700 ms after every click so work posted to the main looper runs
 * before the asserts. Saved history and resume position are read back through PrefsHelper under
 * the keys the activity writes.
 */
package dallavan.com.videoplayer.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.shoaib.video.music.videoplayer.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import dallavan.com.videoplayer.MediaSupport;
import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.model.video.VideoInfo;
import dallavan.com.videoplayer.service.AlarmDayVideoService;
import dallavan.com.videoplayer.util.PrefsHelper;
import io.vov.vitamio.widget.VideoView;

/** VideoPlayerActivity: started from the video list, the app's own intent or another app's ACTION_VIEW. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    /**
     * Each test gets a fresh folder for its media files, removed when the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Root returned by writeMedia; file() resolves names under Movies/Trip inside it, matching the
     * paths written in setUp.
     */
    private File folder;
    /**
     * Set by start() so tests can later call pause, stop, destroy or configurationChange on the
     * activity under test.
     */
    private ActivityController<VideoPlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Dance's 8000 matches the 00:08 that the ACTION_VIEW test expects as its length, and
        // listIntent pairs the same numbers with the same names.
        folder = MediaSupport.writeMedia(tmp.newFolder(),
                "Movies/Trip/beach.mp4 | Beach | | | 5000 | | 1280x720",
                "Movies/Trip/dance.mp4 | Dance | | | 8000 | | 640x360");
        // Registering the files and granting storage lets the app's list and player find and read
        // them during the test.
        MediaSupport.registerMedia(folder);
        MediaSupport.grantStorage();
    }

    @Test
    public void playsTheTappedListVideoWithItsControlsAndSavesOnBack() throws Exception {
        HomeActivity home = MediaSupport.launch(HomeActivity.class);
        RecyclerView list = home.findViewById(R.id.recyclerView_list_video);
        // Clicking row 1 makes HomeActivity start the player; getNextStartedActivity returns that
        // intent and start() builds the activity from it.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        VideoPlayerActivity player = start(shadowOf(home).getNextStartedActivity());
        // The static playlist is filled by the list before the player starts, so index 1 here is
        // the row that was tapped.
        List<VideoInfo> videos = VideoPlayerActivity.playlist;
        VideoView video = player.findViewById(R.id.video_view);

        // For a list start the title text holds the video's path, not its name.
        assertEquals(videos.get(1).getPath(), text(player, R.id.txt_title_alarm_music));
        // The latest dialog, shown while the video loads, must already be closed once playback
        // runs.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(video.isPlaying());
        // btn_pause toggles: the first tap pauses and the second resumes.
        tap(player, R.id.btn_pause);
        assertFalse(video.isPlaying());
        tap(player, R.id.btn_pause);
        assertTrue(video.isPlaying());
        // Previous from index 1 goes to index 0, and next then returns to index 1.
        tap(player, R.id.btn_previous);
        assertEquals(videos.get(0).getPath(), text(player, R.id.txt_title_alarm_music));
        tap(player, R.id.btn_next);
        assertEquals(videos.get(1).getPath(), text(player, R.id.txt_title_alarm_music));
        SeekBar bar = player.findViewById(R.id.seek_bar_time_video);
        // setProgress alone does not trigger a seek, so the test calls onStopTrackingTouch itself,
        // as when a finger lifts off the bar.
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        long half = videos.get(1).getSize() / 2;
        // The 100 ms settle lets the posted seek apply before the position is read.
        MediaSupport.settle(Duration.ofMillis(100));
        assertTrue(video.getCurrentPosition() >= half);

        // Back finishes the screen and saves the playing URI, its position and the folder history,
        // with the latest folder first.
        player.onBackPressed();
        assertTrue(player.isFinishing());
        assertEquals(videos.get(1).getUri(), PrefsHelper.getString(context, "VIDEO_HISTORY_PLAYING_PATH"));
        assertTrue(PrefsHelper.getLong(context, "VIDEO_HISTORY_PLAYING_CURRENT") >= half);
        assertEquals(Arrays.asList(videos.get(1).getFolder(), videos.get(0).getFolder()),
                PrefsHelper.getStringList(context, "LIST_VIDEO_HISTORY"));
    }

    @Test
    public void resumesAtTheSavedPositionAndClosesAtTheEnd() throws Exception {
        // Stored before the activity is built so it is read on creation; CHECK_VIDEO_PLAYING 1
        // below asks to resume from it.
        PrefsHelper.setLong(context, "VIDEO_HISTORY_PLAYING_CURRENT", 3000);
        VideoPlayerActivity player = start(listIntent(0, 1, "beach.mp4"));
        VideoView video = player.findViewById(R.id.video_view);
        assertTrue(video.getCurrentPosition() >= 3000);

        // Beach is given 5000 and playback starts at 3000 or later, so three seconds reach the
        // end; the activity then finishes and clears the saved path to "".
        MediaSupport.settle(Duration.ofSeconds(3));
        assertTrue(player.isFinishing());
        assertEquals("", PrefsHelper.getString(context, "VIDEO_HISTORY_PLAYING_PATH"));
    }

    /** Another app's "open with" plays its file, not playlist[0] of an earlier in-app session. */
    @Test
    public void externalOpenWithPlaysTheGivenFileNotAnEarlierPlaylist() throws Exception {
        // Called only to fill the static playlist with beach, so an earlier in-app playlist is
        // present when the ACTION_VIEW arrives.
        listIntent(0, 0, "beach.mp4");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file("dance.mp4")), "video/mp4");
        VideoPlayerActivity player = start(view);
        assertEquals("dance.mp4", text(player, R.id.txt_title_alarm_music));
        // 00:08 is dance's length, so the length shown comes from the opened file and not from
        // playlist[0].
        assertEquals("00:08", text(player, R.id.txt_time_video));
    }

    @Test
    public void speedDialogAndSleepTimerThatPausesThePlayer() throws Exception {
        VideoPlayerActivity player = start(listIntent(0, 0, "dance.mp4"));
        tap(player, R.id.btn_speed);
        Dialog speed = ShadowDialog.getLatestDialog();
        // The speed dialog opens at 1.0x and one plus step raises it to 1.25x.
        assertEquals("1.0x", text(speed, R.id.txt_speed_speed));
        tap(speed, R.id.btn_plus_speed);
        assertEquals("1.25x", text(speed, R.id.txt_speed_speed));
        SeekBar speedBar = speed.findViewById(R.id.seek_bar_speed);
        // Calls the listener directly with fromUser true, as a drag to progress 100 would, which
        // the dialog shows as 2.0x.
        shadowOf(speedBar).getOnSeekBarChangeListener().onProgressChanged(speedBar, 100, true);
        assertEquals("2.0x", text(speed, R.id.txt_speed_speed));
        // The reload button puts the speed back to 1.0x.
        tap(speed, R.id.btn_reload_speed);
        assertEquals("1.0x", text(speed, R.id.txt_speed_speed));
        speed.dismiss();

        tap(player, R.id.btn_alarm);
        Dialog timer = ShadowDialog.getLatestDialog();
        // One plus tap sets a timer length, and turning the switch on schedules the alarm read
        // below.
        tap(timer, R.id.btn_plus);
        tap(timer, R.id.switch_alarm);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent is not fired by Robolectric, so its saved intent is started on
        // AlarmDayVideoService by hand, as the alarm would at its time.
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildService(AlarmDayVideoService.class, fired).create().startCommand(0, 1);
        // Polls for up to 20 × 100 ms = 2 s for the player to pause after the service runs.
        for (int i = 0; i < 20 && ((VideoView) player.findViewById(R.id.video_view)).isPlaying(); i++) {
            MediaSupport.settle(Duration.ofMillis(100));
        }
        assertFalse(((VideoView) player.findViewById(R.id.video_view)).isPlaying());
        // Once the timer has fired, the stored START_ALARM flag reads false.
        assertFalse(PrefsHelper.getBoolean(context, "START_ALARM"));
    }

    @Test
    public void gesturesLockAutoHideAndRotation() throws Exception {
        VideoPlayerActivity player = start(listIntent(0, 0, "dance.mp4"));
        View screen = player.findViewById(R.id.view_video);
        int width = player.getResources().getDisplayMetrics().widthPixels;
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A swipe up on the right quarter of the screen raises music volume; the same swipe on the
        // left quarter below raises window brightness above 0.5.
        swipeUp(screen, width * 3 / 4);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
        swipeUp(screen, width / 4);
        assertTrue(player.getWindow().getAttributes().screenBrightness > 0.5f);

        // Five idle seconds hide the bottom menu; a tap on the video shows it again.
        MediaSupport.settle(Duration.ofSeconds(5));
        assertEquals(View.GONE, player.findViewById(R.id.menu_bottom).getVisibility());
        touch(screen, MotionEvent.ACTION_DOWN, 100, 300);
        touch(screen, MotionEvent.ACTION_UP, 100, 300);
        assertEquals(View.VISIBLE, player.findViewById(R.id.menu_bottom).getVisibility());
        // While locked, taps on the video keep the menu hidden until btn_unlock_menu is pressed.
        tap(player, R.id.btn_lock_menu);
        assertEquals(View.GONE, player.findViewById(R.id.menu_bottom).getVisibility());
        touch(screen, MotionEvent.ACTION_DOWN, 100, 300);
        touch(screen, MotionEvent.ACTION_UP, 100, 300);
        assertEquals(View.GONE, player.findViewById(R.id.menu_bottom).getVisibility());
        tap(player, R.id.btn_unlock_menu);
        assertEquals(View.VISIBLE, player.findViewById(R.id.menu_bottom).getVisibility());

        // The layout button asks for landscape; the change is then delivered as a configuration
        // change.
        tap(player, R.id.btn_layout_type);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        Configuration landscape = new Configuration(player.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // The same instance afterwards shows the activity was not recreated, and playback keeps
        // running through the rotation.
        assertSame(player, controller.get());
        assertTrue(((VideoView) player.findViewById(R.id.video_view)).isPlaying());
    }

    /** A sleep timer set at 23:59 for 15 minutes fires at 00:14 tomorrow, not at once. */
    @Test
    public void sleepTimerRunningPastMidnightFiresTomorrow() throws Exception {
        // setLocalTime returns the previous default zone, which finally restores so later tests
        // see the normal clock.
        TimeZone zone = MediaSupport.setLocalTime(23, 59);
        try {
            // With 15 stored as the timer length, a single switch tap schedules the alarm.
            PrefsHelper.setInt(context, "TIME_SETTING_ALARM", 15);
            VideoPlayerActivity player = start(listIntent(0, 0, "dance.mp4"));
            tap(player, R.id.btn_alarm);
            tap(ShadowDialog.getLatestDialog(), R.id.switch_alarm);
            AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // 23:59 plus 15 minutes is 00:14 the next day, so the delay must be just under 15
            // minutes; a trigger kept on today's date would give a negative delay.
            long delay = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime - Calendar.getInstance().getTimeInMillis();
            assertTrue("fires in " + delay + " ms", delay > 14 * 60_000L && delay <= 15 * 60_000L);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Pause stops the 200 ms tick, a seek while paused starts it again; a screen the system ends leaves none and frees its player. */
    @Test
    public void pauseStopsTheProgressTickAndTheSystemEndingTheScreenFreesThePlayer() throws Exception {
        VideoPlayerActivity player = start(listIntent(0, 0, "dance.mp4"));
        VideoView video = player.findViewById(R.id.video_view);
        // Three taps leave the player paused: pause, play, pause.
        tap(player, R.id.btn_pause);
        tap(player, R.id.btn_pause);
        tap(player, R.id.btn_pause);
        SeekBar bar = player.findViewById(R.id.seek_bar_time_video);
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // The current-time text is read 1500 ms after the seek, so it changes only if the seek
        // restarted the tick.
        MediaSupport.settle(Duration.ofMillis(1500));
        assertEquals("00:05", text(player, R.id.txt_time_current));

        // Ends the activity as the system would; after five more seconds the main looper must hold
        // no pending task and the video must report -1 as its duration.
        controller.pause().stop().destroy();
        MediaSupport.settle(Duration.ofSeconds(5));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        assertEquals(-1, video.getDuration());
    }

    private File file(String name) {
        return new File(folder, "Movies/Trip/" + name);
    }

    /** The intent the app's lists build: the static playlist, VIDEO_POSITION and CHECK_VIDEO_PLAYING. */
    private Intent listIntent(int position, int resume, String... names) {
        // Each VideoInfo pairs a name with 5000 for beach and 8000 otherwise, as in setUp; its id
        // is the list size before adding, so "0", "1" and so on.
        List<VideoInfo> videos = new ArrayList<>();
        for (String name : names) {
            videos.add(new VideoInfo(name, 1000, "", name.startsWith("beach") ? 5000 : 8000, name,
                    file(name).getPath(), "Trip", "" + videos.size(), 0));
        }
        // The activity reads the playlist from this static field; the intent carries only the
        // start index and the resume flag.
        VideoPlayerActivity.playlist = videos;
        return new Intent(context, VideoPlayerActivity.class).putExtra("VIDEO_POSITION", position)
                .putExtra("CHECK_VIDEO_PLAYING", resume);
    }

    private VideoPlayerActivity start(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume; the settle then runs the
        // work it posted.
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        MediaSupport.settle(Duration.ofMillis(700));
        return controller.get();
    }

    /**
     * Accepts a Dialog or an Activity so one helper serves the player screen and its dialogs.
     */
    private static void tap(Object screen, int id) throws Exception {
        (screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((android.app.Activity) screen).findViewById(id)).performClick();
        MediaSupport.settle(Duration.ofMillis(700));
    }

    private static CharSequence text(Object screen, int id) {
        TextView view = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((android.app.Activity) screen).findViewById(id);
        return view.getText().toString();
    }

    /**
     * Presses at y 400, moves up in 10 px steps from 390 to 110 (29 moves) and lifts at y 100, all
     * at the same x.
     */
    private static void swipeUp(View screen, float x) {
        touch(screen, MotionEvent.ACTION_DOWN, x, 400);
        for (int y = 390; y > 100; y -= 10) {
            touch(screen, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(screen, MotionEvent.ACTION_UP, x, 100);
    }

    private static void touch(View screen, int action, float x, float y) {
        // Down time and event time are both the current uptime; each event is recycled once the
        // view has handled it.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        screen.dispatchTouchEvent(event);
        event.recycle();
    }
}
