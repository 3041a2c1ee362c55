/*
 * Shows and edits one integer preference, the number of songs kept in history, which is stored
 * under "SETTING_NUMBER_SONG_HISTORY" through PrefsHelper. onCreate inflates the layout, then
 * setupContent binds the label, wires the click handlers and shows the stored value. Tapping the
 * history row opens a dialog of radio buttons preselected from the stored value. Picking one
 * writes 10, 20, 30, 50 or 100 back, refreshes the label and closes the dialog. The activity is
 * itself the click and radio listener, and it keeps the dialog and radio group in fields so those
 * callbacks can reach them.
 */
package dallavan.com.videoplayer.activity.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import dallavan.com.videoplayer.util.PrefsHelper;

import com.shoaib.video.music.videoplayer.R;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private TextView txtNumberSong;
    private RadioGroup radioGroup;
    /**
     * A new dialog is created each time showDialog runs, and both onClick and onCheckedChanged
     * dismiss the one made last.
     */
    private Dialog dialog;

    /**
     * Must run after setContentView, or the lookup finds nothing.
     */
    private void bindViews() {
        txtNumberSong = (TextView) findViewById(R.id.txt_number_song);
    }

    private void setOnClick() {
        findViewById(R.id.btn_back_setting).setOnClickListener(this);
        findViewById(R.id.view_number_song_history).setOnClickListener(this);
        findViewById(R.id.btn_video_pro).setOnClickListener(this);
    }

    private void setupContent() {
        bindViews();
        setOnClick();
        // The int is turned into text by string concatenation, so whatever PrefsHelper returns for
        // an unset key is shown as a number.
        String songNumber = "" + PrefsHelper.getInt(getApplicationContext(), "SETTING_NUMBER_SONG_HISTORY");
        txtNumberSong.setText(songNumber);
    }

    private void showDialog() {
        dialog = new Dialog(SettingActivity.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_number_of_songs_history);
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        }
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
        radioGroup = (RadioGroup) dialog.findViewById(R.id.radio_group);
        // The activity receives this group's checked changes, which is how a choice reaches
        // onCheckedChanged.
        radioGroup.setOnCheckedChangeListener(this);

        checkRadio(radioGroup, PrefsHelper.getInt(getApplicationContext(), "SETTING_NUMBER_SONG_HISTORY"));

        dialog.show();
    }

    private void checkRadio(RadioGroup radioGroup, int songCount) {

        // Only the values 10, 20, 30, 50 and 100 map to a button. Any other stored value leaves
        // every button unchecked.
        switch (songCount) {
            case 10:
                radioGroup.check(R.id.radio_select_10);
                break;
            case 20:
                radioGroup.check(R.id.radio_select_20);
                break;
            case 30:
                radioGroup.check(R.id.radio_select_30);
                break;
            case 50:
                radioGroup.check(R.id.radio_select_50);
                break;
            case 100:
                radioGroup.check(R.id.radio_select_100);
                break;
        }

        // Sets RESULT_OK with an empty intent each time the dialog is opened, whether or not a new
        // value is chosen.
        setResult(Activity.RESULT_OK, new Intent());
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

        // The checked id is read back from the group. An id outside the five cases writes nothing,
        // but the label is still refreshed and the dialog dismissed.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.radio_select_10:
                PrefsHelper.setInt(getApplicationContext(), "SETTING_NUMBER_SONG_HISTORY", 10);
                break;
            case R.id.radio_select_20:
                PrefsHelper.setInt(getApplicationContext(), "SETTING_NUMBER_SONG_HISTORY", 20);
                break;
            case R.id.radio_select_30:
                PrefsHelper.setInt(getApplicationContext(), "SETTING_NUMBER_SONG_HISTORY", 30);
                break;
            case R.id.radio_select_50:
                PrefsHelper.setInt(getApplicationContext(), "SETTING_NUMBER_SONG_HISTORY", 50);
                break;
            case R.id.radio_select_100:
                PrefsHelper.setInt(getApplicationContext(), "SETTING_NUMBER_SONG_HISTORY", 100);
                break;
        }

        String songNumber = "" + PrefsHelper.getInt(getApplicationContext(), "SETTING_NUMBER_SONG_HISTORY");
        txtNumberSong.setText(songNumber);

        dialog.dismiss();

    }


    @Override
    public void onClick(View view) {

        // btn_cancel is in the dialog layout, not the activity, and it reaches this handler
        // because showDialog registers the activity on it.
        switch (view.getId()) {
            case R.id.btn_back_setting:
                finish();
                break;
            case R.id.btn_cancel:
                dialog.dismiss();
                break;
            case R.id.view_number_song_history:
                showDialog();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        // Must come after setContentView, because setupContent looks up views in this layout.
        setupContent();
    }
}
