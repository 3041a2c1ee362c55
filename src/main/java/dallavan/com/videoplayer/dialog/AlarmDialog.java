/*
 * A sleep timer that stops playback after a chosen number of minutes, from 0 to 180. The seek bar
 * and the plus and minus buttons set the minutes. Turning the switch on locks them and schedules
 * an exact wake-up alarm that sends the STOP_MUSIC action to SongPlayingService; turning it off
 * unlocks them and cancels that alarm. Three preference keys, written in scheduleAlarm and
 * cancelAlarm, carry the timer's state between openings, and restoreAlarmState reads them to show
 * the remaining minutes. A static Handler is created with each view and cleared when that view is
 * destroyed.
 */
package dallavan.com.videoplayer.dialog;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import dallavan.com.videoplayer.service.SongPlayingService;
import dallavan.com.videoplayer.util.PrefsHelper;

import com.shoaib.video.music.videoplayer.R;

import java.util.Calendar;

public class AlarmDialog extends DialogFragment implements View.OnClickListener {
  /**
   * Set by createHandler and reset to null in onDestroyView, so any reader must expect null.
   */
  public static Handler handler;
  /**
   * cancelAlarm can find the alarm that scheduleAlarm set only because both build the same
   * STOP_MUSIC intent with this request code.
   */
  public static final int STOP_ALARM_REQUEST_CODE = 12001;
  public static final int SECOND_REQUEST_CODE = 121112;
  private AlarmManager alarmManager;
  private SwitchCompat alarmSwitch;
  private SeekBar seekBar;
  private TextView titleText;
  private ImageView minusButton;
  private ImageView plusButton;
  private RelativeLayout backgroundLayout;
  /**
   * Used as the seek bar maximum; the plus button checks the literal 180 on its own, so the two
   * must change together.
   */
  private int maxMinutes = 180;
  private int defaultMinutes = 15;

  /**
   * Views must be bound before the other steps touch them; restoreAlarmState also attaches the
   * seek bar listener.
   */
  private void initialize(View view) {
    bindViews(view);
    setClickListeners();
    restoreAlarmState();
    createHandler();
  }

  /**
   * At zero the switch is disabled and dimmed, since a zero-minute timer cannot be started; any
   * other value re-enables it and shows the minutes.
   */
  private void updateTimerText(int minutes) {
    if (minutes == 0) {
      alarmSwitch.setEnabled(false);
      alarmSwitch.setAlpha(0.6f);
      titleText.setText(R.string.set_timer);
    } else {
      alarmSwitch.setEnabled(true);
      alarmSwitch.setAlpha(1.0f);
      String text =
          getContext().getString(R.string.stop_playing_after)
              + " "
              + minutes
              + " "
              + getString(R.string.minute);
      titleText.setText(text);
    }
  }

  private void setClickListeners() {
    alarmSwitch.setOnClickListener(this);
    minusButton.setOnClickListener(this);
    plusButton.setOnClickListener(this);
  }

  @SuppressLint("HandlerLeak")
  private void createHandler() {
    handler =
        new Handler() {
          @Override
          public void handleMessage(Message msg) {
            // Messages are only passed to the superclass, so they have no effect here.
            int what = msg.what;
            super.handleMessage(msg);
          }
        };
  }

