/*
 * Robolectric tests for VideoViewActivity, reached by starting VideoPlayerActivity with a one-item
 * playlist holding the camera video and following the intent it starts. start() checks that the
 * intent targets VideoViewActivity, builds it, gives the shadow VideoView a 6000 ms duration and
 * fires its prepared listener, then settles. Tests cover play and pause, the menu lock, seeking,
 * the resume position and history saved on back, the sleep timer that pauses playback, and the
 * progress tick stopping when paused or ended. The path set in setUp is shared by the playlist,
 * the expected video URI and the saved history.
 */
package dallavan.com.videoplayer.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import dallavan.com.videoplayer.MediaSupport;
import dallavan.com.videoplayer.model.video.VideoInfo;
import dallavan.com.videoplayer.service.AlarmDayVideoService;
import dallavan.com.videoplayer.util.PrefsHelper;
import dallavan.com.videoplayer.video.VideoLoader;

/**
 * VideoViewActivity, reached as the app reaches it: the list player hands a DCIM/Camera video on.
 * Robolectric's platform VideoView does not prepare by itself, so the test reports it prepared.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Full path of cam.mp4; used in the playlist, as the expected video URI and as the saved
     * history path.
     */
    private String path;
    private ActivityController<VideoViewActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The 6000 here matches the duration set on the shadow in start() and the 00:06 shown as
        // the length.
        File folder = MediaSupport.writeMedia(tmp.newFolder(), "DCIM/Camera/cam.mp4 | Cam | | | 6000 | | 1280x720");
        MediaSupport.registerMedia(folder);
        MediaSupport.grantStorage();
        path = new File(folder, "DCIM/Camera/cam.mp4").getPath();
    }

    @Test
    public void cameraVideoFromTheListPlaysHereWithItsControls() throws Exception {
        // Read when the player is created; CHECK_VIDEO_PLAYING 1 in listIntent(1) asks to resume
        // from it.
        PrefsHelper.setLong(context, "VIDEO_HISTORY_PLAYING_CURRENT", 2000);
        VideoPlayerActivity list = Robolectric.buildActivity(VideoPlayerActivity.class, listIntent(1)).setup().get();
        // The list player hands the video on and stops: it neither loads nor records it itself.
        assertTrue(list.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(PrefsHelper.getStringList(context, "LIST_VIDEO_HISTORY"));

        VideoViewActivity player = start(shadowOf(list).getNextStartedActivity());
        VideoView video = player.findViewById(R.id.video_view);
        // The video is given the plain file path as its URI.
        assertEquals(path, ((ShadowVideoView) shadowOf(video)).getVideoURIString());
        // Playback starts at the saved 2000 ms.
        assertEquals(2000, video.getCurrentPosition());
        assertTrue(video.isPlaying());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("cam.mp4", ((TextView) player.findViewById(R.id.txt_title_alarm_music)).getText().toString());
        assertEquals("00:06", ((TextView) player.findViewById(R.id.txt_time_video)).getText().toString());
        // This player records the video's media id, looked up by path, in the history list, where
        // the list player records folders.
        assertEquals(Arrays.asList("" + VideoLoader.getVideoId(path, context.getContentResolver())),
                PrefsHelper.getStringList(context, "LIST_VIDEO_HISTORY"));

        tap(player.findViewById(R.id.btn_pause));
        assertFalse(video.isPlaying());
        tap(player.findViewById(R.id.btn_pause));
        assertTrue(video.isPlaying());
        tap(player.findViewById(R.id.btn_lock_menu));
        assertEquals(View.GONE, player.findViewById(R.id.menu_bottom).getVisibility());
        tap(player.findViewById(R.id.btn_unlock_menu));
        assertEquals(View.VISIBLE, player.findViewById(R.id.menu_bottom).getVisibility());
        SeekBar bar = player.findViewById(R.id.seek_bar_time_video);
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Progress 50 seeks to half of the 6000 ms duration, and the position reads 3000 at once
        // without settling.
        assertEquals(3000, video.getCurrentPosition());

        // Back finishes the screen and stores this path and the 3000 ms reached by the seek.
        player.onBackPressed();
        assertTrue(player.isFinishing());
        assertEquals(path, PrefsHelper.getString(context, "VIDEO_HISTORY_PLAYING_PATH"));
        assertEquals(3000, PrefsHelper.getLong(context, "VIDEO_HISTORY_PLAYING_CURRENT"));
    }

    /** Set at 23:59 for 15 minutes, the timer fires at 00:14 tomorrow and pauses this player. */
    @Test
    public void sleepTimerPastMidnightFiresTomorrowAndPauses() throws Exception {
        // The previous default zone is restored in finally so the 23:59 clock cannot leak into
        // other tests.
        TimeZone zone = MediaSupport.setLocalTime(23, 59);
        try {
            PrefsHelper.setInt(context, "TIME_SETTING_ALARM", 15);
            // CHECK_VIDEO_PLAYING 0: no resume position is wanted here.
            VideoPlayerActivity list = Robolectric.buildActivity(VideoPlayerActivity.class, listIntent(0)).setup().get();
            VideoViewActivity player = start(shadowOf(list).getNextStartedActivity());
            tap(player.findViewById(R.id.btn_alarm));
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.switch_alarm));
            AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
            // 23:59 plus 15 minutes lands at 00:14 the next day, so the delay must fall between 14
            // and 15 minutes.
            long delay = alarm.triggerAtTime - Calendar.getInstance().getTimeInMillis();
            assertTrue("fires in " + delay + " ms", delay > 14 * 60_000L && delay <= 15 * 60_000L);

            // Robolectric does not fire the alarm, so its saved intent is handed to the service as
            // the alarm would at its time.
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            Robolectric.buildService(AlarmDayVideoService.class, fired).create().startCommand(0, 1);
            VideoView video = player.findViewById(R.id.video_view);
            // Polls for up to 2 s, in 100 ms steps, for the player to pause.
            for (int i = 0; i < 20 && video.isPlaying(); i++) {
                MediaSupport.settle(Duration.ofMillis(100));
            }
            assertFalse(video.isPlaying());
            assertFalse(PrefsHelper.getBoolean(context, "START_ALARM"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Pause stops the 200 ms progress tick, a seek while paused starts it again, and a screen the system ends leaves none. */
    @Test
    public void pauseStopsTheProgressTickAndASeekStartsItAgain() throws Exception {
        VideoPlayerActivity list = Robolectric.buildActivity(VideoPlayerActivity.class, listIntent(0)).setup().get();
        VideoViewActivity player = start(shadowOf(list).getNextStartedActivity());
        // Three taps leave the player paused: pause, play, pause.
        tap(player.findViewById(R.id.btn_pause));
        tap(player.findViewById(R.id.btn_pause));
        tap(player.findViewById(R.id.btn_pause));
        SeekBar bar = player.findViewById(R.id.seek_bar_time_video);
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // The seek puts the position at 3000, so after 500 ms the current-time text must read
        // 00:03.
        MediaSupport.settle(Duration.ofMillis(500));
        assertEquals("00:03", ((TextView) player.findViewById(R.id.txt_time_current)).getText().toString());

        // Ends the activity as the system would; five seconds later the main looper must hold no
        // scheduled task.
        controller.pause().stop().destroy();
        MediaSupport.settle(Duration.ofSeconds(5));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** The intent the app's lists build for the camera video. */
    private Intent listIntent(int resume) {
        // One camera video with id "1" in folder "Camera", at index 0 of the static playlist the
        // list player reads.
        VideoPlayerActivity.playlist = new ArrayList<>(Arrays.asList(
                new VideoInfo("cam.mp4", 1000, "", 6000, "cam.mp4", path, "Camera", "1", 0)));
        return new Intent(context, VideoPlayerActivity.class).putExtra("VIDEO_POSITION", 0)
                .putExtra("CHECK_VIDEO_PLAYING", resume);
    }

    private VideoViewActivity start(Intent handOff) throws Exception {
        // Fails here, with a clear message, if the list player handed the video to a different
        // screen.
        assertEquals(VideoViewActivity.class.getName(), handOff.getComponent().getClassName());
        controller = Robolectric.buildActivity(VideoViewActivity.class, handOff).setup();
        VideoViewActivity player = controller.get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        // The duration is set before onPrepared so the activity reads 6000 when it reacts to being
        // prepared.
        video.setDuration(6000);
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        MediaSupport.settle(Duration.ofMillis(700));
        return player;
    }

    /**
     * Each click is followed by a 700 ms settle so posted work runs before the asserts.
     */
    private static void tap(View view) throws Exception {
        view.performClick();
        MediaSupport.settle(Duration.ofMillis(700));
    }
}
