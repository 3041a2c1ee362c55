/*
 * Resolves Android content and file URIs to filesystem paths and offers small path helpers.
 * resolveFilePath first asks getRealPathFromUri, which picks a strategy by URI authority and
 * scheme and looks up the MediaStore "_data" column through getDataColumn. When no path comes
 * back, resolveFilePath copies the content into the app cache and returns that copy's path.
 * Failures caught inside getDataColumn and resolveFilePath end in null.
 */
package dallavan.com.videoplayer.util;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    /**
     * Returns the text after the last dot only when that dot lies after the last / or \. So
     * "clip.mp4" gives "mp4", "/a.b/clip" gives null, and "clip." gives an empty string.
     */
    public static String getFileExtension(String url) {
        String extension = null;
        int i = url.lastIndexOf('.');
        if (i > Math.max(url.lastIndexOf('/'), url.lastIndexOf('\\'))) {
            extension = url.substring(i + 1);
        }
        return extension;
    }

    /**
     * File.getParent returns null for a bare name such as "clip.mp4".
     */
    public static String getParentPath(String path) {
        return new File(path).getParent();
    }


    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Returns the real path when one exists, otherwise the path of a cached copy, or null if
     * opening or copying fails.
     */
    public static String resolveFilePath(Context context, Uri uri) {
        String realPath = getRealPathFromUri(context, uri);
        if (realPath != null) {
            return realPath;
        }
        // No direct path available: copy the content into the cache directory
        FileInputStream inputStream = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = context.getContentResolver().
                    openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            inputStream = new FileInputStream(fileDescriptor);
            // Every call writes to the same cache file name, so a later call overwrites the copy
            // returned earlier.
            File file = new File(context.getCacheDir(), "video.mp4");
            copyStream(inputStream, file.getAbsolutePath());
            parcelFileDescriptor.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Closing the descriptor also closes the stream read from it.
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Copies in 5 KB chunks until read returns -1. The output is closed in finally, the input is
     * left to the caller, and the result is true unless an IOException is thrown.
     */
    private static boolean copyStream(FileInputStream inputStream, String targetPath) throws IOException {
        FileOutputStream writeStream = new FileOutputStream(targetPath);
        try {
            byte[] buffer = new byte[5 * 1024];
            int numByteReaded = 0;
            while ((numByteReaded = inputStream.read(buffer)) != -1)
                writeStream.write(buffer, 0, numByteReaded);
            writeStream.flush();
        } finally {
            writeStream.close();
        }
        return true;
    }

    /**
     * Handles document URIs on API 19 and above by provider authority, then plain file and content
     * URIs by scheme. Any other URI, or a document whose branch finds nothing, returns null.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Log.d("getPath", "getPath URI = " + contentUri);
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        // DocumentProvider
        if (isKitKat && DocumentsContract.isDocumentUri(context, contentUri)) {

            if (isExternalStorageDocument(contentUri)) {
                // External storage ids look like "primary:Movies/a.mp4", which becomes the
                // external storage root plus "/Movies/a.mp4". Volumes other than primary fall
                // through to null.
                final String docId = DocumentsContract.getDocumentId(contentUri);
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } // DownloadsProvider
            else if (isDownloadsDocument(contentUri)) {

                // Only a numeric id names a public downloads row. Others, such as "msf:12", end
                // at the final null, and resolveFilePath then copies the content.
                final String id = DocumentsContract.getDocumentId(contentUri);
                try {
                    final Uri downloadsUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                    return getDataColumn(context, downloadsUri, null, null);
                } catch (NumberFormatException e) {
                }
            } // MediaProvider
            else if (isMediaDocument(contentUri)) {
                // Media ids look like "video:42". The prefix picks the MediaStore table, with
                // video as the default, and the number becomes the _id query argument.
                final String docId = DocumentsContract.getDocumentId(contentUri);
                final String[] split = docId.split(":");
                final String type = split[0];

                Uri tableUri = null;
                if ("image".equals(type)) {
                    tableUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    tableUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    tableUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    tableUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }

                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{split[1]};
                return getDataColumn(context, tableUri, selection, selectionArgs);
            }
        } // MediaStore (and general)
        else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
            // A file URI already carries the path.
            return contentUri.getPath();
        } else if ("content".equalsIgnoreCase(contentUri.getScheme())) {
            // Other content URIs are queried for _data directly; a provider without that column
            // leads to null through getDataColumn's catch.
            return getDataColumn(context, contentUri, null, null);
        }
        return null;
    }


    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Reads the _data column of the first matching row. A null cursor, no rows, a missing column
     * or any query exception gives null, and the cursor is closed whenever one was returned.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                       String[] selectionArgs) {

        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
}
