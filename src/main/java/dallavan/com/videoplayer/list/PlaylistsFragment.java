package dallavan.com.videoplayer.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.adapter.PlaylistAdapter;
import dallavan.com.videoplayer.callback.PlaylistListener;
import dallavan.com.videoplayer.dialog.MorePlaylistDialogFragment;
import dallavan.com.videoplayer.fragment.BaseFragment;
import dallavan.com.videoplayer.model.item.Bookmark;
import dallavan.com.videoplayer.model.item.Playlist;
import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.ultility.music.MusicLoader;
import dallavan.com.videoplayer.util.AppConstants;

import com.shoaib.video.music.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Playlists, read from the shared MusicLoader.playlists cache. Item clicks open the detail screen,
 * and the more button opens a dialog that reports changes back here.
 */
public class PlaylistsFragment extends BaseFragment
    implements PlaylistAdapter.PlaylistListener, MorePlaylistDialogFragment.OnPlaylistChangedListener,
    PlaylistListener {

  private RecyclerView recyclerView;
  /**
   * The adapter holds this list, so it is refilled in place.
   */
  private List<Playlist> playlistItems = new ArrayList<>();
  private PlaylistAdapter playlistAdapter;

  private void setupAdapter(List<Playlist> playlists) {
    playlistAdapter = new PlaylistAdapter(getContext(), playlists);
    playlistAdapter.setListener(this);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(playlistAdapter);
  }

  private void bindViews() {
    recyclerView = findView(R.id.recyclerView_playlists);
  }

  @Override
  public void onPlaylistClick(Bookmark playlist) {
    if (getActivity() == null) return;
    HomeActivity activity = (HomeActivity)getActivity();
    activity.showDetailFragment(AppConstants.LIST_TYPE_PLAYLIST, playlist);
  }

  /**
   * Loader callback. The contents are replaced in place because the adapter keeps a reference to
   * this list.
   */
  @Override
  public void onPlaylists(List<Playlist> list) {
    playlistItems.clear();
    playlistItems.addAll(list);
    playlistAdapter.notifyDataSetChanged();
  }

  @Override
  public void onSongClick(VideoItem song) {

  }

  @Override
  public void onPlaylistChanged() {
    // Clears the shared cache and starts a reload. If loadPlaylists delivers its result later,
    // refreshPlaylists below copies the still-cleared cache, and the list stays empty until
    // onPlaylists refills it.
    MusicLoader.playlists.clear();
    MusicLoader.loadPlaylists(getContext(), this);

    refreshPlaylists();
  }

  @Override
  protected void initContent() {
    bindViews();
    initLayout();
    // Copies the shared cache instead of sharing it, so clearing MusicLoader.playlists does not
    // empty this list by itself. The view can be built again for the same fragment, so the list
    // is emptied first.
    playlistItems.clear();
    playlistItems.addAll(MusicLoader.playlists);
    setupAdapter(playlistItems);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_playlists, container, false);
  }

  /**
   * No-op before initContent. Refills from whatever MusicLoader.playlists holds at the time of the
   * call.
   */
  public void refreshPlaylists() {
    if (playlistAdapter == null) return;

    if (playlistItems != null) {
      playlistItems.clear();
      playlistItems.addAll(MusicLoader.playlists);
      playlistAdapter.notifyDataSetChanged();
    } else {
      playlistItems = new ArrayList<>();
      if (MusicLoader.playlists != null) {
        playlistItems.addAll(MusicLoader.playlists);
        playlistAdapter.notifyDataSetChanged();
      }
    }
  }

  @Override
  public void onPlaylistMoreClick(Playlist playlist) {
    FragmentManager fragmentManager = getChildFragmentManager();
    MorePlaylistDialogFragment fragment = new MorePlaylistDialogFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable("KEY_PUT_PLAY_LIST_MORE", playlist);
    fragment.setArguments(bundle);
    fragment.setPlaylistListener(this);
    fragment.show(fragmentManager, "DialogMoreItemSongFragment");
  }

  private void initLayout() {

  }
}
