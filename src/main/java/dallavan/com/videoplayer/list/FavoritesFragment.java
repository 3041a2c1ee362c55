/*
 * Lists favourite songs from MusicLibrary.getFavoriteSongs in a vertical list, with a label that
 * shows when the list is empty. Tapping a song opens MoreSongDialogFragment, and play hands a copy
 * of the list to HomeActivity as the queue. reloadFavorites reads the favourites again and updates
 * both the list and the label.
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

public class FavoritesFragment extends BaseFragment
    implements  SongAdapter.SongClickListener {

  private RecyclerView recyclerView;
  private TextView emptyLabel;

  private SongAdapter favoritesAdapter;
  /**
   * Shared by reference with the adapter and changed only in place, so notifyDataSetChanged
   * redraws it.
   */
  private List<VideoItem> favoriteSongs = new ArrayList<>();
  private void setupAdapter(List<VideoItem> songs) {
    favoritesAdapter = new SongAdapter(getContext(), songs);
    favoritesAdapter.setListener(this);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(favoritesAdapter);
  }

  private void bindViews() {
    recyclerView = findView(R.id.recycler_list_favorites);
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
    if (getActivity() != null) {
      // Reference comparison: shuffle is false only when HomeActivity.songQueue is this exact list
      // object, not just a list with the same contents.
      boolean shuffle = favoriteSongs != HomeActivity.songQueue;
      // A fresh copy goes to the activity, so when reloadFavorites later clears favoriteSongs, the
      // queue being played is not changed.
      List<VideoItem> songs = new ArrayList<>(favoriteSongs);
      ((HomeActivity) getActivity()).playSongAt(song, songs, true, 4);
      ((HomeActivity) getActivity()).setServiceShuffle(shuffle);
    }
  }

  @Override
  protected void initContent() {
    bindViews();
    initLayout();
    List<VideoItem> songs = MusicLibrary.getFavoriteSongs(getContext());
    // When the library returns null, favoriteSongs keeps what it already held, which is nothing on
    // the first build.
    if (songs != null) {
      favoriteSongs.clear();
      favoriteSongs.addAll(songs);
    }
    setupAdapter(favoriteSongs);
    // Here the label is set from the initial load only; later changes go through reloadFavorites.
    if(favoriteSongs.size() > 0) {
      emptyLabel.setVisibility(View.GONE);
    }else{
      emptyLabel.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_music_favorites, container, false);
  }

  public void reloadFavorites() {
    // Does nothing until initContent has built the adapter.
    if (favoritesAdapter == null) return;

    List<VideoItem> songs = MusicLibrary.getFavoriteSongs(getContext());

    if (songs != null) {
      favoriteSongs.clear();
      favoriteSongs.addAll(songs);
      favoritesAdapter.notifyDataSetChanged();
    } else {
      // A null result clears the list, so the empty label shows. reloadHistory instead keeps its
      // old list in this case.
      songs = new ArrayList<>();
      favoriteSongs.clear();
      favoriteSongs.addAll(songs);
      favoritesAdapter.notifyDataSetChanged();
    }

    if(emptyLabel != null) {
      if (favoriteSongs.size() > 0) {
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
