/*
 * Reads audio, album, artist and playlist data from the device's MediaStore through the
 * ContentResolver, edits MediaStore playlists, and returns model lists of MediaItem, MediaFolder,
 * Playlist and VideoItem. getSongs is the central song query. getHistorySongs, getPlayingSongs and
 * getFavoriteSongs each turn an id list stored through PrefsHelper into an "_id IN (...)"
 * selection, pass it to getSongs, then reorder, trim or write back the result. The static
 * selection strings are built once at class load from the external storage path. getAlbums fills
 * the shared static artistIds map as a side effect, and addSongToPlaylist reports its outcome with
 * Toasts.
 */
package dallavan.com.videoplayer.ultility.music;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import dallavan.com.videoplayer.model.item.MediaFolder;
import dallavan.com.videoplayer.model.item.MediaItem;
import dallavan.com.videoplayer.model.item.Playlist;
import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.util.PrefsHelper;

import com.shoaib.video.music.videoplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Every member is static, so results depend only on the arguments, the MediaStore contents,
 * PrefsHelper values and the shared static fields below.
 */
public class MusicLibrary {
    /**
     * Prefix for a selection passed to getSongs, with the album id appended as a number: "album_id
     * = " plus 12 gives "album_id = 12".
     */
    public static final String ALBUM_ID_SELECTION = "album_id = ";
    /**
     * Same pattern for artist ids, for example "artist_id = 5".
     */
    public static final String ARTIST_ID_SELECTION = "artist_id = ";
    /**
     * An audio-only filter built in the static block; getSongs does not add it on its own, so
     * callers must pass it themselves to get this filtering. It is public and not final, so any
     * code can replace it for later queries.
     */
    public static String audioSelection;
    /**
     * Maps an artist name to an album id; only getAlbums fills it and nothing here clears it, so
     * entries from earlier scans persist.
     */
    public static HashMap<String, Long> artistIds = new HashMap<>();
    /**
     * Ends with "and ", so it only forms a valid condition once another clause is appended.
     */
    private static String baseSelection;
    private static String storagePath;

    static {
        // Read once at class load, so the exclusions below keep this root even if storage changes
        // later.
        storagePath = Environment.getExternalStorageDirectory().getPath();
        // Excludes rows whose format column is 12289, files under the storage root's Android
        // folder, and any path that starts with the root plus "/.", such as dot-named top-level
        // folders.
        String selection = "format!=12289  and (_data not like '" + storagePath + "/Android/%' and _data not like '" + storagePath + "/.%') and ";
        baseSelection = selection;
        // A row passes if its MIME type starts with "audio/" or its path ends in ".mp3", so an mp3
        // with another MIME type is still included.
        audioSelection = selection + "( ( mime_type like 'audio/%')  or _data like '%.mp3' )";
    }

