/*
 * Robolectric tests for the album, artist and playlist option dialogs of the music tabs. Each test
 * starts from the same state: setup writes four songs and one image into a temporary folder,
 * registers them, inserts two playlists, grants storage and launches the home screen in music
 * mode. The helpers chain together. tab selects a pager page and lays out its list, options finds
 * a row by its text and clicks its more button, and tap clicks a dialog button. Both options and
 * tap return ShadowDialog's latest dialog, so each step acts on whatever the previous one opened.
 * Results are read from the static HomeActivity.songQueue, from toasts, from the playlist tab and
 * from the album art uri.
 */
package dallavan.com.videoplayer.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.shoaib.video.music.videoplayer.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import dallavan.com.videoplayer.MediaSupport;
import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.ultility.music.MusicLibrary;
import dallavan.com.videoplayer.ultility.music.MusicLoader;

/** Album, artist and playlist options (a row's ⋮ in their tabs), reached from the app's start in music mode. */
@RunWith(RobolectricTestRunner.class)
public class CollectionOptionsTest {
    /**
     * Gives every test a new empty folder, deleted afterwards, so files written or renamed by one
     * test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Root of the written media; the Downloads provider in the picker test serves
     * Pictures/cover.png from under it.
     */
    private File folder;
    /**
     * Activity returned by launchInMusicMode; its views, strings and content resolver are used
     * throughout.
     */
    private HomeActivity home;

    @Before
    public void start() throws Exception {
        MediaSupport.forgetMusic();
        // Each song line holds a path, title, artist, album and a last number. Sid's song has 50
        // in that last field against 180000 to 200000 for the others, which the shuffle check
        // relies on. The queue checks expect names such as a1, the file name without its
        // extension, rather than the title A1.
        folder = MediaSupport.writeMedia(tmp.newFolder(),
                "Music/a1.mp3 | A1 | Ann | First | 180000",
                "Music/a2.mp3 | A2 | Ann | First | 190000",
                "Music/b1.mp3 | B1 | Bob | Second | 200000",
                "Pictures/cover.png",
                "Music/s.mp3 | S | Sid | Third | 50");
        // The cover line carries no fields, so a real 40x30 PNG is written over that file; the
        // album art check needs pixels that BitmapFactory can decode.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "Pictures/cover.png"));
        MediaSupport.registerMedia(folder);
        // Home stays empty and Road holds song id 3; the play-next check below expects that song
        // to be b1.
        playlist("Home");
        playlist("Road", 3);
        // Granted before launch, so the activity already has storage access when it starts.
        MediaSupport.grantStorage();
        home = MediaSupport.launchInMusicMode();
    }

