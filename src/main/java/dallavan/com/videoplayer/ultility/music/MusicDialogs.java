/*
 * Helpers for song dialogs: one builds and shows a themed details dialog from a VideoItem, and the
 * other hands a single file to FileSharer for sharing.
 */
package dallavan.com.videoplayer.ultility.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.util.DurationFormatter;
import dallavan.com.videoplayer.util.FileSharer;

import com.shoaib.video.music.videoplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicDialogs {

    /**
     * Builds five labelled lines separated by blank lines, taking getName, getThumbnail, getPath,
     * getPosition and getResolution in that order; only the position is formatted, through
     * DurationFormatter.
     */
    public static void showSongDetails(final VideoItem song, final Context context) {
        final String details = context.getString(R.string.title) + " " +
                song.getName() + "\n\n" +
                context.getString(R.string.artists) + ": " +
                song.getThumbnail() + "\n\n" +
                context.getString(R.string.albums) + ": " +
                song.getPath() + "\n\n" +
                context.getString(R.string.duration) + " " +
                DurationFormatter.formatDuration(song.getPosition()) + "\n\n" +
                context.getString(R.string.path) + " " +
                song.getResolution();

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        builder.setTitle(R.string.detail);
        builder.setMessage(details);
        // The negative button only cancels the dialog; no other action is attached.
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        final Dialog theDialog = builder.create();
        // The animation style from R.style.DialogTheme is set on the window before show, so it
        // applies when the dialog opens.
        if (theDialog.getWindow() != null) {
            theDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        }
        theDialog.show();
    }

    /**
     * Wraps one path in a list because FileSharer.shareFiles takes a list of files.
     */
    public static void shareFile(String path, Activity activity) {
        File file = new File(path);
        List<File> files = new ArrayList<>();
        files.add(file);
        FileSharer.shareFiles(files, activity);
    }
}
