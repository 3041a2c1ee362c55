/*
 * Shows albums in a two-column staggered grid, built from this fragment's own copy of
 * MusicLoader.albums. Tapping play passes the album to HomeActivity's detail screen. The more
 * button opens AlbumMoreDialog with this fragment as its listener. A thumbnail change reloads the
 * shared album cache through MusicLoader.loadAlbums, then asks the activity to refresh artists.
 * The loader's result arrives in onMediaItems, which replaces what the grid shows.
 */
package dallavan.com.videoplayer.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.adapter.AlbumAdapter;
import dallavan.com.videoplayer.callback.MediaItemListener;
import dallavan.com.videoplayer.dialog.AlbumMoreDialog;
import dallavan.com.videoplayer.fragment.BaseFragment;
import dallavan.com.videoplayer.model.item.Bookmark;
import dallavan.com.videoplayer.model.item.MediaItem;
import dallavan.com.videoplayer.ultility.music.MusicLoader;
import dallavan.com.videoplayer.util.AppConstants;

import com.shoaib.video.music.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumsFragment extends BaseFragment
    implements AlbumAdapter.AlbumClickListener, AlbumMoreDialog.AlbumChangeListener, MediaItemListener {

  private RecyclerView recyclerView;
  /**
   * The one list the adapter holds. It is cleared and refilled in place, never replaced, so
   * notifyDataSetChanged is enough to redraw it.
   */
  private List<MediaItem> albums = new ArrayList<>();
  private List<String> titles;
  private AlbumAdapter albumAdapter;

  private void bindViews() {
    recyclerView = findView(R.id.recyclerView_albums);
  }

  private void setupRecycler() {
    albumAdapter = new AlbumAdapter(getContext(), albums);
    albumAdapter.setListener(this);
    // Two columns that scroll vertically; item heights may differ from one column to the other.
    StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(albumAdapter);
  }

  @Override
  public void onAlbumClick(MediaItem album) {

  }

  @Override
  public void onAlbumPlay(Bookmark album) {
    HomeActivity activity = (HomeActivity)getActivity();
    activity.showDetailFragment(AppConstants.LIST_TYPE_ALBUM, album);
  }

  @Override
  public void onAlbumMore(MediaItem album) {
    // The child fragment manager ties the dialog to this fragment, and setListener(this) lets the
    // dialog call back here.
    FragmentManager fragmentManager = getChildFragmentManager();
    AlbumMoreDialog fragment = new AlbumMoreDialog();
    Bundle bundle = new Bundle();
    bundle.putSerializable("KEY_ALBUM_MORE", album);
    fragment.setArguments(bundle);
    fragment.setListener(this);
    fragment.show(fragmentManager, "DialogMoreItemSongFragment");
  }

  @Override
  public void onThumbnailChanged() {
    reloadAlbums();

    HomeActivity activity = (HomeActivity)getActivity();
    activity.refreshArtists();
  }

  @Override
  protected void initContent() {
    bindViews();
    initLayout();
    // Copies the shared loader list into this fragment's own list. Clearing MusicLoader.albums
    // later therefore does not empty the grid before onMediaItems refills it. The view can be
    // built again for the same fragment, so the list is emptied first.
    albums.clear();
    albums.addAll(MusicLoader.albums);
    setupRecycler();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_albums_song, container, false);
  }

  /**
   * Does nothing until setupRecycler has made the adapter. The shared cache is emptied before
   * loading, so the loader starts from nothing, while the grid keeps showing its own copy until
   * onMediaItems runs.
   */
  public void reloadAlbums() {
    if (albumAdapter == null) return;

    if (albums != null) {
      if (MusicLoader.albums != null) {
        MusicLoader.albums.clear();
        MusicLoader.loadAlbums(getContext(), this);
      }
    }
  }

  @Override
  public void onMediaItems(List<MediaItem> list) {
    // Only this fragment's list is refilled here; this method does not write to
    // MusicLoader.albums.
    albums.clear();
    albums.addAll(list);
    albumAdapter.notifyDataSetChanged();
  }

  private void initLayout() {

  }
}
