/*
 * Full-screen video player built on the Vitamio VideoView. onCreate picks the source: either a
 * file or content Uri from an ACTION_VIEW intent, or an entry of the static playlist chosen by the
 * VIDEO_POSITION extra. Camera-folder paths are passed to VideoViewActivity; anything else starts
 * playing with player listeners, auto-hiding controls, brightness and volume. The activity is
 * itself the Runnable that mainHandler reposts every 200 ms to move the time bars, and onTouch
 * turns drags into seek, brightness or volume changes. Preferences hold the watch history, the
 * resume position, the brightness and the sleep-timer state, and a static handler lets code
 * outside the instance pause playback.
 */
package dallavan.com.videoplayer.activity.video;

import abak.tr.com.boxedverticalseekbar.BoxedVertical;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import dallavan.com.videoplayer.custtom_view.LoadingDialog;
import dallavan.com.videoplayer.model.video.VideoInfo;
import dallavan.com.videoplayer.service.AlarmDayVideoService;
import dallavan.com.videoplayer.util.DurationFormatter;
import dallavan.com.videoplayer.util.FileUtils;
import dallavan.com.videoplayer.util.Logger;
import dallavan.com.videoplayer.util.PrefsHelper;
import dallavan.com.videoplayer.video.VideoLoader;

import com.dallavan.core.AdsManager;
import com.shoaib.video.music.videoplayer.R;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as its own click, touch, dialog and Runnable listener. Every button, including those inside
 * the speed and alarm dialogs, is routed by view id through onClick, and the progress loop is
 * posted as this instance.
 */
