/*
 * Robolectric tests of HomeActivity's play queue, held in the static HomeActivity.songQueue and
 * saved as id strings under PREF_LIST_SONG_PLAYING. Songs reach the queue through a row's more
 * button, whose options dialog is taken as the latest dialog shown, and the queue page is page 2
 * of the view_page_song_playing pager. The restart tests set the statics to null and launch
 * HomeActivity again, so the queue and current song can only come back from the stored
 * preferences.
 */
package dallavan.com.videoplayer.activity;

import static dallavan.com.videoplayer.activity.PlaybackSteps.assertPlaying;
import static dallavan.com.videoplayer.activity.PlaybackSteps.row;
import static dallavan.com.videoplayer.activity.PlaybackSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dallavan.com.videoplayer.MediaSupport;
import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.util.PrefsHelper;

/** The play queue: play next, add to queue, the queue page, a renamed song, and the queue kept for the next start. */
@RunWith(RobolectricTestRunner.class)
public class QueueTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File folder;
    private HomeActivity home;
    private Context app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        folder = tmp.newFolder();
        home = PlaybackSteps.startInMusicMode(folder);
    }

    /**
     * The options dialog must be the last dialog shown, since ShadowDialog reports only the
     * latest.
     */
    private Dialog options(RecyclerView list, String name) throws Exception {
        tap(row(list, name).findViewById(R.id.btn_more_song));
        return ShadowDialog.getLatestDialog();
    }

    private void option(String song, int button) throws Exception {
        tap(options(home.findViewById(R.id.recyclerView_all_music), song).findViewById(button));
    }

    private RecyclerView queuePage() throws InterruptedException {
        ((ViewPager) home.findViewById(R.id.view_page_song_playing)).setCurrentItem(2);
        // The 300 ms let the pager build the page and its list before the lookup.
        PlaybackSteps.settle(300);
        return home.findViewById(R.id.recyclerView_song_playing);
    }

    private List<String> queueNames() {
        List<String> names = new ArrayList<>();
        // Reads the static queue rather than the page, so it needs no layout.
        for (VideoItem song : HomeActivity.songQueue) {
            names.add(song.getName());
        }
        return names;
    }

    @Test
    public void queuePageListsTheQueueAndATapPlaysThatSong() throws Exception {
        PlaybackSteps.play(home, "a");
        tap(home.findViewById(R.id.menu_song_playing));
        RecyclerView queue = queuePage();
        // Playing a from the full list queues all three songs.
        assertEquals(3, queue.getAdapter().getItemCount());
        // Away on the wave page, the pager drops the queue page's view and builds it again on return.
        ((ViewPager) home.findViewById(R.id.view_page_song_playing)).setCurrentItem(0, false);
        queue = queuePage();
        assertEquals(3, queue.getAdapter().getItemCount());

        // row lays out the queue list and finds c's row there.
        tap(row(queue, "c"));

        assertPlaying(home, folder, "c.mp3");
        assertEquals("c", ((TextView) home.findViewById(R.id.menu_song_playing).findViewById(R.id.txt_name_song)).getText().toString());
        // c has id 3.
        assertEquals(3, PrefsHelper.getLong(app, "ID_SONG_PLAYING"));
    }

    @Test
    public void addToQueueAppendsAndPlayNextGoesAfterTheCurrentSong() throws Exception {
        option("a", R.id.btn_add_to_queue);
        option("c", R.id.btn_add_to_queue);
        option("b", R.id.btn_play_next);

        // a is queued, c is appended, then play next puts b between them, which gives a, b, c.
        assertEquals(Arrays.asList("a", "b", "c"), queueNames());
        assertEquals(Arrays.asList("1", "2", "3"), PrefsHelper.getStringList(app, "PREF_LIST_SONG_PLAYING"));
        assertEquals(3, queuePage().getAdapter().getItemCount());
        // Play next on c, already in the queue, moves it instead of adding a copy: a, c, b and ids
        // 1, 3, 2.
        option("c", R.id.btn_play_next);
        assertEquals(Arrays.asList("a", "c", "b"), queueNames());
        assertEquals(Arrays.asList("1", "3", "2"), PrefsHelper.getStringList(app, "PREF_LIST_SONG_PLAYING"));
    }

    @Test
    public void renamedSongIsRenamedInTheQueueAndPlaysItsNewFile() throws Exception {
        PlaybackSteps.play(home, "a");
        // The options here come from b's row on the queue page, not from the music list.
        tap(options(queuePage(), "b").findViewById(R.id.btn_rename_music));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edt_name)).setText("bravo");
        tap(rename.findViewById(R.id.btn_oke));
        // Gives the rename time to finish before the queue is read.
        PlaybackSteps.settle(3000);

        assertEquals(Arrays.asList("a", "bravo", "c"), queueNames());
        tap(row(queuePage(), "bravo"));
        // The played file is Music/bravo.mp3, so the rename changed the file as well as the queue
        // item.
        assertPlaying(home, folder, "bravo.mp3");
    }

    @Test
    public void queueAndSongComeBackOnTheNextStart() throws Exception {
        PlaybackSteps.play(home, "a");
        // The queue becomes a, c, b; next moves to c and pause stops it, leaving c and the queue
        // stored.
        option("c", R.id.btn_play_next);
        tap(home.findViewById(R.id.btn_next));
        tap(home.findViewById(R.id.btn_pause));

        // Clearing the statics makes the new launch rebuild them from the preferences.
        HomeActivity.songQueue = null;
        HomeActivity.currentSong = null;
        home = MediaSupport.launch(HomeActivity.class);

        assertEquals("c", HomeActivity.currentSong.getName());
        assertEquals(3, HomeActivity.songQueue.size());
        assertEquals("c", ((TextView) home.findViewById(R.id.menu_song_playing).findViewById(R.id.txt_name_song)).getText().toString());
        assertEquals(3, queuePage().getAdapter().getItemCount());
    }

    @Test
    public void emptyStoredQueueStartsWithNoSong() throws Exception {
        // An empty stored queue with a stored id of 2 gives no song to match, so no current song
        // comes back.
        PrefsHelper.setStringList(app, "PREF_LIST_SONG_PLAYING", new ArrayList<>());
        PrefsHelper.setLong(app, "ID_SONG_PLAYING", 2);
        HomeActivity.songQueue = null;
        home = MediaSupport.launch(HomeActivity.class);

        assertEquals(0, HomeActivity.songQueue.size());
        assertNull(HomeActivity.currentSong);
    }
}
