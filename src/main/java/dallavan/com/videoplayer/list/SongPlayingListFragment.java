/*
 * Shows the playback queue as a vertical list on a page of the now-playing screen. initContent
 * copies the static HomeActivity.songQueue into the fragment's own list and hands that list to a
 * new adapter, and refreshSongs later refills the same list in place. The adapter's click callback
 * opens a dialog for that song. Its play callback asks the hosting HomeActivity to play the song,
 * refresh the current page and turn shuffle off.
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
import dallavan.com.videoplayer.fragment.BaseFragment;
import dallavan.com.videoplayer.dialog.MoreSongDialogFragment;
import dallavan.com.videoplayer.model.item.VideoItem;

import com.shoaib.video.music.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

public class SongPlayingListFragment extends BaseFragment implements PlayingSongAdapter.PlayingSongListener {
    private RecyclerView recyclerView;
    private PlayingSongAdapter adapter;
    private List<VideoItem> songs;

    /**
     * Creating the list here keeps songs non-null even before initContent runs.
     */
    public SongPlayingListFragment() {
        songs = new ArrayList<>();
    }

    private void bindViews() {
        recyclerView = (RecyclerView) findView(R.id.recyclerView_song_playing);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_song_playing_list, container, false);
    }

    @Override
    public void onSongClick(VideoItem songItem) {
        FragmentManager manager = getChildFragmentManager();
        MoreSongDialogFragment dialog = new MoreSongDialogFragment();
        Bundle bundle = new Bundle();
        // The song reaches the dialog as a Serializable argument under this key.
        bundle.putSerializable("KEY_PUT_SONG_MORE", songItem);
        dialog.setArguments(bundle);
        dialog.show(manager, "DialogMoreItemSongFragment");
    }

    /**
     * The hosting activity must be a HomeActivity. The arguments null, true and 4 go to playSongAt
     * unchanged, and shuffle is turned off after the play call.
     */
    @Override
    public void onSongPlay(VideoItem videoItem) {
        ((HomeActivity) getActivity()).playSongAt(videoItem, null, true, 4);
        ((HomeActivity) getActivity()).refreshCurrentFragment();
        ((HomeActivity) getActivity()).setServiceShuffle(false);
    }

    @Override
    public void onSongSelected(VideoItem songItem) {

    }

    /**
     * Builds a new adapter over the given list on each call. recyclerView must already be bound,
     * so this works only after bindViews.
     */
    public void setSongs(List<VideoItem> songs) {
        adapter = new PlayingSongAdapter(getContext(), songs);
        adapter.setListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initContent() {
        bindViews();
        initLayout();
        // The queue is copied into this fragment's own list, and the adapter keeps that list. The
        // pager rebuilds the page's view, so the list is emptied first.
        songs.clear();
        if (HomeActivity.songQueue != null) {
            songs.addAll(HomeActivity.songQueue);
        }
        setSongs(songs);
    }

    /**
     * Does nothing until setSongs has created an adapter. Refilling songs in place keeps the
     * adapter's list reference valid, so a plain notify redraws the new queue.
     */
    public void refreshSongs() {
        if (adapter != null && songs != null && HomeActivity.songQueue != null) {
            songs.clear();
            songs.addAll(HomeActivity.songQueue);
            adapter.notifyDataSetChanged();
        }
    }

    private void initLayout() {
    }

    /**
     * Redraws rows from the current list without re-reading the queue.
     */
    public void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
