/*
 * Answers MediaStore URIs from a SQLite database. The static UriMatcher maps each path to a kind.
 * target turns a URI into a table or view plus its own where clause and arguments. query, insert,
 * update, delete and openFile join that clause to the caller's selection before passing it to
 * SQLite. load must run after onCreate, since it inserts and reads through the same insert and
 * query methods. Inserts and updates on files fill the derived columns, and the key tables hand
 * out album and artist ids.
 */
package mediastub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * STAND-IN for the device's media provider (authority "media", android.provider.MediaStore), which
 * Robolectric lacks. It is not part of the app and the app never registers it: the start command
 * and the tests register it (Robolectric.buildContentProvider(MediaProvider.class).create(info with
 * authority "media")) and then call {@link #load(File)} with a folder of media files.
 *
 * The rows live in an in-memory SQLite database: a files table (audio, video, image and other
 * rows, real MediaStore column names), playlists and their members, album art, and views for
 * albums and artists. The code's projections, selections, arguments and sort orders go to SQLite
 * as they are. URIs (any volume name, e.g. "external"):
 *   audio/media[/id], video/media[/id], images/media[/id], file[/id] (MediaStore.Files),
 *   audio/albums[/id], audio/artists[/id] (read only), audio/playlists[/id],
 *   audio/playlists/id/members[/id], audio/albumart[/albumId] (openFile "r" reads the art,
 *   "w" writes it into the app's files dir), images/thumbnails[/id] (always empty: no thumbnails are made). Deleting a media row deletes its file, as on a device.
 *
 * The list file: FOLDER/media.txt, UTF-8, one line per media file, fields split by "|":
 *   relative path | title | artist | album | duration ms | size bytes | resolution | album art
 * e.g. "Movies/Trip/beach.mp4 | Beach | | | 5000 | | 1280x720" or
 *      "Music/song one.mp3 | Song One | Ann | First | 180000 | | | Music/first.jpg".
 * Empty or missing trailing fields take defaults: title = file name without extension, artist =
 * "<unknown>" and album = the parent folder's name (audio only), duration 0 (audio under 100 ms is
 * not listed by the app), size = the file's length, resolution none, no art. "resolution" is
 * WIDTHxHEIGHT for videos; "album art" is the relative path of an image that becomes the album's
 * art. The kind (audio, video, image) follows the file extension. Lines that are empty or start
 * with "#" are skipped. date_added and date_modified are the file's last-modified time.
 */
public class MediaProvider extends ContentProvider {
    public static final String LIST_FILE = "media.txt";

    private static final int AUDIO = 1, VIDEO = 2, IMAGES = 3, FILES = 4, ALBUMS = 5, ARTISTS = 6,
            PLAYLISTS = 7, MEMBERS = 8, ART = 9, THUMBNAILS = 10, ITEM = 100;
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String[] paths = {"audio/media", "video/media", "images/media", "file", "audio/albums",
                "audio/artists", "audio/playlists", "audio/playlists/#/members", "audio/albumart", "images/thumbnails"};
        for (int i = 0; i < paths.length; i++) {
            matcher.addURI(MediaStore.AUTHORITY, "*/" + paths[i], i + 1);
            matcher.addURI(MediaStore.AUTHORITY, "*/" + paths[i] + "/#", ITEM + i + 1);
        }
    }

    private static final String AUDIO_COLUMNS = "_data, _display_name, title, mime_type, _size, date_added,"
            + " date_modified, duration, artist, album, artist_id, album_id, is_music, is_ringtone, track";
    private static final String[] SCHEMA = {
            "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                    + " title TEXT, mime_type TEXT, media_type INTEGER DEFAULT 0, format INTEGER DEFAULT 0,"
                    + " _size INTEGER, date_added INTEGER, date_modified INTEGER, duration INTEGER,"
                    + " artist TEXT, album TEXT, artist_id INTEGER, album_id INTEGER, resolution TEXT,"
                    + " width INTEGER, height INTEGER, bucket_id INTEGER, bucket_display_name TEXT,"
                    + " relative_path TEXT, is_music INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0,"
                    + " track INTEGER)",
            "CREATE TABLE album_keys (album_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE)",
            "CREATE TABLE artist_keys (artist_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT UNIQUE)",
            "CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)",
            "CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, image_id INTEGER, kind INTEGER)",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                    + " date_added INTEGER, date_modified INTEGER)",
            "CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)",
            "CREATE VIEW albums AS SELECT f.album_id AS _id, f.album_id AS album_id, f.album AS album,"
                    + " f.artist AS artist, count(*) AS numsongs, a._data AS album_art FROM files f"
                    + " LEFT JOIN album_art a ON a.album_id = f.album_id WHERE f.media_type = 2 GROUP BY f.album_id",
            "CREATE VIEW artists AS SELECT artist_id AS _id, artist, count(DISTINCT album_id) AS number_of_albums,"
                    + " count(*) AS number_of_tracks FROM files WHERE media_type = 2 GROUP BY artist_id",
            "CREATE VIEW members AS SELECT m._id AS _id, m.audio_id AS audio_id, m.playlist_id AS playlist_id,"
                    + " m.play_order AS play_order, " + AUDIO_COLUMNS
                    + " FROM audio_playlists_map m JOIN files f ON f._id = m.audio_id",
            "CREATE TRIGGER files_gone AFTER DELETE ON files BEGIN"
                    + " DELETE FROM audio_playlists_map WHERE audio_id = old._id; END",
            "CREATE TRIGGER playlist_gone AFTER DELETE ON playlists BEGIN"
                    + " DELETE FROM audio_playlists_map WHERE playlist_id = old._id; END",
    };
    private static final String[] MIME_TYPES = {"mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac",
            "wav", "audio/x-wav", "ogg", "audio/ogg", "flac", "audio/flac", "amr", "audio/amr", "opus", "audio/ogg",
            "mp4", "video/mp4", "m4v", "video/x-m4v", "mkv", "video/x-matroska", "webm", "video/webm",
            "3gp", "video/3gpp", "avi", "video/avi", "mov", "video/quicktime", "flv", "video/x-flv",
            "wmv", "video/x-ms-wmv", "ts", "video/mp2ts", "jpg", "image/jpeg", "jpeg", "image/jpeg",
            "png", "image/png", "gif", "image/gif", "webp", "image/webp"};

    private SQLiteOpenHelper helper;
    private File root;

    @Override
    public boolean onCreate() {
        // A null name makes SQLiteOpenHelper keep the database in memory, so the rows last only as
        // long as this provider object. The device's media provider keeps its database on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Adds a row for each line of folder/media.txt (format above); paths are made absolute. */
    public void load(File folder) throws IOException {
        root = folder.getAbsoluteFile();
        try (BufferedReader reader = new BufferedReader(new FileReader(new File(root, LIST_FILE)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                    continue;
                }
                String[] f = Arrays.copyOf(line.split("\\|", -1), 8);
                for (int i = 0; i < f.length; i++) {
                    f[i] = f[i] == null ? "" : f[i].trim();
                }
                File file = new File(root, f[0]);
                ContentValues values = new ContentValues();
                values.put("_data", file.getPath());
                put(values, "title", f[1]);
                put(values, "artist", f[2]);
                put(values, "album", f[3]);
                values.put("duration", f[4].isEmpty() ? 0 : Long.parseLong(f[4]));
                values.put("_size", f[5].isEmpty() ? file.length() : Long.parseLong(f[5]));
                if (!f[6].isEmpty()) {
                    String[] size = f[6].toLowerCase(Locale.ROOT).split("x");
                    values.put("resolution", f[6]);
                    values.put("width", Integer.parseInt(size[0].trim()));
                    values.put("height", Integer.parseInt(size[1].trim()));
                }
                Uri uri = insert(MediaStore.Files.getContentUri("external"), values);
                if (!f[7].isEmpty()) {
                    ContentValues art = new ContentValues();
                    try (Cursor cursor = query(uri, new String[]{"album_id"}, null, null, null)) {
                        cursor.moveToFirst();
                        art.put("album_id", cursor.getLong(0));
                    }
                    art.put("_data", new File(root, f[7]).getPath());
                    insert(Uri.parse("content://media/external/audio/albumart"), art);
                }
            }
        }
    }

    private static void put(ContentValues values, String key, String value) {
        if (!value.isEmpty()) {
            values.put(key, value);
        }
    }

    /** The table or view a URI stands for, with the URI's own condition and its values. */
    private static final class Target {
        String table;
        String where = "";
        final List<String> args = new ArrayList<>();
        int mediaType = -1;

        Target and(String column, Object value) {
            where += (where.isEmpty() ? "" : " AND ") + column + "=?";
            args.add(String.valueOf(value));
            return this;
        }

        String selection(String selection) {
            if (TextUtils.isEmpty(selection)) {
                return where.isEmpty() ? null : where;
            }
            return where.isEmpty() ? selection : where + " AND (" + selection + ")";
        }

        String[] args(String[] selectionArgs) {
            List<String> all = new ArrayList<>(args);
            if (selectionArgs != null) {
                all.addAll(Arrays.asList(selectionArgs));
            }
            return all.toArray(new String[0]);
        }
    }

    private Target target(Uri uri, boolean write) {
        int match = matcher.match(uri);
        Target target = new Target();
        int kind = match > ITEM ? match - ITEM : match;
        switch (kind) {
            case AUDIO:
            case VIDEO:
            case IMAGES:
                target.mediaType = kind == AUDIO ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
                        : kind == VIDEO ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                        : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                target.and("media_type", target.mediaType);
                // fall through: audio, video and images are rows of the files table
            case FILES:
                target.table = "files";
                break;
            case ALBUMS:
            case ARTISTS:
                if (write) {
                    throw new UnsupportedOperationException("read only: " + uri);
                }
                target.table = kind == ALBUMS ? "albums" : "artists";
                break;
            case PLAYLISTS:
                target.table = "playlists";
                break;
            case THUMBNAILS:
                target.table = "thumbnails";
                break;
            case MEMBERS:
                target.table = write ? "audio_playlists_map" : "members";
                target.and("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
                break;
            case ART:
                target.table = "album_art";
                if (match > ITEM) {
                    return target.and("album_id", ContentUris.parseId(uri));
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match > ITEM ? target.and("_id", ContentUris.parseId(uri)) : target;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target target = target(uri, false);
        if (sortOrder == null && target.table.equals("members")) {
            sortOrder = MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER;
        }
        Cursor cursor = helper.getReadableDatabase().query(target.table, projection,
                target.selection(selection), target.args(selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        Target target = target(uri, true);
        ContentValues values = new ContentValues(initial);
        long now = System.currentTimeMillis() / 1000;
        switch (target.table) {
            case "files":
                String path = values.getAsString("_data");
                if (target.mediaType >= 0 && !values.containsKey("media_type")) {
                    values.put("media_type", target.mediaType);
                }
                if (path != null) {
                    File file = new File(path);
                    String name = file.getName();
                    String mime = mimeType(name);
                    putIfAbsent(values, "mime_type", mime);
                    putIfAbsent(values, "media_type", mime == null ? 0 : mime.startsWith("audio/") ? 2
                            : mime.startsWith("video/") ? 3 : mime.startsWith("image/") ? 1 : 0);
                    putIfAbsent(values, "title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
                    putIfAbsent(values, "_size", file.length());
                    long modified = file.exists() ? file.lastModified() / 1000 : now;
                    putIfAbsent(values, "date_added", modified);
                    putIfAbsent(values, "date_modified", modified);
                    if (Integer.valueOf(2).equals(values.getAsInteger("media_type"))) {
                        putIfAbsent(values, "album", file.getParentFile() == null ? MediaStore.UNKNOWN_STRING
                                : file.getParentFile().getName());
                        putIfAbsent(values, "artist", MediaStore.UNKNOWN_STRING);
                        putIfAbsent(values, "is_music", 1);
                    }
                }
                derive(values);
                break;
            case "playlists":
                putIfAbsent(values, "date_added", now);
                putIfAbsent(values, "date_modified", now);
                break;
            case "audio_playlists_map":
                values.put("playlist_id", target.args.get(0));
                break;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        long id = db.insertWithOnConflict(target.table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        if (matcher.match(uri) > ITEM) {
            return uri;
        }
        return ContentUris.withAppendedId(uri, target.table.equals("album_art") ? values.getAsLong("album_id") : id);
    }

    /** Fills the columns that follow from the path, album and artist (on insert and on update). */
    private void derive(ContentValues values) {
        String path = values.getAsString("_data");
        if (path != null) {
            File file = new File(path);
            File parent = file.getAbsoluteFile().getParentFile();
            putIfAbsent(values, "_display_name", file.getName());
            if (parent != null) {
                values.put("bucket_display_name", parent.getName());
                values.put("bucket_id", parent.getPath().toLowerCase(Locale.ROOT).hashCode());
                String base = root == null ? null : root.getPath() + File.separator;
                String dir = parent.getPath() + File.separator;
                values.put("relative_path", base != null && dir.startsWith(base) ? dir.substring(base.length()) : null);
            }
        }
        if (values.containsKey("album")) {
            values.put("album_id", key("album_keys", "album", values.getAsString("album")));
        }
        if (values.containsKey("artist")) {
            values.put("artist_id", key("artist_keys", "artist", values.getAsString("artist")));
        }
    }

    private long key(String table, String column, String name) {
        ContentValues values = new ContentValues();
        values.put(column, name);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        try (Cursor cursor = db.query(table, null, column + " IS ?", new String[]{name}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    private static void putIfAbsent(ContentValues values, String key, Object value) {
        if (!values.containsKey(key) && value != null) {
            if (value instanceof String) {
                values.put(key, (String) value);
            } else {
                values.put(key, ((Number) value).longValue());
            }
        }
    }

    private static String mimeType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        for (int i = 0; i < MIME_TYPES.length; i += 2) {
            if (MIME_TYPES[i].equals(extension)) {
                return MIME_TYPES[i + 1];
            }
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues initial, String selection, String[] selectionArgs) {
        Target target = target(uri, true);
        ContentValues values = new ContentValues(initial);
        if (target.table.equals("files")) {
            derive(values);
        }
        int count = helper.getWritableDatabase().update(target.table, values,
                target.selection(selection), target.args(selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = target(uri, true);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (target.table.equals("files")) {
            try (Cursor cursor = db.query("files", new String[]{"_data"}, target.selection(selection),
                    target.args(selectionArgs), null, null, null)) {
                while (cursor.moveToNext()) {
                    if (cursor.getString(0) != null) {
                        new File(cursor.getString(0)).delete();
                    }
                }
            }
        }
        int count = db.delete(target.table, target.selection(selection), target.args(selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /** Opens the file of a media row, or an album's art ("w" makes the art file when there is none). */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Target target = target(uri, mode.contains("w"));
        String path = null;
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        }
        if (path == null && target.table.equals("album_art") && mode.contains("w") && matcher.match(uri) > ITEM) {
            File dir = new File(getContext().getFilesDir(), "albumart");
            dir.mkdirs();
            path = new File(dir, ContentUris.parseId(uri) + ".jpg").getPath();
            ContentValues values = new ContentValues();
            values.put("album_id", ContentUris.parseId(uri));
            values.put("_data", path);
            insert(uri, values);
        }
        if (path == null) {
            throw new FileNotFoundException("No file for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
