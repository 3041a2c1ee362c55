package dallavan.com.videoplayer.custtom_view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner dialog with one message, shown while a video or the music service is loading.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        setIndeterminate(true);
        setMessage(message);
    }
}
