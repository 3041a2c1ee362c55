/*
 * Deletes, moves and renames files on device storage and removable volumes, then keeps the
 * MediaStore index and media scanner in step with each change. Plain java.io calls are tried
 * first; inside a secondary storage root on API 21+, the code falls back to a DocumentFile tree
 * reached through the URI stored under "PREFERENCE_URI". That URI is stored by resolveTreeUri
 * after the folder picker launched by requestTreeAccess returns, so tree-based fallbacks can only
 * reach a document once that round trip has happened. getAccessStatus, showGrantAccessDialog and
 * requestTreeAccess form that permission flow, while getStorageRoot and getExternalStorageRoots
 * decide which paths count as inside a volume.
 */
package dallavan.com.videoplayer.util;

import androidx.documentfile.provider.DocumentFile;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.shoaib.video.music.videoplayer.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public final class StorageUtils {
    /**
     * Result codes of getAccessStatus; STATUS_NEEDS_ACCESS is returned only after the grant dialog
     * has been shown.
     */
    public static final int STATUS_DENIED = 0;
    public static final int STATUS_NEEDS_ACCESS = 2;
    public static final int STATUS_WRITABLE = 1;
    private static final int RETRY_LIMIT = 10;

    private StorageUtils() {
    }

    /**
     * Plain concatenation with no normalisation, so a directory ending in a separator yields a
     * doubled one, e.g. "/a/" and "v.mp4" give "/a//v.mp4".
     */
    public static String joinPath(String directory, String fileName) {
        return directory + File.separator + fileName;
    }

    /**
     * For example ("/x", "v.mp4") gives "/x/v.mp4.temp".
     */
    public static String getTempPath(String directory, String fileName) {
        return joinPath(directory, fileName) + ".temp";
    }

    /**
     * Only an existing directory can pass; a regular file always yields false here, even if
     * File.canWrite would be true for it.
     */
    public static boolean hasWriteAccess(File file, Context context) {
        if (file == null) {
            return false;
        }
        boolean writable = true;
        if (!file.exists() || !file.isDirectory()) {
            return false;
        }
        if (file.canWrite()) {
            return true;
        }
        // Called with isDirectory true for a directory that exists but is not directly writable.
        DocumentFile documentFile = getDocumentFile(context, file, true);
        if (documentFile == null) {
            return false;
        }
        if (!documentFile.canWrite()) {
            writable = false;
        }
        return writable;
    }

    /**
     * Children are deleted first and their results are ignored; the outcome depends only on
     * whether this file is gone after the fallbacks run.
     */
    private static boolean deleteRecursively(@NonNull File file, Context context) {
        DocumentFile documentFile;
        if (!file.exists()) {
            return true;
        }
        // listFiles returns null for a plain file, so the guard lets the same method handle files
        // and directories.
        File[] children = file.listFiles();
        if (children != null && children.length > 0) {
            for (File child : children) {
                deleteRecursively(child, context);
            }
        }
        if (file.delete()) {
            return true;
        }
        // Uses the granted tree as a second attempt when java.io cannot delete, which happens on
        // removable volumes from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            documentFile = getDocumentFile(context, file, true);
            if (documentFile != null && documentFile.delete()) {
                return true;
            }
        }
        // On API 19 only, a row for the path is inserted into the images table and then rows
        // matching the path are deleted through the media provider.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", file.getAbsolutePath());
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            contentResolver.delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{file.getAbsolutePath()});
        }
        return !file.exists();
    }

    /**
     * No copy is ever made, so moving to another directory or volume succeeds only if
     * File.renameTo does; the result is false when both attempts fail.
     */
    public static boolean moveFile(Context context, File source, @NonNull File target) {
        boolean moved;
        if (source.renameTo(target)) {
            return true;
        }
        moved = false;
        // The fallback is tried only when the target does not exist yet, on API 21+, and the
        // source is inside a storage root; the tree can only rename it within its own folder.
        if (!target.exists() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && source.getParent().equals(target.getParent()) && isInStorageVolume(source, context)) {
            DocumentFile documentFile = getDocumentFile(context, source, true);
            moved = documentFile != null && documentFile.renameTo(target.getName());
        }
        return moved;
    }

    /**
     * deleteRecursively runs first, so directory contents are removed before any branch below, and
     * a second File.delete is then tried on the file itself.
     */
    public static boolean deleteFile(Context context, @NonNull File file) {
        boolean deleted;
        boolean deletedRecursively = deleteRecursively(file, context);
        if (file.delete() || deletedRecursively) {
            deleted = true;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !isInStorageVolume(file, context)) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
                deleted = !file.exists();
            } else {
                ContentResolver contentResolver = context.getContentResolver();
                try {
                    // findMediaUri inserts a row when none matches the path, so mediaUri is null
                    // only if that insert returns null.
                    Uri mediaUri = findMediaUri(file.getAbsolutePath(), context);
                    if (mediaUri == null) {
                        deleted = false;
                    } else {
                        contentResolver.delete(mediaUri, null, null);
                        deleted = !file.exists();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(ContentValues.TAG, "Error when deleting file " + file.getAbsolutePath());
                    deleted = false;
                }
            }
        } else {
            // Inside a storage root on API 21+, the lookup is made with isDirectory false.
            DocumentFile documentFile = getDocumentFile(context, file, false);
            deleted = documentFile != null && documentFile.delete();
        }
        // After a successful delete the file's MediaStore row is removed and the path is scanned,
        // so media lists stop showing it.
        if (deleted) {
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{file.getAbsolutePath()});
            notifyMediaScanner(context, file.getAbsolutePath());
        }
        return deleted;
    }

    /**
     * An existing target is deleted first, so this overwrites; each failure step raises an
     * IOException with its own message.
     */
    public static void renameFile(String sourcePath, String targetPath) throws IOException {
        File source = new File(sourcePath);
        boolean renamed = false;
        try {
            File target = new File(targetPath);
            if (target.exists() && !target.delete()) {
                throw new IOException("Deletion Failed");
            }
            if (!source.renameTo(target)) {
                throw new IOException("Rename Failed");
            }
            renamed = true;
        } finally {
            // The source is removed only once the rename succeeded; a failed rename keeps it
            if (renamed && source.exists()) {
                source.delete();
            }
        }
    }

    /**
     * Deletes the MediaStore row for the path; if the file is still on disk, it inserts an images
     * row for the path and deletes again. The result is whether the file is gone.
     */
    private static boolean removeFromMediaStore(Context context, File file) {
        String[] selectionArgs = {file.getAbsolutePath()};
        ContentResolver contentResolver = context.getContentResolver();
        Uri contentUri = MediaStore.Files.getContentUri("external");
        contentResolver.delete(contentUri, "_data=?", selectionArgs);
        if (file.exists()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", file.getAbsolutePath());
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            contentResolver.delete(contentUri, "_data=?", selectionArgs);
        }
        return !file.exists();
    }

    /**
     * The fragment is preferred so that the picker result reaches that fragment; when fragment is
     * null, appCompatActivity must not be null. Returns false below API 21 or when no activity can
     * handle the picker intent.
     */
    public static boolean requestTreeAccess(Fragment fragment, AppCompatActivity appCompatActivity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    appCompatActivity.startActivityForResult(intent, requestCode);
                }
                return true;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public static void showAccessNeededDialog(String path, Context context) {
        String storageRoot = getStorageRoot(new File(path), context);
        // The message shows the storage root that contains path, not path itself as
        // showGrantAccessDialog does.
        showMessageDialog(context, context.getResources().getString(R.string.needsaccess), context.getResources().getString(R.string.needsaccesssummary) + "\n" + storageRoot + "\n" + context.getResources().getString(R.string.needsaccesssummary1));
    }

    /**
     * Shows a single button that only dismisses the dialog.
     */
    public static void showMessageDialog(Context context, String title, String message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.agree), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isInStorageVolume(File file, Context context) {
        return getStorageRoot(file, context) != null;
    }

    /**
     * Same two-step rename as moveFile, but only the target's name is used, and a successful
     * rename also updates the MediaStore row.
     */
    public static boolean renameWithMediaUpdate(Context context, @NonNull File source, @NonNull File target) {
        boolean renamed;
        if (!renameInSameDirectory(context, source, target.getName())) {
            renamed = false;
            if (!target.exists() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && source.getParent().equals(target.getParent()) && isInStorageVolume(source, context)) {
                DocumentFile documentFile = getDocumentFile(context, source, true);
                if (documentFile != null && documentFile.renameTo(target.getName())) {
                    renamed = true;
                }
            }
        } else {
            renamed = true;
        }

        // The row is found by the old path, and its display name, title and _data are set from the
        // new file; update failures are only logged, so the method still returns true.
        if (renamed) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_display_name", target.getName());
            contentValues.put("title", target.getName());
            contentValues.put("_data", target.getAbsolutePath());
            Uri contentUri = MediaStore.Files.getContentUri("external");
            try {
                context.getContentResolver().update(contentUri, contentValues, "_data=?", new String[]{source.getAbsolutePath()});
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both the old and the new path are passed to the scanner.
            notifyMediaScanner(context, source.getAbsolutePath(), target.getAbsolutePath());
        }
        return renamed;
    }

    /**
     * appCompatActivity serves as the Context for the volume checks, so it must be non-null even
     * when a fragment is given.
     */
    public static int getAccessStatus(Fragment fragment, AppCompatActivity appCompatActivity, File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                // On API 19, a path inside a storage root is reported writable without checking
                // the file.
                return isInStorageVolume(file, appCompatActivity) ? STATUS_WRITABLE : file.canWrite() ? STATUS_WRITABLE : STATUS_DENIED;
            }
            return file.canWrite() ? STATUS_WRITABLE : STATUS_DENIED;
        } else if (!isInStorageVolume(file, appCompatActivity)) {
            return file.canWrite() ? STATUS_WRITABLE : STATUS_DENIED;
        } else {
            // On API 21+, inside a root, only an existing directory can be reported writable; a
            // regular file gives STATUS_DENIED.
            if (!file.exists() || !file.isDirectory()) {
                return STATUS_DENIED;
            }
            // Without write access this shows the grant dialog as a side effect and reports
            // STATUS_NEEDS_ACCESS.
            if (!hasWriteAccess(file, appCompatActivity)) {
                showGrantAccessDialog(fragment, appCompatActivity, file.getPath());
                return STATUS_NEEDS_ACCESS;
            }
            return STATUS_WRITABLE;
        }
    }

    /**
     * Handles the folder-picker result: the trimmed tree URI is stored and returned only when path
     * lies in a storage root; otherwise the picker's URI is returned unchanged and nothing is
     * stored.
     */
    public static Uri resolveTreeUri(Intent data, Context context, String path) {
        Uri treeUri = data.getData();
        if (treeUri == null) {
            return null;
        }

        // Cut the tree URI right after its first percent-encoded character
        String uri = treeUri.toString();
        int percentIndex = uri.indexOf("%");
        if (percentIndex > -1) {
            uri = uri.substring(0, percentIndex + 3);
        }
        if (!isInStorageVolume(new File(path), context)) {
            return treeUri;
        }
        // getDocumentFile reads this same key back as the base of every tree lookup.
        PrefsHelper.setString(context, "PREFERENCE_URI", uri);
        return Uri.parse(uri);
    }

    /**
     * Uses the framework AlertDialog with a custom layout, and returns without showing anything if
     * no inflater is available.
     */
    public static void showGrantAccessDialog(Fragment fragment, AppCompatActivity appCompatActivity, String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appCompatActivity);
        builder.setTitle(R.string.needsaccess);
        LayoutInflater layoutInflater = (LayoutInflater) appCompatActivity.getSystemService("layout_inflater");

        if (layoutInflater == null) return;
        View dialogView = layoutInflater.inflate(R.layout.lexadrawer, null);
        builder.setView(dialogView);
        ((TextView) dialogView.findViewById(R.id.description)).setText(appCompatActivity.getResources().getString(R.string.needsaccesssummary) + "\n" + path + "\n" + appCompatActivity.getResources().getString(R.string.needsaccesssummary1));
        ((ImageView) dialogView.findViewById(R.id.icon)).setImageResource(R.drawable.sd_operate_step);
        builder.setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The request code must match the code checked when the picker result arrives.
                StorageUtils.requestTreeAccess(fragment, appCompatActivity, AppKeys.REQUEST_CODE_TREE_ACCESS);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancelling only shows a toast; no status is reported back to the caller.
                Toast.makeText(appCompatActivity, R.string.skip, Toast.LENGTH_SHORT).show();
            }
        });
        builder.create().show();
    }


    /**
     * Rows are sorted by date_added descending, so when several rows share the path, the newest
     * row's id is used.
     */
    public static Uri findMediaUri(String path, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), new String[]{"_id"}, "_data = ?", new String[]{path}, "date_added desc");
        cursor.moveToFirst();
        if (cursor.isAfterLast()) {
            // Not indexed yet: register the path and return the new entry
            cursor.close();
            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", path);
            return contentResolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
        }
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        // For example id 42 gives the external files content URI with "/42" appended.
        Uri mediaUri = MediaStore.Files.getContentUri("external").buildUpon().appendPath(Integer.toString(id)).build();
        cursor.close();
        return mediaUri;
    }

    /**
     * Maps a file inside a storage root to a document under the stored tree URI by walking the
     * path relative to that root. The tree is assumed to be granted at the root itself, since the
     * walk starts from the tree's top.
     */
    public static DocumentFile getDocumentFile(Context context, File file, boolean isDirectory) {
        String storageRoot = getStorageRoot(file, context);
        if (storageRoot == null) {
            return null;
        }
        String relativePath = null;
        try {
            String canonicalPath = file.getCanonicalPath();
            Log.d("TEST_FOLDER", "fullPath=" + canonicalPath);
            // Example: root "/storage/X" and file "/storage/X/Movies/a.mp4" give relativePath
            // "Movies/a.mp4"; the root itself leaves it null, and the tree's top document is
            // returned.
            if (!storageRoot.equals(canonicalPath)) {
                relativePath = canonicalPath.substring(storageRoot.length() + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        String uriString = PrefsHelper.getString(context, "PREFERENCE_URI");
        if (uriString == null) {
            return null;
        }
        DocumentFile documentFile = DocumentFile.fromTreeUri(context, Uri.parse(uriString));
        if (relativePath == null) {
            return documentFile;
        }
        String[] split = relativePath.split("\\/");
        Log.d("TEST_FOLDER", "relativePath=" + relativePath + "_len=" + split.length);
        // Walk down the granted tree, creating missing parts on the way
        for (int i = 0; i < split.length && documentFile != null && documentFile.isDirectory(); i++) {
            DocumentFile child = documentFile.findFile(split[i]);
            Log.d("TEST_FOLDER", "part " + i + ": " + split[i]);
            if (child == null) {
                // Only the last segment, and only when isDirectory is false, takes the two-argument
                // call. Every other missing segment takes the one-argument call.
                if (i >= split.length - 1 && !isDirectory) {
                    // The first argument is the MIME type, "image".
                    child = documentFile.createFile("image", split[i]);
                } else {
                    child = documentFile.createDirectory(split[i]);
                }
            }
            documentFile = child;
        }
        return documentFile;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getStorageRoot(File file, Context context) {
        for (String root : getExternalStorageRoots(context)) {
            try {
                if (file.getCanonicalPath().startsWith(root)) {
                    return root;
                }
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String[] getExternalStorageRoots(Context context) {
        List roots = new ArrayList();
        for (File file : context.getExternalFilesDirs("external")) {
            if (!(file == null || file.equals(context.getExternalFilesDir("external")))) {
                // Example: "/storage/X/Android/data/pkg/files/external" is cut before
                // "/Android/data", giving "/storage/X".
                int suffixIndex = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (suffixIndex < 0) {
                    Log.d(ContentValues.TAG, "Unexpected external file dir: " + file.getAbsolutePath());
                } else {
                    String root = file.getAbsolutePath().substring(0, suffixIndex);
                    try {
                        // If canonicalising fails, the uncanonicalised root is kept.
                        root = new File(root).getCanonicalPath();
                    } catch (IOException e) {
                    }
                    roots.add(root);
                }
            }
        }
        // With no secondary volume found, one fixed path is returned, so callers always get at
        // least one root.
        if (roots.isEmpty()) {
            roots.add("/storage/sdcard1");
        }
        return (String[]) roots.toArray(new String[0]);
    }

    /**
     * Renames like renameWithMediaUpdate, but the row to update is found in the audio table by
     * audioId.
     */
    public static boolean renameAudioFile(Context context, long audioId, String title, @NonNull File source, @NonNull File target) {
        boolean renamed;
        if (!renameInSameDirectory(context, source, target.getName())) {
            renamed = false;
            if (!target.exists() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && source.getParent().equals(target.getParent()) && isInStorageVolume(source, context)) {
                DocumentFile documentFile = getDocumentFile(context, source, true);
                if (documentFile != null && documentFile.renameTo(target.getName())) {
                    renamed = true;
                }
            }
        } else {
            renamed = true;
        }

        if (renamed) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_display_name", target.getName());
            // The title comes from the title argument, not from the file name, and the row is
            // matched by audioId.
            contentValues.put("title", title);
            contentValues.put("_data", target.getAbsolutePath());
            ContentResolver contentResolver = context.getContentResolver();
            try {
                contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues, "_id=?", new String[]{String.valueOf(audioId)});
                // The scan sits inside the try, so it is skipped if the update throws; only the
                // new path is scanned.
                notifyMediaScanner(context, target.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return renamed;
    }

    /**
     * Returns false without trying the rename when the parent directory is not writable; the new
     * path always uses "/" as separator.
     */
    private static boolean renameInSameDirectory(Context context, File file, String newName) {
        String newPath = file.getParent() + "/" + newName;
        return file.getParentFile().canWrite() && file.renameTo(new File(newPath));
    }

    /**
     * Exceptions are only logged, so callers cannot tell whether the scan was requested.
     */
    public static void notifyMediaScanner(Context context, String... paths) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Below API 19, paths is ignored and a mount broadcast for the whole external
                // storage is sent instead.
                context.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            } else {
                MediaScannerConnection.scanFile(context, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
                // The scan-file broadcast is sent without a data URI, in addition to scanFile.
                context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hashes the joined path to an int: MD5 over its UTF-8 bytes, lowercase hex, then
     * String.hashCode of that hex text, so different paths can still share a result.
     */
    public static int hashPath(String root, String directory, String fileName) {
        String path = root + File.separator + directory + File.separator + fileName;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(path.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking turns a signed byte into 0..255; for example byte -1 gives 255, written
                // "ff", and 10 is padded to "0a", so the hex text is always 32 characters.
                int value = b & 255;
                if (value < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(value));
            }
            return sb.toString().hashCode();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }
    }
}
