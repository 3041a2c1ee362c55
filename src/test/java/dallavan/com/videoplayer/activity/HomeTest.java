/*
 * Drives HomeActivity under Robolectric through taps and back presses on a small generated media
 * library, checking visibility, stored preferences, started intents, dialogs and fragments. Before
 * each test the static caches, queue, current song and folder sort mode are reset, because static
 * fields otherwise keep their values from one test to the next. Four files are then written and
 * registered: three videos in two folders and one song. Storage is granted and the activity is
 * launched. tap waits past the click guard, clicks and then runs frames, which steps the main
 * looper in 16 ms slices and pumps computeScroll on the drawer and the sliding panel so their
 * animations settle before any assertion. Other helpers read a stored int, find a fragment by
 * type, pop the next started intent and locate the newest popup's list.
 */
package dallavan.com.videoplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.shoaib.video.music.videoplayer.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import dallavan.com.videoplayer.MediaSupport;
import dallavan.com.videoplayer.activity.music.SettingActivity;
import dallavan.com.videoplayer.activity.video.VideoFavoriteActivity;
import dallavan.com.videoplayer.activity.video.VideoPlayerActivity;
import dallavan.com.videoplayer.folder.FolderFragment;
import dallavan.com.videoplayer.model.video.VideoInfo;
import dallavan.com.videoplayer.ultility.music.MusicLoader;
import dallavan.com.videoplayer.util.PrefsHelper;
import dallavan.com.videoplayer.video.VideoLoader;

