/*
 * Robolectric tests for the option dialog behind each row's more button in the All songs list.
 * Setup writes three songs into a temporary folder, registers them, inserts an empty playlist
 * named Mix and launches the home screen in music mode. Tests open a dialog with
 * options(position), press buttons with tap and enter names with type. Each of these settles the
 * looper and returns ShadowDialog's latest dialog, so steps chain from one dialog to the one it
 * opens. Outcomes are read from files on disk, audio rows in the media store, the laid-out list,
 * the static queue and playlists, toasts and started intents. rotate rebuilds the activity and
 * rebinds home to the new one.
 */
package dallavan.com.videoplayer.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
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

import com.dallavan.ringdroid.RingdroidEditActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dallavan.com.videoplayer.MediaSupport;
import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.ultility.music.MusicLibrary;
import dallavan.com.videoplayer.ultility.music.MusicLoader;

/** Song options (the row's ⋮ in All songs), reached from the app's start in music mode. */
@RunWith(RobolectricTestRunner.class)
public class SongOptionsTest {
    /**
     * A new folder per test, so renames and deletes always start from the three original files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Media root; every file check resolves its path under it.
     */
    private File folder;
    /**
     * Reassigned by rotate to the recreated activity, so later helpers act on the live one.
     */
    private HomeActivity home;

