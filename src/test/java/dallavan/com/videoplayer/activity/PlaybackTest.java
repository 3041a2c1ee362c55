/*
 * Robolectric tests that drive music playback through HomeActivity's list and buttons, then check
 * the player inside SongPlayingService, the mini player, the detail panel and the stored
 * preferences. Each test starts from the same state: a.mp3, b.mp3 and c.mp3 with ids 1, 2 and 3
 * and lengths of 3, 4 and 5 seconds, music mode, storage granted. The private helpers only pass
 * this test's activity and folder on to PlaybackSteps, whose taps settle 500 ms so that Home does
 * not drop the next click. Progress and song ends follow the clock that settle advances, so each
 * test moves time on explicitly.
 */
package dallavan.com.videoplayer.activity;

import static dallavan.com.videoplayer.activity.PlaybackSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shoaib.video.music.videoplayer.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import dallavan.com.videoplayer.service.SongPlayingService;
import dallavan.com.videoplayer.util.PrefsHelper;

/** Playing songs from the music list: the service, the mini player, the panel and the end of a song. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Each test gets a new folder for its media files, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File folder;
    private HomeActivity home;
    private Context app;

    @Before
    public void startInMusicMode() throws Exception {
        app = RuntimeEnvironment.getApplication();
        folder = tmp.newFolder();
        // Writes and registers the three songs, grants storage, pauses frames and launches Home in
        // music mode.
        home = PlaybackSteps.startInMusicMode(folder);
    }

    private void play(String name) throws InterruptedException {
        PlaybackSteps.play(home, name);
    }

    private MediaPlayer player() throws Exception {
        return PlaybackSteps.player(home);
    }

    private void assertPlaying(String file) throws Exception {
        PlaybackSteps.assertPlaying(home, folder, file);
    }

    /**
     * txt_name_song is also the id of the name in every list row, so the search starts from the
     * parent to reach that parent's own copy.
     */
    private String text(int parent, int id) {
        return ((TextView) home.findViewById(parent).findViewById(id)).getText().toString();
    }

    @Test
    public void tappedSongPlaysItsFileAndShowsInMiniPlayerAndPanel() throws Exception {
        play("b");

        // The first service started after launch must be the playing service.
        assertEquals(SongPlayingService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertPlaying("b.mp3");
        assertEquals("b", text(R.id.menu_song_playing, R.id.txt_name_song));
        assertEquals("Zed", text(R.id.menu_song_playing, R.id.name_artists));
        assertNotNull(((ImageView) home.findViewById(R.id.ic_music_logo)).getDrawable());
        View panel = home.findViewById(R.id.bg_layout_playing_music);
        assertEquals("b", text(R.id.bg_layout_playing_music, R.id.txt_name_song_detail));
        assertEquals("Zed", text(R.id.bg_layout_playing_music, R.id.txt_name_artists_detail));
        // b lasts 4000 ms, so the total time reads 00:04.
        assertEquals("00:04", ((TextView) panel.findViewById(R.id.txt_time_video)).getText().toString());
        PlaybackSteps.settle(2000);
        // The tap's own 500 ms plus these 2000 ms put b near 2500 of 4000 ms, about 62 on a bar
        // that runs to 100, which is within 5 of 60. The time label drops the half second and
        // reads 00:02.
        assertEquals(60, ((SeekBar) panel.findViewById(R.id.seek_bar_time_video)).getProgress(), 5);
        assertEquals("00:02", ((TextView) panel.findViewById(R.id.txt_time_current)).getText().toString());
        assertTrue(PrefsHelper.getBoolean(app, "CHECK_SONG_PLAYING"));
        // b has id 2.
        assertEquals(2, PrefsHelper.getLong(app, "ID_SONG_PLAYING"));
        // The queue stores every song of the list as id strings in list order, while history holds
        // only the one song played so far.
        assertEquals(Arrays.asList("1", "2", "3"), PrefsHelper.getStringList(app, "PREF_LIST_SONG_PLAYING"));
        assertEquals(Arrays.asList("2"), PrefsHelper.getStringList(app, "PREF_LIST_HISTORY"));
    }

    @Test
    public void pausePlayNextPreviousAndSeek() throws Exception {
        play("b");
        tap(home.findViewById(R.id.btn_pause));
        assertFalse(player().isPlaying());
        assertFalse(PrefsHelper.getBoolean(app, "CHECK_SONG_PLAYING"));
        tap(home.findViewById(R.id.btn_play_music));
        assertPlaying("b.mp3");

        // Both the btn_next and btn_previous pair and the btn_next_music and btn_previous_music
        // pair are tapped, and each step moves by one through a, b, c.
        tap(home.findViewById(R.id.btn_next));
        assertPlaying("c.mp3");
        assertEquals("c", text(R.id.menu_song_playing, R.id.txt_name_song));
        tap(home.findViewById(R.id.btn_previous_music));
        assertPlaying("b.mp3");
        tap(home.findViewById(R.id.btn_previous));
        assertPlaying("a.mp3");
        tap(home.findViewById(R.id.btn_next_music));
        assertPlaying("b.mp3");
        assertEquals(2, PrefsHelper.getLong(app, "ID_SONG_PLAYING"));

        SeekBar seekBar = home.findViewById(R.id.seek_bar_time_video);
        // The listener is called as a user drag. 75 of b's 4000 ms is 3000 ms, and the 200 ms
        // margin covers the 100 ms settle.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 75, true);
        PlaybackSteps.settle(100);
        assertEquals(3000, player().getCurrentPosition(), 200);
    }

    @Test
    public void repeatAndShuffleButtonsStoreTheModes() throws Exception {
        ImageView repeat = home.findViewById(R.id.btn_reload_music);
        // Each tap moves the repeat mode on by one, 0 to 1 to 2 and back to 0; modes[i] and
        // icons[i] are the stored mode and the icon after i + 1 taps.
        int[] modes = {1, 2, 0};
        int[] icons = {R.drawable.ic_reload_all_music, R.drawable.ic_rep_music_1, R.drawable.ic_reload_music};
        for (int i = 0; i < 3; i++) {
            tap(repeat);
            assertEquals(modes[i], PrefsHelper.getInt(app, "KEY_RELOAD_MUSIC"));
            assertEquals(icons[i], shadowOf(repeat.getDrawable()).getCreatedFromResId());
        }
        tap(home.findViewById(R.id.btn_shuffle_music));
        assertTrue(PrefsHelper.getBoolean(app, "KEY_SHUFFLE_MUSIC"));
        tap(home.findViewById(R.id.btn_shuffle_music));
        assertFalse(PrefsHelper.getBoolean(app, "KEY_SHUFFLE_MUSIC"));
    }

    private void finishSong() throws InterruptedException {
        // 5200 ms outlasts the longest song of 5000 ms, so the song playing now ends, and the next
        // one, if any, has already begun.
        PlaybackSteps.settle(5200);
    }

    @Test
    public void endOfSongFollowsRepeatMode() throws Exception {
        play("b");
        finishSong();
        assertPlaying("c.mp3");
        tap(home.findViewById(R.id.btn_reload_music));
        finishSong();
        assertPlaying("a.mp3");
        tap(home.findViewById(R.id.btn_reload_music));
        finishSong();
        assertPlaying("a.mp3");
        assertEquals(1, PrefsHelper.getLong(app, "ID_SONG_PLAYING"));

        tap(home.findViewById(R.id.btn_reload_music));
        play("c");
        finishSong();
        assertFalse("repeat off stops after the last song", player().isPlaying());
        // After the stop the current song is still c and is not cleared.
        assertEquals("c", HomeActivity.currentSong.getName());
    }

    @Test
    public void endOfSongWithShufflePlaysEachOtherSongOnce() throws Exception {
        tap(home.findViewById(R.id.btn_shuffle_music));
        play("a");
        finishSong();
        String second = HomeActivity.currentSong.getName();
        finishSong();
        String third = HomeActivity.currentSong.getName();
        assertTrue(player().isPlaying());
        // Sorting the three names shows each song played once, in whatever order shuffle chose.
        assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList("a", second, third).stream().sorted().toList());
        finishSong();
        // After the third end all three songs have played, and with repeat off playback stops.
        assertFalse("shuffle with repeat off stops once every song played", player().isPlaying());
    }
}
