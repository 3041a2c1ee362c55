/*
 * Plays one video full screen in a VideoView, taking its path from the launching intent,
 * optionally resuming from a saved position, and moving its id to the front of a 20-entry history
 * list kept in preferences. Touches on the video area choose a brightness, volume or seek mode
 * once a swipe passes 100 pixels, apply one step per move event, and commit a seek when the finger
 * lifts. The activity is itself the progress Runnable: it reposts itself every 200 ms on
 * progressHandler, and pausePlayback and resumePlayback remove it and post it again. A sleep-timer
 * dialog schedules an AlarmManager alarm for a service and records the timer in preferences, and a
 * public static handler lets other code pause playback with MSG_PAUSE_PLAYBACK. Menus hide on
 * their own after 4 seconds, and lock mode shows an unlock button that hides after 3 seconds.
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
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import dallavan.com.videoplayer.custtom_view.LoadingDialog;
import dallavan.com.videoplayer.service.AlarmDayVideoService;
import dallavan.com.videoplayer.util.DurationFormatter;
import dallavan.com.videoplayer.util.PrefsHelper;
import dallavan.com.videoplayer.video.VideoLoader;

import com.dallavan.core.AdsManager;
import com.shoaib.video.music.videoplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Registered as the click, touch and dialog-dismiss listener for its own views and the timer
 * dialog, and posted to progressHandler as the Runnable.
 */
