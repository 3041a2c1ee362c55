/*
 * Shows a full-page audio visualizer: initContent registers its view with the shared
 * VisualizerManager and then starts it.
 */
package dallavan.com.videoplayer.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dallavan.com.videoplayer.fragment.BaseFragment;
import dallavan.com.videoplayer.visualizer.VisualizerManager;
import dallavan.com.videoplayer.visualizer.VisualizerView;

import com.shoaib.video.music.videoplayer.R;

public class SongPlayingWaveFragment extends BaseFragment {
    private VisualizerView visualizerView;

    @Override
    protected void initContent() {
        // getView() must be non-null here, so this has to run after onCreateView. The view may
        // still be missing from the layout, which is why start is null-checked.
        visualizerView = (VisualizerView) getView().findViewById(R.id.visualizer_fullview);
        VisualizerManager.getInstance().attachView(visualizerView);
        if (visualizerView != null) {
            visualizerView.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_song_playing_wave, container, false);
    }
}
