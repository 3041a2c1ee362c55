// Stand-in for Vitamio's VideoView (io.vov.vitamio.widget): a frame around a SurfaceView that
// shows the video, which plays through the platform's android.media.MediaPlayer.
package io.vov.vitamio.widget;

import android.content.Context;
import android.media.PlaybackParams;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import io.vov.vitamio.MediaPlayer;

/**
 * Here the view is a FrameLayout that holds an inner SurfaceView, unlike Vitamio, whose VideoView
 * is itself a SurfaceView.
 */
public class VideoView extends FrameLayout implements SurfaceHolder.Callback {
    public static final int VIDEO_LAYOUT_ORIGIN = 0;
    public static final int VIDEO_LAYOUT_SCALE = 1;
    public static final int VIDEO_LAYOUT_STRETCH = 2;
    public static final int VIDEO_LAYOUT_ZOOM = 3;
    public static final int VIDEO_LAYOUT_FIT_PARENT = 4;

    private final SurfaceView videoView;
    private final MediaPlayer player = new MediaPlayer();
    private android.media.MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean startWanted;
    private long seekWanted = -1;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private float playbackSpeed = 1f;
    private int layoutMode = VIDEO_LAYOUT_SCALE;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new SurfaceView(context);
        videoView.getHolder().addCallback(this);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
    }

    /**
     * Opens the source on a new platform player, which is prepared in the background. A start or
     * seek asked for before it is prepared is done once it is.
     */
    private void open(String path, Uri uri) {
        release(true);
        mediaPlayer = new android.media.MediaPlayer();
        mediaPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                prepared = true;
                if (seekWanted >= 0) {
                    mp.seekTo((int) seekWanted);
                }
                if (startWanted) {
                    start();
                }
                setVideoLayout(layoutMode, 0);
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(player);
                }
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(android.media.MediaPlayer mp) {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(player);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                return onErrorListener != null && onErrorListener.onError(player, what, extra);
            }
        });
        mediaPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                startWanted = false;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(player);
                }
            }
        });
        try {
            if (uri != null) {
                mediaPlayer.setDataSource(getContext(), uri);
            } else {
                mediaPlayer.setDataSource(path);
            }
            if (videoView.getHolder().getSurface() != null && videoView.getHolder().getSurface().isValid()) {
                mediaPlayer.setDisplay(videoView.getHolder());
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            if (onErrorListener != null) {
                onErrorListener.onError(player, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void setVideoPath(String path) {
        open(path, null);
    }

    public void setVideoURI(Uri uri) {
        open(null, uri);
    }

    public void start() {
        startWanted = true;
        if (prepared) {
            mediaPlayer.start();
            applyPlaybackSpeed();
        }
    }

    public void pause() {
        startWanted = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void seekTo(long msec) {
        if (prepared) {
            mediaPlayer.seekTo((int) msec);
        } else {
            seekWanted = msec;
        }
    }

    public long getCurrentPosition() {
        // Before the player is prepared, this stub reports a pending seek position, or 0 when none
        // is pending, unlike Vitamio, which gives 0 until it is ready.
        return prepared ? mediaPlayer.getCurrentPosition() : Math.max(0, seekWanted);
    }

    /**
     * -1 until the video is prepared.
     */
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : -1;
    }

    public void stopPlayback() {
        release(true);
    }

    /**
     * Frees the platform player; a later start or seek waits for the next opened video.
     */
    public void release(boolean clearTargetState) {
        // This stub ignores clearTargetState and always drops the wanted start and seek, unlike
        // Vitamio, which keeps its target state when the argument is false.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        prepared = false;
        startWanted = false;
        seekWanted = -1;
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
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(playbackSpeed));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    /**
     * Sizes the surface in this frame: ORIGIN at the video's own size, STRETCH filling the frame,
     * ZOOM covering it (cropped), SCALE and FIT_PARENT fitting inside it, at the video's aspect
     * ratio; a given aspectRatio above 0 replaces the video's.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
        layoutMode = layout;
        int width = LayoutParams.MATCH_PARENT;
        int height = LayoutParams.MATCH_PARENT;
        if (prepared && mediaPlayer.getVideoWidth() > 0 && mediaPlayer.getVideoHeight() > 0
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

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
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
