/*
 * Stores and removes album cover images held by the media provider. saveAlbumArt first writes a
 * JPEG through the album's own art URI; if that fails, it writes the file itself under the
 * provider's albumthumbs folder and inserts a row pointing at it. ensureFileExists backs both
 * write paths, and deletion removes the file behind an album's art URI and then its provider row.
 */
package dallavan.com.videoplayer.ultility.music;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import dallavan.com.videoplayer.model.item.MediaItem;
import dallavan.com.videoplayer.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class AlbumArtWriter {
    private static final String tag = AlbumArtWriter.class.getName();
    private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
    /**
     * Shared decode options for 16-bit RGB_565 pixels without dithering, set once in the static
     * block.
     */
    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    static {
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inDither = false;
    }

    public static boolean saveAlbumArt(final Context context, final Bitmap bitmap, final long albumId) {
        if (bitmap == null) {
            return false;
        }

        final ContentResolver contentResolver = context.getContentResolver();
        try {
            // This per-album URI shadows the static albumart URI, which the fallback insert below
            // still uses because this local is scoped to the try block.
            final Uri albumArtUri = MusicLibrary.getAlbumArtUri(albumId);
            final String path = FileUtils.resolveFilePath(context, albumArtUri);
            if (!TextUtils.isEmpty(path)) {
                ensureFileExists(path);
            }

            final OutputStream outputStream = contentResolver.openOutputStream(albumArtUri);
            // JPEG at quality 75; a false return from compress or an IOException drops through to
            // the file fallback.
            final boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
            outputStream.close();
            if (written) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The fallback file is named by the current time in milliseconds, so each attempt gets a
        // new name.
        final String path = Environment.getExternalStorageDirectory() +
                "/Android/data/com.android.providers.media/albumthumbs/" + String.valueOf(System.currentTimeMillis());
        if (ensureFileExists(path)) {
            try {
                final OutputStream outputStream = new FileOutputStream(path);
                // A bitmap whose getConfig returns null is first copied as RGB_565 before
                // compressing.
                final Bitmap bitmapToSave = (bitmap.getConfig() == null ? bitmap.copy(Bitmap.Config.RGB_565, false) : bitmap);
                final boolean success = bitmapToSave.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
                outputStream.close();
                if (success) {
                    final ContentValues values = new ContentValues();
                    values.put("album_id", albumId);
                    values.put("_data", path);

                    // The row links album_id to the written file through the _data column; a
                    // failed compress instead deletes the file and the method returns false.
                    contentResolver.insert(albumArtUri, values);
                    return true;
                } else {
                    new File(path).delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns true if the file already exists or was created after making any missing parent
     * folders; an IOException gives false.
     */
    private static boolean ensureFileExists(final String path) {
        final File file = new File(path);
        if (file.exists()) {
            return true;
        }

        file.getParentFile().mkdirs();
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void deleteAlbumArt(final Context context, final MediaItem album) {
        // The album's getDuration value serves as the album id for the art URI.
        String artPath = FileUtils.resolveFilePath(context, MusicLibrary.getAlbumArtUri(album.getDuration()));
        final File artFile = new File(artPath);
        if (artFile.exists()) {
            artFile.delete();
        }
        context.getContentResolver().delete(MusicLibrary.getAlbumArtUri(album.getDuration()), null, null);
    }

    public static void deleteAlbumArts(final Context context, final List<MediaItem> albums) {
        for (final MediaItem album : albums) {
            AlbumArtWriter.deleteAlbumArt(context, album);
        }
    }
}
