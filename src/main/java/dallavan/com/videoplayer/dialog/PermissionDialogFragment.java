/*
 * Shows a permission prompt on a transparent window background, with an animated scan icon and a
 * text chosen by an int mode from the arguments under "KEY_SET_CONTENT_DIALOG_PERMISS". Allow and
 * close report to the PermissionListener given through setPermissionListener.
 */
package dallavan.com.videoplayer.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import dallavan.com.videoplayer.util.AnimationHelper;

import com.shoaib.video.music.videoplayer.R;

public class PermissionDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * MODE_WAVE selects the wave text; any other value, including the 0 that getInt returns for a
     * missing key, gets the default text.
     */
    public static final int MODE_DEFAULT = 1;
    public static final int MODE_WAVE = 2;
    private PermissionListener listener;

    private void setupViews(View v) {
        v.findViewById(R.id.btn_allow).setOnClickListener(this);
        v.findViewById(R.id.btn_close).setOnClickListener(this);
        TextView content = v.findViewById(R.id.txt_content);
        Bundle bundle = getArguments();
        // With no arguments, the layout's own text stays in place.
        if (bundle != null) {
            int mode = bundle.getInt("KEY_SET_CONTENT_DIALOG_PERMISS");
            if (mode == MODE_WAVE) {
                content.setText(R.string.to_download_file_please_allow_wave);
            } else {
                content.setText(R.string.to_download_file_please_allow);
            }
        }
        // getView() returns the same view as v here, since this runs from onViewCreated.
        ImageView imgScan = getView().findViewById(R.id.ic_scan);
        AnimationHelper.startRepeatingSlide(imgScan, getContext());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_allow:
                // With no listener set, Allow neither reports nor closes the dialog.
                if (listener != null) {
                    listener.onAllowed();
                    getDialog().dismiss();
                }
                break;
            case R.id.btn_close:

                // Close always dismisses first, then notifies the listener if one is set.
                getDialog().dismiss();
                if (listener != null) {
                    listener.onDismissed();
                    getDialog().dismiss();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_permission, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Transparent dialog background
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setupViews(v);
    }

    public void setPermissionListener(PermissionListener listener) {
        this.listener = listener;
    }

    public interface PermissionListener {
        void onAllowed();

        void onDismissed();
    }

}
