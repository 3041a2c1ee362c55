// Stand-in for the ad library com.dallavan.core: the home screen's exit dialog. It shows no native
// ad, only a plain exit confirmation, and calls the AdCloseListener when the user confirms.
package com.dallavan.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public final class AdBuilder {
    private final Activity activity;
    private final AdCloseListener closeListener;
    private final boolean cancelable;

    private AdBuilder(Builder builder) {
        this.activity = builder.activity;
        this.closeListener = builder.closeListener;
        this.cancelable = builder.cancelable;
    }

    /**
     * Shows the exit confirmation; returns true as the dialog is shown.
     */
    public boolean show() {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the app?")
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        closeListener.onClose();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
        return true;
    }

    public static final class Builder {
        private final Activity activity;
        private final AdCloseListener closeListener;
        private boolean cancelable = true;

        public Builder(Activity activity, String adUnitId, AdCloseListener closeListener) {
            this.activity = activity;
            this.closeListener = closeListener;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** No ad is requested, so there is no test mode to switch. */
        public Builder setDebugMode(boolean debugMode) {
            return this;
        }

        public AdBuilder build() {
            return new AdBuilder(this);
        }
    }
}
