// Stand-in for Vitamio's VideoView (io.vov.vitamio.widget): a frame around the platform's
// android.widget.VideoView, which plays the video through android.media.MediaPlayer.
package io.vov.vitamio.widget;

import android.content.Context;
import android.media.PlaybackParams;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends FrameLayout {
    public static final int VIDEO_LAYOUT_ORIGIN = 0;
    public static final int VIDEO_LAYOUT_SCALE = 1;
    public static final int VIDEO_LAYOUT_STRETCH = 2;
    public static final int VIDEO_LAYOUT_ZOOM = 3;
    public static final int VIDEO_LAYOUT_FIT_PARENT = 4;

    private final android.widget.VideoView videoView;
    private final MediaPlayer player = new MediaPlayer();
    private android.media.MediaPlayer mediaPlayer;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private float playbackSpeed = 1f;
    private int layoutMode = VIDEO_LAYOUT_SCALE;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new android.widget.VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        videoView.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                mediaPlayer = mp;
                mp.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(android.media.MediaPlayer mp) {
                        if (onSeekCompleteListener != null) {
                            onSeekCompleteListener.onSeekComplete(player);
                        }
                    }
                });
                // The platform view starts a wanted playback after this listener returns.
                post(new Runnable() {
                    @Override
                    public void run() {
                        applyPlaybackSpeed();
                    }
                });
                setVideoLayout(layoutMode, 0);
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(player);
                }
            }
        });
    }

    public void setVideoPath(String path) {
        mediaPlayer = null;
        videoView.setVideoPath(path);
    }

    public void setVideoURI(Uri uri) {
        mediaPlayer = null;
        videoView.setVideoURI(uri);
    }

    public void start() {
        videoView.start();
        applyPlaybackSpeed();
    }

    public void pause() {
        videoView.pause();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void seekTo(long msec) {
        videoView.seekTo((int) msec);
    }

    public long getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public long getDuration() {
        return videoView.getDuration();
    }

    public void stopPlayback() {
        mediaPlayer = null;
        videoView.stopPlayback();
    }

    /**
     * The platform view frees its player in stopPlayback, so only the state is cleared here.
     */
    public void release(boolean clearTargetState) {
        mediaPlayer = null;
        videoView.stopPlayback();
    }

    /**
     * Kept, and set on the platform player whenever it plays.
     */
    public void setPlaybackSpeed(float speed) {
        playbackSpeed = speed;
        applyPlaybackSpeed();
    }

    /**
     * Only while playing: on a paused platform player a new speed would start playback.
     */
    private void applyPlaybackSpeed() {
        if (mediaPlayer != null && videoView.isPlaying()) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(playbackSpeed));
        }
    }

    /**
     * Sizes the platform view in this frame: ORIGIN at the video's own size, STRETCH filling the
     * frame, ZOOM covering it (cropped), SCALE and FIT_PARENT fitting inside it. The platform view
     * keeps the video's aspect ratio within that size; a given aspectRatio above 0 replaces the
     * video's.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
        layoutMode = layout;
        int width = LayoutParams.MATCH_PARENT;
        int height = LayoutParams.MATCH_PARENT;
        if (mediaPlayer != null && mediaPlayer.getVideoWidth() > 0 && mediaPlayer.getVideoHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            float videoRatio = aspectRatio > 0 ? aspectRatio
                    : (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
            float frameRatio = (float) getWidth() / getHeight();
            if (layout == VIDEO_LAYOUT_ORIGIN) {
                width = mediaPlayer.getVideoWidth();
                height = mediaPlayer.getVideoHeight();
            } else if (layout == VIDEO_LAYOUT_ZOOM) {
                width = frameRatio > videoRatio ? getWidth() : (int) (getHeight() * videoRatio);
                height = frameRatio > videoRatio ? (int) (getWidth() / videoRatio) : getHeight();
            } else if (layout != VIDEO_LAYOUT_STRETCH) {
                width = frameRatio > videoRatio ? (int) (getHeight() * videoRatio) : getWidth();
                height = frameRatio > videoRatio ? getHeight() : (int) (getWidth() / videoRatio);
            }
        }
        videoView.setLayoutParams(new LayoutParams(width, height, Gravity.CENTER));
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(final MediaPlayer.OnErrorListener listener) {
        videoView.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                return listener.onError(player, what, extra);
            }
        });
    }

    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
        videoView.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                listener.onCompletion(player);
            }
        });
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    /**
     * The platform player shows no text tracks of its own here, so the listener is not called.
     */
    public void setOnTimedTextListener(MediaPlayer.OnTimedTextListener listener) {
    }
}
