/*
 * Shows recently played songs from MusicLibrary.getHistorySongs in a vertical list, with a label
 * for the empty case. A tap opens MoreSongDialogFragment. Play passes a copy of the list to
 * HomeActivity and then calls reloadHistory, so the list and label are read again right after
 * playback is requested.
 */
package dallavan.com.videoplayer.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.adapter.SongAdapter;
import dallavan.com.videoplayer.dialog.MoreSongDialogFragment;
import dallavan.com.videoplayer.fragment.BaseFragment;
import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.model.video.VideoInfo;
import dallavan.com.videoplayer.ultility.music.MusicLibrary;

import com.shoaib.video.music.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends BaseFragment implements SongAdapter.SongClickListener {

  private RecyclerView recyclerView;
  private TextView emptyLabel;

  private SongAdapter historyAdapter;
  /**
   * The adapter's own list, refilled in place so that notifyDataSetChanged is enough.
   */
  private List<VideoItem> historySongs = new ArrayList<>();
  private void setupAdapter(List<VideoItem> songs) {
    // setListener(this) lets the adapter call onSongClick and onSongPlay on this fragment.
    historyAdapter = new SongAdapter(getContext(), songs);
    historyAdapter.setListener(this);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(historyAdapter);
  }

  private void bindViews() {
    recyclerView = findView(R.id.recycler_list_history);
    // Both views come from fragment_music_history; txt_no_song is the label that the list size
    // toggles.
    emptyLabel = findView(R.id.txt_no_song);
  }

  @Override
  public void onSongClick(VideoItem song) {
    FragmentManager fragmentManager = getChildFragmentManager();
    MoreSongDialogFragment fragment = new MoreSongDialogFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable("KEY_PUT_SONG_MORE", song);
    fragment.setArguments(bundle);
    fragment.show(fragmentManager, "DialogMoreItemSongFragment");
  }

  @Override
  public void onSongPlay(VideoItem song) {
    // Identity comparison, as in FavoritesFragment. The activity gets a copy, so the reload below,
    // which clears and refills historySongs, does not change the queue being played.
    boolean shuffle = historySongs != HomeActivity.songQueue;
    ((HomeActivity) getActivity()).playSongAt(song, new ArrayList<>(historySongs), true, 4);
    ((HomeActivity) getActivity()).setServiceShuffle(shuffle);

    // Reads history again after playSongAt returns, so any change made to history by then shows in
    // the list.
    reloadHistory();
  }

  @Override
  protected void initContent() {
    bindViews();
    initLayout();
    List<VideoItem> songs = MusicLibrary.getHistorySongs(getContext());
    // A null result counts as no history, which leaves the empty label visible.
    if (songs == null) songs = new ArrayList<>();
    // The view can be built again for the same fragment, so the list is emptied first.
    historySongs.clear();
    historySongs.addAll(songs);
    setupAdapter(historySongs);
    if(historySongs.size() > 0) {
      emptyLabel.setVisibility(View.GONE);
    }else{
      emptyLabel.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_music_history, container, false);
  }

  public void reloadHistory() {
    // Does nothing until initContent has created the adapter.
    if (historyAdapter == null) return;

    List<VideoItem> songs = MusicLibrary.getHistorySongs(getContext());
    // On null the previous list stays on screen, unlike reloadFavorites, which clears it. The
    // label below still follows the current size.
    if (songs != null) {
      historySongs.clear();
      historySongs.addAll(songs);
      historyAdapter.notifyDataSetChanged();
    }

    // Example: two history songs hide the label, and zero songs show it.
    if(emptyLabel != null) {
      if (historySongs.size() > 0) {
        emptyLabel.setVisibility(View.GONE);
      } else {
        emptyLabel.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void onListItemSelected(VideoInfo item) {

  }

  private void initLayout() {

  }
}