    /**
     * Returns an empty list for a null context. If the query throws, the exception is only printed
     * and the albums read so far are returned.
     */
    public static List<MediaItem> getAlbums(Context context){
        List<MediaItem> albums=new ArrayList<>();
        if (context==null){
            return albums;
        }
        String[] projection = {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS
        };
        try {
            // The query sorts by album title, but Collections.sort below reorders the list by
            // MediaItem's own comparison.
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Audio.Albums.ALBUM + " ASC");

            if (cursor != null && cursor.moveToFirst()) {
                do {

                    long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                    // Empty or null titles and artist names both become "Unknown".
                    if (TextUtils.isEmpty(title)) {
                        title = "Unknown";
                    }
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
                    if (TextUtils.isEmpty(name)) {
                        name = "Unknown";
                    }
                    int count = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS));
                    // MediaItem receives the album id, title, artist name, song count and 0L.
                    albums.add(new MediaItem(albumId, title, name, count, 0L));
                    // Keyed by artist name, so an artist with several albums keeps only the album
                    // read last in title order, and every "Unknown" artist shares one entry.
                    artistIds.put(name, albumId);
                } while (cursor.moveToNext());
                cursor.close();
            }
            Collections.sort( albums);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return albums;
    }

    /**
     * Scans every playlist and returns the id of the first one whose name matches ignoring case.
     * It returns 0 for no context, no cursor, no rows or no match, so callers can't tell a missing
     * playlist from a failed query.
     */
    private static long getPlaylistIdByName(Context context, String name) {
        if (context == null)
            return 0;
        final Cursor c = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME,
        }, null, null, null);
        if (c == null || !c.moveToFirst())
            return 0;

        do {
            String playlistName = c.getString(c.getColumnIndex(MediaStore.Audio.Playlists.NAME));
            if (playlistName.equalsIgnoreCase(name)) {
                return c.getLong(c.getColumnIndex(MediaStore.Audio.Playlists._ID));
            }
        } while (c.moveToNext());
        c.close();
        return 0;
    }

    /**
     * A null selection returns every row of the external audio table without the audioSelection
     * filter. Rows come in display-name order, and a failure is printed and returns the list built
     * so far.
     */
    public static List<VideoItem> getSongs(Context context, String selection) {
        List<VideoItem> songs = new ArrayList<>();
        if (context == null)
            return songs;

        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATE_ADDED,


        };
        try {
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, null, MediaStore.Audio.Media.DISPLAY_NAME + " ASC");
            HashMap<String, Integer> folders = new HashMap<>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    if (name != null && name.contains(".")) {
                        // The extension is cut at the last dot, so "a.b.mp3" becomes "a.b"; a name
                        // with no dot is kept whole.
                        name = name.substring(0, name.lastIndexOf("."));
                    }
                    String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    long artistId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));


                    // Rows whose path is empty or whose file no longer exists on disk are skipped
                    // entirely, even though MediaStore still lists them.
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        if (TextUtils.isEmpty(name)) {
                            name = "Song Unknown";
                        }
                        if (TextUtils.isEmpty(artist)) {
                            artist = "Unknown";
                        }

                        // DURATION is in milliseconds, so clips shorter than 100 ms are left out
                        // of the result; they still count in the folder tally below.
                        if (duration >= 100) {
                            songs.add(new VideoItem(id, name, album, artist, path, albumId, artistId, duration, dateAdded));
                        }
                        // Folder counts are gathered only for the unfiltered query, and the map is
                        // local to this call.
                        if (selection == null) {
                            // The folder is the path up to the last slash, so "/x/Music/a.mp3"
                            // counts toward "/x/Music".
                            String folder = path.substring(0, path.lastIndexOf("/"));
                            if (folders.containsKey(folder)) {
                                folders.put(folder, folders.get(folder) + 1);
                            } else folders.put(folder, 1);
                        }
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return songs;
    }

    /**
     * A null context or a missing stored list gives an empty list, but a stored list with no
     * entries gives null, so callers must handle both.
     */
    public static List<VideoItem> getHistorySongs(Context context) {
        if (context == null) {
            return new ArrayList<>();
        }
        List<String> historyIds = PrefsHelper.getStringList(context, "PREF_LIST_HISTORY");
        if (historyIds == null) {
            return new ArrayList<>();
        }
        String ids = "";
        for (String s : historyIds) {
            // ["7","5","3"] builds "7,5,3,". The trailing comma is cut below, giving "_id IN
            // (7,5,3)".
            ids += s + ",";
        }
        if ("".equals(ids)) {
            return null;
        }
        ids = ids.substring(0, ids.length() - 1);
        String selection = MediaStore.Audio.Media._ID + " IN (" + ids + ")";
        // getSongs drops ids whose file is gone or whose duration is under 100 ms, so the result
        // can be shorter than the stored list.
        List<VideoItem> allSongs = MusicLibrary.getSongs(context, selection);
        // Put the songs in the order of the stored history
        int slot = 0;
        for (int i = 0; i < historyIds.size(); i++) {
            // For each stored id, the matching song is swapped into the next free slot. Example:
            // stored ["7","5","3"], song 5 gone, and the query returns ids [3,7] by name; 7 moves to
            // slot 0 giving [7,3], 5 takes no slot, then 3 is found already in slot 1.
            for (int j = 0; j < allSongs.size(); j++) {
                if (("" + allSongs.get(j).getItemId()).equals(historyIds.get(i))) {
                    if (slot < allSongs.size()) {
                        Collections.swap(allSongs, j, slot++);
                    }
                }
            }

        }


        // Trims the list to its first maxSongHistory entries. The decrement after each remove
        // keeps i on the element that shifted into that index, and a setting of 0 or less empties
        // the list.
        int maxSongHistory = PrefsHelper.getInt(context, "SETTING_NUMBER_SONG_HISTORY");
        for (int i = 0; i < allSongs.size(); i++) {
            if (i >= maxSongHistory) {
                allSongs.remove(i);
                i--;
            }
        }

        return allSongs;
    }


    /**
     * Same null rules as getHistorySongs, but an empty stored queue gives an empty list, and the
     * result keeps the query's display-name order, not the stored order.
     */
    public static List<VideoItem> getPlayingSongs(Context context) {
        if (context == null) {
            return new ArrayList<>();
        }
        List<String> playingIds = PrefsHelper.getStringList(context, "PREF_LIST_SONG_PLAYING");
        if (playingIds == null) {
            return new ArrayList<>();
        }
        String ids = "";
        for (String s : playingIds) {
            ids += s + ",";
        }
        if ("".equals(ids)) {
            return new ArrayList<>();
        }
        ids = ids.substring(0, ids.length() - 1);
        String selection = MediaStore.Audio.Media._ID + " IN (" + ids + ")";
        return MusicLibrary.getSongs(context, selection);
    }

    /**
     * Runs one member-count query per playlist, so the cost grows with the number of playlists. A
     * null context, null cursor or no rows gives an empty list.
     */
    public static List<Playlist> getPlaylists(Context context) {
        List<Playlist> playlists = new ArrayList<>();
        if (context == null)
            return playlists;

        String[] cols = new String[]{
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME,
                MediaStore.Audio.Playlists.DATE_ADDED
        };
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cols, null, null, MediaStore.Audio.Playlists.NAME + " ASC");
        if (c == null || !c.moveToFirst())
            return playlists;

        int idCol = c.getColumnIndex(MediaStore.Audio.Playlists._ID);
        int nameCol = c.getColumnIndex(MediaStore.Audio.Playlists.NAME);
        int dateAddCol = c.getColumnIndex(MediaStore.Audio.Playlists.DATE_ADDED);

        do {
            long id = c.getLong(idCol);
            String name = c.getString(nameCol);
            if (TextUtils.isEmpty(name)) {
                name = "Unknown";
            }
            long dateAdd = c.getLong(dateAddCol);
            int count = 0;

            String[] countProjection = new String[]{"count(*)"};

            Cursor cursor;
            // From Android 10 (Q) on, the count is the row count of a full member query; before
            // that, a single "count(*)" row is read at column 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", id), null, null, null, null);
            } else {
                cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", id), countProjection, null, null, null);
            }

            if (cursor != null && cursor.moveToFirst()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    count = cursor.getCount();
                } else {
                    count = cursor.getInt(0);
                }
                // If the member cursor is null or empty, the count stays 0.
                cursor.close();
            }
            playlists.add(new Playlist(id, name, count, dateAdd));
        } while (c.moveToNext());
        c.close();
        // The query sorts by name, but the final order comes from Playlist's own comparison.
        Collections.sort(playlists);
        return playlists;
    }

    /**
     * Removes every member row but leaves the playlist itself in place; id 0 is ignored.
     */
    public static void clearPlaylist(Context context, long playListId) {
        if (context == null || playListId == 0)
            return;
        context.getContentResolver().delete(MediaStore.Audio.Playlists.Members.getContentUri("external", playListId), null, null);
    }

    /**
     * A null context, null cursor or no rows gives an empty list.
     */
    public static List<MediaFolder> getArtists(Context context) {
        List<MediaFolder> artists = new ArrayList<>();
        if (context == null) {
            return artists;
        }
        String[] cols = new String[]{
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_TRACKS, MediaStore.Audio.Artists.NUMBER_OF_ALBUMS
        };
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, cols, null, null, MediaStore.Audio.Artists.ARTIST + " ASC");

        if (c == null || !c.moveToFirst()) {
            return artists;
        }
        do {
            long id = c.getLong(c.getColumnIndex(MediaStore.Audio.Artists._ID));
            String name = c.getString(c.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
            if (TextUtils.isEmpty(name)) {
                name = "Unknown";
            }
            int numberOfAlbums = c.getInt(c.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));
            int numberOfTrack = c.getInt(c.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS));
            // MediaFolder receives the id, name, album count, track count and 0L.
            artists.add(new MediaFolder(id, name, numberOfAlbums, numberOfTrack, 0L));

        } while (c.moveToNext());
        c.close();
        Collections.sort(artists);
        return artists;
    }


    /**
     * Inserts a playlist row with the given name, with DATE_MODIFIED set in milliseconds from
     * System.currentTimeMillis(). Existing names are not checked, so two playlists can share a
     * name.
     */
    public static void createPlaylist(Context context, String name) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Audio.Playlists.NAME, name);
        contentValues.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis());
        context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, contentValues);
    }

    /**
     * A pid of 0 or less gives an empty list. Rows are sorted by title.
     */
    public static List<VideoItem> getPlaylistSongs(Context context, long pid) {
        if (context == null || pid <= 0)
            return new ArrayList<>();
        List<VideoItem> songs = new ArrayList<>();

        String[] projection = new String[]{
                MediaStore.Audio.Playlists.Members.AUDIO_ID,
                MediaStore.Audio.Playlists.Members.DISPLAY_NAME,
                MediaStore.Audio.Playlists.Members.ALBUM,
                MediaStore.Audio.Playlists.Members.ARTIST,
                MediaStore.Audio.Playlists.Members.DATA,
                MediaStore.Audio.Playlists.Members.ALBUM_ID,
                MediaStore.Audio.Playlists.Members.ARTIST_ID,
                MediaStore.Audio.Playlists.Members.DURATION,
                MediaStore.Audio.Playlists.Members.DATE_ADDED
        };

        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", pid), projection, null, null, MediaStore.Audio.Playlists.Members.TITLE + " ASC");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // The song id is the member's AUDIO_ID, the id in the audio table, so it matches
                // ids from getSongs rather than the member row's own id.
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DISPLAY_NAME));
                if (name != null && name.contains("."))
                    name = name.substring(0, name.lastIndexOf("."));
                String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM));
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA));
                long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM_ID));
                long artistId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST_ID));
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DURATION));
                long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DATE_ADDED));

                // As in getSongs, missing files are skipped, but this method applies no minimum
                // duration.
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    if (TextUtils.isEmpty(name))
                        name = "Song Unknown";
                    if (TextUtils.isEmpty(artist))
                        artist = "Unknown";
                    songs.add(new VideoItem(id, name, album, artist, path, albumId, artistId, duration, dateAdded));
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
        return songs;
    }

    /**
     * Finds the playlist by name ignoring case and creates it when it is absent. It then appends
     * the song unless the song is already a member, and reports every outcome with a Toast.
     */
    public static void addSongToPlaylist(Context context, String namePlaylist, long idSong) {

        // Id 0 is treated as a song that does not exist.
        if (idSong == 0) {
            Toast.makeText(context, R.string.song_not_exits, Toast.LENGTH_SHORT).show();
            return;
        }
        Uri playlistUri = null;
        long existingId = 0;
        ContentResolver resolver = context.getContentResolver();
        final Cursor c = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME,
        }, null, null, null);
        // No cursor or no rows means no existing playlist, so one is created below.
        if (c == null || !c.moveToFirst())
            existingId = 0;
        else {
            do {
                String playlistName = c.getString(c.getColumnIndex(MediaStore.Audio.Playlists.NAME));
                if (playlistName.equalsIgnoreCase(namePlaylist)) {
                    existingId = c.getLong(c.getColumnIndex(MediaStore.Audio.Playlists._ID));
                    break;
                }
            } while (c.moveToNext());
            c.close();
        }
        if (existingId == 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Audio.Playlists.NAME, namePlaylist);
            contentValues.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis());
            // The Uri returned by insert is ignored. The new id is found by looking the name up
            // again, and a 0 from that lookup still yields a Members URI for id 0.
            resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, contentValues);
            existingId = getPlaylistIdByName(context, namePlaylist);
            playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", existingId);
        } else {
            playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", existingId);
        }

        if (playlistUri != null) {
            // Any member row with this audio id stops the add, so a song is never added twice
            // through this method.
            Cursor memberCursor = resolver.query(playlistUri, null, "audio_id=?", new String[]{String.valueOf(idSong)}, null);

            if (memberCursor != null) {
                if (memberCursor.getCount() > 0) {
                    memberCursor.moveToFirst();
                    Toast.makeText(context, R.string.song_available, Toast.LENGTH_SHORT).show();
                    memberCursor.close();
                    return;
                }
            }

            int count = 0;
            String[] countProjection = new String[]{"count(*)"};

            Cursor countCursor;
            // Same Q split as in getPlaylists: the row count of a full query from Android 10 on, a
            // "count(*)" row before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                countCursor = resolver.query(playlistUri, null, null, null, null);
            } else {
                countCursor = resolver.query(playlistUri, countProjection, null, null, null);
            }

            if (countCursor != null) {
                countCursor.moveToFirst();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    count = countCursor.getCount();
                } else {
                    count = countCursor.getInt(0);
                }
                countCursor.close();

                ContentValues contentValues = new ContentValues();
                // Play order is one past the current member count, so the song goes after the
                // others. For example, song 42 added to a three-member playlist gets 4.
                contentValues.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, count + 1);
                contentValues.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, idSong);
                resolver.insert(playlistUri, contentValues);
                Toast.makeText(context, context.getString(R.string.add_to_playlist_sucess) + " " + namePlaylist + " " + context.getString(R.string.success), Toast.LENGTH_SHORT).show();

                return;
            }
        }
        // Reached when the count cursor is null, so nothing was inserted.
        Toast.makeText(context, R.string.add_to_playlist_fail, Toast.LENGTH_SHORT).show();
    }

    /**
     * Decodes the album art at full size from the MediaStore album-art URI. It returns null for a
     * null context, for absent art, or for any Exception or Error thrown while opening or
     * decoding, including OutOfMemoryError.
     */
    public static Bitmap loadAlbumArt(Context context, long albumId) {
        if (context == null) {
            return null;
        }
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            ParcelFileDescriptor fd;
            Uri artUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
            fd = context.getContentResolver().openFileDescriptor(artUri, "r");
            if (fd != null) {
                bitmap = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);
                fd.close();
            }

        } catch (Error | Exception e) {

        }
        return bitmap;
    }

    /**
     * Same null rules as getHistorySongs: an empty list for a null context or missing list, and
     * null for an empty stored list.
     */
    public static List<VideoItem> getFavoriteSongs(Context context) {
        if (context == null) {
            return new ArrayList<>();
        }
        List<String> favIds = PrefsHelper.getStringList(context, "PREF_LIST_FAVORITES");
        if (favIds == null) {
            return new ArrayList<>();
        }
        String ids = "";
        for (String s : favIds) {
            ids += s + ",";
        }
        if ("".equals(ids)) {
            return null;
        }
        ids = ids.substring(0, ids.length() - 1);
        String selection = MediaStore.Audio.Media._ID + " IN (" + ids + ")";
        List<VideoItem> allSongs = MusicLibrary.getSongs(context, selection);
        // Keep only the favorites that still exist
        List<String> currentFav = new ArrayList<>();
        for (VideoItem item : allSongs) {
            currentFav.add(item.getItemId() + "");
        }
        // Overwrites the stored favorites with the ids getSongs returned. Ids of deleted, missing
        // or sub-100 ms songs are dropped for good, and the stored order becomes the query's
        // display-name order.
        PrefsHelper.setStringList(context, "PREF_LIST_FAVORITES", currentFav);

        return allSongs;

    }
 /**
  * Builds the same album-art URI that loadAlbumArt opens, without touching the resolver.
  */
 public static Uri getAlbumArtUri(long albumId){
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),albumId);

    }
    /**
     * Returns the number of playlist rows deleted, which is 0 for a null context or an unknown id.
     */
    public static int deletePlaylist(Context context, long playListId) {
        if (context==null){
            return 0;
        }
        ContentResolver resolver=context.getContentResolver();
        return resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,MediaStore.Audio.Playlists._ID+"=?",new String[]{String.valueOf(playListId)});
    }
    /**
     * Returns the number of rows renamed, which is 0 for a null context or an unknown id. Names
     * are not checked for duplicates.
     */
    public static int renamePlaylist(Context context, long playListId, String name) {
        if (context==null){
            return 0;
        }
        ContentResolver resolver=context.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Audio.Playlists.NAME, name);
        return resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,cv,MediaStore.Audio.Playlists._ID+"=?",new String[]{String.valueOf(playListId)});
    }
}
