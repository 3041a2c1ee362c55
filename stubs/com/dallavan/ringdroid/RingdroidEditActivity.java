// Stand-in for the Ringdroid ringtone editor (com.dallavan.ringdroid): cutting audio is beyond it. It
// shows the song given in the extra "file_name" and, on Save, makes that whole file the default
// ringtone and returns RESULT_OK.
package com.dallavan.ringdroid;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public class RingdroidEditActivity extends Activity {
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileName = getIntent().getStringExtra("file_name");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView songText = new TextView(this);
        songText.setText("Set as ringtone: " + fileName);
        layout.addView(songText);
        Button saveButton = new Button(this);
        saveButton.setText("Save");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveRingtone();
            }
        });
        layout.addView(saveButton);
        setContentView(layout);
    }

    /**
     * Uses the file's media store entry when there is one, else the file itself.
     */
    private void saveRingtone() {
        Uri uri = Uri.fromFile(new File(fileName));
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?",
                new String[]{fileName}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
            cursor.close();
        }
        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri);
        setResult(RESULT_OK);
        finish();
    }
}