public class VideoViewActivity extends AppCompatActivity implements
		View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener, DialogInterface.OnShowListener, DialogInterface.OnDismissListener, Runnable {
	private SeekBar timeSeekBar;
	private TextView titleText;
	private TextView totalTimeText;
	private TextView currentTimeText;
	private ImageView speedButton;
	private ImageView layoutButton;
	private ImageView lockButton;
	private SeekBar alarmSeekBar;
	private SwitchCompat alarmSwitch;
	private TextView alarmTitleText;
	private ImageView alarmMinusButton;
	private ImageView alarmPlusButton;
	private ImageView pauseButton;

	/**
	 * Gesture modes stored in gestureMode; 0 means no mode has been chosen since the last
	 * ACTION_DOWN.
	 */
	private final int MODE_BRIGHTNESS = 1;
	private final int MODE_VOLUME = 2;
	private final int MODE_SEEK = 3;
	/**
	 * Distance in touch pixels that a finger must move from the down point, in either direction,
	 * before a gesture mode is chosen.
	 */
	private final float SWIPE_LIMIT = 100;
	private final float SWIPE_LIMIT_NEGATIVE = -100;
	/**
	 * Upper bound for brightnessLevel, which is divided by 100 to give a window screenBrightness
	 * between 0.0 and 1.0.
	 */
	private final float MAX_BRIGHTNESS = 100;

	/**
	 * Down point recorded on ACTION_DOWN; every threshold and side test measures from here.
	 */
	private float downX = 0, downY = 0;
	private float deltaX = 0, deltaY = 0;
	private float currentX = 0, currentY = 0;
	private int gestureMode = 0;
	/**
	 * Counts move events past the threshold; a mode is chosen only while this is 0, so the first
	 * such move fixes it until ACTION_UP resets the count.
	 */
	private int moveCount = 0;
	/**
	 * Position of the previous move event, compared with the current one to decide each step's
	 * direction.
	 */
	private float lastX = 0, lastY = 0;

	public static final int MSG_PAUSE_PLAYBACK = 1111;
	/**
	 * Created in createUpdateHandler and set to null by stopProgressUpdates, so code reading it
	 * must handle null.
	 */
	public static Handler updateHandler;

	/**
	 * Brightness as a percentage, 0 to 100, starting at 50.
	 */
	private int brightnessLevel = 50;
	/**
	 * Volume in quarter steps of the music stream: stream volume times 4, so a stream maximum of
	 * 15 gives a bar maximum of 60 and four move steps change the stream by one.
	 */
	private int volumeLevel = 10;
	private int maxVolumeLevel = 0;
	/**
	 * Playback position as a percentage, 0 to 100, taken from the player on ACTION_DOWN, stepped
	 * by seek moves and applied on ACTION_UP.
	 */
	private int seekPercent = 0;
	/**
	 * Duration in milliseconds, set once the player is prepared; 0 until then.
	 */
	private long videoDuration = 0;

	private boolean menuVisible = true;

	/* gestures */
	private TextView progressValueText, defaultValueText;
	private ImageView gestureIcon;
	private TextView brightnessText;
	private BoxedVertical volumeSeekBar;
	private ImageView volumeIcon;
	private SeekBar playbackSeekBar;

	/**
	 * Maximum of the time seek bar; run() and setVideoDuration both use it, so the bar reads in
	 * percent.
	 */
	private int maxProgress = 100;
	/**
	 * True while playing; the pause button toggles on it, and the button shows ic_play while
	 * playing and ic_pause while paused.
	 */
	private boolean isPlaying = true;
	/**
	 * True while the user drags the time bar, so run() does not move the thumb from under the
	 * finger.
	 */
	private boolean isSeeking = false;
	private int trackIndex = 0;
	private ProgressBar playingProgressBar;
	/**
	 * Sleep-timer range in minutes, from 0 to 180, with 15 preselected when the dialog opens.
	 */
	private int alarmMaxMinutes = 180;
	private int alarmDefaultMinutes = 15;

	private Handler progressHandler = null;
	/**
	 * True while locked; each tap release then brings back the unlock button for another 3
	 * seconds.
	 */
	private boolean unlockVisible = false;
	private float playbackSpeed = 1.0f;
	private boolean isLocked = false;
	private long lastPosition = 0;

	/**
	 * Set on completion so savePlaybackState clears the saved path instead of storing a position.
	 */
	private boolean isCompleted = false;
	private VideoView videoView;
	private ProgressDialog loadingDialog;
	private String videoPath = "";
	/**
	 * Both handlers are replaced by new instances on every schedule call, so callers remove the
	 * pending task from the current instance before scheduling again.
	 */
	private Handler hideMenuHandler;
	private Runnable hideMenuTask;
	private Handler unlockHandler;
	private Runnable hideUnlockTask;
	private WindowManager.LayoutParams windowLayoutParams;
	private AudioManager audioManager;
	public static final int ALARM_REQUEST_CODE = 110;
	private AlarmManager alarmManager;
	private Dialog alarmDialog;
	private ImageView topIcon;
	private ImageView bottomIcon;
	private AdsManager adsManager;
	private long lastClickTime = 0;
	/**
	 * Taps within 600 ms of the last accepted tap are dropped.
	 */
	private static final long TAP_DEBOUNCE_MS = 600L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_view);
		// Full-screen flag is set before initPlayer so the first frame is laid out without the
		// status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initPlayer();
	}

	/**
	 * Must run before bindClickListeners and initAudio, which use timeSeekBar and volumeSeekBar.
	 */
	private void bindViews() {
		gestureIcon = findViewById(R.id.ic_forward_rewind);
		brightnessText = findViewById(R.id.txt_brightness);
		volumeSeekBar = findViewById(R.id.seekbar_volume);
		volumeIcon = findViewById(R.id.ic_volume);
		playbackSeekBar = findViewById(R.id.seek_bar_change_ps_play_video);
		progressValueText = findViewById(R.id.txt_progress_value);
		defaultValueText = findViewById(R.id.txt_default_value);
		timeSeekBar = findViewById(R.id.seek_bar_time_video);
		totalTimeText = findViewById(R.id.txt_time_video);
		currentTimeText = findViewById(R.id.txt_time_current);
		pauseButton = findViewById(R.id.btn_pause);
		titleText = findViewById(R.id.txt_title_alarm_music);
		speedButton = findViewById(R.id.btn_speed);
		layoutButton = findViewById(R.id.btn_layout_type);
		lockButton = findViewById(R.id.btn_lock_menu);
		playingProgressBar = findViewById(R.id.progress_bar_video_playing);
	}

	/**
	 * The tutorial button and the timer dialog's switch, minus and plus buttons get this listener
	 * later, when their views are shown.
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
		setupSeekListener();
	}

	// A mostly horizontal swipe seeks; otherwise the left half changes brightness and the right half volume.
	private void determineGestureMode() {
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		// Vertical travel within 100 pixels either way while horizontal travel reaches 100 picks
		// seek; e.g. down at (500,300) and now at (650,340) gives dy 40 and dx 150, so seek with
		// the forward icon.
		if (currentY - downY < SWIPE_LIMIT && currentY - downY > SWIPE_LIMIT_NEGATIVE) {
			if (currentX - downX >= SWIPE_LIMIT || currentX - downX <= SWIPE_LIMIT_NEGATIVE) {
				gestureMode = MODE_SEEK;
				if (currentX - downX > SWIPE_LIMIT) {
					gestureIcon.setImageResource(R.drawable.ic_forward);
				} else {
					gestureIcon.setImageResource(R.drawable.ic_rewind);
				}
			}
		} else if (currentY != downY && (currentX - downX <= SWIPE_LIMIT || currentX - downX >= SWIPE_LIMIT_NEGATIVE)) {
			// On a 1080-pixel-wide screen a down at x 300 is below 540, so the swipe changes
			// brightness.
			if (downX < screenWidth / 2) {
				gestureMode = MODE_BRIGHTNESS;
			} else {
				gestureMode = MODE_VOLUME;
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private void createUpdateHandler() {
		// A message with what == MSG_PAUSE_PLAYBACK pauses playback and cancels the alarm.
		// Other code reaches this handler through the static field, which stopProgressUpdates sets
		// to null.
		// Only the list player's camera hand-off starts this activity, and that player is finished.
		VideoPlayerActivity.sUpdateHandler = null;
		// Built with no Looper argument during onCreate, so it uses the main thread's looper and
		// handleMessage can touch the VideoView.
		updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_PAUSE_PLAYBACK) {
					if (videoView != null) {
						pausePlayback();
						// cancelAlarm also clears START_ALARM, so the timer dialog opens with its
						// switch off next time.
						cancelAlarm(ALARM_REQUEST_CODE);
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void setImmersiveMode() {
		// Hides the status and navigation bars; from KitKat on, the sticky immersive flag keeps
		// them hidden after a swipe briefly reveals them.
		getWindow().getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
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
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	/**
	 * Binds views before listeners and audio, starts the video, then sets up progress updates, the
	 * pause handler, the tutorial and the history list.
	 */
	private void initPlayer() {
		bindViews();
		bindClickListeners();
		initAudio();
		scheduleMenuHide();
		initAds();
		videoView = findViewById(R.id.video_view);
		// A value of 1 resumes at the position savePlaybackState stored when the last video
		// stopped.
		int checkVideoPlaying = getIntent().getIntExtra("CHECK_VIDEO_PLAYING", 0);
		// The intent must carry extras holding KEY_URI_VIDEO_VIEW; without an extras bundle this
		// call throws NullPointerException.
		videoPath = getIntent().getExtras().getString("KEY_URI_VIDEO_VIEW");
		videoView.setVideoURI(Uri.parse(videoPath));
		if (checkVideoPlaying == 1) {
			// The seek is issued before start so playback begins at the saved position.
			videoView.seekTo((int) PrefsHelper.getLong(getApplicationContext(), "VIDEO_HISTORY_PLAYING_CURRENT"));
		}

		videoView.start();
		// The loading dialog stays up until onPrepared dismisses it.
		showLoadingDialog();

		File videoFile = new File(videoPath);
		String videoName = videoFile.getName();
		titleText.setText(videoName);

		// isCompleted is set before saving so the saved resume path is cleared, and the
		// interstitial is shown after finish.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				isCompleted = true;
				stopPlaybackAndSave();
				finish();
				if (adsManager != null) {
					adsManager.show();
				}
			}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				dismissLoading();
				// Duration is known only once the player is prepared, so videoDuration is assigned
				// here for touch seeking and bar seeking.
				setVideoDuration(maxProgress, videoView.getDuration());
				videoDuration = videoView.getDuration();
			}
		});

		progressHandler = new Handler();
		// First progress tick after 200 ms; each tick reposts itself.
		progressHandler.postDelayed(this, 200);
		createUpdateHandler();
		showTutorialIfNeeded();

		// History holds video ids as strings, newest first.
		List<String> historyIds = PrefsHelper.getStringList(getApplicationContext(), "LIST_VIDEO_HISTORY");
		if (historyIds == null) {
			historyIds = new ArrayList<>();
		}
		String videoId = "" + VideoLoader.getVideoId(videoPath, getContentResolver());
		// Removing an existing entry keeps each id once; e.g. [a, b, c] after playing b becomes
		// [b, a, c].
		int existingIndex = historyIds.indexOf(videoId);
		if (existingIndex >= 0) {
			historyIds.remove(existingIndex);
		}
		historyIds.add(0, videoId);
		// Keeps the 20 newest entries; i is decremented so the entry that shifts into index i is
		// checked too, e.g. 21 entries lose index 20 and the loop ends.
		for (int i = 0; i < historyIds.size(); i++) {
			if (i >= 20) {
				historyIds.remove(i);
				i--;
			}
		}
		PrefsHelper.setStringList(getApplicationContext(), "LIST_VIDEO_HISTORY", historyIds);
	}

	private void initAudio() {
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioManager != null) {
			// Scaling by 4 gives the bar four steps for each stream volume step.
			volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 4;
			maxVolumeLevel = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 4;
			volumeSeekBar.setMax(maxVolumeLevel);
			volumeSeekBar.setValue(volumeLevel);
		}
		windowLayoutParams = getWindow().getAttributes();
		if (windowLayoutParams == null) {
			return;
		}
		// Sets this window's brightness from the percentage, e.g. 50 gives 0.5.
		windowLayoutParams.screenBrightness = (float) brightnessLevel / 100;
		getWindow().setAttributes(windowLayoutParams);
	}

	// Ignores taps that come within TAP_DEBOUNCE_MS of the previous one.
	private boolean isDebounced() {
		// A rejected tap does not update lastClickTime, e.g. taps at 1000 ms and 1400 ms leave it
		// at 1000, so a tap at 1650 ms is accepted.
		if (SystemClock.elapsedRealtime() - lastClickTime < TAP_DEBOUNCE_MS) {
			return true;
		}
		lastClickTime = SystemClock.elapsedRealtime();
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The position is saved after the back press has begun finishing the activity but before
		// the player is stopped.
		stopPlaybackAndSave();
	}

	/**
	 * Order matters: savePlaybackState reads the position before stopPlayback releases the player.
	 */
	private void stopPlaybackAndSave() {
		savePlaybackState();
		stopProgressUpdates();
		if (videoView != null) {
			videoView.stopPlayback();
		}
	}

	@Override
	public void onClick(View v) {
		if (isDebounced()) {
			return;
		}
		// The old handler's hide task must be removed here because scheduleMenuHide replaces
		// hideMenuHandler, and the old task would still fire.
		if (hideMenuHandler != null) {
			hideMenuHandler.removeCallbacksAndMessages(null);
		}
		scheduleMenuHide();
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			stopPlaybackAndSave();
			return;

		case R.id.btn_pause:
			if (videoView == null) {
				return;
			}
			if (isPlaying) {
				pausePlayback();
			} else {
				resumePlayback();
			}
			break;

		// Unlocking brings the menus back, restarts their 4-second hide timer and cancels the
		// pending unlock-button hide.
		case R.id.btn_unlock_menu:
			isLocked = false;
			findViewById(R.id.menu_top).setVisibility(View.VISIBLE);
			findViewById(R.id.menu_bottom).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_unlock_menu).setVisibility(View.GONE);
			playingProgressBar.setVisibility(View.GONE);
			menuVisible = true;
			scheduleMenuHide();
			unlockVisible = false;
			if (unlockHandler != null) {
				unlockHandler.removeCallbacks(hideUnlockTask);
			}
			return;

		// Locking hides the menus, cancels their auto-hide and shows the unlock button and the
		// thin progress bar for 3 seconds.
		case R.id.btn_lock_menu:
			isLocked = true;
			findViewById(R.id.menu_top).setVisibility(View.GONE);
			findViewById(R.id.menu_bottom).setVisibility(View.GONE);
			findViewById(R.id.btn_unlock_menu).setVisibility(View.VISIBLE);
			playingProgressBar.setVisibility(View.VISIBLE);
			if (hideMenuHandler != null) {
				hideMenuHandler.removeCallbacks(hideMenuTask);
			}
			unlockVisible = true;
			if (unlockHandler != null) {
				unlockHandler.removeCallbacks(hideUnlockTask);
			}
			scheduleUnlockHide();
			return;

		case R.id.btn_alarm:
			showAlarmDialog();
			return;

		case R.id.btn_layout_type:
			// Toggles between landscape and portrait, swapping the layout icon to match.
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				layoutButton.setImageResource(R.drawable.ic_playing_full);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				layoutButton.setImageResource(R.drawable.ic_playing_unfull);
			}
			// After 100 ms the pause button and isPlaying are reset from the player's real state,
			// since the orientation change may change it.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (videoView.isPlaying()) {
						pauseButton.setImageResource(R.drawable.ic_play);
						isPlaying = true;
						return;
					}
					pauseButton.setImageResource(R.drawable.ic_pause);
					isPlaying = false;
				}
			}, 100L);
			return;

		case R.id.btn_next:
			// Next and previous only change trackIndex.
			trackIndex++;
			return;

		case R.id.btn_go_it:
			findViewById(R.id.view_tutorial).setVisibility(View.GONE);
			// Storing false keeps the tutorial hidden on later launches.
			PrefsHelper.setBoolean(getApplicationContext(), "CHECK_SHOW_TUTORIAL", false);
			return;

		case R.id.btn_minus:

			// Steps the timer down one minute, stopping at 0; setProgress also fires the bar
			// listener, which updates the label again.
			int minusAlarmValue = alarmSeekBar.getProgress() - 1;
			if (minusAlarmValue < 0) {
				return;
			}
			updateAlarmLabel(minusAlarmValue);
			alarmSeekBar.setProgress(minusAlarmValue);
			return;

		case R.id.btn_plus:
			// Steps the timer up one minute, stopping at alarmMaxMinutes.
			int plusAlarmValue = alarmSeekBar.getProgress() + 1;
			if (plusAlarmValue > alarmMaxMinutes) {
				return;
			}
			updateAlarmLabel(plusAlarmValue);
			alarmSeekBar.setProgress(plusAlarmValue);
			return;

		case R.id.btn_previous:
			trackIndex--;
			return;

		case R.id.btn_speed:
			updateSpeedColor();
			break;

		case R.id.switch_alarm:
			// The switch has already toggled when the click arrives, so checked means the user
			// just turned the timer on and the controls are locked.
			if (alarmSwitch.isChecked()) {
				alarmSeekBar.setEnabled(false);
				alarmMinusButton.setEnabled(false);
				alarmPlusButton.setEnabled(false);
				alarmMinusButton.setAlpha(0.6f);
				alarmPlusButton.setAlpha(0.6f);
				// The end time is now plus the chosen minutes, e.g. 15 at 14:50:30 gives 15:05:30;
				// only hour, minute and second are passed on, and the largest value, 180 minutes,
				// fits in an int as 10,800,000 ms.
				long alarmTime = Calendar.getInstance().getTimeInMillis() + alarmSeekBar.getProgress() * 60 * 1000;
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(alarmTime);
				scheduleAlarm(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), alarmSeekBar.getProgress(), ALARM_REQUEST_CODE);
			} else {
				// Turning the switch off unlocks the controls and cancels the scheduled alarm.
				alarmSeekBar.setEnabled(true);
				alarmMinusButton.setEnabled(true);
				alarmPlusButton.setEnabled(true);
				alarmMinusButton.setAlpha(1.0f);
				alarmPlusButton.setAlpha(1.0f);
				cancelAlarm(ALARM_REQUEST_CODE);
				return;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Closing the timer dialog hides the system bars again and refreshes the speed button's
		// color.
		setImmersiveMode();
		updateSpeedColor();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (videoView == null) {
			return;
		}
		// Leaving the foreground pauses the video, which also stops the progress ticks.
		pausePlayback();
		super.onStop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the video area handles gestures; returning true for the other actions claims the
		// rest of the touch sequence.
		if (v.getId() != R.id.view_video) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				recordTouchStart(event);
				gestureMode = 0;
				lastX = 0;
				// Converts the position to a percentage, e.g. 30,000 ms of 120,000 ms gives 25.
				seekPercent = (int) ((videoView.getCurrentPosition() * 100) / videoDuration);
				return true;

			case MotionEvent.ACTION_MOVE:
				recordTouchMove(event);
				// applyGesture runs before the mode is chosen, so the move that chooses the mode
				// applies no step.
				applyGesture(event);
				// Checks whether this move has gone at least 100 pixels from the down point on
				// either axis.
				if ((event.getY() - downY >= SWIPE_LIMIT || event.getY() - downY <= SWIPE_LIMIT_NEGATIVE)
						|| (event.getX() - downX >= SWIPE_LIMIT || event.getX() - downX <= SWIPE_LIMIT_NEGATIVE)) {
					// The mode is chosen once per gesture, and only its overlay is shown.
					if (moveCount < 1) {
						determineGestureMode();
						switch (gestureMode) {
							case MODE_BRIGHTNESS:
								findViewById(R.id.view_change_brightness).setVisibility(View.VISIBLE);
								break;
							case MODE_VOLUME:
								findViewById(R.id.view_change_volume).setVisibility(View.VISIBLE);
								break;
							case MODE_SEEK:
								findViewById(R.id.view_change_current_video).setVisibility(View.VISIBLE);
								break;
						}
					}
					moveCount++;
				}
				// Stored so the next move's direction is measured against this event.
				lastX = event.getX();
				lastY = event.getY();
				return true;
			case MotionEvent.ACTION_UP:
				moveCount = 0;
				switch (gestureMode) {
					case MODE_BRIGHTNESS:
						findViewById(R.id.view_change_brightness).setVisibility(View.GONE);
						break;
					case MODE_VOLUME:
						findViewById(R.id.view_change_volume).setVisibility(View.GONE);
						break;
					case MODE_SEEK:
						findViewById(R.id.view_change_current_video).setVisibility(View.GONE);
						// Applies the percentage, e.g. 40 of 120,000 ms seeks to 48,000 ms, then
						// syncs the time bar and resumes playback.
						videoView.seekTo((int) ((seekPercent * videoDuration) / 100));
						timeSeekBar.setProgress(seekPercent);
						resumePlayback();
						break;
				}
				// Every release, including the end of a swipe, toggles the menus unless the screen
				// is locked.
				if (!isLocked) {
					menuVisible = !menuVisible;
					if (menuVisible) {
						findViewById(R.id.menu_top).setVisibility(View.VISIBLE);
						findViewById(R.id.menu_bottom).setVisibility(View.VISIBLE);
						if (hideMenuHandler != null) {
							hideMenuHandler.removeCallbacks(hideMenuTask);
						}
						scheduleMenuHide();
					} else {
						findViewById(R.id.menu_top).setVisibility(View.GONE);
						findViewById(R.id.menu_bottom).setVisibility(View.GONE);
						if (hideMenuHandler != null) {
							hideMenuHandler.removeCallbacks(hideMenuTask);
							setImmersiveMode();
						}
					}
				}
				// While locked, a tap shows the unlock button again and restarts its 3-second
				// hide.
				if (unlockVisible) {
					findViewById(R.id.btn_unlock_menu).setVisibility(View.VISIBLE);
					playingProgressBar.setVisibility(View.VISIBLE);
					if (unlockHandler != null) {
						unlockHandler.removeCallbacks(hideUnlockTask);
						scheduleUnlockHide();
					}
				}
				return true;
		}
		// Actions other than down, move and up are not consumed.
		return false;
	}

	@Override
	public void run() {
		// Maps the position onto the bar range, e.g. 30,000 ms of 120,000 ms with maxProgress 100
		// gives 25.
		long progress = (videoView.getCurrentPosition() * maxProgress) / videoView.getDuration();
		if (!isSeeking) {
			timeSeekBar.setProgress((int) progress);
		}
		playingProgressBar.setProgress((int) progress);
		// The time label update is posted to the text view's queue.
		currentTimeText.post(new Runnable() {
			@Override
			public void run() {
				currentTimeText.setText(DurationFormatter.formatDuration(videoView.getCurrentPosition()));
			}
		});
		// Reposts itself every 200 ms until pausePlayback or stopProgressUpdates removes it from
		// progressHandler; whatever starts playback posts it again.
		progressHandler.postDelayed(this, 200L);
		// Read after the repost, so it holds the position at the end of this tick.
		lastPosition = videoView.getCurrentPosition();
	}

	private void cancelAlarm(int requestCode) {
		alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		// The PendingIntent uses the same request code and service intent as scheduleAlarm, so it
		// matches the scheduled one and the cancel removes it.
		PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, new Intent(this, AlarmDayVideoService.class), PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
		PrefsHelper.setBoolean(getApplicationContext(), "START_ALARM", false);
	}

	/**
	 * Stores the path and position that initPlayer reads when started with CHECK_VIDEO_PLAYING set
	 * to 1; after completion only the path is cleared.
	 */
	private void savePlaybackState() {
		if (!isCompleted) {
			PrefsHelper.setString(getApplicationContext(), "VIDEO_HISTORY_PLAYING_PATH", videoPath);
			PrefsHelper.setLong(getApplicationContext(), "VIDEO_HISTORY_PLAYING_CURRENT", (long) videoView.getCurrentPosition());
			return;
		}
		PrefsHelper.setString(getApplicationContext(), "VIDEO_HISTORY_PLAYING_PATH", "");
	}

	private void updateAlarmLabel(int minutes) {
		// With 0 minutes the switch is disabled and dimmed, so a timer cannot be started at zero.
		if (minutes == 0) {
			alarmSwitch.setEnabled(false);
			alarmSwitch.setAlpha(0.6f);
			alarmTitleText.setText(R.string.set_timer);
			return;
		}
		alarmSwitch.setEnabled(true);
		alarmSwitch.setAlpha(1.0f);
		String label = getApplicationContext().getString(R.string.stop_playing_after) + " " + minutes + " " + getString(R.string.minute);
		alarmTitleText.setText(label);
	}

	/**
	 * Removing the progress task stops the bar and time text updating while paused.
	 */
	private void pausePlayback() {
		isPlaying = false;
		pauseButton.setImageResource(R.drawable.ic_pause);
		progressHandler.removeCallbacks(this);
		videoView.pause();
	}

	/**
	 * The time bar is in percent; on release it is converted to milliseconds, e.g. 50 of 120,000
	 * ms gives 60,000.
	 */
	private void setupSeekListener() {
		timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags set isSeeking; the progress set by run() comes with fromUser
				// false.
				if (fromUser) {
					isSeeking = true;
					if (hideMenuHandler != null) {
						hideMenuHandler.removeCallbacks(hideMenuTask);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (videoView != null) {
					// The long cast keeps the product from overflowing an int on long videos.
					videoView.seekTo((int) (((long) seekBar.getProgress() * videoDuration) / 100));
					resumePlayback();
				}
				// The menu hide timer, cancelled while dragging, starts again after release.
				scheduleMenuHide();
				isSeeking = false;
			}
		});
	}

	private void setupAlarmSeekListener() {
		alarmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The label follows the bar, including changes made by setProgress.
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
	 * Hides the unlock button and progress bar after 3 seconds; callers remove the previous task
	 * before calling this.
	 */
	private void scheduleUnlockHide() {
		unlockHandler = new Handler();
		hideUnlockTask = new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.btn_unlock_menu).setVisibility(View.GONE);
				playingProgressBar.setVisibility(View.GONE);
			}
		};
		unlockHandler.postDelayed(hideUnlockTask, 3000L);
	}

	/**
	 * Does nothing while locked; otherwise hides both menus after 4 seconds, flipping menuVisible,
	 * which is true while they show, and hiding the system bars.
	 */
	private void scheduleMenuHide() {
		if (isLocked) {
			return;
		}
		hideMenuHandler = new Handler();
		hideMenuTask = new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.menu_top).setVisibility(View.GONE);
				findViewById(R.id.menu_bottom).setVisibility(View.GONE);
				menuVisible = !menuVisible;
				setImmersiveMode();
			}
		};
		hideMenuHandler.postDelayed(hideMenuTask, 4000L);
	}

	/**
	 * The interstitial is loaded at start so the completion listener can show it.
	 */
	private void initAds() {
		adsManager = AdsManager.getInstance(getApplicationContext())
				.setDebugMode(false)
				.setAdUnitId(getString(R.string.admob_full_id));
		adsManager.load();
	}

	/**
	 * Builds a new timer dialog on each open and points the timer fields at its views, so the
	 * click handlers act on the open dialog.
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
		alarmTitleText = alarmDialog.findViewById(R.id.txt_title_alarm_music);
		alarmMinusButton = alarmDialog.findViewById(R.id.btn_minus);
		alarmPlusButton = alarmDialog.findViewById(R.id.btn_plus);
		alarmSwitch.setOnClickListener(this);

		String label = getApplicationContext().getString(R.string.stop_playing_after) + " " + alarmDefaultMinutes + " " + getString(R.string.minute);
		alarmTitleText.setText(label);
		alarmSeekBar.setMax(alarmMaxMinutes);
		alarmSeekBar.setProgress(alarmDefaultMinutes);
		alarmMinusButton.setOnClickListener(this);
		alarmPlusButton.setOnClickListener(this);
		// The bar listener is attached after the default value is set, so the saved minutes set
		// below update the label through it.
		setupAlarmSeekListener();
		if (alarmDialog.getWindow() != null) {
			alarmDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
		}
		// The saved switch state and minutes override the defaults; setChecked does not fire the
		// click listener, so no alarm is scheduled here.
		alarmSwitch.setChecked(PrefsHelper.getBoolean(getApplicationContext(), "START_ALARM"));
		alarmSeekBar.setProgress(PrefsHelper.getInt(getApplicationContext(), "TIME_SETTING_ALARM"));
		if (alarmSwitch.isChecked()) {
			// Time since the timer started; a negative value returns before the dialog is shown.
			long elapsed = System.currentTimeMillis() - PrefsHelper.getLong(getApplicationContext(), "TIME_START_ALRAM_VIDEO");
			if (elapsed < 0) {
				return;
			}
			// Remaining minutes, e.g. a 30-minute timer started 12.5 minutes ago gives 12 elapsed
			// and 18 remaining.
			int elapsedMinutes = (int) (elapsed / 60000);
			int remaining = PrefsHelper.getInt(getApplicationContext(), "TIME_SETTING_ALARM") - elapsedMinutes;
			String remainingLabel = getApplicationContext().getString(R.string.stop_playing_after) + " " + remaining + " " + getString(R.string.minute);
			alarmTitleText.setText(remainingLabel);
			alarmSeekBar.setProgress(remaining);
			alarmSeekBar.setEnabled(false);
			alarmDialog.findViewById(R.id.btn_minus).setEnabled(false);
			alarmDialog.findViewById(R.id.btn_plus).setEnabled(false);
		}
		alarmDialog.show();
	}

	private void showLoadingDialog() {
		// Not cancelable, so it stays until the player is prepared.
		loadingDialog = new LoadingDialog(this, getString(R.string.msg_loading_video));
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

	private void setLayoutFullscreen() {
		// Lays content out behind the system bars without hiding them.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	private void showTutorialIfNeeded() {
		// Preference defaults to true, so the tutorial shows until its button is pressed.
		if (PrefsHelper.getBooleanDefaultTrue(getApplicationContext(), "CHECK_SHOW_TUTORIAL")) {
			findViewById(R.id.view_tutorial).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_go_it).setOnClickListener(this);
		}
	}

	private void updateSpeedColor() {
		// Red above normal speed, white at 1.0 and blue below.
		if (playbackSpeed > 1.0f) {
			speedButton.setColorFilter(Color.parseColor("#FF1B43"));
			return;
		}
		if (playbackSpeed == 1.0f) {
			speedButton.setColorFilter(Color.parseColor("#FFFFFF"));
			return;
		}
		if (playbackSpeed < 1.0f) {
			speedButton.setColorFilter(Color.parseColor("#3F51B5"));
		}
	}

	private void resumePlayback() {
		isPlaying = true;
		pauseButton.setImageResource(R.drawable.ic_play);
		// Removing before posting leaves one pending tick, so repeated resumes do not run parallel
		// tick chains.
		progressHandler.removeCallbacks(this);
		progressHandler.postDelayed(this, 200L);
		videoView.start();
	}

	/**
	 * Package-private; also drops the static pause handler so other code no longer reaches this
	 * activity.
	 */
	void stopProgressUpdates() {
		if (progressHandler != null) {
			VideoViewActivity.updateHandler = null;
			progressHandler.removeCallbacks(this);
		}
	}

	/**
	 * Each move event changes the active setting by one step, whatever the distance moved.
	 */
	private void applyGesture(MotionEvent event) {
		switch (gestureMode) {
			case MODE_BRIGHTNESS:
				// Moving up the screen, where Y decreases, raises brightness; any other move
				// lowers it, within 0 to 100.
				if (event.getY() - lastY < 0) {
					if (brightnessLevel < MAX_BRIGHTNESS) {
						brightnessLevel++;
					}
				} else if (brightnessLevel > 0) {
					brightnessLevel--;
				}
				if (windowLayoutParams != null) {
					windowLayoutParams.screenBrightness = (float) brightnessLevel / 100;
					getWindow().setAttributes(windowLayoutParams);
					// The new level is saved under BRIGHTNESS_DEFAULT.
					PrefsHelper.setInt(getApplicationContext(), "BRIGHTNESS_DEFAULT", brightnessLevel);
				}
				String brightnessStr = brightnessLevel + "%";
				brightnessText.setText(brightnessStr);
				break;

			case MODE_VOLUME:
				if (event.getY() - lastY < 0) {
					// Each move event changes the level by one step, and the level stays within
					// 0 and the bar's maximum, four times the stream's.
					if (volumeLevel < maxVolumeLevel) {
						volumeLevel++;
					}
				} else if (volumeLevel > 0) {
					volumeLevel--;
				}

				volumeSeekBar.setValue(volumeLevel);
				// At 0 the icon shows muted and is drawn at alpha 150 of 255.
				volumeIcon.setImageResource(volumeLevel == 0 ? R.drawable.ic_volume_x : R.drawable.ic_volume);
				volumeIcon.setAlpha(volumeLevel == 0 ? 150 : 255);
				if (audioManager != null) {
					// The stream gets the level divided by 4, e.g. 37 sets stream volume 9, with
					// no flags, so no system volume UI appears.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel / 4, 0);
				}
				break;

			case MODE_SEEK:
				// A leftward move steps back one percent and any other move steps forward, within
				// 0 to 100.
				if (event.getX() - lastX < 0) {
					gestureIcon.setImageResource(R.drawable.ic_rewind);
					if (seekPercent > 0) {
						seekPercent--;
					}
				} else {
					gestureIcon.setImageResource(R.drawable.ic_forward);
					if (seekPercent < 100) {
						seekPercent++;
					}
				}
				// Shows the target time, e.g. 25 percent of 120,000 ms shows 30,000 ms over the
				// full duration.
				String progressStr = DurationFormatter.formatDuration((long) seekPercent * videoDuration / 100);
				String durationStr = DurationFormatter.formatDuration(videoDuration);
				progressValueText.setText(progressStr);
				defaultValueText.setText('/' + durationStr);
				playbackSeekBar.setProgress(seekPercent);
				break;
		}
	}

	private void recordTouchMove(MotionEvent event) {
		currentX = event.getX();
		currentY = event.getY();
		// Offsets from the down point for this move.
		deltaX = event.getX() - downX;
		deltaY = event.getY() - downY;
	}

	private void setVideoDuration(int seekMax, long maxDuration) {
		// The bar maximum is the percent scale, while the label shows the real duration.
		timeSeekBar.setMax(seekMax);
		totalTimeText.setText(DurationFormatter.formatDuration(maxDuration));
	}

	private void recordTouchStart(MotionEvent event) {
		downX = event.getX();
		downY = event.getY();
	}

	private void scheduleAlarm(int hourOfDay, int minute, int second, int timeInMinutes, int requestCode) {
		// Shares the request code and intent with cancelAlarm, and FLAG_UPDATE_CURRENT reuses an
		// existing matching PendingIntent.
		alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, new Intent(this, AlarmDayVideoService.class), PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar calendar = Calendar.getInstance();
		// Only hour, minute and second are replaced; a time already past today (a timer running
		// past midnight) is tomorrow's.
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		if (calendar.before(Calendar.getInstance())) calendar.add(Calendar.DATE, 1);
		if (alarmManager != null) {
			// From KitKat on, a one-shot exact alarm; before that, an alarm repeating daily at the
			// same time.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
			} else {
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
			}
		}
		// START_ALARM, the minutes and the start time are what showAlarmDialog reads to show the
		// remaining time.
		PrefsHelper.setBoolean(getApplicationContext(), "START_ALARM", true);
		PrefsHelper.setInt(getApplicationContext(), "TIME_SETTING_ALARM", timeInMinutes);
		PrefsHelper.setLong(getApplicationContext(), "TIME_START_ALRAM_VIDEO", System.currentTimeMillis());
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	@Override
	public void onShow(DialogInterface dialogInterface) {
	}
}
