package dallavan.com.videoplayer.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class UriUtils2 {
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