    @Before
    public void start() throws Exception {
        MediaSupport.forgetMusic();
        folder = MediaSupport.writeMedia(tmp.newFolder(),
                "Music/alpha.mp3 | Alpha | Ann | First | 180000",
                "Music/beta.mp3 | Beta | Bob | Second | 200000",
                "Music/gamma.mp3 | Gamma | Cid | Third | 220000");
        MediaSupport.registerMedia(folder);
        // Mix exists before launch; the add-to-playlist list shows it first, with no songs.
        ContentValues playlist = new ContentValues();
        playlist.put("name", "Mix");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlist);
        MediaSupport.grantStorage();
        home = MediaSupport.launchInMusicMode();
        // An extra 500 ms after launch lets the song list fill before the first read.
        MediaSupport.settle(Duration.ofMillis(500));
    }

    /**
     * Lays the list out on every call, so rows match the current data after renames or reloads.
     */
    private RecyclerView songList() {
        return laidOut(home.findViewById(R.id.recyclerView_all_music));
    }

    private List<String> shownNames() {
        return rows(songList(), R.id.txt_name_song);
    }

    /** Taps the ⋮ of the song row at this position and returns the options dialog. */
    private Dialog options(int position) throws Exception {
        // findViewHolderForAdapterPosition gives null for a position that has no laid-out row, and
        // the call then throws.
        songList().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_more_song).performClick();
        MediaSupport.settle(Duration.ofMillis(100));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Settles for 600 ms and returns the latest dialog, which is the one the button opened if it
     * opened any.
     */
    private Dialog tap(Dialog dialog, int button) throws Exception {
        dialog.findViewById(button).performClick();
        MediaSupport.settle(Duration.ofMillis(600));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void songOptionsAct() throws Exception {
        // The list shows file names without extensions, in this order.
        assertEquals(List.of("alpha", "beta", "gamma"), shownNames());

        // The details text must carry the artist, the album and the file name; the assertion
        // message prints the whole text on failure.
        String details = ((TextView) tap(options(0), R.id.btn_details).findViewById(android.R.id.message)).getText().toString();
        assertTrue(details, details.contains("Ann") && details.contains("First") && details.contains("alpha.mp3"));

        tap(options(1), R.id.btn_send);
        // Send goes through a chooser whose wrapped intent is ACTION_SEND.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        tap(options(1), R.id.btn_add_to_queue);
        // Nothing is playing yet, so after beta is queued, play next on gamma places gamma behind
        // beta: beta, gamma.
        tap(options(2), R.id.btn_play_next);
        List<String> queue = new ArrayList<>();
        for (VideoItem song : HomeActivity.songQueue) {
            queue.add(song.getName());
        }
        assertEquals(List.of("beta", "gamma"), queue);
    }

    /**
     * Replaces the field's text, presses OK and returns the latest dialog after settling.
     */
    private Dialog type(Dialog dialog, int field, String text) throws Exception {
        ((EditText) dialog.findViewById(field)).setText(text);
        return tap(dialog, R.id.btn_oke);
    }

    /**
     * Finds audio rows whose column equals value, passed as a bound argument; the projection order
     * makes index 1 the title.
     */
    private Cursor audioRow(String column, String value) {
        return home.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data", "title", "is_ringtone"}, column + "=?", new String[]{value}, null);
    }

    @Test
    public void renameKeepsTheExtensionAndRefusesTakenNames() throws Exception {
        // The rename field opens with the name without its extension.
        Dialog rename = tap(options(0), R.id.btn_rename_music);
        assertEquals("alpha", ((EditText) rename.findViewById(R.id.edt_name)).getText().toString());
        // BETA matches beta.mp3 apart from case and extension, so it is refused and alpha.mp3
        // stays.
        type(rename, R.id.edt_name, "BETA");
        assertEquals(home.getString(R.string.duplicate_name), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(folder, "Music/alpha.mp3").exists());

        // The same dialog is reused after the refusal. A free name closes it and renames alpha.mp3
        // to delta.mp3, keeping the extension.
        type(rename, R.id.edt_name, "delta");
        assertFalse(rename.isShowing());
        assertFalse(new File(folder, "Music/alpha.mp3").exists());
        File renamed = new File(folder, "Music/delta.mp3");
        assertTrue(renamed.exists());
        // The media store row follows the file: found by its new path, its title reads delta.
        try (Cursor row = audioRow("_data", renamed.getPath())) {
            assertTrue(row.moveToFirst());
            assertEquals("delta", row.getString(1));
        }
        // The list reloads in its new order, with delta between beta and gamma.
        assertEquals(List.of("beta", "delta", "gamma"), shownNames());
        // Played from the list, which then sorts anew: the queue keeps its order.
        songList().findViewHolderForAdapterPosition(0).itemView.performClick();
        // Position 0 was beta, so the queue is beta, delta, gamma. Renamed to alto, gamma moves to
        // the top of the list, yet next from beta still gives delta.
        type(tap(options(2), R.id.btn_rename_music), R.id.edt_name, "alto");
        assertEquals(List.of("alto", "beta", "delta"), shownNames());
        home.findViewById(R.id.btn_next).performClick();
        MediaSupport.settle(Duration.ofMillis(500));
        assertEquals("delta", HomeActivity.currentSong.getName());

        // Closed before the success message, which still shows.
        rename = tap(options(0), R.id.btn_rename_music);
        ((EditText) rename.findViewById(R.id.edt_name)).setText("omega");
        // Clicked without a settle, so Cancel below is pressed before the rename has finished
        // reporting.
        rename.findViewById(R.id.btn_oke).performClick();
        tap(rename, R.id.btn_cancel);
        assertEquals(home.getString(R.string.rename_song_success), ShadowToast.getTextOfLatestToast());
        // The cancel did not stop the rename: row 0, alto.mp3, became omega.mp3.
        assertTrue(new File(folder, "Music/omega.mp3").exists());
    }

    @Test
    public void renameOfAFileWithoutExtensionAddsNone() throws Exception {
        // A song file with no extension is added through MediaSupport and picked up by
        // refreshAllMusic; the 2 s wait lets the reload finish.
        File zeta = new File(folder, "Music/zeta");
        MediaSupport.addSongWithoutExtension(zeta);
        home.refreshAllMusic();
        MediaSupport.settle(Duration.ofSeconds(2));
        assertEquals(List.of("alpha", "beta", "gamma", "zeta"), shownNames());
        // zeta is row 3, and renaming it to zed adds no extension to the file.
        type(tap(options(3), R.id.btn_rename_music), R.id.edt_name, "zed");
        assertTrue(new File(folder, "Music/zed").exists());
        assertFalse(zeta.exists());
    }

    /** Rotates the screen with a dialog open; returns the dialog, built again, that has this view. */
    private Dialog rotate(int view) throws Exception {
        // recreate destroys the activity and builds a new one; after one second, the dialogs shown
        // again are searched for one holding the view.
        home.recreate();
        MediaSupport.settle(Duration.ofSeconds(1));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(view) != null) {
                // The rebuilt dialog's owner is the new activity, so home switches to it for every
                // later call.
                home = (HomeActivity) dialog.getOwnerActivity();
                return dialog;
            }
        }
        // Reached when no showing dialog holds the view, so the dialog did not come back after the
        // rotation.
        throw new AssertionError("No dialog after the rotation");
    }

    private List<String> playlistSongs(int index) {
        List<String> names = new ArrayList<>();
        // index picks from getPlaylists in its order, and the names are read from that playlist's
        // songs.
        for (VideoItem song : MusicLibrary.getPlaylistSongs(home, MusicLibrary.getPlaylists(home).get(index).getItemId())) {
            names.add(song.getName());
        }
        return names;
    }

    @Test
    public void playlistDialogsKeepTheSongWhenRotated() throws Exception {
        // The add-to-playlist list for alpha is rotated. Its rebuilt list is laid out before its
        // first row, Mix, is clicked.
        tap(options(0), R.id.btn_add_to_playlist);
        laidOut(rotate(R.id.recycler_list_dialog_playlist).findViewById(R.id.recycler_list_dialog_playlist)).getChildAt(0).performClick();
        MediaSupport.settle(Duration.ofMillis(500));

        // For beta, the create dialog is opened, rotated and then named Road; each playlist must
        // end up holding the song chosen before its rotation.
        tap(tap(options(1), R.id.btn_add_to_playlist), R.id.btn_create);
        type(rotate(R.id.edt_name_playlist), R.id.edt_name_playlist, "Road");
        assertEquals(List.of("alpha"), playlistSongs(0));
        assertEquals(List.of("beta"), playlistSongs(1));
    }

    @Test
    public void deleteAfterConfirmDropsTheSong() throws Exception {
        // Mix gets ids 2 and 3, beta and gamma, and both songs are queued. Deleting gamma must
        // therefore update the playlist and the queue as well.
        MusicLibrary.addSongToPlaylist(home, "Mix", 2);
        MusicLibrary.addSongToPlaylist(home, "Mix", 3);
        tap(options(1), R.id.btn_add_to_queue);
        tap(options(2), R.id.btn_add_to_queue);
        Dialog confirm = tap(options(2), R.id.btn_delete);
        ((AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MediaSupport.settle(Duration.ofSeconds(2));

        assertFalse(new File(folder, "Music/gamma.mp3").exists());
        try (Cursor row = audioRow("title", "Gamma")) {
            assertEquals(0, row.getCount());
        }
        assertEquals(List.of("alpha", "beta"), shownNames());
        // Only beta remains in the queue.
        assertEquals(1, HomeActivity.songQueue.size());
        assertEquals(List.of("Mix"), playlists());
        // Mix keeps only beta, so its count reads 1 followed by the song label.
        assertEquals(List.of("1 " + home.getString(R.string.song)),
                rows(home.findViewById(R.id.recyclerView_playlists), R.id.txt_number_song));
    }

    @Test
    public void ringtoneAndCut() throws Exception {
        // Set as ringtone on row 0 must make the system's default ringtone the media uri of the
        // first entry of MusicLoader.songs.
        tap(options(0), R.id.btn_set_as_ringtone);
        assertEquals(home.getString(R.string.set_ringtone_success), ShadowToast.getTextOfLatestToast());
        long id = MusicLoader.songs.get(0).getItemId();
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                RingtoneManager.getActualDefaultRingtoneUri(home, RingtoneManager.TYPE_RINGTONE));

        Dialog options = options(1);
        // Cut starts RingdroidEditActivity for a result and passes beta's full path in file_name.
        tap(options, R.id.btn_cut);
        ShadowActivity.IntentForResult editor = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(RingdroidEditActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(new File(folder, "Music/beta.mp3").getPath(), editor.intent.getStringExtra("file_name"));
        // The editor saves its cut as a new song, then reports success.
        File cut = new File(folder, "Music/beta cut.mp3");
        // Both the cut file and its audio row, with its path and a 5000 ms duration, are in place
        // before the result arrives.
        Files.write(cut.toPath(), new byte[]{1});
        ContentValues values = new ContentValues();
        values.put("_data", cut.getPath());
        values.put("duration", 5000);
        home.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // Delivering RESULT_OK for the started intent closes the options dialog and reloads the
        // list, which then includes beta cut in the order asserted.
        shadowOf(home).receiveResult(editor.intent, Activity.RESULT_OK, null);
        MediaSupport.settle(Duration.ofSeconds(1));
        assertFalse(options.isShowing());
        assertEquals(List.of("alpha", "beta cut", "beta", "gamma"), shownNames());
    }

    private List<String> playlists() throws Exception {
        ((TabLayout) home.findViewById(R.id.tab_layout_music)).getTabAt(3).select();
        MediaSupport.settle(Duration.ofMillis(500));
        return rows(home.findViewById(R.id.recyclerView_playlists), R.id.txt_name_playlist);
    }

    /**
     * Exact 1080x1920 measure and layout make the list create children for the rows that fit; the
     * same list is returned so calls can chain.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Builds one string per child by joining the texts of the given views with spaces, such as
     * Mix, 0 and the song label. A child that lacks one of the views throws.
     */
    private static List<String> rows(RecyclerView list, int... texts) {
        laidOut(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = new ArrayList<>();
            for (int text : texts) {
                row.add(((TextView) list.getChildAt(i).findViewById(text)).getText().toString());
            }
            rows.add(String.join(" ", row));
        }
        return rows;
    }

    @Test
    public void addToNewAndChosenPlaylistOnce() throws Exception {
        // alpha goes into a new playlist named Road, and the create dialog closes on success.
        Dialog create = tap(tap(options(0), R.id.btn_add_to_playlist), R.id.btn_create);
        type(create, R.id.edt_name_playlist, "Road");
        assertFalse(create.isShowing());

        Dialog add = tap(options(1), R.id.btn_add_to_playlist);
        RecyclerView choices = add.findViewById(R.id.recycler_list_dialog_playlist);
        // Mix shows 0 songs and Road shows 1, alpha, in list order.
        assertEquals(List.of("Mix 0 " + home.getString(R.string.song), "Road 1 " + home.getString(R.string.song)),
                rows(choices, R.id.txt_name_playlist, R.id.txt_number_song));
        // Row 1 is Road; adding beta to it closes the dialog.
        choices.getChildAt(1).performClick();
        MediaSupport.settle(Duration.ofMillis(500));
        assertFalse(add.isShowing());

        add = tap(options(1), R.id.btn_add_to_playlist);
        // This is a new dialog, so its list is laid out again. Adding beta to Road a second time
        // is refused with song_available.
        laidOut(choices = add.findViewById(R.id.recycler_list_dialog_playlist));
        choices.getChildAt(1).performClick();
        MediaSupport.settle(Duration.ofMillis(500));
        assertEquals(home.getString(R.string.song_available), ShadowToast.getTextOfLatestToast());

        create = tap(tap(options(2), R.id.btn_add_to_playlist), R.id.btn_create);
        // road differs from Road only in case and is refused with playlist_exists.
        type(create, R.id.edt_name_playlist, "road");
        assertEquals(home.getString(R.string.playlist_exists), ShadowToast.getTextOfLatestToast());

        assertEquals(List.of("Mix", "Road"), playlists());
        // Index 1 of MusicLoader.playlists is Road. It has two member rows, alpha and beta,
        // despite the repeated add.
        try (Cursor members = home.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external",
                MusicLoader.playlists.get(1).getItemId()), null, null, null, null)) {
            assertEquals(2, members.getCount());
        }
    }
}
