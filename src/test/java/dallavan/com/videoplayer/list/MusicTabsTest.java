/*
 * Drives each page of the home pager: the row option dialogs, the album, artist and playlist
 * detail screen, and the search screen. It runs against six songs written afresh before every
 * test, of which only three pass the lists' filters. A test's first openTab launches the activity
 * in music mode, and later calls only switch pages. JUnit creates a new instance per test, so each
 * test starts from a fresh launch. Helpers read rows by adapter position and fragments from the
 * fragment manager, settling the main looper first. Some tests set preferences or library entries
 * before the first page opens, so the pages are built from them.
 */
package dallavan.com.videoplayer.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.shoaib.video.music.videoplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dallavan.com.videoplayer.MediaSupport;
import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.dialog.AlbumMoreDialog;
import dallavan.com.videoplayer.dialog.MoreArtistDialogFragment;
import dallavan.com.videoplayer.dialog.MorePlaylistDialogFragment;
import dallavan.com.videoplayer.dialog.MoreSongDialogFragment;
import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.ultility.music.MusicLibrary;
import dallavan.com.videoplayer.ultility.music.MusicLoader;
import dallavan.com.videoplayer.util.PrefsHelper;

/** The music tabs and search, reached from the launcher and the drawer's music entry. */
@RunWith(RobolectricTestRunner.class)
public class MusicTabsTest {
    /** MusicLibrary keeps the storage path it saw first, so every test writes its songs there. */
    private static File storage;
    private final Context app = RuntimeEnvironment.getApplication();
    private HomeActivity home;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        // Only the first test takes the path; reading MusicLibrary.audioSelection here makes the
        // JVM initialize MusicLibrary at this point, so it meets this path first.
        if (storage == null) {
            storage = Environment.getExternalStorageDirectory();
            assertNotNull(MusicLibrary.audioSelection);
        }
        MediaSupport.forgetMusic();
        // ids follow the lines: 1 b, 2 a, 3 c, 4 short, 5 under Android/, 6 in a hidden folder
        MediaSupport.registerMedia(MediaSupport.writeMedia(storage,
                "Music/b.mp3 | Bee | Zed | Second | 120000",
                "Music/a.mp3 | Aye | Ann | First | 180000",
                "Music/c.mp3 | Cee | Ann | First | 60000",
                "Music/short.mp3 | Short | Ann | First | 50",
                "Android/data/x.mp3 | X | Junk | Junk | 180000",
                ".hidden/y.mp3 | Y | Junk | Junk | 180000"));
        MediaSupport.grantStorage();
    }

    /**
     * Launches the activity on a test's first call only. Each call then moves the pager and runs
     * the main looper 500 ms so the page can build. The list is looked up across the whole pager,
     * so the id must belong to a page the pager currently holds.
     */
    private RecyclerView openTab(int tab, int listId) throws Exception {
        if (home == null) {
            home = MediaSupport.launchInMusicMode();
            pager = home.findViewById(R.id.view_pager_music);
        }
        pager.setCurrentItem(tab);
        MediaSupport.settle(Duration.ofMillis(500));
        return pager.findViewById(listId);
    }

    /**
     * Throws a NullPointerException when the position has no laid-out holder, such as a row
     * scrolled off screen.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads every adapter position in order, so the result is the shown order, and every row must
     * be laid out for row to find it.
     */
    private static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The row's ⋮, on a background of its own so that it shows whatever the theme colour. */
    private View more(View row) {
        View more = row.findViewById(R.id.btn_more_song);
        // The cast throws ClassCastException if the background is anything but a plain colour
        // drawable.
        assertEquals(app.getColor(R.color.controlBg), ((ColorDrawable) more.getBackground()).getColor());
        return more;
    }

    /** The fragment of this type on screen, a page's options dialog included. */
    private <T extends Fragment> T shown(Class<T> type) throws Exception {
        // Settles 300 ms first so a dialog or fragment just requested has been committed.
        MediaSupport.settle(Duration.ofMillis(300));
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            // A page's option dialog is looked up under this one tag whatever its class, and it is
            // checked before the page itself; a dialog that is no longer added is passed over.
            Fragment dialog = page.getChildFragmentManager().findFragmentByTag("DialogMoreItemSongFragment");
            if (type.isInstance(dialog) && dialog.isAdded()) {
                return type.cast(dialog);
            }
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        // Reached when no top-level fragment or tagged child matches, which fails the test with
        // the type's name.
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private List<String> detailTitles() throws Exception {
        // Reads song titles from the detail screen now shown; shown throws if there is none.
        View detail = shown(AlbumArtistDetailFragment.class).getView();
        return texts((RecyclerView) detail.findViewById(R.id.recycler_view_song_albums), R.id.txt_name_song);
    }

    @Test
    public void allSongsListsPlayableSongsByNameAndPlaysTheTappedOne() throws Exception {
        // Tab 0 is all songs; its order a, b, c is by name, not by the order the files were
        // written, where b came first.
        RecyclerView list = openTab(0, R.id.recyclerView_all_music);

        // the 50 ms song and those under Android/ and a hidden folder are left out
        assertEquals(Arrays.asList("a", "b", "c"), texts(list, R.id.txt_name_song));
        assertEquals(Arrays.asList("Ann", "Zed", "Ann"), texts(list, R.id.txt_name_artists_detail));
        // Durations in ms become mm:ss, for example 180000 is 03:00, 120000 is 02:00 and 60000 is
        // 01:00.
        assertEquals(Arrays.asList("03:00", "02:00", "01:00"), texts(list, R.id.txt_time_song));

        row(list, 1).performClick();
        // Row 1 is b, the first line written, so its id is 1 and its path is the file under
        // Music/; the queue is all three listed songs.
        assertEquals(1, HomeActivity.currentSong.getItemId());
        assertEquals(new File(storage, "Music/b.mp3").getPath(), HomeActivity.currentSong.getResolution());
        assertEquals(3, HomeActivity.songQueue.size());
        MediaSupport.settle(Duration.ofMillis(100));

        // Row 0 is a, so the song dialog's argument carries id 2.
        more(row(list, 0)).performClick();
        VideoItem song = (VideoItem) shown(MoreSongDialogFragment.class).getArguments().getSerializable("KEY_PUT_SONG_MORE");
        assertEquals(2, song.getItemId());
    }

    @Test
    public void albumsOpenTheirDetailAndOptions() throws Exception {
        // Tab 1 is the albums grid; the index of First is looked up because the grid order is not
        // assumed.
        RecyclerView grid = openTab(1, R.id.recyclerView_albums);
        int first = texts(grid, R.id.txt_name_albums).indexOf("First");

        // Album rows use btn_more rather than btn_more_song, so the background check in more is
        // not made here.
        row(grid, first).findViewById(R.id.btn_more).performClick();
        assertNotNull(shown(AlbumMoreDialog.class));

        row(grid, first).performClick();
        // First holds a and c; short.mp3 is on First too but is left out for its 50 ms length.
        assertEquals(Arrays.asList("a", "c"), detailTitles());
    }

    @Test
    public void artistsOpenTheirDetailAndOptions() throws Exception {
        RecyclerView list = openTab(2, R.id.recyclerView_artists);
        int zed = texts(list, R.id.txt_name_artists_detail).indexOf("Zed");

        more(row(list, zed)).performClick();
        assertNotNull(shown(MoreArtistDialogFragment.class));

        row(list, zed).performClick();
        // Zed is the artist of b alone.
        assertEquals(Arrays.asList("b"), detailTitles());
    }

    @Test
    public void playlistsOpenTheirDetailAndOptions() throws Exception {
        // Puts song id 3, c, in a playlist named Mix before the tab is first built.
        MusicLibrary.addSongToPlaylist(app, "Mix", 3);
        RecyclerView list = openTab(3, R.id.recyclerView_playlists);
        assertEquals(Arrays.asList("Mix"), texts(list, R.id.txt_name_playlist));

        more(row(list, 0)).performClick();
        assertNotNull(shown(MorePlaylistDialogFragment.class));

        row(list, 0).performClick();
        assertEquals(Arrays.asList("c"), detailTitles());
    }

    @Test
    public void favoritesShowTheLikedSong() throws Exception {
        RecyclerView favorites = openTab(4, R.id.recycler_list_favorites);
        TextView empty = pager.findViewById(R.id.txt_no_song);
        // Nothing is liked yet, so the empty message shows.
        assertEquals(View.VISIBLE, empty.getVisibility());

        // Row 2 of all songs is c, id 3; liking it while it plays is what puts it in favorites.
        row(openTab(0, R.id.recyclerView_all_music), 2).performClick();
        home.findViewById(R.id.btn_like).performClick();
        openTab(4, R.id.recycler_list_favorites);

        // The list found before the tab switches is read again, and the preference stores the id
        // as the string 3.
        assertEquals(Arrays.asList("c"), texts(favorites, R.id.txt_name_song));
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(Arrays.asList("3"), PrefsHelper.getStringList(app, "PREF_LIST_FAVORITES"));
    }

    @Test
    public void historyShowsTheLastPlayedNewestFirst() throws Exception {
        // Caps the history at two entries, so of the three songs played only the last two remain.
        PrefsHelper.setInt(app, "SETTING_NUMBER_SONG_HISTORY", 2);
        RecyclerView list = openTab(0, R.id.recyclerView_all_music);
        // Plays a, b and c in turn, 100 ms apart.
        for (int i = 0; i < 3; i++) {
            row(list, i).performClick();
            MediaSupport.settle(Duration.ofMillis(100));
        }

        RecyclerView history = openTab(5, R.id.recycler_list_history);
        // Newest first: c was played last, a has dropped out.
        assertEquals(Arrays.asList("c", "b"), texts(history, R.id.txt_name_song));

        // The queue is the history as it was tapped; the history's own reorder leaves it alone.
        row(history, 1).performClick();
        MediaSupport.settle(Duration.ofMillis(500));
        // Row 1 of the history is b; the next song after it is expected to be c.
        home.findViewById(R.id.btn_next).performClick();
        MediaSupport.settle(Duration.ofMillis(300));
        assertEquals("c", HomeActivity.currentSong.getName());
    }

    @Test
    public void historyKeepsItsOrderPastASongNoLongerListed() throws Exception {
        // 4 is the 50 ms song, which the lists leave out
        PrefsHelper.setStringList(app, "PREF_LIST_HISTORY", Arrays.asList("3", "4", "1", "2"));
        // The stored order 3, 4, 1, 2 maps to c, short, b, a; short is dropped and the rest keep
        // the stored order rather than the name order.
        assertEquals(Arrays.asList("c", "b", "a"), texts(openTab(5, R.id.recycler_list_history), R.id.txt_name_song));
    }

    @Test
    public void aSongFileWithoutExtensionIsListedWithTheRest() throws Exception {
        MediaSupport.addSongWithoutExtension(new File(storage, "Music/aa")); // id 7
        // Favorites hold 7 before 3, the reverse of the name order aa, c, to show that the stored
        // order is kept.
        PrefsHelper.setStringList(app, "PREF_LIST_FAVORITES", Arrays.asList("7", "3"));
        MusicLibrary.addSongToPlaylist(app, "Mix", 7);

        // aa sorts between a and b.
        assertEquals(Arrays.asList("a", "aa", "b", "c"), texts(openTab(0, R.id.recyclerView_all_music), R.id.txt_name_song));
        assertEquals(Arrays.asList("aa", "c"), texts(openTab(4, R.id.recycler_list_favorites), R.id.txt_name_song));
        // The stored list is unchanged after the page has read it.
        assertEquals(Arrays.asList("7", "3"), PrefsHelper.getStringList(app, "PREF_LIST_FAVORITES"));
        row(openTab(3, R.id.recyclerView_playlists), 0).performClick();
        assertEquals(Arrays.asList("aa"), detailTitles());
    }

    private static List<Integer> cachedSizes() {
        // Sizes in the order songs, albums, playlists, artists.
        return Arrays.asList(MusicLoader.songs.size(), MusicLoader.albums.size(), MusicLoader.playlists.size(), MusicLoader.artists.size());
    }

    @Test
    public void reloadsFillTheSharedListsOnTheMainThreadOnce() throws Exception {
        // Mix is created empty so the playlists load has one entry to count.
        MusicLibrary.createPlaylist(app, "Mix");
        openTab(0, R.id.recyclerView_all_music);
        // Empties the shared lists after the launch filled them, so the sizes below come only from
        // the loads that follow.
        MusicLoader.clearCache();
        // Each load is started twice with no callback; if both filled the lists, songs would
        // number six, not three.
        for (int i = 0; i < 2; i++) {
            MusicLoader.loadSongs(app, null);
            MusicLoader.loadAlbums(app, null);
            MusicLoader.loadPlaylists(app, null);
            MusicLoader.loadArtists(app, null);
        }
        // The loads run in the background while the main thread, which reads the lists, waits.
        Thread.sleep(1500);
        // The main looper has not run since the loads began, so none of the shared lists has been
        // filled yet.
        assertEquals(Arrays.asList(0, 0, 0, 0), cachedSizes());
        MediaSupport.settle(Duration.ofSeconds(1));
        // One settle runs the posted results: three songs, three albums, one playlist and three
        // artists, the counts of a single load.
        assertEquals(Arrays.asList(3, 3, 1, 3), cachedSizes());
    }

    @Test
    public void searchMatchesTitleOrArtistAndPlaysTheTappedSong() throws Exception {
        openTab(0, R.id.recyclerView_all_music);
        home.findViewById(R.id.btn_search_music).performClick();
        // The search button sits on the home screen; shown then finds the search fragment among
        // the top-level fragments.
        View search = shown(SearchFragment.class).getView();
        RecyclerView results = search.findViewById(R.id.list_music_search);

        ((EditText) search.findViewById(R.id.edt_search)).setText("ANN");
        MediaSupport.settle(Duration.ofMillis(100));
        // ANN in capitals still finds Ann's two songs, a and c, so the match ignores case and
        // covers the artist.
        assertEquals(Arrays.asList("a", "c"), texts(results, R.id.txt_name_song));

        ((EditText) search.findViewById(R.id.edt_search)).setText("B");
        MediaSupport.settle(Duration.ofMillis(100));
        // B matches only b.
        assertEquals(Arrays.asList("b"), texts(results, R.id.txt_name_song));

        row(results, 0).performClick();
        MediaSupport.settle(Duration.ofMillis(300));
        // Tapping the single result plays b, id 1, with a queue holding just that one result.
        assertEquals(1, HomeActivity.currentSong.getItemId());
        assertEquals(1, HomeActivity.songQueue.size());
    }

    @Test
    public void aPageBuiltAgainShowsEachEntryOnce() throws Exception {
        // The playlist entry, the history from the played row and the search screen give every
        // list in the array at least one entry.
        MusicLibrary.addSongToPlaylist(app, "Mix", 3);
        row(openTab(0, R.id.recyclerView_all_music), 0).performClick();
        MediaSupport.settle(Duration.ofMillis(300));
        home.findViewById(R.id.btn_search_music).performClick();
        shown(SearchFragment.class);
        FragmentManager fm = home.getSupportFragmentManager();
        int[] lists = {R.id.recyclerView_all_music, R.id.recyclerView_albums, R.id.recyclerView_artists,
                R.id.recyclerView_playlists, R.id.recycler_list_history, R.id.list_music_search};
        // All six lists must be found with entries, so rebuilt reaching six shows none was passed
        // over.
        int rebuilt = 0;
        for (Fragment page : fm.getFragments()) {
            for (int id : lists) {
                // A page without a view, or without this list, is passed over.
                RecyclerView list = page.getView() == null ? null : page.getView().findViewById(id);
                if (list != null && list.getAdapter().getItemCount() > 0) {
                    int count = list.getAdapter().getItemCount();
                    // The view goes and comes back, the fragment stays: as a pager does with a page it leaves.
                    fm.beginTransaction().detach(page).commitNow();
                    fm.beginTransaction().attach(page).commitNow();
                    list = page.getView().findViewById(id);
                    // The count after the view is rebuilt must equal the count before, so entries
                    // added a second time on rebuild fail here.
                    assertEquals(page.getClass().getSimpleName(), count, list.getAdapter().getItemCount());
                    rebuilt++;
                }
            }
        }
        assertEquals(lists.length, rebuilt);
    }
}
