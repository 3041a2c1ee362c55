package dallavan.com.videoplayer.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Turns the tree URI that OPEN_DOCUMENT_TREE returns into the file-system path it stands for, and
 * a file into a URI that other apps may open.
 */
public class UriUtils {

    /**
     * The document id reads "volume:relative/path": "primary" is the device's shared storage, any
     * other volume id (such as "ABCD-1234") is found among the app's external files dirs, else
     * under /storage. For example, "ABCD-1234:Movies" gives "/storage/ABCD-1234/Movies". Returns
     * null for a null URI or one that is no document URI.
     */
    public static String getFilePathFromUri(Uri treeUri, Context context) {
        if (treeUri == null) {
            return null;
        }
        String documentId;
        try {
            documentId = DocumentsContract.isDocumentUri(context, treeUri)
                    ? DocumentsContract.getDocumentId(treeUri) : DocumentsContract.getTreeDocumentId(treeUri);
        } catch (IllegalArgumentException e) {
            return null;
        }
        String[] split = documentId.split(":", 2);
        String volumePath = null;
        if ("primary".equalsIgnoreCase(split[0])) {
            volumePath = Environment.getExternalStorageDirectory().getPath();
        } else {
            for (File dir : context.getExternalFilesDirs(null)) {
                if (dir != null && dir.getPath().contains("/" + split[0] + "/")) {
                    volumePath = dir.getPath().substring(0, dir.getPath().indexOf("/Android/data"));
                }
            }
            if (volumePath == null) {
                volumePath = "/storage/" + split[0];
            }
        }
        if (split.length < 2 || split[1].isEmpty()) {
            return volumePath;
        }
        return volumePath + File.separator + split[1];
    }

    public static Uri getUriForFile(File file, Context context) {
        String authority = context.getPackageName() + ".provider";
        // From Android N, file URIs shared with other apps throw FileUriExposedException. The
        // authority must match the declared FileProvider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            return FileProvider.getUriForFile(context, authority, file);
        }
        return Uri.fromFile(file);
    }
}