    /**
     * Inserts a playlist row named name, then one member row per id with play_order equal to the
     * id, so members order by their ids. The members uri is built from the new playlist's id,
     * which is the last path segment of the uri returned by insert.
     */
    private void playlist(String name, long... songIds) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("name", name);
        Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        for (long id : songIds) {
            ContentValues member = new ContentValues();
            member.put("audio_id", id);
            member.put("play_order", id);
            resolver.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(uri.getLastPathSegment())), member);
        }
    }

    /**
     * Shows the given page and waits 500 ms for it to load. It then forces an exact 1080x1920
     * measure and layout so the list has child views for its current rows before they are read.
     */
    private RecyclerView tab(int page, int list) throws Exception {
        ViewPager pager = home.findViewById(R.id.view_pager_music);
        pager.setCurrentItem(page);
        MediaSupport.settle(Duration.ofMillis(500));
        RecyclerView view = pager.findViewById(list);
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    /**
     * Keeps one entry per child, with null where a child lacks the text view, so an index in the
     * result is also that child's index for getChildAt.
     */
    private List<String> texts(RecyclerView list, int text) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(text);
            texts.add(view == null ? null : view.getText().toString());
        }
        return texts;
    }

    /** Taps the ⋮ of the row showing this name in the tab's list and returns the options dialog. */
    private Dialog options(int page, int list, int name, String row) throws Exception {
        // Albums are page 1 and use btn_more; artist and playlist rows use btn_more_song. A name
        // that no shown row carries gives index -1, getChildAt then returns null, and the click
        // throws.
        RecyclerView view = tab(page, list);
        view.getChildAt(texts(view, name).indexOf(row)).findViewById(page == 1 ? R.id.btn_more : R.id.btn_more_song).performClick();
        // Settles so that the dialog is shown before ShadowDialog is asked for it.
        MediaSupport.settle(Duration.ofMillis(100));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the latest dialog after a 600 ms settle. When the button opens nothing new, this is
     * the same dialog or an older one.
     */
    private Dialog tap(Dialog dialog, int button) throws Exception {
        dialog.findViewById(button).performClick();
        MediaSupport.settle(Duration.ofMillis(600));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Snapshot of the static queue's names in order; the queue outlives each dialog, so the steps
     * of the first test build on one another.
     */
    private List<String> queue() {
        List<String> names = new ArrayList<>();
        for (VideoItem song : HomeActivity.songQueue) {
            names.add(song.getName());
        }
        return names;
    }

    /**
     * Reads the playlist names from tab 3 after a fresh layout, so renames and deletes show up.
     */
    private List<String> playlists() throws Exception {
        return texts(tab(3, R.id.recyclerView_playlists), R.id.txt_name_playlist);
    }

    @Test
    public void albumArtistAndPlaylistOptionsFillTheQueue() throws Exception {
        // Shuffle play on album First puts exactly a1 and a2 in the queue, with a1 playing.
        tap(options(1, R.id.recyclerView_albums, R.id.txt_name_albums, "First"), R.id.btn_play_shuffle);
        assertEquals(List.of("a1", "a2"), queue());
        assertEquals("a1", HomeActivity.currentSong.getName());

        // Add to queue appends Bob's one song after them, giving a1, a2, b1.
        tap(options(2, R.id.recyclerView_artists, R.id.txt_name_artists_detail, "Bob"), R.id.btn_add_to_queue);
        assertEquals(List.of("a1", "a2", "b1"), queue());

        // Play next inserts Road's song b1 right after the current a1 and moves a2 behind it,
        // giving a1, b1, a2.
        tap(options(3, R.id.recyclerView_playlists, R.id.txt_name_playlist, "Road"), R.id.btn_play_next);
        assertEquals(List.of("a1", "b1", "a2"), queue());

        // Sid's only song is too short to play: shuffling him leaves the queue alone.
        tap(options(2, R.id.recyclerView_artists, R.id.txt_name_artists_detail, "Sid"), R.id.btn_shuffle_music);
        // The refusal is reported with the list_empty toast.
        assertEquals(home.getString(R.string.list_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("a1", "b1", "a2"), queue());

        // The album row that plays the album next says so.
        Dialog album = options(1, R.id.recyclerView_albums, R.id.txt_name_albums, "First");
        assertEquals(home.getString(R.string.label_play_next),
                ((TextView) album.findViewById(R.id.btn_add_to_playlist)).getText().toString());
    }

    @Test
    public void renameAndDeletePlaylist() throws Exception {
        // Both playlists from setup show before any change.
        assertEquals(List.of("Home", "Road"), playlists());
        Dialog rename = tap(options(3, R.id.recyclerView_playlists, R.id.txt_name_playlist, "Road"), R.id.btn_rename_playlist);
        ((EditText) rename.findViewById(R.id.edt_name)).setText("HOME");
        tap(rename, R.id.btn_oke);
        // HOME differs from Home only in case, yet the duplicate toast appears, so the name check
        // ignores case.
        assertEquals(home.getString(R.string.duplicate_name), ShadowToast.getTextOfLatestToast());

        rename = tap(options(3, R.id.recyclerView_playlists, R.id.txt_name_playlist, "Road"), R.id.btn_rename_playlist);
        ((EditText) rename.findViewById(R.id.edt_name)).setText("Trip");
        tap(rename, R.id.btn_oke);
        assertEquals(List.of("Home", "Trip"), playlists());

        // Delete first shows a confirmation AlertDialog, and clicking its positive button removes
        // Home.
        Dialog confirm = tap(options(3, R.id.recyclerView_playlists, R.id.txt_name_playlist, "Home"), R.id.btn_delete_playlist);
        ((AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits 600 ms so the removal finishes before the list is read again.
        MediaSupport.settle(Duration.ofMillis(600));
        assertEquals(List.of("Trip"), playlists());
    }

    @Test
    public void pickedImageBecomesTheAlbumArt() throws Exception {
        Uri image;
        // cover.png is the only image written, so the first row of the image table is its row.
        // That row's id, appended to the images uri, gives the content uri that the picker result
        // carries.
        try (android.database.Cursor row = home.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, null, null, null)) {
            row.moveToFirst();
            image = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(row.getString(0)).build();
        }
        pickAlbumArt(image);
    }

    /** An image from the picker's Downloads, whose document id is not a number, such as "msf:12". */
    @Test
    public void imagePickedFromDownloadsBecomesTheAlbumArt() throws Exception {
        String authority = "com.android.providers.downloads.documents";
        ResolveInfo documents = new ResolveInfo();
        documents.providerInfo = new ProviderInfo();
        documents.providerInfo.authority = authority;
        // DocumentsContract.isDocumentUri accepts an authority only if its provider answers the
        // PROVIDER_INTERFACE intent, so this entry makes the downloads uri count as a document
        // uri.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), documents);
        // Set before the provider is set up, since openFile reads this static field.
        Downloads.file = new File(folder, "Pictures/cover.png");
        // Registers Downloads under the downloads authority, so opening the document uri reaches
        // its openFile.
        Robolectric.setupContentProvider(Downloads.class, authority);
        pickAlbumArt(DocumentsContract.buildDocumentUri(authority, "msf:12"));
    }

    /** Serves one file for any document, as the downloads provider does. */
    public static class Downloads extends ContentProvider {
        /**
         * Static because Robolectric builds the provider itself, leaving the test no instance to
         * hand the file to.
         */
        static File file;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void pickAlbumArt(Uri image) throws Exception {
        // Album Second is the one whose art is changed, and its dialog must not show the
        // change-thumbnail button.
        Dialog options = options(1, R.id.recyclerView_albums, R.id.txt_name_albums, "Second");
        assertEquals(View.GONE, options.findViewById(R.id.btn_change_thumnail_albums).getVisibility());
        Fragment dialog = null;
        // The album dialog is looked up by the tag DialogMoreItemSongFragment in each page's child
        // fragments, and the last match wins. If none is found, dialog stays null and the next
        // call throws.
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            Fragment shown = page.getChildFragmentManager().findFragmentByTag("DialogMoreItemSongFragment");
            dialog = shown instanceof AlbumMoreDialog ? shown : dialog;
        }
        // As the picker returns to the dialog (the button is hidden from Android 10 on).
        dialog.onActivityResult(11123, Activity.RESULT_OK, new Intent().setData(image));
        // Waits 600 ms for the result handling to finish before the toast and the dialog are
        // checked.
        MediaSupport.settle(Duration.ofMillis(600));

        assertEquals(home.getString(R.string.change_thumnail_album_success), ShadowToast.getTextOfLatestToast());
        // Handling the picked image closes the options dialog.
        assertFalse(options.isShowing());
        // The third entry of MusicLoader.songs supplies, through getSize, the value passed as the
        // album id to getAlbumArtUri.
        long albumId = MusicLoader.songs.get(2).getSize();
        // The art uri must open and decode to a bitmap; a stream that cannot be decoded gives null
        // and fails the check.
        try (InputStream art = home.getContentResolver().openInputStream(MusicLibrary.getAlbumArtUri(albumId))) {
            assertNotNull(BitmapFactory.decodeStream(art));
        }
    }
}
