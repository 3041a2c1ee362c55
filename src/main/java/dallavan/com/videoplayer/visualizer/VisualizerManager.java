package dallavan.com.videoplayer.visualizer;

import android.media.AudioManager;
import android.media.audiofx.Visualizer;

/**
 * Wraps android.media.audiofx.Visualizer on the player's audio session and hands each captured
 * waveform to the attached VisualizerView. Creating the Visualizer needs RECORD_AUDIO; without it
 * nothing is captured and the view stays empty.
 */
public class VisualizerManager implements Visualizer.OnDataCaptureListener {
    private static VisualizerManager instance;
    private Visualizer visualizer;
    private VisualizerView view;
    private int audioSessionId = -1;

    public static synchronized VisualizerManager getInstance() {
        if (instance == null) instance = new VisualizerManager();
        return instance;
    }

    public void attachView(VisualizerView view) {
        this.view = view;
    }

    /**
     * Captures from the given session and enables the capture.
     */
    public void attachAudio(AudioManager audioManager, int sessionId) {
        setAudioSessionId(sessionId);
        if (visualizer != null) {
            try {
                visualizer.setEnabled(true);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new Visualizer when the session changes; the same session keeps the current one.
     */
    public void setAudioSessionId(int sessionId) {
        if (visualizer != null && sessionId == audioSessionId) return;
        release();
        audioSessionId = sessionId;
        try {
            visualizer = new Visualizer(sessionId);
            visualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate() / 2, true, false);
        } catch (RuntimeException e) {
            visualizer = null;
            e.printStackTrace();
        }
    }

    public void disable() {
        if (visualizer != null) {
            try {
                visualizer.setEnabled(false);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
        audioSessionId = -1;
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        if (view != null) view.updateWaveform(waveform);
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
    }
}
