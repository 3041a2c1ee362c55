// Stand-in for the library com.dallavan.core: the dialog shown after a permission was denied. It
// says why the permission is needed and opens the app's settings page for the request code.
package com.dallavan.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class PermissionDialog {
    private PermissionDialog() {
    }

    /**
     * Either button closes the dialog. The positive one opens the app's settings page with
     * startActivityForResult(requestCode), whose return the caller handles; only the negative one
     * is passed on to the listener, the caller's answer to a dismissed request.
     */
    public static void show(final Activity activity, final int requestCode,
                            final DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Permission needed")
                .setMessage("The app needs this permission to read and play your videos and music."
                        + " Allow it on the app's settings page.")
                .setCancelable(false)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, listener)
                .show();
    }
}
