/*
 * Plays the first song through PlayingSupport, takes the SongPlayingService and drives it from
 * outside the app's screens. The inputs are the foreground notification's action, delete and
 * content intents, and the media session's transport callback. Others are the headset key, sent as
 * ordered MEDIA_BUTTON broadcasts and as session dispatches, and the audio focus listener that the
 * shadow AudioManager recorded. Each test then checks isPlaying and HomeActivity.currentSong
 * against the song id read before. The helpers call deliver before and after each sent intent,
 * settle the main looper afterwards, and read the notification anew on every press.
 */
package dallavan.com.videoplayer.service;

import static dallavan.com.videoplayer.service.PlayingSupport.deliver;
import static dallavan.com.videoplayer.service.PlayingSupport.field;
import static dallavan.com.videoplayer.service.PlayingSupport.isPlaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager.RemoteUserInfo;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.View;

import com.shoaib.video.music.videoplayer.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;

import dallavan.com.videoplayer.MediaSupport;
import dallavan.com.videoplayer.activity.HomeActivity;

/** Notification, media session and headset button, audio focus: each reaches the playing service. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void notificationButtonsControlPlaybackAndItsTapOpensThePlayer() throws Exception {
        SongPlayingService service = PlayingSupport.service(PlayingSupport.playFirstSong());
        long first = HomeActivity.currentSong.getItemId();
        // The notification title is the playing song's name.
        assertEquals(HomeActivity.currentSong.getName(), notification(service).extras.getString(Notification.EXTRA_TITLE));

        // Action 1 toggles play and pause, action 2 skips forward and action 0 goes back, as the
        // assertions show.
        press(service, 1);
        assertFalse(isPlaying(service));
        press(service, 1);
        assertTrue(isPlaying(service));
        press(service, 2);
        assertNotEquals(first, HomeActivity.currentSong.getItemId());
        press(service, 0);
        assertEquals(first, HomeActivity.currentSong.getItemId());

        Notification shown = notification(service);
        // Swiping the notification away pauses playback and removes the notification.
        shown.deleteIntent.send();
        deliver(service);
        assertFalse(isPlaying(service));
        assertTrue(shadowOf(service).getNotificationShouldRemoved());

        // Drains activities started earlier so the next one read is the one the content intent
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        shown.contentIntent.send();
        // Building the activity with that intent shows the music pager with the player panel
        // expanded.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_pager_music).getVisibility());
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED,
                ((SlidingUpPanelLayout) home.findViewById(R.id.sliding_layout)).getPanelState());
    }

    @Test
    public void sessionControlsAndHeadsetButtonReachTheService() throws Exception {
        SongPlayingService service = PlayingSupport.service(PlayingSupport.playFirstSong());
        long first = HomeActivity.currentSong.getItemId();
        // Reflection reaches the framework session under the compat one.
        MediaSession session = (MediaSession) ((MediaSessionCompat) field(service, SongPlayingService.class, "mediaSession")).getMediaSession();
        // The callback the system calls for a controller's transport controls.
        Object handler = field(session, MediaSession.class, "mCallback");
        // The framework keeps a wrapper whose own mCallback field is the callback the compat
        // session registered; calling it acts as a controller's transport controls would.
        MediaSession.Callback controls = (MediaSession.Callback) field(handler, handler.getClass(), "mCallback");
        controls.onPause();
        assertFalse(isPlaying(service));
        controls.onPlay();
        assertTrue(isPlaying(service));
        controls.onSkipToNext();
        assertNotEquals(first, HomeActivity.currentSong.getItemId());
        controls.onSkipToPrevious();
        assertEquals(first, HomeActivity.currentSong.getItemId());

        // Through ordered broadcasts, one press pauses and two presses skip to another song.
        pressHeadset(service, 1);
        assertFalse(isPlaying(service));
        pressHeadset(service, 2);
        assertNotEquals(first, HomeActivity.currentSong.getItemId());

        // The same button through the session: one press toggles once, two skip one song.
        controls.onSkipToPrevious();
        sessionHeadset(session, 1);
        assertTrue(isPlaying(service));
        sessionHeadset(session, 2);
        // After previous went back to the first song, two presses land on index 1 of the queue.
        assertEquals(HomeActivity.songQueue.get(1).getItemId(), HomeActivity.currentSong.getItemId());
    }

    @Test
    public void musicPausesWhileAnotherAppHasFocusUnlessTheUserPaused() throws Exception {
        SongPlayingService service = PlayingSupport.service(PlayingSupport.playFirstSong());
        // The listener comes from the last focus request the service made, as the shadow
        // AudioManager recorded it.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        // A transient loss pauses and a gain resumes.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(isPlaying(service));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(isPlaying(service));

        // After a pause from the notification, regaining focus leaves the music paused.
        press(service, 1);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(isPlaying(service));
    }

    @Test
    public void previousAfterAnUnplayableLastSongLoadsTheSongBefore() throws Exception {
        SongPlayingService service = PlayingSupport.service(PlayingSupport.playFirstSong());
        // Makes the third queue entry throw an IOException when the media player opens it.
        ShadowMediaPlayer.addException(DataSource.toDataSource(HomeActivity.songQueue.get(2).getResolution()), new IOException("unreadable"));
        // Two skips reach that entry, which cannot play.
        press(service, 2);
        press(service, 2);
        assertFalse(isPlaying(service));
        // Previous then play loads index 1 and plays it.
        press(service, 0);
        press(service, 1);
        assertTrue(isPlaying(service));
        assertEquals(HomeActivity.songQueue.get(1).getItemId(), HomeActivity.currentSong.getItemId());
    }

    private static Notification notification(SongPlayingService service) {
        // The latest notification passed to startForeground, read through the shadow.
        return shadowOf(service).getLastForegroundNotification();
    }

    /** Taps a button of the notification now shown. */
    private void press(SongPlayingService service, int action) throws Exception {
        deliver(service);
        // The actions are taken from the latest notification at each press.
        notification(service).actions[action].actionIntent.send();
        deliver(service);
        MediaSupport.settle(Duration.ofMillis(100));
    }

    /** Presses the headset button quickly the given number of times, as the system hands it to the session. */
    private void sessionHeadset(MediaSession session, int times) throws Exception {
        // dispatchMediaButton is not public, so it is looked up and opened by reflection.
        Method dispatch = MediaSession.class.getDeclaredMethod("dispatchMediaButton", RemoteUserInfo.class, Intent.class);
        dispatch.setAccessible(true);
        for (int i = 0; i < times; i++) {
            // Only key-down events are sent, 20 ms apart, each from a RemoteUserInfo naming
            // package android with pid and uid 1000.
            KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
            dispatch.invoke(session, new RemoteUserInfo("android", 1000, 1000),
                    new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, key));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Runs the looper 600 ms past the last press before the caller's assertions.
        MediaSupport.settle(Duration.ofMillis(600));
    }

    /** Presses the headset button quickly the given number of times; the system sends MEDIA_BUTTON ordered. */
    private void pressHeadset(SongPlayingService service, int times) throws Exception {
        MediaSupport.settle(Duration.ofMillis(100));
        deliver(service);
        // Each press is a down then an up event, so times 2 sends down, up, down, up, with deliver
        // after each.
        for (int i = 0; i < times * 2; i++) {
            KeyEvent key = new KeyEvent(i % 2 == 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
            // No receiver permission is required.
            app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, key), null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            deliver(service);
        }
        // Runs the looper 600 ms past the last event, then delivers once more before the caller
        // checks.
        MediaSupport.settle(Duration.ofMillis(600));
        deliver(service);
    }
}
