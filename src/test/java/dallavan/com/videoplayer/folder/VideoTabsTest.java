/*
 * Robolectric tests for the home screen's three video pages. Page 0 lists all videos; page 1 lists
 * folders and, after a tap, one folder's videos in the same page; page 2 lists the history. Setup
 * resets the static loader and sort state, writes three videos in two folders with set ages,
 * registers them, stores a history of two ids and launches HomeActivity. Helpers reach a page's
 * list through the pager adapter, lay it out to bind rows, open a row's options dialog and rename
 * through it. Results are checked on started intents, on the static VideoPlayerActivity.playlist,
 * and on preferences, files and dialogs.
 */
package dallavan.com.videoplayer.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.shoaib.video.music.videoplayer.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import dallavan.com.videoplayer.MediaSupport;
import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.activity.video.VideoPlayerActivity;
import dallavan.com.videoplayer.util.PrefsHelper;
import dallavan.com.videoplayer.util.StorageUtils;
import dallavan.com.videoplayer.util.UriUtils;
import dallavan.com.videoplayer.video.VideoLoader;

/** The video, folder and history tabs of the home screen and their options, driven from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class VideoTabsTest {
    /**
     * A new folder per test, so renames and deletes never carry over.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File media;
    /**
     * The launched activity; lists, strings and preferences are read through it.
     */
    private HomeActivity home;

    /** Ids follow the lines: beach 1, cliff 2, dance 3; cliff is the newest, beach the oldest. */
    @Before
    public void setUp() throws Exception {
        // The loader cache and both FolderFragment sort fields are static, so a new activity does
        // not reset them; they are set here before launch.
        VideoLoader.clearCache();
        FolderFragment.sortMode = 1;
        FolderFragment.savedSortMode = 0;
        // Each line holds a path, a title, blank fields, a duration in ms and a size. The details
        // test expects dance's 8000 to show as 00:08 and its 640x360 to appear.
        media = MediaSupport.writeMedia(tmp.newFolder(),
                "Movies/Trip/beach.mp4 | Beach | | | 5000 | | 1280x720",
                "Movies/Trip/cliff.mp4 | Cliff | | | 6000 | | 1280x720",
                "Movies/Party/dance.mp4 | Dance | | | 8000 | | 640x360");
        // beach is 3 days old, dance 2 and cliff 1, so newest first gives cliff, dance, beach.
        age("Movies/Trip/beach.mp4", 3);
        age("Movies/Trip/cliff.mp4", 1);
        age("Movies/Party/dance.mp4", 2);
        MediaSupport.registerMedia(media);
        MediaSupport.grantStorage();
        // The history holds ids 3 then 1, which by the id order above shows dance, then beach.
        PrefsHelper.setStringList(RuntimeEnvironment.getApplication(), "LIST_VIDEO_HISTORY", Arrays.asList("3", "1"));
        home = MediaSupport.launch(HomeActivity.class);
    }

    private void age(String path, int days) {
        // 86_400_000 ms is one day, and the L suffix makes the product a long; 3 days sets the
        // time 259,200,000 ms before now.
        new File(media, path).setLastModified(System.currentTimeMillis() - days * 86_400_000L);
    }

    private RecyclerView list(int page, int id) {
        // Moves the pager to the page, then gets that page's fragment from the adapter and finds
        // the list in its view; that view must already exist.
        ViewPager pager = home.findViewById(R.id.view_pager);
        pager.setCurrentItem(page);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, page)).getView().findViewById(id);
    }

    private View row(RecyclerView list, int position) {
        // The exact 1080x1920 layout comes first so a holder exists for the position; a position
        // with no laid-out holder gives null and the call throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> names(RecyclerView list) {
        // Sized from the adapter rather than the child count, so every item is read by its
        // position.
        String[] names = new String[list.getAdapter().getItemCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) row(list, i).findViewById(R.id.txt_name_video)).getText().toString();
        }
        return Arrays.asList(names);
    }

    private Dialog options(RecyclerView list, int position) {
        // No settle here: the dialog is read straight after the click.
        row(list, position).findViewById(R.id.btn_more).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private Intent nextStarted() {
        // Takes the next activity started through the application; each call consumes one, and
        // null means none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void rename(RecyclerView list, int position, String name) throws Exception {
        // Opens options, then rename, types the name and presses OK, then settles for 2 s.
        options(list, position).findViewById(R.id.btn_rename).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_name)).setText(name);
        dialog.findViewById(R.id.btn_oke).performClick();
        MediaSupport.settle(Duration.ofSeconds(2));
    }

    private void openFolder(int position) {
        // Clicks a folder row on page 1; that folder's videos then show in the page's video list,
        // which back hides again.
        row(list(1, R.id.recyclerView_list_folder), position).performClick();
    }

    /** Presses the row for a second, as a finger held on it, then lifts. */
    private void longPress(View row) {
        // Presses down at (10,10) at time 0, lets one second of looper time pass, longer than the
        // long-press timeout, then lifts at 1000 ms.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoTabListsNewestFirstAndTapPlays() {
        RecyclerView videos = list(0, R.id.recyclerView_list_video);
        assertEquals(Arrays.asList("cliff.mp4", "dance.mp4", "beach.mp4"), names(videos));
        // Tapping row 1 starts the player at position 1, and entry 1 of its playlist is dance.
        row(videos, 1).performClick();
        Intent started = nextStarted();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("VIDEO_POSITION", -1));
        assertEquals("dance.mp4", VideoPlayerActivity.playlist.get(1).getPath());
    }

    @Test
    public void folderTabOpensFolderPlaysAndBackReturns() {
        RecyclerView folders = list(1, R.id.recyclerView_list_folder);
        // Party comes before Trip, and Trip, row 1, counts its 2 videos.
        assertEquals("Party", ((TextView) row(folders, 0).findViewById(R.id.txt_name_folder)).getText().toString());
        assertEquals("2 " + home.getString(R.string.video),
                ((TextView) row(folders, 1).findViewById(R.id.txt_number_video)).getText().toString());
        // Opening Trip lists only its two videos, newest first.
        openFolder(1);
        RecyclerView videos = list(1, R.id.recyclerView_list_video);
        assertEquals(Arrays.asList("cliff.mp4", "beach.mp4"), names(videos));
        // Playing beach from the folder gives a playlist of that folder's videos in the shown
        // order, starting at position 1.
        row(videos, 1).performClick();
        assertEquals(1, nextStarted().getIntExtra("VIDEO_POSITION", -1));
        assertEquals(Arrays.asList("cliff.mp4", "beach.mp4"), Arrays.asList(
                VideoPlayerActivity.playlist.get(0).getPath(), VideoPlayerActivity.playlist.get(1).getPath()));
        // Back brings the folder list back and hides the video list on the same page.
        home.onBackPressed();
        assertEquals(View.VISIBLE, folders.getVisibility());
        assertEquals(View.GONE, videos.getVisibility());
    }

    @Test
    public void historyTabListsLastPlayedAndTapPlaysFromThatRow() {
        RecyclerView history = list(2, R.id.recyclerView_history);
        // The order follows the stored history, ids 3 then 1, not the file ages.
        assertEquals(Arrays.asList("dance.mp4", "beach.mp4"), names(history));
        row(history, 1).performClick();
        Intent started = nextStarted();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("VIDEO_POSITION", -1));
        assertEquals("beach.mp4", VideoPlayerActivity.playlist.get(1).getPath());
        // Row 0 still opens an options dialog after the player has been started.
        assertTrue(options(history, 0).isShowing());
    }

    /** A long press shows a history row's options, does nothing on a folder, and opens neither. */
    @Test
    public void longPressOnARowOpensNothing() {
        RecyclerView history = list(2, R.id.recyclerView_history);
        // A long press on history row 0 shows a dialog and starts no activity.
        longPress(row(history, 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted());
        RecyclerView folders = list(1, R.id.recyclerView_list_folder);
        // On Trip's row, the long press does not open the folder, so the folder list stays
        // visible.
        longPress(row(folders, 1));
        assertEquals(View.VISIBLE, folders.getVisibility());
    }

    /**
     * A pull to refresh on History, then a switch to Folders while it loads, starts a second load. A
     * video whose name has no extension is left out, and every other one is listed once.
     */
    @Test
    public void historyRefreshThenTabSwitchListsEachVideoOnce() throws Exception {
        // A video file named clip, with no extension, is added to the video table with only its
        // path.
        File clip = new File(media, "Movies/Trip/clip");
        assertTrue(clip.createNewFile());
        ContentValues row = new ContentValues();
        row.put("_data", clip.getPath());
        home.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        ViewPager pager = home.findViewById(R.id.view_pager);
        pager.setCurrentItem(2);
        ((HistoryFragment) pager.getAdapter().instantiateItem(pager, 2)).refreshHistory();
        pager.setCurrentItem(1);
        MediaSupport.settle(Duration.ofSeconds(2));
        openFolder(1);
        // Trip lists cliff and beach once each, and clip is left out.
        assertEquals(Arrays.asList("cliff.mp4", "beach.mp4"), names(list(1, R.id.recyclerView_list_video)));
    }

    @Test
    public void emptyHistoryShowsTheEmptyText() {
        // Clearing the stored list and calling onResume again empties the history page.
        PrefsHelper.setStringList(home, "LIST_VIDEO_HISTORY", null);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        assertEquals(0, list(2, R.id.recyclerView_history).getAdapter().getItemCount());
        // The empty text sits higher up: the list's grandparent holds txt_content_history.
        assertEquals(View.VISIBLE, ((View) list(2, R.id.recyclerView_history).getParent().getParent())
                .findViewById(R.id.txt_content_history).getVisibility());
    }

    @Test
    public void sortMenuResortsBothLists() throws Exception {
        openFolder(1);
        // Trip is opened first, so the sort must reach both the video page and the folder's video
        // list.
        home.findViewById(R.id.sort_by_video).performClick();
        // The popup menu is its own window. The window views are read by reflection, the last one
        // is taken as the newest, and its first children are followed down to the ListView.
        Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        List<View> roots = (List<View>) windows.getClass().getMethod("getWindowViews").invoke(windows);
        View menu = roots.get(roots.size() - 1);
        while (!(menu instanceof ListView)) {
            menu = ((ViewGroup) menu).getChildAt(0);
        }
        ((ListView) menu).performItemClick(null, 3, 3);
        assertEquals(3, PrefsHelper.getInt(home, "KEY_SORT_BY"));
        // Both lists are re-sorted by the same choice: dance, cliff, beach on page 0, and cliff
        // before beach in Trip.
        assertEquals(Arrays.asList("dance.mp4", "cliff.mp4", "beach.mp4"), names(list(0, R.id.recyclerView_list_video)));
        assertEquals(Arrays.asList("cliff.mp4", "beach.mp4"), names(list(1, R.id.recyclerView_list_video)));
    }

    @Test
    public void optionsDialogTogglesFavoriteAndShowsDetails() {
        RecyclerView videos = list(0, R.id.recyclerView_list_video);
        Dialog dialog = options(videos, 1);
        // Row 1 is dance, id 3. Like adds 3 to LIST_FAVORITE, and fav removes it again, leaving an
        // empty list.
        dialog.findViewById(R.id.btn_like).performClick();
        assertEquals(Arrays.asList("3"), PrefsHelper.getStringList(home, "LIST_FAVORITE"));
        dialog.findViewById(R.id.btn_fav).performClick();
        assertEquals(Arrays.asList(), PrefsHelper.getStringList(home, "LIST_FAVORITE"));
        // Details closes the options dialog and opens an AlertDialog with the name, full path,
        // size and length, where 8000 ms shows as 00:08.
        dialog.findViewById(R.id.btn_detail).performClick();
        assertFalse(dialog.isShowing());
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) shown.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text, text.contains("dance.mp4") && text.contains(new File(media, "Movies/Party/dance.mp4").getPath())
                && text.contains("640x360") && text.contains("00:08"));
    }

    @Test
    public void shareSendsTheFileThroughTheFileProvider() {
        // Row 0 is cliff, the newest video.
        options(list(0, R.id.recyclerView_list_video), 0).findViewById(R.id.btn_send_to).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream uri uses the app's provider authority, the package name plus .provider, and
        // its path ends in the file name.
        assertEquals(home.getPackageName() + ".provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("cliff.mp4"));
    }

    @Test
    public void folderRenameKeepsExtensionAndRefusesEmptyOrTakenNames() throws Exception {
        openFolder(1);
        RecyclerView videos = list(1, R.id.recyclerView_list_video);
        // Row 1 of Trip is beach, and an empty name is refused with must_not_empty.
        rename(videos, 1, "");
        assertEquals(home.getString(R.string.must_not_empty), ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        // cliff with the extension kept is cliff.mp4, which already exists in the folder, so
        // duplicate_name is shown.
        rename(videos, 1, "cliff");
        assertEquals(home.getString(R.string.duplicate_name), ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        // sunset becomes sunset.mp4 in place of beach.mp4, and both the folder list and the
        // all-videos list show it.
        rename(videos, 1, "sunset");
        assertTrue(new File(media, "Movies/Trip/sunset.mp4").exists());
        assertFalse(new File(media, "Movies/Trip/beach.mp4").exists());
        assertEquals(Arrays.asList("cliff.mp4", "sunset.mp4"), names(videos));
        assertTrue(names(list(0, R.id.recyclerView_list_video)).contains("sunset.mp4"));
    }

    @Test
    public void historyRenameRefusesANameTakenInTheFolder() throws Exception {
        RecyclerView history = list(2, R.id.recyclerView_history);
        // History row 1 is beach in Trip. cliff is not in the history, but its file shares the
        // folder, so the name is refused and beach.mp4 stays.
        rename(history, 1, "cliff");
        assertEquals(home.getString(R.string.duplicate_name), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(media, "Movies/Trip/beach.mp4").exists());
        rename(history, 1, "sunset");
        // The renamed row keeps its place after dance.
        assertEquals(Arrays.asList("dance.mp4", "sunset.mp4"), names(history));
    }

    @Test
    public void deleteAfterConfirmRemovesFileRowAndListEntry() throws Exception {
        RecyclerView history = list(2, R.id.recyclerView_history);
        // History row 0 is dance, and delete asks for confirmation first.
        options(history, 0).findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MediaSupport.settle(Duration.ofSeconds(2));
        // The file is gone and the history drops it. The all-videos list keeps cliff and beach,
        // and Party, now empty, leaves the folder list with one row.
        assertFalse(new File(media, "Movies/Party/dance.mp4").exists());
        assertEquals(Arrays.asList("beach.mp4"), names(history));
        assertEquals(Arrays.asList("cliff.mp4", "beach.mp4"), names(list(0, R.id.recyclerView_list_video)));
        assertEquals(1, list(1, R.id.recyclerView_list_folder).getAdapter().getItemCount());
    }

    @Test
    public void failedFileRenameKeepsTheSource() {
        File beach = new File(media, "Movies/Trip/beach.mp4");
        // Renaming into the folder Gone, which setup never created, throws IOException, and
        // beach.mp4 stays where it was.
        assertThrows(IOException.class, () -> StorageUtils.renameFile(beach.getPath(), media + "/Gone/beach.mp4"));
        assertTrue(beach.exists());
    }

    @Test
    public void sdCardGrantAsksForTheTreeAndKeepsIt() throws Exception {
        // With no second volume StorageUtils takes /storage/sdcard1 as the SD card's root.
        File sd = new File("/storage/sdcard1");
        ViewPager pager = home.findViewById(R.id.view_pager);
        Fragment folders = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        // Asks for access to a path under the SD root, with the folder page as the fragment. The
        // dialog is a framework AlertDialog, not the androidx one.
        StorageUtils.showGrantAccessDialog(folders, home, sd + "/Movies");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MediaSupport.settle(Duration.ofMillis(100));
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // Intents started earlier without an action are skipped until the tree request is reached.
        while (request.intent.getAction() == null) {
            request = shadowOf(home).getNextStartedActivityForResult();
        }
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
        // A tree uri for Movies on sdcard1 maps back to /storage/sdcard1/Movies.
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/sdcard1%3AMovies");
        assertEquals(new File(sd, "Movies").getPath(), UriUtils.getFilePathFromUri(tree, home));
        // Returning the tree stores the uri of the volume root, sdcard1%3A, not that of the Movies
        // folder that was picked.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(tree).addFlags(3));
        assertEquals("content://com.android.externalstorage.documents/tree/sdcard1%3A",
                PrefsHelper.getString(home, "PREFERENCE_URI"));
    }
}
