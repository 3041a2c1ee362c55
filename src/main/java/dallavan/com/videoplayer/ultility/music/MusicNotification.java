/*
 * Builds the ongoing playback notification for the current item, after pushing the item's metadata
 * and a playing or paused state into the given MediaSessionCompat. Its buttons send action strings
 * to SongPlayingService, and tapping the notification opens HomeActivity with
 * "ACTION_CLICK_NOTIFY". The request code counter is loaded from PrefsHelper at the start of each
 * build, advanced once per PendingIntent and saved back at the end, so each build uses fresh
 * codes.
 */
package dallavan.com.videoplayer.ultility.music;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.util.PrefsHelper;
import dallavan.com.videoplayer.service.SongPlayingService;

import com.shoaib.video.music.videoplayer.R;

public class MusicNotification {
    /**
     * Holds the next PendingIntent request code; the initial 10 is replaced by the stored value at
     * every build.
     */
    private static int requestCode = 10;

    public static Notification buildNotification(Context context, MediaSessionCompat mediaSession, boolean isPlaying, VideoItem item) {

        // Each build creates five PendingIntents, so a stored 10 yields codes 10 through 14, and
        // 15 is saved.
        requestCode = PrefsHelper.getNotifyRequest(context);

        int state = isPlaying ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;

        String songName = item.getName();
        if (TextUtils.isEmpty(songName)) {
            songName = "Song Unknown";
        }
        // The item's getSize() value is passed as the album id for the art lookup.
        Bitmap albumBitmap[] = new Bitmap[]{MusicLibrary.loadAlbumArt(context, item.getSize())};
        if (albumBitmap[0] == null) {
            albumBitmap[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_default_wideget);
        }
        // The artist name is taken from getThumbnail().
        String artistName = item.getThumbnail();
        if (TextUtils.isEmpty(artistName)) {
            artistName = "Unknown";
        }
        // The branch without art runs only when the default drawable also failed to decode.
        if (albumBitmap[0] != null) {
            mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumBitmap[0])
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, songName)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artistName)
                    .build());
        } else {
            mediaSession.setMetadata(new MediaMetadataCompat.Builder()

                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, songName)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artistName)
                    .build());
        }


        // The position is reported as unknown, with a playback speed of 1.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1)
                .setActions(PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE)
                .build());


        Intent intent = new Intent(context, HomeActivity.class);
        intent.setAction("ACTION_CLICK_NOTIFY");
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CHANNEL_ID_SONG_PLAYING");
        // The title and text use the raw getName() and getThumbnail() values, not the "Unknown"
        // fallbacks applied to the session metadata.
        builder.setContentTitle(item.getName())
                .setContentText(item.getThumbnail())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .addAction(
                        R.drawable.ic_previous_normal, "", createServiceIntent(context, "ACTION_PREVIOUS_SONG"));
        builder.setLargeIcon(albumBitmap[0]);
        // While playing, the button sends ACTION_PLAY_OR_PAUSE_SONG; while paused, it sends
        // ACTION_PLAY_SONG.
        if (isPlaying) {
            builder.addAction(
                    R.drawable.ic_pause_notifi, "", createServiceIntent(context, "ACTION_PLAY_OR_PAUSE_SONG"));
        } else {
            builder.addAction(
                    R.drawable.ic_play_notifi, "", createServiceIntent(context, "ACTION_PLAY_SONG"));
        }
        builder.addAction(
                R.drawable.ic_next_normal, "", createServiceIntent(context, "ACTION_NEXT_SONG")).setShowWhen(false);

        PendingIntent closeIntent = createServiceIntent(context, "CLOSE_NOTIFI");
        // Compact view indices 1 and 2 are the play/pause and next buttons, because previous was
        // added first at index 0.
        builder.setStyle(new MediaStyle()
                .setMediaSession(mediaSession.getSessionToken())
                .setShowActionsInCompactView(1, 2)
                .setShowCancelButton(true)
                .setCancelButtonIntent(closeIntent));
        // The cancel button shows only before Lollipop; later the close comes from dismissing.
        builder.setDeleteIntent(closeIntent);

        builder.setSmallIcon(R.drawable.ic_music);

        // Saved only after every PendingIntent has been created, so the next build continues from
        // this value.
        PrefsHelper.setNotifyRequest(context, requestCode);
        return builder.build();
    }

    /**
     * Each call uses up one request code, so the PendingIntents for different actions never share
     * a code.
     */
    private static PendingIntent createServiceIntent(Context context, String action) {
        Intent playerIntent = new Intent(context, SongPlayingService.class);

        playerIntent.setAction(action);
        return PendingIntent.getService(context, requestCode++, playerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


}