/** The home shell, reached from the launcher: modes, drawer, theme, history size, sort, search, resume and back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The rule gives each test a fresh folder and deletes it afterwards, so media from one test
     * never leaks into another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HomeActivity home;

    @Before
    public void launch() throws Exception {
        // The loader cache is cleared so the launch below scans this test's files instead of
        // reusing a previous list.
        VideoLoader.clearCache();
        HomeActivity.songQueue = null;
        HomeActivity.currentSong = null;
        FolderFragment.savedSortMode = 0;
        // Two videos sit under Trip and one under Party, which gives the folder tab two entries,
        // and the single song is what music mode loads.
        MediaSupport.registerMedia(MediaSupport.writeMedia(tmp.newFolder(),
                "Movies/Trip/beach.mp4 | Beach | | | 5000 | | 1280x720",
                "Movies/Trip/boat.mp4 | Boat | | | 6000 | | 1280x720",
                "Movies/Party/dance.mp4 | Dance | | | 8000 | | 640x360",
                "Music/one.mp3 | Song One | Ann | First | 180000"));
        MediaSupport.grantStorage();
        home = MediaSupport.launch(HomeActivity.class);
    }

    private void tap(Activity activity, int id) throws Exception {
        tap(activity.findViewById(id));
    }

    /** Taps after the home screen's 400 ms double-tap guard. */
    private void tap(View view) throws Exception {
        // Advancing the clock by 500 ms clears the guard, so consecutive taps in one test are each
        // accepted; performClick returns false when the view has no click listener, and the assert
        // turns that into a failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(view.performClick());
        frames();
    }

    /** Lets the drawer and the player panel finish sliding, as the screen's frames would. */
    private void frames() {
        // Runs 38 slices (0 to 592 in steps of 16), about 608 ms of simulated time.
        for (int ms = 0; ms < 600; ms += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // DrawerLayout and SlidingUpPanelLayout advance their settling only from
            // computeScroll, which no draw pass calls here, so it is called by hand after each
            // slice.
            home.findViewById(R.id.drawer_layout).computeScroll();
            home.findViewById(R.id.sliding_layout).computeScroll();
        }
    }

    private void back() {
        // Goes straight to onBackPressed, then lets the closing slides finish so the next
        // assertion sees the end state.
        home.onBackPressed();
        frames();
    }

    private int prefInt(String key) {
        return PrefsHelper.getInt(RuntimeEnvironment.getApplication(), key);
    }

    /**
     * Returns the first matching fragment held directly by the activity's manager, or null; child
     * fragments nested inside them are not searched.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private Intent nextStarted() {
        // Each call removes the intent it returns from the recorded queue, so consecutive calls
        // see consecutive starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void drawerSwitchesBetweenVideoAndMusicMode() throws Exception {
        tap(home, R.id.btn_navi);
        tap(home, R.id.btn_music_navi);
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_pager_music).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.view_pager).getVisibility());
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED,
                ((SlidingUpPanelLayout) home.findViewById(R.id.sliding_layout)).getPanelState());
        // The stored mode is 1 after choosing music and 0 after choosing video, as the two asserts
        // show.
        assertEquals(1, prefInt("CHECK_PLAY_VIDEO_OR_MUSIC"));

        tap(home, R.id.btn_video_navi);
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_pager).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.sort_by_video).getVisibility());
        assertEquals(0, prefInt("CHECK_PLAY_VIDEO_OR_MUSIC"));

        // A tap on the notification or a widget opens music mode.
        HomeActivity fromNotification = Robolectric.buildActivity(HomeActivity.class,
                new Intent(home, HomeActivity.class).setAction("ACTION_CLICK_NOTIFY")).setup().get();
        // A second of posted work is run so the new activity finishes switching modes before its
        // pager is checked.
        MediaSupport.settle(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, fromNotification.findViewById(R.id.view_pager_music).getVisibility());
    }

    @Test
    public void drawerOpensItsScreens() throws Exception {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        tap(home, R.id.btn_navi);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        tap(home, R.id.btn_about);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Each drawer item below starts one activity, and nextStarted pops it, so every assertion
        // checks the intent of the item just tapped.
        tap(home, R.id.btn_feed_back);
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(home.getPackageName(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        tap(home, R.id.btn_rate);
        assertTrue(nextStarted().getData().toString().endsWith("id=" + home.getPackageName()));
        tap(home, R.id.btn_fav_navi);
        assertEquals(VideoFavoriteActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(home, R.id.btn_theme_navi);
        assertEquals(ThemeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void themePickIsStoredTickedAndRecoloursHome() throws Exception {
        tap(home, R.id.btn_theme_navi);
        Intent intent = nextStarted();
        // The theme screen is built from the very intent home started, which stands for the real
        // start and lets the result be routed back below.
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
        RecyclerView swatches = theme.findViewById(R.id.recyclerView_theme);
        assertEquals(6, swatches.getAdapter().getItemCount());
        // With no colour stored yet, the first of the six swatches carries the tick.
        assertEquals(View.VISIBLE, swatches.getChildAt(0).findViewById(R.id.ic_tick).getVisibility());

        // Picking the fourth swatch (index 3) stores its colour, moves the tick from index 0 to 3
        // and sets the result at once, before the back button is pressed.
        swatches.getChildAt(3).findViewById(R.id.view_item).performClick();
        MediaSupport.settle(Duration.ofMillis(300));
        assertEquals("#009966", PrefsHelper.getString(theme, "THEME_COLOR"));
        assertEquals(View.GONE, swatches.getChildAt(0).findViewById(R.id.ic_tick).getVisibility());
        assertEquals(View.VISIBLE, swatches.getChildAt(3).findViewById(R.id.ic_tick).getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(theme).getResultCode());

        tap(theme, R.id.btn_back);
        assertTrue(theme.isFinishing());
        // The result is matched to home's request by the intent it started, so home's result
        // handler runs with the theme screen's result data.
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, shadowOf(theme).getResultIntent());
        int green = Color.parseColor("#009966");
        assertEquals(green, ((ColorDrawable) home.findViewById(R.id.menu_top).getBackground()).getColor());
        assertEquals(green, ((ColorDrawable) home.findViewById(R.id.view_navi).getBackground()).getColor());
        assertEquals(green, home.getWindow().getStatusBarColor());
    }

    @Test
    public void historySizeIsChosenInMusicModeAndInSettings() throws Exception {
        tap(home, R.id.btn_navi);
        tap(home, R.id.btn_music_navi);
        tap(home, R.id.btn_setting_navi);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // One click on the 30 option stores the value, updates the count shown in the drawer item
        // and closes the dialog.
        dialog.findViewById(R.id.radio_select_30).performClick();
        assertEquals(30, prefInt("SETTING_NUMBER_SONG_HISTORY"));
        assertEquals("30", ((TextView) home.findViewById(R.id.btn_setting_navi).findViewById(R.id.txt_number_song)).getText().toString());
        assertFalse(dialog.isShowing());

        // A separately built settings screen reads the same preference, so it shows 30 before
        // being changed to 100.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("30", ((TextView) settings.findViewById(R.id.txt_number_song)).getText().toString());
        settings.findViewById(R.id.view_number_song_history).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.radio_select_100).performClick();
        assertEquals(100, prefInt("SETTING_NUMBER_SONG_HISTORY"));
        assertEquals("100", ((TextView) settings.findViewById(R.id.txt_number_song)).getText().toString());
    }

    /** The list of the popup window shown last, as the user sees it. */
    @SuppressWarnings("unchecked")
    private ListView shownPopupList() throws Exception {
        // Reads the private list of window root views through reflection and takes the last one,
        // the window added most recently, which after a menu tap is the popup.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global.getMethod("getInstance").invoke(null));
        // A breadth-first walk from that root stops at the first ListView it reaches.
        ArrayDeque<View> queue = new ArrayDeque<>(Collections.singleton(roots.get(roots.size() - 1)));
        while (!(queue.peek() instanceof ListView)) {
            View v = queue.poll();
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                queue.add(((ViewGroup) v).getChildAt(i));
            }
        }
        return (ListView) queue.peek();
    }

    private void pickSort(int itemId) throws Exception {
        tap(home, R.id.sort_by_video);
        ListView list = shownPopupList();
        // Clicks by position the menu entry whose item id matches, since the popup list holds
        // MenuItem objects in menu order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, i);
            }
        }
        // 300 ms lets the re-sort and the list's rebinding finish before the first row is read.
        MediaSupport.settle(Duration.ofMillis(300));
    }

    private String firstVideoName() {
        RecyclerView videos = home.findViewById(R.id.recyclerView_list_video);
        // Reads the name in the first attached row, which after a re-sort is the first video in
        // the new order.
        return ((TextView) videos.getChildAt(0).findViewById(R.id.txt_name_video)).getText().toString();
    }

    @Test
    public void sortMenuStoresTheOrderAndTicksIt() throws Exception {
        // Descending by name puts dance.mp4 ahead of boat.mp4 and beach.mp4, and the stored order
        // value is 3; ascending puts beach.mp4 first.
        pickSort(R.id.btn_name_descen);
        assertEquals(3, prefInt("KEY_SORT_BY"));
        assertEquals("dance.mp4", firstVideoName());
        pickSort(R.id.btn_name_ascen);
        assertEquals("beach.mp4", firstVideoName());

        // Each stored order ticks its own item when the menu opens again.
        for (int itemId : new int[]{R.id.btn_date_descen, R.id.btn_date_ascen}) {
            pickSort(itemId);
            tap(home, R.id.sort_by_video);
            ListView list = shownPopupList();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                MenuItem item = (MenuItem) list.getAdapter().getItem(i);
                // Ids are distinct, so this requires the picked item to be checked and every other
                // item unchecked.
                assertEquals(item.getItemId() == itemId, item.isChecked());
            }
        }
    }

    @Test
    public void searchFiltersVideosFoldersAndTheOpenFolder() throws Exception {
        SearchView search = home.findViewById(R.id.search);
        ViewPager pager = home.findViewById(R.id.view_pager);
        search.setIconified(false);
        // "bea" matches only beach.mp4, so 1 of the 3 videos remains; closing the search restores
        // all 3.
        search.setQuery("bea", true);
        RecyclerView videos = home.findViewById(R.id.recyclerView_list_video);
        assertEquals(1, videos.getAdapter().getItemCount());
        closeWithItsButton(search);
        assertEquals(3, videos.getAdapter().getItemCount());

        pager.setCurrentItem(1);
        MediaSupport.settle(Duration.ofMillis(300));
        FolderFragment folders = fragment(FolderFragment.class);
        RecyclerView folderList = folders.getView().findViewById(R.id.recyclerView_list_folder);
        // The folder tab lists Trip and Party; "tri" keeps Trip, so matching here ignores case.
        assertEquals(2, folderList.getAdapter().getItemCount());
        search.setIconified(false);
        search.setQuery("tri", true);
        assertEquals(1, folderList.getAdapter().getItemCount());
        closeWithItsButton(search);
        assertEquals(2, folderList.getAdapter().getItemCount());
        search.setIconified(false);
        // The filter is applied again so that the row tapped next is Trip, the only folder left.
        search.setQuery("tri", true);

        // Opening the folder shows its two videos, and "boa" narrows them to boat.mp4 alone.
        tap(folderList.getChildAt(0));
        RecyclerView folderVideos = folders.getView().findViewById(R.id.recyclerView_list_video);
        assertEquals(2, folderVideos.getAdapter().getItemCount());
        search.setIconified(false);
        search.setQuery("boa", true);
        assertEquals(1, folderVideos.getAdapter().getItemCount());
        closeWithItsButton(search);
        assertEquals(2, folderVideos.getAdapter().getItemCount());
    }

    /** The first tap of the close button empties the query, the second closes the search. */
    private void closeWithItsButton(SearchView search) {
        // The close button is found by the appcompat id, since SearchView builds it from its own
        // layout.
        View close = search.findViewById(androidx.appcompat.R.id.search_close_btn);
        close.performClick();
        close.performClick();
        assertTrue(search.isIconified());
    }

    @Test
    public void actionButtonResumesTheVideoHistoryFromTheNewest() throws Exception {
        VideoInfo dance = null;
        VideoInfo beach = null;
        // Here getPath holds the bare file name, so the two videos are found by the names they
        // were written with.
        for (VideoInfo v : VideoLoader.videoResults) {
            if (v.getPath().equals("dance.mp4")) dance = v;
            if (v.getPath().equals("beach.mp4")) beach = v;
        }
        // The history stores folders, dance's first and then beach's, and the playing path is set
        // to dance's uri.
        PrefsHelper.setStringList(home, "LIST_VIDEO_HISTORY", Arrays.asList(dance.getFolder(), beach.getFolder()));
        PrefsHelper.setString(home, "VIDEO_HISTORY_PLAYING_PATH", dance.getUri());
        tap(home, R.id.btn_navi);
        // Switching to video mode through the drawer is what brings up the resume button for this
        // stored history.
        tap(home, R.id.btn_video_navi);
        View button = home.findViewById(R.id.fl_action_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        tap(button);
        assertEquals(VideoPlayerActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The player's static playlist holds dance, then beach, the order of the stored history.
        assertEquals(Arrays.asList(dance, beach), VideoPlayerActivity.playlist);
    }

    @Test
    public void backStepsOutToTheExitDialog() throws Exception {
        // Each back press undoes one layer in turn: the open drawer, an opened folder, the
        // expanded player, a pushed screen and a music page other than the first, before the exit
        // dialog appears.
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        tap(home, R.id.btn_navi);
        back();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(1);
        frames();
        View folderList = fragment(FolderFragment.class).getView().findViewById(R.id.recyclerView_list_folder);
        tap(((RecyclerView) folderList).getChildAt(0));
        assertEquals(View.GONE, folderList.getVisibility());
        back();
        assertEquals(View.VISIBLE, folderList.getVisibility());

        tap(home, R.id.btn_navi);
        tap(home, R.id.btn_music_navi);
        // A current song is set by hand from the loaded songs before the playing bar is tapped.
        HomeActivity.currentSong = MusicLoader.songs.get(0);
        tap(home, R.id.menu_song_playing);
        SlidingUpPanelLayout player = home.findViewById(R.id.sliding_layout);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, player.getPanelState());
        back();
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, player.getPanelState());

        tap(home, R.id.btn_search_music);
        assertNotNull(home.getSupportFragmentManager().findFragmentById(R.id.container_home));
        back();
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.container_home));

        ViewPager music = home.findViewById(R.id.view_pager_music);
        music.setCurrentItem(3);
        back();
        assertEquals(0, music.getCurrentItem());
        back();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling the looper runs the work posted by the positive button, after which the activity
        // is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    /** The slide animations are set before the screen is added, so its add carries them. */
    @Test
    public void pushedScreenSlidesIn() throws Exception {
        tap(home, R.id.btn_navi);
        tap(home, R.id.btn_music_navi);
        tap(home, R.id.btn_search_music);
        // The back-stack entry is read as a FragmentTransaction, and its private operation list is
        // read by reflection; the first operation is the add of the pushed screen.
        Object entry = home.getSupportFragmentManager().getBackStackEntryAt(0);
        Field ops = FragmentTransaction.class.getDeclaredField("mOps");
        ops.setAccessible(true);
        Object add = ((List<?>) ops.get(entry)).get(0);
        Field enter = add.getClass().getDeclaredField("mEnterAnim");
        enter.setAccessible(true);
        assertEquals(R.anim.enter_from_right, enter.get(add));
    }
}
