/*
 * Lists every song from the shared MusicLoader.songs and passes taps and play requests to the song
 * dialog and HomeActivity. initContent copies the shared list into a private list that the
 * SongAdapter displays. reloadSongs empties the shared list and calls MusicLoader.loadSongs with
 * this fragment as the VideoItemListener. When the load completes, onVideoItems copies the result
 * in and redraws the rows.
 */
package dallavan.com.videoplayer.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.adapter.PlayingSongAdapter;
import dallavan.com.videoplayer.adapter.SongAdapter;
import dallavan.com.videoplayer.callback.VideoItemListener;
import dallavan.com.videoplayer.fragment.BaseFragment;
import dallavan.com.videoplayer.dialog.MoreSongDialogFragment;
import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.model.video.VideoInfo;
import dallavan.com.videoplayer.ultility.music.MusicLoader;

import com.shoaib.video.music.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

public class AllMusicFragment extends BaseFragment implements
        PlayingSongAdapter.PlayingSongListener, SongAdapter.SongClickListener, VideoItemListener {
    /**
     * The adapter holds this same object, so the list is only cleared and refilled, never
     * reassigned.
     */
    private List<VideoItem> songs = new ArrayList<>();
    private RecyclerView recyclerView;
    private SongAdapter adapter;
    private List<String> titles;

    private void findViews() {
        recyclerView = (RecyclerView) findView(R.id.recyclerView_all_music);
    }

    private void setupRecycler() {
        adapter = new SongAdapter(getContext(), songs);
        adapter.setListener(this);
        LinearLayoutManager linearLM = new LinearLayoutManager(getContext());
        linearLM.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLM);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_music, container, false);
    }

    @Override
    protected void initContent() {
        findViews();
        initEmptyState();
        // Copies the current MusicLoader.songs into the private list before the adapter is built.
        // The view can be built again for the same fragment, so the list is emptied first.
        songs.clear();
        songs.addAll(MusicLoader.songs);
        setupRecycler();
    }

    private void initEmptyState() {
    }

    @Override
    public void onSongClick(VideoItem song) {
        // The child fragment manager ties the dialog to this fragment. The song travels under
        // "KEY_PUT_SONG_MORE".
        FragmentManager fm = getChildFragmentManager();
        MoreSongDialogFragment moreDialog = new MoreSongDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_PUT_SONG_MORE", song);
        moreDialog.setArguments(bundle);
        moreDialog.show(fm, "DialogMoreItemSongFragment");
    }

    @Override
    public void onSongSelected(VideoItem item) {

    }

    @Override
    public void onListItemSelected(VideoInfo item) {

    }

    @Override
    public void onSongPlay(VideoItem song) {
        // Compares by reference with the shared queue, not by contents. The activity gets a copy,
        // so onVideoItems, which clears and refills songs, does not change the queue being played.
        boolean isShuffle = songs != HomeActivity.songQueue;
        ((HomeActivity) getActivity()).playSongAt(song, new ArrayList<>(songs), true, 4);
        ((HomeActivity) getActivity()).setServiceShuffle(isShuffle);
    }

    /**
     * The null check covers calls made before initContent has built the adapter.
     */
    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter check ensures onVideoItems has an adapter to notify. MusicLoader.songs is
     * emptied before the load, while this screen's own copy keeps showing the old rows until
     * onVideoItems arrives.
     */
    public void reloadSongs() {
        if (adapter != null && MusicLoader.songs != null) {
            MusicLoader.songs.clear();
            MusicLoader.loadSongs(getContext(), this);
        }
    }

    @Override
    public void onVideoItems(List<VideoItem> items) {
        // Copies the items rather than keeping the passed list, so songs remains the list the
        // adapter shows.
        songs.clear();
        songs.addAll(items);
        adapter.notifyDataSetChanged();
    }
}