  @SuppressLint("NewApi")
  private void restoreAlarmState() {
    String label =
        getContext().getString(R.string.stop_playing_after)
            + " "
            + defaultMinutes
            + " "
            + getString(R.string.minute);
    titleText.setText(label);
    // The maximum is set before any progress, so saved values up to 180 are not clamped to the
    // bar's earlier maximum.
    seekBar.setMax(maxMinutes);
    seekBar.setProgress(defaultMinutes);
    // The listener is attached before the saved progress is applied, so a change there goes
    // through updateTimerText and replaces the default label.
    setupSeekBar();
    alarmSwitch.setChecked(PrefsHelper.getBoolean(getContext(), "START_ALARM_MUSIC"));
    seekBar.setProgress(PrefsHelper.getInt(getContext(), "TIME_SETTING_ALARM_MUSIC"));
    // A running timer keeps the controls locked and dimmed, the same as after switching on in
    // onClick.
    if (alarmSwitch.isChecked()) {
      String text =
          getContext().getString(R.string.stop_playing_after)
              + " "
              + PrefsHelper.getInt(getContext(), "TIME_SETTING_ALARM_MUSIC")
              + " "
              + getString(R.string.minute);
      titleText.setText(text);
      seekBar.setEnabled(false);
      minusButton.setEnabled(false);
      plusButton.setEnabled(false);
      minusButton.setAlpha(0.6f);
      plusButton.setAlpha(0.6f);
    }

    backgroundLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorBgApp));
    // Remaining minutes come from the stored start time. With 30 minutes saved and a start 12.5
    // minutes ago, elapsedTime is 750000 ms, integer division gives 12, and 18 is shown. A
    // negative elapsed time, meaning a start later than now, keeps the full duration on screen.
    if (PrefsHelper.getBoolean(getContext(), "START_ALARM_MUSIC")) {
      // The key is spelled TIME_START_ALRAM_MUSIC and must match the one written in scheduleAlarm.
      long elapsedTime =
          System.currentTimeMillis() - PrefsHelper.getLong(getContext(), "TIME_START_ALRAM_MUSIC");
      if (elapsedTime < 0) {
        return;
      }
      int elapsedMinutes = (int) (elapsedTime / 60000);
      int remainingMinutes =
          PrefsHelper.getInt(getContext(), "TIME_SETTING_ALARM_MUSIC") - elapsedMinutes;
      String text =
          getContext().getString(R.string.stop_playing_after)
              + " "
              + remainingMinutes
              + " "
              + getString(R.string.minute);
      titleText.setText(text);
      seekBar.setProgress(remainingMinutes);
    }
  }

  private void setupSeekBar() {
    seekBar.setOnSeekBarChangeListener(
        new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean isUserTriggered) {
            updateTimerText(progress);
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {}

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {}
        });
  }

  @Override
  public void onClick(View view) {
    long stopTimeMillis;
    Calendar calendar;
    switch (view.getId()) {
      case R.id.btn_minus:
        // Minus stops at 0 and plus at 180. updateTimerText runs directly here, and again through
        // the listener when the progress changes.
        int decreasedProgress = seekBar.getProgress() - 1;
        if (decreasedProgress < 0) {
          return;
        }
        updateTimerText(decreasedProgress);
        seekBar.setProgress(decreasedProgress);
        return;
      case R.id.btn_plus:
        int increasedProgress = seekBar.getProgress() + 1;
        if (increasedProgress > 180) {
          return;
        }
        updateTimerText(increasedProgress);
        seekBar.setProgress(increasedProgress);
        return;
      case R.id.switch_alarm_muisc:
        // A SwitchCompat has already toggled when its click listener runs, so isChecked is the new
        // state.
        if (alarmSwitch.isChecked()) {
          seekBar.setEnabled(false);
          minusButton.setEnabled(false);
          plusButton.setEnabled(false);
          minusButton.setAlpha(0.6f);
          plusButton.setAlpha(0.6f);
          // Minutes times 60000 stays within int range up to 180 minutes (10800000 ms). Only the
          // time of day is passed on: at 23:50:00 with 15 minutes the stop time is 00:05:00, which
          // scheduleAlarm places on today's date, finds in the past and moves to the next day.
          stopTimeMillis =
              Calendar.getInstance().getTimeInMillis() + seekBar.getProgress() * 60 * 1000;
          calendar = Calendar.getInstance();
          calendar.setTimeInMillis(stopTimeMillis);
          scheduleAlarm(
              calendar.get(Calendar.HOUR_OF_DAY),
              calendar.get(Calendar.MINUTE),
              calendar.get(Calendar.SECOND),
              seekBar.getProgress(),
              STOP_ALARM_REQUEST_CODE);
          return;
        }
        seekBar.setEnabled(true);
        minusButton.setEnabled(true);
        plusButton.setEnabled(true);
        minusButton.setAlpha(1.0f);
        plusButton.setAlpha(1.0f);
        // Also clears START_ALARM_MUSIC, so a reopened dialog shows the switch off.
        cancelAlarm(STOP_ALARM_REQUEST_CODE);
        return;
      default:
        return;
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Must precede setting the content, so it sits here rather than in onViewCreated.
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    return inflater.inflate(R.layout.fragment_dialog_alram, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (getDialog().getWindow() != null) {
      getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
    }
    initialize(view);
  }

  @Override
  public void onDestroyView() {
    // The static handler would otherwise keep this dialog and its views after it closes.
    handler = null;
    super.onDestroyView();
  }

  private void bindViews(View view) {
    alarmSwitch = view.findViewById(R.id.switch_alarm_muisc);
    seekBar = view.findViewById(R.id.seek_bar_alarm);
    titleText = view.findViewById(R.id.txt_title_alarm_music);
    minusButton = view.findViewById(R.id.btn_minus);
    plusButton = view.findViewById(R.id.btn_plus);
    backgroundLayout = view.findViewById(R.id.view_bg_layout);
  }

  private void cancelAlarm(int requestCode) {
    alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
    // The intent and request code match scheduleAlarm's, so getService returns the same
    // PendingIntent and cancel removes its alarm.
    Intent intent = new Intent(getContext(), SongPlayingService.class).setAction("STOP_MUSIC");
    PendingIntent pendingIntent =
        PendingIntent.getService(
            getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    alarmManager.cancel(pendingIntent);
    PrefsHelper.setBoolean(getContext(), "START_ALARM_MUSIC", false);
  }

  // Schedules SongPlayingService to stop playback at the given time of day.
  private void scheduleAlarm(
      int hourOfDay, int minute, int second, int duration, int requestCode) {
    alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
    Intent intent = new Intent(getContext(), SongPlayingService.class);
    intent.setAction("STOP_MUSIC");
    PendingIntent pendingIntent =
        PendingIntent.getService(
            getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    // Starts from the current instant, so the date is today and the milliseconds stay those of
    // now.
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
    calendar.set(Calendar.MINUTE, minute);
    calendar.set(Calendar.SECOND, second);
    if (calendar.getTimeInMillis() < System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1);
    if (alarmManager != null) {
      // From KitKat on, setExact fires once at that time; on older versions setRepeating fires it
      // again every day until cancelled.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
      } else {
        alarmManager.setRepeating(
            AlarmManager.RTC_WAKEUP,
            calendar.getTimeInMillis(),
            AlarmManager.INTERVAL_DAY,
            pendingIntent);
      }
    }

    // These three values are what restoreAlarmState reads: the on flag, the duration in minutes
    // and the start time in milliseconds.
    PrefsHelper.setBoolean(getContext(), "START_ALARM_MUSIC", true);
    PrefsHelper.setInt(getContext(), "TIME_SETTING_ALARM_MUSIC", duration);
    PrefsHelper.setLong(getContext(), "TIME_START_ALRAM_MUSIC", System.currentTimeMillis());
  }
}