public class VideoPlayerActivity extends AppCompatActivity
        implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener,
        DialogInterface.OnShowListener, DialogInterface.OnDismissListener, Runnable {
    /**
     * Request code shared by scheduleAlarm and cancelAlarm. The two PendingIntents must match in
     * request code and target service for the cancel to find the scheduled alarm.
     */
    public static final int REQUEST_CODE_ALARM = 110;
    /**
     * Static handler created in onCreate and nulled in releaseHandlers. A MSG_PAUSE_PLAYBACK
     * pauses playback and cancels the stop timer.
     */
    public static Handler sUpdateHandler;
    public static final int MSG_PAUSE_PLAYBACK = 1111;
    /**
     * Minimum gap, in milliseconds, between accepted clicks in isClickTooFast. It applies to every
     * view routed through onClick, dialog buttons and the timer switch included.
     */
    private static final long CLICK_DEBOUNCE_MS = 600;
    /**
     * Static list filled by whichever screen starts this activity, indexed by playlistIndex.
     * releaseHandlers and an external launch both set it to null, so every reader checks for null
     * first.
     */
    public static List<VideoInfo> playlist = new ArrayList<>();
    private ProgressDialog loadingDialog;
    private VideoView videoView;
    private SeekBar timeSeekBar;
    private ImageView previousButton;
    private ImageView pauseButton;
    private ImageView speedButton;
    private ImageView layoutTypeButton;
    private ImageView nextButton;
    private ImageView lockButton;
    private TextView titleText;
    private TextView totalTimeText;
    private TextView currentTimeText;
    private ProgressBar progressBar;
    private SeekBar previewSeekBar;
    private TextView speedText;
    private ImageView minusSpeedButton;
    private ImageView plusSpeedButton;
    private ImageView reloadSpeedButton;
    private SeekBar speedSeekBar;
    private Dialog speedDialog;
    private BoxedVertical volumeSeekBar;
    private ImageView volumeIcon;
    private TextView progressValueText;
    private TextView defaultValueText;
    private ImageView forwardRewindIcon;
    private TextView brightnessText;

    /**
     * Values of gestureMode, chosen once per drag by updateGestureDirection. A value of 0 means no
     * mode yet, so the move and release switches do nothing for it.
     */
    private final int MODE_BRIGHTNESS = 1;
    private final int MODE_VOLUME = 2;
    private final int MODE_SEEK = 3;

    /**
     * A drag becomes a gesture only once it leaves the square of plus or minus 100 pixels around
     * the touch-down point; inside that square a touch stays a tap.
     */
    private final float SWIPE_THRESHOLD = 100;
    private final float SWIPE_THRESHOLD_NEG = -100;
    private final float SWIPE_LIMIT = 100;
    /**
     * Speed bar mapping: progress 0 to 100 covers SPEED_MIN to SPEED_MIN plus SPEED_RANGE, that is
     * 0.5x to 2.0x. For example, 1.0x sits at (1.0 - 0.5) * 100 / 1.5 = 33.
     */
    private final float SPEED_RANGE = 1.5f;
    private final float SPEED_MIN = 0.5f;
    private float defaultSpeed = 1;
    /**
     * Current Vitamio layout constant, stepped in order by toggleLayoutMode.
     */
    private int layoutMode = VideoView.VIDEO_LAYOUT_SCALE;

    /**
     * Touch state for one drag: the down point, the latest point and their offsets. lastX and
     * lastY hold the previous move event, which updateGestureProgress compares with the current
     * one to tell the direction.
     */
    private float touchDownX = 0;
    private float touchDownY = 0;
    private float deltaX = 0;
    private float deltaY = 0;
    private float currentX = 0;
    private float currentY = 0;
    private int gestureMode = 0;
    /**
     * Counts move events outside the dead zone. The direction is decided only while it is 0, so
     * the first move out of the square fixes the mode until release resets the count.
     */
    private int moveCount = 0;
    private float lastX = 0;
    private float lastY = 0;


    /**
     * Brightness percent, 0 to 100, written to the window's screenBrightness as level / 100, so 50
     * gives 0.5. onCreate replaces it with the saved BRIGHTNESS_DEFAULT.
     */
    private int brightnessLevel = 50;
    /**
     * Volume in bar units, four per stream step: a stream index of 7 reads as 28. maxVolumeLevel
     * stays 0 until initVolumeAndBrightness reads the stream.
     */
    private int volumeLevel = 10;
    private int maxVolumeLevel = 0;
    /**
     * Target position during a horizontal drag, as a percent of durationMs. It is seeded from the
     * current position on touch down and applied on release.
     */
    private int seekPercent = 0;
    /**
     * Set in onPrepared and 0 until then. Touch seeks and the time bar's seek both scale by it.
     */
    private long durationMs = 0;
    private boolean controlsVisible = true;
    /**
     * Scale for timeSeekBar and progressBar. With 100, progress equals the percent of the duration
     * already played.
     */
    private int maxSeekProgress = 100;
    /**
     * Whether playback was last started or paused through this screen. btn_pause chooses between
     * pause and resume by this flag, and the icon changes alongside it.
     */
    private boolean playing = true;
    private boolean locked = false;
    private int playlistIndex = 0;
    private String displayName;
    private String currentPath;
    private Uri videoUri;
    private Dialog alarmDialog;
    private SwitchCompat alarmSwitch;
    private SeekBar alarmSeekBar;
    private TextView alarmLabel;
    private ImageView minusButton;
    private ImageView plusButton;
    /**
     * Sleep-timer bounds in minutes. The bar and the plus button stop at 180; 15 is the label text
     * until the saved setting is applied.
     */
    private int maxAlarmMinutes = 180;
    private int alarmMinutes = 15;
    private AlarmManager alarmManager;
    /**
     * Handler that runs this activity's run() loop. It is created first in onCreate because
     * pausePlayback, resumePlayback and onPrepared use it.
     */
    private Handler mainHandler = null;
    /**
     * True while the screen is locked. Each tap on the video while locked shows the unlock button
     * again for another three seconds.
     */
    private boolean unlockVisible = false;
    private Handler unlockHandler = null;
    /**
     * Chosen speed, reapplied by playCurrentItem so it carries over to the next item. Buttons and
     * the slider move it in 0.25 steps between 0.5 and 2.0.
     */
    private float playbackSpeed = 1;
    /**
     * True while the user drags the time bar, so run() leaves the thumb where the finger is.
     */
    private boolean userSeeking = false;
    /**
     * Holds the CHECK_VIDEO_PLAYING extra. A value of 1 makes onCreate seek to the stored
     * VIDEO_HISTORY_PLAYING_CURRENT position, and the value is forwarded to VideoViewActivity.
     */
    private int resumeFlag = 0;
    private boolean fromExternalIntent = false;
    /**
     * Elapsed-realtime value of the last accepted click; rejected clicks leave it unchanged.
     */
    private long lastClickTime = 0;
    private WindowManager.LayoutParams windowParams;
    private AudioManager audioManager;
    private AdsManager adManager;
    /**
     * Each scheduling call creates a new Handler and runnable pair. The removeCallbacks calls
     * elsewhere reach only the most recent pair.
     */
    private Runnable hideControlsRunnable;
    private Handler hideHandler;
    private Runnable hideUnlockRunnable;

    /**
     * Binds the views the rest of the activity reads. It must run after setContentView and before
     * bindClickListeners, whose setupTimeSeekBar uses timeSeekBar.
     */
    private void initViews() {
        forwardRewindIcon = findViewById(R.id.ic_forward_rewind);

        brightnessText = findViewById(R.id.txt_brightness);

        volumeSeekBar = findViewById(R.id.seekbar_volume);

        volumeIcon = findViewById(R.id.ic_volume);

        previewSeekBar = findViewById(R.id.seek_bar_change_ps_play_video);

        progressValueText = findViewById(R.id.txt_progress_value);

        defaultValueText = findViewById(R.id.txt_default_value);

        timeSeekBar = findViewById(R.id.seek_bar_time_video);

        totalTimeText = findViewById(R.id.txt_time_video);

        currentTimeText = findViewById(R.id.txt_time_current);
        pauseButton = findViewById(R.id.btn_pause);

        titleText = findViewById(R.id.txt_title_alarm_music);

        videoView = findViewById(R.id.video_view);

        speedButton = findViewById(R.id.btn_speed);
        layoutTypeButton = findViewById(R.id.btn_layout_type);
        lockButton = findViewById(R.id.btn_lock_menu);
        progressBar = findViewById(R.id.progress_bar_video_playing);
    }

    /**
     * Sends every player control to onClick and the video surface to onTouch. Controls inside the
     * dialogs are wired when those dialogs are built.
     */
    private void bindClickListeners() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.view_video).setOnTouchListener(this);
        findViewById(R.id.btn_pause).setOnClickListener(this);
        findViewById(R.id.menu_bottom).setOnClickListener(this);
        findViewById(R.id.btn_speed).setOnClickListener(this);
        findViewById(R.id.btn_layout_type).setOnClickListener(this);
        findViewById(R.id.btn_lock_menu).setOnClickListener(this);
        findViewById(R.id.btn_unlock_menu).setOnClickListener(this);
        findViewById(R.id.btn_previous).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.btn_alarm).setOnClickListener(this);
        setupTimeSeekBar();
    }

    /**
     * Moves the current video's id to the front of the stored history, removing any earlier copy
     * so each id appears once. The id comes from VideoLoader by currentPath and is stored as a
     * string, and the list is written back as a whole.
     */
    private void saveToHistory() {
        List<String> historyList = PrefsHelper.getStringList(getApplicationContext(), "LIST_VIDEO_HISTORY");
        if (historyList == null) {
            historyList = new ArrayList<>();
        }

        String videoId = VideoLoader.getVideoId(currentPath, getContentResolver()) + "";
        int existingIndex = historyList.indexOf(videoId);

        if (existingIndex >= 0) {
            historyList.remove(existingIndex);
        }

        historyList.add(0, videoId);

        // keep only the 20 most recent entries
        for (int i = 0; i < historyList.size(); i++) {
            // Removing at i and then stepping i back keeps the loop on the same slot, so every
            // entry past index 19 is removed. With 22 entries, the items at 20 and 21 go and 20
            // remain.
            if (i >= 20) {
                historyList.remove(i);
                i--;
            }
        }

        PrefsHelper.setStringList(getApplicationContext(), "LIST_VIDEO_HISTORY", historyList);
    }

    /**
     * Chooses the gesture mode from the offset between the down point and the latest point. If the
     * vertical offset stays within plus or minus 100 and the horizontal offset goes beyond it, the
     * mode is seek. A larger vertical offset picks brightness when the touch started in the left
     * half of the width, otherwise volume. For example, a touch down at x = 300 on a
     * 1080-pixel-wide screen, dragged 150 up, gives brightness.
     */
    private void updateGestureDirection() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        if (currentY - touchDownY < SWIPE_THRESHOLD && currentY - touchDownY > SWIPE_THRESHOLD_NEG) {
            if (currentX - touchDownX < SWIPE_THRESHOLD && currentX - touchDownX > SWIPE_THRESHOLD_NEG) return;
            gestureMode = MODE_SEEK;
            // Beyond +100 to the right shows the forward icon; the only other way past the first
            // return is below -100, which shows rewind.
            if (currentX - touchDownX > SWIPE_THRESHOLD) {
                forwardRewindIcon.setImageResource(R.drawable.ic_forward);
            } else {
                forwardRewindIcon.setImageResource(R.drawable.ic_rewind);
            }
            return;
        } else if (currentY != touchDownY) {
            if ((currentX - touchDownX > SWIPE_THRESHOLD && currentX - touchDownX < SWIPE_THRESHOLD_NEG) || (currentX - touchDownX > SWIPE_THRESHOLD && currentX - touchDownX < SWIPE_THRESHOLD_NEG))
                return;
            // vertical swipe: left half controls brightness, right half controls volume
            if (touchDownX < screenWidth / 2) {
                gestureMode = MODE_BRIGHTNESS;
            } else {
                gestureMode = MODE_VOLUME;
            }
        }
    }

    /**
     * Creates the static handler on the thread running onCreate, the main thread. On
     * MSG_PAUSE_PLAYBACK it pauses and cancels the alarm, which also clears START_ALARM, so the
     * timer dialog next opens unchecked.
     */
    @SuppressLint("HandlerLeak")
    private void createMessageHandler() {
        sUpdateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_PAUSE_PLAYBACK) {
                    if (videoView != null) {
                        pausePlayback();
                        cancelAlarm(REQUEST_CODE_ALARM);
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Returns early when the dialog was never created or is already closed, so both the prepared
     * and the error callbacks can call it.
     */
    private void dismissLoading() {
        if (loadingDialog == null || !loadingDialog.isShowing()) return;
        loadingDialog.dismiss();
    }

    /**
     * From KitKat the flags add immersive sticky, so bars revealed by a swipe hide again by
     * themselves; older versions get the same flags without it. It is called again on resume,
     * after dialogs close and on auto-hide.
     */
    private void hideSystemUi() {
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Reads the music stream volume into bar units and applies brightnessLevel to this window
     * only, leaving the system setting alone. It runs after onCreate has loaded brightnessLevel
     * from preferences; if the window attributes are null, brightness is left unchanged.
     */
    private void initVolumeAndBrightness() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager != null) {
            volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 4;
            maxVolumeLevel = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 4;
            volumeSeekBar.setMax(maxVolumeLevel);
            volumeSeekBar.setValue(volumeLevel);
        }

        windowParams = getWindow().getAttributes();
        if (windowParams == null) return;

        windowParams.screenBrightness = (float) brightnessLevel / 100;
        getWindow().setAttributes(windowParams);
    }

    /**
     * Only accepted clicks refresh lastClickTime, so rapid clicks stay rejected until 600 ms after
     * the last accepted one. For example, with a click accepted at 1000, clicks at 1300 and 1550
     * are rejected and one at 1600 is accepted.
     */
    private boolean isClickTooFast() {
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastClickTime < CLICK_DEBOUNCE_MS) {
            return true;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    /**
     * Saves the resume state first, because saveResumeState reads the position from videoView. It
     * then stops the progress loop, clears the static handler and the playlist, and stops and
     * releases the player.
     */
    private void releasePlayer() {
        saveResumeState();
        releaseHandlers();
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.release(true);
        }
    }

    /**
     * Removes the progress loop before pausing, so the bars and the time text stay at the paused
     * position until resumePlayback posts the loop again. It relies on mainHandler and
     * pauseButton, both set in onCreate.
     */
    private void pausePlayback() {
        playing = false;
        pauseButton.setImageResource(R.drawable.ic_pause);
        mainHandler.removeCallbacks(this);
        videoView.pause();
    }

    /**
     * Clamps playlistIndex to the list's range, so with 5 items, next from index 4 clamps back to
     * 4 and replays it. Entries with an empty uri, a size of 0 or a camera-folder uri only show a
     * toast. Otherwise it resets the player to the new uri with the chosen speed, updates the
     * title, starts playback, and records the item in history.
     */
    private void playCurrentItem() {
        if (playlistIndex < 0) {
            playlistIndex = 0;
        } else if (playlistIndex > playlist.size() - 1) {
            playlistIndex = playlist.size() - 1;
        }
        if (!TextUtils.isEmpty(playlist.get(playlistIndex).getUri()) && playlist.get(playlistIndex).getSize() != 0) {
            if (playlist.get(playlistIndex).getUri().contains("DCIM/Camera")) {
                Toast.makeText(this, R.string.cant_played, Toast.LENGTH_SHORT).show();
                return;
            }
            if (videoView != null) {
                videoView.pause();
                videoView.stopPlayback();
                videoView.release(true);
                videoView.setVideoPath(playlist.get(playlistIndex).getUri());
                videoView.setPlaybackSpeed(playbackSpeed);
            }
            titleText.setText(playlist.get(playlistIndex).getPath());
            resumePlayback();
            currentPath = playlist.get(playlistIndex).getUri();
            saveToHistory();
        } else {
            Toast.makeText(this, R.string.cant_played, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the path and the current position for a later resume. Once the video has finished, it
     * instead stores the path as an empty string.
     */
    private void saveResumeState() {
        if (!playbackCompleted) {
            PrefsHelper.setString(getApplicationContext(), "VIDEO_HISTORY_PLAYING_PATH", currentPath);
            PrefsHelper.setLong(getApplicationContext(), "VIDEO_HISTORY_PLAYING_CURRENT", videoView.getCurrentPosition());
        } else {
            PrefsHelper.setString(getApplicationContext(), "VIDEO_HISTORY_PLAYING_PATH", "");
        }
    }

    /**
     * While the user drags, userSeeking stops run() from moving the thumb and the pending
     * auto-hide is dropped. On release, the progress (0 to 100) becomes milliseconds: with
     * durationMs 600000 and progress 25, the seek goes to 150000. Playback then resumes and
     * auto-hide is re-armed.
     */
    private void setupTimeSeekBar() {
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    userSeeking = true;
                    if (hideHandler != null) {
                        hideHandler.removeCallbacks(hideControlsRunnable);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (videoView != null) {
                    videoView.seekTo((durationMs * seekBar.getProgress()) / 100);
                    resumePlayback();
                }
                scheduleHideControls();
                userSeeking = false;
            }
        });
    }

    /**
     * Keeps the label and the switch's enabled state in step with the bar; a progress of 0
     * disables the switch.
     */
    private void setupAlarmSeekBar() {
        alarmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateAlarmLabel(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Hides the unlock button and the thin progress bar three seconds after locking, or after a
     * tap while locked. Callers remove the previous runnable first, since each call posts a new
     * one on a new handler.
     */
    private void scheduleHideUnlockButton() {
        unlockHandler = new Handler();
        hideUnlockRunnable = new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.btn_unlock_menu).setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        };

        unlockHandler.postDelayed(hideUnlockRunnable, 3000);
    }

    /**
     * Hides both menus and re-enters immersive mode four seconds after being armed, except while
     * locked. The runnable flips controlsVisible instead of setting it false, so it expects the
     * menus to be showing when it runs.
     */
    private void scheduleHideControls() {
        if (locked) return;
        hideHandler = new Handler();
        hideControlsRunnable = new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.menu_top).setVisibility(View.GONE);
                findViewById(R.id.menu_bottom).setVisibility(View.GONE);
                controlsVisible = !controlsVisible;
                hideSystemUi();
            }
        };
        hideHandler.postDelayed(hideControlsRunnable, 4000);
    }

    /**
     * Starts loading an ad at startup so that onCompletion can show it when the video ends; debug
     * mode is turned off.
     */
    private void initAds() {
        adManager = AdsManager.getInstance(getApplicationContext())
                .setDebugMode(false)
                .setAdUnitId(getString(R.string.admob_full_id));
        adManager.load();
    }

    /**
     * Builds a new sleep-timer dialog on each open. The bar first shows 15, then the saved
     * TIME_SETTING_ALARM. When START_ALARM is set, it shows the minutes left and disables the bar
     * and buttons: a 30-minute timer started 12 minutes ago shows 18. If the stored start time is
     * later than now, it returns before show, so no dialog appears.
     */
    private void showAlarmDialog() {
        alarmDialog = new Dialog(this);
        alarmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alarmDialog.setContentView(R.layout.dialog_alram);
        alarmDialog.setCancelable(true);
        alarmDialog.setOnShowListener(this);
        alarmDialog.setOnDismissListener(this);
        alarmSwitch = alarmDialog.findViewById(R.id.switch_alarm);
        alarmSeekBar = alarmDialog.findViewById(R.id.seek_bar_alarm);
        alarmLabel = alarmDialog.findViewById(R.id.txt_title_alarm_music);
        minusButton = alarmDialog.findViewById(R.id.btn_minus);
        plusButton = alarmDialog.findViewById(R.id.btn_plus);
        alarmSwitch.setOnClickListener(this);
        String text = getApplicationContext().getString(R.string.stop_playing_after) + " " + alarmMinutes + " " + getString(R.string.minute);
        alarmLabel.setText(text);
        alarmSeekBar.setMax(maxAlarmMinutes);
        alarmSeekBar.setProgress(alarmMinutes);
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        setupAlarmSeekBar();
        if (alarmDialog.getWindow() != null) {
            alarmDialog.getWindow()
                    .getAttributes().windowAnimations = R.style.DialogTheme;

        }
        alarmSwitch.setChecked(PrefsHelper.getBoolean(getApplicationContext(), "START_ALARM"));
        alarmSeekBar.setProgress(PrefsHelper.getInt(getApplicationContext(), "TIME_SETTING_ALARM"));
        if (alarmSwitch.isChecked()) {
            long elapsed = System.currentTimeMillis() - PrefsHelper.getLong(getApplicationContext(), "TIME_START_ALRAM_VIDEO");
            if (elapsed < 0) return;
            // Integer division drops partial minutes, so 12 minutes 50 seconds counts as 12
            // elapsed.
            long elapsedMinutes = elapsed / 60000;
            int remaining = PrefsHelper.getInt(getApplicationContext(), "TIME_SETTING_ALARM") - (int) elapsedMinutes;
            String remainingLabel = getApplicationContext().getString(R.string.stop_playing_after) + " " + remaining + " " + getString(R.string.minute);
            alarmLabel.setText(remainingLabel);
            alarmSeekBar.setProgress(remaining);
            alarmSeekBar.setEnabled(false);
            alarmDialog.findViewById(R.id.btn_minus).setEnabled(false);
            alarmDialog.findViewById(R.id.btn_plus).setEnabled(false);
        }
        alarmDialog.show();
    }

    /**
     * Builds the speed dialog fresh each time. Its buttons go through onClick, and closing it
     * calls onDismiss, which restores immersive mode and recolors the speed button.
     */
    private void showSpeedDialog() {
        speedDialog = new Dialog(this);
        speedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        speedDialog.setContentView(R.layout.dialog_speed);
        speedDialog.setCancelable(true);
        setupSpeedDialog(speedDialog);
        speedDialog.show();
        speedDialog.setOnDismissListener(this);
    }

    /**
     * Non-cancelable dialog that stays up until onPrepared or onError dismisses it.
     */
    private void showLoadingDialog() {
        loadingDialog = new LoadingDialog(VideoPlayerActivity.this, getString(R.string.msg_loading_video));
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void setLayoutFullscreen() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Shows the tutorial overlay until btn_go_it stores CHECK_SHOW_TUTORIAL as false. The getter
     * defaults to true, so a first run sees it.
     */
    private void checkShowTutorial() {
        if (PrefsHelper.getBooleanDefaultTrue(getApplicationContext(), "CHECK_SHOW_TUTORIAL")) {
            findViewById(R.id.view_tutorial).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_go_it).setOnClickListener(this);
        }
    }

    /**
     * Tints the speed button by speed: one color above 1x, white at exactly 1x, another below. The
     * exact comparison with 1 works because the speed moves in 0.25 steps, which a float holds
     * exactly.
     */
    private void updateSpeedButtonColor() {
        if (playbackSpeed > 1) {
            speedButton.setColorFilter(Color.parseColor("#FF1B43"));
        } else if (playbackSpeed == 1) {
            speedButton.setColorFilter(Color.parseColor("#FFFFFF"));
        } else if (playbackSpeed < 1) {
            speedButton.setColorFilter(Color.parseColor("#3F51B5"));
        }
    }

    /**
     * Removes any pending post before posting, so only one 200 ms progress loop runs at a time.
     */
    private void resumePlayback() {
        playing = true;
        pauseButton.setImageResource(R.drawable.ic_play);
        mainHandler.removeCallbacks(this);
        mainHandler.postDelayed(this, 200);
        videoView.start();
    }

    private void toggleLayoutMode() {
        layoutMode++;
        if (layoutMode > VideoView.VIDEO_LAYOUT_FIT_PARENT) {
            layoutMode = VideoView.VIDEO_LAYOUT_ORIGIN;
        }
        videoView.setVideoLayout(layoutMode, 0);
    }

    /**
     * onPrepared closes the loading dialog, starts the progress loop and records the duration that
     * touch seeks and the time bar depend on. An error shows a toast and closes the screen.
     * Completion marks the video finished, releases the player, shows the ad for in-app launches,
     * and closes the screen.
     */
    private void setupPlayerListeners() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                dismissLoading();
                hideSystemUi();
                mainHandler.removeCallbacks(VideoPlayerActivity.this);
                mainHandler.postDelayed(VideoPlayerActivity.this, 200);
                // Fixes the time bar's max at maxSeekProgress and shows the total time; durationMs
                // is then set from the same duration.
                setDuration(maxSeekProgress, videoView.getDuration());
                durationMs = videoView.getDuration();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                dismissLoading();
                Toast.makeText(VideoPlayerActivity.this, R.string.cant_played, Toast.LENGTH_SHORT).show();
                finish();
                return false;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Set before releasePlayer so that saveResumeState clears the stored path instead
                // of saving an end position.
                playbackCompleted = true;
                releasePlayer();
                pauseButton.setImageResource(R.drawable.ic_pause);
                if (!fromExternalIntent) {
                    adManager.show();
                }
                finish();
            }
        });
        videoView.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedTextUpdate(byte[] pixels, int width, int height) {
            }

            @Override
            public void onTimedText(String text) {
            }
        });
        videoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
            }
        });
    }

    /**
     * Cleared again by previous and next, so leaving after switching items saves a resume point
     * for the new item.
     */
    private boolean playbackCompleted = false;

    /**
     * Clears the static handler only when mainHandler exists, and always drops the shared
     * playlist, so a later in-app launch must fill it again.
     */
    void releaseHandlers() {
        if (mainHandler != null) {
            sUpdateHandler = null;
            mainHandler.removeCallbacks(this);
        }
        playlist = null;
    }

    /**
     * super finishes the activity first; releasePlayer still runs within this same call.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        releasePlayer();
    }

    /**
     * Every click that passes the debounce check re-arms the four-second auto-hide, including
     * clicks inside the dialogs.
     */
    @Override
    public void onClick(View v) {
        if (isClickTooFast()) return;
        if (hideHandler != null) {
            // Drops the pending hide runnable on hideHandler before re-arming auto-hide.
            hideHandler.removeCallbacksAndMessages(null);
        }
        scheduleHideControls();
        switch (v.getId()) {
            case R.id.btn_alarm:
                showAlarmDialog();
                break;
            case R.id.btn_back:
                finish();
                releasePlayer();
                break;
            // Reachable only from the speed dialog, whose views these fields hold. It steps down
            // by 0.25, not below 0.5, and moves the bar to match: 1.25x gives (1.25 - 0.5) * 100 /
            // 1.5 = 50.
            case R.id.btn_minus_speed:
                if (playbackSpeed <= SPEED_MIN) return;
                playbackSpeed -= 0.25f;
                speedText.setText(playbackSpeed + "x");
                speedSeekBar.setProgress((int) ((playbackSpeed - SPEED_MIN) * 100 / SPEED_RANGE));
                if (videoView != null) {
                    videoView.setPlaybackSpeed(playbackSpeed);
                }
                break;
            // Stops at 2.0x, the top of the bar, which maps to progress 100.
            case R.id.btn_plus_speed:
                if (playbackSpeed >= 2.0f) return;
                playbackSpeed += 0.25f;
                speedText.setText(playbackSpeed + "x");
                speedSeekBar.setProgress((int) ((playbackSpeed - SPEED_MIN) * 100 / SPEED_RANGE));
                if (videoView != null) {
                    videoView.setPlaybackSpeed(playbackSpeed);
                }
                break;
            // Resets to 1x, which puts the bar at 33.
            case R.id.btn_reload_speed:
                playbackSpeed = 1;
                speedText.setText(playbackSpeed + "x");
                speedSeekBar.setProgress((int) ((playbackSpeed - SPEED_MIN) * 100 / SPEED_RANGE));
                if (videoView != null) {
                    videoView.setPlaybackSpeed(playbackSpeed);
                }
                break;
            case R.id.btn_go_it:
                findViewById(R.id.view_tutorial).setVisibility(View.GONE);
                PrefsHelper.setBoolean(getApplicationContext(), "CHECK_SHOW_TUTORIAL", false);
                break;
            // Returns before any state change when the player view is absent.
            case R.id.btn_pause:
                if (videoView == null) return;
                if (playing) {
                    pausePlayback();
                } else {
                    resumePlayback();
                }
                break;
            // Switches between portrait and landscape and swaps the button icon. After 100 ms,
            // playing and the pause icon are set again from videoView.isPlaying(), so they match
            // the player after the orientation request.
            case R.id.btn_layout_type:
                if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    layoutTypeButton.setImageResource(R.drawable.ic_playing_full);
                } else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    layoutTypeButton.setImageResource(R.drawable.ic_playing_unfull);
                }
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (videoView.isPlaying()) {
                            pauseButton.setImageResource(R.drawable.ic_play);
                            playing = true;
                        } else {
                            pauseButton.setImageResource(R.drawable.ic_pause);
                            playing = false;
                        }
                    }
                }, 100);
                break;
            case R.id.btn_speed:
                updateSpeedButtonColor();
                showSpeedDialog();
                break;
            // Locking hides both menus, cancels their auto-hide, and shows the unlock button with
            // the progress bar for three seconds. While locked, taps no longer toggle the menus.
            case R.id.btn_lock_menu:
                locked = true;
                findViewById(R.id.menu_top).setVisibility(View.GONE);
                findViewById(R.id.menu_bottom).setVisibility(View.GONE);
                findViewById(R.id.btn_unlock_menu).setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                if (hideHandler != null) {
                    hideHandler.removeCallbacks(hideControlsRunnable);
                }
                unlockVisible = true;
                if (unlockHandler != null) {
                    unlockHandler.removeCallbacks(hideUnlockRunnable);
                }
                scheduleHideUnlockButton();
                break;
            // Unlocking shows the menus, marks them visible so the next tap hides them, re-arms
            // auto-hide, and cancels the pending unlock-button hide.
            case R.id.btn_unlock_menu:
                locked = false;
                findViewById(R.id.menu_top).setVisibility(View.VISIBLE);
                findViewById(R.id.menu_bottom).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_unlock_menu).setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                controlsVisible = true;
                scheduleHideControls();
                unlockVisible = false;
                if (unlockHandler != null) {
                    unlockHandler.removeCallbacks(hideUnlockRunnable);
                }
                break;
            // The index moves first and playCurrentItem clamps it, so previous on the first item
            // replays it. The completed flag is then cleared.
            case R.id.btn_previous:
                if (playlist == null) return;
                if (playlist.size() == 0) return;
                playlistIndex--;
                playCurrentItem();
                playbackCompleted = false;
                break;
            case R.id.btn_next:
                if (playlist == null) return;
                if (playlist.size() == 0) return;
                playlistIndex++;
                playCurrentItem();
                playbackCompleted = false;
                break;
            // Turning the switch on disables the bar and buttons and schedules the alarm for now
            // plus the bar's minutes, passed as hour, minute and second. For example, 45 minutes
            // at 23:30:10 gives 00:15:10, which scheduleAlarm moves to the next day. Turning it
            // off enables the controls again and cancels the alarm.
            case R.id.switch_alarm:
                if (alarmSwitch.isChecked()) {
                    alarmSeekBar.setEnabled(false);
                    minusButton.setEnabled(false);
                    plusButton.setEnabled(false);
                    minusButton.setAlpha(0.6f);
                    plusButton.setAlpha(0.6f);
                    // The product is an int; the 180-minute maximum is 10,800,000 ms, well inside
                    // int range.
                    long setTimerHintMs = Calendar.getInstance().getTimeInMillis() + (alarmSeekBar.getProgress()) * 60 * 1000;
                    Calendar calendarInstance = Calendar.getInstance();
                    calendarInstance.setTimeInMillis(setTimerHintMs);
                    scheduleAlarm(calendarInstance.get(Calendar.HOUR_OF_DAY), calendarInstance.get(Calendar.MINUTE), calendarInstance.get(Calendar.SECOND), alarmSeekBar.getProgress(), REQUEST_CODE_ALARM);
                } else {
                    alarmSeekBar.setEnabled(true);
                    minusButton.setEnabled(true);
                    plusButton.setEnabled(true);
                    minusButton.setAlpha(1f);
                    plusButton.setAlpha(1f);
                    cancelAlarm(REQUEST_CODE_ALARM);
                }
                break;
            // Minus stops at 0, where updateAlarmLabel disables the switch; plus stops at
            // maxAlarmMinutes.
            case R.id.btn_minus:
                int minusAlarmValue = alarmSeekBar.getProgress() - 1;
                if (minusAlarmValue < 0) return;
                updateAlarmLabel(minusAlarmValue);
                alarmSeekBar.setProgress(minusAlarmValue);
                break;
            case R.id.btn_plus:
                int plusAlarmValue = alarmSeekBar.getProgress() + 1;
                if (plusAlarmValue > maxAlarmMinutes) return;
                updateAlarmLabel(plusAlarmValue);
                alarmSeekBar.setProgress(plusAlarmValue);
                break;
        }
    }

    /**
     * After each configuration change, the video is set back to the scale layout so it fits the
     * new size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        videoView.setVideoLayout(VideoView.VIDEO_LAYOUT_SCALE, 0);
    }

    /**
     * Order matters here. mainHandler and the static handler exist before any callback, views are
     * bound before listeners are set, and the source is chosen before start. Playback starts
     * before the loading dialog and player listeners are set, and brightness is read from
     * preferences before it is applied.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        mainHandler = new Handler();
        // Check Vitamio
        Vitamio.isInitialized(getApplicationContext());
        // Hide system UI (immersive)
        hideSystemUi();
        createMessageHandler();
        initViews();
        bindClickListeners();
        Intent intent = getIntent();
        // An ACTION_VIEW launch first tries to resolve the Uri to a file path. If that file
        // exists, the path is used and the Uri dropped. Otherwise the Uri is played directly, and
        // the title comes from the provider's DISPLAY_NAME column, or the app name when the query
        // returns no row.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW) && intent.getData() != null) {
            videoUri = intent.getData();
            currentPath = FileUtils.resolveFilePath(this, videoUri);
            if (!TextUtils.isEmpty(currentPath) && new File(currentPath).exists()) {
                displayName = new File(currentPath).getName();
                videoUri = null;
            } else {
                currentPath = null;
                Cursor cursor = getContentResolver().query(videoUri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    cursor.close();
                } else {
                    if (cursor != null) cursor.close();
                    displayName = getString(R.string.app_name);
                }
            }
            // Marks an external launch; onCompletion skips the interstitial ad for these. The
            // playlist of an earlier in-app session is dropped so this file is what plays.
            fromExternalIntent = true;
            playlist = null;
        } else {
            // In-app launches pick the item by VIDEO_POSITION and can request a resume through
            // CHECK_VIDEO_PLAYING.
            playlistIndex = intent.getIntExtra("VIDEO_POSITION", 0);
            resumeFlag = intent.getIntExtra("CHECK_VIDEO_PLAYING", 0);
            if (playlist != null && playlist.size() != 0) {
                displayName = playlist.get(playlistIndex).getPath();
                currentPath = playlist.get(playlistIndex).getUri();
            }
            fromExternalIntent = false;
        }
        Logger.logWithTag("xxxxxxxxxxxxxx", "path2=" + currentPath);
        titleText.setText(displayName);
        if (videoUri != null) {
            if (!videoUri.toString().equals("DCIM/Camera")) {
                videoView.setVideoURI(videoUri);
            }
        } else if (playlist != null) {
            if (playlist.size() != 0) {
                // Dividing by 1000 gives 0 for any getSize below 1000, so such entries show a
                // toast and close the screen.
                if (playlist.get(playlistIndex).getSize() / 1000 == 0) {
                    Toast.makeText(this, R.string.cant_played, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // Camera-folder videos open in VideoViewActivity with the resume flag, and this
                // screen closes.
                if (playlist.get(playlistIndex).getUri().contains("DCIM/Camera")) {
                    final Intent viewIntent = new Intent(this, VideoViewActivity.class);
                    viewIntent.putExtra("KEY_URI_VIDEO_VIEW", playlist.get(playlistIndex).getUri());
                    viewIntent.putExtra("CHECK_VIDEO_PLAYING", resumeFlag);
                    startActivity(viewIntent);
                    finish();
                    return;
                } else {
                    videoView.setVideoPath(playlist.get(playlistIndex).getUri());
                }
            } else {
                // With an empty playlist, only currentPath is left to play, and the in-app branch
                // never sets it in that case, so the screen closes.
                if (TextUtils.isEmpty(currentPath)) {
                    Toast.makeText(this, R.string.cant_played, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                if (currentPath.contains("DCIM/Camera")) {
                    final Intent viewIntent = new Intent(this, VideoViewActivity.class);
                    viewIntent.putExtra("KEY_URI_VIDEO_VIEW", currentPath);
                    viewIntent.putExtra("CHECK_VIDEO_PLAYING", resumeFlag);
                    startActivity(viewIntent);
                    finish();
                    return;
                } else {
                    videoView.setVideoPath(currentPath);
                }
            }
        } else {
            // Reached when there is no Uri and no playlist, which is the case for an external
            // launch whose Uri resolved to an existing file.
            if (TextUtils.isEmpty(currentPath)) {
                Toast.makeText(this, R.string.cant_played, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            if (currentPath.contains("DCIM/Camera")) {
                final Intent viewIntent = new Intent(this, VideoViewActivity.class);
                viewIntent.putExtra("KEY_URI_VIDEO_VIEW", currentPath);
                startActivity(viewIntent);
                finish();
                return;
            } else {
                videoView.setVideoPath(currentPath);
            }
        }
        // Seeks to the stored position before start when resumeFlag is 1.
        if (resumeFlag == 1) {
            videoView.seekTo(PrefsHelper.getLong(getApplicationContext(), "VIDEO_HISTORY_PLAYING_CURRENT"));
        }
        videoView.start();
        // A stored 0 is treated as unset and replaced with 50, so a brightness saved at 0 comes
        // back as 50 next time.
        if (PrefsHelper.getInt(getApplicationContext(), "BRIGHTNESS_DEFAULT") == 0) {
            PrefsHelper.setInt(getApplicationContext(), "BRIGHTNESS_DEFAULT", 50);
        }
        brightnessLevel = PrefsHelper.getInt(getApplicationContext(), "BRIGHTNESS_DEFAULT");
        initVolumeAndBrightness();
        showLoadingDialog();
        setupPlayerListeners();
        scheduleHideControls();
        initAds();
        checkShowTutorial();
        saveToHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The error path and the system end the screen without releasePlayer.
        mainHandler.removeCallbacks(this);
        videoView.release(true);
    }

    /**
     * Shared by the speed and alarm dialogs: closing either one re-enters immersive mode and
     * refreshes the speed button's tint.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        hideSystemUi();
        updateSpeedButtonColor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Pauses whenever the screen leaves view, so on return playback waits for the user to press
     * play.
     */
    @Override
    protected void onStop() {
        if (videoView == null) return;
        pausePlayback();
        super.onStop();
    }

    /**
     * Each touch sequence becomes either one gesture or a tap. Down records the start and seeds
     * seekPercent from the current position. Moves outside the 100-pixel square pick a mode on the
     * first such move, show its overlay and adjust one step per event. Release applies a seek,
     * hides the overlay and then toggles the menus unless locked.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() != R.id.view_video) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordTouchStart(event);
                gestureMode = 0;
                lastX = 0;
                // Position as a percent of duration: 90000 ms of 600000 gives 15.
                seekPercent = (int) ((videoView.getCurrentPosition() * 100) / durationMs);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateTouchDelta(event);
                // Runs before the mode is decided, so the event that fixes the mode changes
                // nothing; each later event moves the value by one step.
                updateGestureProgress(event);
                // Only moves outside the dead zone count toward a gesture; moves inside it still
                // update lastX and lastY below.
                if (!(event.getY() - touchDownY < SWIPE_THRESHOLD && event.getY() - touchDownY > SWIPE_THRESHOLD_NEG
                        && event.getX() - touchDownX < SWIPE_THRESHOLD && event.getX() - touchDownX > SWIPE_THRESHOLD_NEG)) {
                    if (moveCount < 1) {
                        updateGestureDirection();
                        switch (gestureMode) {
                            default:
                                break;
                            case MODE_SEEK:
                                findViewById(R.id.view_change_current_video).setVisibility(View.VISIBLE);
                                break;
                            case MODE_BRIGHTNESS:
                                findViewById(R.id.view_change_brightness).setVisibility(View.VISIBLE);
                                break;
                            case MODE_VOLUME:
                                findViewById(R.id.view_change_volume).setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                    moveCount++;
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                break;
            default:
                return false;
        }

        // Reset so the next drag decides its own mode; gestureMode itself is reset on the next
        // down.
        moveCount = 0;
        switch (gestureMode) {
            default:
                break;
            case MODE_SEEK:
                findViewById(R.id.view_change_current_video).setVisibility(View.GONE);
                // Applies the previewed percent: 40 percent of 600000 ms seeks to 240000, and the
                // time bar jumps to 40 at once.
                videoView.seekTo(seekPercent * durationMs / 100);
                timeSeekBar.setProgress(seekPercent);
                resumePlayback();
                break;
            case MODE_BRIGHTNESS:
                findViewById(R.id.view_change_brightness).setVisibility(View.GONE);
                break;
            case MODE_VOLUME:
                findViewById(R.id.view_change_volume).setVisibility(View.GONE);
                break;
        }
        // Both taps and finished gestures toggle the menus. Showing them re-arms auto-hide, and
        // hiding them returns to immersive mode.
        if (!locked) {
            controlsVisible = !controlsVisible;
            if (controlsVisible) {
                findViewById(R.id.menu_top).setVisibility(View.VISIBLE);
                findViewById(R.id.menu_bottom).setVisibility(View.VISIBLE);
                if (hideHandler != null) {
                    hideHandler.removeCallbacks(hideControlsRunnable);
                }
                scheduleHideControls();
            } else {
                findViewById(R.id.menu_top).setVisibility(View.GONE);
                findViewById(R.id.menu_bottom).setVisibility(View.GONE);
                if (hideHandler != null) {
                    hideHandler.removeCallbacks(hideControlsRunnable);
                    hideSystemUi();
                }
            }
        }
        // While locked, any release shows the unlock button again and restarts its three-second
        // hide.
        if (unlockVisible) {
            findViewById(R.id.btn_unlock_menu).setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            if (unlockHandler != null) {
                unlockHandler.removeCallbacks(hideUnlockRunnable);
                scheduleHideUnlockButton();
            }
        }
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /**
     * Body of the progress loop. It turns the position into a 0 to 100 value for both bars (150000
     * ms of 600000 gives 25), skips the time bar while the user drags it, and posts the time text
     * update.
     */
    @Override
    public void run() {
        long progress = videoView.getCurrentPosition() * maxSeekProgress / videoView.getDuration();
        if (!userSeeking) {
            timeSeekBar.setProgress((int) progress);
        }
        progressBar.setProgress((int) progress);
        currentTimeText.post(new Runnable() {
            @Override
            public void run() {
                currentTimeText.setText(DurationFormatter.formatDuration(videoView.getCurrentPosition()));
            }
        });
        // Reposts itself every 200 ms on mainHandler. pausePlayback, releaseHandlers and onDestroy
        // stop this loop; whatever starts playback posts it again.
        mainHandler.postDelayed(this, 200);
    }

    /**
     * Builds a PendingIntent with the same service class and request code as scheduleAlarm's, so
     * AlarmManager can match and cancel it. It then clears START_ALARM, so the dialog opens
     * unchecked.
     */
    private void cancelAlarm(int requestCode) {
        alarmManager =
                (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, new Intent(this, AlarmDayVideoService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        PrefsHelper.setBoolean(getApplicationContext(), "START_ALARM", false);
    }

    /**
     * At 0 minutes the switch is disabled and dimmed and the label asks for a timer; any other
     * value shows the minutes and enables the switch.
     */
    private void updateAlarmLabel(int progress) {
        if (progress == 0) {
            alarmSwitch.setEnabled(false);
            alarmSwitch.setAlpha(0.6f);
            alarmLabel.setText(R.string.set_timer);
        } else {
            alarmSwitch.setEnabled(true);
            alarmSwitch.setAlpha(1f);
            String label = getApplicationContext().getString(R.string.stop_playing_after) + " " + progress + " " + getString(R.string.minute);
            alarmLabel.setText(label);
        }
    }

    /**
     * Applies one step per move event, by direction relative to the previous event rather than by
     * distance, so a drag's effect depends on how many move events it produces.
     */
    private void updateGestureProgress(MotionEvent event) {
        switch (gestureMode) {
            default:
                break;
            // Each step is 1 percent of the duration, clamped to 0 to 100; the overlay shows the
            // target time over the total and moves the preview bar.
            case MODE_SEEK:
                if (event.getX() - lastX < 0) {
                    forwardRewindIcon.setImageResource(R.drawable.ic_rewind);
                    if (seekPercent > 0) seekPercent -= 1;
                } else {
                    forwardRewindIcon.setImageResource(R.drawable.ic_forward);
                    if (seekPercent < 100) seekPercent += 1;
                }
                String time = DurationFormatter.formatDuration(seekPercent * durationMs / 100);
                String totalTime = "/" + DurationFormatter.formatDuration(durationMs);
                progressValueText.setText(time);
                defaultValueText.setText(totalTime);
                previewSeekBar.setProgress(seekPercent);
                break;
            // Moving up raises brightness by one percent and moving down lowers it, clamped to 0
            // to 100. The value is applied to the window and saved as the next session's default.
            case MODE_BRIGHTNESS:
                if (event.getY() - lastY < 0) {
                    if (brightnessLevel < 100)
                        brightnessLevel += 1;
                } else {
                    if (brightnessLevel > 0)
                        brightnessLevel -= 1;
                }
                if (windowParams != null) {
                    windowParams.screenBrightness = (float) brightnessLevel / 100;
                    getWindow().setAttributes(windowParams);
                    PrefsHelper.setInt(getApplicationContext(), "BRIGHTNESS_DEFAULT", brightnessLevel);
                }
                brightnessText.setText(brightnessLevel + "%");
                break;
            case MODE_VOLUME:
                // Moving up raises volumeLevel by 1 per move event, capped at the bar's maximum,
                // four times the stream's.
                if (event.getY() - lastY < 0) {
                    if (volumeLevel < maxVolumeLevel)
                        volumeLevel += 1;
                } else {
                    if (volumeLevel > 0)
                        volumeLevel -= 1;
                }
                volumeSeekBar.setValue(volumeLevel);
                volumeIcon.setImageResource(volumeLevel == 0 ? R.drawable.ic_volume_x : R.drawable.ic_volume);
                volumeIcon.setAlpha(volumeLevel == 0 ? 150 : 255);
                // The stream index is bar units divided by 4 with integer division, so the stream
                // changes only every fourth step: 27 gives 6 and 28 gives 7.
                if (audioManager != null)
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel / 4,
                            0);
                break;
        }
    }

    /**
     * Records the latest point that updateGestureDirection compares with the down point.
     */
    private void updateTouchDelta(MotionEvent event) {
        currentX = event.getX();
        currentY = event.getY();
        deltaX = event.getX() - touchDownX;
        deltaY = event.getY() - touchDownY;
    }

    /**
     * Binds the dialog's views into the fields that onClick updates, and sets the bar and text
     * from the current speed.
     */
    private void setupSpeedDialog(Dialog speedDialog) {
        speedText = speedDialog.findViewById(R.id.txt_speed_speed);
        minusSpeedButton = speedDialog.findViewById(R.id.btn_minus_speed);
        plusSpeedButton = speedDialog.findViewById(R.id.btn_plus_speed);
        reloadSpeedButton = speedDialog.findViewById(R.id.btn_reload_speed);
        speedSeekBar = speedDialog.findViewById(R.id.seek_bar_speed);
        reloadSpeedButton.setOnClickListener(this);
        minusSpeedButton.setOnClickListener(this);
        plusSpeedButton.setOnClickListener(this);
        reloadSpeedButton.setOnClickListener(this);
        speedSeekBar.setMax(100);
        speedSeekBar.setProgress((int) ((playbackSpeed - SPEED_MIN) * 100 / SPEED_RANGE));
        speedText.setText(playbackSpeed + "x");
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // snap the speed to steps of 0.25x
                    int speedProgressInt = (int) (progress * SPEED_RANGE);
                    playbackSpeed = (speedProgressInt / 25 * 25) / 100f + SPEED_MIN;
                    speedText.setText(playbackSpeed + "x");
                    if (videoView != null) {
                        videoView.setPlaybackSpeed(playbackSpeed);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void setDuration(int seekMax, long duration) {
        timeSeekBar.setMax(seekMax);
        totalTimeText.setText(DurationFormatter.formatDuration(duration));
    }

    private void recordTouchStart(MotionEvent event) {
        touchDownX = event.getX();
        touchDownY = event.getY();
    }

    /**
     * Schedules AlarmDayVideoService at the given wall-clock time with RTC_WAKEUP. From KitKat the
     * alarm fires once at the exact time; older versions get a daily repeating alarm.
     */
    private void scheduleAlarm(int hour, int minute, int second, int progress, int requestCode) {
        alarmManager =
                (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(this, AlarmDayVideoService.class);
        PendingIntent pendingIntentAlarm = PendingIntent.getService(this, requestCode,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Rebuilds the target from hour, minute and second on the current Calendar. Fields not set
        // keep the values of now; a time already past today (a timer running past midnight) is
        // tomorrow's.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        if (calendar.before(Calendar.getInstance())) calendar.add(Calendar.DATE, 1);
        if (alarmManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntentAlarm);
            } else {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, pendingIntentAlarm);
            }
        }
        // Records that the timer is on, its length in minutes and its start time; showAlarmDialog
        // uses these to count down the minutes left.
        PrefsHelper.setBoolean(getApplicationContext(), "START_ALARM", true);
        PrefsHelper.setInt(getApplicationContext(), "TIME_SETTING_ALARM", progress);
        PrefsHelper.setLong(getApplicationContext(), "TIME_START_ALRAM_VIDEO", System.currentTimeMillis());
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }
}
