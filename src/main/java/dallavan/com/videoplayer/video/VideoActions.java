package dallavan.com.videoplayer.video;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import dallavan.com.videoplayer.model.video.VideoInfo;
import dallavan.com.videoplayer.util.DurationFormatter;
import dallavan.com.videoplayer.util.FileSizeFormatter;
import dallavan.com.videoplayer.util.PrefsHelper;

import com.like.LikeButton;
import com.shoaib.video.music.videoplayer.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * The video options dialog shared by the video lists: its layout, the favorite state of its like
 * button, the details dialog and the hand-off to a cutter app.
 */
public class VideoActions {

    /**
     * Sets the options layout on the caller's dialog and shows it; the caller binds the buttons.
     */
    public static void setupOptionsDialog(Dialog dialog, Context context) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_video_options);
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        }
        dialog.show();
    }

    /**
     * Liked when the video's id (getFolder) is in LIST_FAVORITE; the callers' like listeners then
     * toggle it there.
     */
    public static void setupLikeButton(Context context, LikeButton likeButton, VideoInfo video) {
        List<String> favorites = PrefsHelper.getStringList(context, "LIST_FAVORITE");
        likeButton.setLiked(favorites != null && favorites.contains(video.getFolder()));
    }

    /**
     * Name, path, size, duration, resolution and date modified (VideoLoader keeps the size under
     * getDuration, the duration under getSize and the resolution under getAlbum).
     */
    public static void showDetails(VideoInfo video, Context context) {
        String message = context.getString(R.string.title) + ": " + video.getPath() + "\n"
                + context.getString(R.string.path) + ": " + video.getUri() + "\n"
                + context.getString(R.string.size) + ": " + FileSizeFormatter.formatFileSize(video.getDuration()) + "\n"
                + context.getString(R.string.duration) + ": " + DurationFormatter.formatDuration(video.getSize()) + "\n"
                + video.getAlbum() + "\n"
                + DateFormat.getDateTimeInstance().format(new Date(video.getDateAdded() * 1000));
        new AlertDialog.Builder(context)
                .setTitle(R.string.detail)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * The callers pass no video, so a video editor is opened on its own (ACTION_EDIT, video/*).
     */
    public static void cutVideo(Context context) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("video/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
