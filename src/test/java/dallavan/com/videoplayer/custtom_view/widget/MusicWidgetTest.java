/*
 * One Robolectric test covers the home-screen widgets after the app's process is gone. It plays
 * the first song, ends the service and clears HomeActivity's static queue, song and handlers, then
 * clicks the standard widget's play button. The intent this starts is used to build a new
 * SongPlayingService, which the shadow ActivityManager reports as running; the test then checks it
 * plays the same song. The big widget's title, next, previous, repeat and shuffle buttons and its
 * cover click are checked against the service, the stored preferences and the started activity.
 */
package dallavan.com.videoplayer.custtom_view.widget;

import static dallavan.com.videoplayer.service.PlayingSupport.deliver;
import static dallavan.com.videoplayer.service.PlayingSupport.isPlaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.shoaib.video.music.videoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

import dallavan.com.videoplayer.MediaSupport;
import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.service.PlayingSupport;
import dallavan.com.videoplayer.service.SongPlayingService;
import dallavan.com.videoplayer.util.PrefsHelper;

/** The home-screen widgets show the last song and drive the service, starting it in a fresh process. */
@RunWith(RobolectricTestRunner.class)
public class MusicWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void widgetButtonsStartAndDriveTheServiceAndTheCoverOpensMusic() throws Exception {
        HomeActivity home = PlayingSupport.playFirstSong();
        // Kept so the song chosen after the restart can be compared by item id.
        VideoItem first = HomeActivity.currentSong;
        // The app is gone: its service ended and the process starts again for the widget.
        PlayingSupport.service(home).onDestroy();
        // Clearing these statics mimics a fresh process in which HomeActivity never ran.
        HomeActivity.songQueue = null;
        HomeActivity.currentSong = null;
        HomeActivity.playHandler = null;
        HomeActivity.updateHandler = null;
        HomeActivity.settingsHandler = null;
        deliver(PlayingSupport.service(home));

        // apply() inflates the RemoteViews into real views, so performClick fires the widget's
        // pending intents.
        click(StandardWidget.buildRemoteViews(app).apply(app, null), R.id.iv_play_or_pause_widget);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_START_SERVICE_WIDGET", start.getAction());
        SongPlayingService service = Robolectric.buildService(SongPlayingService.class, start).create().startCommand(0, 1).get();
        // The shadow ActivityManager is told SongPlayingService is running, so a lookup of running
        // services finds the one built here.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SongPlayingService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        deliver(service);
        assertTrue(isPlaying(service));
        // The restarted service picks the same song that played before the process ended.
        assertEquals(first.getItemId(), HomeActivity.currentSong.getItemId());
        // Playing at once, the service keeps its playback notification once the start's placeholder goes.
        MediaSupport.settle(Duration.ofMillis(300));
        // Settles past the start before checking that the service has not left the foreground.
        assertFalse(shadowOf(service).isForegroundStopped());

        View big = BigWidget.buildRemoteViews(app).apply(app, null);
        assertEquals(first.getName(), ((TextView) big.findViewById(R.id.tv_title_widget)).getText().toString());
        assertEquals(first.getThumbnail(), ((TextView) big.findViewById(R.id.tv_artist_widget)).getText().toString());
        // Next moves to another song and previous returns to the first; deliver runs after each
        // click before the current song is read.
        click(big, R.id.iv_next_widget);
        deliver(service);
        assertNotEquals(first.getItemId(), HomeActivity.currentSong.getItemId());
        click(big, R.id.iv_previous_widget);
        deliver(service);
        assertEquals(first.getItemId(), HomeActivity.currentSong.getItemId());
        // One repeat click and one shuffle click store KEY_RELOAD_MUSIC 1 and KEY_SHUFFLE_MUSIC
        // true.
        click(big, R.id.iv_repeat_widget);
        click(big, R.id.iv_shuffle_widget);
        deliver(service);
        assertEquals(1, PrefsHelper.getInt(app, "KEY_RELOAD_MUSIC"));
        assertTrue(PrefsHelper.getBoolean(app, "KEY_SHUFFLE_MUSIC"));

        // Drains earlier started activities so the next one read is the cover click's.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        click(big, R.id.img_widgets);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("ACTION_CLICK_NOTIFY", open.getAction());
    }

    /**
     * Settles 400 ms after the click so the work the widget started has run.
     */
    private static void click(View widget, int id) throws Exception {
        widget.findViewById(id).performClick();
        MediaSupport.settle(Duration.ofMillis(400));
    }
}
