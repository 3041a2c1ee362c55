/*
 * Expands the music player on a song and exercises the pages of its now-playing pager. The wave
 * page checks the microphone permission prompt and the drawing of captured data, and the home page
 * checks the like, equaliser, share, volume and add-to-playlist buttons. Setup uses PlaybackSteps
 * to start HomeActivity in music mode over a fresh folder, play with "b" and tap the playing bar,
 * so each test begins with the panel expanded. page switches the pager and waits 300 ms. field
 * reads private fields by reflection to reach the shared Visualizer and the view's stored
 * waveform.
 */
package dallavan.com.videoplayer.activity;

import static dallavan.com.videoplayer.activity.PlaybackSteps.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.shoaib.video.music.videoplayer.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVisualizer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

import dallavan.com.videoplayer.dialog.AddToPlaylistDialog;
import dallavan.com.videoplayer.dialog.PermissionDialogFragment;
import dallavan.com.videoplayer.util.PrefsHelper;
import dallavan.com.videoplayer.visualizer.VisualizerManager;
import dallavan.com.videoplayer.visualizer.VisualizerView;

/** The now-playing pages in the expanded player: the wave, the home page with its actions, the queue. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackPagesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Kept so the share test can build the expected file name under this folder.
     */
    private File folder;
    private HomeActivity home;
    private Context app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        folder = tmp.newFolder();
        home = PlaybackSteps.startInMusicMode(folder);
        PlaybackSteps.play(home, "b");
        tap(home.findViewById(R.id.menu_song_playing));
    }

    private void page(int page) throws InterruptedException {
        ((ViewPager) home.findViewById(R.id.view_page_song_playing)).setCurrentItem(page);
        PlaybackSteps.settle(300);
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
     * is not found.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void wavePageAsksForTheMicrophoneThenDrawsThePlayersWave() throws Exception {
        // Without microphone permission, opening the wave page shows a PermissionDialogFragment
        // tagged "dialog", which is closed here.
        page(0);
        Fragment asked = home.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(asked instanceof PermissionDialogFragment);
        tap(asked.getView().findViewById(R.id.btn_close));

        // After the grant, leaving the page and coming back makes it check again; this time no
        // dialog is added.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        page(1);
        page(0);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("dialog"));

        // The visualizer is taken from the shared VisualizerManager instance, the same object
        // whose captures feed the view.
        Visualizer visualizer = (Visualizer) field(VisualizerManager.getInstance(), "visualizer");
        assertTrue(visualizer.getEnabled());
        byte[] wave = {(byte) 128, (byte) 200, (byte) 60};
        // The capture size can only be changed while the visualizer is disabled, so it is switched
        // off, set to the 3 test bytes and switched back on.
        visualizer.setEnabled(false);
        visualizer.setCaptureSize(wave.length);
        visualizer.setEnabled(true);
        ShadowVisualizer shadow = shadowOf(visualizer);
        // The source copies the three bytes into the buffer the shadow passes in and reports
        // success.
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                System.arraycopy(wave, 0, waveform, 0, wave.length);
                return Visualizer.SUCCESS;
            }
        });
        // Triggering a capture delivers the data to the registered listener, and the view must end
        // up holding exactly those bytes.
        shadow.triggerDataCapture();
        VisualizerView view = home.findViewById(R.id.visualizer_fullview);
        assertArrayEquals(wave, (byte[]) field(view, "waveform"));
    }

    @Test
    public void homePageLikesAndActsOnThePlayingSong() throws Exception {
        page(1);
        // Liking adds "2" to the stored favourites, and a second tap removes it again, leaving an
        // empty list.
        tap(home.findViewById(R.id.btn_like));
        assertEquals(Collections.singletonList("2"), PrefsHelper.getStringList(app, "PREF_LIST_FAVORITES"));
        tap(home.findViewById(R.id.btn_like));
        assertEquals(Collections.emptyList(), PrefsHelper.getStringList(app, "PREF_LIST_FAVORITES"));

        Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        ResolveInfo panel = new ResolveInfo();
        panel.activityInfo = new android.content.pm.ActivityInfo();
        panel.activityInfo.packageName = "system.effects";
        panel.activityInfo.name = "system.effects.Panel";
        // An activity is registered for the effects-panel intent so that it resolves on the
        // package manager, and the start it leads to is recorded.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(effects, panel);
        tap(home.findViewById(R.id.btn_equa));
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, shadowOf(home).getNextStartedActivity().getAction());

        tap(home.findViewById(R.id.btn_share));
        // The share button starts a chooser, and the ACTION_SEND intent is the one inside its
        // EXTRA_INTENT.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the last path segment, b.mp3, is compared, so the check does not depend on the rest
        // of the URI's form.
        assertEquals(Uri.fromFile(new File(folder, "Music/b.mp3")).getLastPathSegment(),
                ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        tap(home.findViewById(R.id.btn_volume));
        Dialog volume = ShadowDialog.getLatestDialog();
        SeekBar bar = volume.findViewById(R.id.seek_bar_volume);
        // The stored listener is called directly with progress 20 and fromUser true instead of
        // moving the bar, and the music stream volume then reads 5.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 20, true);
        assertEquals(5, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
        // The volume dialog is dismissed so that the add-to-playlist tap below acts on the player
        // rather than on an open dialog.
        volume.dismiss();

        tap(home.findViewById(R.id.btn_add_to_playlist));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("DialogAddPlaylistSongFragment") instanceof AddToPlaylistDialog);
    }
}
