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
    public static final int STATUS_DENIED = 0;
    public static final int STATUS_NEEDS_ACCESS = 2;
    public static final int STATUS_WRITABLE = 1;
    private static final int RETRY_LIMIT = 10;

    private StorageUtils() {
    }

    public static String joinPath(String str, String str2) {
        return str + File.separator + str2;
    }

    public static String getTempPath(String str, String str2) {
        // For example, "dir" and "a.mp4" give "dir/a.mp4.temp" when the separator is "/".
        return joinPath(str, str2) + ".temp";
    }

    public static boolean hasWriteAccess(File file, Context context) {
        if (file == null) {
            return false;
        }
        boolean z = true;
        if (!file.exists() || !file.isDirectory()) {
            return false;
        }
        if (file.canWrite()) {
            return true;
        }
        // Called with z true for a directory that exists but is not directly writable.
        DocumentFile documentFile = getDocumentFile(context, file, true);
        if (documentFile == null) {
            return false;
        }
        if (!documentFile.canWrite()) {
            z = false;
        }
        return z;
    }

    private static boolean deleteRecursively(@NonNull File file, Context context) {
        DocumentFile documentFile;
        if (!file.exists()) {
            return true;
        }
        // Results of deleting the children are ignored. The outcome is decided by the checks that
        // follow.
        File[] listFiles = file.listFiles();
        if (listFiles != null && listFiles.length > 0) {
            for (File file2 : listFiles) {
                deleteRecursively(file2, context);
            }
        }
        if (file.delete()) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            documentFile = getDocumentFile(context, file, true);
            if (documentFile != null && documentFile.delete()) {
                return true;
            }
        }
        // On API 19 the path is registered in the images table, then every files-table row with
        // that path is deleted. Success is judged only by whether the file is gone.
        if (Build.VERSION.SDK_INT == 19) {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", file.getAbsolutePath());
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            contentResolver.delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{file.getAbsolutePath()});
        }
        return !file.exists();
    }

    public static boolean moveFile(Context context, File file, @NonNull File file2) {
        boolean z;
        if (file.renameTo(file2)) {
            return true;
        }
        boolean exists = file2.exists();
        z = false;
        // The fallback is tried only when the target does not exist yet, on API 21+, and the
        // source is inside a storage root; the tree can only rename it within its own folder.
        if (!exists && Build.VERSION.SDK_INT >= 21 && file.getParent().equals(file2.getParent()) && isInStorageVolume(file, context)) {
            DocumentFile documentFile = getDocumentFile(context, file, true);
            z = documentFile != null && documentFile.renameTo(file2.getName());
        }
        return z;
    }

    public static boolean deleteFile(Context context, @NonNull File file) {
        boolean z;
        boolean deleteRecursively = deleteRecursively(file, context);
        // A second plain delete runs after the recursive pass, and either one succeeding counts.
        if (file.delete() || deleteRecursively) {
            z = true;
        } else if (Build.VERSION.SDK_INT < 21 || !isInStorageVolume(file, context)) {
            if (Build.VERSION.SDK_INT != 19) {
                z = !file.exists();
            } else {
                ContentResolver contentResolver = context.getContentResolver();
                try {
                    Uri findMediaUri = findMediaUri(file.getAbsolutePath(), context);
                    if (findMediaUri == null) {
                        z = false;
                    } else {
                        contentResolver.delete(findMediaUri, null, null);
                        z = !file.exists();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(ContentValues.TAG, "Error when deleting file " + file.getAbsolutePath());
                    z = false;
                }
            }
        } else {
            // Inside a storage root on API 21+, the lookup is made with z false.
            DocumentFile documentFile = getDocumentFile(context, file, false);
            z = documentFile != null && documentFile.delete();
        }
        // Only after a successful delete is the media row dropped and the path rescanned.
        if (z) {
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{file.getAbsolutePath()});
            notifyMediaScanner(context, file.getAbsolutePath());
        }
        return z;
    }

    public static void renameFile(String str, String str2) throws IOException {
        File file = new File(str);
        boolean renamed = false;
        try {
            File file3 = new File(str2);
            if (file3.exists() && !file3.delete()) {
                throw new IOException("Deletion Failed");
            }
            if (!file.renameTo(file3)) {
                throw new IOException("Rename Failed");
            }
            renamed = true;
        } finally {
            // The source is removed only once the rename succeeded; a failed rename keeps it
            if (renamed && file.exists()) {
                file.delete();
            }
        }
    }

    private static boolean removeFromMediaStore(Context context, File file) {
        String[] strArr = {file.getAbsolutePath()};
        ContentResolver contentResolver = context.getContentResolver();
        Uri contentUri = MediaStore.Files.getContentUri("external");
        contentResolver.delete(contentUri, "_data=?", strArr);
        // The file is registered in the images table and deleted again only if the first media
        // delete left it in place.
        if (file.exists()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", file.getAbsolutePath());
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            contentResolver.delete(contentUri, "_data=?", strArr);
        }
        return !file.exists();
    }

    public static boolean requestTreeAccess(Fragment fragment, AppCompatActivity appCompatActivity, int i) {
        if (Build.VERSION.SDK_INT >= 21) {
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
            // Flag 2 is Intent.FLAG_GRANT_WRITE_URI_PERMISSION.
            intent.addFlags(2);
            try {
                // A fragment, when given, takes precedence so the result is delivered to it.
                if (fragment != null) {
                    fragment.startActivityForResult(intent, i);
                } else {
                    appCompatActivity.startActivityForResult(intent, i);
                }
                return true;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
        // Below API 21 no picker exists and false is returned.
        return false;
    }

    public static void showAccessNeededDialog(String str, Context context) {
        String storageRoot = getStorageRoot(new File(str), context);
        showMessageDialog(context, context.getResources().getString(R.string.needsaccess), context.getResources().getString(R.string.needsaccesssummary) + "\n" + storageRoot + "\n" + context.getResources().getString(R.string.needsaccesssummary1));
    }

    public static void showMessageDialog(Context context, String str, String str2) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(str);
        builder.setMessage(str2);
        builder.setPositiveButton(context.getString(R.string.agree), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }


    @TargetApi(19)
    public static boolean isInStorageVolume(File file, Context context) {
        return getStorageRoot(file, context) != null;
    }

    public static boolean renameWithMediaUpdate(Context context, @NonNull File file, @NonNull File file2) {
        boolean z;
        if (!renameInSameDirectory(context, file, file2.getName())) {
            boolean exists = file2.exists();
            z = false;
            // The fallback applies only when both files share a parent directory, since only the
            // name changes.
            if (!exists && Build.VERSION.SDK_INT >= 21 && file.getParent().equals(file2.getParent()) && isInStorageVolume(file, context)) {
                DocumentFile documentFile = getDocumentFile(context, file, true);
                if (documentFile != null && documentFile.renameTo(file2.getName())) {
                    z = true;
                }
            }
        } else {
            z = true;
        }

        if (z) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_display_name", file2.getName());
            contentValues.put("title", file2.getName());
            contentValues.put("_data", file2.getAbsolutePath());
            Uri contentUri = MediaStore.Files.getContentUri("external");
            try {
                // The media row is found by its old path. An update failure is only logged, so the
                // rename still reports success.
                context.getContentResolver().update(contentUri, contentValues, "_data=?", new String[]{file.getAbsolutePath()});
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both old and new paths are scanned so each entry is refreshed.
            notifyMediaScanner(context, file.getAbsolutePath(), file2.getAbsolutePath());
        }
        return z;
    }

    /**
     * The return values match STATUS_DENIED (0), STATUS_WRITABLE (1) and STATUS_NEEDS_ACCESS (2).
     * appCompatActivity is used as the context, so it must be non-null even when a fragment is
     * passed.
     */
    public static int getAccessStatus(Fragment fragment, AppCompatActivity appCompatActivity, File file) {
        if (Build.VERSION.SDK_INT < 21) {
            if (Build.VERSION.SDK_INT == 19) {
                // On API 19, any path inside a storage root is reported writable without checking.
                return isInStorageVolume(file, appCompatActivity) ? 1 : file.canWrite() ? 1 : 0;
            }
            return file.canWrite() ? 1 : 0;
        } else if (!isInStorageVolume(file, appCompatActivity)) {
            return file.canWrite() ? 1 : 0;
        } else {
            if (!file.exists() || !file.isDirectory()) {
                return 0;
            }
            // Without write access this shows the grant dialog as a side effect and reports 2.
            if (!hasWriteAccess(file, appCompatActivity)) {
                showGrantAccessDialog(fragment, appCompatActivity, file.getPath());
                return 2;
            }
            return 1;
        }
    }

    public static Uri resolveTreeUri(Intent data, Context context, String str) {
        Uri data2 = data.getData();
        if (data2 == null) {
            return null;
        }

        // Cut the tree URI right after its first percent-encoded character
        String uri = data2.toString();
        int indexOf = uri.indexOf("%");
        if (indexOf > -1) {
            uri = uri.substring(0, indexOf + 3);
        }
        // Outside every storage root, the full URI is returned and nothing is saved. Only a root
        // URI is stored for later lookups.
        if (!isInStorageVolume(new File(str), context)) {
            return data2;
        }
        PrefsHelper.setString(context, "PREFERENCE_URI", uri);
        return Uri.parse(uri);
    }

    public static void showGrantAccessDialog(Fragment finalFragment, AppCompatActivity finalAppCompatActivity, String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(finalAppCompatActivity);
        builder.setTitle(R.string.needsaccess);
        LayoutInflater layoutInflater = (LayoutInflater) finalAppCompatActivity.getSystemService("layout_inflater");

        // Without an inflater, no dialog is shown.
        if (layoutInflater == null) return;
        View inflate = layoutInflater.inflate(R.layout.lexadrawer, null);
        builder.setView(inflate);
        ((TextView) inflate.findViewById(R.id.description)).setText(finalAppCompatActivity.getResources().getString(R.string.needsaccesssummary) + "\n" + path + "\n" + finalAppCompatActivity.getResources().getString(R.string.needsaccesssummary1));
        ((ImageView) inflate.findViewById(R.id.icon)).setImageResource(R.drawable.sd_operate_step);
        builder.setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Request code 123 must match the code checked when the picker result arrives.
                StorageUtils.requestTreeAccess(finalFragment, finalAppCompatActivity, 123);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(finalAppCompatActivity, R.string.skip, 0).show();
            }
        });
        builder.create().show();
    }


    public static Uri findMediaUri(String str, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor query = contentResolver.query(MediaStore.Files.getContentUri("external"), new String[]{"_id"}, "_data = ?", new String[]{str}, "date_added desc");
        query.moveToFirst();
        // The query sorts newest first, so an existing entry yields its most recently added row.
        if (query.isAfterLast()) {
            // Not indexed yet: register the path and return the new entry
            query.close();
            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", str);
            return contentResolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
        }
        int i = query.getInt(query.getColumnIndex("_id"));
        // For example, id 42 gives the external files URI with "/42" appended.
        Uri build = MediaStore.Files.getContentUri("external").buildUpon().appendPath(Integer.toString(i)).build();
        query.close();
        return build;
    }

    public static DocumentFile getDocumentFile(Context context, File file, boolean z) {
        String storageRoot = getStorageRoot(file, context);
        if (storageRoot == null) {
            return null;
        }
        String relativePath = null;
        try {
            String canonicalPath = file.getCanonicalPath();
            Log.d("TEST_FOLDER", "fullPath=" + canonicalPath);
            // If the file is the root itself, relativePath stays null and the stored tree is
            // returned unchanged. Otherwise the extra 1 skips the separator after the root.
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
        for (int i2 = 0; i2 < split.length && documentFile != null && documentFile.isDirectory(); i2++) {
            DocumentFile child = documentFile.findFile(split[i2]);
            Log.d("TEST_FOLDER", "part " + i2 + ": " + split[i2]);
            if (child == null) {
                // Only the last segment, and only when z is false, takes the two-argument call.
                // Every other missing segment takes the one-argument call.
                if (i2 >= split.length - 1 && !z) {
                    child = documentFile.createFile("image", split[i2]);
                } else {
                    child = documentFile.createDirectory(split[i2]);
                }
            }
            documentFile = child;
        }
        return documentFile;
    }

    @TargetApi(19)
    public static String getStorageRoot(File file, Context context) {
        for (String str : getExternalStorageRoots(context)) {
            try {
                // The first root that is a prefix of the canonical path wins. An IOException ends
                // the search with null rather than trying the remaining roots.
                if (file.getCanonicalPath().startsWith(str)) {
                    return str;
                }
            } catch (IOException unused) {
                return null;
            }
        }
        return null;
    }

    @TargetApi(19)
    private static String[] getExternalStorageRoots(Context context) {
        List arrayList = new ArrayList();
        for (File file : context.getExternalFilesDirs("external")) {
            // The primary volume's files dir is skipped, so only secondary volumes become roots.
            if (!(file == null || file.equals(context.getExternalFilesDir("external")))) {
                // The app-specific suffix is cut away. For example,
                // "/storage/ABCD-1234/Android/data/pkg/files/external" gives "/storage/ABCD-1234".
                int lastIndexOf = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (lastIndexOf < 0) {
                    Log.d(ContentValues.TAG, "Unexpected external file dir: " + file.getAbsolutePath());
                } else {
                    String substring = file.getAbsolutePath().substring(0, lastIndexOf);
                    try {
                        // Roots are canonicalised so they compare with canonical file paths. If
                        // that fails, the raw path is kept.
                        substring = new File(substring).getCanonicalPath();
                    } catch (IOException unused) {
                    }
                    arrayList.add(substring);
                }
            }
        }
        // Callers always get at least one root. With no secondary volume, this fixed path is the
        // only root.
        if (arrayList.isEmpty()) {
            arrayList.add("/storage/sdcard1");
        }
        return (String[]) arrayList.toArray(new String[0]);
    }

    public static boolean renameAudioFile(Context context, long j, String str, @NonNull File file, @NonNull File file2) {
        boolean z;
        if (!renameInSameDirectory(context, file, file2.getName())) {
            boolean exists = file2.exists();
            z = false;
            if (!exists && Build.VERSION.SDK_INT >= 21 && file.getParent().equals(file2.getParent()) && isInStorageVolume(file, context)) {
                DocumentFile documentFile = getDocumentFile(context, file, true);
                if (documentFile != null && documentFile.renameTo(file2.getName())) {
                    z = true;
                }
            }
        } else {
            z = true;
        }

        if (z) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_display_name", file2.getName());
            // The title comes from str, not from the file name, and the row is matched by the
            // audio id j.
            contentValues.put("title", str);
            contentValues.put("_data", file2.getAbsolutePath());
            ContentResolver contentResolver = context.getContentResolver();
            try {
                contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues, "_id=?", new String[]{String.valueOf(j)});
                notifyMediaScanner(context, file2.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return z;
    }

    private static boolean renameInSameDirectory(Context context, File file, String str) {
        String str2 = file.getParent() + "/" + str;
        // The parent directory must be writable before the rename is attempted.
        return file.getParentFile().canWrite() && file.renameTo(new File(str2));
    }

    public static void notifyMediaScanner(Context context, String... strArr) {
        try {
            if (Build.VERSION.SDK_INT < 19) {
                // Below API 19, strArr is ignored and a mount broadcast for the whole external
                // storage is sent instead.
                context.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            } else {
                MediaScannerConnection.scanFile(context, strArr, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String str, Uri uri) {
                    }
                });
                context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int hashPath(String str, String str2, String str3) {
        String str4 = str + File.separator + str2 + File.separator + str3;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str4.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                int i = b & 255;
                // Each byte is written as exactly two hex digits. For example, 0x0a becomes "0a",
                // so the 16-byte digest gives 32 characters.
                if (i < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(i));
            }
            // Only the String hash of the hex text is returned, so the result is an int, not the
            // digest.
            return sb.toString().hashCode();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e2) {
            throw new RuntimeException("UnsupportedEncodingException", e2);
        }
    }
}
